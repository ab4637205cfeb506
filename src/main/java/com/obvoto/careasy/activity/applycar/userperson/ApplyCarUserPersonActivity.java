/*
 * Lets the user pick, from a list kept on the server, the people who will use a requested car, and
 * hands the picks back through a static callback. start() stores the caller's earlier picks and
 * callback in static fields before it launches the screen, and onCreate builds the views and then
 * triggers the first load. Each load goes from loadPersons to onResult, which fills persons, marks
 * the earlier picks again by id and rebuilds the adapter. New people can be added from the
 * in-company picker (through onActivityResult) or from a manual dialog, and each successful add
 * reloads the list. Confirming collects the marked rows into the shared list, calls the callback
 * and closes the screen.
 */
package com.obvoto.careasy.activity.applycar.userperson;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.adapter.UseCarPersonAdapter;
import com.obvoto.careasy.bean.UseCarPersonBean;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.view.RefreshLayout;
import com.obvoto.careasy.view.btn.MiddleButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApplyCarUserPersonActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        HttpRequestTask.ResultCallback, RefreshLayout.OnLoadListener {

    private ListView listView;
    private LinearLayout emptyView;
    private RefreshLayout refreshLayout;
    /**
     * This is the same list object the caller passed to start(), so when confirmSelection clears
     * and refills it, the caller's list changes in place. It may be null, in which case
     * confirmSelection creates a new list.
     */
    private static List<UseCarPersonBean> selectedUsers;// 之前已经选中的用车人列表

    private AutoCompleteTextView queryInput;
    private UseCarPersonAdapter adapter;

    /**
     * These are the rows shown in the list. Every load rebuilds the adapter over this same list,
     * and confirmSelection reads the selected flags set on its beans.
     */
    private List<UseCarPersonBean> persons = new ArrayList<>();

    // 2: pull-to-refresh, 1: load more
    private int loadType = -1;
    private int pageIndex = 0;

    /**
     * confirmSelection skips it when it is null, so the screen should be opened through
     * start().
     */
    private static UserPersonPicker.UsePersonCallback callback;

    /**
     * Open the screen through this method, because the new instance's markSelected and
     * confirmSelection read the two static fields it sets. The fields are static, so a later call
     * replaces the values seen by any instance that is still open.
     */
    public static void start(Context context,
                             List<UseCarPersonBean> selectedUsers,
                             UserPersonPicker.UsePersonCallback callback) {
        ApplyCarUserPersonActivity.selectedUsers = selectedUsers;
        ApplyCarUserPersonActivity.callback = callback;
        context.startActivity(new Intent(context, ApplyCarUserPersonActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_select_usercarperson);
        setupActionBar();
        bindViews();
        // This call must come after bindViews, because startRefresh posts to refreshLayout, which
        // stays null until bindViews assigns it.
        startRefresh();
    }


    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.action_bar_back_title);
            TextView mCenterTitle = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
            mCenterTitle.setText(getResources().getString(R.string.selapplycar));

            // The add action is given a click listener but is hidden, so the add dialog is reached
            // only through the outside-company row.
            final TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.acitionbar_right_title);
            title.setText(getString(R.string.add));
            title.setOnClickListener(this);
            title.setVisibility(View.GONE);
            // 返回
            Button backBtn = (Button) actionBar.getCustomView().findViewById(R
                    .id.btn_title_back);
            // Back finishes without calling the callback, so the caller's list stays as it was.
            backBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        }


    }

    private void bindViews() {
        // The inside row opens the colleague picker. The outside row opens the manual entry
        // dialog.
        RelativeLayout rlInside = (RelativeLayout) findViewById(R.id.rl_inside);
        RelativeLayout rlOutside = (RelativeLayout) findViewById(R.id.rl_outside);
        rlInside.setOnClickListener(this);
        rlOutside.setOnClickListener(this);
        MiddleButton cancel = (MiddleButton) findViewById(R.id.text_cancel);
        cancel.setSituation(4);
        MiddleButton confirm = (MiddleButton) findViewById(R.id.text_sure);
        Button search = (Button) findViewById(R.id.search);
        queryInput = (AutoCompleteTextView) findViewById(R.id.query);
        // The search button is hidden, and filtering runs on each keystroke through
        // SearchTextWatcher instead.
        queryInput.addTextChangedListener(new SearchTextWatcher());
        search.setVisibility(View.GONE);

        cancel.setOnClickListener(this);
        confirm.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.list);

        emptyView = (LinearLayout) findViewById(R.id.empty_view);

        refreshLayout = (RefreshLayout) findViewById(R.id.swipe_check_container);

        refreshLayout.setColorSchemeResources(R.color.color_bule2,
                R.color.color_bule, R.color.color_bule2, R.color.color_bule3);
        refreshLayout.setOnRefreshListener(this);
    }


    /**
     * Each call creates a new adapter over the given list. cancel and the text watcher use
     * whichever adapter was set last, and both do nothing while none exists yet.
     */
    private void setListAdapter(List<UseCarPersonBean> personsList) {
        adapter = new UseCarPersonAdapter(this, personsList);
        listView.setAdapter(adapter);
    }


    private void loadPersons() {
        // No parameters are sent, so each call fetches the whole list. The response arrives in
        // this activity's onResult.
        HttpRequestTask httpRequestTask = new HttpRequestTask(this, null);
        httpRequestTask.setRequestType(2);
        httpRequestTask.setCallback(this);
        httpRequestTask.execute(ApiConstants.OWN_PEOPLE_LIST_URL);
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.acitionbar_right_title://添加
                showAddDialog();
                break;

            case R.id.text_cancel: // 取消
                cancel();

                break;
            case R.id.text_sure: // 选择
                confirmSelection();
                break;
            case R.id.rl_inside://企业内部
                Intent intent = new Intent(ApplyCarUserPersonActivity.this, SelectApplyerActivity.class);
                intent.putExtra("chooseUser", true);
                // Request code 7 is matched in onActivityResult, which adds the chosen colleague
                // as an INSIDE person.
                startActivityForResult(intent, 7);
                break;
            case R.id.rl_outside://企业外部
                showAddDialog();
                break;
            default:
                //do nothing
                break;
        }
    }

    @Override
    public void onResult(Map<String, Object> responseMap, Map<String, String> headMap) {
        try {
            // A missing "result" or "model" key throws here. The catch turns that into the
            // data-exception toast. Any result other than "success" changes nothing apart from
            // stopping the refresh indicator.
            if ("success".equals(responseMap.get("result").toString())) {
                // Parses model into a map, then reads its ownPeopleList entry as JSON text into a
                // list of beans.
                List<UseCarPersonBean> personsList = JsonUtils.fromJson(JsonUtils.toMap(responseMap.get("model")
                        .toString()).get("ownPeopleList").toString(), new TypeToken<List<UseCarPersonBean>>() {
                });

                if (personsList != null && personsList.size() != 0) {
                    // For example, a full reload (loadType 2) that returns three people replaces
                    // persons with those three, while loadType 1 would append them after the
                    // existing rows.
                    if (loadType == 2) {
                        persons.clear();
                        persons.addAll(personsList);
                    } else if (loadType == 1) {
                        persons.addAll(personsList);
                    }
                } else {
                    // An empty response on a full reload empties the screen. With any other
                    // loadType the rows stay, and only a no-data toast is shown.
                    if (loadType == 2) {
                        persons.clear();
                        setEmptyState(true);
                    } else {
                        showToast(getString(R.string.no_data));
                    }
                }
                // The marks must be applied again after every load, because the beans are new
                // objects parsed from the response.
                markSelected();
                // The adapter is built after markSelected, so it starts from beans that already
                // carry the earlier picks.
                setListAdapter(persons);
                if (persons == null || persons.size() == 0) {
                    setEmptyState(true);
                } else {
                    setEmptyState(false);
                }
                stopRefreshing();

            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast(getString(R.string.data_exception));
        } finally {
            // The finally block also runs on the non-success and exception paths, so the indicator
            // that matches loadType is stopped whatever the response was.
            stopRefreshing();
        }
    }


    /**
     * For each earlier pick, marks the first row with the same ownPeopleId. For example, picks
     * with ids A and C against rows A, B and C mark rows A and C. A pick whose id is no longer in
     * the list is not marked, so the next confirm leaves it out.
     */
    private void markSelected() {
        if (selectedUsers != null) {
            for (int i = 0; i < selectedUsers.size(); i++) {
                String id = selectedUsers.get(i).getOwnPeopleId();
                for (int n = 0; n < persons.size(); n++) {
                    UseCarPersonBean useCarPersonBean = persons.get(n);
                    if (useCarPersonBean.getOwnPeopleId().equals(id)) {
                        useCarPersonBean.setSelected(true);
                        break;
                    }
                }
            }
        } else {
            Log.i("ApplyCarUserActivity", "mListDataSelected is null");
        }
    }


    /**
     * Shows either the empty view or the list, and hides the refresh layout together with the
     * list.
     */
    private void setEmptyState(boolean isEmpty) {
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        listView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        refreshLayout.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    /**
     * Turns off only the indicator for the current loadType. While loadType is still -1, neither
     * indicator is touched.
     */
    private void stopRefreshing() {
        if (loadType == 2) {
            refreshLayout.setRefreshing(false);
        }
        if (loadType == 1) {
            refreshLayout.setLoading(false);
        }
    }

    private void startRefresh() {
        loadType = 2;
        pageIndex = 0;
        // The Thread object is used only as a Runnable and is never started. post puts
        // setRefreshing(true) on the UI message queue, while loadPersons below is sent right away.
        refreshLayout.post(new Thread(new Runnable() {

            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        }));
        loadPersons();
    }

    private class SearchTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Filtering runs both in onTextChanged and in afterTextChanged, so each edit triggers
            // it twice. Before the first successful load, the adapter is null and typing filters
            // nothing.
            if (adapter != null && adapter.getSearchFilter() != null) {
                adapter.getSearchFilter().filter(charSequence);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (adapter != null && adapter.getSearchFilter() != null) {
                adapter.getSearchFilter().filter(editable.toString());
            }
        }
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code and a non-null data are checked. An INSIDE person is then built
        // from the extras and posted.
        if (requestCode == 7) {
            if (data != null) {
                String userPhone = data.getStringExtra("selectPhone");
                String userId = data.getStringExtra("selectUserId");
                String userRealName = data.getStringExtra("selectRealName");
                String userDuty = data.getStringExtra("duty");

                Map<String, Object> param = new HashMap<>();
                param.put("userPhone", userPhone);
                param.put("userId", userId);
                param.put("userRealName", userRealName);
                param.put("userDuty", userDuty);
                param.put("ownType", "INSIDE");

                // This add uses its own callback, so its response does not go through the
                // list-loading onResult.
                HttpRequestTask httpRequestTask = new HttpRequestTask(ApplyCarUserPersonActivity.this, null);
                httpRequestTask.setRequestType(0);
                httpRequestTask.setCallback(new HttpRequestTask.ResultCallback() {
                    @Override
                    public void onResult(Map<String, Object> responseMap, Map<String, String> headMap) {
                        try {
                            // The server message is shown as a toast on success and on failure
                            // alike. On success the list reloads, which applies the earlier picks
                            // again but not the marks made on screen since the last load.
                            if ("success".equals(responseMap.get("result").toString())) {
                                startRefresh();
                            }
                            String message = responseMap.get("message").toString();
                            showToast(message);

                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast(getString(R.string.data_exception));
                        }
                    }
                });
                httpRequestTask.execute(ApiConstants.ADD_OWN_PEOPLE_URL, param);
            }
        }
    }

    /**
     * Builds a dialog for a person from outside the company. Only the name is required; the phone
     * and job title may be empty.
     */
    private void showAddDialog() {
        final View inflate = View.inflate(this, R.layout.car_easy_add_use_car_person, null);
        final Dialog dialog = DialogUtils.createDialog(this, inflate, 1f, 0.5f);
        Button cancel = (Button) inflate.findViewById(R.id.add_cancel);
        Button add = (Button) inflate.findViewById(R.id.add_sure);

        final EditText name = (EditText) inflate.findViewById(R.id.name);
        final EditText phone = (EditText) inflate.findViewById(R.id.phone);
        final EditText jobPosition = (EditText) inflate.findViewById(R.id.job_position);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String userRealName = name.getText().toString().trim();
                String userPhone = phone.getText().toString().trim();

                if (TextUtils.isEmpty(userRealName)) {
                    showToast(getString(R.string.use_car_person_name_required));
                } else {
                    String userDuty = jobPosition.getText().toString().trim();

                    Map<String, Object> param = new HashMap<>();
                    param.put("userRealName", userRealName);
                    param.put("userPhone", userPhone);
                    param.put("userDuty", userDuty);
                    param.put("ownType", "OUTSIDE");

                    HttpRequestTask httpRequestTask = new HttpRequestTask(ApplyCarUserPersonActivity.this, null);
                    httpRequestTask.setRequestType(0);
                    httpRequestTask.setCallback(new HttpRequestTask.ResultCallback() {
                        @Override
                        public void onResult(Map<String, Object> responseMap, Map<String, String> headMap) {
                            try {
                                // The dialog closes only on success, so a rejected entry keeps the
                                // typed values for another try.
                                if ("success".equals(responseMap.get("result").toString())) {
                                    startRefresh();
                                    dialog.dismiss();
                                }
                                String message = responseMap.get("message").toString();
                                showToast(message);

                            } catch (Exception e) {
                                e.printStackTrace();
                                showToast(getString(R.string.data_exception));
                            }
                        }
                    });
                    httpRequestTask.execute(ApiConstants.ADD_OWN_PEOPLE_URL, param);

                }
            }
        });

    }

    /**
     * Clears the marks on screen without closing or calling back. The list is redrawn only once a
     * successful load has built the adapter.
     */
    private void cancel() {
        for (int i = 0; i < persons.size(); i++) {
            persons.get(i).setSelected(false);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the shared pick list from the marked rows and joins their names with commas,
     * dropping the last comma. For example, marked rows A and B give the list [A, B] and the text
     * "A,B". No marks give an empty list and an empty string.
     */
    private void confirmSelection() {
        if (selectedUsers == null) {
            selectedUsers = new ArrayList<>();
        } else {
            selectedUsers.clear();
        }
        StringBuilder nameBuilder = new StringBuilder();
        for (int i = 0; i < persons.size(); i++) {
            UseCarPersonBean useCarPersonBean = persons.get(i);
            if (useCarPersonBean.isSelected()) {
                selectedUsers.add(useCarPersonBean);
                nameBuilder.append(useCarPersonBean.getUserRealName()).append(",");
            }
        }
        String names = nameBuilder.toString();
        if (names.length() > 1) {
            names = names.substring(0, names.length() - 1);
        }

        if (callback != null) {
            callback.onSelected(selectedUsers, names);
        }
        persons = null;
        finish();
    }

    @Override
    public void onRefresh() {
        loadType = 2;
        pageIndex = 0;
        refreshLayout.post(new Thread(new Runnable() {

            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                loadPersons();
            }
        }));
    }
}
