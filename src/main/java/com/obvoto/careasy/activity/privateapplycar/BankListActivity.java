/*
 * Shows a list of banks fetched from the server. The banks are grouped under letter headers, with
 * a side letter index and a search box. onCreate sets up the action bar and views, then starts one
 * request. onResult parses the banks, buildIndexedList tags and reorders them by first letter, and
 * setupRecyclerView hands that same list to the adapter and the sticky-header decoration. The
 * index view and the scroll listener stay in step through bankList positions, which are offset by
 * one for the search header row, and through the indexJumping flag.
 */
package com.obvoto.careasy.activity.privateapplycar;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.adapter.rent.BankListAdapter;
import com.obvoto.careasy.bean.BankBean;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.utils.FirstLetterUtils;
import com.obvoto.careasy.utils.decoration.ListDividerDecoration;
import com.obvoto.careasy.utils.decoration.StickyHeaderDecoration;
import com.obvoto.careasy.view.indexview.IndexView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BankListActivity extends BaseActivity implements HttpRequestTask.ResultCallback{
    private RecyclerView recyclerView;
    private IndexView indexView;
    private BankListAdapter adapter;
    private LinearLayoutManager layoutManager;
    private ImageButton searchClear;
    private EditText searchEdit;
    /**
     * Holds the banks in letter order once buildIndexedList has run. The adapter, the sticky
     * header decoration and both scroll-related listeners read positions from this one list.
     */
    private List<BankBean> bankList;
    //标记是跳转还是手动滑动
    private boolean indexJumping = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_rent_bank_list);
        setupActionBar();
        findViews();
        requestBanks();
    }

    private void setupActionBar() {
        // getActionBar returns null when the theme has no action bar; in that case the custom
        // title and back button are simply not set up.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.car_easy_rent_action_bar_title);
            ((TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title)).setText(getResources().getString(R.string.bankList));
            ((Button) actionBar.getCustomView().findViewById(R.id.btn_title_back)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        }
    }


    private void findViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        indexView = (IndexView) findViewById(R.id.indexView);
    }

    private void requestBanks() {
        HttpRequestTask request = new HttpRequestTask(this, null);
        request.setRequestType(0);
        // The callback is registered before execute, so the response arrives in onResult on this
        // activity.
        request.setResultCallback(this);
        request.execute(ApiConstants.BANK_LIST_URL);
    }

    @Override
    public void onResult(Map<String, Object> data, Map<String, String> msgData) {
        String result = data.get("result").toString();
        String message = data.get("message").toString();
        // Only a result of exactly "success" leads to parsing. Otherwise the server message is
        // shown, the list is never built and the RecyclerView gets no adapter.
        if (!TextUtils.isEmpty(result) && "success".equals(result)) {
            String s = data.get("model").toString();
            Map<String, Object> map = JsonUtils.jsonToMap(s);
            // If the model string does not parse to a map, a map with an empty "list" entry is
            // substituted so the lookup on the next line still finds its key.
            if (map == null) {
                map = new HashMap<>();
                map.put("list", "");
            }
            String banks = map.get("list").toString();
            bankList = JsonUtils.fromJson(banks, new TypeToken<List<BankBean>>() {
            });
            // Sorting must happen before setupRecyclerView, so the adapter and decoration receive
            // the list already grouped.
            buildIndexedList();
            setupRecyclerView();
        } else {
            showMessage(message);
        }
    }

    /**
     * Rebuilds bankList in place: each bean first gets its first-letter tag, then beans are moved
     * back bucket by bucket. Example: beans tagged C, A, # come back in the order A, C, #.
     */
    private void buildIndexedList() {
        List<BankBean> temp = new ArrayList<>();
        for (BankBean bean : bankList) {
            bean.setTag(String.valueOf(FirstLetterUtils.getFirstLetter(bean.getBankname())));
            temp.add(bean);
        }
        // bankList is cleared only after its beans were copied into temp, because the same list
        // object is refilled below.
        bankList.clear();
        List<BankBean> temp2 = new ArrayList<>();
        // i walks character codes starting at 65. Codes below 91 become that char, A through Z,
        // and 91 is the '#' bucket, so the letter groups come first and '#' comes last.
        int i = 65;
        while (true) {
            if (i > 91) {
                continue;
            }
            String letter = i < 91 ? String.valueOf((char) i) : String.valueOf('#');
            // Matches are collected in temp2 and removed after the scan, because removing from
            // temp while indexing through it would skip the element after each removal.
            for (int j = 0; j < temp.size(); j++) {
                if (temp.get(j).getTag().equals(letter)) {
                    bankList.add(temp.get(j));
                    temp2.add(temp.get(j));
                }
            }
            for (BankBean bean : temp2) {
                temp.remove(bean);
            }
            temp2.clear();
            // The loop ends as soon as every bean has been placed, so letters after the last used
            // bucket are never visited.
            if (temp.size() == 0)
                break;
            i++;
        }
    }

    private void setupRecyclerView() {
        layoutManager = new LinearLayoutManager(BankListActivity.this);
        adapter = new BankListAdapter(BankListActivity.this, bankList);
        recyclerView.setLayoutManager(layoutManager);
        // The header is inflated with the RecyclerView as parent but not attached, so it gets
        // RecyclerView layout params and appears only as the adapter's header row.
        View view = LayoutInflater.from(this).inflate(R.layout.car_easy_rent_search_bank, recyclerView, false);
        initSearchView(view);
        adapter.setHeaderView(view);
        // The sticky header decoration is given the same sorted bankList that the adapter shows.
        recyclerView.addItemDecoration(new StickyHeaderDecoration(this, bankList));
        recyclerView.addItemDecoration(new ListDividerDecoration(BankListActivity.this, 1));
        recyclerView.setAdapter(adapter);
        // Listeners are added last because both callbacks use layoutManager and bankList, which
        // exist only from this point.
        setupListeners();
    }

    private void initSearchView(View view) {
        searchEdit = (EditText) view.findViewById(R.id.search);
        searchClear = (ImageButton) view.findViewById(R.id.search_clear);
        searchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清除搜索内容
                searchEdit.getText().clear();
            }
        });
        addSearchWatcher();
    }

    private void addSearchWatcher() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs only once the adapter and its filter exist. The clear button is
                // visible whenever the box holds text and invisible when it is empty.
                if (adapter != null && adapter.getSearchFilter() != null) {
                    adapter.getSearchFilter().filter(s);
                    if (s.length() > 0) {
                        searchClear.setVisibility(View.VISIBLE);
                    } else {
                        searchClear.setVisibility(View.INVISIBLE);
                    }
                }
            }

            //搜索栏内容变化时调用
            @Override
            public void afterTextChanged(Editable s) {
                if (adapter != null && adapter.getSearchFilter() != null) {
                    adapter.getSearchFilter().filter(s.toString());
                    if (s.toString().length() > 0) {
                        searchClear.setVisibility(View.VISIBLE);
                    } else {
                        searchClear.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    private void setupListeners() {
        indexView.setOnIndexChangeListener(new IndexView.OnIndexChangeListener() {
            @Override
            public void onIndexChange(int index, char c) {
                // Finds the first bean whose tag equals the touched letter. A letter with no banks
                // leaves position at -1, and nothing scrolls.
                int position = -1;
                for (int i = 0; i < bankList.size(); i++) {
                    if (bankList.get(i).getTag().equals(String.valueOf(c))) {
                        position = i;
                        break;
                    }
                }
                if (position != -1) {
                    // Adds one to skip the search header at adapter position 0, and offset 0 puts
                    // the group's first bank at the top. Example: if the first 'C' bank is at list
                    // index 4, the list scrolls to adapter row 5.
                    layoutManager.scrollToPositionWithOffset((position + 1), 0);
                    // Marks the requested scroll so the next onScrolled call does not move the
                    // index highlight away from the touched letter.
                    indexJumping = true;
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The first scroll event after an index jump only clears the flag.
                if (indexJumping)
                    indexJumping = false;
                else {
                    // Subtracting one turns the adapter position back into a bankList index, since
                    // row 0 is the search header.
                    int position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() - 1;
                    // The index letter changes only on a group's first row, where the tag differs
                    // from the row above. Example: with tags B, B, C at indices 3, 4 and 5, the
                    // index updates only when index 5 becomes the first visible bank.
                    if (bankList.size() > position && position > 0 && !bankList.get(position).getTag().equals(bankList.get(position - 1).getTag())) {
                        indexView.setIndex(bankList.get(position).getTag());
                    }
                }
            }
        });
    }
}
