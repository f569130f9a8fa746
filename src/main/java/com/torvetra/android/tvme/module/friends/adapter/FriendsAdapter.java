package com.torvetra.android.tvme.module.friends.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.api.AccountType;
import com.torvetra.android.tvme.api.bean.Friend;
import com.torvetra.android.tvme.ui.NXAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FriendsAdapter extends NXAdapter<Friend> implements AdapterView.OnItemClickListener {

  public FriendsAdapter(Context context, ArrayList<Friend> mFriends) {
    super(context, 0, mFriends);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    ViewHolder helper;
    // A new row is inflated and its child views are looked up only once; a recycled row reuses the
    // holder stored in its tag.
    if (convertView == null) {
      helper = new ViewHolder();
      convertView = LayoutInflater.from(context).inflate(R.layout.sample_contacts_activity_item, null);
      helper.icon = (ImageView) convertView.findViewById(R.id.friends_list_item_icon);
      helper.name = (TextView) convertView.findViewById(R.id.friends_list_item_name);
      helper.type = (TextView) convertView.findViewById(R.id.friends_list_item_number);
      helper.action = (ImageView) convertView.findViewById(R.id.friends_list_item_action);
      helper.action_text = (TextView) convertView.findViewById(R.id.friends_list_item_action_text);
      convertView.setTag(helper);
    }
    helper = (ViewHolder) convertView.getTag();
    Friend friend = getItem(position);
    if (friend != null) {
      String icon = friend.avatar;
      // Only provider URIs, such as a contact's photo thumbnail, go to Picasso. An empty avatar or
      // any other string falls back to the placeholder.
      if (!TextUtils.isEmpty(icon) && icon.startsWith("content://")) {
        Picasso.with(context)
            .load(Uri.parse(icon))
            .placeholder(R.drawable.contact_picture_placeholder)
            .into(helper.icon);
      } else {
        // 复用的行：取消上一位的加载，换回默认头像
        Picasso.with(context).cancelRequest(helper.icon);
        helper.icon.setImageResource(R.drawable.contact_picture_placeholder);
      }

      helper.name.setText(friend.username);

      // Starts empty, so a type that matches none of the four AccountType values clears the label
      // left by a recycled row.
      String typeStr = "";
      if (friend.type.equals(AccountType.TYPE_PHONE.toString())) {
        typeStr = context.getString(R.string.contact_friends);
      } else if (friend.type.equals(AccountType.TYPE_QQ.toString())) {
        typeStr = context.getString(R.string.qq_friends);
      } else if (friend.type.equals(AccountType.TYPE_WB_SN.toString())) {
        typeStr = context.getString(R.string.weibo_friends);
      } else if (friend.type.equals(AccountType.TYPE_WB_TX.toString())) {
        typeStr = context.getString(R.string.tx_friends);
      }
      helper.type.setText(typeStr);
    }

    // This block reads friend outside the null check above, so a null item throws here. Another
    // status shows no action, rather than the recycled row's.
    helper.action.setVisibility(View.INVISIBLE);
    helper.action_text.setText(null);
    // Status 0 shows the invite icon and text. Statuses 2 and 3 both show the friends label with
    // no icon and drop any click listener on the text. Any other value keeps the blank state set
    // above.
    if (friend.status == 0) {
      helper.action.setVisibility(View.VISIBLE);
      helper.action_text.setText(R.string.invite);
    }

    if (friend.status == 2) {
      helper.action_text.setText(R.string.friends);
      helper.action.setVisibility(View.INVISIBLE);
      helper.action_text.setOnClickListener(null);
    } else if (friend.status == 3) {
      helper.action_text.setText(R.string.friends);
      helper.action.setVisibility(View.INVISIBLE);
      helper.action_text.setOnClickListener(null);
    }
    return convertView;
  }

  /**
   * The adapter is its own listener, so onItemClick finds the tapped row's Friend by position
   * through getItem.
   */
  public void setOnItemClickListener(AbsListView absListView) {

    absListView.setOnItemClickListener(this);
  }

  private static class ViewHolder {

    ImageView icon;

    TextView name;

    TextView type;

    ImageView action;

    TextView action_text;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    Friend friend = getItem(position);
    if (friend.status == 0 && friend.type.equals(AccountType.TYPE_PHONE.toString())) {
      //邀请
      sendMsg(friend.thirdid, context.getString(R.string.sns_share_share));
    }
  }

  private void sendMsg(String number, String msg) {
    
    // The smsto: URI carries the number as the recipient and the sms_body extra prefills the text.
    // ACTION_VIEW opens the messaging app with the draft, and the user sends it from there.
    Uri smsToUri = Uri.parse("smsto:" + number);
    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, smsToUri);  
    intent.putExtra("sms_body", msg);      
    context.startActivity(intent); 
  }
}
