/*
 * Hosts the contact list screen. setUp titles the header, wires the back control, and places a
 * SampleContacts fragment in the content area, with this activity's intent extras as its
 * arguments.
 */
package com.torvetra.android.tvme.module.friends.activitys;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.module.friends.fragments.SampleContacts;
import com.torvetra.android.tvme.ui.HeaderHelper;
import com.torvetra.android.ui.annotation.Header;
import com.torvetra.android.ui.annotation.Layout;
import com.torvetra.android.ui.annotation.Title_Type;
import com.torvetra.android.ui.app.BaseFragmentActivity;

@Header(type = Title_Type.TITLE, headerRes = R.layout.header_menu_user)
@Layout(R.layout.friends_list)
public class FriendsImport extends BaseFragmentActivity {

  @Override
  protected void setUp(Bundle savedInstanceState) {
    HeaderHelper.setTitle(this, getString(R.string.main_menu_friends_import));
    HeaderHelper.initBack(this);
    FragmentManager fm = getSupportFragmentManager();

    // After recreation the fragment manager restores the fragment already in android.R.id.content,
    // so a new one is added only on a fresh start and never twice.
    if (fm.findFragmentById(android.R.id.content) == null) {
      SampleContacts list = new SampleContacts();
      list.setArguments(this.getIntent().getExtras());
      fm.beginTransaction().add(android.R.id.content, list).commit();
    }
  }

  @Override
  protected void destory() {
  }

}
