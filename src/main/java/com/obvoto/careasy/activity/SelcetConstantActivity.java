/*
 * Lets the user tick contacts from a list fetched from the server, then returns the ticked ones to
 * the caller. onCreate binds views, reads earlier selections from the "list" extra, hooks up the
 * search box and starts the request. The request's callback marks earlier selections by name,
 * fills allContacts and only then builds the adapter and the item listener. Taps keep two parallel
 * lists, selectedNames and selectedIds, in step index by index. The send button turns those lists
 * into new beans and returns them under the same "list" extra.
 */
package com.obvoto.careasy.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.adapter.ContactAdapter;
import com.obvoto.careasy.bean.ConstantBean;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.utils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelcetConstantActivity extends BaseActivity {

    @Bind(R.id.query)
    AutoCompleteTextView query;
    @Bind(R.id.lv)
    ListView lv;
    @Bind(R.id.bt_send)
    Button btSend;
    @Bind(R.id.search)
    Button search;

    // 要显示的所有常用联系人
    List<ConstantBean> allContacts = new ArrayList<>();
    // 之前选中过的联系人列表
    List<ConstantBean> selectedContacts = new ArrayList<>();
    // 按发送按钮返回的选中联系人列表
    List<ConstantBean> resultContacts = new ArrayList<>();
    /**
     * Stays null until the request callback runs setupListView, which is why the search watcher
     * checks it before filtering.
     */
    ContactAdapter contactAdapter;
    /**
     * selectedNames and selectedIds are parallel: entry i of each describes the same contact, so
     * every add or remove must touch both lists at the same index.
     */
    private List<String> selectedNames = new ArrayList<>();
    private List<String> selectedIds = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selcet_constant);
        ButterKnife.bind(this);
        initActionBar();
        // Must run before loadContacts so the callback can see earlier selections; it leaves
        // selectedContacts null when the caller passed no "list" extra.
        readIntentList();
        setupSearch();
        loadContacts();
    }
    private void readIntentList(){
        selectedContacts= (List<ConstantBean>) getIntent().getSerializableExtra("list");
    }
    /**
     * Runs only from the request callback, after allContacts is filled. The adapter is built over
     * the allContacts list object itself, so later flag changes show after notifyDataSetChanged.
     */
    private void setupListView() {
        contactAdapter = new ContactAdapter(this, allContacts);
        System.out.println("myhb" + allContacts.size());
        lv.setAdapter(contactAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Only the tapped row's flag flips. For example, tapping position 2 of 5 rows
                // turns that row from unticked to ticked and leaves the other four unchanged.
                for (int i = 0; i < allContacts.size(); i++) {
                    if (i == position) {
                        allContacts.get(position).setFlag(!allContacts.get(position).isFlag());
                    }
                }
                // A newly ticked row appends its name and id; an unticked row drops the one
                // entry at the index where both its id and its name match, from both lists.
                if (allContacts.get(position).isFlag()) {
                    selectedNames.add(allContacts.get(position).getRealname());
                    selectedIds.add(allContacts.get(position).getId());
                } else {
                    if (selectedIds != null && selectedIds.size() != 0) {
                        for (int i = 0; i < selectedIds.size(); i++) {
                            if (TextUtils.equals("" + selectedIds.get(i), "" + allContacts.get(position).getId())
                                    && TextUtils.equals(selectedNames.get(i), allContacts.get(position).getRealname())) {
                                selectedIds.remove(i);
                                selectedNames.remove(i);
                                break;
                            }
                        }
                    }
                }
                // Redraws the rows so the flipped tick shows at once.
                contactAdapter.notifyDataSetChanged();
            }
        });
    }
    /**
     * Requests the contact list in mode 0 with no parameters; everything after the response
     * happens in onResult.
     */
    private void loadContacts() {

        HttpRequestTask task = new HttpRequestTask(this, null);
        task.setMode(0);
        task.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> rd, Map<String, String> err) {

                // If the "model" JSON cannot be turned into a map, a map with an empty "list"
                // entry is used instead, so fromJson below still gets a string.
                Map<String, Object> map =JsonUtils.toMap(rd.get("model").toString());
                if(null==map){
                    map = new HashMap<>();
                    map.put("list", "");
                }
                List<ConstantBean> constantBeanList = JsonUtils.fromJson(map.get("list").toString(), new TypeToken<List<ConstantBean>>() {
                });
                // Earlier selections seed both parallel lists, and any fetched contact whose
                // realname equals one of them is ticked. Matching is by name alone, so two fetched
                // contacts with the same name are both ticked.
                if(selectedContacts!=null&&selectedContacts.size()>0){
                    for (int i=0;i<selectedContacts.size();i++){
                        selectedIds.add(selectedContacts.get(i).getId());
                        selectedNames.add(selectedContacts.get(i).getRealname());
                        for(int j=0;constantBeanList!=null&&j<constantBeanList.size();j++){
                            if(TextUtils.equals(selectedContacts.get(i).getRealname(),constantBeanList.get(j).getRealname())){
                                constantBeanList.get(j).setFlag(true);
                            }
                        }
                    }
                    // From here on, resultContacts refers to the same list object as
                    // selectedContacts.
                    resultContacts = selectedContacts;
                }

                // A null or empty result leaves allContacts as it was and sets no adapter, so taps
                // and searching have no effect.
                if(null!=constantBeanList&&constantBeanList.size()!=0){
                    allContacts.clear();
                    allContacts.addAll(constantBeanList);
                    setupListView();
                }


            }
        });
        task.execute(ApiConstants.CONTACT_LIST_URL, null);
    }
    /**
     * Passes each text change to the adapter's contact filter. The filter is called twice per
     * edit: once from onTextChanged with the raw sequence and once from afterTextChanged with its
     * string form.
     */
    private class ContactSearchWatcher implements TextWatcher {

        public void beforeTextChanged(CharSequence cs, int start, int before,
                                      int count) {

        }

        public void onTextChanged(CharSequence cs, int start, int before,
                                  int count) {
            if (contactAdapter != null && contactAdapter.getContactFilter() != null) {
                contactAdapter.getContactFilter().filter(cs);
            }
        }

        public void afterTextChanged(Editable et) {
            if (contactAdapter != null && contactAdapter.getContactFilter() != null) {
                contactAdapter.getContactFilter().filter(et.toString());
            }
        }
    }

    private void setupSearch() {
        // The separate search button is hidden, because the list is filtered as the user types.
        search.setVisibility(View.GONE);
        query.setHint(getResources().getString(R.string.searchcontacts));
        query.addTextChangedListener(new ContactSearchWatcher());

    }

    /**
     * Replaces the action bar with a custom layout. Its back button only finishes the activity,
     * with no result, so the caller receives no data.
     */
    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.car_easy_rent_scheduled_bus);
        Button btn_back = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);
        TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
        title.setText(getResources().getString(R.string.select_contacts));
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    @OnClick(R.id.bt_send)
    public void onClick() {
        // selectedNames also includes the earlier selections added in loadContacts, so returning
        // without ticking anything new still counts as a choice.
        if(selectedNames.size()==0){
            showToast(getResources().getString(R.string.pleasechoosecontact));
        }else{
            if(resultContacts!=null&&resultContacts.size()!=0){
                resultContacts.clear();
            }
            // Rebuilds beans that carry only an id and a realname. For example, names ["A","B"]
            // with ids ["1","2"] yield two beans: (1, A) and (2, B).
            for(int i=0;i<selectedNames.size();i++){
                ConstantBean constantBean = new ConstantBean();
                constantBean.setId(selectedIds.get(i));
                constantBean.setRealname(selectedNames.get(i));
                resultContacts.add(constantBean);
            }
            Intent intent = new Intent();
            intent.putExtra("list", (Serializable) resultContacts);
            // Sends result code 0 with the list under "list"; the caller checks only for request
            // code 0 and non-null data.
            setResult(0, intent);
            finish();
        }
    }
}
