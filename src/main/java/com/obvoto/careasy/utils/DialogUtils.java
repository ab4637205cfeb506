/*
 * Most method names here are aliases that forward to one of a few implementations: toasts,
 * ConfirmDialog boxes, string and preference access, a single tracked loading dialog, dialogs that
 * hold a custom View, and a session-expired prompt that leads to the login screen. The only shared
 * state is the weak reference to the loading dialog. showLoading replaces it and dismissLoading
 * clears it.
 */
package com.obvoto.careasy.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.obvoto.careasy.view.alertdialog.ConfirmDialog;
import com.obvoto.careasy.view.alertdialog.ConfirmDialog.AlertButtonListener;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

/**
 * 页面共用的提示、对话框、加载框和偏好读写。
 * 不同页面对同一件事用了不同的方法名，这里每个名字都对应到下面少数几个实现。
 */
public class DialogUtils {
    /**
     * Weak, so a dialog left behind does not keep its Activity alive. Only the most recent loading
     * dialog can be dismissed through this class.
     */
    private static WeakReference<Dialog> loading;

    // ---- 提示 ----
    public static void showToast(Context c, String msg) { if (c != null && !TextUtils.isEmpty(msg)) Toast.makeText(c, msg, Toast.LENGTH_SHORT).show(); }
    public static void showToast(Context c, int resId) { showToast(c, c.getString(resId)); }
    public static void showMessage(Context c, String msg) { showToast(c, msg); }
    public static void showMessage(Context c, int resId) { showToast(c, resId); }
    public static void showResMessage(Context c, int resId) { showToast(c, resId); }
    public static void showTip(Context c, String msg) { showToast(c, msg); }
    public static void show(Context c, String msg) { showToast(c, msg); }

    /** 只有“确定”的消息框。 */
    public static void showAlert(Context c, String msg) { new ConfirmDialog(c, 1).setMessage(msg).setConfirmText("确定").show(); }
    public static void showMessageDialog(Context c, String msg) { showAlert(c, msg); }
    public static void showDialog(Context c, String msg) { showAlert(c, msg); }

    // ---- 资源与偏好 ----
    public static String getString(Context c, int resId) { return c.getString(resId); }
    public static String getResString(Context c, int resId) { return c.getString(resId); }
    public static String getStringById(Context c, int resId) { return c.getString(resId); }
    public static String getStringRes(Context c, int resId) { return c.getString(resId); }
    public static String getText(Context c, int resId) { return c.getString(resId); }
    public static String getMessage(Context c, int resId) { return c.getString(resId); }

    /**
     * Every overload opens the same private preferences file, chosen by name.
     */
    public static SharedPreferences getPreferences(Context c, String name) { return c.getSharedPreferences(name, Context.MODE_PRIVATE); }
    public static SharedPreferences getPrefs(Context c, String name) { return getPreferences(c, name); }
    public static SharedPreferences getSharedPreferences(Context c, String name) { return getPreferences(c, name); }
    public static SharedPreferences getSharedPrefs(Context c, String name) { return getPreferences(c, name); }

    /** 把 map 的各项写进名为 name 的偏好文件。 */
    public static void savePreferences(Context c, Map<String, String> map, String name) {
        SharedPreferences.Editor e = getPreferences(c, name).edit();
        for (Map.Entry<String, String> en : map.entrySet()) e.putString(en.getKey(), en.getValue());
        // apply makes the values visible in memory right away and writes them to disk in the
        // background, unlike the synchronous commit in ActivityUtils.
        e.apply();
    }
    public static void saveMap(Context c, Map<String, String> map, String name) { savePreferences(c, map, name); }
    public static void saveMapToPrefs(Context c, Map<String, String> map, String name) { savePreferences(c, map, name); }
    public static void saveParams(Context c, Map<String, String> map, String name) { savePreferences(c, map, name); }
    public static void savePrefs(Context c, Map<String, String> map, String name) { savePreferences(c, map, name); }
    public static void saveToPreferences(Context c, Map<String, String> map, String name) { savePreferences(c, map, name); }

    // ---- 文本 ----
    public static boolean isEmpty(EditText edit) { return TextUtils.isEmpty(edit.getText().toString().trim()); }
    /** 用 "," 连接。 */
    public static String listToString(List<String> list) { return list == null ? "" : TextUtils.join(",", list); }
    /**
     * Unlike listToString, the elements are quoted. ["a","b"] stays ["a","b"] as JSON text.
     */
    public static String toJsonArray(List<String> list) { return new Gson().toJson(list); }

    public static void callPhone(String phone, Context c) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // NEW_TASK is needed when c is not an Activity.
        c.startActivity(intent);
    }

    // ---- 加载框 ----
    public static Dialog createLoadingDialog(Context c, String msg) {
        ProgressDialog d = new ProgressDialog(c);
        d.setMessage(msg);
        // Back cannot close it. It stays until dismissLoading runs or the caller dismisses it.
        // Creating it does not show it.
        d.setCancelable(false);
        return d;
    }
    public static void showLoading(Context c, String msg) {
        // Closes the previous loading dialog first, so that at most one is tracked.
        dismissLoading();
        Dialog d = createLoadingDialog(c, msg);
        loading = new WeakReference<Dialog>(d);
        d.show();
    }
    public static void showLoadingDialog(Context c, String msg) { showLoading(c, msg); }
    public static void showProgress(Context c, String msg) { showLoading(c, msg); }
    public static void showProgressDialog(Context c, String msg) { showLoading(c, msg); }
    public static void dismissLoading() {
        Dialog d = loading == null ? null : loading.get();
        // dismiss can throw once the dialog's window is no longer attached, for example after its
        // Activity has finished. That failure is ignored.
        try { if (d != null && d.isShowing()) d.dismiss(); } catch (Exception ignored) { }
        // Always cleared, so repeated calls do nothing.
        loading = null;
    }
    public static void dismissLoadingDialog() { dismissLoading(); }
    public static void dismissProgress() { dismissLoading(); }
    public static void dismissProgressDialog() { dismissLoading(); }

    // ---- 放自定义 View 的对话框：宽、高为屏幕的比例（<=0 表示按内容） ----
    public static Dialog createDialog(Context c, View view, String title, float widthRatio, float heightRatio) {
        Dialog d = new Dialog(c);
        // The no-title feature has to be requested before setContentView. An empty or null title
        // hides the title bar.
        if (TextUtils.isEmpty(title)) d.requestWindowFeature(Window.FEATURE_NO_TITLE); else d.setTitle(title);
        // A View that already has a parent cannot be added again, so it is removed from the old
        // parent first. This lets the same View be reused across dialogs.
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        d.setContentView(view);
        Window w = d.getWindow();
        if (w != null) {
            DisplayMetrics dm = c.getResources().getDisplayMetrics();
            // Ratios of the screen size. For example, 0.9 on a screen 1080 px wide gives 972 px,
            // and 0 or less gives WRAP_CONTENT.
            w.setLayout(widthRatio > 0 ? (int) (dm.widthPixels * widthRatio) : ViewGroup.LayoutParams.WRAP_CONTENT,
                    heightRatio > 0 ? (int) (dm.heightPixels * heightRatio) : ViewGroup.LayoutParams.WRAP_CONTENT);
            w.setGravity(Gravity.CENTER);
        }
        d.show();
        return d;
    }
    /**
     * Defaults to 90% of the screen width, with the height following the content.
     */
    public static Dialog createDialog(Context c, View view, String title) { return createDialog(c, view, title, 0.9f, 0); }
    public static Dialog createDialog(Context c, View view, float w, float h) { return createDialog(c, view, null, w, h); }
    public static Dialog createDialog(Context c, View view, float w) { return createDialog(c, view, null, w, 0); }
    public static Dialog createDetailDialog(Context c, View view, String title) { return createDialog(c, view, title); }
    public static Dialog createListDialog(Context c, View view, String title) { return createDialog(c, view, title); }
    public static Dialog createInputDialog(Context c, View view, float w, float h) { return createDialog(c, view, null, w, h); }

    /**
     * Returns the dialog that createDialog has built and shown.
     */
    public static Dialog showDialog(Context c, View view, String title, float w, float h) { Dialog d = createDialog(c, view, title, w, h); d.show(); return d; }
    public static Dialog showDialog(Context c, View view, float w, float h) { return showDialog(c, view, null, w, h); }
    public static Dialog showDialog(Context c, View view, float w) { return showDialog(c, view, null, w, 0); }
    public static Dialog showCustomDialog(Context c, View view, String title, float w, float h) { return showDialog(c, view, title, w, h); }
    public static Dialog showDialogView(Context c, View view, String title, float w, float h) { return showDialog(c, view, title, w, h); }

    // ---- ConfirmDialog ----
    /** 两个操作按钮加取消（type 5 为拍照/相册）：title, 取消回调, 第一个, 第二个, 取消文字, 说明, type。 */
    public static void showChoiceDialog(Context c, String title, AlertButtonListener cancel, AlertButtonListener first,
                                        AlertButtonListener second, String cancelText, String msg, int type) {
        new ConfirmDialog(c, type).setTitle(title).setMessage(msg).setCancelText(cancelText).setCancelListener(cancel)
                .setFirstButtonListener(first).setSecondButtonListener(second).show();
    }
    /**
     * The aliases below only forward to showChoiceDialog. Those named showAlert and
     * showAlertDialog are told apart from the other overloads by their parameter types.
     */
    public static void showActionAlert(Context c, String t, AlertButtonListener l0, AlertButtonListener l1, AlertButtonListener l2, String s1, String s2, int type) { showChoiceDialog(c, t, l0, l1, l2, s1, s2, type); }
    public static void showActionDialog(Context c, String t, AlertButtonListener l0, AlertButtonListener l1, AlertButtonListener l2, String s1, String s2, int type) { showChoiceDialog(c, t, l0, l1, l2, s1, s2, type); }
    public static void showAlert(Context c, String t, AlertButtonListener l0, AlertButtonListener l1, AlertButtonListener l2, String s1, String s2, int type) { showChoiceDialog(c, t, l0, l1, l2, s1, s2, type); }
    public static void showAlertDialog(Context c, String t, AlertButtonListener l0, AlertButtonListener l1, AlertButtonListener l2, String s1, String s2, int type) { showChoiceDialog(c, t, l0, l1, l2, s1, s2, type); }
    public static void showBottomDialog(Context c, String t, AlertButtonListener l0, AlertButtonListener l1, AlertButtonListener l2, String s1, String s2, int type) { showChoiceDialog(c, t, l0, l1, l2, s1, s2, type); }
    public static void showListDialog(Context c, String t, AlertButtonListener l0, AlertButtonListener l1, AlertButtonListener l2, String s1, String s2, int type) { showChoiceDialog(c, t, l0, l1, l2, s1, s2, type); }
    public static void showSelectDialog(Context c, String t, AlertButtonListener l0, AlertButtonListener l1, AlertButtonListener l2, String s1, String s2, int type) { showChoiceDialog(c, t, l0, l1, l2, s1, s2, type); }

    /** 确定/取消：title, 确定回调, 取消回调, 确定文字, 取消文字, 说明, type。 */
    public static void showConfirmDialog(Context c, String title, AlertButtonListener ok, AlertButtonListener cancel,
                                         String okText, String cancelText, String msg, int type) {
        // The ok callback is attached to the first button. The cancel callback runs on the cancel
        // button.
        new ConfirmDialog(c, type).setTitle(title).setMessage(msg).setConfirmText(okText).setFirstButtonListener(ok)
                .setCancelText(cancelText).setCancelListener(cancel).show();
    }
    public static void showConfirm(Context c, String t, AlertButtonListener ok, AlertButtonListener cancel, String s1, String s2, String s3, int type) { showConfirmDialog(c, t, ok, cancel, s1, s2, s3, type); }
    /**
     * Has the same arity as the three-listener showAlert, and is told apart by having two
     * listeners and three strings.
     */
    public static void showAlert(Context c, String t, AlertButtonListener ok, AlertButtonListener cancel, String s1, String s2, String s3, int type) { showConfirmDialog(c, t, ok, cancel, s1, s2, s3, type); }
    public static void showAlertDialog(Context c, String t, AlertButtonListener ok, AlertButtonListener cancel, String s1, String s2, String s3, int type) { showConfirmDialog(c, t, ok, cancel, s1, s2, s3, type); }

    /** 只有一个按钮：title, 按钮回调（null 时只关闭）, 按钮文字, 说明, type。 */
    public static void showConfirmDialog(Context c, String title, AlertButtonListener ok, String okText, String msg, int type) {
        // ConfirmDialog always gets type 1 here.
        new ConfirmDialog(c, 1).setTitle(title).setMessage(msg).setConfirmText(okText).setFirstButtonListener(ok).show();
    }
    public static void showAlertDialog(Context c, String t, AlertButtonListener ok, String okText, String msg, int type) { showConfirmDialog(c, t, ok, okText, msg, type); }
    public static void showDialog(Context c, String t, AlertButtonListener ok, String okText, String msg, int type) { showConfirmDialog(c, t, ok, okText, msg, type); }

    // ---- 登录失效（服务端错误码 10122）：提示后回到登录页 ----
    public static void handleSessionError(final Context c) {
        new ConfirmDialog(c, 1).setTitle("提示").setMessage("登录已失效，请重新登录").setConfirmText("确定")
                .setFirstButtonListener(new AlertButtonListener() {
                    public void onClick(ConfirmDialog dialog) {
                        dialog.dismiss();
                        // The login Activity is named by its class string.
                        Intent intent = new Intent().setClassName(c, "com.obvoto.careasy.activity.LoginActivity");
                        // CLEAR_TASK only works together with NEW_TASK. It drops the existing back
                        // stack, so Back cannot return to the pages seen before login.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        c.startActivity(intent);
                    }
                }).show();
    }
    public static void handleErrorCode(Context c) { handleSessionError(c); }
    public static void handleInvalidSession(Context c) { handleSessionError(c); }
    public static void handleLoginInvalid(Context c) { handleSessionError(c); }
    public static void showErrorDialog(Context c) { handleSessionError(c); }

    /** 带输入框的提示框 (type 不区分样式)：hint 为输入提示, text 为输入框初始内容。 */
    public static void showEditDialog(android.app.Activity a, String title, com.obvoto.careasy.view.alertdialog.AlertDialogView.AlertDialogListener ok,
                                      com.obvoto.careasy.view.alertdialog.AlertDialogView.AlertDialogListener cancel,
                                      String okText, String cancelText, String msg, String hint, String text, int type) {
        // Argument order for AlertDialogView: title, message, hint, initial text, ok text and
        // listener, cancel text and listener.
        new com.obvoto.careasy.view.alertdialog.AlertDialogView(a, title, msg, hint, text, okText, ok, cancelText, cancel).show();
    }
}
