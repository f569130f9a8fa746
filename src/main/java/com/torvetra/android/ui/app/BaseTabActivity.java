/*
 * Abstract tab activity base that, on create, stores its subclass name as TAG, keeps the
 * application context, runs the annotation view setup and then calls the subclass's setUp. On
 * destroy it closes any open progress dialog, marks itself destroyed and then calls destory. The
 * first back press is routed to onDispatchBack. The show and dismiss helpers share one progress
 * dialog.
 */
package com.torvetra.android.ui.app;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

import com.torvetra.android.common.log.Logger;
import com.torvetra.android.ui.annotation.AnnotationUtils;

/**
 * Template tab Activity: injects annotated views and provides the common UI helpers.
 * @deprecated
 * @see AnnotationUtils
 */
@Deprecated
public abstract class BaseTabActivity extends TabActivity implements UIInterface {
	
	protected abstract void setUp();
	protected abstract void destory();

	public Context mContext;
	
	public String TAG;
    private boolean mDestroyed = false;

    private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // TAG is the simple name of the runtime subclass, so each subclass's log lines carry its
        // own name.
        TAG = getClass().getSimpleName();
		mContext = getApplicationContext();
		// View setup runs before setUp, so subclass setup code runs after it.
		AnnotationUtils.initViews(this);
		setUp();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 先关掉还在显示的进度框
		dismissProgressDialog();
		// Set only after dismissing, because dismissProgressDialog does nothing once this is true;
		// from here on, show calls are ignored too.
		mDestroyed = true;
        destory();
        Logger.i(TAG, "templete onDestroy");
        
	}

	@Override
	public boolean onDispatchBack() {
		// default back event
		finish();
		return true;
	}
	

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is routed; repeats from a held key (repeat count above zero)
        // fall through to the default handling.
        if(keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0){
            return onDispatchBack();
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onLowMemory() {
        System.gc();
        super.onLowMemory();
    }
    
    @Override
    public final void showLoadingProgressDialog() {
        showProgressDialog(Canstant.FETCH);
    }

    @Override
    public final void showProgressDialog(String message) {
       // One dialog is created lazily and reused; later calls only swap the message. Nothing is
       // shown once destroyed.
       if (!mDestroyed) {
           if (mProgressDialog == null) {
               mProgressDialog = new ProgressDialog(this);
               mProgressDialog.setIndeterminate(true);
           }
           mProgressDialog.setMessage(message);
           mProgressDialog.show();
       }
    }

    @Override
    public final void dismissProgressDialog() {
        // Does nothing if no dialog was ever shown, or after onDestroy has set the flag.
        if (mProgressDialog != null && !mDestroyed) {
            mProgressDialog.dismiss();
        }
    }
	
}
