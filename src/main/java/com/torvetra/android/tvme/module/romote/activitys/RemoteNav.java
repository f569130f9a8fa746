/*
 * Turns the phone into a TV remote screen: at setup it counts the device's gyroscope sensors,
 * stores the result in the static hasGyroscope flag, picks the header icon from it, finds the
 * fifteen key buttons and the text box, and attaches listeners. Each key tap vibrates, then reads
 * Constants.TV_Brand_Number: for 0 it sends a fixed XML command string through
 * RemoteCatchpacketClient.sendTCPacket, for 5 it sends a press-and-release pair through
 * RemoteControllerClient.sendKeyEvent, and for any other value it sends nothing. Every edit of the
 * text box pushes the whole current text down both channels. The header's right button opens
 * either RemoteGyro or RemoteMouse, chosen by the same hasGyroscope flag.
 */
package com.torvetra.android.tvme.module.romote.activitys;

import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.torvetra.android.catchpacket.RemoteCatchpacketClient;
import com.torvetra.android.catchpacket.common.Constants;
import com.torvetra.android.catchpacket.utils.ByteUtils;
import com.torvetra.android.common.log.Logger;
import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.remotecontroller.RemoteControllerClient;
import com.torvetra.android.tvme.ui.HeaderHelper;
import com.torvetra.android.ui.annotation.Header;
import com.torvetra.android.ui.annotation.Layout;
import com.torvetra.android.ui.annotation.Title_Type;
import com.torvetra.android.ui.app.BaseActivity;

import java.util.List;

/**
 * 遥控器的主页面
 */
@Header(headerRes = R.layout.header_menu_remote, type = Title_Type.TITLE)
@Layout(R.layout.layout_remote_nav)
public class RemoteNav extends BaseActivity implements View.OnClickListener {
    private static final String TAG = RemoteNav.class.getSimpleName();
    /**
     * The vibrator service. Each key click re-fetches it from the application context
     * before vibrating.
     */
    private Vibrator mVibrator01;
    private Button btn_channelup = null;
    private Button btn_channeldown = null;
    private Button btn_volumeadd = null;
    private Button btn_volumedown = null;
    private Button btn_keyhome = null;
    private Button btn_keyinfo = null;
    private Button btn_return = null;
    private Button btn_up = null;
    private Button btn_down = null;
    private Button btn_left = null;
    private Button btn_right = null;
    private Button btn_ok = null;
    private Button btn_menu = null;
    private Button btn_resets = null;
    private Button btn_powerswitch = null;
    private EditText mtext = null;
    /**
     * Request code for both startActivityForResult calls in onClick; onActivityResult does not
     * check it, so changing it has no effect here.
     */
    private final int FIRST_REQUEST_CODE = 1;

    /**
     * Holds 1 when at least one gyroscope sensor was listed and 0 otherwise. setUp rewrites it on
     * every call, and onClick reads it to pick the next screen, so the icon and the screen it
     * opens always come from the same check. It is public and static, so the value outlives this
     * activity instance.
     */
    public static int hasGyroscope = 0;

    @Override
    protected void setUp(Bundle savedInstanceState) {
        // Only the count of gyroscope sensors matters here; the list itself is not kept.
        SensorManager mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_GYROSCOPE);
        // An empty list (no gyroscope at all) gives 0; one sensor or several gives 1. For example,
        // a phone that reports two gyroscopes still gets hasGyroscope = 1.
        if (sensors.size() == 0) {
            hasGyroscope = 0;
        } else {
            hasGyroscope = 1;
        }
        // Logs the sensor count and the resulting flag, such as a count of 2 with a flag of 1,
        // which helps explain which icon and which next screen a device ended up with.
        Logger.d(TAG, "陀螺仪个数:" + sensors.size() + "  \nhasGyroscope值：" + hasGyroscope);
        /** ==================== 标题栏设置  ==================== */
        HeaderHelper.setTitle(this, getString(R.string.header_menu_remote));
        // Sets up the header's back control through the shared HeaderHelper before the right-hand
        // button is configured.
        HeaderHelper.initBack(this);
        // The right header button shows a gyro icon when a gyroscope exists and a mouse icon
        // otherwise; onClick repeats the same test to open RemoteGyro or RemoteMouse, so the icon
        // matches the screen it opens.
        if (hasGyroscope == 1) {
            HeaderHelper.initheader(this, R.id.header_right1, R.drawable.header_menu_remote_gyro_selector);
        } else {
            HeaderHelper.initheader(this, R.id.header_right1, R.drawable.header_menu_mouse_selector);
        }

        // The header button is routed to this activity's own onClick, while the key buttons below
        // share the separate listener field; a new header control needs a case in onClick, not in
        // listener.
        findViewById(R.id.header_right1).setOnClickListener(this);
        /** ==================== 导航界面按钮初始化  ==================== */
        btn_channelup = (Button) findViewById(R.id.channel_up);
        btn_channeldown = (Button) findViewById(R.id.channel_down);
        btn_volumeadd = (Button) findViewById(R.id.volume_up);
        btn_volumedown = (Button) findViewById(R.id.volume_down);
        btn_keyhome = (Button) findViewById(R.id.home);
        btn_keyinfo = (Button) findViewById(R.id.i);
        btn_return = (Button) findViewById(R.id.back);
        btn_up = (Button) findViewById(R.id.arrow_up);
        btn_down = (Button) findViewById(R.id.arrow_down);
        btn_left = (Button) findViewById(R.id.arrow_left);
        btn_right = (Button) findViewById(R.id.arrow_right);
        btn_ok = (Button) findViewById(R.id.ok);
        btn_menu = (Button) findViewById(R.id.menu);
        btn_resets = (Button) findViewById(R.id.resets);
        btn_powerswitch = (Button) findViewById(R.id.powerswitch);

        /** ==================== 导航界面按钮添加监听  ==================== */
        btn_channelup.setOnClickListener(listener);
        // Every key button gets the same listener object, which tells the keys apart by view id; a
        // new button needs both a setOnClickListener call here and a case in listener's switch, or
        // its taps do nothing.
        btn_channeldown.setOnClickListener(listener);
        btn_volumeadd.setOnClickListener(listener);
        btn_volumedown.setOnClickListener(listener);
        btn_keyhome.setOnClickListener(listener);
        btn_keyinfo.setOnClickListener(listener);
        btn_return.setOnClickListener(listener);
        btn_up.setOnClickListener(listener);
        btn_down.setOnClickListener(listener);
        btn_left.setOnClickListener(listener);
        btn_right.setOnClickListener(listener);
        btn_ok.setOnClickListener(listener);
        btn_menu.setOnClickListener(listener);
        btn_resets.setOnClickListener(listener);
        btn_powerswitch.setOnClickListener(listener);

        /** ==================== 键盘按钮初始化及添加监听  ==================== */
        mtext = (EditText) findViewById(R.id.edittext);
        // mEditWatcher and listener are field initializers, so they are already assigned when this
        // activity object is built and are not null when attached here.
        mtext.addTextChangedListener(mEditWatcher);
    }

    /**
     * Only passes the result on to the base class; the result of RemoteGyro or RemoteMouse is not
     * read here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Empty teardown hook from BaseActivity; nothing set up here is released, and the sensor list
     * is not held after setUp returns.
     */
    @Override
    protected void destory() {

    }

    /**
     * Watches the text box and forwards its content after each change; only onTextChanged does any
     * work, the other two callbacks are empty.
     */
    TextWatcher mEditWatcher = new TextWatcher() {

        // Reads the whole text from mtext rather than the changed range, so every keystroke
        // resends everything typed so far. Typing "ab" sends "a" and then "ab"; deleting back to
        // "a" sends "a" again. With text Tom & Jerry the value attribute carries
        // SEND_EDIT_CONTENT$Tom &amp; Jerry, because htmlEncode escapes the ampersand so the XML
        // stays well formed.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The text is appended after the "SEND_EDIT_CONTENT$" marker inside the value
            // attribute, HTML-escaped as RemoteGyro does. The message is sent over TCP to
            // Constants.ServerIp on Constants.DEST_TCPIP_PORT, and this path does not check
            // Constants.TV_Brand_Number.
            RemoteCatchpacketClient.sendTCPacket(
                    Constants.ServerIp,
                    Constants.DEST_TCPIP_PORT,
                    ByteUtils.string2bytes("<message id=\"Cp-6\" to=\"LED32K600X3D28\" from=\"GT-S7568\">"
                            + "<query xmlns=\"http://www.igrs.org/av/control\">"
                            + "<command  class=\"INPUTMETHOD_CONTROL\"  type=\"input\"  param=\"\" ctrl=\"INPUTMETHOD_CONTROL\" value=\"SEND_EDIT_CONTENT$" + TextUtils.htmlEncode(mtext.getText().toString()) + "\"/>"
                            + "<pwd></pwd>"
                            + "</query>"
                            + "</message>")
            );
            // A logged-in Tvmi TV gets the same full text as its text packet.
            RemoteControllerClient.sendText(mtext.getText().toString());
            // Builds the same XML a second time only to log it as a hex string; if the message
            // text above is changed, this copy must be changed to match or the log will show bytes
            // that were never sent.
            Logger.d(
                    TAG,
                    "EditText16进制数据传输为:"
                            + ByteUtils.bytesToHexString(ByteUtils.string2bytes("<message id=\"Cp-6\" to=\"LED32K600X3D28\" from=\"GT-S7568\">"
                            + "<query xmlns=\"http://www.igrs.org/av/control\">"
                            + "<command  class=\"INPUTMETHOD_CONTROL\"  type=\"input\"  param=\"\" ctrl=\"INPUTMETHOD_CONTROL\" value=\"SEND_EDIT_CONTENT$" + TextUtils.htmlEncode(mtext.getText().toString()) + "\"/>"
                            + "<pwd></pwd>"
                            + "</query>"
                            + "</message>")
                    )
            );
        }

        // No work is needed before the change; the full text is read later in onTextChanged.
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Nothing is done after the change either, since the packet was already sent in
        // onTextChanged.
        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    /**
     * Shared handler for all fifteen key buttons; the view id picks the case, and inside it the
     * brand number picks the transport. Every case vibrates first, even when the brand number
     * matches neither 0 nor 5 and no command goes out.
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Ids not listed below fall to default and do nothing, with no vibration.
            int id = v.getId();
            switch (id) {
                // Each case below follows the same three steps: fetch the vibrator, vibrate, then
                // switch on the brand number. Only the key name in the XML and the Android key
                // code change from case to case.
                case R.id.ok:
                    // Looked up again on every tap through the application context and stored in
                    // mVibrator01, which is overwritten each time rather than cached.
                    mVibrator01 = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
                    // The pattern alternates off and on times in milliseconds: wait 100, buzz 25,
                    // wait 100, buzz 25, so the user feels two short pulses about a quarter of a
                    // second in total. The -1 repeat index plays the pattern once without looping.
                    mVibrator01.vibrate(new long[]{100, 25, 100, 25}, -1);
                    // Brand 0 uses the XML string path and brand 5 the key-event path. Brand
                    // numbers with no case send nothing, and the switch has no default branch, so
                    // a new brand needs its own case in every button.
                    switch (Constants.TV_Brand_Number) {
                        case 0://IGRS
                            // Here sendTCPacket takes the XML as a String, while the text watcher
                            // passes bytes from ByteUtils.string2bytes. The target address and
                            // port are read from Constants at tap time, so a changed server
                            // applies to the next tap.
                            RemoteCatchpacketClient.sendTCPacket(
                                    Constants.ServerIp,
                                    Constants.DEST_TCPIP_PORT,
                                    "<message id=\"wz-165\" to=\"LED32K600X3D28\" from=\"GT-N7100\"><query xmlns=\"http://www.igrs.org/av/control\">"
                                            + "<command  class=\"input\"  type=\"input\"  param=\"\" ctrl=\"set\" value=\"KEY_OK\"/>"
                                            + "<pwd></pwd>"
                                            + "</query>"
                                            + "</message>"
                            );
                            break;
                        case 5:
                            // Every key in case 5 is sent twice, first as ACTION_DOWN, then as ACTION_UP,
                            // always in that order. Keep both calls and their order when adding
                            // keys.
                            RemoteControllerClient.sendKeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
                            RemoteControllerClient.sendKeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER);
                            break;
                    }
                    break;
                // Channel up maps to KEY_CHANNELUP in the XML and KEYCODE_CHANNEL_UP as a key
                // event.
                case R.id.channel_up:
                    mVibrator01 = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
                    mVibrator01.vibrate(new long[]{100, 25, 100, 25}, -1);
                    switch (Constants.TV_Brand_Number) {
                        case 0://IGRS
                            // Same message header as the OK key; only the value attribute differs.
                            RemoteCatchpacketClient.sendTCPacket(
                                    Constants.ServerIp,
                                    Constants.DEST_TCPIP_PORT,
                                    "<message id=\"wz-165\" to=\"LED32K600X3D28\" from=\"GT-N7100\"><query xmlns=\"http://www.igrs.org/av/control\">"
                                            + "<command  class=\"input\"  type=\"input\"  param=\"\" ctrl=\"set\" value=\"KEY_CHANNELUP\"/>"
                                            + "<pwd></pwd>"
                                            + "</query>"
                                            + "</message>"
                            );
                            break;
                        case 5:
                            RemoteControllerClient.sendKeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_UP);
                            RemoteControllerClient.sendKeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CHANNEL_UP);
                            break;
                    }
                    break;
                // Channel down maps to KEY_CHANNELDOWN and KEYCODE_CHANNEL_DOWN.
                case R.id.channel_down:
                    mVibrator01 = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
                    mVibrator01.vibrate(new long[]{100, 25, 100, 25}, -1);
                    switch (Constants.TV_Brand_Number) {
                        case 0://IGRS
                            RemoteCatchpacketClient.sendTCPacket(
                                    Constants.ServerIp,
                                    Constants.DEST_TCPIP_PORT,
                                    "<message id=\"wz-165\" to=\"LED32K600X3D28\" from=\"GT-N7100\">"
                                            + "<query xmlns=\"http://www.igrs.org/av/control\">"
                                            + "<command  class=\"input\"  type=\"input\"  param=\"\" ctrl=\"set\" value=\"KEY_CHANNELDOWN\"/>"
                                            + "<pwd></pwd>"
                                            + "</query>"
                                            + "</message>"
                            );
                            break;
                        case 5:
                            RemoteControllerClient.sendKeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_DOWN);
                            RemoteControllerClient.sendKeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CHANNEL_DOWN);
                            break;
                    }
                    break;
                // Volume up maps to KEY_VOLUMEUP and KEYCODE_VOLUME_UP.
                case R.id.volume_up:
                    mVibrator01 = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
                    mVibrator01.vibrate(new long[]{100, 25, 100, 25}, -1);
                    switch (Constants.TV_Brand_Number) {
                        case 0://IGRS
                            RemoteCatchpacketClient.sendTCPacket(
                                    Constants.ServerIp,
                                    Constants.DEST_TCPIP_PORT,
                                    "<message id=\"wz-165\" to=\"LED32K600X3D28\" from=\"GT-N7100\">"
                                            + "<query xmlns=\"http://www.igrs.org/av/control\">"
                                            + "<command  class=\"input\"  type=\"input\"  param=\"\" ctrl=\"set\" value=\"KEY_VOLUMEUP\"/>"
                                            + "<pwd></pwd>"
                                            + "</query>"
                                            + "</message>"
                            );
                            break;
                        case 5:
                            RemoteControllerClient.sendKeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
                            RemoteControllerClient.sendKeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP);
                            break;
                    }
                    break;
                // Volume down maps to KEY_VOLUMEDOWN and KEYCODE_VOLUME_DOWN.
                case R.id.volume_down:
                    mVibrator01 = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
                    mVibrator01.vibrate(new long[]{100, 25, 100, 25}, -1);
                    switch (Constants.TV_Brand_Number) {
                        case 0://IGRS
                            RemoteCatchpacketClient.sendTCPacket(
                                    Constants.ServerIp,
                                    Constants.DEST_TCPIP_PORT,
                                    "<message id=\"wz-165\" to=\"LED32K600X3D28\" from=\"GT-N7100\">"
                                            + "<query xmlns=\"http://www.igrs.org/av/control\">"
                                            + "<command  class=\"input\"  type=\"input\"  param=\"\" ctrl=\"set\" value=\"KEY_VOLUMEDOWN\"/>"
                                            + "<pwd></pwd>"
                                            + "</query>"
                                            + "</message>"
                            );
                            break;
                        case 5:
                            RemoteControllerClient.sendKeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
                            RemoteControllerClient.sendKeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN);
                            break;
                    }
                    break;
                // The home button sends KEY_HOME on the XML path.
                case R.id.home:
                    mVibrator01 = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
                    mVibrator01.vibrate(new long[]{100, 25, 100, 25}, -1);
                    switch (Constants.TV_Brand_Number) {
                        case 0://IGRS
                            RemoteCatchpacketClient.sendTCPacket(
                                    Constants.ServerIp,
                                    Constants.DEST_TCPIP_PORT,
                                    "<message id=\"wz-165\" to=\"LED32K600X3D28\" from=\"GT-N7100\">"
                                            + "<query xmlns=\"http://www.igrs.org/av/control\">"
                                            + "<command  class=\"input\"  type=\"input\"  param=\"\" ctrl=\"set\" value=\"KEY_HOME\"/>"
                                            + "<pwd></pwd>"
                                            + "</query>"
                                            + "</message>"
                            );
                            break;
                        case 5:
                            // On the key-event path the home button uses KEYCODE_MOVE_HOME rather
                            // than KEYCODE_HOME; keep this code unless the receiving side is known
                            // to take the other one.
                            RemoteControllerClient.sendKeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MOVE_HOME);
                            RemoteControllerClient.sendKeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MOVE_HOME);
                            break;
                    }
                    break;
                // Menu maps to KEY_MENU and KEYCODE_MENU.
                case R.id.menu:
                    mVibrator01 = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
                    mVibrator01.vibrate(new long[]{100, 25, 100, 25}, -1);
                    switch (Constants.TV_Brand_Number) {
                        case 0://IGRS
                            RemoteCatchpacketClient.sendTCPacket(
                                    Constants.ServerIp,
                                    Constants.DEST_TCPIP_PORT,
                                    "<message id=\"wz-165\" to=\"LED32K600X3D28\" from=\"GT-N7100\"><query xmlns=\"http://www.igrs.org/av/control\">"
                                            + "<command  class=\"input\"  type=\"input\"  param=\"\" ctrl=\"set\" value=\"KEY_MENU\"/>"
                                            + "<pwd></pwd>"
                                            + "</query>"
                                            + "</message>"
                            );
                            break;
                        case 5:
                            RemoteControllerClient.sendKeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
                            RemoteControllerClient.sendKeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU);
                            break;
                    }

                    break;
                // The four arrow cases map to KEY_LEFT, KEY_RIGHT, KEY_UP and KEY_DOWN in the XML
                // and to the matching KEYCODE_DPAD_ codes as key events.
                case R.id.arrow_left:
                    mVibrator01 = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
                    mVibrator01.vibrate(new long[]{100, 25, 100, 25}, -1);
                    switch (Constants.TV_Brand_Number) {
                        case 0://IGRS
                            RemoteCatchpacketClient.sendTCPacket(
                                    Constants.ServerIp,
                                    Constants.DEST_TCPIP_PORT,
                                    "<message id=\"wz-165\" to=\"LED32K600X3D28\" from=\"GT-N7100\"><query xmlns=\"http://www.igrs.org/av/control\">"
                                            + "<command  class=\"input\"  type=\"input\"  param=\"\" ctrl=\"set\" value=\"KEY_LEFT\"/>"
                                            + "<pwd></pwd>"
                                            + "</query>"
                                            + "</message>"
                            );
                            break;
                        case 5:
                            RemoteControllerClient.sendKeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
                            RemoteControllerClient.sendKeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT);
                            break;
                    }
                    break;
                case R.id.arrow_right:
                    mVibrator01 = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
                    mVibrator01.vibrate(new long[]{100, 25, 100, 25}, -1);
                    switch (Constants.TV_Brand_Number) {
                        case 0://IGRS
                            RemoteCatchpacketClient.sendTCPacket(
                                    Constants.ServerIp,
                                    Constants.DEST_TCPIP_PORT,
                                    "<message id=\"wz-165\" to=\"LED32K600X3D28\" from=\"GT-N7100\"><query xmlns=\"http://www.igrs.org/av/control\">"
                                            + "<command  class=\"input\"  type=\"input\"  param=\"\" ctrl=\"set\" value=\"KEY_RIGHT\"/>"
                                            + "<pwd></pwd>"
                                            + "</query>"
                                            + "</message>"
                            );
                            break;
                        case 5:
                            RemoteControllerClient.sendKeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
                            RemoteControllerClient.sendKeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT);
                            break;
                    }
                    break;
                case R.id.arrow_up:
                    mVibrator01 = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
                    mVibrator01.vibrate(new long[]{100, 25, 100, 25}, -1);
                    switch (Constants.TV_Brand_Number) {
                        case 0://IGRS
                            RemoteCatchpacketClient.sendTCPacket(
                                    Constants.ServerIp,
                                    Constants.DEST_TCPIP_PORT,
                                    "<message id=\"wz-165\" to=\"LED32K600X3D28\" from=\"GT-N7100\"><query xmlns=\"http://www.igrs.org/av/control\">"
                                            + "<command  class=\"input\"  type=\"input\"  param=\"\" ctrl=\"set\" value=\"KEY_UP\"/>"
                                            + "<pwd></pwd>"
                                            + "</query>"
                                            + "</message>"
                            );
                            break;
                        case 5:
                            RemoteControllerClient.sendKeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
                            RemoteControllerClient.sendKeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP);
                            break;
                    }
                    break;
                case R.id.arrow_down:
                    mVibrator01 = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
                    mVibrator01.vibrate(new long[]{100, 25, 100, 25}, -1);
                    switch (Constants.TV_Brand_Number) {
                        case 0://IGRS
                            RemoteCatchpacketClient.sendTCPacket(
                                    Constants.ServerIp,
                                    Constants.DEST_TCPIP_PORT,
                                    "<message id=\"wz-165\" to=\"LED32K600X3D28\" from=\"GT-N7100\"><query xmlns=\"http://www.igrs.org/av/control\">"
                                            + "<command  class=\"input\"  type=\"input\"  param=\"\" ctrl=\"set\" value=\"KEY_DOWN\"/>"
                                            + "<pwd></pwd>"
                                            + "</query>"
                                            + "</message>"
                            );
                            break;
                        case 5:
                            RemoteControllerClient.sendKeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
                            RemoteControllerClient.sendKeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN);
                            break;
                    }
                    break;
                // The back button sends the value KEY_RETURNS on the XML path and KEYCODE_BACK as
                // a key event; the XML name is the exact string the receiver is given, so it must
                // be kept as written.
                case R.id.back:
                    mVibrator01 = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
                    mVibrator01.vibrate(new long[]{100, 25, 100, 25}, -1);
                    switch (Constants.TV_Brand_Number) {
                        case 0://IGRS
                            RemoteCatchpacketClient.sendTCPacket(
                                    Constants.ServerIp,
                                    Constants.DEST_TCPIP_PORT,
                                    "<message id=\"wz-165\" to=\"LED32K600X3D28\" from=\"GT-N7100\"><query xmlns=\"http://www.igrs.org/av/control\">"
                                            + "<command  class=\"input\"  type=\"input\"  param=\"\" ctrl=\"set\" value=\"KEY_RETURNS\"/>"
                                            + "<pwd></pwd>"
                                            + "</query>"
                                            + "</message>"
                            );
                            break;
                        case 5:
                            RemoteControllerClient.sendKeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                            RemoteControllerClient.sendKeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
                            break;
                    }
                    break;
                // The info button's XML uses message id wz-212 instead of the wz-165 used by most
                // other keys; the value is KEY_INFO and the key code is KEYCODE_INFO.
                case R.id.i:
                    mVibrator01 = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
                    mVibrator01.vibrate(new long[]{100, 25, 100, 25}, -1);
                    switch (Constants.TV_Brand_Number) {
                        case 0://IGRS
                            RemoteCatchpacketClient.sendTCPacket(
                                    Constants.ServerIp,
                                    Constants.DEST_TCPIP_PORT,
                                    "<message id=\"wz-212\" to=\"LED32K600X3D28\" from=\"GT-N7100\"><query xmlns=\"http://www.igrs.org/av/control\">"
                                            + "<command  class=\"input\"  type=\"input\"  param=\"\" ctrl=\"set\" value=\"KEY_INFO\"/>"
                                            + "<pwd></pwd>"
                                            + "</query>"
                                            + "</message>"
                            );
                            break;
                        case 5:
                            RemoteControllerClient.sendKeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_INFO);
                            RemoteControllerClient.sendKeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_INFO);
                            break;
                    }
                    break;
                // The resets button sends the value KEY_RESTS in XML and KEYCODE_SETTINGS as a key
                // event; both strings are sent exactly as written.
                case R.id.resets:
                    mVibrator01 = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
                    mVibrator01.vibrate(new long[]{100, 25, 100, 25}, -1);
                    switch (Constants.TV_Brand_Number) {
                        case 0://IGRS
                            RemoteCatchpacketClient.sendTCPacket(
                                    Constants.ServerIp,
                                    Constants.DEST_TCPIP_PORT,
                                    "<message id=\"wz-165\" to=\"LED32K600X3D28\" from=\"GT-N7100\"><query xmlns=\"http://www.igrs.org/av/control\">"
                                            + "<command  class=\"input\"  type=\"input\"  param=\"\" ctrl=\"set\" value=\"KEY_RESTS\"/>"
                                            + "<pwd></pwd>"
                                            + "</query>"
                                            + "</message>"
                            );
                            break;
                        case 5:
                            RemoteControllerClient.sendKeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SETTINGS);
                            RemoteControllerClient.sendKeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SETTINGS);
                            break;
                    }
                    break;
                // The power packet differs from the other keys in its message id and in its to and
                // from attributes, not only in the value KEY_POWER; keep its header as written
                // when editing the shared XML.
                case R.id.powerswitch:
                    mVibrator01 = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
                    mVibrator01.vibrate(new long[]{100, 25, 100, 25}, -1);
                    switch (Constants.TV_Brand_Number) {
                        case 0://IGRS
                            RemoteCatchpacketClient.sendTCPacket(
                                    Constants.ServerIp,
                                    Constants.DEST_TCPIP_PORT,
                                    "<message id=\"9D-579\" to=\"LED32K610X3D6d\" from=\"GT-S7568\"><query xmlns=\"http://www.igrs.org/av/control\">"
                                            + "<command  class=\"input\"  type=\"input\"  param=\"\" ctrl=\"set\" value=\"KEY_POWER\"/>"
                                            + "<pwd></pwd>"
                                            + "</query>"
                                            + "</message>"
                            );
                            break;
                        case 5:
                            // Power goes out as a down and up pair of KEYCODE_POWER like every
                            // other key in this case.
                            RemoteControllerClient.sendKeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_POWER);
                            RemoteControllerClient.sendKeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_POWER);
                            break;
                    }
                    break;
                // Views whose id matches no case are ignored, so they get neither a vibration nor
                // a command.
                default:
                    break;
            }
        }
    };

    /**
     * Handles only the header's right button, which setUp bound to this activity; any other view
     * id matches no case and is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_right1:
                // Same two-pulse vibration pattern as the key buttons, so switching screens feels
                // like a key tap.
                mVibrator01 = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
                mVibrator01.vibrate(new long[]{100, 25, 100, 25}, -1);
                // hasGyroscope was set in setUp; a value of 1 opens RemoteGyro and any other value
                // opens RemoteMouse, so 0 and unexpected values both lead to the mouse screen.
                if (hasGyroscope == 1) {
                    Intent intent = new Intent(RemoteNav.this, RemoteGyro.class);
                    // Both branches start the next screen with the same request code, and the
                    // result is only passed up in onActivityResult.
                    startActivityForResult(intent, FIRST_REQUEST_CODE);
                } else {
                    Intent intent = new Intent(RemoteNav.this, RemoteMouse.class);
                    startActivityForResult(intent, FIRST_REQUEST_CODE);
                }
                break;
        }
    }
}
