/*
 * Static helpers for pages: string preferences, short toasts, one tracked progress dialog, dialer
 * and SMS intents, a check for running services, and several SweetAlertDialog or plain Dialog
 * builders. The builders show the dialog right away and return it so the caller can dismiss it
 * later. The progress dialog is the only shared state: showDialog replaces whatever cancelDiaolg
 * would otherwise close.
 */
package com.obvoto.careasy.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.obvoto.careasy.R;
import com.obvoto.careasy.view.alertdialog.SweetAlertDialog;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * 页面公用操作: 本地存储, 提示, 对话框, 拨号与短信
 */
public class ActivityUtils {

    /**
     * Only one progress dialog is tracked at a time. The weak reference keeps it from holding its
     * Activity alive after that Activity is gone.
     */
    private static WeakReference<ProgressDialog> progressDialog;

    /**
     * Writes every entry of the map as a string into the private preferences file called name.
     * Keys that already exist are overwritten.
     */
    public static void addSharedPreferencesData(Context context, Map<String, String> map, String name) {
        SharedPreferences.Editor editor = selSharedPreferencesData(context, name).edit();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        // commit writes to disk synchronously on the calling thread and returns only when it is
        // done.
        editor.commit();
    }

    public static SharedPreferences selSharedPreferencesData(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void toast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void toast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }

    public static String getStringXmlValue(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    public static boolean isEditTextEmpty(EditText editText) {
        // Trims first, so text made only of whitespace counts as empty.
        return TextUtils.isEmpty(editText.getText().toString().trim());
    }

    public static void showDialog(Context context, String message) {
        // Closes any earlier dialog first. Otherwise the old one would stay on screen with no
        // reference left to dismiss it.
        cancelDiaolg();
        ProgressDialog dialog = new ProgressDialog(context);
        progressDialog = new WeakReference<ProgressDialog>(dialog);
        dialog.setMessage(message);
        dialog.show();
    }

    public static void cancelDiaolg() {
        // The reference may be null because nothing was shown yet, or its target may already be
        // collected. Both cases are treated as having no dialog.
        ProgressDialog dialog = progressDialog == null ? null : progressDialog.get();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared in every case, so a second call does nothing.
        progressDialog = null;
    }

    public static void dial(String phone, Context context) {
        // ACTION_DIAL only opens the dialer with the number filled in. The user still has to press
        // call.
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    public static void sendMessage(String phone, Activity activity) {
        // Opens an SMS composer addressed to the number through the smsto: scheme.
        activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone)));
    }

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service. The match is an exact comparison with
        // the fully qualified class name. On newer Android versions the platform returns only this
        // app's own services.
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 只有确认按钮的提示框
     */
    public static SweetAlertDialog getBuilder(Activity activity, String title,
                                              SweetAlertDialog.OnSweetClickListener confirmListener,
                                              String confirmText, String content, int type) {
        // The confirm button is the only action. The type is passed straight to SweetAlertDialog.
        SweetAlertDialog dialog = new SweetAlertDialog(activity, type)
                .setTitleText(title)
                .setContentText(content)
                .setConfirmText(confirmText)
                .setConfirmClickListener(confirmListener);
        dialog.show();
        return dialog;
    }

    /**
     * 确认/取消的提示框
     */
    public static SweetAlertDialog getBuilderSubmit(Activity activity, String title,
                                                    SweetAlertDialog.OnSweetClickListener confirmListener,
                                                    SweetAlertDialog.OnSweetClickListener cancelListener,
                                                    String confirmText, String cancelText, String content, int type) {
        // The confirm and cancel buttons each run their own listener.
        SweetAlertDialog dialog = new SweetAlertDialog(activity, type)
                .setTitleText(title)
                .setContentText(content)
                .setConfirmText(confirmText)
                .setCancelText(cancelText)
                .setConfirmClickListener(confirmListener)
                .setCancelClickListener(cancelListener);
        dialog.show();
        return dialog;
    }

    /**
     * 上传头像: 拍照或从相册选择, 点框外取消
     */
    public static SweetAlertDialog getBuilderUploadHead(Activity activity, String title,
                                                        SweetAlertDialog.OnSweetClickListener confirmListener,
                                                        SweetAlertDialog.OnSweetClickListener cameraListener,
                                                        SweetAlertDialog.OnSweetClickListener galleryListener,
                                                        String cancelText, String content, int type) {
        // The button labels come from resources: the confirm slot reads take photo and runs
        // cameraListener, and the cancel slot reads choose from gallery and runs galleryListener.
        SweetAlertDialog dialog = new SweetAlertDialog(activity, type)
                .setTitleText(title)
                .setContentText(content)
                .setConfirmText(activity.getString(R.string.take_photo))
                .setCancelText(activity.getString(R.string.choose_from_gallery))
                .setConfirmClickListener(cameraListener)
                .setCancelClickListener(galleryListener);
        // Touching outside the dialog closes it without running either listener.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return dialog;
    }

    public static SweetAlertDialog showDialogByView1(Context context, String title, String content,
                                                     SweetAlertDialog.OnSweetClickListener confirmListener,
                                                     SweetAlertDialog.OnSweetClickListener cancelListener) {
        // The type is always WARNING_TYPE, and the button labels are the localized OK and cancel
        // strings.
        SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(title)
                .setContentText(content)
                .setConfirmText(context.getString(R.string.dialog_ok))
                .setCancelText(context.getString(R.string.cancel))
                .setConfirmClickListener(confirmListener)
                .setCancelClickListener(cancelListener);
        dialog.show();
        return dialog;
    }

    /**
     * 以视图为内容的对话框, 宽高为屏幕的比例 (0 表示自适应)
     */
    public static Dialog showDialogByView(Activity activity, View view, String title, float width, float height) {
        Dialog dialog = new Dialog(activity);
        dialog.setTitle(title);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = width > 0 ? (int) (dm.widthPixels * width) : WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = height > 0 ? (int) (dm.heightPixels * height) : WindowManager.LayoutParams.WRAP_CONTENT;
        // The changed attributes take effect only once they are written back to the window.
        window.setAttributes(lp);
        dialog.show();
        return dialog;
    }

    public static Dialog showDialogByView(Context context, View view, String title) {
        // Title and content only. The size is left to the platform default.
        return showDialogByView2(context, view, title);
    }

    public static Dialog showDialogByView2(Context context, View view, String title) {
        Dialog dialog = new Dialog(context);
        dialog.setTitle(title);
        dialog.setContentView(view);
        dialog.show();
        return dialog;
    }
}
