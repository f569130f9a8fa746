/*
 * 电视机的替身：代替遥控器要找到并控制的那台电视（这台机器上没有电视）。
 * 只监听本机回环地址 127.0.0.1，没有数据包离开本机：
 *  - Tvmi 协议（RemoteControllerClient）：UDP 端口 62200，回答扫描(0→1)、登录(2→3)和心跳(4→5)，
 *    包用 src/main/res/raw/secret_key 的 AES 密钥加密（与客户端的 R.raw.secret_key 是同一个文件，按路径读取），
 *    客户端不加密时按明文回答；回答发往请求的来源地址和端口。
 *  - 海信的发现（MulticastHelper / ServerScanner）：UDP 端口 5353，收到扫描包后从 5353 回答一个
 *    191 字节的响应：第 44 到 56 个字符是型号，第 79、80 字节是接收指令的 TCP 端口（高位在前）。
 *  - 海信的指令（CatchpacketTCPSender / CatchpacketTCPBSender）：TCP 端口 15333，每个连接一条 IGRS XML 消息。
 * 收到的每个按键、文字、鼠标、触屏、传感器包（以及扫描、登录、心跳、登出等）都记进一个列表，测试用 received() 读取。
 * 客户端要把广播和组播地址的设置（tvme.broadcast、tvme.multicast.hisense、tvme.multicast.skyworth）
 * 指向 127.0.0.1，见 useLoopback()。
 */
package stubs.tv;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Imitates a television on the loopback address by binding two UDP sockets and one TCP server
 * socket and serving each from its own daemon thread, with one more thread for every accepted TCP
 * connection. Every handler turns what arrives into an Event and appends it to one shared list
 * under the instance lock; notifyAll then wakes any await call that is waiting for enough events
 * of one kind. A Tvmi datagram is first tried as AES ciphertext and is accepted when its
 * three-byte header length matches the decrypted bytes; failing that, the raw bytes are checked
 * the same way, and anything else is logged as hex. A reply goes back encrypted only when the
 * request was encrypted. The key file is read before any socket is bound, so a missing file fails
 * construction with an IOException. stop clears the running flag and closes the sockets, which
 * makes the blocked receive and accept calls throw and so ends the serving threads.
 */
public final class StubTv {

	/** Tvmi 协议的默认 UDP 端口（ClientConfig.port 的默认值） */
	public static final int TVMI_PORT = 62200;
	/** 海信发现的 UDP 端口（MulticastHelper 发往此端口） */
	public static final int DISCOVERY_PORT = 5353;
	/** 海信接收指令的默认 TCP 端口（Hisense_600D.DEST_TCPIP_PORT） */
	public static final int COMMAND_PORT = 15333;
	/** 密钥文件，相对于项目目录 */
	public static final String KEY_FILE = "src/main/res/raw/secret_key";

	/** 扫描和登录回答里的电视名称 */
	public static final String NAME = "TVME替身电视";
	/** 发现响应里的型号，正好 13 个字符（ServerScanner 取第 44 到 56 个字符） */
	public static final String MODEL = "LED32K610X3D6";
	/** 登录回答里的屏幕尺寸 */
	public static final int WIDTH = 1920;
	public static final int HEIGHT = 1080;

	/** 记下的包的种类 */
	public enum Kind {
		/** Tvmi 扫描(0) */
		SCAN,
		/** Tvmi 登录(2)：text 为手机ID，code 为频道列表版本 */
		LOGIN,
		/** Tvmi 心跳(4) */
		HEARTBEAT,
		/** Tvmi 登出(18) */
		LOGOUT,
		/** 按键：Tvmi(8) 的 action 和 code；海信的 key 为 value 属性，如 KEY_OK */
		KEY,
		/** Tvmi 红外按键(10)：action 和 code */
		IR_KEY,
		/** 文字：Tvmi(12) 或海信 SEND_EDIT_CONTENT$ 之后的文字 */
		TEXT,
		/** 鼠标：Tvmi(6) 的 action、x、y；海信 REL_ 移动（key 为 REL，x、y 为偏移）或鼠标键（key 为 KEY_LEFTMOUSEKEYS 等） */
		MOUSE,
		/** Tvmi 触屏(14)：action、x、y，code 为 pointerIndex */
		TOUCH,
		/** Tvmi 传感器(16)：code 为传感器类型，action 为精度，values 为数值 */
		SENSOR,
		/** Tvmi 切换频道(20)：code 为频道号 */
		SWITCH_CHANNEL,
		/** Tvmi 请求频道列表(22) */
		CHANNEL_LIST,
		/** 海信发现包 */
		DISCOVERY,
		/** 海信的其他 IGRS 消息（key 为 value 属性），或无法识别的包（text 为原文或十六进制） */
		OTHER
	}

	/** 收到的一个包 */
	public static final class Event {
		/** 种类 */
		public final Kind kind;
		/** "tvmi" 或 "hisense" */
		public final String protocol;
		/** 海信指令的 value 属性（KEY_OK、REL、KEY_LEFTMOUSEKEYS…），Tvmi 为 null */
		public final String key;
		/** 按键/鼠标/触屏的动作（0 按下，1 抬起，2 移动），传感器的精度 */
		public final int action;
		/** 键值、传感器类型、频道号、频道列表版本或触屏编号 */
		public final int code;
		/** 文字或手机ID */
		public final String text;
		public final float x;
		public final float y;
		/** 传感器数值 */
		public final float[] values;
		/** 是否用 AES 加密（Tvmi） */
		public final boolean encrypted;

		Event(Kind kind, String protocol, String key, int action, int code, String text, float x, float y,
				float[] values, boolean encrypted) {
			this.kind = kind;
			this.protocol = protocol;
			this.key = key;
			this.action = action;
			this.code = code;
			this.text = text;
			this.x = x;
			this.y = y;
			this.values = values;
			this.encrypted = encrypted;
		}

		@Override
		public String toString() {
			return kind + "[" + protocol + (key != null ? " key=" + key : "") + " action=" + action + " code=" + code
					+ (text != null ? " text=" + text : "") + " x=" + x + " y=" + y
					+ (values != null ? " values=" + Arrays.toString(values) : "") + (encrypted ? " aes" : "") + "]";
		}
	}

	private final List<Event> events = new ArrayList<Event>();
	private final SecretKeySpec key;
	private final DatagramSocket tvmiSocket;
	private final DatagramSocket discoverySocket;
	private final ServerSocket commandSocket;
	private volatile boolean answerHeartbeat = true;
	private volatile boolean running = true;

	private StubTv(int tvmiPort, int discoveryPort, int commandPort) throws IOException {
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		key = new SecretKeySpec(Files.readAllBytes(new File(KEY_FILE).toPath()), "AES");
		tvmiSocket = new DatagramSocket(new InetSocketAddress(lo, tvmiPort));
		discoverySocket = new DatagramSocket(new InetSocketAddress(lo, discoveryPort));
		commandSocket = new ServerSocket();
		commandSocket.bind(new InetSocketAddress(lo, commandPort));
		thread("StubTv Tvmi", new Runnable() {
			public void run() {
				serveTvmi();
			}
		});
		thread("StubTv Discovery", new Runnable() {
			public void run() {
				serveDiscovery();
			}
		});
		thread("StubTv Commands", new Runnable() {
			public void run() {
				serveCommands();
			}
		});
	}

	/** 在默认端口（62200、5353、15333）上启动 */
	public static StubTv start() throws IOException {
		return start(TVMI_PORT, DISCOVERY_PORT, COMMAND_PORT);
	}

	/** 在指定端口上启动；端口为 0 时任选 */
	public static StubTv start(int tvmiPort, int discoveryPort, int commandPort) throws IOException {
		return new StubTv(tvmiPort, discoveryPort, commandPort);
	}

	/** 把客户端的广播和组播地址设置都指向 127.0.0.1 */
	public static void useLoopback() {
		System.setProperty("tvme.broadcast", "127.0.0.1");
		System.setProperty("tvme.multicast.hisense", "127.0.0.1");
		System.setProperty("tvme.multicast.skyworth", "127.0.0.1");
	}

	public int tvmiPort() {
		return tvmiSocket.getLocalPort();
	}

	public int discoveryPort() {
		return discoverySocket.getLocalPort();
	}

	public int commandPort() {
		return commandSocket.getLocalPort();
	}

	/** false 时不再回答心跳，模拟电视断开 */
	public void setAnswerHeartbeat(boolean answer) {
		answerHeartbeat = answer;
	}

	/** 到目前为止收到的全部包，按到达顺序 */
	public synchronized List<Event> received() {
		return new ArrayList<Event>(events);
	}

	/** 到目前为止收到的某一种包 */
	public synchronized List<Event> received(Kind kind) {
		List<Event> result = new ArrayList<Event>();
		for (Event e : events) {
			if (e.kind == kind) {
				result.add(e);
			}
		}
		return result;
	}

	/** 等到某一种包至少收到 count 个或超时，返回这一种包 */
	public synchronized List<Event> await(Kind kind, int count, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (received(kind).size() < count) {
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				break;
			}
			wait(left);
		}
		return received(kind);
	}

	/** 清空记录 */
	public synchronized void clear() {
		events.clear();
	}

	/** 停止并释放端口 */
	public void stop() {
		running = false;
		close();
	}

	private void close() {
		tvmiSocket.close();
		discoverySocket.close();
		try {
			commandSocket.close();
		} catch (IOException e) {
		}
	}

	private synchronized void log(Event e) {
		events.add(e);
		notifyAll();
	}

	private static void thread(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	// ================================ Tvmi ==================================//

	private void serveTvmi() {
		byte[] buf = new byte[65507];
		while (running) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				tvmiSocket.receive(p);
			} catch (IOException e) {
				return;
			}
			byte[] data = Arrays.copyOfRange(p.getData(), p.getOffset(), p.getOffset() + p.getLength());
			boolean encrypted = false;
			byte[] clear = decrypt(data);
			if (clear != null && wellFormed(clear)) {
				encrypted = true;
			} else if (wellFormed(data)) {
				clear = data;
			} else {
				log(new Event(Kind.OTHER, "tvmi", null, 0, 0, hex(data), 0, 0, null, false));
				continue;
			}
			byte[] reply = handleTvmi(clear, encrypted);
			if (reply != null) {
				if (encrypted) {
					reply = encrypt(reply);
				}
				try {
					tvmiSocket.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
				} catch (IOException e) {
				}
			}
		}
	}

	/** 头部的长度字段与实际字节数一致 */
	private static boolean wellFormed(byte[] data) {
		return data.length >= 3 && (((data[1] & 0xff) << 8) | (data[2] & 0xff)) == data.length - 3;
	}

	/** 记下一个客户端包，返回要回答的明文包（没有回答时为 null） */
	private byte[] handleTvmi(byte[] data, boolean aes) {
		ByteBuffer b = ByteBuffer.wrap(data, 3, data.length - 3);
		String t = "tvmi";
		switch (data[0]) {
		case 0:
			log(new Event(Kind.SCAN, t, null, 0, 0, null, 0, 0, null, aes));
			return withName((byte) 1, 0);
		case 2: {
			byte[] id = new byte[b.get() & 0xff];
			b.get(id);
			int version = b.getInt();
			log(new Event(Kind.LOGIN, t, null, 0, version, new String(id, StandardCharsets.UTF_8), 0, 0, null, aes));
			byte[] reply = withName((byte) 3, 4);
			ByteBuffer.wrap(reply, reply.length - 4, 4).putShort((short) WIDTH).putShort((short) HEIGHT);
			return reply;
		}
		case 4:
			log(new Event(Kind.HEARTBEAT, t, null, 0, 0, null, 0, 0, null, aes));
			return answerHeartbeat ? new byte[] { 5, 0, 0 } : null;
		case 6: {
			int action = b.get();
			log(new Event(Kind.MOUSE, t, null, action, 0, null, b.getFloat(), b.getFloat(), null, aes));
			return null;
		}
		case 8:
		case 10: {
			int action = b.get();
			log(new Event(data[0] == 8 ? Kind.KEY : Kind.IR_KEY, t, null, action, b.getShort(), null, 0, 0, null, aes));
			return null;
		}
		case 12: {
			byte[] text = new byte[b.getShort() & 0xffff];
			b.get(text);
			log(new Event(Kind.TEXT, t, null, 0, 0, new String(text, StandardCharsets.UTF_8), 0, 0, null, aes));
			return null;
		}
		case 14: {
			int pointerIndex = b.get();
			b.get();
			int action = b.get();
			log(new Event(Kind.TOUCH, t, null, action, pointerIndex, null, b.getFloat(), b.getFloat(), null, aes));
			return null;
		}
		case 16: {
			int sensorType = b.get();
			int accuracy = b.get();
			float[] values = new float[b.get() & 0xff];
			for (int i = 0; i < values.length; i++) {
				values[i] = b.getFloat();
			}
			log(new Event(Kind.SENSOR, t, null, accuracy, sensorType, null, 0, 0, values, aes));
			return null;
		}
		case 18:
			log(new Event(Kind.LOGOUT, t, null, 0, 0, null, 0, 0, null, aes));
			return null;
		case 20:
			log(new Event(Kind.SWITCH_CHANNEL, t, null, 0, b.getShort(), null, 0, 0, null, aes));
			return null;
		case 22:
			log(new Event(Kind.CHANNEL_LIST, t, null, 0, 0, null, 0, 0, null, aes));
			return null;
		default:
			log(new Event(Kind.OTHER, t, null, 0, data[0], hex(data), 0, 0, null, aes));
			return null;
		}
	}

	/** 头部 + 1 个字节名称长度 + 名称 + extra 个空字节 */
	private static byte[] withName(byte type, int extra) {
		byte[] name = NAME.getBytes(StandardCharsets.UTF_8);
		int len = 1 + name.length + extra;
		byte[] p = new byte[3 + len];
		p[0] = type;
		p[1] = (byte) (len >> 8);
		p[2] = (byte) len;
		p[3] = (byte) name.length;
		System.arraycopy(name, 0, p, 4, name.length);
		return p;
	}

	private byte[] decrypt(byte[] data) {
		if (data.length == 0 || data.length % 16 != 0) {
			return null;
		}
		try {
			Cipher c = Cipher.getInstance("AES");
			c.init(Cipher.DECRYPT_MODE, key);
			return c.doFinal(data);
		} catch (Exception e) {
			return null;
		}
	}

	private byte[] encrypt(byte[] data) {
		try {
			Cipher c = Cipher.getInstance("AES");
			c.init(Cipher.ENCRYPT_MODE, key);
			return c.doFinal(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ================================ 海信 ==================================//

	private void serveDiscovery() {
		byte[] buf = new byte[1024];
		while (running) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				discoverySocket.receive(p);
			} catch (IOException e) {
				return;
			}
			log(new Event(Kind.DISCOVERY, "hisense", null, 0, 0,
					hex(Arrays.copyOfRange(p.getData(), p.getOffset(), p.getOffset() + p.getLength())), 0, 0, null, false));
			byte[] reply = discoveryReply();
			try {
				discoverySocket.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 191 字节的发现响应：前 44 个字符为说明，44 到 56 为型号，79、80 字节为 TCP 端口（高位在前），
	 * 其余为 ASCII 填充，首尾都不是空白（客户端会 trim）。
	 */
	private byte[] discoveryReply() {
		byte[] r = new byte[191];
		Arrays.fill(r, (byte) '.');
		byte[] head = "IGRS-STUB-TV _igrs._tcp.local reply model=:".getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(head, 0, r, 0, Math.min(head.length, 44));
		System.arraycopy(MODEL.getBytes(StandardCharsets.US_ASCII), 0, r, 44, 13);
		int port = commandPort();
		r[79] = (byte) (port >> 8);
		r[80] = (byte) port;
		return r;
	}

	private static final Pattern VALUE = Pattern.compile("value=\"(.*)\"\\s*/>", Pattern.DOTALL);
	private static final Pattern REL = Pattern.compile("REL_([0-9A-Fa-f]{4})_([0-9A-Fa-f]{4})");

	private void serveCommands() {
		while (running) {
			final Socket s;
			try {
				s = commandSocket.accept();
			} catch (IOException e) {
				return;
			}
			thread("StubTv Command", new Runnable() {
				public void run() {
					try {
						InputStream in = s.getInputStream();
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						byte[] buf = new byte[4096];
						int n;
						while ((n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
						}
						handleCommand(new String(out.toByteArray(), StandardCharsets.UTF_8).trim());
					} catch (IOException e) {
					} finally {
						try {
							s.close();
						} catch (IOException e) {
						}
					}
				}
			});
		}
	}

	/** 记下一条 IGRS 消息 */
	private void handleCommand(String xml) {
		String h = "hisense";
		Matcher m = VALUE.matcher(xml);
		if (!m.find()) {
			log(new Event(Kind.OTHER, h, null, 0, 0, xml, 0, 0, null, false));
			return;
		}
		String value = m.group(1);
		if (value.startsWith("SEND_EDIT_CONTENT$")) {
			log(new Event(Kind.TEXT, h, "SEND_EDIT_CONTENT", 0, 0, unescape(value.substring("SEND_EDIT_CONTENT$".length())),
					0, 0, null, false));
			return;
		}
		Matcher rel = REL.matcher(value);
		if (rel.matches()) {
			short dx = (short) Integer.parseInt(rel.group(1), 16);
			short dy = (short) Integer.parseInt(rel.group(2), 16);
			log(new Event(Kind.MOUSE, h, "REL", 2, 0, null, dx, dy, null, false));
		} else if (value.endsWith("MOUSEKEYS")) {
			log(new Event(Kind.MOUSE, h, value, 0, 0, null, 0, 0, null, false));
		} else if (value.startsWith("KEY")) {
			log(new Event(Kind.KEY, h, value, 0, 0, null, 0, 0, null, false));
		} else {
			log(new Event(Kind.OTHER, h, value, 0, 0, xml, 0, 0, null, false));
		}
	}

	private static String unescape(String s) {
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'")
				.replace("&amp;", "&");
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte v : b) {
			sb.append(String.format("%02X", v));
		}
		return sb.toString();
	}
}
