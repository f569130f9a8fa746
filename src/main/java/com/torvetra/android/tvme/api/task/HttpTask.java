/*
 * Runs one request code through an HttpCallBack on Android's AsyncTask. onTaskStart runs on the UI
 * thread, onTaskRunning runs in the background, and then onFinished receives the result, or
 * onCancelled runs instead. isFinished turns true on either ending path.
 */
package com.torvetra.android.tvme.api.task;

import android.os.AsyncTask;

import com.torvetra.android.tvme.api.bean.Content;

/**
 * HTTP request AsyncTask
 * 
 */
public class HttpTask extends AsyncTask<Integer, Integer, Content<?>> {
    private HttpCallBack mCallBack;
    private int mRequestCode;

    public boolean isFinished = false;

    public void request(HttpCallBack callback, int requestCode) {
        // save the reference of the listener
        mCallBack = callback;
        mRequestCode = requestCode;

        // An AsyncTask instance can be executed only once, so each request needs a new HttpTask.
        // mCallBack must be set before this call because onPreExecute uses it.
        this.execute(requestCode);
    }

    @Override
    protected Content<?> doInBackground(Integer... code) {
        // code[0] equals mRequestCode, since request passes it as the only parameter.
        return mCallBack.onTaskRunning(code[0]);
    }

    @Override
    protected void onPostExecute(Content<?> result) {
        isFinished = true;
        mCallBack.onFinished(mRequestCode, result);

        super.onPostExecute(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        isFinished = true;

        mCallBack.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        mCallBack.onTaskStart();
    }
}
