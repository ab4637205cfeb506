/*
 * Collects a six-digit payment PIN from an on-screen digit pad and runs one of two flows, chosen
 * from a stored preference. In the set flow the user types the PIN twice. In the modify flow the
 * old PIN is first checked by a server request, then the new PIN is typed twice. Every key press
 * goes through onClick into appendDigit or delete, which pick a buffer from the phase flags
 * isPayPasswordSet, isOldPasswordPhase and isFirstRound and redraw the six dots. Filling the first
 * round starts a thread that, after one second, posts to a main-thread handler to switch to the
 * confirm round; filling the confirm round compares the entries and enables the confirm button,
 * which submits to the server.
 */
package com.obvoto.careasy.activity.privateapplycar;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvoto.careasy.R;
import com.obvoto.careasy.activity.BaseActivity;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.utils.DialogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Description:修改/设置支付密码界面
 */
public class ModifyPayPasswordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Ten digit keys; bindDigitClicks routes them all to this activity's onClick, which maps each
     * view id to its digit.
     */
    private TextView digitKey0, digitKey1, digitKey2, digitKey3,
            digitKey4, digitKey5, digitKey6, digitKey7,
            digitKey8, digitKey9;
    private ImageView deleteButton;
    /**
     * Six dot views; showPinDots makes the first n visible for a buffer holding n digits and hides
     * the rest.
     */
    private View pinDot1, pinDot2, pinDot3,
            pinDot4, pinDot5, pinDot6;
    /**
     * Alpha of the confirm button while it is disabled; a matching confirm round sets the alpha to
     * 1, and a mismatch sets it back to this value.
     */
    private float dimAlpha = 0.4f;  //确定按钮初始化时为不可用状态，透明度值
    /**
     * Digits of the first new-PIN round, capped at six by appendDigit; it is kept after the switch
     * to the confirm round so the two entries can be compared, and it is cleared on any rejection.
     */
    private StringBuilder newPasswordBuffer = new StringBuilder();
    /**
     * Digits of the confirm round, filled only after isFirstRound has turned false.
     */
    private StringBuilder confirmPasswordBuffer = new StringBuilder();
    /**
     * Digits of the old PIN in the modify flow; checkNewPassword also reads it to reject a new PIN
     * equal to the old one.
     */
    private StringBuilder oldPasswordBuffer = new StringBuilder();
    /**
     * Holds the last delay thread; appendDigit starts a new one only when this is null or no
     * longer alive.
     */
    private Thread tickerThread;
    /**
     * Volatile because TipTicker reads it on a background thread while the main thread writes it;
     * the handler sets it false, and every rejection sets it back to true.
     */
    private volatile boolean isFirstRound = true;
    private TextView tipText, inputErrorText;
    private Button confirmButton;
    private LinearLayout showKeyboardLayout, keyboardLayout, mismatchLayout;
    private RelativeLayout hideKeyboardLayout;
    //判断是否进行旧密码的输入的变量，默认情况下为true
    private boolean isOldPasswordPhase = true;
    //为true时表示当前用户尚未设置支付密码
    private boolean isPayPasswordSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_rent_modify_pay_password);
        // Must run before setupActionBar and updateTipText, since both branch on isPayPasswordSet;
        // bindViews must run before updateTipText and the bind calls, which use the views it
        // finds.
        readPayPasswordStatus();
        setupActionBar();
        bindViews();
        updateTipText();
        bindKeyboardToggles();
        bindDigitClicks();
    }

    //读取SP文件中的支付密码状态是否设置
    private void readPayPasswordStatus() {
        SharedPreferences preferences = DialogUtils.getPreferences(this, "user_info_car");
        // True only when the stored string is exactly "0", which selects the set flow; a missing
        // key yields "" and so false, which selects the modify flow with the old-PIN step first.
        isPayPasswordSet = "0".equals(preferences.getString("ispaypassword",""))? true:false;
    }


    //配置标题文字
    private void setupActionBar() {
        // getActionBar can return null when the theme has no action bar; the custom title and back
        // button are then skipped.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.car_easy_rent_action_bar_title);
            TextView  bardPwdTitle =((TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title));
            if(isPayPasswordSet){
                bardPwdTitle.setText(getResources().getString(R.string.set_pay_password));
            }else{
                bardPwdTitle.setText(getResources().getString(R.string.modify_pay_password));
            }
            ((Button) actionBar.getCustomView().findViewById(R.id.btn_title_back)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The back button closes the screen without setting a result.
                    finish();
                }
            });

            // Shows only the custom view, replacing the default title and home display.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        }
    }

    //加载具体布局里的控件
    private void bindViews() {
        pinDot1 = findViewById(R.id.view1);
        pinDot2 = findViewById(R.id.view2);
        pinDot3 = findViewById(R.id.view3);
        pinDot4 = findViewById(R.id.view4);
        pinDot5 = findViewById(R.id.view5);
        pinDot6 = findViewById(R.id.view6);
        digitKey0 = (TextView) findViewById(R.id.text0);
        digitKey1 = (TextView) findViewById(R.id.text1);
        digitKey2 = (TextView) findViewById(R.id.text2);
        digitKey3 = (TextView) findViewById(R.id.text3);
        digitKey4 = (TextView) findViewById(R.id.text4);
        digitKey5 = (TextView) findViewById(R.id.text5);
        digitKey6 = (TextView) findViewById(R.id.text6);
        digitKey7 = (TextView) findViewById(R.id.text7);
        digitKey8 = (TextView) findViewById(R.id.text8);
        digitKey9 = (TextView) findViewById(R.id.text9);
        mismatchLayout = (LinearLayout) findViewById(R.id.pwn_unequal);
        deleteButton = (ImageView) findViewById(R.id.delete);
        tipText = (TextView) findViewById(R.id.textTip);
        showKeyboardLayout = (LinearLayout) findViewById(R.id.showLinearLayout);
        hideKeyboardLayout = (RelativeLayout) findViewById(R.id.hide);
        keyboardLayout = (LinearLayout) findViewById(R.id.shurufa);
        inputErrorText = (TextView) findViewById(R.id.inputError);
        confirmButton = (Button) findViewById(R.id.button);
        // The confirm button starts dimmed and disabled, and only a matching confirm round enables
        // it.
        confirmButton.setAlpha(dimAlpha);
        confirmButton.setEnabled(false);
    }
    //根据用户的支付密码设置情况显示不同的提示语
    private void updateTipText() {
        if(isPayPasswordSet){  //isPayPasswordSet的值为true，用户支付密码未设置
            tipText.setText(getString(R.string.set_new_password));
        }else{ //isPayPasswordSet的值为false，用户支付密码已设置
            tipText.setText(getString(R.string.input_older_password));
        }
    }

    //切换仿键盘布局
    private void bindKeyboardToggles() {
        // Tapping the show area reveals the digit pad; the hide area sets it to GONE, so it also
        // gives up its layout space.
        showKeyboardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyboardLayout.setVisibility(View.VISIBLE);
            }
        });
        hideKeyboardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyboardLayout.setVisibility(View.GONE);
            }
        });
    }

    //绑定数字点击事件
    private void bindDigitClicks() {
        digitKey0.setOnClickListener(this);
        digitKey1.setOnClickListener(this);
        digitKey2.setOnClickListener(this);
        digitKey3.setOnClickListener(this);
        digitKey4.setOnClickListener(this);
        digitKey5.setOnClickListener(this);
        digitKey6.setOnClickListener(this);
        digitKey7.setOnClickListener(this);
        digitKey8.setOnClickListener(this);
        digitKey9.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Digit ids append their digit, the delete id removes the last one, and any other id is
        // ignored.
        switch (v.getId()) {
            case R.id.text0:
                appendDigit("0");
                break;
            case R.id.text1:
                appendDigit("1");
                break;
            case R.id.text2:
                appendDigit("2");
                break;
            case R.id.text3:
                appendDigit("3");
                break;
            case R.id.text4:
                appendDigit("4");
                break;
            case R.id.text5:
                appendDigit("5");
                break;
            case R.id.text6:
                appendDigit("6");
                break;
            case R.id.text7:
                appendDigit("7");
                break;
            case R.id.text8:
                appendDigit("8");
                break;
            case R.id.text9:
                appendDigit("9");
                break;
            case R.id.delete:
                delete();
                break;
            default:
                break;
        }
    }

    //删除数字功能
    private void delete() {
        //用户是第一次对支付密码进行设置
        if(isPayPasswordSet){  //isPayPasswordSet的值为true，用户支付密码未设置
            //第一次输入密码的时候
            if(isFirstRound){
                // The length check keeps deletion on an empty buffer from throwing; for example,
                // three digits become two and showPinDots(2) leaves dots one and two visible.
                if (newPasswordBuffer.length() != 0) {
                    newPasswordBuffer.deleteCharAt(newPasswordBuffer.length() - 1);
                    showPinDots(newPasswordBuffer.length());
                }
                System.out.println("+++++设置密码第一次删除:"+newPasswordBuffer.length());
                //第二次输入密码时
            }else{
                if(confirmPasswordBuffer.length() != 0){
                    confirmPasswordBuffer.deleteCharAt(confirmPasswordBuffer.length() - 1);
                    showPinDots(confirmPasswordBuffer.length());
                }
                System.out.println("+++++设置密码第二次删除:"+confirmPasswordBuffer.length());
            }
            //用户曾经设置过支付密码
        }else{ //isPayPasswordSet的值为false,用户支付密码已设置
            //正在对旧密码进行删除状态
            if(isOldPasswordPhase){
                // In the modify flow, deletion edits the old PIN until the server accepts it, and
                // the new-PIN buffers after that.
                if (oldPasswordBuffer.length() != 0) {
                    oldPasswordBuffer.deleteCharAt(oldPasswordBuffer.length() - 1);
                    showPinDots(oldPasswordBuffer.length());
                }
                System.out.println("+++++旧密码密码删除:"+oldPasswordBuffer.length());
                //正在对新密码进行删除状态
            }else{
                //正在第一次删除新密码的状态
                if(isFirstRound){
                    if (newPasswordBuffer.length() != 0) {
                        newPasswordBuffer.deleteCharAt(newPasswordBuffer.length() - 1);
                        showPinDots(newPasswordBuffer.length());
                    }
                    System.out.println("+++++修改密码第一次删除:"+newPasswordBuffer.length());
                    //正在第二次删除新密码的状态
                }else{
                    // Deleting in the confirm round never touches the first-round buffer, so a
                    // user can only correct the second entry here.
                    if(confirmPasswordBuffer.length() != 0){
                        confirmPasswordBuffer.deleteCharAt(confirmPasswordBuffer.length() - 1);
                        showPinDots(confirmPasswordBuffer.length());
                    }
                    System.out.println("+++++修改密码第二次删除:"+confirmPasswordBuffer.length());
                }
            }
        }
    }


    //给六个密码框根据输入的值动态赋值
    private void showPinDots(int count) {
        // Each case sets all six dots, so the result does not depend on what was shown before; a
        // count outside 0 to 6 falls to the default and leaves the dots unchanged.
        switch (count) {
            case 0:
                pinDot1.setVisibility(View.GONE);
                pinDot2.setVisibility(View.GONE);
                pinDot3.setVisibility(View.GONE);
                pinDot4.setVisibility(View.GONE);
                pinDot5.setVisibility(View.GONE);
                pinDot6.setVisibility(View.GONE);
                break;
            case 1:
                pinDot1.setVisibility(View.VISIBLE);
                pinDot2.setVisibility(View.GONE);
                pinDot3.setVisibility(View.GONE);
                pinDot4.setVisibility(View.GONE);
                pinDot5.setVisibility(View.GONE);
                pinDot6.setVisibility(View.GONE);
                break;
            case 2:
                pinDot1.setVisibility(View.VISIBLE);
                pinDot2.setVisibility(View.VISIBLE);
                pinDot3.setVisibility(View.GONE);
                pinDot4.setVisibility(View.GONE);
                pinDot5.setVisibility(View.GONE);
                pinDot6.setVisibility(View.GONE);
                break;
            case 3:
                pinDot1.setVisibility(View.VISIBLE);
                pinDot2.setVisibility(View.VISIBLE);
                pinDot3.setVisibility(View.VISIBLE);
                pinDot4.setVisibility(View.GONE);
                pinDot5.setVisibility(View.GONE);
                pinDot6.setVisibility(View.GONE);
                break;
            case 4:
                pinDot1.setVisibility(View.VISIBLE);
                pinDot2.setVisibility(View.VISIBLE);
                pinDot3.setVisibility(View.VISIBLE);
                pinDot4.setVisibility(View.VISIBLE);
                pinDot5.setVisibility(View.GONE);
                pinDot6.setVisibility(View.GONE);
                break;
            case 5:
                pinDot1.setVisibility(View.VISIBLE);
                pinDot2.setVisibility(View.VISIBLE);
                pinDot3.setVisibility(View.VISIBLE);
                pinDot4.setVisibility(View.VISIBLE);
                pinDot5.setVisibility(View.VISIBLE);
                pinDot6.setVisibility(View.GONE);
                break;
            case 6:
                pinDot1.setVisibility(View.VISIBLE);
                pinDot2.setVisibility(View.VISIBLE);
                pinDot3.setVisibility(View.VISIBLE);
                pinDot4.setVisibility(View.VISIBLE);
                pinDot5.setVisibility(View.VISIBLE);
                pinDot6.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

    }

    //添加数字
    private void appendDigit(String digit) {
        //用户是第一次对支付密码进行设置
        if(isPayPasswordSet){  //isPayPasswordSet的值为true，用户支付密码未设置
            //第一次输入密码的时候
            if(isFirstRound){
                // A seventh press is ignored because the buffer stops growing at six.
                if (newPasswordBuffer.length() < 6) {
                    newPasswordBuffer.append(digit);
                    showPinDots(newPasswordBuffer.length());
                }
                // Checked after every press, but a thread starts only if none is running, so extra
                // presses after the sixth digit do not start a second delay thread.
                if (newPasswordBuffer.length() == 6 && (tickerThread == null || !tickerThread.isAlive())) {  //判断第一次输入密码键盘的六个密码框是否全部输入状态
                    //输完之后开启线程，一秒后跳转为确认密码的输入状态
                    tickerThread = new Thread(new TipTicker());
                    tickerThread.start();
                }
                //第二次输入密码时
            }else{
                if (confirmPasswordBuffer.length() < 6) {
                    confirmPasswordBuffer.append(digit);
                    showPinDots(confirmPasswordBuffer.length());
                }
                // Runs on every press once the buffer is full, so a press at six digits repeats
                // the comparison with the same strings.
                if (confirmPasswordBuffer.length() == 6) {  //判断第二次输入密码键盘的六个密码框是否全部输入状态
                    checkConfirmPassword(newPasswordBuffer.toString(),confirmPasswordBuffer.toString());
                }
            }
            //用户曾经设置过支付密码
        }else{ //isPayPasswordSet的值为false,用户支付密码已设置
            //正在对旧密码进行输入状态
            if(isOldPasswordPhase){
                // Here the check sits inside the append branch, so verification fires only on the
                // press that adds the sixth digit; later presses are ignored until the server
                // answers, because the buffer stays full.
                if (oldPasswordBuffer.length() < 6) {
                    oldPasswordBuffer.append(digit);
                    showPinDots(oldPasswordBuffer.length());
                    if (oldPasswordBuffer.length() == 6) {  //判断旧密码键盘的六个密码框是否全部输入状态
                        //对用户输入的旧密码进行判断
                        verifyOldPassword(oldPasswordBuffer.toString());

                    }
                }

                System.out.println("+++++输入旧密码:"+oldPasswordBuffer.length());
                //正在对新密码进行输入状态
            }else{
                //正在第一次输入新密码的状态
                if(isFirstRound){
                    if (newPasswordBuffer.length() < 6) {
                        newPasswordBuffer.append(digit);
                        showPinDots(newPasswordBuffer.length());
                    }
                    // Same delay-then-switch path as the set flow; the thread does the waiting, so
                    // the main thread is not blocked for the second.
                    if (newPasswordBuffer.length() == 6 && (tickerThread == null || !tickerThread.isAlive())) {  //判断第一次输入密码键盘的六个密码框是否全部输入状态
                        //输完之后开启线程，一秒后跳转为确认密码的输入状态
                        tickerThread = new Thread(new TipTicker());
                        tickerThread.start();
                    }
                    System.out.println("+++++新密码第一次:"+newPasswordBuffer.length());
                    //正在第二次输入新密码的状态
                }else{
                    if(confirmPasswordBuffer.length() < 6){
                        confirmPasswordBuffer.append(digit);
                        showPinDots(confirmPasswordBuffer.length());
                    }
                    if (confirmPasswordBuffer.length() == 6) {  //判断第二次输入密码键盘的六个密码框是否全部输入状态
                        // The modify flow uses checkNewPassword, which also compares the new PIN
                        // against the old one.
                        checkNewPassword(newPasswordBuffer.toString(),confirmPasswordBuffer.toString());
                    }
                    System.out.println("+++++新密码第二次:"+confirmPasswordBuffer.length());
                }
            }
        }

    }
    //判断新输入的密码是否与旧密码一致/新输入的两次密码是否一致
    private void checkNewPassword(String s, final String s1) {
        // Checked before the two entries are compared, so old "123456" entered twice as the new
        // PIN is rejected even though both rounds match; both rounds are cleared and entry
        // restarts at round one.
        if (oldPasswordBuffer.toString().equals(s)) {  //判断新设置的密码是否与之前设置的旧密码相同
            inputErrorText.setText(getString(R.string.new_as_some_as_old));
            mismatchLayout.setVisibility(View.VISIBLE);
            newPasswordBuffer.delete(0, newPasswordBuffer.length());
            confirmPasswordBuffer.delete(0, confirmPasswordBuffer.length());
            tipText.setText(getString(R.string.set_new_password));
            isFirstRound = true;
            showPinDots(0);
            //判断两次输入的密码是否一致
        }else  if (s.equals(s1)) {
            mismatchLayout.setVisibility(View.GONE);
            confirmButton.setAlpha(1);
            confirmButton.setEnabled(true);
            // A new listener replaces any earlier one, so only the latest matched value is
            // submitted.
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitNewPassword(s1);
                }
            });
        } else {
            // On a mismatch, both buffers are cleared and the flow returns to the first round, so
            // the user must type the new PIN twice again.
            newPasswordBuffer.delete(0, newPasswordBuffer.length());
            confirmPasswordBuffer.delete(0, confirmPasswordBuffer.length());
            inputErrorText.setText(getString(R.string.pwd_unequal));
            mismatchLayout.setVisibility(View.VISIBLE);
            showPinDots(0);
            isFirstRound = true;
            tipText.setText(getString(R.string.set_new_password));
            confirmButton.setAlpha(dimAlpha);
            confirmButton.setEnabled(false);
        }
    }
    //判断两次输入的密码是否一致
    private void checkConfirmPassword(final String s, final String s1) {
        // In the set flow there is no old PIN, so only the two rounds are compared.
        if (s.equals(s1)) {   //判断两次设置的支付(从未设置过密码)密码是否相同
            mismatchLayout.setVisibility(View.GONE);
            confirmButton.setAlpha(1);
            confirmButton.setEnabled(true);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitPayPassword(s);
                }
            });
        } else {
            // A mismatch resets to round one and disables the button, so a match found earlier
            // cannot still be submitted.
            newPasswordBuffer.delete(0, newPasswordBuffer.length());
            confirmPasswordBuffer.delete(0, confirmPasswordBuffer.length());
           mismatchLayout.setVisibility(View.VISIBLE);
            showPinDots(0);
            isFirstRound = true;
            tipText.setText(getString(R.string.set_pay_password));
            confirmButton.setAlpha(dimAlpha);
            confirmButton.setEnabled(false);
        }
    }

    //判断输入的旧密码是否与之前设置的一致
    private void verifyOldPassword(String s) {
        //判断输入的旧密码是否正确
        Map<String,Object> map = new HashMap<String,Object>();
        // The typed old PIN is sent under this key; the server's reply decides whether entry moves
        // on.
        map.put("oldpaypassword",s);
        HttpRequestTask requestTask = new HttpRequestTask(this,null);
        requestTask.setMode(0);
        requestTask.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> map, Map<String, String> headerMap) {
                // The callback reads the "result" and "message" entries of the response map; only
                // the exact string "success" counts as accepted.
                String result = map.get("result").toString();
                String message = map.get("message").toString();
                if("success".equals(result)){
                    // Leaving the old-PIN phase sends later presses into the new-PIN rounds;
                    // isFirstRound is still true at this point, so entry starts at round one.
                    isOldPasswordPhase = false;
                    tipText.setText(getString(R.string.set_new_password));
                    showPinDots(0);
                }else{
                    isOldPasswordPhase = true;
                    // On rejection the old buffer is emptied, so the user retypes all six digits,
                    // and the server message is shown.
                    oldPasswordBuffer.delete(0, oldPasswordBuffer.length());
                    showPinDots(0);
                    showMessage(message);
                }
            }
        });
        requestTask.execute(ApiConstants.VERIFY_PAY_PASSWORD_URL,map);
    }

    //如果用户从未设置过支付密码，则直接设置支付密码
    private void submitPayPassword(String s) {
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("paypassword",s);
        HttpRequestTask requestTask = new HttpRequestTask(this,null);
        requestTask.setMode(0);
        requestTask.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> map, Map<String, String> headerMap) {
                // The server message is shown whatever the result is.
                String message = map.get("message").toString();
                showMessage(message);
                String result = map.get("result").toString();
                if("success".equals(result)){
                    Map<String,String> maps = new HashMap<String,String>();
                    // Storing "1" means a later readPayPasswordStatus yields false, which selects
                    // the modify flow; the same value is returned to the caller through the result
                    // intent.
                    maps.put("ispaypassword","1");
                    DialogUtils.savePreferences(ModifyPayPasswordActivity.this,maps,"user_info_car");
                    Intent intent = new Intent();
                    intent.putExtra("ispaypassword","1");
                    setResult(RESULT_OK,intent);
                    finish();
                }
            }
        });
        requestTask.execute(ApiConstants.SET_PAY_PASSWORD_URL,map);
    }

    //用户将旧密码验证成功之后才能进行修改新支付密码
    private void submitNewPassword(String s) {
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("newpaypassword",s);
        HttpRequestTask requestTask = new HttpRequestTask(this,null);
        requestTask.setMode(0);
        requestTask.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onResult(Map<String, Object> map, Map<String, String> headerMap) {
                String message = map.get("message").toString();
                showMessage(message);
                String result = map.get("result").toString();
                if("success".equals(result)){
                    // Unlike the set flow, a successful change closes the screen without setting a
                    // result or updating the preference.
                    finish();
                }
            }
        });
        requestTask.execute(ApiConstants.RESET_PAY_PASSWORD_URL,map);
    }

    //线程任务，新密码输入时候的跳转
    private class TipTicker implements Runnable {

        @Override
        public void run() {
            // Each pass sleeps one second, posts one message and breaks, so normally one message
            // is sent per thread; if the sleep throws, the loop tries again while isFirstRound
            // holds, and if it is already false nothing is sent.
            while (isFirstRound ) {
                try {
                    Thread.sleep(1000);
                    Message message = new Message();
                    message.what = 1;
                    // The switch goes through the handler because the dots and tip text may only
                    // be changed on the main thread.
                    tickHandler.sendMessage(message);
                    System.out.println("send...");
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("thread error...");
                }
            }
        }
    }

    /**
     * A Handler built with no Looper argument binds to the thread that creates it; this field is
     * set while the activity is constructed on the main thread, so handleMessage runs there.
     */
    private Handler tickHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Moves entry to the confirm round and clears the dots; the first-round buffer is
                // left intact for the later comparison.
                isFirstRound = false;
                showPinDots(0);
                tipText.setText(getString(R.string.input_again));
            }
        }

    };
}
