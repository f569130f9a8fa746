/*
 * Reads phone numbers from the device's contacts provider and turns each usable number into a
 * Friend of type TYPE_PHONE. Both list methods strip spaces, "_", "-" and "+86", and collect the
 * results in a HashSet, so duplicates collapse according to Friend's equals and hashCode. The
 * returned list follows the set's iteration order, not the provider's. getContactPhone uses
 * ContactsContract and keeps only 11-character numbers. getContactPhone4 reads the older
 * Contacts.Phones table and keeps numbers starting with "1". getContactPhoneNew only logs what a
 * phone lookup returns.
 */
package com.torvetra.android.tvme.api;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;
import android.provider.ContactsContract;

import com.torvetra.android.common.log.Logger;
import com.torvetra.android.tvme.api.bean.Friend;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Contact {

    public static List<Friend> getContactList(Context context, AccountType accountType) {
        return null;
    }
    
    /**
     * Returns null when the contacts query gives no cursor, and an empty list when there are no
     * contacts. It runs one extra phone query for each contact.
     */
    public static ArrayList<Friend> getContactPhone(Context context) {
        ArrayList<Friend> list = null;
        // 取得电话本中开始一项的光标
        Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
        	Set<Friend> setList = new HashSet<Friend>();
        	if (cursor.moveToFirst()) {
            	do {
                    int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
                    String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = cursor.getString(nameFieldColumnIndex);
                    // The avatar field holds the contact's own content URI, built from its _ID.
                    Uri avataruri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
                    // The selection string is built by concatenating the numeric contact id.
                    Cursor phone = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
                    while (phone.moveToNext()) {
                        String phoneNumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        // Example: "+86 138-0013-8000" becomes "+86138-0013-8000" without spaces,
                        // then "+8613800138000" without dashes, then "13800138000" without "+86".
                        // That is 11 characters, so it is kept.
                        phoneNumber = phoneNumber.replace(" ", "");
                        phoneNumber = phoneNumber.replace("_", "");
                        phoneNumber = phoneNumber.replace("-", "");
                        phoneNumber = phoneNumber.replace("+86", "");
                        // A number of any other length is skipped, including short numbers and
                        // numbers that keep a different country prefix.
                        if(phoneNumber.length() != 11){
                        	continue;
                        }
                        Friend friend = new Friend();
                        friend.thirdid = phoneNumber;
                        friend.username = name;
                        friend.avatar = avataruri.toString();
                        friend.type = AccountType.TYPE_PHONE.toString();
                        setList.add(friend);
                    }
                    // Each per-contact cursor is closed before moving to the next contact.
                    phone.close();
                } while (cursor.moveToNext());
        	}
            cursor.close();
            list = new ArrayList<Friend>(setList);
        }
        return list;
    }
    
    /**
     * The legacy table has one row per phone number, so no second query is needed. The avatar is
     * the People URI built from PERSON_ID.
     */
    public static ArrayList<Friend> getContactPhone4(Context context) {
    	ArrayList<Friend> list = null;
        
        Cursor cur = context.getContentResolver().query(Contacts.Phones.CONTENT_URI,null, null, null, null);  
        if (cur != null) {  
        	Set<Friend> setList = new HashSet<Friend>();
            while (cur.moveToNext()) {  
                int nameFieldColumnIndex = cur.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);  
                int numberFieldColumnIndex = cur.getColumnIndex(Contacts.PhonesColumns.NUMBER);  
                  
                long personId = cur.getLong(cur.getColumnIndex(Contacts.Phones.PERSON_ID));   
                Uri uri = ContentUris.withAppendedId(Contacts.People.CONTENT_URI, personId);  
                    
                String name = cur.getString(nameFieldColumnIndex);  
                String phoneNumber = cur.getString(numberFieldColumnIndex);  
                phoneNumber = phoneNumber.replace(" ", "");
                phoneNumber = phoneNumber.replace("_", "");
                phoneNumber = phoneNumber.replace("-", "");
                phoneNumber = phoneNumber.replace("+86", "");
                // Only the first character is checked here, not the length. For example,
                // "010-1234" becomes "0101234" and is dropped.
                if(!phoneNumber.startsWith("1")){
                	continue;
                }
                Friend friend = new Friend();
                friend.thirdid = phoneNumber;
                friend.username = name;
                friend.type = AccountType.TYPE_PHONE.toString();
                friend.avatar = uri.toString();
                setList.add(friend);
            }  
            cur.close();  
            list = new ArrayList<Friend>(setList);
        }
        return list;
    }
    
    /**
     * Uses "*" as the filter path segment. It only logs the row count and each name and number;
     * nothing is returned.
     */
    public static void getContactPhoneNew(Context context) {
    	
    	// 获得手机通讯录电话簿URI地址
    	Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, "*");
    	
    	Cursor c = context.getContentResolver().query(uri, new String[] { ContactsContract.PhoneLookup._ID,   
        ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.TYPE,   
        ContactsContract.PhoneLookup.LABEL }, null, null, null); 
    	Logger.e("getContactPhoneNew", "联系人" + c.getCount()+"");

    	if (c.moveToFirst()) {          
    		// 取得联系人名字
    		do {
                int nameFieldColumnIndex = c.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);  
                String name = c.getString(nameFieldColumnIndex);  
                int numberFieldColumnIndex = c.getColumnIndex(ContactsContract.PhoneLookup.NUMBER);  
                String phoneNumber = c.getString(numberFieldColumnIndex);  
    			Logger.e("getContactPhoneNew", name + "," + phoneNumber);    			
    		} while (c.moveToNext());
    	}
		c.close();
    }
}
