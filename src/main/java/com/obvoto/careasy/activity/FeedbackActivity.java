/*
 * Collects driver feedback, caps it at 200 characters as it is typed, and posts it to the server
 * as "suggestion". The send button calls commitFeedback, which rejects empty text and then calls
 * execute to start the post. The activity itself is the completion listener: postFormComplete
 * shows the server's message and empties the field.
 */
package com.obvoto.careasy.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.asynctask.HttpPostAsyncTask;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.utils.ActivityUtils;
import com.obvoto.careasy.view.ContainsEmojiEditText;

import java.util.HashMap;
import java.util.Map;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener, HttpPostAsyncTask.PostFormCompleteListener {
    private Button bt_feedback;
    private ContainsEmojiEditText et_feedback;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_driver_feedback);
        initView();
        initTitle();
    }

    private void initView(){
        bt_feedback=(Button)findViewById(R.id.bt_feedback_commit);
        bt_feedback.setOnClickListener(this);
        et_feedback=(ContainsEmojiEditText)findViewById(R.id.et_feedback);
        et_feedback.addTextChangedListener(mTextWatcher);
    }

    /**
     * Enforces the 200-character cap after every edit. Text is truncated from the end, wherever
     * the new characters were typed.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence temp;
        private int editStart ;
        private int editEnd ;
        @Override
        public void onTextChanged(CharSequence s, int start, int before,int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,int after) {
            temp = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            /** 超过200字时截断，并保持光标位置 **/
            Editable editable = et_feedback.getText();
            int  len = editable.length();
            if(len > 200 ) {
                // Saved before setText, because replacing the text resets the cursor.
                int selEndIndex = Selection.getSelectionEnd(editable);
                String str = editable.toString();
                //截取新字符串
                String newStr = str.substring(0,200);
                // setText fires this watcher again, but the text is then exactly 200 long, so the
                // length check stops any further truncation.
                et_feedback.setText(newStr);
                editable = et_feedback.getText();

                int newLen = editable.length();
                // Example: pasting at the end makes 210 characters with the cursor at 210. That is
                // past 200, so the cursor moves to 200 and the max-length toast appears. Typing
                // one character at position 50 of a 200-character text keeps the cursor at 51,
                // drops the last character and shows no toast.
                if(selEndIndex > newLen)
                {
                    selEndIndex = editable.length();
                    showCustomToast(getString(R.string.maxlength));
                }
                Selection.setSelection(editable, selEndIndex);
            }
        }
    };

    private void initTitle(){
        ActionBar actionBar=getActionBar();
        actionBar.setCustomView(R.layout.action_bar_back_title);
        TextView tv_title=(TextView)actionBar.getCustomView().findViewById(R.id.actionbar_title);
        tv_title.setText(getResources().getString(R.string.feedback));
        Button bt_back=(Button)actionBar.getCustomView().findViewById(R.id.btn_title_back);
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 16 is ActionBar.DISPLAY_SHOW_CUSTOM, so only the custom title view set above is
        // displayed.
        actionBar.setDisplayOptions(16);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_feedback_commit:
                commitFeedback();
                break;
        }

    }
    //提交用户反馈列表
    private void commitFeedback(){
        // Checks whether the field has any text before a request is sent.
        if(ActivityUtils.isEditTextEmpty(et_feedback)){
            showCustomToast(getString(R.string.feedbackTip));
        }
        else{
          // The text is sent unchanged as the suggestion value.
          String oldString=et_feedback.getText().toString();
            execute(oldString);
        }
    }

    private void execute(String content) {
        Map<String,String> reqParmMap = new HashMap<String,String>();
        reqParmMap.put("suggestion", content);
        //各界面构造基类提交 调用如下 注：reqParmMap为提交的表单所有值的封装集合
        HttpPostAsyncTask commAsyncTask = new HttpPostAsyncTask(FeedbackActivity.this, null);
        Log.e("gac", "Request Message");
        commAsyncTask.setShowDialog(0);
        //设置异步接收并处理返回值方法接口
        commAsyncTask.setPostCompleteListener(FeedbackActivity.this);
        //执行POST异步方法
        commAsyncTask.execute(Constant.USERFEEDBACKURL,reqParmMap);

    }

    @Override
    public void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap) {
        // The server's "message" is shown whatever the outcome, and the field is emptied in every
        // case.
        String message=resultMap.get("message").toString();
        showCustomToast(message);
        //将editext内容清空
        et_feedback.setText("");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


}
