/*
 * Adds a result callback to HttpPostAsyncTask. complete runs the parent's handling first, then
 * passes the response and request maps to the callback when both the callback and the response
 * exist. Every setXxx mode method forwards to setShowDialog. The three callback setters all write
 * the same single field, so the last one called wins.
 */
package com.obvoto.careasy.network;

import android.content.Context;
import android.view.View;

import com.obvoto.careasy.asynctask.HttpPostAsyncTask;

import java.util.Map;

/**
 * 带回调的请求任务, 与 HttpPostAsyncTask 相同的提交与显示方式; 各 setXxxMode 都设置显示方式
 */
public class HttpRequestTask extends HttpPostAsyncTask {

    /**
     * 应答回调; 页面实现的是 onResult, onRequestResult 或 onResponse 之一, 任务调用 onResult
     */
    public interface ResultCallback {
        /**
         * The default chain runs onResult, then onRequestResult, then onResponse, so an
         * implementer can override any one level. Overriding none makes the callback do nothing.
         */
        default void onResult(Map<String, Object> resultMap, Map<String, String> reqMap) {
            onRequestResult(resultMap, reqMap);
        }

        default void onRequestResult(Map<String, Object> resultMap, Map<String, String> reqMap) {
            onResponse(resultMap, reqMap);
        }

        default void onResponse(Map<String, Object> resultMap, Map<String, String> reqMap) {
        }
    }

    private ResultCallback callback;

    public HttpRequestTask(Context context, View loadingView) {
        super(context, loadingView);
    }

    public void setResultCallback(ResultCallback callback) {
        this.callback = callback;
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    public void setOnResultListener(ResultCallback callback) {
        this.callback = callback;
    }

    public void setTaskType(int mode) {
        setShowDialog(mode);
    }

    /** true: 后台请求, 不显示进度 */
    public void setSilent(boolean silent) {
        // Only true has an effect. Passing false leaves the current mode as it is and does not
        // restore a visible one.
        if (silent) {
            setShowDialog(2);
        }
    }

    public void setBackground(boolean background) {
        setSilent(background);
    }

    public void setRequestType(int mode) {
        setShowDialog(mode);
    }

    public void setMode(int mode) {
        setShowDialog(mode);
    }

    public void setRequestMode(int mode) {
        setShowDialog(mode);
    }

    public void setLoadMode(int mode) {
        setShowDialog(mode);
    }

    public void setLoadingMode(int mode) {
        setShowDialog(mode);
    }

    public void setDialogMode(int mode) {
        setShowDialog(mode);
    }

    public void setShowType(int mode) {
        setShowDialog(mode);
    }

    public void setRequestMethod(int mode) {
        setShowDialog(mode);
    }

    public void setType(int mode) {
        setShowDialog(mode);
    }

    public void setMethod(int mode) {
        setShowDialog(mode);
    }

    public void setDialogType(int mode) {
        setShowDialog(mode);
    }

    public void setLoadingStyle(int mode) {
        setShowDialog(mode);
    }

    public void setCacheMode(int mode) {
        setShowDialog(mode);
    }

    @Override
    protected void complete(Map<String, Object> resultMap, Map<String, String> reqMap) {
        super.complete(resultMap, reqMap);
        // A null resultMap skips the callback, so this class gives callers no notice of that case.
        if (callback != null && resultMap != null) {
            callback.onResult(resultMap, reqMap);
        }
    }
}
