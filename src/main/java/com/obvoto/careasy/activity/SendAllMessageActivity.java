/*
 * Composes a bulk message to chosen contacts and posts it to the server. onCreate binds views,
 * reads the "isdiaodu" preference before building the action bar, which uses it to decide whether
 * the history link shows, and attaches a watcher that caps the message length. The choose-contacts
 * row opens the selection screen with the current list. onActivityResult turns the returned list
 * into a "|"-joined id string and a comma-joined name string. Send needs both the id string and
 * the message to be non-empty, then posts them and closes the screen on a "success" result.
 */
package com.obvoto.careasy.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obvoto.careasy.R;
import com.obvoto.careasy.bean.ConstantBean;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.utils.AppContextHolder;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.view.ContainsEmojiEditText;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SendAllMessageActivity extends BaseActivity {


    @Bind(R.id.tv_contacts)
    TextView tvContacts;
    @Bind(R.id.rl_choose_contacts)
    RelativeLayout rlChooseContacts;
    @Bind(R.id.et_message)
    ContainsEmojiEditText etMessage;
    @Bind(R.id.bt_send)
    Button btSend;
    /**
     * Holds the list last returned by the selection screen; while it is null, the selection screen
     * starts with no earlier picks.
     */
    private List<ConstantBean> selectedContacts;
    private String contactNames;
    /**
     * This is the form sent to the server as "ids"; for example, ids 3 and 7 become "3|7".
     */
    private String contactIds;
    private SharedPreferences preferences;
    private String diaoduFlag;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_all_message);
        ButterKnife.bind(this);
        // Must run before setupActionBar, because diaoduFlag decides whether the history link is
        // visible.
        loadPreferences();
        setupActionBar();
        setupMessageWatcher();
    }

    private void loadPreferences() {
        // The preferences are fetched once and reused. A missing "isdiaodu" key reads as an empty
        // string, which hides the history link.
        if(null == preferences){
            preferences = DialogUtils.getSharedPreferences(this, "user_info_car");
        }
        diaoduFlag = preferences.getString("isdiaodu", "");
    }

    private void setupMessageWatcher() {
        etMessage.addTextChangedListener(messageWatcher);
    }


    private TextWatcher messageWatcher=new TextWatcher() {
        private CharSequence previousText;

        @Override
        public void beforeTextChanged(CharSequence text,
                                      int start, int count, int after) {
            previousText = text;
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable text) {

            // Text longer than 60 characters is cut back to its first 60. For example, pasting 5
            // characters into 58 gives 63, which is trimmed to 60.
            Editable editable = etMessage.getText();
            int len = editable.length();
            if(len > 60)
            {
                int selEndIndex = Selection.getSelectionEnd(editable);
                String str = editable.toString();
                //截取新字符串
                String newStr = str.substring(0,60);
                // setText calls this watcher again, but the new length is exactly 60, so the
                // nested call does nothing.
                etMessage.setText(newStr);
                // The text is read again so the cursor is placed on the text now shown.
                editable = etMessage.getText();

                //新字符串的长度
                int newLen = editable.length();
                //旧光标位置超过字符串长度
                if(selEndIndex > newLen)
                {
                    // A cursor past the cut, say at 63, moves to 60 and a toast reports the limit.
                    // A cursor inside the kept text stays where it was, and no toast is shown.
                    selEndIndex = editable.length();
                    showToast(getString(R.string.maxlength1));
                }
                //设置新光标所在的位置
                Selection.setSelection(editable, selEndIndex);

            }
        }
    };
    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.car_easy_rent_scheduled_bus);
        Button btn_back = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);
        TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
        TextView seeMessage =(TextView) actionBar.getCustomView().findViewById(R.id.actionbar_seemsg);
        title.setText(getResources().getString(R.string.sendallmessage));
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The link shows only when the flag is exactly "1". Otherwise it is INVISIBLE, so it still
        // keeps its space in the bar.
        seeMessage.setVisibility("1".equals(diaoduFlag)?View.VISIBLE:View.INVISIBLE);
        seeMessage.setText(AppContextHolder.getString(R.string.history_msg));
        seeMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SendAllMessageActivity.this, MyHistoryMessageActivity.class);
                startActivity(intent);
            }
        });
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }



    @OnClick({R.id.rl_choose_contacts, R.id.bt_send})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_send:
                String message = etMessage.getText().toString();
                // isEmpty already covers null and "", so a contactIds that is still null before
                // any pick also lands on this toast.
                if(TextUtils.isEmpty(contactIds)||TextUtils.equals(contactIds,"")){
                    showToast(getResources().getString(R.string.pleasechoosecontact));
                }else if(TextUtils.isEmpty(message)||TextUtils.equals(message,"")){
                    showToast(getResources().getString(R.string.messageerror));
                }else{
                    Map<String,Object> params = new HashMap<>();
                    params.put("ids", contactIds);
                    params.put("message",message);

                    // The callback reads "result" and "message" from the response map.
                    final HttpRequestTask httpRequestTask = new HttpRequestTask(this,null);
                    httpRequestTask.setMode(0);
                    httpRequestTask.setCallback(new HttpRequestTask.ResultCallback() {
                        @Override
                        public void onResult(Map<String, Object> rd, Map<String, String> err) {
                            String result = rd.get("result").toString();
                            String message = rd.get("message").toString();
                            // On "success" the server message is shown and the screen closes. On
                            // "fail" the message is shown and the screen stays open. Any other
                            // result does nothing.
                            if(TextUtils.equals(result,"success")){
                                showToast("" + message);
                                finish();
                            }else if(TextUtils.equals(result,"fail")){
                                showToast(message);

                            }
                        }
                    });
                    httpRequestTask.execute(ApiConstants.SEND_ALL_MESSAGE_URL, params);
                }
                break;
            case R.id.rl_choose_contacts:
                Intent intent = new Intent(this, SelcetConstantActivity.class);
                intent.putExtra("list",(Serializable)selectedContacts);
                // Request code 0 matches the check in onActivityResult.
                startActivityForResult(intent, 0);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code is accepted. Leaving the selection screen by its back button gives null
        // data, so the current selection is kept.
        if (requestCode == 0&&data!=null) {
            if(selectedContacts!=null&&selectedContacts.size()!=0){
                selectedContacts.clear();
            }
            selectedContacts = (List<ConstantBean>) data.getSerializableExtra("list");
            StringBuilder sb = new StringBuilder();
            StringBuilder sb2 = new StringBuilder();
            // A separator follows every entry except the last. For example, ids 3, 7, 9 and names
            // A, B, C give "3|7|9" and "A,B,C". An empty list gives empty strings, which the send
            // check treats as no contacts chosen.
            for(int i=0;i<selectedContacts.size();i++){
                if(i==selectedContacts.size()-1){
                    sb.append(selectedContacts.get(i).getId());
                    sb2.append(selectedContacts.get(i).getRealname());
                }else{
                    sb.append(selectedContacts.get(i).getId());
                    sb2.append(selectedContacts.get(i).getRealname());
                    sb.append("|");
                    sb2.append(",");
                }
            }
            contactIds = sb.toString();
            System.out.println("myhb"+contactIds);
            contactNames = sb2.toString();
            // Only the names are shown; contactIds is kept for sending.
            tvContacts.setText(contactNames);

        }
    }
}
