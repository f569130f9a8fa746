/*
 * A two-tab friends screen: the add tab holds FriendsAdd, and the list tab holds SampleContacts
 * with type arg_friends. TabManager receives the tab host, the content container and both tab
 * specs, and every tab change is forwarded to it. The two buttons act as the tab switches and
 * carry the selected state, and the add tab is shown first.
 */
package com.torvetra.android.tvme.module.friends.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;

import com.torvetra.android.tvme.R;
import com.torvetra.android.ui.annotation.FindById;
import com.torvetra.android.ui.annotation.Layout;
import com.torvetra.android.ui.app.BaseFramgment;

@Layout(R.layout.frag_friends)
public class FriendsFragment extends BaseFramgment implements TabHost.OnTabChangeListener, View.OnClickListener {

  /**
   * Argument key read from the Bundle given to SampleContacts. ARG_CONTACT and ARG_FRIENDS are its
   * values, set by FriendsAdd's import intent and by the list tab below.
   */
  public static final String ARG_KEY = "type";

  public static final String ARG_CONTACT = "arg_contact";

  public static final String ARG_FRIENDS = "arg_friends";

  private static final String FRIENDS_LIST = "friendslist";

  private static final String FRIENDS_ADD = "friendsadd";

  @FindById(android.R.id.tabhost)
  private TabHost mTabHost;

  @FindById(R.id.friends_add_btn)
  private Button mFriendsAdd;

  @FindById(R.id.friends_list_btn)
  private Button mFriendsList;

  private TabManager mTabManager;

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // setup() must run before any tab is added, because this TabHost is found by id rather than
    // hosted by a TabActivity.
    mTabHost.setup();
    mTabManager = new TabManager(getActivity(), mTabHost, R.id.realtabcontent);
    mTabManager.addTab(mTabHost.newTabSpec(FRIENDS_ADD).setIndicator(FRIENDS_ADD), FriendsAdd.class, null);
    Bundle b = new Bundle();
    b.putString(ARG_KEY, ARG_FRIENDS);
    mTabManager.addTab(mTabHost.newTabSpec(FRIENDS_LIST).setIndicator(FRIENDS_LIST), SampleContacts.class, b);

    buttonSelect(true, false);
    mFriendsAdd.setOnClickListener(this);
    mFriendsList.setOnClickListener(this);
    mTabHost.setOnTabChangedListener(this);

  }

  @Override
  protected void destroy() {
  }

  @Override
  public void onTabChanged(String tabId) {
    mTabManager.onTabChanged(tabId);

  }

  @Override
  public void onClick(View v) {
    if (v == mFriendsAdd) {
      buttonSelect(true, false);
      mTabHost.setCurrentTabByTag(FRIENDS_ADD);
    } else if (v == mFriendsList) {
      mTabHost.setCurrentTabByTag(FRIENDS_LIST);
      buttonSelect(false, true);
    }
  }

  private void buttonSelect(boolean friendsadd, boolean friendslist) {
    mFriendsAdd.setSelected(friendsadd);
    mFriendsList.setSelected(friendslist);
  }
}
