/*
 * TVME 服务端的替身：代替代码里点名的几台服务器（www.tvservice.example、www.service.example、
 * www.api-host.example 以及图片主机），它们在测试和启动器里无法访问。
 * 这是一个只监听本机回环地址的小 HTTP 服务，客户端经 JVM 的 http.proxyHost / http.proxyPort 把请求送来，
 * 请求行里带的是原来的绝对地址，这里只按路径分发：/api/<模块>/<xxxAction>!<操作>.do。
 * 所有回答都由 data.json（频道、节目单模板、影视、明星、剧照、评论、地区、榜单）和此前请求存下的东西
 * （帐号、已发的验证码、会话、收藏、反馈、好友）算出来，按客户端的约定作答（BaseApi.requestApi）：
 * 返回对象的操作回答该 bean 的 JSON，返回 Integer 的操作回答 {"responsecode":N}，成功为 11000。
 * 以 .png/.jpg 结尾的图片地址一律回答一张按地址取色的纯色 PNG。
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class StubServer {

	// 返回码（客户端 APIFilter 的约定）
	static final int SUCCESS = 11000;
	static final int SESSION_EXPIRED = 10002;
	static final int PARAM_ERROR = 10003;
	static final int CODE_EXPIRED = 10101;
	static final int CODE_WRONG = 10102;
	static final int NOT_BOUND = 11001;
	static final int NOT_REGISTERED = 11002;
	static final int USER_EXISTS = 12001;
	static final int WRONG_PASSWORD = 12002;
	static final int ALREADY_BOUND = 12003;
	static final int NO_DATA = 12006;

	/** 会话闲置多久过期 */
	static final long SESSION_TTL = 30 * 60 * 1000L;
	/** 验证码有效期 */
	static final long CODE_TTL = 5 * 60 * 1000L;
	static final String PHONE = "TYPE_PHONE";
	/** 节目编号 = 距此日的天数 * 10000 + 频道序号 * 100 + 当天第几条 */
	static final LocalDate BASE_DAY = LocalDate.of(2020, 1, 1);

	private static final DateTimeFormatter FULL = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("HH:mm");
	private static final Pattern SIZE = Pattern.compile("/(\\d{2,4})x(\\d{2,4})/");
	private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");
	private static final String[] EVENT_FIELDS = {"category", "content", "cntid", "eventname", "duration", "stars", "year", "picfileurl", "playurl", "grade"};
	private static final String[] STAR_FIELDS = {"name", "fileurl", "starid", "job", "description", "birthplace", "birthdate"};

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final SecureRandom random = new SecureRandom();
	private final HttpServer http;
	private final ExecutorService executor;

	// 数据文件
	private final JsonObject data;
	private final List<JsonObject> channels = new ArrayList<JsonObject>();
	private final Map<String, JsonObject> movies = new LinkedHashMap<String, JsonObject>();
	private final Map<String, JsonObject> stars = new LinkedHashMap<String, JsonObject>();

	// 此前请求存下的东西
	private final Map<String, Long> sessions = new HashMap<String, Long>();
	private final Map<String, String> guests = new HashMap<String, String>();
	/** 会话 → 设备 imei，设备 imei → 在它上面登录的用户：取消收藏只带 collectId，凭会话认人 */
	private final Map<String, String> sessionDevices = new HashMap<String, String>();
	private final Map<String, String> deviceUsers = new HashMap<String, String>();
	private final Map<String, Code> codes = new HashMap<String, Code>();
	private final Map<String, UserRec> users = new LinkedHashMap<String, UserRec>();
	private final List<CollectRec> collects = new ArrayList<CollectRec>();
	private final List<String> feedbacks = new ArrayList<String>();
	private final Map<String, JsonArray> friends = new HashMap<String, JsonArray>();
	private int nextUserId = 10001;
	private int nextGuestId = 900001;

	/** 发出的验证码 */
	private static final class Code {
		final String code;
		final long issued;

		Code(String code, long issued) {
			this.code = code;
			this.issued = issued;
		}
	}

	/** 注册用户 */
	private static final class UserRec {
		String userid, password, nickname, email, gender, location;
		int age;
		/** 帐号类型(AccountType) → 第三方 id，手机号也在这里 */
		final Map<String, String> thirds = new LinkedHashMap<String, String>();
	}

	/** 收藏；收藏 id 就是节目编号（客户端取消收藏时发的是节目编号），在一个用户的收藏里唯一 */
	private static final class CollectRec {
		String userid;
		int eventnumber;
	}

	/** 某频道某天的一条节目 */
	private static final class Slot {
		JsonObject channel, entry;
		LocalDate day;
		LocalDateTime start, end;
		int number;
	}

	/** 参数缺失或格式不对 */
	private static final class BadParam extends RuntimeException {
	}

	private StubServer(int port, JsonObject data) throws IOException {
		this.data = data;
		for (JsonElement e : data.getAsJsonArray("channels")) {
			channels.add(e.getAsJsonObject());
		}
		for (JsonElement e : data.getAsJsonArray("movies")) {
			movies.put(str(e.getAsJsonObject(), "cntid"), e.getAsJsonObject());
		}
		for (JsonElement e : data.getAsJsonArray("stars")) {
			stars.put(str(e.getAsJsonObject(), "starid"), e.getAsJsonObject());
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "StubServer");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(executor);
		http.createContext("/", this::handle);
		http.start();
	}

	/**
	 * 在本机回环地址上启动，port 为 0 时取空闲端口。数据文件依次找：系统属性 tvme.stub.data、
	 * classpath 上的 stubs/server/data.json、当前目录下的 stubs/server/data.json。
	 */
	public static StubServer start(int port) throws IOException {
		String path = System.getProperty("tvme.stub.data");
		InputStream in = null;
		if (path != null) {
			in = Files.newInputStream(new File(path).toPath());
		} else {
			in = StubServer.class.getResourceAsStream("/stubs/server/data.json");
			if (in == null) {
				in = Files.newInputStream(new File("stubs/server/data.json").toPath());
			}
		}
		try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			return new StubServer(port, JsonParser.parseReader(reader).getAsJsonObject());
		}
	}

	/** 让本 JVM 的 HTTP 请求都经由 127.0.0.1:port 发出 */
	public static void useAsProxy(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		System.clearProperty("http.nonProxyHosts");
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	/** 最近一次发给该手机号的验证码（代替短信），没有则为 null */
	public synchronized String verificationCode(String phone) {
		Code c = codes.get(phone);
		return c == null ? null : c.code;
	}

	/** 收到的意见反馈，按到达先后 */
	public synchronized List<String> feedbacks() {
		return new ArrayList<String>(feedbacks);
	}

	/** 用法：StubServer [端口]，默认 8080 */
	public static void main(String[] args) throws IOException {
		StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("StubServer listening on 127.0.0.1:" + server.port());
		// 执行线程都是守护线程，主线程留着让服务一直跑
		try {
			Thread.currentThread().join();
		} catch (InterruptedException e) {
			server.stop();
		}
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String lower = path.toLowerCase();
			// An image host answers with the picture stored at the address. Here the address is
			// never looked up: any path ending in .png, .jpg, .jpeg or .gif gets a generated
			// single-colour PNG from png(path), and the content type is image/png even for .jpg
			// and .gif.
			if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".gif")) {
				send(ex, 200, "image/png", png(path));
				return;
			}
			int bang = path.indexOf('!');
			JsonElement answer = null;
			if (path.startsWith("/api/") && bang > 0 && path.endsWith(".do")) {
				Map<String, String> params = params(ex);
				synchronized (this) {
					try {
						answer = answer(path.substring(bang + 1, path.length() - 3), params);
					} catch (BadParam e) {
						answer = code(PARAM_ERROR);
					}
				}
			}
			if (answer == null) {
				send(ex, 404, "text/plain", ("no such operation: " + path).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "application/json;charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
	}

	/** 查询串和请求体（表单或 multipart）里的参数，名字不分大小写 */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		form(ex.getRequestURI().getRawQuery(), p);
		byte[] body = ex.getRequestBody().readAllBytes();
		String raw = new String(body, StandardCharsets.ISO_8859_1);
		if (raw.startsWith("--")) {
			// NetworkManager.upload 发的 multipart：按第一行的分隔符拆开
			String boundary = raw.substring(0, raw.indexOf("\r\n"));
			for (String part : raw.split(Pattern.quote(boundary))) {
				int h = part.indexOf("\r\n\r\n");
				if (h < 0) {
					continue;
				}
				String head = part.substring(0, h);
				Matcher m = PART_NAME.matcher(head);
				if (!m.find() || head.contains("filename=")) {
					continue;
				}
				String value = part.substring(h + 4);
				if (value.endsWith("\r\n")) {
					value = value.substring(0, value.length() - 2);
				}
				p.put(m.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		} else {
			form(new String(body, StandardCharsets.UTF_8), p);
		}
		return p;
	}

	private static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			if (!name.isEmpty()) {
				p.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
	}

	/** 按地址取色、按地址里的 /宽x高/ 取大小的纯色 PNG */
	static byte[] png(String path) throws IOException {
		int w = 64, h = 64;
		Matcher m = SIZE.matcher(path);
		if (m.find()) {
			w = Math.min(800, Integer.parseInt(m.group(1)));
			h = Math.min(800, Integer.parseInt(m.group(2)));
		} else if (path.contains("/original/")) {
			w = 480;
			h = 360;
		}
		int rgb = path.hashCode();
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
			byte[] row = new byte[1 + 3 * w];
			for (int x = 0; x < w; x++) {
				row[1 + 3 * x] = (byte) (64 + ((rgb >> 16) & 0x7f));
				row[2 + 3 * x] = (byte) (64 + ((rgb >> 8) & 0x7f));
				row[3 + 3 * x] = (byte) (64 + (rgb & 0x7f));
			}
			for (int y = 0; y < h; y++) {
				z.write(row);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(out);
		d.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream hd = new DataOutputStream(ihdr);
		hd.writeInt(w);
		hd.writeInt(h);
		hd.write(new byte[] {8, 2, 0, 0, 0});
		chunk(d, "IHDR", ihdr.toByteArray());
		chunk(d, "IDAT", pixels.toByteArray());
		chunk(d, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(DataOutputStream d, String type, byte[] body) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(body);
		d.writeInt(body.length);
		d.write(t);
		d.write(body);
		d.writeInt((int) crc.getValue());
	}

	// ---------------------------------------------------------------- 分发

	private JsonElement answer(String op, Map<String, String> p) {
		if (op.equals("init")) {
			return init(p);
		}
		// 其余操作都要有效会话，否则回 10002，客户端会重新 init 再请求一次
		String sid = p.get("sessionId");
		Long last = sid == null ? null : sessions.get(sid);
		long now = System.currentTimeMillis();
		if (last == null || now - last > SESSION_TTL) {
			if (sid != null) {
				sessions.remove(sid);
			}
			return code(SESSION_EXPIRED);
		}
		sessions.put(sid, now);
		switch (op) {
		// common/loginAction
		case "getVerificationNumber":
			return issueCode(req(p, "moble"));
		case "registerPhone":
			return signedIn(sid, registerPhone(p));
		case "loginPhone":
			return signedIn(sid, loginPhone(p));
		case "loginPhone_new":
			return signedIn(sid, loginPhoneNew(p));
		case "forgetPassword":
			return forgetPassword(p);
		case "bindThrid":
			return bindThrid(p);
		case "loginThrid":
			return signedIn(sid, loginThrid(p));
		// user、friend、area、feedback
		case "saveUserInfo":
			return saveUserInfo(p);
		case "uploadFriend":
			return uploadFriend(p);
		case "findAreas": {
			JsonObject o = new JsonObject();
			o.add("childs", data.get("areas"));
			return o;
		}
		case "saveFeedback":
			feedbacks.add(req(p, "content"));
			return code(SUCCESS);
		// channel/channelAction
		case "findChannelTypes": {
			JsonObject o = new JsonObject();
			o.add("data", data.get("channelTypes"));
			return o;
		}
		case "findMomentInfo":
		case "findMomentInfo_new":
			return momentInfo(p);
		case "findEventsByChannel":
			return eventsByChannel(p);
		// collect/collectAction
		case "saveCollectEvent":
			return saveCollect(req(p, "userId"), req(p, "eventid"));
		case "findCollect":
			return findCollect(req(p, "userId"));
		case "removeCollectEvent":
			return removeCollect(deviceUsers.get(sessionDevices.get(sid)), req(p, "collectId"));
		// search/searchAction
		case "search":
		case "search_new":
			return search(p);
		case "searchRecommend":
			return recommends(p);
		// event/eventAction 与 top/topAction（客户端把明星、剧照类操作发到 topAction，这里只认操作名）
		case "findEventInfo":
			return eventInfo(p);
		case "findStarWorks":
			return starWorks(p);
		case "findStagephotoPhotos":
			return stagePhotos(p);
		case "findperformerList":
			return performerList(p);
		case "findPhotosCollection":
			return photosCollection(p);
		case "findperformerInfo": {
			JsonObject star = stars.get(req(p, "starid"));
			return star == null ? code(NO_DATA) : starJson(star, true);
		}
		case "findperformerPhotos":
			return performerPhotos(p);
		case "findTopTypes":
			return topTypes(p);
		case "findTopsByType":
			return topsByType(p);
		// comment/commentAction
		case "findComments":
			return comments(p);
		default:
			return null;
		}
	}

	// ---------------------------------------------------------------- 会话与帐号

	private JsonElement init(Map<String, String> p) {
		String imei = req(p, "imei");
		String sid = String.format("%016x%016x", random.nextLong(), random.nextLong());
		sessions.put(sid, System.currentTimeMillis());
		sessionDevices.put(sid, imei);
		// 未登录设备的游客 id，同一 imei 不变
		String guest = guests.get(imei);
		if (guest == null) {
			guest = String.valueOf(nextGuestId++);
			guests.put(imei, guest);
		}
		JsonObject o = new JsonObject();
		o.addProperty("userId", guest);
		o.addProperty("sessionId", sid);
		return o;
	}

	private JsonElement issueCode(String phone) {
		if (!phone.matches("\\d{5,20}")) {
			return code(PARAM_ERROR);
		}
		String c = String.format("%04d", random.nextInt(10000));
		codes.put(phone, new Code(c, System.currentTimeMillis()));
		// The code is never sent by SMS as a real verification service would send it. It is
		// printed to standard output and kept in codes, so a test reads it back through
		// verificationCode(phone). A new request for the same phone replaces the earlier code.
		System.out.println("[StubServer] 短信 → " + phone + "：【示例传媒】您的验证码是 " + c + "，5分钟内有效。");
		return code(SUCCESS);
	}

	/** 0 表示验证码对；未发过或已过期 10101，不对 10102。对了就作废 */
	private int useCode(String phone, String given) {
		Code c = codes.get(phone);
		if (c == null || System.currentTimeMillis() - c.issued > CODE_TTL) {
			return CODE_EXPIRED;
		}
		if (!c.code.equals(given)) {
			return CODE_WRONG;
		}
		codes.remove(phone);
		return 0;
	}

	private UserRec byThird(String type, String thirdId) {
		for (UserRec u : users.values()) {
			if (thirdId.equals(u.thirds.get(type))) {
				return u;
			}
		}
		return null;
	}

	private UserRec newUser(String nickname) {
		UserRec u = new UserRec();
		u.userid = String.valueOf(nextUserId++);
		u.nickname = nickname;
		users.put(u.userid, u);
		return u;
	}

	/** User bean */
	private JsonObject userJson(UserRec u) {
		JsonObject o = new JsonObject();
		o.addProperty("status", "1");
		o.addProperty("age", u.age);
		o.addProperty("email", u.email);
		o.addProperty("gender", u.gender);
		o.addProperty("location", u.location);
		o.addProperty("nickname", u.nickname);
		o.addProperty("phone", u.thirds.get(PHONE));
		o.addProperty("userid", u.userid);
		JsonArray thirds = new JsonArray();
		for (Map.Entry<String, String> t : u.thirds.entrySet()) {
			// AccountInfo bean
			JsonObject a = new JsonObject();
			a.addProperty("name", u.nickname);
			a.addProperty("userId", u.userid);
			a.addProperty("thirdid", t.getValue());
			a.addProperty("type", t.getKey());
			thirds.add(a);
		}
		o.add("thirds", thirds);
		return o;
	}

	/** 登录、注册成功（回答的是 User）时，记下这台设备上的用户 */
	private JsonElement signedIn(String sid, JsonElement answer) {
		JsonElement userid = answer.getAsJsonObject().get("userid");
		if (userid != null) {
			deviceUsers.put(sessionDevices.get(sid), userid.getAsString());
		}
		return answer;
	}

	private JsonElement registerPhone(Map<String, String> p) {
		String phone = req(p, "thirdId");
		String password = req(p, "password");
		String given = req(p, "verificationNumber");
		if (byThird(PHONE, phone) != null) {
			return code(USER_EXISTS);
		}
		int c = useCode(phone, given);
		if (c != 0) {
			return code(c);
		}
		String nick = p.get("nickName");
		UserRec u = newUser(nick == null || nick.isEmpty() ? phone : nick);
		u.password = password;
		u.thirds.put(PHONE, phone);
		return userJson(u);
	}

	private JsonElement loginPhone(Map<String, String> p) {
		UserRec u = byThird(PHONE, req(p, "thirdId"));
		if (u == null) {
			return code(NOT_REGISTERED);
		}
		if (u.password == null || !u.password.equals(req(p, "password"))) {
			return code(WRONG_PASSWORD);
		}
		return userJson(u);
	}

	private JsonElement loginPhoneNew(Map<String, String> p) {
		String phone = req(p, "thirdId");
		String given = req(p, "verificationNumber");
		UserRec u = byThird(PHONE, phone);
		if (u == null) {
			return code(NOT_BOUND);
		}
		int c = useCode(phone, given);
		return c != 0 ? code(c) : userJson(u);
	}

	private JsonElement forgetPassword(Map<String, String> p) {
		String phone = req(p, "thirdId");
		String given = req(p, "verificationNumber");
		String password = req(p, "password");
		UserRec u = byThird(PHONE, phone);
		if (u == null) {
			return code(NOT_BOUND);
		}
		int c = useCode(phone, given);
		if (c != 0) {
			return code(c);
		}
		u.password = password;
		return code(SUCCESS);
	}

	private JsonElement bindThrid(Map<String, String> p) {
		String type = req(p, "loginType");
		String third = req(p, "thirdId");
		UserRec u = users.get(req(p, "userId"));
		if (u == null) {
			return code(NOT_REGISTERED);
		}
		UserRec owner = byThird(type, third);
		if (owner == u) {
			return code(ALREADY_BOUND);
		}
		if (owner != null) {
			return code(USER_EXISTS);
		}
		if (PHONE.equals(type)) {
			// 绑手机要验证码
			int c = useCode(third, req(p, "verificationNumber"));
			if (c != 0) {
				return code(c);
			}
		}
		u.thirds.put(type, third);
		return code(SUCCESS);
	}

	private JsonElement loginThrid(Map<String, String> p) {
		String type = req(p, "loginType");
		String third = req(p, "thirdId");
		if (PHONE.equals(type)) {
			// 手机号只能凭密码或验证码登录
			return code(PARAM_ERROR);
		}
		UserRec u = byThird(type, third);
		if (u == null) {
			// 第三方帐号首次登录即注册
			String nick = p.get("nickName");
			u = newUser(nick == null || nick.isEmpty() ? third : nick);
			u.thirds.put(type, third);
		}
		return userJson(u);
	}

	private JsonElement saveUserInfo(Map<String, String> p) {
		UserRec u = users.get(req(p, "userid"));
		if (u == null) {
			return code(NOT_REGISTERED);
		}
		if (p.containsKey("age")) {
			u.age = intParam(p, "age", 0);
		}
		if (p.containsKey("nickname")) {
			u.nickname = p.get("nickname");
		}
		if (p.containsKey("email")) {
			u.email = p.get("email");
		}
		if (p.containsKey("gender")) {
			u.gender = p.get("gender");
		}
		if (p.containsKey("location")) {
			u.location = p.get("location");
		}
		return code(SUCCESS);
	}

	/** data 是 Friend 的 JSON 数组（或 {"data":[...]}）；回答同一批好友，已是本站用户的 status 为 2 并带上 userid */
	private JsonElement uploadFriend(Map<String, String> p) {
		String userid = req(p, "userid");
		if (!users.containsKey(userid)) {
			return code(NOT_REGISTERED);
		}
		JsonArray list;
		try {
			JsonElement e = JsonParser.parseString(req(p, "data"));
			list = e.isJsonArray() ? e.getAsJsonArray() : e.getAsJsonObject().getAsJsonArray("data");
		} catch (RuntimeException e) {
			return code(PARAM_ERROR);
		}
		if (list == null) {
			return code(PARAM_ERROR);
		}
		JsonArray result = new JsonArray();
		for (JsonElement e : list) {
			JsonObject f = e.getAsJsonObject().deepCopy();
			String type = str(f, "type");
			String third = str(f, "thirdid");
			UserRec u = type == null || third == null ? null : byThird(type, third);
			f.addProperty("status", u == null ? 0 : 2);
			if (u != null) {
				f.addProperty("userid", u.userid);
			}
			result.add(f);
		}
		friends.put(userid, result);
		JsonObject o = new JsonObject();
		o.add("data", result);
		return o;
	}

	// ---------------------------------------------------------------- 节目单

	/** 节目单的日子范围：今天加 scheduleDays[0] 到今天加 scheduleDays[1] */
	private boolean inWindow(LocalDate day) {
		JsonArray range = data.getAsJsonArray("scheduleDays");
		LocalDate today = LocalDate.now();
		return !day.isBefore(today.plusDays(range.get(0).getAsInt())) && !day.isAfter(today.plusDays(range.get(1).getAsInt()));
	}

	/** 某频道某天的全部节目，来自该频道的节目单模板（按日子轮换） */
	private List<Slot> daySlots(int ci, LocalDate day) {
		JsonObject ch = channels.get(ci);
		JsonArray variants = data.getAsJsonObject("schedules").getAsJsonArray(str(ch, "schedule"));
		long dayNum = day.toEpochDay() - BASE_DAY.toEpochDay();
		JsonArray entries = variants.get((int) Math.floorMod(dayNum, (long) variants.size())).getAsJsonArray();
		List<Slot> list = new ArrayList<Slot>();
		for (int i = 0; i < entries.size(); i++) {
			Slot s = new Slot();
			s.channel = ch;
			s.entry = entries.get(i).getAsJsonObject();
			s.day = day;
			s.start = day.atTime(LocalTime.parse(str(s.entry, "start")));
			s.end = i + 1 < entries.size() ? day.atTime(LocalTime.parse(str(entries.get(i + 1).getAsJsonObject(), "start")))
					: day.plusDays(1).atStartOfDay();
			s.number = (int) (dayNum * 10000 + ci * 100 + i);
			list.add(s);
		}
		return list;
	}

	/** 由节目编号找回节目单范围内的节目，找不到为 null */
	private Slot slot(int number) {
		int ci = number / 100 % 100;
		int i = number % 100;
		LocalDate day = BASE_DAY.plusDays(number / 10000);
		if (number <= 0 || ci >= channels.size() || !inWindow(day)) {
			return null;
		}
		List<Slot> list = daySlots(ci, day);
		return i < list.size() ? list.get(i) : null;
	}

	/** 参数里的节目编号，缺了或不是数字都当没有 */
	private Slot slot(String number) {
		try {
			return number == null ? null : slot(Integer.parseInt(number.trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private JsonObject movieOf(Slot s) {
		String cntid = str(s.entry, "cntid");
		return cntid == null ? null : movies.get(cntid);
	}

	private String title(Slot s) {
		JsonObject movie = movieOf(s);
		return movie != null ? str(movie, "eventname") : str(s.entry, "title");
	}

	private String content(Slot s) {
		JsonObject movie = movieOf(s);
		return movie != null ? str(movie, "content") : str(s.entry, "content");
	}

	/** EventItem bean；clock 为 true 时起止时间只写 HH:mm（首页节目表用） */
	private JsonObject eventItem(Slot s, boolean clock) {
		JsonObject o = new JsonObject();
		o.addProperty("channelname", str(s.channel, "channelname"));
		o.addProperty("channelnumber", s.channel.get("channelnumber").getAsInt());
		o.addProperty("eventnumber", s.number);
		o.addProperty("eventname", title(s));
		// 跨到次日零点的写成当天 23:59:59（短格式为 23:59），好让按当天比较的应用仍见它在播
		LocalDateTime end = s.end.toLocalDate().equals(s.day) ? s.end : s.end.minusSeconds(1);
		DateTimeFormatter format = clock ? CLOCK : FULL;
		o.addProperty("starttime", s.start.format(format));
		o.addProperty("endtime", end.format(format));
		o.addProperty("liveurl", str(s.channel, "liveurl"));
		o.addProperty("content", content(s));
		o.addProperty("channellogo", str(s.channel, "logourl"));
		return o;
	}

	/** Channel bean，不带节目 */
	private static JsonObject channelJson(JsonObject ch) {
		JsonObject o = new JsonObject();
		o.addProperty("channelname", str(ch, "channelname"));
		o.add("channelnumber", ch.get("channelnumber"));
		o.addProperty("logourl", str(ch, "logourl"));
		o.addProperty("liveurl", str(ch, "liveurl"));
		return o;
	}

	/** 参数 date 形如 "2024-05-01 00:00:00" */
	private static LocalDate dayParam(Map<String, String> p) {
		String date = req(p, "date");
		try {
			return LocalDate.parse(date.length() > 10 ? date.substring(0, 10) : date);
		} catch (RuntimeException e) {
			throw new BadParam();
		}
	}

	/** MomentEvent：按频道类型分页的频道，每台在 48 个半小时时段上各给出当时在播的节目 */
	private JsonElement momentInfo(Map<String, String> p) {
		String type = p.get("channelType");
		LocalDate day = dayParam(p);
		boolean all = type == null || type.isEmpty() || type.equals("ALL");
		if (!all && !hasType(type)) {
			return code(PARAM_ERROR);
		}
		List<Integer> chosen = new ArrayList<Integer>();
		for (int ci = 0; ci < channels.size(); ci++) {
			if (all || channels.get(ci).getAsJsonArray("types").contains(new JsonPrimitive(type))) {
				chosen.add(ci);
			}
		}
		int size = intParam(p, "pageSize", 0);
		JsonArray chans = new JsonArray();
		for (int ci : page(chosen, intParam(p, "pageStart", 0), size)) {
			JsonObject ch = channelJson(channels.get(ci));
			JsonArray events = new JsonArray();
			if (inWindow(day)) {
				List<Slot> slots = daySlots(ci, day);
				for (int k = 0; k < 48; k++) {
					LocalDateTime t = day.atStartOfDay().plusMinutes(30 * k);
					for (Slot s : slots) {
						if (!s.start.isAfter(t) && s.end.isAfter(t)) {
							JsonObject e = eventItem(s, true);
							e.addProperty("titletimestart", t.format(CLOCK));
							events.add(e);
							break;
						}
					}
				}
			}
			ch.add("events", events);
			chans.add(ch);
		}
		JsonArray times = new JsonArray();
		for (int k = 0; k < 48; k++) {
			JsonObject t = new JsonObject();
			t.addProperty("startTime", String.format("%02d:%02d", k / 2, k % 2 * 30));
			t.addProperty("endTime", String.format("%02d:%02d", (k + 1) / 2, (k + 1) % 2 * 30));
			times.add(t);
		}
		JsonObject o = new JsonObject();
		o.addProperty("pageTotal", pages(chosen.size(), size));
		o.add("channels", chans);
		o.add("titelTime", times);
		return o;
	}

	private boolean hasType(String namekey) {
		for (JsonElement t : data.getAsJsonArray("channelTypes")) {
			if (namekey.equals(str(t.getAsJsonObject(), "namekey"))) {
				return true;
			}
		}
		return false;
	}

	/** Events：某频道某天的节目。这里的 pageStart 是从 1 起的序号（ChannelListViewHelper 这样算） */
	private JsonElement eventsByChannel(Map<String, String> p) {
		int number = intParam(p, "channelnumber", -1);
		LocalDate day = dayParam(p);
		int ci = -1;
		for (int i = 0; i < channels.size(); i++) {
			if (channels.get(i).get("channelnumber").getAsInt() == number) {
				ci = i;
			}
		}
		if (ci < 0) {
			return code(PARAM_ERROR);
		}
		List<JsonObject> all = new ArrayList<JsonObject>();
		if (inWindow(day)) {
			for (Slot s : daySlots(ci, day)) {
				all.add(eventItem(s, false));
			}
		}
		int size = intParam(p, "pageSize", 0);
		return pageObject(all, Math.max(0, intParam(p, "pageStart", 1) - 1), size, "events");
	}

	// ---------------------------------------------------------------- 收藏

	private JsonElement saveCollect(String userid, String eventid) {
		if (!users.containsKey(userid)) {
			return code(NOT_REGISTERED);
		}
		int number = parseInt(eventid);
		if (slot(number) == null) {
			return code(PARAM_ERROR);
		}
		for (CollectRec c : collects) {
			if (c.userid.equals(userid) && c.eventnumber == number) {
				return code(SUCCESS);
			}
		}
		CollectRec c = new CollectRec();
		c.userid = userid;
		c.eventnumber = number;
		collects.add(c);
		return code(SUCCESS);
	}

	/** CollectList */
	private JsonElement findCollect(String userid) {
		if (!users.containsKey(userid)) {
			return code(NOT_REGISTERED);
		}
		JsonArray list = new JsonArray();
		for (CollectRec c : collects) {
			if (!c.userid.equals(userid)) {
				continue;
			}
			Slot s = slot(c.eventnumber);
			if (s == null) {
				// 节目已出了节目单范围
				continue;
			}
			JsonObject movie = movieOf(s);
			// Collect bean
			JsonObject o = new JsonObject();
			o.addProperty("collectid", String.valueOf(c.eventnumber));
			o.addProperty("eventnumber", String.valueOf(c.eventnumber));
			o.addProperty("eventname", title(s));
			o.addProperty("ccontent", content(s));
			o.addProperty("category", movie != null ? str(movie, "category") : str(s.entry, "category"));
			o.addProperty("picfile", movie != null ? str(movie, "picfileurl") : str(s.channel, "logourl"));
			JsonArray names = new JsonArray();
			if (movie != null) {
				for (JsonElement id : movie.getAsJsonArray("performers")) {
					names.add(str(stars.get(id.getAsString()), "name"));
				}
			}
			o.add("starnames", names);
			o.addProperty("startype", "演员");
			list.add(o);
		}
		JsonObject o = new JsonObject();
		o.add("data", list);
		return o;
	}

	private JsonElement removeCollect(String userid, String collectid) {
		for (int i = 0; i < collects.size(); i++) {
			if (collects.get(i).userid.equals(userid) && String.valueOf(collects.get(i).eventnumber).equals(collectid)) {
				collects.remove(i);
				return code(SUCCESS);
			}
		}
		return code(PARAM_ERROR);
	}

	// ---------------------------------------------------------------- 搜索

	/** SearchResult：searchtype 为 channel / event / star / movie，按 searchvalue 包含匹配，四个列表都给（空的也给） */
	private JsonElement search(Map<String, String> p) {
		String type = req(p, "searchtype");
		String value = p.containsKey("searchvalue") ? p.get("searchvalue").toLowerCase() : "";
		List<JsonObject> hits = new ArrayList<JsonObject>();
		String list;
		switch (type) {
		case "channel":
			list = "channels";
			for (JsonObject ch : channels) {
				if (str(ch, "channelname").toLowerCase().contains(value)) {
					hits.add(channelJson(ch));
				}
			}
			break;
		case "event": {
			// 节目单范围内还没播完的节目，按开播时间排
			list = "events";
			List<Slot> found = new ArrayList<Slot>();
			LocalDateTime now = LocalDateTime.now();
			JsonArray range = data.getAsJsonArray("scheduleDays");
			for (int d = range.get(0).getAsInt(); d <= range.get(1).getAsInt(); d++) {
				for (int ci = 0; ci < channels.size(); ci++) {
					for (Slot s : daySlots(ci, LocalDate.now().plusDays(d))) {
						if (s.end.isAfter(now) && title(s).toLowerCase().contains(value)) {
							found.add(s);
						}
					}
				}
			}
			found.sort(Comparator.comparing((Slot s) -> s.start).thenComparingInt(s -> s.number));
			for (Slot s : found) {
				hits.add(eventItem(s, false));
			}
			break;
		}
		case "star":
			list = "stars";
			for (JsonObject star : stars.values()) {
				if (str(star, "name").toLowerCase().contains(value)) {
					hits.add(starJson(star, false));
				}
			}
			break;
		case "movie":
			list = "movies";
			for (JsonObject movie : movies.values()) {
				if (str(movie, "eventname").toLowerCase().contains(value)) {
					hits.add(movieJson(movie));
				}
			}
			break;
		default:
			return code(PARAM_ERROR);
		}
		int size = intParam(p, "pageSize", 0);
		JsonObject o = pageObject(hits, intParam(p, "pageStart", 0), size, list);
		for (String name : new String[] {"channels", "events", "stars", "movies"}) {
			if (!o.has(name)) {
				o.add(name, new JsonArray());
			}
		}
		o.addProperty("type", type);
		return o;
	}

	/** Recommends：data.json 里 recommends 列出的影视和明星 */
	private JsonElement recommends(Map<String, String> p) {
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonElement e : data.getAsJsonArray("recommends")) {
			String id = e.getAsString();
			JsonObject r = new JsonObject();
			JsonObject movie = movies.get(id);
			if (movie != null) {
				r.addProperty("type", "movie");
				r.addProperty("reference", id);
				r.addProperty("title", str(movie, "eventname"));
				r.addProperty("info", str(movie, "category") + " " + str(movie, "year"));
				r.addProperty("path", str(movie, "picfileurl"));
			} else {
				JsonObject star = stars.get(id);
				r.addProperty("type", "star");
				r.addProperty("reference", id);
				r.addProperty("title", str(star, "name"));
				r.addProperty("info", str(star, "job"));
				r.addProperty("path", str(star, "fileurl"));
			}
			all.add(r);
		}
		JsonArray list = new JsonArray();
		for (JsonObject r : page(all, intParam(p, "pageStart", 0), intParam(p, "pageSize", 0))) {
			list.add(r);
		}
		JsonObject o = new JsonObject();
		o.add("recommends", list);
		return o;
	}

	// ---------------------------------------------------------------- 影视、明星、榜单、评论

	/** Event bean（影视） */
	private static JsonObject movieJson(JsonObject movie) {
		JsonObject o = pick(movie, EVENT_FIELDS);
		o.addProperty("commentcount", String.valueOf(movie.getAsJsonArray("comments").size()));
		return o;
	}

	/** Star bean，photos 为 PicFile 列表 */
	private static JsonObject starJson(JsonObject star, boolean photos) {
		JsonObject o = pick(star, STAR_FIELDS);
		if (photos) {
			JsonArray list = new JsonArray();
			for (JsonElement e : star.getAsJsonArray("photos")) {
				list.add(picFile(e.getAsString()));
			}
			o.add("photos", list);
		}
		return o;
	}

	/** PicFile bean，宽高取自地址里的 /宽x高/，original 为 480x360 */
	private static JsonObject picFile(String path) {
		Matcher m = SIZE.matcher(path);
		boolean sized = m.find();
		JsonObject o = new JsonObject();
		o.addProperty("fileurl", path);
		o.addProperty("width", sized ? m.group(1) : "480");
		o.addProperty("high", sized ? m.group(2) : "360");
		return o;
	}

	/** Event：eventId 是节目编号，cntId 是影视 id；节目带影视的给影视详情 */
	private JsonElement eventInfo(Map<String, String> p) {
		Slot s = slot(p.get("eventId"));
		String cntid = p.get("cntId");
		JsonObject movie = s != null && movieOf(s) != null ? movieOf(s) : cntid == null ? null : movies.get(cntid);
		if (s == null && movie == null) {
			return code(NO_DATA);
		}
		JsonObject o = movie != null ? movieJson(movie) : new JsonObject();
		if (s != null) {
			o.addProperty("eventnumber", s.number);
			o.addProperty("eventname", title(s));
			o.addProperty("content", content(s));
			if (movie == null) {
				o.addProperty("category", str(s.entry, "category"));
				// 评论都挂在影视上（见 comments），不带影视的节目没有评论
				o.addProperty("commentcount", "0");
			}
		}
		return o;
	}

	/** StarWorks：有该明星参演的影视 */
	private JsonElement starWorks(Map<String, String> p) {
		String starid = req(p, "starid");
		if (!stars.containsKey(starid)) {
			return code(NO_DATA);
		}
		List<JsonObject> works = new ArrayList<JsonObject>();
		for (JsonObject movie : movies.values()) {
			for (JsonElement id : movie.getAsJsonArray("performers")) {
				if (id.getAsString().equals(starid)) {
					works.add(movieJson(movie));
				}
			}
		}
		JsonArray list = new JsonArray();
		for (JsonObject w : page(works, intParam(p, "pageStart", 0), intParam(p, "pageSize", 0))) {
			list.add(w);
		}
		JsonObject o = new JsonObject();
		o.add("data", list);
		return o;
	}

	/** PhotoList：影视剧照 */
	private JsonElement stagePhotos(Map<String, String> p) {
		JsonObject movie = movies.get(req(p, "cntid"));
		if (movie == null) {
			return code(NO_DATA);
		}
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonElement e : movie.getAsJsonArray("stages")) {
			all.add(picFile(e.getAsString()));
		}
		return pageObject(all, intParam(p, "pageStart", 0), intParam(p, "pageSize", 0), "stages");
	}

	/** PerformerList：影视的演职人员 */
	private JsonElement performerList(Map<String, String> p) {
		JsonObject movie = movies.get(req(p, "cntid"));
		if (movie == null) {
			return code(NO_DATA);
		}
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonElement id : movie.getAsJsonArray("performers")) {
			JsonObject star = stars.get(id.getAsString());
			JsonObject pic = picFile(str(star, "fileurl"));
			JsonObject o = new JsonObject();
			o.addProperty("performerid", str(star, "starid"));
			o.addProperty("performername", str(star, "name"));
			o.addProperty("fileurl", str(star, "fileurl"));
			o.addProperty("width", Integer.parseInt(str(pic, "width")));
			o.addProperty("high", Integer.parseInt(str(pic, "high")));
			all.add(o);
		}
		return pageObject(all, intParam(p, "pageStart", 0), intParam(p, "pageSize", 0), "performers");
	}

	/** StarPhotosCollection：有写真的明星，各带写真 */
	private JsonElement photosCollection(Map<String, String> p) {
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonObject star : stars.values()) {
			if (star.getAsJsonArray("photos").size() > 0) {
				all.add(starJson(star, true));
			}
		}
		return pageObject(all, intParam(p, "pageStart", 0), intParam(p, "pageSize", 0), "stars");
	}

	/** StarPhotos：明星写真 */
	private JsonElement performerPhotos(Map<String, String> p) {
		JsonObject star = stars.get(req(p, "starid"));
		if (star == null) {
			return code(NO_DATA);
		}
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonElement e : star.getAsJsonArray("photos")) {
			all.add(picFile(e.getAsString()));
		}
		return pageObject(all, intParam(p, "pageStart", 0), intParam(p, "pageSize", 0), "photos");
	}

	/** TopTypes：modelKey 为 RankType 名 */
	private JsonElement topTypes(Map<String, String> p) {
		JsonArray types = data.getAsJsonObject("topTypes").getAsJsonArray(req(p, "modelKey"));
		if (types == null) {
			return code(PARAM_ERROR);
		}
		JsonObject o = new JsonObject();
		o.add("data", types);
		return o;
	}

	/** MovieList 或 StarList（榜单里是影视就给 Event，是明星就给 Star）；带 uploadData 时先收下其中的收藏 */
	private JsonElement topsByType(Map<String, String> p) {
		JsonArray ids = data.getAsJsonObject("tops").getAsJsonArray(req(p, "topType"));
		if (ids == null) {
			return code(PARAM_ERROR);
		}
		if (p.containsKey("uploadData")) {
			try {
				JsonArray up = JsonParser.parseString(p.get("uploadData")).getAsJsonObject().getAsJsonArray("collects");
				for (JsonElement e : up == null ? new JsonArray() : up) {
					JsonObject c = e.getAsJsonObject();
					if (c.has("userid") && c.has("eventid")) {
						saveCollect(c.get("userid").getAsString(), c.get("eventid").getAsString());
					}
				}
			} catch (RuntimeException e) {
				return code(PARAM_ERROR);
			}
		}
		JsonArray list = new JsonArray();
		for (JsonElement e : ids) {
			String id = e.getAsString();
			list.add(movies.containsKey(id) ? movieJson(movies.get(id)) : starJson(stars.get(id), false));
		}
		JsonObject o = new JsonObject();
		o.add("data", list);
		return o;
	}

	/** Comments：按 cntid（或由 eventid 找到的节目所属影视）取评论 */
	private JsonElement comments(Map<String, String> p) {
		String cntid = p.get("cntid");
		if (cntid == null || cntid.isEmpty()) {
			Slot s = slot(p.get("eventid"));
			cntid = s == null ? null : str(s.entry, "cntid");
		}
		JsonObject movie = cntid == null ? null : movies.get(cntid);
		List<JsonObject> all = new ArrayList<JsonObject>();
		if (movie != null) {
			for (JsonElement e : movie.getAsJsonArray("comments")) {
				all.add(e.getAsJsonObject());
			}
		}
		return pageObject(all, intParam(p, "pageStart", 0), intParam(p, "pageSize", 0), "comments");
	}

	// ---------------------------------------------------------------- 小工具

	private static JsonObject code(int n) {
		JsonObject o = new JsonObject();
		o.addProperty("responsecode", n);
		return o;
	}

	private static String str(JsonObject o, String name) {
		JsonElement e = o.get(name);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static JsonObject pick(JsonObject src, String[] fields) {
		JsonObject o = new JsonObject();
		for (String f : fields) {
			if (src.has(f)) {
				o.add(f, src.get(f));
			}
		}
		return o;
	}

	/** 必填参数，缺了回 10003 */
	private static String req(Map<String, String> p, String name) {
		String v = p.get(name);
		if (v == null || v.isEmpty() || v.equals("null")) {
			throw new BadParam();
		}
		return v;
	}

	private static int intParam(Map<String, String> p, String name, int def) {
		String v = p.get(name);
		return v == null || v.isEmpty() ? def : parseInt(v);
	}

	private static int parseInt(String v) {
		try {
			return Integer.parseInt(v.trim());
		} catch (RuntimeException e) {
			throw new BadParam();
		}
	}

	/** 从第 start 条（从 0 起）取 size 条，size 不大于 0 时取全部 */
	private static <T> List<T> page(List<T> all, int start, int size) {
		int from = Math.max(0, Math.min(start, all.size()));
		int to = size > 0 ? Math.min(all.size(), from + size) : all.size();
		return all.subList(from, to);
	}

	private static int pages(int count, int size) {
		return size > 0 ? (count + size - 1) / size : (count > 0 ? 1 : 0);
	}

	/** {"pageTotal":总页数, name:[这一页]} */
	private static JsonObject pageObject(List<JsonObject> all, int start, int size, String name) {
		JsonArray list = new JsonArray();
		for (JsonObject e : page(all, start, size)) {
			list.add(e);
		}
		JsonObject o = new JsonObject();
		o.addProperty("pageTotal", pages(all.size(), size));
		o.add(name, list);
		return o;
	}
}
