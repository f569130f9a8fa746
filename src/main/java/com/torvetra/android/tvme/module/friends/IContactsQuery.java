package com.torvetra.android.tvme.module.friends;

import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import com.torvetra.android.tvme.R;

/**
 * 
 * 联系人数据库查询所需的常量
 *
 */
public interface IContactsQuery {

  // An identifier for the loader
  final static int QUERY_ID = 1;

  // A content URI for the Contacts table
  final static Uri QUERY_URI = Phone.CONTENT_URI;

  // The search criteria selection clause
  final static String SELECTION = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Contacts.DISPLAY_NAME_PRIMARY + " NOTNULL) AND (" + Contacts.DISPLAY_NAME_PRIMARY + " <> ''" + " ) AND (" + Phone.TYPE + " = 2 AND in_visible_group= 1 " : Contacts.DISPLAY_NAME + " NOTNULL) AND ("
      + Contacts.DISPLAY_NAME_PRIMARY + " <> ''" + " ) AND (" + Phone.TYPE + " = 2 AND in_visible_group= 1 ";

  // The query column numbers which map to each value in the projection
  final static int ID = 0;
  
  
  /**
   * Indexes 0 to 4 follow the order of PHONE_PROJECTION: _ID, LOOKUP_KEY, NUMBER, display name,
   * then thumbnail or _ID.
   */
  final static int LOOKUP_KEY = 1;
  
  final static int DISPLAY_NAME = 3;
  
  final static int DISPLAY_NUMBER = 2;
  
  final static int DISPLAY_URI = 4;
  
  /**
   * COLUMN_TYPE and COLUMN_ICON share values with the projection indexes above but are separate
   * constants, so they do not follow that order.
   */
  final static int COLUMN_TYPE = 1;

  final static int COLUMN_ICON = 3;

  // Must be initialized before the projections below, which read it
  static boolean IS_HONEYCOMB = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

  // The query projection (columns to fetch from the provider)
  static final String[] PHONE_PROJECTION = buildPhoneProjection();

  /**
   * IS_HONEYCOMB must be assigned before this runs, because interface fields initialize in textual
   * order.
   */
  static String[] buildPhoneProjection() {
    // Build and return the projection for the loader.
    return new String[] {Phone._ID, Phone.LOOKUP_KEY, Phone.NUMBER, Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Phone.DISPLAY_NAME_PRIMARY
        : Phone.DISPLAY_NAME, IS_HONEYCOMB ? Contacts.PHOTO_THUMBNAIL_URI : Phone._ID};

  }

  static final String[] FROM = buildFrom();

  /**
   * 加载联系人时的映射域
   */
  static String[] buildFrom() {
    // The three entries pair by position with TO: name, number, icon. Keep both arrays the same
    // length and order.
    return new String[] {IS_HONEYCOMB ? Contacts.DISPLAY_NAME_PRIMARY : Contacts.DISPLAY_NAME, Phone.NUMBER, IS_HONEYCOMB ? Phone.PHOTO_THUMBNAIL_URI : Phone._ID};
  }

  /**
   * Each view id receives the column at the same position in FROM.
   */
  final static int[] TO = {R.id.friends_list_item_name, R.id.friends_list_item_number, R.id.friends_list_item_icon};


}
