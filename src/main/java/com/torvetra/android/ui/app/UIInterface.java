package com.torvetra.android.ui.app;

/**
 * <strong>Guidline:</strong> default UI interface for Activity UI process
 * <ul>
 * <li>Hook back key, replace by onDispatchBack instead of onBackPressed</li>
 * <li>Define common function</li>
 * </ul>
 * @see com.torvetra.android.ui.app.BaseTabActivity
 */

public interface UIInterface {
	
	/**
	 * All UI Process should hook back <strong>FIRST</strong> event in onKeyDown callback
     * default implementation finish activity
     *
     * @return the return value will be used as return value for onKeyDown callback, 
     * 
     * if you want to dispatch back to super.onKeyDown, just return false and call your self onKeyDown in your implementation;
     * if you just ignore back, return true
     * 
	 */
	boolean onDispatchBack();

    /**
     * Shows the progress dialog with the default fetch message.
     */
    void showLoadingProgressDialog();
    /**
     * Reuses a single dialog per activity; calling again replaces the message.
     */
    void showProgressDialog(String message);
    /**
     * Does nothing if no dialog exists or the activity is destroyed.
     */
    void dismissProgressDialog();
}
