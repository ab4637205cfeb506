/*
 * Posts a form off the main thread and hands the parsed reply to a listener. execute takes the URL
 * string first and an optional parameter map second. onPreExecute shows a progress dialog or the
 * given loading view, doInBackground calls HttpClientUtils, and onPostExecute hides the indicator
 * and calls complete with the reply and the same request map. Set the display mode and listener
 * before execute, because onPreExecute reads the mode. As with any AsyncTask, an instance runs
 * once, so each post needs a new task.
 */
package com.obvoto.careasy.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.obvoto.careasy.R;
import com.obvoto.careasy.utils.HttpClientUtils;

import java.util.Map;

/**
 * 表单提交的异步任务: execute(url, 参数Map), 应答解析成 Map 后交给 PostFormCompleteListener
 */
public class HttpPostAsyncTask extends AsyncTask<Object, Void, Map<String, Object>> {

    /**
     * 显示方式: 0 进度对话框, 1 显示传入的加载视图, 2 不显示
     */
    public static final int SHOW_DIALOG = 0;
    /**
     * Any other value, such as 2, falls through both branches in onPreExecute and onPostExecute,
     * so no indicator is shown.
     */
    public static final int SHOW_VIEW = 1;

    public interface PostFormCompleteListener {
        void postFormComplete(Map<String, Object> resultMap, Map<String, String> reqMap);
    }

    protected final Context context;
    private final View loadingView;
    /**
     * Defaults to the progress dialog when setShowDialog is never called.
     */
    private int showDialog = SHOW_DIALOG;
    private ProgressDialog dialog;
    private PostFormCompleteListener postCompleteListener;
    private Map<String, String> reqMap;

    public HttpPostAsyncTask(Context context, View loadingView) {
        this.context = context;
        this.loadingView = loadingView;
    }

    public void setShowDialog(int showDialog) {
        this.showDialog = showDialog;
    }

    public void setPostCompleteListener(PostFormCompleteListener listener) {
        this.postCompleteListener = listener;
    }

    @Override
    protected void onPreExecute() {
        // SHOW_VIEW with a null loading view also shows nothing, since the view branch checks for
        // null.
        if (showDialog == SHOW_DIALOG) {
            dialog = new ProgressDialog(context);
            dialog.setMessage(context.getString(R.string.loadingnow));
            dialog.show();
        } else if (showDialog == SHOW_VIEW && loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Map<String, Object> doInBackground(Object... params) {
        // The map is kept in a field so onPostExecute can return it to the listener alongside the
        // reply; with only a URL it stays null. A first argument that is not a String throws
        // ClassCastException.
        reqMap = params.length > 1 ? (Map<String, String>) params[1] : null;
        return HttpClientUtils.commPostReqToServer((String) params[0], reqMap, context);
    }

    @Override
    protected void onPostExecute(Map<String, Object> resultMap) {
        // The dialog exists only in SHOW_DIALOG mode, so this check is what lets the other modes
        // skip it.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // GONE rather than INVISIBLE, so the loading view stops taking layout space after the
        // reply.
        if (showDialog == SHOW_VIEW && loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        complete(resultMap, reqMap);
    }

    /**
     * Subclasses can override this to handle the reply themselves; by default the reply is dropped
     * when no listener is set.
     */
    protected void complete(Map<String, Object> resultMap, Map<String, String> reqMap) {
        if (postCompleteListener != null) {
            postCompleteListener.postFormComplete(resultMap, reqMap);
        }
    }
}
