/*
 * Screen where the user picks a kind of device and then finds a TV on the local Wi-Fi network to
 * control. There are two discovery paths. The multicast path uses MulticastHelper and
 * ServerScanner; results reach mHandler, go into mSTBItems and are shown in a popup of servers.
 * The other path scans through RemoteControllerClient; replies are collected into catched, keyed
 * by host address, and shown in a list dialog whose click logs in. Both paths end by opening
 * RemoteNav. The shared static fields in Constants and RemoteCatchpacketClient.isConnectted carry
 * the chosen brand number, multicast address, server address and connected flag between these
 * steps. setUp must run before any click, because it builds catched, mSTBItems and
 * mMulticastHelper and initialises both clients, and destory releases them.
 */
package com.torvetra.android.tvme.module.romote.activitys;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.torvetra.android.catchpacket.CatchpacketClientConfig;
import com.torvetra.android.catchpacket.MulticastHelper;
import com.torvetra.android.catchpacket.RemoteCatchpacketClient;
import com.torvetra.android.catchpacket.ServerScanner;
import com.torvetra.android.catchpacket.ServerScanner.OnScanCompletedListener;
import com.torvetra.android.catchpacket.ServerScanner.ServerInfo;
import com.torvetra.android.catchpacket.common.Constants;
import com.torvetra.android.catchpacket.utils.InternetUtils;
import com.torvetra.android.common.log.Logger;
import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.remotecontroller.ClientConfig;
import com.torvetra.android.tvme.remotecontroller.RemoteControllerClient;
import com.torvetra.android.tvme.remotecontroller.RemoteControllerClient.HearbeatTimeoutCallback;
import com.torvetra.android.tvme.remotecontroller.RemoteControllerClient.OnLoginCallback;
import com.torvetra.android.tvme.remotecontroller.RemoteControllerClient.OnScaningCallback;
import com.torvetra.android.tvme.remotecontroller.packet.TVLoginReply;
import com.torvetra.android.tvme.remotecontroller.packet.TVScanReply;
import com.torvetra.android.tvme.remotecontroller.security.Encryptor.Encryption;
import com.torvetra.android.tvme.ui.HeaderHelper;
import com.torvetra.android.ui.annotation.FindById;
import com.torvetra.android.ui.annotation.Header;
import com.torvetra.android.ui.annotation.Layout;
import com.torvetra.android.ui.annotation.Title_Type;
import com.torvetra.android.ui.app.BaseActivity;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The activity is its own listener for the device list built in setUp, so onItemClick below
 * receives positions from getDevice's rows.
 */
@Header(headerRes = R.layout.header_menu_user, type = Title_Type.TITLE)
@Layout(R.layout.layout_remote_welcome)
public class RemoteWelcome extends BaseActivity implements OnItemClickListener{
	
	/**
	 * Values for Message.what on messages sent to mHandler; its switch handles
	 * SCAN_SERVER_COMPLETED and CONNECT_SERVER_FAILED.
	 */
	private static final int SCAN_SERVER_COMPLETED = 0;
	private static final int CONNECT_SERVER_FAILED = 1;
	private static final int CONNECT_SERVER_OK = 2;
	private static final int CONNECT_AUTH_OK = 3;
	private static final int CONNECT_AUTH_ERROR = 4;
	private static final int CONNECT_AUTH_INPUT = 5;
	
	/**
	 * Ids passed to showDialog; 10, 11 and 21 are built by the Bundle overload of onCreateDialog,
	 * and the rest fall through to the single-argument overload.
	 */
	private static final int DIALOG_SCANNING_SERVER = 0;
	private static final int DIALOG_CONNECTING_SERVER = 1;
	private static final int DIALOG_INPUT_PASSWORD = 2;
	private static final int DIALOG_RETRY_SCAN = 3;
	private static final int DIALOG_RETRY_CONNECT = 4;
	private static final int DIALOG_WIFI_DISABLED = 5;
	private static final int DIALOG_LOADING = 10;
	private static final int DIALOG_TVMETV_LIST=11;
	private static final int DIALOG_LGTV_LIST=21;
	/**
	 * Created once in setUp, started by each multicast-path selection and shut down in destory.
	 */
	private MulticastHelper  mMulticastHelper;
	/**
	 * Replaced by a new scanner on every multicast-path selection, so each scan wraps the helper
	 * right after startup().
	 */
	private ServerScanner mServerScanne;
	/**
	 * Cleared at the start of every multicast scan and filled by mHandler; a popup row's position
	 * is its index here.
	 */
	private ArrayList<ServerInfo> mSTBItems;
	private ListView listView;
	private LinearLayout layout;
	private PopupWindow popupWindow;
	private LinearLayout layout_tvband;
	private ListView listview_tvband;
	private PopupWindow popupWindow_tvband;
	/**
	 * Maps a host-address string to the last scan reply from that host, so repeated replies from
	 * one TV give one entry; it is cleared before each RemoteControllerClient scan.
	 */
	private HashMap<String, TVScanReply> catched;
	/**
	 * Rebuilt from Constants.tvband on every call to getDate_tvband.
	 */
	ArrayList<HashMap<String, Object>> listItem_tvband;
	
	@FindById(R.id.remote_text_welcome)
	private TextView remote_text_welcome;
	@FindById(R.id.divice_list)
	private ListView divice_list;
	private AlertDialog mAlertDialog;
	/**
	 * Row labels from getDevice, in the order that onItemClick's case numbers rely on.
	 */
	private String[] mDeveceName;
	private final int FIRST_REQUEST_CODE = 1;
	
	/**
	 * Runs once for the screen and prepares everything the click handlers use, so nothing here may
	 * be moved into a later callback without guarding those handlers.
	 */
	@Override
	protected void setUp(Bundle savedInstanceState) {
		
		HeaderHelper.setTitle(this, getString(R.string.title_connect_device));
		HeaderHelper.initBack(this);
		
		// A vertical gradient from y 5 to y 115 with REPEAT, set on the text paint, so the welcome
		// text's glyphs are coloured top to bottom and the colours start over below 115.
		Shader shader = new LinearGradient(0, 5, 0, 115,
			Color.rgb(0x85, 0xc5, 0xf3), Color.rgb(0x27, 0x7a, 0xbc), TileMode.REPEAT);
		remote_text_welcome.getPaint().setShader(shader);
		
		// Each row is a map with one "name" key, bound to device_item_name.
		divice_list.setAdapter(new SimpleAdapter(
			mContext, 
			getDevice(), 
			R.layout.remote_divice_list_item, 
			new String[] { "name" }, 
			new int[] {
				R.id.device_item_name
		}));
		
		divice_list.setOnItemClickListener(this);
		
		catched = new HashMap<String, TVScanReply>();
		
		// The default client config sets no port; the click paths below call init again with their
		// own port before scanning.
		ClientConfig config = new ClientConfig();
		config.debug = false;
		config.encryption = Encryption.AES;
		RemoteControllerClient.init(this, config);
		
		CatchpacketClientConfig catchedconfig = new CatchpacketClientConfig();
		catchedconfig.debug = false;
		RemoteCatchpacketClient.init(this, catchedconfig);
		
		mMulticastHelper = new MulticastHelper(RemoteWelcome.this);
		mSTBItems = new ArrayList<ServerInfo>();
		
		// The brand popup's content is inflated and given its adapter once, then reused by every
		// showPopupWindow_tvband call.
		layout_tvband = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.remote_listview_tvband, null);
		listview_tvband = (ListView) layout_tvband.findViewById(R.id.rm_listview_tvband);
		MyAdapter_tvband mAdapter_tvband = new MyAdapter_tvband(this);
		listview_tvband.setAdapter(mAdapter_tvband);
	}
	
	/**
	 * Builds two rows, position 0 then position 1, and keeps the labels in mDeveceName.
	 */
	private ArrayList<HashMap<String, String>> getDevice() {
		mDeveceName = new String[] {
				getString(R.string.hisense),
				getString(R.string.device_others)};
		
		ArrayList<HashMap<String, String>> devices = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> device;
		for (String name : mDeveceName) {
			device = new HashMap<String, String>();
			device.put("name", name);
			devices.add(device);
		}
		
		return devices;
	}
	
	@Override
	protected void destory() {
		// Clears the shared connected flag and shuts down multicast and both clients when the screen
		// goes away, so a later visit can bind the catchpacket receiver port again.
		RemoteCatchpacketClient.isConnectted = 0;
		RemoteCatchpacketClient.dispose();
		if (mMulticastHelper != null) {
			mMulticastHelper.shutdown();
		}
		
		RemoteControllerClient.dispose();
	}
	
	/**
	 * Wi-Fi must be enabled before any scan starts; otherwise only the Wi-Fi dialog is shown.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
		if(InternetUtils.isWifiEnabled(getApplicationContext())) {
			switch(arg2) {
				case 0:
					// The brand number is written to Constants first, because the retry-scan
					// dialog later picks its rescan path from this value.
					Constants.TV_Brand_Number=0;
					
					// System.getProperty returns the literal default when the property is unset,
					// and the value is stored in Constants before the helper is started.
					Constants.MULTICAST_IP=System.getProperty("tvme.multicast.hisense", "224.0.0.251");
					mMulticastHelper.startup();
					mServerScanne = new ServerScanner(mMulticastHelper);
					
					Logger.d(TAG,"你正在扫描Hisense Server");
					startScanServers();
					break;
				case 1:
					// Position 1 re-initialises RemoteControllerClient on port 62200 with AES and
					// then runs the reply-based scan.
					Constants.TV_Brand_Number=5;
					Logger.d(TAG,"你正在扫描Tvmi Server");
					ClientConfig configtvme = new ClientConfig();
					configtvme.debug = false;
					configtvme.port = 62200;
					configtvme.encryption = Encryption.AES;
					RemoteControllerClient.init(this, configtvme);
					TvmiServerScan();
					break;
				default:
					// getDevice builds only two rows, so this case runs only for a position above
					// 1; -1 is also what the retry dialog falls back to.
					Constants.TV_Brand_Number=-1;
					Logger.d(TAG,"你正在扫描默认设备");
					break;
			}
		} else {
			showDialog(DIALOG_WIFI_DISABLED);
		}	
	}
	
	 /*显示电视型号列表*/
	 public void showPopupWindow_tvband(int x, int y) {  
	        
	        popupWindow_tvband = new PopupWindow(this);

	        // A background drawable is set so that touches outside the focusable popup dismiss it.
	        popupWindow_tvband.setBackgroundDrawable(new BitmapDrawable());
	        // Both sizes multiply before dividing, so a 1080 by 1920 display gives 1080*2/3 = 720
	        // wide and 1920/2 = 960 high.
	        popupWindow_tvband.setWidth(getWindowManager().getDefaultDisplay().getWidth() * 2 / 3);
	        popupWindow_tvband.setHeight(getWindowManager().getDefaultDisplay().getHeight() * 1 / 2);
	        
	        popupWindow_tvband.setOutsideTouchable(true);
	        popupWindow_tvband.setFocusable(true);
	      
	        popupWindow_tvband.setContentView(layout_tvband);
	        
	        //相对于 + 号正下面，同时可以设置偏移量  
	        popupWindow_tvband.showAsDropDown(findViewById(R.id.header_left), x, y);
	       	        
	       //设置按钮监听  
	        listview_tvband.setOnItemClickListener(new OnItemClickListener() {
	        	  
	            @Override  
	            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,  
	                    long arg3) {  
	            	// arg2 is the row index into Constants.tvband, and each case sets the same
	            	// brand number that the retry dialog switches on.
	            	switch(arg2) {
	    				case 0:
	    				Constants.TV_Brand_Number=0;
	    				
	    				Constants.MULTICAST_IP=System.getProperty("tvme.multicast.hisense", "224.0.0.251");
	    				mMulticastHelper.startup();
	    				mServerScanne = new ServerScanner(mMulticastHelper);
	    				
	    				Logger.d(TAG,"你正在扫描Hisense Server");
	    				startScanServers();
	    				break;
	    				
	    				case 1:
	    					// Brand numbers 1 and 2 only record the choice and show a toast; no
	    					// scan starts.
	    					Constants.TV_Brand_Number=1;
	    					Logger.d(TAG,"你正在扫描Konka Server");
	    					Toast.makeText(RemoteWelcome.this, "暂时不支持此品牌电视！:(", Toast.LENGTH_SHORT).show();
	    					break;
	    					
	    				case 2:
	    					Constants.TV_Brand_Number=2;
	    					Logger.d(TAG,"你正在扫描Changhong Server");
	    					Toast.makeText(RemoteWelcome.this, "暂时不支持此品牌电视！:(", Toast.LENGTH_SHORT).show();
	    					break;
	    				
	    				case 3:
	    					Constants.TV_Brand_Number=3;
	    					// Same flow as case 0, with a different system property and default
	    					// address.
	    					Constants.MULTICAST_IP=System.getProperty("tvme.multicast.skyworth", "239.253.0.1");
	    					mMulticastHelper.startup();
	    					mServerScanne = new ServerScanner(mMulticastHelper);
	    					
	    					Logger.d(TAG,"你正在扫描Skyworth Server");
	    					startScanServers();
	    					break;
	    					
	    				case 4:
	    					Constants.TV_Brand_Number=4;
	    					Logger.d(TAG,"你正在扫描Lg Server");
	    					ClientConfig configlg = new ClientConfig();
	    					// This path uses port 9740 with no encryption and debug on, set before
	    					// LgServerScan so that its scan runs with these settings.
	    					configlg.debug = true;
	    					configlg.port = 9740;
	    					configlg.encryption = Encryption.NONE;
	    					RemoteControllerClient.init(RemoteWelcome.this, configlg);
	    					LgServerScan();
	    					break;
	    					
	    				case 5:
	    					Constants.TV_Brand_Number=5;
	    					Logger.d(TAG,"你正在扫描Tvmi Server");
	    					ClientConfig configtvme = new ClientConfig();
	    					configtvme.debug = true;
	    					configtvme.port = 62200;
	    					configtvme.encryption = Encryption.AES;
	    					RemoteControllerClient.init(RemoteWelcome.this, configtvme);
	    					TvmiServerScan();
	    					break;
	    					
	    				default:
	    					Constants.TV_Brand_Number=-1;
	    					Logger.d(TAG,"你正在扫描默认设备");
	    					break;
	    				}
	            	// The popup is dismissed and dropped after any choice, including the
	            	// toast-only ones.
	            	popupWindow_tvband.dismiss();
	            	popupWindow_tvband = null;
	            }
	        });
	 }

	 /**
	  * Makes one map per Constants.tvband entry under "ItemTitle" and stores the list in
	  * listItem_tvband as well as returning it.
	  */
	 private ArrayList<HashMap<String, Object>> getDate_tvband() {
	        //使用一个HashMap来保存键值对应关系   
		 listItem_tvband = new ArrayList<HashMap<String,Object>>();
		 
	        for(int i = 0;i<Constants.tvband.length;i++)  
	        {  
	            HashMap<String,Object> map = new HashMap<String,Object>();    
	            map.put("ItemTitle", Constants.tvband[i]);
	            listItem_tvband.add(map);    
	        }   
	        return listItem_tvband;    
	    }
	 
	/**
	 * Starts a multicast scan: it resets the shared connected flag to 0, empties mSTBItems and
	 * shows the non-cancelable scanning dialog until mHandler removes it.
	 */
	private void startScanServers() {
		RemoteCatchpacketClient.isConnectted = 0;
		mSTBItems.clear();
		showDialog(DIALOG_SCANNING_SERVER);
		String localIp = InternetUtils.getLocalIpAddress(getApplicationContext());
		if (mServerScanne != null) {
			// The scan is given this device's local IP from InternetUtils.
			mServerScanne.startScan(localIp, new OnScanCompletedListener() {
				@Override
				public void onScanCompleted(ServerInfo[] servers) {
					Log.d(TAG, "onScanCompleted. ");
					// Results are relayed through mHandler, so the dialogs and popup are handled
					// on the thread that owns the handler rather than in the scanner callback.
					Message message = mHandler.obtainMessage();
					message.what = SCAN_SERVER_COMPLETED;
					message.obj = servers;
					message.sendToTarget();
				}
				
				@Override
				public void onError() {
					// No obj is attached, so the handler sees null servers and offers a retry, as
					// it does for an empty result.
					Message message = mHandler.obtainMessage();
					message.what = SCAN_SERVER_COMPLETED;
					message.sendToTarget();
				}
			});
		}
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SCAN_SERVER_COMPLETED:
					Logger.d(TAG, "扫描server端完成");
					// msg.obj is the array passed by onScanCompleted, or null when the message
					// came from onError.
					ServerInfo[] servers = (ServerInfo[]) msg.obj;
					if (servers != null) {
						if (servers.length != 0) {
						Logger.d(TAG, "已经捕获ip个数为:"+servers.length);
							for (ServerInfo serverInfo : servers) {
								mSTBItems.add(serverInfo);
							}
							// Found servers are appended to mSTBItems in array order; an empty
							// array and null both lead to the retry dialog instead.
							showPopupWindow(0, 0, mSTBItems);
						} else {
							showDialog(DIALOG_RETRY_SCAN);
						}
					} else {
						showDialog(DIALOG_RETRY_SCAN);
					}
					// The scanning dialog is removed on every completion path, not only dismissed,
					// so the next showDialog builds a fresh one.
					removeDialog(DIALOG_SCANNING_SERVER);
					break;
				case CONNECT_SERVER_FAILED:
					removeDialog(DIALOG_CONNECTING_SERVER);
					showDialog(DIALOG_RETRY_CONNECT);
					break;
			}
		}
	};
	
	  /**
	   * The parameter shadows the field; it is final so the row listener can index it, and row i
	   * in mylist comes from element i.
	   */
	  public void showPopupWindow(int x, int y,  final ArrayList<ServerInfo> mSTBItems) {    
		       
	          layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.remote_dialog, null);    
	          listView = (ListView) layout.findViewById(R.id.lv_dialog);

		        ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String,String>>();    
		          
		        for (int i_info = 0; i_info < mSTBItems.size(); i_info++) {  
		            ServerInfo stbInfo = mSTBItems.get(i_info);  
			        HashMap<String, String> map = new HashMap<String, String>();    		  
				    // Each row shows name and model together under "TV_BAND" and the host address
				    // under "TV_IP".
				    map.put("TV_BAND", stbInfo.name + "  " + stbInfo.model);
					map.put("TV_IP", stbInfo.ip.getHostAddress());  
				    mylist.add(map);    
				}
		        	               
			      SimpleAdapter adapter = new SimpleAdapter(this,
				          mylist, R.layout.remote_text, 
				          new String[] { "TV_BAND","TV_IP" }, 
				          new int[] { R.id.tv_band,R.id.tv_ip });

			      listView.setAdapter(adapter);
	          
		      popupWindow = new PopupWindow(this);
		  
		      popupWindow.setBackgroundDrawable(new BitmapDrawable());
		      // Full display width and two fifths of the height; a 1920-pixel-high display gives
		      // 1920*2/5 = 768.
		      popupWindow.setWidth(getWindowManager().getDefaultDisplay().getWidth());
	          popupWindow.setHeight(getWindowManager().getDefaultDisplay().getHeight() * 2 / 5);
	          
	          popupWindow.setOutsideTouchable(true);
	          popupWindow.setFocusable(true);
	          
	          popupWindow.setContentView(layout);
	          
	          // Anchored at the bottom-left of the window that holds remote_text_welcome, offset
	          // by x and y (0 and 0 from mHandler).
	          popupWindow.showAtLocation(findViewById(R.id.remote_text_welcome), Gravity.LEFT|Gravity.BOTTOM, x, y);
		      
	            
	         //设置按钮监听  
	          listView.setOnItemClickListener(new OnItemClickListener() {
	            	  
		            @Override  
		            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,  
		                    long arg3) {  
		            	// arg2 indexes mSTBItems directly because the adapter rows were built in
		            	// the same order.
		            	ServerInfo stbInfo = mSTBItems.get(arg2); 
		            	
		            	// The chosen address and TCP port are written to the shared Constants, and
		            	// the connected flag set to 1, before RemoteNav starts.
		            	Constants.ServerIp = stbInfo.ip.getHostAddress();
		            	Constants.DEST_TCPIP_PORT = stbInfo.ServerTCPport;
		            			
		            	RemoteCatchpacketClient.isConnectted = 1;
		            	
		            	Intent intent = new Intent(RemoteWelcome.this, RemoteNav.class);
		            	startActivityForResult(intent, FIRST_REQUEST_CODE);
		            	
		            	popupWindow.dismiss();
		            	popupWindow = null;
		              
		            }  
	            });  
	         
	     }  
	
	/**
	 * Reply-based scan used after LG settings are set: it clears catched, shows the loading
	 * dialog, and when the scan is done shows the found addresses or the retry dialog.
	 */
	private void LgServerScan() {
		Logger.d(TAG,"【LG】+执行LgServerScan()方法");
		catched.clear();
		showDialog(DIALOG_LOADING);
		
		RemoteControllerClient.startScan(new OnScaningCallback() {
			@Override
			public void onScanDone() {
				// dismissDialog keeps the loading dialog cached, so later
				// showDialog(DIALOG_LOADING) calls reuse the same instance.
				dismissDialog(DIALOG_LOADING);
				Logger.d(TAG,"【LG】+扫描完成");
				if (!catched.isEmpty()) {
					Logger.d(TAG,"【LG】+获得ip");
					Bundle bundle = new Bundle();
					// The array follows HashMap value order, which is not scan order; the list
					// dialog resolves a click through catched, so the order does not matter.
					String[] ips = new String[catched.size()];
					int i = 0;
					for(TVScanReply packet: catched.values()) {
						ips[i++] = packet.getAddress().getHostAddress();
					}
					bundle.putStringArray("ips", ips);
					// 去掉上次扫描留下的列表对话框，按这次的地址重建
					removeDialog(DIALOG_LGTV_LIST);
					showDialog(DIALOG_LGTV_LIST, bundle);
				} else {
					Logger.d(TAG,"【LG】+重新扫描");
					showDialog(DIALOG_RETRY_SCAN);
				}
			}

			@Override
			public void onCatched(TVScanReply packet) {
				// Keyed by host address, so a second reply from the same host replaces the first.
				catched.put(packet.getAddress().getHostAddress(), packet);
			}
			
		}, 0, 1000, 3000);
	}
	
	/**
	 * Same flow as LgServerScan with the client's current settings; onItemClick, the brand popup
	 * and the retry dialog's case 5 all call it.
	 */
	private void TvmiServerScan() {
		catched.clear();
		showDialog(DIALOG_LOADING);
		
		RemoteControllerClient.startScan(new OnScaningCallback() {
			@Override
			public void onScanDone() {
				dismissDialog(DIALOG_LOADING);
				if (!catched.isEmpty()) {
					Bundle bundle = new Bundle();
					String[] ips = new String[catched.size()];
					int i = 0;
					for(TVScanReply packet: catched.values()) {
						ips[i++] = packet.getAddress().getHostAddress();
					}
					bundle.putStringArray("ips", ips);
					// 去掉上次扫描留下的列表对话框，按这次的地址重建
					removeDialog(DIALOG_TVMETV_LIST);
					showDialog(DIALOG_TVMETV_LIST, bundle);
				} else {
					showDialog(DIALOG_RETRY_SCAN);
				}
			}

			@Override
			public void onCatched(TVScanReply packet) {
				catched.put(packet.getAddress().getHostAddress(), packet);
			}
			
		}, 0, 1000, 3000);
	}
	
	/**
	 * Shows the loading dialog, then asks RemoteControllerClient to log in to the chosen address.
	 */
	private void TvmiServerLogin(InetAddress target) {
		showDialog(DIALOG_LOADING);
		RemoteControllerClient.login(new OnLoginCallback() {
			@Override
			public void onLoginTimeout() {
				dismissDialog(DIALOG_LOADING);
				Toast.makeText(RemoteWelcome.this, "登录超时！:(", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onLoginOK(TVLoginReply reply) {
				// The loading dialog is closed in both outcomes; only a successful login opens
				// RemoteNav.
				dismissDialog(DIALOG_LOADING);
				Toast.makeText(RemoteWelcome.this, "登录成功！:)", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(RemoteWelcome.this, RemoteNav.class);
				startActivityForResult(intent, FIRST_REQUEST_CODE);
				
				// The heartbeat starts after RemoteNav has been launched, and a heartbeat timeout
				// logs the client out and tells the user.
				RemoteControllerClient.startHeartbeat(new HearbeatTimeoutCallback() {
					@Override
					public void onHeartbeatTimeout() {
						RemoteControllerClient.logout();
						Toast.makeText(RemoteWelcome.this, "心跳超时，重新登录！:(", Toast.LENGTH_SHORT).show();
					}
					
				}, 10000, 30000);
			}
			
		}, target, 10000);
	}
	
	/**
	 * Builds the dialogs that take a Bundle or reuse the loading layout; any other id goes to
	 * super, which in Activity calls the single-argument onCreateDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle bundle) {
		Dialog dialog;
		
		switch(id) {
		case DIALOG_TVMETV_LIST:
		case DIALOG_LGTV_LIST:
			// The bundle must carry a string array under "ips"; both scan callbacks put it there
			// before calling showDialog with one of these ids. LG TVs are logged into with the
			// same client (its LG settings), as the scan was made.
			final String[] ips = bundle.getStringArray("ips");
			dialog = new AlertDialog.Builder(this)
				.setIcon(R.drawable.help)
				.setTitle("TVME服务端设备及ip信息")
				.setItems(ips, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					// The clicked string is used as the key back into "catched"; this works only
					// while the map still holds the entries the dialog was built from, since the
					// dialog shows addresses and the map is keyed by the same host-address
					// strings.
					// 遥控界面在登录成功后才打开（见TvmiServerLogin）
					TvmiServerLogin(catched.get(ips[which]).getAddress());
					}
				})
				.create();
			break;
		case DIALOG_LOADING:
			// Non-cancelable, with the same title and message strings as the scanning dialog, so
			// it cannot be closed by back while a scan or login runs.
			ProgressDialog loading = new ProgressDialog(this);
			dialog = loading;
			
			loading.setIcon(R.drawable.help);
			loading.setTitle(getString(R.string.msg_scanning_server));
			loading.setMessage(getString(R.string.msg_scanning_server_info));
			loading.setCancelable(false);
			break;
		default:
			dialog = super.onCreateDialog(id, bundle);
			break;
		}
		
		return dialog;
	}

	/**
	 * Builds the scan, connect and Wi-Fi dialogs; Activity caches each result per id until
	 * removeDialog is called.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
		case DIALOG_SCANNING_SERVER:
			dialog = new ProgressDialog(this);
			ProgressDialog dialogScanning = (ProgressDialog) dialog;
			dialogScanning.setIcon(R.drawable.help);
			dialogScanning.setTitle(getString(R.string.msg_scanning_server));
			dialogScanning.setMessage(getString(R.string.msg_scanning_server_info));
			dialogScanning.setCancelable(false);
			break;
		case DIALOG_CONNECTING_SERVER:
			dialog = new ProgressDialog(this);
			ProgressDialog dialogConnecting = (ProgressDialog) dialog;
			dialogConnecting.setMessage(getString(R.string.msg_connecting_server));
			dialogConnecting.setCancelable(false);
			break;
		case DIALOG_INPUT_PASSWORD:
			dialog = mAlertDialog;
			break;
		case DIALOG_RETRY_SCAN:
			// The retry-scan dialog is shared by both discovery paths and decides what to rerun
			// from Constants.TV_Brand_Number.
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.help)
			.setIcon(R.drawable.help)
			.setMessage(R.string.msg_no_found_stb_device)
			.setCancelable(true)
			.setPositiveButton(R.string.label_retry, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Removed rather than dismissed, so the cached instance is dropped and the
					// next showDialog builds it again.
					removeDialog(DIALOG_RETRY_SCAN);
			        // A rescan runs only for brand numbers 0 and 5; 1 to 4 show a toast, and any
			        // other value is set to -1.
			        switch(Constants.TV_Brand_Number) {
			        case 0: 
			        	Logger.d(TAG,"重新扫描Hisense Server");
				        startScanServers();
				        break;
			        case 1:
			        	Logger.d(TAG,"重新扫描Konka Server");
			        	Toast.makeText(RemoteWelcome.this, "暂时不支持此品牌电视！:(", Toast.LENGTH_SHORT).show();
			        	break;
			        case 2:
			        	Logger.d(TAG,"重新扫描Changhong Server");
			        	Toast.makeText(RemoteWelcome.this, "暂时不支持此品牌电视！:(", Toast.LENGTH_SHORT).show();
			        	break;
			        case 3: 
				        Logger.d(TAG,"重新扫描Skyworth Server");
				        Toast.makeText(RemoteWelcome.this, "暂时不支持此品牌电视！:(", Toast.LENGTH_SHORT).show();
				        break;
			        case 4: 
				        Logger.d(TAG,"重新扫描Lg Server");
				        Toast.makeText(RemoteWelcome.this, "暂时不支持此品牌电视！:(", Toast.LENGTH_SHORT).show();
				        break;
			        case 5: 
				        Logger.d(TAG,"重新扫描Tvmi Server");
				        TvmiServerScan();
				        break;
				    default:
				    	Constants.TV_Brand_Number=-1;
				    	break;
			        }
				}
			}).setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					removeDialog(DIALOG_RETRY_SCAN);
				}

			}).create();
			break;
		case DIALOG_RETRY_CONNECT:
			// Retry only closes this dialog, while cancel also finishes the activity, which runs
			// destory and releases the clients.
			dialog = new AlertDialog.Builder(this)
			.setMessage(R.string.msg_no_found_stb_device)
			.setCancelable(true)
			.setPositiveButton(R.string.label_retry, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					removeDialog(DIALOG_RETRY_CONNECT);
				}
			}).setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					removeDialog(DIALOG_RETRY_CONNECT);
					finish();
				}

			}).create();
			break;
			
		case DIALOG_WIFI_DISABLED:
			// This dialog is never removed, so the same instance is shown each time Wi-Fi is found
			// off.
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.help)
			.setIcon(R.drawable.help)
			.setMessage(R.string.msg_wifi_disabled)
			.setCancelable(true)
			.setPositiveButton(R.string.label_close, new DialogInterface.OnClickListener() {
				// The close button needs no code because AlertDialog buttons dismiss the dialog
				// themselves.
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			}).setNegativeButton(R.string.reset_wifi, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Wi-Fi is switched on first, then the system Wi-Fi settings screen opens so
					// the user can join a network.
					WifiManager wifimanager = (WifiManager) getSystemService(WIFI_SERVICE);
					wifimanager.setWifiEnabled(true);
					startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));      
				}

			}).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	/**
	 * Holds a row's title view in the row's tag so recycled rows skip findViewById.
	 */
	public final class ViewHolder_tvband {  
        public TextView title_tvband;
    }
	
	/**
	 * Adapter for the brand popup; each row's text comes from getDate_tvband, so its rows track
	 * Constants.tvband.
	 */
	private class MyAdapter_tvband extends BaseAdapter {
		 private LayoutInflater mInflater_tvband;
		
		 public MyAdapter_tvband(Context context){
			 this.mInflater_tvband = LayoutInflater.from(context);
		 }
		 
		@Override
		public int getCount() {
			 // The count rebuilds the whole list on each call, so it always equals
			 // Constants.tvband.length.
			 return getDate_tvband().size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			Logger.d("MyListViewBase", "getView " + position + " " + convertView);     
            ViewHolder_tvband holder_tvband = null;     
            // A new row is inflated only when there is no recycled view; otherwise the holder
            // stored in its tag is reused.
            if(convertView == null) {      
            	convertView = mInflater_tvband.inflate(R.layout.remote_listview_tvband_item, null);    
            	holder_tvband = new ViewHolder_tvband();     
            	holder_tvband.title_tvband = (TextView) convertView.findViewById(R.id.ItemTitle);  
            	convertView.setTag(holder_tvband);     
            } else {      
            	holder_tvband = (ViewHolder_tvband)convertView.getTag();     
            }    
            // The position is also the Constants.tvband index that the popup's click listener
            // switches on.
            holder_tvband.title_tvband.setText(getDate_tvband().get(position).get("ItemTitle").toString()); 
            return convertView;     
		}
	}
}
