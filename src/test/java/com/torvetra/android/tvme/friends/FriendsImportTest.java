/*
 * Robolectric tests of importing the phone address book. PhoneContacts serves rows from the static
 * contacts table, so each test fills that table before the FriendsImport screen or Contact reads
 * it. The screen reads contacts, uploads them to the stub server, stores the results in FriendsDao
 * and lists each contact as a friend or an invitee. Further tests cover FriendsDao updating a row
 * in place, the progress dialog closing when the screen is destroyed, and FriendsAdapter not
 * keeping an old photo on a reused row.
 */
package com.torvetra.android.tvme.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvetra.android.tvme.Hosts;
import com.torvetra.android.tvme.QueryProvider;
import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.api.Account;
import com.torvetra.android.tvme.api.AccountType;
import com.torvetra.android.tvme.api.Contact;
import com.torvetra.android.tvme.api.bean.Friend;
import com.torvetra.android.tvme.api.bean.User;
import com.torvetra.android.tvme.api.db.FriendsDao;
import com.torvetra.android.tvme.module.friends.activitys.FriendsImport;
import com.torvetra.android.tvme.module.friends.adapter.FriendsAdapter;
import com.torvetra.android.tvme.module.friends.fragments.FriendsFragment;
import com.torvetra.android.tvme.module.friends.fragments.SampleContacts;
import com.torvetra.android.tvme.utils.ShareTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;

import java.util.concurrent.Callable;

import stubs.server.StubServer;

/** 导入通讯录：读手机联系人，上传取得好友状态，存入好友表并列出，短信邀请未注册的 */
@RunWith(RobolectricTestRunner.class)
public class FriendsImportTest {

	/** 手机通讯录：每行 {id, 姓名, 号码} */
	private static String[][] contacts;

	private Context app;

	@Before
	public void setUp() throws Exception {
		// A logged-in user is needed before the import page can upload contacts. A QQ third-party
		// login through the stub server provides one.
		Hosts.server();
		app = RuntimeEnvironment.getApplication();
		ShareTools.saveUser(app, (User) new Account(app).loginThrid(AccountType.TYPE_QQ, "qq-import", "我").data);
		// The provider must be registered under the ContactsContract authority before any screen
		// queries it.
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
	}

	@Test
	public void contactsAreUploadedKeptAndTheUnregisteredInvitedBySms() throws Exception {
		StubServer server = Hosts.server();
		Account account = new Account(app);
		// Creates an existing user and binds 13912345678 to it. The server then reports that
		// number as registered, while the other contact's number stays unregistered.
		User old = (User) account.loginThrid(AccountType.TYPE_WB_TX, "tx-old", "老朋友").data;
		account.getMobileVerificationNumber("13912345678");
		account.bindThrid(AccountType.TYPE_PHONE, "13912345678", old.userid, server.verificationCode("13912345678"));
		// The first number has a country prefix, spaces and dashes. The SMS below expects
		// 13900001111, so the import must strip them.
		contacts = new String[][] { { "1", "新朋友", "+86 139-0000-1111" }, { "2", "老朋友", "13912345678" } };

		FriendsImport screen = open();
		final ListView list = ((SampleContacts) screen.getSupportFragmentManager().findFragmentById(android.R.id.content)).getListView();
		assertEquals(2, list.getAdapter().getCount());
		// The registered contact is listed first with "好友", although it is second in the address
		// book. The unregistered one comes second with "邀请".
		assertEquals("好友", action(list, 0));
		assertEquals("邀请", action(list, 1));
		// Both contacts are stored in the friends table under the phone account type, whether or
		// not they are registered.
		assertEquals(2, FriendsDao.getInstance(app).getFriends(AccountType.TYPE_PHONE.toString()).size());

		// Clicking the invite row opens an smsto: intent to the normalised number, with the share
		// text as the body.
		list.performItemClick(null, 1, 1);
		Intent sms = shadowOf(screen).getNextStartedActivity();
		assertEquals(Uri.parse("smsto:13900001111"), sms.getData());
		assertEquals(app.getString(R.string.sns_share_share), sms.getStringExtra("sms_body"));
	}

	@Test
	public void noContactsSaysSo() throws Exception {
		// An empty array, not null, because the provider loops over contacts.length.
		contacts = new String[0][];
		FriendsImport screen = open();
		SampleContacts fragment = (SampleContacts) screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
		assertEquals(0, fragment.getListView().getAdapter().getCount());
		assertEquals(app.getString(R.string.sns_stub_contacts_empty),
				((TextView) fragment.getView().findViewById(android.R.id.empty)).getText().toString());
	}

	@Test
	public void oldPhonesTableGivesEachNumberItsPersonsAvatar() {
		// Under the old Contacts authority the provider's first branch answers. Each row's _id is
		// 100+i while person holds the contact id, so the avatar must be built from person (1),
		// not from _id (101).
		Robolectric.setupContentProvider(PhoneContacts.class, Contacts.AUTHORITY);
		contacts = new String[][] { { "1", "新朋友", "13900001111" } };
		assertEquals("content://contacts/people/1", Contact.getContactPhone4(app).get(0).avatar);
	}

	@Test
	public void aFriendSavedAgainIsUpdatedInItsOwnRow() throws Exception {
		Friend friend = new Friend();
		friend.type = AccountType.TYPE_PHONE.toString();
		friend.thirdid = "13900002222";
		friend.username = "甲";
		FriendsDao dao = FriendsDao.getInstance(app);
		// Inserting again with the same type and thirdid still returns true. It replaces the row,
		// leaving one row with the newer name.
		assertTrue(dao.insert(friend));
		friend.username = "乙";
		assertTrue(dao.insert(friend));
		assertEquals(1, dao.getFriends(friend.type).size());
		assertEquals("乙", dao.getFriends(friend.type).get(0).username);
	}

	@Test
	public void leavingWhileContactsUploadClosesTheProgressDialog() throws Exception {
		contacts = new String[][] { { "1", "新朋友", "13900001111" } };
		Intent intent = new Intent(app, FriendsImport.class).putExtra("type", FriendsFragment.ARG_CONTACT);
		// With the proxy pointed at Hosts.silentProxy the test relies on the upload still being
		// pending, so the loading dialog is up after setup. try-with-resources closes the socket
		// afterwards.
		try (ServerSocket silent = Hosts.silentProxy()) {
			ActivityController<FriendsImport> screen = Robolectric.buildActivity(FriendsImport.class, intent).setup();
			Dialog loading = ShadowDialog.getLatestDialog();
			assertTrue(loading.isShowing());
			// Destroying the activity while the upload is pending must dismiss the dialog.
			screen.pause().stop().destroy();
			assertFalse(loading.isShowing());
		} finally {
			// Point the proxy back at the live server whatever happens above.
			StubServer.useAsProxy(Hosts.server().port());
		}
	}

	@Test
	public void aRowReusedForAFriendWithoutAPhotoNoLongerShowsThePreviousPhoto() throws Exception {
		Friend contact = new Friend(), noPhoto = new Friend();
		contact.type = noPhoto.type = AccountType.TYPE_PHONE.toString();
		contact.avatar = "content://com.android.contacts/contacts/7";
		FriendsAdapter adapter = new FriendsAdapter(app, new ArrayList<Friend>(Arrays.asList(contact, noPhoto)));
		ListView list = new ListView(app);
		// A row built for the contact with a photo is passed back as convertView for the friend
		// without one. This is how ListView reuses rows.
		ImageView reused = (ImageView) adapter.getView(1, adapter.getView(0, null, list), list).findViewById(R.id.friends_list_item_icon);
		// A fresh row for position 0 loads the contact photo asynchronously. The test waits until
		// its drawable replaces the placeholder.
		final ImageView photo = (ImageView) adapter.getView(0, null, list).findViewById(R.id.friends_list_item_icon);
		final Drawable placeholder = photo.getDrawable();
		Hosts.waitFor(() -> photo.getDrawable() != placeholder);
		// The reused row must not show the bitmap that was loaded for the other contact.
		assertNotSame(((BitmapDrawable) photo.getDrawable()).getBitmap(), ((BitmapDrawable) reused.getDrawable()).getBitmap());
	}

	/** 同 FriendsAdd 打开导入页的 intent，等到列表出来 */
	private FriendsImport open() throws Exception {
		Intent intent = new Intent(app, FriendsImport.class).putExtra("type", FriendsFragment.ARG_CONTACT);
		final FriendsImport screen = Robolectric.buildActivity(FriendsImport.class, intent).setup().get();
		// The fragment and its adapter appear only after the contacts are read and uploaded, so
		// the test polls for both.
		Hosts.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				SampleContacts f = (SampleContacts) screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
				return f != null && f.getListAdapter() != null;
			}
		});
		return screen;
	}

	private static String action(ListView list, int position) {
		// Passing null as convertView inflates a new row each time, so every read gets fresh text.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.friends_list_item_action_text))
				.getText().toString();
	}

	/** 通讯录 provider：contacts 表给 _id、display_name，电话表按 "contact_id = N" 给号码；旧 contacts 的电话表每行有自己的 _id 和 person */
	public static class PhoneContacts extends QueryProvider {

		/**
		 * Routing by URI: the old Contacts authority gets a four-column table with _id 100+i. A
		 * path ending in /photo gets an 8×8 PNG in data15. Paths under /data/phones get only the
		 * contact whose id ends the selection after a space. For example, "contact_id = 2" matches
		 * id "2", but "contact_id = 12" does not. Any other path gets the id and name list.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			if (Contacts.AUTHORITY.equals(uri.getAuthority())) {
				MatrixCursor old = new MatrixCursor(new String[] { "_id", "person", "display_name", "number" });
				for (int i = 0; i < contacts.length; i++) {
					old.addRow(new Object[] { 100 + i, contacts[i][0], contacts[i][1], contacts[i][2] });
				}
				return old;
			}
			if (uri.getPath().endsWith("/photo")) {
				// 联系人头像：一张 PNG
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				// PNG is lossless, so the quality argument of 100 has no effect.
				Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
				MatrixCursor c = new MatrixCursor(new String[] { "data15" });
				c.addRow(new Object[] { png.toByteArray() });
				return c;
			}
			boolean phones = uri.getPath().startsWith("/data/phones");
			MatrixCursor c = phones ? new MatrixCursor(new String[] { "contact_id", "data1" })
					: new MatrixCursor(new String[] { "_id", "display_name" });
			for (String[] row : contacts) {
				if (!phones) {
					c.addRow(new Object[] { row[0], row[1] });
				} else if (selection.endsWith(" " + row[0])) {
					c.addRow(new Object[] { row[0], row[2] });
				}
			}
			return c;
		}
	}
}
