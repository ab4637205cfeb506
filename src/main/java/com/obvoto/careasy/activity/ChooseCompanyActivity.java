/*
 * Lets the user pick one company from a server list tied to the rentId from the intent and returns
 * the pick to the caller. onCreate builds the views and ends in initList, whose onRefresh posts a
 * UI-thread task that shows the spinner and calls loadCompanies, which starts an HttpRequestTask
 * answered in onResult. onResult parses the model's list, flags companies whose names match the
 * caller's list, fills the shared companies list and toggles the empty view. The choice lives both
 * as bean flags and as parallel name and id lists, and submit turns the lists into beans and
 * finishes with them.
 */
package com.obvoto.careasy.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.adapter.ChooseCompanyAdapter;
import com.obvoto.careasy.bean.ChooseCompanyBean;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.util.NetworkUtils;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.utils.ToastUtils;
import com.obvoto.careasy.view.ExtendedListView;
import com.obvoto.careasy.view.RefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseCompanyActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,HttpRequestTask.ResultCallback{

    private RefreshLayout refreshLayout;
    private ExtendedListView listView;
    private LinearLayout emptyView;
    private Intent intent;
    private ChooseCompanyAdapter adapter;
    private List<ChooseCompanyBean> companies;
    private View headerView;
    private Button loadAgainButton;
    private LinearLayout offlineLayout;
    private Button loadAgainNetButton;
    private boolean hasNetwork;
    @Bind(R.id.submit)
    Button submit;
    /**
     * Reload mode read by onResult and stopRefreshing: 2 replaces the list and stops the pull
     * spinner, 1 appends and stops the load-more indicator; -1 and 0 are its values before and
     * after findViews.
     */
    private int refreshMode = -1;
    /**
     * Rebuilt on submit; once onResult sees a non-empty list from the intent this field is that
     * same list object, so the clear in onClick empties it as well.
     */
    private List<ChooseCompanyBean> selectedCompanies = new ArrayList<>();
    private List<ChooseCompanyBean> initialCompanies = new ArrayList<>();
    private boolean isLoading = false;
    private String rentId ="";
    /**
     * Parallel to selectedIds: entry i of each belongs to the same company, and onClick reads both
     * at the same index.
     */
    private List<String> selectedNames = new ArrayList<>();
    private List<String> selectedIds = new ArrayList<>();
    private List<Boolean> selectedFlags = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_company);
        ButterKnife.bind(this);
        initActionBar();
        readIntent();
        findViews();
        bindListeners();
        initList();
    }

    private void initList() {
        isLoading = true;
        companies = new ArrayList<>();
        // The header is added only once, so it sits at position 0 and item positions run one past
        // company indexes.
        if(listView.getHeaderViewsCount()==0) {
            System.out.println("------------------");
            listView.addHeaderView(headerView);
        }
        // The adapter shares this list object; onResult changes it in place and then notifies, so
        // it must not be reassigned after this point.
        adapter = new ChooseCompanyAdapter(this, companies);
        listView.setAdapter(adapter);
        refreshMode = 2;
        onRefresh();
    }

    private void bindListeners() {
        refreshLayout.setOnRefreshListener(this);
        loadAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadData();
            }
        });
        loadAgainNetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadData();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(position < 1){
                    return;
                }
                selectedNames.clear();
                selectedIds.clear();
                Log.d("zkml", "position: "+ (position - 1));
                // A tap on a flagged company only unflags it and leaves nothing recorded;
                // otherwise companies before it are unflagged, it is flagged and recorded, and
                // those after it are unflagged. Example with three companies and none flagged:
                // tapping position 2 unflags index 0, flags and records index 1, then unflags
                // index 2. Flags set on other companies by onResult survive a tap on an already
                // flagged one.
                for(int i = 0;i<companies.size();i++){
                    if(companies.get(position - 1).isFlag()){
                        companies.get(position -1).setFlag(false);
                        break;
                    }else {
                        if(i==(position -1)){
                            companies.get(i).setFlag(true);
                            selectedNames.add(companies.get(i).getOrganname());
                            selectedIds.add(companies.get(i).getId());
                            for(int j = i+1;j<companies.size();j++){
                                companies.get(j).setFlag(false);
                            }
                            break;
                        }else {
                            companies.get(i).setFlag(false);
                        }
                    }

                }
                adapter.notifyDataSetChanged();
            }
        });
    }


    private void reloadData() {
        refreshMode = 2;
        // A Thread handed to post is used only as a Runnable, so setRefreshing runs on the UI
        // thread and no thread is started; loadCompanies runs right away, not inside the posted
        // task.
        refreshLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        }));
        loadCompanies();
    }
    private void loadCompanies() {
        // Without a network the offline layout appears, the current mode's indicator is stopped
        // and the list keeps its old rows.
        hasNetwork = NetworkUtils.isNetworkAvailable(this);
        if (hasNetwork) {
            // Undoes an earlier empty result before the new request goes out.
            setContentVisible(false);
            emptyView.setVisibility(View.GONE);
            offlineLayout.setVisibility(View.GONE);
            Map<String, String> params = new HashMap<>();
            params.put("rentId",rentId);
            HttpRequestTask request = new HttpRequestTask(this, null);
            request.setMode(2);
            request.setCallback(this);
            request.execute(ApiConstants.GET_COMPANY_LIST_URL, params);
        } else {
            offlineLayout.setVisibility(View.VISIBLE);
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    stopRefreshing();
                }
            });
        }
    }

    /**
     * hide set to true means there is nothing to show: the empty view appears and the list,
     * refresh layout and submit button are removed from view.
     */
    private void setContentVisible(boolean hide) {
        emptyView.setVisibility(hide ? View.VISIBLE : View.GONE);
        listView.setVisibility(hide ? View.GONE : View.VISIBLE);
        refreshLayout.setVisibility(hide ? View.GONE : View.VISIBLE);
        submit.setVisibility(!hide ? View.VISIBLE : View.GONE);

    }

    private void findViews() {
        isLoading = true;
        refreshLayout = (RefreshLayout) findViewById(R.id.swipe_check_container);
        refreshLayout.setColorSchemeResources(R.color.color_bule2,R.color.color_bule,R.color.color_bule2,R.color.color_bule3);
        listView = (ExtendedListView) findViewById(R.id.elv_check);
        emptyView = (LinearLayout) findViewById(R.id.empty_view);
        offlineLayout = (LinearLayout) findViewById(R.id.linearLayout3);
        loadAgainNetButton = (Button) findViewById(R.id.loadagainnet);
        headerView = getLayoutInflater().inflate(R.layout.header, null);
        loadAgainButton = (Button) findViewById(R.id.loadagain);
        refreshMode = 0;
    }


    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.action_bar_back_title);
        TextView textView = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
        textView.setText(getResources().getString(R.string.selectcompanyplse));
        Button backIcon = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    private void readIntent() {
        intent = getIntent();
        if (intent != null) {
            // Unchecked cast of the caller's current choice; it is null when the extra is absent,
            // and onResult pre-selects these companies by name.
            initialCompanies = (List<ChooseCompanyBean>) intent.getSerializableExtra("list");
            rentId = intent.getStringExtra("rentId");
        }
    }

    /**
     * Stops only the indicator of the current mode; any other mode stops nothing.
     */
    private void stopRefreshing() {
        if (refreshMode == 2) {
            refreshLayout.setRefreshing(false);
        }
        if (refreshMode == 1) {
            refreshLayout.setLoading(false);
        }
    }
    @Override
    public void showMessage(String message) {
        ToastUtils.getInstance().showToast(ChooseCompanyActivity.this, message);
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @OnClick(R.id.submit)
    public void onClick() {
        // The result is built from the parallel name and id lists, so each returned bean carries
        // only a name and an id, and with nothing selected the caller gets an empty list.
        if(selectedCompanies!=null&&selectedCompanies.size()!=0){
            selectedCompanies.clear();
        }
        for (int i = 0;i<selectedNames.size();i++){
            ChooseCompanyBean bean = new ChooseCompanyBean();
            bean.setOrganname(selectedNames.get(i));
            bean.setId(selectedIds.get(i));
            selectedCompanies.add(bean);
            Log.d("zkml","companyname: "+ selectedCompanies.get(i).getOrganname());
        }
        Intent intent = new Intent();
        intent.putExtra("list", (Serializable) selectedCompanies);
        this.setResult(0x000f,intent);
        this.finish();
    }
    @Override
    public void onResult(Map<String, Object> resultMap,Map<String, String> responseHeaders) {
        // Expects a model entry holding JSON with a list field; when it yields no map, a
        // placeholder with an empty list string is parsed instead.
        Map<String,Object> map = JsonUtils.toMap(resultMap.get("model").toString());
        if(map==null){
            map = new HashMap<>();
            map.put("list","");
        }
        List<ChooseCompanyBean> list_part = JsonUtils.fromJson(map.get("list").toString(),new TypeToken<List<ChooseCompanyBean>>(){});
        refreshLayout.setRefreshing(false);
        // Pre-selection from the caller's list, matched by name rather than id. On a full reload
        // the recorded selection is reset and only the first caller company is recorded, since the
        // size check passes once, yet every fetched company matching any caller name is flagged.
        // Example: caller [A, B] and server [A, B, C] flag A and B but record only A.
        if(initialCompanies!=null&&initialCompanies.size()>0){
            if(refreshMode==2){
                selectedNames.clear();
                selectedIds.clear();
            }
            for(int i = 0;i < initialCompanies.size();i++){
                if(selectedNames.size()==0){
                    selectedNames.add(initialCompanies.get(i).getOrganname());
                    selectedIds.add(initialCompanies.get(i).getId());
                }
                for(int j = 0;list_part!=null&&j<list_part.size();j++){
                    if(TextUtils.equals(initialCompanies.get(i).getOrganname(),list_part.get(j).getOrganname())){
                        list_part.get(j).setFlag(true);
                    }
                }
            }
            selectedCompanies = initialCompanies;
        }
        if(list_part!=null && list_part.size() != 0){
            // A full reload replaces the rows, and with no caller list the recorded selection is
            // dropped as well; mode 1 appends instead.
            if(refreshMode==2) {
                companies.clear();
                if(initialCompanies==null || initialCompanies.size()<=0){
                    if(selectedNames != null && selectedNames.size() != 0){
                        selectedNames.clear();
                    }
                    if (selectedIds != null && selectedIds.size()!=0){
                        selectedIds.clear();
                    }
                }
                companies.addAll(list_part);
            }else if (refreshMode == 1) {
                companies.addAll(list_part);
            }
            adapter.notifyDataSetChanged();
        }else{
            // An empty reply clears the rows on a full reload; in other modes the old rows stay
            // and a no-data toast is shown.
            if(refreshMode==2){
                companies.clear();
                adapter.notifyDataSetChanged();
            }else {
                showMessage(getString(R.string.no_data));
            }
        }
        // isLoading is set back to false only here, when there is nothing left to show.
        if(companies==null||companies.size()==0){
            setContentVisible(true);
            isLoading = false;
        }
        stopRefreshing();
    }

    @Override
    public void onRefresh() {
        // Called by the pull gesture and by initList; the request starts inside the posted task,
        // on the UI thread, after the spinner is shown.
        refreshMode = 2;
        refreshLayout.post(new Thread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                loadCompanies();
            }
        }));
    }
}
