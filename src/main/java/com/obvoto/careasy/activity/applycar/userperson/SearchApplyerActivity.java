/*
 * Searches company users by name on the server and reports the one the user taps. A search starts
 * from the keyboard's search action or from a tap on the header or the empty view; it sends the
 * trimmed text as realName and fills the list in onResult. Tapping a row copies that user's
 * department, name, phone, job number, duty and id card into a SearchApplyerFinishEvent, posts it
 * on the default EventBus and closes the screen. The isChooseUser extra changes only the title and
 * the empty-result text.
 */
package com.obvoto.careasy.activity.applycar.userperson;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.adapter.ApplyerSearchAdapter;
import com.obvoto.careasy.bean.SearchApplyerFinishEvent;
import com.obvoto.careasy.bean.SelectApplyerBottomBean;
import com.obvoto.careasy.bean.UserDutyDTO;
import com.obvoto.careasy.bean.UserExtendDTO;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.utils.JsonUtils;
import com.obvoto.careasy.util.NetworkUtils;
import com.obvoto.careasy.utils.TextFormatUtils;
import com.obvoto.careasy.view.ContainsEmojiEditText;
import com.obvoto.careasy.view.ExtendedListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class SearchApplyerActivity extends BaseActivity implements HttpRequestTask.ResultCallback {
    private LinearLayout emptyView;
    private LinearLayout headerLayout;
    private ExtendedListView listView;
    private ContainsEmojiEditText queryEdit;
    private ImageButton clearButton;
    private TextView cancelView;

    private ApplyerSearchAdapter adapter;

    /**
     * The adapter is built once over this list, so results are refilled in place rather than
     * replaced.
     */
    private List<SelectApplyerBottomBean> applyers = new ArrayList<>();


    private String keyword = "";
    private TextView emptyText;
    /**
     * Read from the isChooseUser extra. It is false when the intent or the extra is missing.
     */
    private boolean chooseUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_applyer);
        // readIntent must run first, because setupActionBar and findViews both read chooseUser.
        readIntent();
        setupActionBar();
        findViews();
        // The listeners are bound last because they need the views that findViews assigns.
        bindListeners();
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            chooseUser = intent.getBooleanExtra("isChooseUser", false);
        }
    }

    private void bindListeners() {
        // The header and the empty view act as retry buttons. Both call search directly, without
        // the blank-text check that the keyboard action applies.
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchApplyerFinishEvent searchApplyerFinishEvent = new SearchApplyerFinishEvent();
                String deptName = "";
                String jobNo = "";
                // Rows are read only when results exist. The nested department, extension and duty
                // objects may be null, in which case their fields stay as empty strings.
                if (applyers != null && applyers.size() != 0) {
                    String idcard = applyers.get(position).getIdcard();

                    String deptId = applyers.get(position).getDeptId();

                    SelectApplyerBottomBean.DeptBaseDTOBean deptBaseDTO = applyers.get(position).getDeptBaseDTO();
                    if (deptBaseDTO != null) {
                        deptName = deptBaseDTO.getDeptName();
                    }

                    String userId = applyers.get(position).getUserId();

                    String realName = applyers.get(position).getRealName();

                    String phone = applyers.get(position).getPhone();

                    UserExtendDTO userExtendDTO = applyers.get(position).getUserExtendDTO();
                    if (userExtendDTO != null) {
                        jobNo = userExtendDTO.getJobNo();
                    }

                    UserDutyDTO userDutyDTO = applyers.get(position).getUserDutyDTO();
                    String duty = "";
                    if (userDutyDTO != null) {
                        duty = userDutyDTO.getDuty();
                    }

                    searchApplyerFinishEvent.setDeptId(TextFormatUtils.format(deptId));
                    searchApplyerFinishEvent.setDeptName(TextFormatUtils.format(deptName));
                    searchApplyerFinishEvent.setUserId(TextFormatUtils.format(userId));
                    searchApplyerFinishEvent.setRealName(TextFormatUtils.format(realName));
                    searchApplyerFinishEvent.setPhone(TextFormatUtils.format(phone));
                    searchApplyerFinishEvent.setJobNo(TextFormatUtils.format(jobNo));
                    searchApplyerFinishEvent.setDuty(TextFormatUtils.format(duty));
                    searchApplyerFinishEvent.setIdcard(TextFormatUtils.format(idcard));

                    // The picked user leaves this screen only through the event bus; no activity
                    // result is set before finish.
                    EventBus.getDefault().post(searchApplyerFinishEvent);

                    finish();
                }


            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also fires the text watcher, which hides this button again.
                queryEdit.setText("");
                applyers.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });

        queryEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                switch (i) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        // A query that is blank after trimming shows a hint and sends nothing.
                        // Returning true consumes the search action in both cases, while other
                        // actions fall through to default handling.
                        if (TextUtils.isEmpty(TextFormatUtils.format(queryEdit.getText().toString().trim()))) {
                            showToastRes(R.string.bus_search_null_hint);
                        } else {
                            search();
                        }
                        return true;
                    default:
                        return false;
                }

            }
        });

        queryEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // This checks the untrimmed text, so spaces alone still show the clear button.
                if (TextUtils.isEmpty(editable.toString())) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }

            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * With a network, shows the list area, hides the header and the empty view, and sends the
     * trimmed text as realName; the response arrives in onResult. Without a network, only the
     * header is shown and the current results stay.
     */
    private void search() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            setResultVisible(false);
            emptyView.setVisibility(View.GONE);
            headerLayout.setVisibility(View.GONE);


            keyword = queryEdit.getText().toString().trim();

            Map<String, Object> map = new HashMap<>();
            map.put("realName", keyword);
            HttpRequestTask httpRequestTask = new HttpRequestTask(this, null);
            httpRequestTask.setRequestType(0);
            Log.e("gac", "Request Message");
            httpRequestTask.setCallback(this);
            httpRequestTask.execute(ApiConstants.SEARCH_USER_URL, map);
        } else {
            headerLayout.setVisibility(View.VISIBLE);

        }
    }

    /**
     * true shows the empty view in place of the list, and false does the reverse.
     */
    private void setResultVisible(boolean isVisible) {
        emptyView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        listView.setVisibility(isVisible ? View.GONE : View.VISIBLE);
    }

    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.car_easy_rent_action_bar_title);

        TextView mCenterTitle = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
        if (chooseUser) {
            mCenterTitle.setText(getString(R.string.use_car_person_add));
        } else {
            mCenterTitle.setText(getString(R.string.selectapplyer));
        }

        // 返回
        Button backBtn = (Button) actionBar.getCustomView().findViewById(R
                .id.btn_title_back);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    private void findViews() {
        queryEdit = (ContainsEmojiEditText) findViewById(R.id.query_Complete_tv);
        clearButton = (ImageButton) findViewById(R.id.search_clear);
        cancelView = (TextView) findViewById(R.id.cancel_tv);
        emptyText = (TextView) findViewById(R.id.textViewshow);
        if (chooseUser) {
            emptyText.setText(getString(R.string.use_car_person_no_data));
        } else {
            emptyText.setText(getString(R.string.nodatanowapplyer));
        }
        listView = (ExtendedListView) findViewById(R.id.lv_common);

        emptyView = (LinearLayout) findViewById(R.id.empty_view);

        headerLayout = (LinearLayout) findViewById(R.id.linearLayout3);
    }

    @Override
    public void onResult(Map<String, Object> responseMap, Map<String, String> headMap) {

        try {
            // A missing result makes the equals call throw, and a non-string result makes the cast
            // throw. Both end in the system-error toast.
            String result = (String) responseMap.get("result");
            if (result.equals("success")) {
                // Parses model into a map, then reads its userList entry as JSON text into beans.
                // A missing level throws into the same catch.
                List<SelectApplyerBottomBean> userBeanList = JsonUtils.fromJson(JsonUtils.toMap(responseMap.get("model")
                        .toString()).get("userList").toString(), new TypeToken<List<SelectApplyerBottomBean>>() {
                });

                // For example, a search that returns two users replaces the old rows with those
                // two and refreshes the existing adapter, or creates the adapter on the first
                // non-empty result.
                if (userBeanList != null && userBeanList.size() != 0) {
                    applyers.clear();
                    applyers.addAll(userBeanList);

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter = new ApplyerSearchAdapter(applyers, this);
                        listView.setAdapter(adapter);
                    }
                } else {
                    // The list is cleared and the adapter notified. The list view is hidden
                    // just below, so no rows are seen.
                    applyers.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                // search already made the list area visible, so only the empty case needs
                // switching here.
                if (applyers == null || applyers.size() == 0) {
                    setResultVisible(true);
                }

            } else {
                // Server-side failures are shown in a message dialog rather than a toast. A
                // missing message throws into the catch.
                String message = responseMap.get("message").toString();
                DialogUtils.showMessage(this, message);
            }
        } catch (Exception e) {

            e.printStackTrace();

            showToast(getString(R.string.system_error));

        }
    }


}
