/*
 * Offers an in-app update from a fixed package location. The download button starts a worker
 * thread that stores that location in updateInfo and posts UPDATA_CLIENT to updateHandler, which
 * then shows a confirm dialog on the UI thread. Confirming downloads the package on a second
 * thread behind a progress dialog and hands the file to the system installer. Both threads report
 * to the screen only through Message codes sent to updateHandler. updateInfo is written by the
 * check thread and read by the download thread, so a download can only start after a check has
 * posted UPDATA_CLIENT. The title bar's back button logs the user out rather than just closing the
 * screen.
 */
package com.obvoto.careasy.activity;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvoto.careasy.CarEasyApplication;
import com.obvoto.careasy.R;
import com.obvoto.careasy.bean.UpdataInfo;
import com.obvoto.careasy.constant.ApiConstants;
import com.obvoto.careasy.constant.Constant;
import com.obvoto.careasy.constant.Ipconfig;
import com.obvoto.careasy.network.HttpRequestTask;
import com.obvoto.careasy.utils.AppContextHolder;
import com.obvoto.careasy.utils.DialogUtils;
import com.obvoto.careasy.utils.UpdateVersionUtil;
import com.obvoto.careasy.utils.FileProviderUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SkipToUpdateActivity extends BaseActivity {


    private Button downloadButton;
    /**
     * Set to this activity in initViews and used as the dialog owner in showUpdateDialog.
     */
    private Context context;
    /**
     * Null until UpdateChecker has run. downloadApk reads its url, so it depends on a check having
     * finished first.
     */
    private UpdataInfo updateInfo;

    /**
     * Each check copies this value into updateInfo; the check itself asks no server for it.
     */
    private String apkUrl = Ipconfig.local("http://updates.example/app/CarEasyApp_anhuinewgwcx/CarEasyApp_anhuinewgwcx.apk");
    /**
     * Built during field initialization, so the no-argument Handler binds to the looper of the
     * thread that creates the activity, the main thread. That lets every case below touch views
     * and show dialogs.
     */
    private Handler updateHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // Message codes other than these four are ignored.
            switch (msg.what)
            {
                case Constant.UPDATA_CLIENT:
                    showUpdateDialog();
                    break;
                case Constant.GET_UNDATAINFO_ERROR:
                    DialogUtils.showMessageDialog(SkipToUpdateActivity.this, getString(R.string.errorservice));
                    break;
                // Posted by the download thread when fetching, waiting or installing throws.
                case Constant.DOWN_ERROR:
                    DialogUtils.showMessageDialog(SkipToUpdateActivity.this, getString(R.string.dowloadfailed));
                    break;
                case Constant.NEW_VERSION:
                    DialogUtils.showMessageDialog(SkipToUpdateActivity.this, getString(R.string.newversionnow));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_easy_skiptoupate);
        initActionBar();
        initViews();

    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.car_easy_skiptoupate_title);
        TextView titleTextView = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
        titleTextView.setText(getResources().getString(R.string.friendalert));
        Button btnBack = (Button) actionBar.getCustomView().findViewById(R.id.btn_title_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    private void initViews() {
        context = this;
        downloadButton = (Button) findViewById(R.id.download);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUpdateCheck();
            }
        });
    }

    /**
     * The callback clears the stored session no matter what the response or errors hold, so the
     * local logout happens even when the server call fails, as long as HttpRequestTask delivers
     * its callback.
     */
    private void logout(){
        HttpRequestTask logoutTask = new HttpRequestTask(SkipToUpdateActivity.this, null);
        logoutTask.setRequestType(0);
        logoutTask.setCallback(new HttpRequestTask.ResultCallback() {
            @Override
            public void onRequestResult(Map<String, Object> result, Map<String, String> errors) {

                // Blank values overwrite the saved login fields in the user_info_car preferences,
                // and the current user is reset before the jump to the login screen.
                Map<String, String> userInfo = new HashMap<>();
                userInfo.put("islogin", "false");
                userInfo.put("sessionId", "");
                userInfo.put("token", "");
                userInfo.put("private_organid", "");
                CarEasyApplication me = (CarEasyApplication) AppContextHolder.getContext();
                me.setCurrentUser("");
                DialogUtils.savePreferences( SkipToUpdateActivity.this, userInfo, "user_info_car");
                BaseActivity.returnToLogin(SkipToUpdateActivity.this);


            }
        });
        logoutTask.execute(ApiConstants.LOGOUT, null);
    }

    /**
     * Each click starts a new thread, so repeated clicks can post several UPDATA_CLIENT messages
     * and open several dialogs.
     */
    private void startUpdateCheck()
    {
        UpdateChecker updateChecker = new UpdateChecker();
        Thread updateThread = new Thread(updateChecker);
        updateThread.start();
    }


    private void showUpdateDialog(){

        // The layout is inflated anew on every call, so each dialog gets freshly wired buttons.
        final View view = View.inflate(this, R.layout.car_easy_skiptoupdate_dialog, null);
        final Dialog dialog = DialogUtils.createDialog(context, view,
                getString(R.string.caralarmtip));

        Button cancel = (Button) view.findViewById(R.id.canceldialog);
        Button confirm = (Button) view.findViewById(R.id.subimtdialog);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The download runs on its own thread, so this click returns at once and the
                // dialog closes while the transfer continues.
                downloadApk();
                dialog.dismiss();
            }
        });
    }

    /**
     * 下载apk文件
     */
    private void downloadApk()
    {
        // The dialog can't be closed by touching outside it, so it stays up while the worker
        // thread still refers to it.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(R.string.caralarmtip);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);//设置样式为显示进度的条形进度条
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getResources().getString(R.string.nowdowload));
        progressDialog.show();
        new Thread()
        {
            @Override
            public void run()
            {
                File file = null;
                try
                {
                    // Blocks this worker thread until the helper, which also receives the progress
                    // dialog, returns the downloaded file.
                    file = UpdateVersionUtil.getFileFromServer(updateInfo.getUrl(),progressDialog);
                    // Keeps the progress dialog on screen three more seconds before the installer
                    // opens.
                    sleep(3000);
                    installApk(file);
                    progressDialog.dismiss(); //结束掉进度条对话框
                }
                catch (Exception e)
                {
                    // Any exception, whether from fetching, the sleep or installing, closes the
                    // dialog and posts DOWN_ERROR so the failure message is shown on the UI
                    // thread.
                    progressDialog.dismiss();
                    Message msg = new Message();
                    msg.what = Constant.DOWN_ERROR;
                    updateHandler.sendMessage(msg);
                    e.printStackTrace();

                }
            }
        }.start();
    }

     /**
     * 安装apk文件
     */
     private void installApk(File file)
     {
         Intent install = new Intent(Intent.ACTION_VIEW);
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
             install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
             Uri contentUri = FileProvider.getUriForFile(SkipToUpdateActivity.this,
                     FileProviderUtils.getAuthority(SkipToUpdateActivity.this), file);
             install.setDataAndType(contentUri, "application/vnd.android.package-archive");
         } else {
             install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
             // setFlags replaces any earlier flags, so each branch carries only the single flag it
             // sets.
             install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         }
         startActivity(install);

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

    /**
     * Runs on the thread started by startUpdateCheck. It makes no network call; it only builds
     * updateInfo from apkUrl and signals the UI.
     */
    private class UpdateChecker implements Runnable{

        public void run() {
            try{
            updateInfo = new UpdataInfo();
            updateInfo.setUrl(apkUrl);
            Message msg = new Message();
            msg.what = Constant.UPDATA_CLIENT;
            updateHandler.sendMessage(msg);

            }catch (NumberFormatException ne){
                // A NumberFormatException is only logged. Any other exception posts
                // GET_UNDATAINFO_ERROR instead of UPDATA_CLIENT.
                ne.printStackTrace();
            }catch (Exception e){
                Message msg = new Message();
                msg.what = Constant.GET_UNDATAINFO_ERROR;
                updateHandler.sendMessage(msg);
                e.printStackTrace();
            }
        }
    };
}
