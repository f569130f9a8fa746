/*
 * Callbacks an HttpTask drives: start, a background fetch producing a Content, then finish or
 * cancel.
 */
package com.torvetra.android.tvme.api.task;

import com.torvetra.android.tvme.api.bean.Content;

/**
 * AsyncTask callback listener for HTTP request
 * 
 */
public interface HttpCallBack {
    public void onTaskStart();
    /**
     * Runs off the main thread; its return value becomes the result passed to onFinished.
     */
    public Content<?> onTaskRunning(int requestCode);
    public void onFinished(int requestCode, Content<?> result);
    public void onCancelled();
}
