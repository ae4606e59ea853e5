/*
 * Stand-in for the app's backend server: a small HTTP server on 127.0.0.1 (the JDK's
 * com.sun.net.httpserver, Gson for JSON) that keeps its state in memory, loads it at start from a
 * plain seed file (seed.json beside this file) and answers the requests WuwuDriverHelper sends,
 * doing the state changes they ask for. Answers are {"status":"1"|"0","msg":...,"data":...} with
 * every value a string; Customer/GetRegion answers a bare array. It also serves the drivers'
 * photos (photo/<driver_id>.png, one solid colour drawn here).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * The backend stand-in. Start it with {@link #start(int)} or {@link #start(int, String)}, point the
 * app at {@link #baseUrl()}, read its state with {@link #order(String)}, {@link #driver(String)} and
 * {@link #table(String)}, and {@link #stop()} it.
 */
public class BackendServer {

	/** The seed file, relative to the working directory (the project root under Maven). */
	public static final String DEFAULT_SEED = "stubs/backend/seed.json";

	/** Radius, in km, of the nearby-driver search. */
	private static final double NEAR_KM = 5;
	/** Mean radius of the earth, in km, for the haversine distance. */
	private static final double EARTH_KM = 6371.0;
	/** A trip that began from 23:00 up to 05:00 pays the night service fee. */
	private static final int NIGHT_FROM = 23, NIGHT_TO = 5;

	/** Fields a pushed order shows on the grab screen. */
	private static final String[] NEW_ORDER_FIELDS = { "order_id", "order_sn", "order_status", "is_subscribe",
			"extra_fee", "start_building", "start_address", "end_building", "end_address", "subscribe_time",
			"create_time", "user_mobile" };
	/** Fields of one row of the trip lists. */
	private static final String[] MY_ORDER_FIELDS = { "order_id", "order_sn", "order_status", "order_type",
			"is_subscribe", "subscribe_time", "create_time", "start_address", "start_building", "end_address",
			"end_building", "extra_fee", "start_fee", "car_model", "user_mobile", "pay_type", "pay_status", "total_fee" };
	/** Fields of a driver's profile. */
	private static final String[] DRIVER_FIELDS = { "driver_id", "mobile", "real_name", "type", "car_model",
			"pingfen", "idcard", "plate_number", "money", "work_status", "images" };

	/** Defaults for the order fields a seed row or a new order leaves out (prices come from prices). */
	private static final String[][] ORDER_DEFAULTS = { { "driver_id", "" }, { "user_mobile", "" },
			{ "order_type", "1" }, { "is_subscribe", "0" }, { "car_type", "1" }, { "car_model", "1" },
			{ "start_building", "" }, { "start_address", "" }, { "end_building", "" }, { "end_address", "" },
			{ "loc_x", "" }, { "loc_y", "" }, { "extra_fee", "0.00" }, { "kim", "0" }, { "minute", "0" },
			{ "kim_fee", "0.00" }, { "minute_fee", "0.00" }, { "current_fee", "0.00" }, { "up_fee", "0.00" },
			{ "night_service_fee", "0.00" }, { "total_fee", "0.00" }, { "pay_type", "0" }, { "pay_status", "0" },
			{ "end_time", "" }, { "evaluate_time", "" }, { "evaluate_content", "" }, { "cancel_reason", "" },
			{ "voice_msg", "" } };
	/** Defaults for the driver fields a seed row or an application leaves out. */
	private static final String[][] DRIVER_DEFAULTS = { { "password", "" }, { "status", "1" },
			{ "real_name", "" }, { "type", "1" }, { "car_model", "1" }, { "pingfen", "5.0" }, { "idcard", "" },
			{ "plate_number", "" }, { "money", "0.00" }, { "work_status", "0" }, { "device_num", "" },
			{ "service_times", "0" }, { "loc_x", "" }, { "loc_y", "" } };

	private final Object lock = new Object();
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final Random random = new Random();
	private final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<String, List<Map<String, String>>>();
	private final Map<String, String> settings = new HashMap<String, String>();
	private JsonArray regions = new JsonArray();
	private HttpServer server;

	/**
	 * Starts the server on 127.0.0.1 with the default seed.
	 *
	 * @param port the port, 0 for any free one
	 */
	public static BackendServer start(int port) {
		return start(port, DEFAULT_SEED);
	}

	/**
	 * Starts the server on 127.0.0.1 with the given seed file.
	 *
	 * @param port the port, 0 for any free one
	 * @param seedPath the seed file (JSON, see its "_about")
	 */
	public static BackendServer start(int port, String seedPath) {
		BackendServer backend = new BackendServer();
		try {
			backend.load(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8));
			backend.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		backend.server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				backend.serve(exchange);
			}
		});
		backend.server.start();
		return backend;
	}

	/** The server's address with a trailing slash, e.g. "http://127.0.0.1:8088/". */
	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** Stops the server at once. */
	public void stop() {
		server.stop(0);
	}

	/** A copy of the order's fields, or null when there is no such order. */
	public Map<String, String> order(String orderId) {
		synchronized (lock) {
			Map<String, String> row = find("orders", "order_id", orderId);
			return row == null ? null : new LinkedHashMap<String, String>(row);
		}
	}

	/** A copy of the fields of the driver with that mobile, or null when there is none. */
	public Map<String, String> driver(String mobile) {
		synchronized (lock) {
			Map<String, String> row = find("drivers", "mobile", mobile);
			return row == null ? null : new LinkedHashMap<String, String>(row);
		}
	}

	/**
	 * A copy of a table's rows: drivers, orders, notices, notice_reads, accounts, withdrawals,
	 * evaluations, recommendations, feedback, recharges, codes, ignores, prices. Unknown: empty.
	 */
	public List<Map<String, String>> table(String name) {
		synchronized (lock) {
			List<Map<String, String>> copy = new ArrayList<Map<String, String>>();
			List<Map<String, String>> rows = tables.get(name);
			for (Map<String, String> row : rows != null ? rows : copy) {
				copy.add(new LinkedHashMap<String, String>(row));
			}
			return copy;
		}
	}

	/**
	 * Runs the server until the process is killed.
	 *
	 * @param args [0] the port (default 8088), [1] the seed file (default {@link #DEFAULT_SEED})
	 */
	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
		BackendServer backend = start(port, args.length > 1 ? args[1] : DEFAULT_SEED);
		System.out.println(backend.baseUrl());
	}

	// ------------------------------------------------------------------ seed

	/** Loads the seed: tables of text rows, the settings and the region tree. */
	private void load(String json) {
		JsonObject seed = JsonParser.parseString(json).getAsJsonObject();
		long now = System.currentTimeMillis();
		for (Map.Entry<String, JsonElement> entry : seed.entrySet()) {
			String name = entry.getKey();
			if (name.startsWith("_")) {
				continue;
			}
			if (name.equals("regions")) {
				regions = entry.getValue().getAsJsonArray();
			} else if (name.equals("settings")) {
				for (Map.Entry<String, JsonElement> e : entry.getValue().getAsJsonObject().entrySet()) {
					settings.put(e.getKey(), e.getValue().getAsString());
				}
			} else {
				List<Map<String, String>> rows = rows(name);
				for (JsonElement element : entry.getValue().getAsJsonArray()) {
					Map<String, String> row = new LinkedHashMap<String, String>();
					for (Map.Entry<String, JsonElement> e : element.getAsJsonObject().entrySet()) {
						String value = e.getValue().getAsString();
						if (e.getKey().endsWith("_time") && value.matches("[+-]\\d+[smhd]")) {
							long at = now + relative(value);
							value = String.valueOf(name.equals("withdrawals") ? at / 1000 : at);
						}
						row.put(e.getKey(), value);
					}
					rows.add(row);
				}
			}
		}
		for (Map<String, String> driver : rows("drivers")) {
			completeDriver(driver);
		}
		for (Map<String, String> order : rows("orders")) {
			completeOrder(order);
		}
	}

	/** "-2d", "+3h", "-10m", "-30s" as milliseconds. */
	private static long relative(String value) {
		long n = Long.parseLong(value.substring(1, value.length() - 1));
		char unit = value.charAt(value.length() - 1);
		long ms = unit == 'd' ? 86400000L : unit == 'h' ? 3600000L : unit == 'm' ? 60000L : 1000L;
		return (value.charAt(0) == '-' ? -1 : 1) * n * ms;
	}

	private static void fillDefaults(Map<String, String> row, String[][] defaults) {
		for (String[] d : defaults) {
			if (!row.containsKey(d[0])) {
				row.put(d[0], d[1]);
			}
		}
	}

	private void completeDriver(Map<String, String> driver) {
		fillDefaults(driver, DRIVER_DEFAULTS);
		if (!driver.containsKey("images")) {
			driver.put("images", "photo/" + driver.get("driver_id") + ".png");
		}
	}

	private void completeOrder(Map<String, String> order) {
		fillDefaults(order, ORDER_DEFAULTS);
		if (!order.containsKey("create_time")) {
			order.put("create_time", String.valueOf(System.currentTimeMillis()));
		}
		if (!order.containsKey("subscribe_time")) {
			order.put("subscribe_time", order.get("create_time"));
		}
		if (!order.containsKey("order_sn")) {
			String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(Long.parseLong(order.get("create_time"))));
			order.put("order_sn", day + String.format(Locale.US, "%06d", Long.parseLong(order.get("order_id"))));
		}
		Map<String, String> price = price(order.get("car_type"));
		for (String field : new String[] { "start_fee", "kim_price", "minute_price" }) {
			if (!order.containsKey(field)) {
				order.put(field, price.get(field));
			}
		}
	}

	/** The prices of a car type (the first row when the type has none). */
	private Map<String, String> price(String carType) {
		Map<String, String> price = find("prices", "car_type", carType);
		return price != null ? price : rows("prices").get(0);
	}

	// ------------------------------------------------------------------ HTTP

	private void serve(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
			path = path.replaceAll("^/|/$", "");
			if (path.startsWith("photo/")) {
				servePhoto(exchange, path.substring("photo/".length()));
				return;
			}
			Map<String, String> params = params(exchange);
			JsonElement answer = null;
			int code = 200;
			try {
				if (path.startsWith("appapi.php/")) {
					synchronized (lock) {
						answer = call(path.substring("appapi.php/".length()), params);
					}
				}
				if (answer == null) {
					code = 404;
					answer = fail("接口不存在");
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
				code = 500;
				answer = fail("服务器异常");
			}
			send(exchange, code, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	/** The query-string parameters, then the form-encoded body's (the body wins). */
	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		decodeForm(exchange.getRequestURI().getRawQuery(), params);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type == null || !type.toLowerCase(Locale.US).startsWith("multipart/")) {
			InputStream in = exchange.getRequestBody();
			decodeForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), params);
		}
		return params;
	}

	private static void decodeForm(String form, Map<String, String> params) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** A known driver's photo: a 64 x 64 PNG of one colour picked from the driver id. */
	private void servePhoto(HttpExchange exchange, String name) throws IOException {
		String id = name.endsWith(".png") ? name.substring(0, name.length() - 4) : name;
		boolean known;
		synchronized (lock) {
			known = find("drivers", "driver_id", id) != null;
		}
		if (!known) {
			send(exchange, 404, "text/plain; charset=utf-8", "no such photo".getBytes(StandardCharsets.UTF_8));
			return;
		}
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((id.hashCode() & 0xff) / 256f, 0.5f, 0.8f);
		for (int y = 0; y < 64; y++) {
			for (int x = 0; x < 64; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		send(exchange, 200, "image/png", png.toByteArray());
	}

	// ------------------------------------------------------------------ endpoints

	/** Answers one call, or null when there is no such endpoint. */
	private JsonElement call(String name, Map<String, String> p) {
		switch (name) {
		case "Driver/Login":
			return login(p);
		case "Customer/SendMs":
			return sendMs(p);
		case "Driver/ApplyDriver":
			return applyDriver(p);
		case "Driver/ForgetPassword":
			return forgetPassword(p);
		case "Driver/EditPassword":
			return editPassword(p);
		case "Driver/Logout":
			return logout(p);
		case "Driver/DriverInfo":
			return driverInfo(p);
		case "Driver/Remind":
			return remind(p);
		case "Customer/DriverList":
			return driverList(p);
		case "Driver/UploadDriverLocation":
			return uploadDriverLocation(p);
		case "Driver/NewOrder":
			return newOrder(p);
		case "Driver/GetOrder":
			return getOrder(p);
		case "Driver/IgnoreOrder":
			return ignoreOrder(p);
		case "Driver/OrderInfo":
			return orderInfo(p);
		case "Driver/DriverArrive":
			return driverArrive(p);
		case "Driver/StartCharging":
			return startCharging(p);
		case "Driver/Charging":
			return charging(p);
		case "Driver/FinishOrder":
			return finishOrder(p);
		case "Driver/OrderSettlement":
			return orderSettlement(p);
		case "Driver/MyOrderList":
			return myOrderList(p);
		case "Driver/FillOrder":
			return fillOrder(p);
		case "Driver/MyAccountList":
			return myAccountList(p);
		case "Driver/GetDriverMoney":
			return getDriverMoney(p);
		case "Driver/Withdraw":
			return withdraw(p);
		case "Driver/WithdrawList":
			return withdrawList(p);
		case "Pay/recharge":
			return recharge(p);
		case "Customer/NoticeList":
			return noticeList(p);
		case "Customer/NoticeDetail":
			return noticeDetail(p);
		case "Driver/DriverEvaluateList":
			return driverEvaluateList(p);
		case "Customer/Feedback":
			return feedback(p);
		case "Driver/RecommendDriver":
			return recommendDriver(p);
		case "Customer/GetRegion":
			return regions.deepCopy();
		default:
			return null;
		}
	}

	/**
	 * Unknown mobile or wrong password: "密码"; under review: "审核"; a session open on another
	 * device: refused. Else opens the session on this device and sets the driver idle.
	 */
	private JsonObject login(Map<String, String> p) {
		Map<String, String> d = find("drivers", "mobile", arg(p, "mobile"));
		if (d == null) {
			return fail("手机号或密码错误");
		}
		if (!"1".equals(d.get("status"))) {
			return fail("您的账号正在审核中，请耐心等待");
		}
		if (!d.get("password").equals(arg(p, "password"))) {
			return fail("手机号或密码错误");
		}
		String device = arg(p, "device_num");
		String session = d.get("device_num");
		if (!session.isEmpty() && !session.equals(device)) {
			return fail("您的账号已在其他设备登录");
		}
		d.put("device_num", device);
		d.put("work_status", "1");
		d.put("sign", arg(p, "sign"));
		if (!arg(p, "city_id").isEmpty()) {
			d.put("city_id", arg(p, "city_id"));
		}
		d.put("login_time", now());
		JsonObject answer = ok("登录成功");
		answer.add("data", driverView(d));
		return answer;
	}

	/** A random 6-digit code for the mobile, kept in codes and answered as code. */
	private JsonObject sendMs(Map<String, String> p) {
		String mobile = arg(p, "mobile");
		if (!isMobile(mobile)) {
			return fail("手机号码不正确");
		}
		String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
		Map<String, String> row = find("codes", "mobile", mobile);
		if (row == null) {
			row = new LinkedHashMap<String, String>();
			row.put("mobile", mobile);
			rows("codes").add(row);
		}
		row.put("code", code);
		row.put("create_time", now());
		JsonObject answer = ok("验证码已发送");
		answer.addProperty("code", code);
		return answer;
	}

	/** A new driver under review; a mobile already known is refused. */
	private JsonObject applyDriver(Map<String, String> p) {
		String mobile = arg(p, "mobile");
		if (!isMobile(mobile)) {
			return fail("手机号码不正确");
		}
		if (find("drivers", "mobile", mobile) != null) {
			return fail("该手机号已注册");
		}
		Map<String, String> d = new LinkedHashMap<String, String>();
		d.put("driver_id", nextId("drivers", "driver_id"));
		d.put("mobile", mobile);
		d.put("status", "0");
		d.put("real_name", arg(p, "name"));
		for (String field : new String[] { "address", "idcard", "type", "car_model", "plate_number",
				"driving_licence", "license_validity", "city_id", "license_year", "bank_type", "bank_card" }) {
			d.put(field, arg(p, field));
		}
		d.put("create_time", now());
		completeDriver(d);
		rows("drivers").add(d);
		return ok("申请已提交，请等待审核");
	}

	private JsonObject forgetPassword(Map<String, String> p) {
		Map<String, String> d = find("drivers", "mobile", arg(p, "mobile"));
		if (d == null) {
			return fail("该手机号未注册");
		}
		if (arg(p, "password").isEmpty()) {
			return fail("密码不能为空");
		}
		d.put("password", arg(p, "password"));
		return ok("密码重置成功");
	}

	private JsonObject editPassword(Map<String, String> p) {
		Map<String, String> d = driverOf(p);
		if (d == null) {
			return fail("司机不存在");
		}
		if (!d.get("password").equals(arg(p, "old_password"))) {
			return fail("原密码错误");
		}
		if (arg(p, "new_password").isEmpty()) {
			return fail("新密码不能为空");
		}
		d.put("password", arg(p, "new_password"));
		return ok("密码修改成功");
	}

	/** Closes the session; the driver goes offline. */
	private JsonObject logout(Map<String, String> p) {
		Map<String, String> d = driverOf(p);
		if (d == null) {
			return fail("司机不存在");
		}
		d.put("device_num", "");
		d.put("work_status", "0");
		return ok("退出成功");
	}

	private JsonObject driverInfo(Map<String, String> p) {
		Map<String, String> d = driverOf(p);
		if (d == null) {
			return fail("司机不存在");
		}
		JsonObject answer = ok("获取成功");
		answer.add("data", driverView(d));
		return answer;
	}

	/** notice: the driver's unread notices; cur: the driver's orders under way ("" when none). */
	private JsonObject remind(Map<String, String> p) {
		Map<String, String> d = driverOf(p);
		if (d == null) {
			return fail("司机不存在");
		}
		int unread = 0;
		for (Map<String, String> notice : rows("notices")) {
			if (!isRead("2", d.get("driver_id"), notice.get("news_id"))) {
				unread++;
			}
		}
		int running = 0;
		for (Map<String, String> o : rows("orders")) {
			if (o.get("driver_id").equals(d.get("driver_id")) && statusIn(o, "2", "3", "4")) {
				running++;
			}
		}
		JsonObject data = new JsonObject();
		data.addProperty("notice", unread > 0 ? "您有" + unread + "条未读通知" : "");
		data.addProperty("cur", running > 0 ? "您有" + running + "个进行中的订单" : "");
		JsonObject answer = ok("获取成功");
		answer.add("data", data);
		return answer;
	}

	/** Online approved drivers of the type (any when empty) within NEAR_KM, nearest first. */
	private JsonObject driverList(Map<String, String> p) {
		final double x = number(arg(p, "loc_x"));
		final double y = number(arg(p, "loc_y"));
		if (Double.isNaN(x) || Double.isNaN(y)) {
			return fail("位置不正确");
		}
		String type = arg(p, "type");
		final Map<Map<String, String>, Double> distances = new HashMap<Map<String, String>, Double>();
		List<Map<String, String>> near = new ArrayList<Map<String, String>>();
		for (Map<String, String> d : rows("drivers")) {
			double dx = number(d.get("loc_x"));
			double dy = number(d.get("loc_y"));
			if (!"1".equals(d.get("status")) || "0".equals(d.get("work_status")) || Double.isNaN(dx)
					|| Double.isNaN(dy) || (!type.isEmpty() && !type.equals(d.get("type")))) {
				continue;
			}
			double km = haversine(x, y, dx, dy);
			if (km <= NEAR_KM) {
				distances.put(d, km);
				near.add(d);
			}
		}
		Collections.sort(near, new Comparator<Map<String, String>>() {
			@Override
			public int compare(Map<String, String> a, Map<String, String> b) {
				return Double.compare(distances.get(a), distances.get(b));
			}
		});
		JsonArray data = new JsonArray();
		for (Map<String, String> d : near) {
			JsonObject row = view(d, "driver_id", "loc_x", "loc_y", "mobile", "pingfen", "service_times");
			row.addProperty("distance", money(distances.get(d)));
			row.addProperty("images", imageUrl(d));
			data.add(row);
		}
		JsonObject answer = ok("获取成功");
		answer.add("data", data);
		return answer;
	}

	private JsonObject uploadDriverLocation(Map<String, String> p) {
		Map<String, String> d = driverOf(p);
		if (d == null) {
			return fail("司机不存在");
		}
		if (Double.isNaN(number(arg(p, "loc_x"))) || Double.isNaN(number(arg(p, "loc_y")))) {
			return fail("位置不正确");
		}
		d.put("loc_x", arg(p, "loc_x"));
		d.put("loc_y", arg(p, "loc_y"));
		d.put("loc_time", now());
		return ok("上传成功");
	}

	/** An order still open that no driver has ignored; taken, ignored or unknown: refused. */
	private JsonObject newOrder(Map<String, String> p) {
		Map<String, String> o = find("orders", "order_id", arg(p, "order_id"));
		if (o == null) {
			return fail("订单不存在");
		}
		if (!statusIn(o, "1")) {
			return fail("订单已被其他司机抢走");
		}
		if (find("ignores", "order_id", arg(p, "order_id")) != null) {
			return fail("订单已被忽略");
		}
		JsonObject answer = ok("获取成功");
		answer.add("data", view(o, NEW_ORDER_FIELDS));
		return answer;
	}

	/** An open order is taken by this driver, who becomes busy. */
	private JsonObject getOrder(Map<String, String> p) {
		Map<String, String> d = driverOf(p);
		if (d == null || !"1".equals(d.get("status"))) {
			return fail("司机不存在");
		}
		Map<String, String> o = find("orders", "order_id", arg(p, "order_id"));
		if (o == null) {
			return fail("订单不存在");
		}
		if (!statusIn(o, "1")) {
			return fail("手慢了，订单已被其他司机抢走");
		}
		o.put("order_status", "2");
		o.put("driver_id", d.get("driver_id"));
		o.put("car_type", d.get("type"));
		o.put("car_model", d.get("car_model"));
		o.put("take_time", now());
		d.put("work_status", "2");
		return ok("抢单成功");
	}

	/** Records that this driver ignored the order; the order stays as it is. */
	private JsonObject ignoreOrder(Map<String, String> p) {
		Map<String, String> d = driverOf(p);
		if (d == null) {
			return fail("司机不存在");
		}
		if (find("orders", "order_id", arg(p, "order_id")) == null) {
			return fail("订单不存在");
		}
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put("order_id", arg(p, "order_id"));
		row.put("driver_id", d.get("driver_id"));
		row.put("create_time", now());
		rows("ignores").add(row);
		return ok("已忽略该订单");
	}

	/** Every field of the order but the meter's own (trip_*). */
	private JsonObject orderInfo(Map<String, String> p) {
		Map<String, String> o = find("orders", "order_id", arg(p, "order_id"));
		if (o == null) {
			return fail("订单不存在");
		}
		JsonObject data = new JsonObject();
		for (Map.Entry<String, String> e : o.entrySet()) {
			if (!e.getKey().startsWith("trip_")) {
				data.addProperty(e.getKey(), e.getValue());
			}
		}
		JsonObject answer = ok("获取成功");
		answer.add("data", data);
		return answer;
	}

	/** The driver's taken order becomes arrived; answers the prices (kim_fee, minute_fee: per unit). */
	private JsonObject driverArrive(Map<String, String> p) {
		Map<String, String> o = ownOrder(p, "2");
		if (o == null) {
			return fail("订单状态不正确");
		}
		o.put("order_status", "3");
		o.put("arrive_time", now());
		JsonObject data = new JsonObject();
		data.addProperty("start_fee", o.get("start_fee"));
		data.addProperty("kim_fee", o.get("kim_price"));
		data.addProperty("minute_fee", o.get("minute_price"));
		data.addProperty("car_type", o.get("car_type"));
		JsonObject answer = ok("已到达乘客上车地点");
		answer.add("data", data);
		return answer;
	}

	/** Arrived becomes running; keeps the start time (phone_time, else now) and the start point. */
	private JsonObject startCharging(Map<String, String> p) {
		Map<String, String> o = ownOrder(p, "3");
		if (o == null) {
			return fail("订单状态不正确");
		}
		o.put("order_status", "4");
		o.put("trip_start_time", String.valueOf(phoneTime(p)));
		o.put("trip_last_x", arg(p, "loc_x"));
		o.put("trip_last_y", arg(p, "loc_y"));
		o.put("trip_km", "0");
		o.put("kim", "0.00");
		o.put("minute", "0");
		o.put("kim_fee", "0.00");
		o.put("minute_fee", "0.00");
		o.put("current_fee", o.get("start_fee"));
		JsonObject answer = ok("开始计费");
		answer.addProperty("user_coupon", "0");
		return answer;
	}

	/**
	 * Adds the distance from the last point, counts the whole minutes since the start and answers
	 * the fees from the order's prices: current_fee = start_fee + kim_fee + minute_fee.
	 */
	private JsonObject charging(Map<String, String> p) {
		Map<String, String> o = ownOrder(p, "4");
		if (o == null) {
			return fail("订单状态不正确");
		}
		double x = number(arg(p, "loc_x"));
		double y = number(arg(p, "loc_y"));
		if (!Double.isNaN(x) && !Double.isNaN(y)) {
			double lastX = number(o.get("trip_last_x"));
			double lastY = number(o.get("trip_last_y"));
			double km = number(o.get("trip_km"));
			if (Double.isNaN(km)) {
				km = 0;
			}
			if (!Double.isNaN(lastX) && !Double.isNaN(lastY)) {
				km += haversine(lastX, lastY, x, y);
			}
			o.put("trip_km", String.valueOf(km));
			o.put("trip_last_x", arg(p, "loc_x"));
			o.put("trip_last_y", arg(p, "loc_y"));
		}
		double km = number(o.get("trip_km"));
		if (Double.isNaN(km)) {
			km = number(o.get("kim"));
		}
		long now = phoneTime(p);
		long minutes = Math.max(0, (now - integer(o.get("trip_start_time"), now)) / 60000);
		double kimFee = km * number(o.get("kim_price"));
		double minuteFee = minutes * number(o.get("minute_price"));
		o.put("kim", money(km));
		o.put("minute", String.valueOf(minutes));
		o.put("kim_fee", money(kimFee));
		o.put("minute_fee", money(minuteFee));
		o.put("current_fee", money(number(o.get("start_fee")) + kimFee + minuteFee));
		JsonObject answer = ok("计费中");
		answer.add("data", view(o, "kim", "minute", "kim_fee", "minute_fee", "current_fee"));
		answer.getAsJsonObject("data").addProperty("start_price", o.get("start_fee"));
		answer.getAsJsonObject("data").addProperty("kim_price", o.get("kim_price"));
		answer.getAsJsonObject("data").addProperty("minute_price", o.get("minute_price"));
		return answer;
	}

	/**
	 * Running becomes awaiting payment: total = current_fee + up_fee (+ the night fee when the trip
	 * began at night). current_fee is the app's (which holds the tip); without it, the meter's
	 * plus the tip. The driver is idle again.
	 */
	private JsonObject finishOrder(Map<String, String> p) {
		Map<String, String> o = ownOrder(p, "4");
		if (o == null) {
			return fail("订单状态不正确");
		}
		double current = number(arg(p, "current_fee"));
		if (Double.isNaN(current)) {
			current = number(o.get("current_fee")) + number(o.get("extra_fee"));
		}
		double up = number(arg(p, "up_fee"));
		if (Double.isNaN(up)) {
			up = 0;
		}
		Calendar start = Calendar.getInstance();
		start.setTimeInMillis(integer(o.get("trip_start_time"), System.currentTimeMillis()));
		int hour = start.get(Calendar.HOUR_OF_DAY);
		double night = hour >= NIGHT_FROM || hour < NIGHT_TO ? number(price(o.get("car_type")).get("night_service_fee")) : 0;
		o.put("order_status", "5");
		o.put("up_fee", money(up));
		o.put("night_service_fee", money(night));
		o.put("total_fee", money(current + up + night));
		o.put("end_time", now());
		Map<String, String> d = driverOf(p);
		d.put("work_status", "1");
		JsonObject answer = ok("订单已结束");
		answer.add("data", view(o, "kim", "minute", "kim_fee", "minute_fee", "night_service_fee", "total_fee"));
		answer.getAsJsonObject("data").addProperty("start_price", o.get("start_fee"));
		return answer;
	}

	/** Cash (1) ends the order; an online payment never arrives here: refused, order stays 5. */
	private JsonObject orderSettlement(Map<String, String> p) {
		Map<String, String> o = ownOrder(p, "5");
		if (o == null) {
			return fail("订单状态不正确");
		}
		String payType = arg(p, "pay_type");
		if (payType.equals("1")) {
			o.put("order_status", "6");
			o.put("pay_type", "1");
			o.put("pay_status", "1");
			o.put("pay_time", now());
			Map<String, String> d = driverOf(p);
			d.put("service_times", String.valueOf(Long.parseLong(d.get("service_times")) + 1));
			return ok("结算成功");
		}
		if (payType.equals("2") || payType.equals("3")) {
			return fail("乘客尚未完成在线支付");
		}
		return fail("支付方式不正确");
	}

	/** type 1: statuses 2-4; 3: 5; 2: 6 and 99; newest first, from row offset page. */
	private JsonObject myOrderList(Map<String, String> p) {
		Map<String, String> d = driverOf(p);
		if (d == null) {
			return fail("司机不存在");
		}
		String type = arg(p, "type");
		String[] statuses = type.equals("1") ? new String[] { "2", "3", "4" }
				: type.equals("3") ? new String[] { "5" } : type.equals("2") ? new String[] { "6", "99" } : new String[0];
		List<Map<String, String>> mine = new ArrayList<Map<String, String>>();
		for (Map<String, String> o : rows("orders")) {
			if (o.get("driver_id").equals(d.get("driver_id")) && statusIn(o, statuses)) {
				mine.add(o);
			}
		}
		List<Map<String, String>> page = page(newestFirst(mine, "create_time"), integer(arg(p, "page"), 0), integer(arg(p, "pagesize"), 10));
		if (page.isEmpty()) {
			return fail("暂无订单");
		}
		JsonArray data = new JsonArray();
		for (Map<String, String> o : page) {
			data.add(view(o, MY_ORDER_FIELDS));
		}
		JsonObject answer = ok("获取成功");
		answer.add("data", data);
		return answer;
	}

	/** A walk-up passenger's order, taken by this driver and already arrived; answers order_id. */
	private JsonObject fillOrder(Map<String, String> p) {
		Map<String, String> d = driverOf(p);
		if (d == null || !"1".equals(d.get("status"))) {
			return fail("司机不存在");
		}
		if (!isMobile(arg(p, "user_mobile"))) {
			return fail("乘客手机号码不正确");
		}
		Map<String, String> o = new LinkedHashMap<String, String>();
		String now = now();
		o.put("order_id", nextId("orders", "order_id"));
		o.put("order_status", "3");
		o.put("driver_id", d.get("driver_id"));
		o.put("user_mobile", arg(p, "user_mobile"));
		o.put("start_address", arg(p, "start_address"));
		o.put("loc_x", arg(p, "loc_x"));
		o.put("loc_y", arg(p, "loc_y"));
		o.put("car_type", d.get("type"));
		o.put("car_model", d.get("car_model"));
		o.put("create_time", now);
		o.put("take_time", now);
		o.put("arrive_time", now);
		completeOrder(o);
		rows("orders").add(o);
		d.put("work_status", "2");
		JsonObject answer = ok("补单成功");
		answer.addProperty("order_id", o.get("order_id"));
		return answer;
	}

	/** The balance (money) and the account entries, newest first, from row offset page. */
	private JsonObject myAccountList(Map<String, String> p) {
		Map<String, String> d = driverOf(p);
		if (d == null) {
			return fail("司机不存在");
		}
		JsonArray data = new JsonArray();
		for (Map<String, String> row : page(newestFirst(rowsOf("accounts", d), "create_time"),
				integer(arg(p, "page"), 0), integer(arg(p, "pagesize"), 10))) {
			data.add(view(row, "id", "create_time", "account_type", "remark", "account_price"));
		}
		JsonObject answer = ok("获取成功");
		answer.addProperty("money", d.get("money"));
		answer.add("data", data);
		return answer;
	}

	private JsonObject getDriverMoney(Map<String, String> p) {
		Map<String, String> d = driverOf(p);
		if (d == null) {
			return fail("司机不存在");
		}
		JsonObject answer = ok("获取成功");
		answer.addProperty("money", d.get("money"));
		return answer;
	}

	/** A positive amount up to the balance: the balance drops, a withdrawal under review and an out entry. */
	private JsonObject withdraw(Map<String, String> p) {
		Map<String, String> d = driverOf(p);
		if (d == null) {
			return fail("司机不存在");
		}
		BigDecimal amount;
		try {
			amount = new BigDecimal(arg(p, "money")).setScale(2, RoundingMode.HALF_UP);
		} catch (NumberFormatException e) {
			return fail("提现金额不正确");
		}
		BigDecimal balance = new BigDecimal(d.get("money"));
		if (amount.signum() <= 0) {
			return fail("提现金额不正确");
		}
		if (amount.compareTo(balance) > 0) {
			return fail("提现金额不得大于账户余额");
		}
		d.put("money", balance.subtract(amount).setScale(2, RoundingMode.HALF_UP).toPlainString());
		long now = System.currentTimeMillis();
		Map<String, String> w = new LinkedHashMap<String, String>();
		w.put("withdraw_id", nextId("withdrawals", "withdraw_id"));
		w.put("driver_id", d.get("driver_id"));
		w.put("create_time", String.valueOf(now / 1000));
		w.put("money", amount.toPlainString());
		w.put("status", "0");
		rows("withdrawals").add(w);
		Map<String, String> entry = new LinkedHashMap<String, String>();
		entry.put("id", nextId("accounts", "id"));
		entry.put("driver_id", d.get("driver_id"));
		entry.put("create_time", String.valueOf(now));
		entry.put("account_type", "2");
		entry.put("remark", "提现");
		entry.put("account_price", amount.toPlainString());
		rows("accounts").add(entry);
		return ok("提现申请已提交，请等待审核");
	}

	/** The driver's withdrawals since time (seconds), newest first; none: status "0". */
	private JsonObject withdrawList(Map<String, String> p) {
		Map<String, String> d = driverOf(p);
		if (d == null) {
			return fail("司机不存在");
		}
		long since = integer(arg(p, "time"), 0);
		JsonArray data = new JsonArray();
		for (Map<String, String> w : newestFirst(rowsOf("withdrawals", d), "create_time")) {
			if (Long.parseLong(w.get("create_time")) >= since) {
				data.add(view(w, "withdraw_id", "create_time", "money", "status"));
			}
		}
		if (data.size() == 0) {
			return fail("暂无数据");
		}
		JsonObject answer = ok("获取成功");
		answer.add("data", data);
		return answer;
	}

	/**
	 * Records a pending recharge and answers what the payment needs: order_sn, and for WeChat (2)
	 * appId, partnerId, prepayId, nonceStr, timeStamp. The balance changes only on a payment,
	 * which never comes here.
	 */
	private JsonObject recharge(Map<String, String> p) {
		Map<String, String> d = find("drivers", "driver_id", arg(p, "user_id"));
		if (d == null) {
			return fail("用户不存在");
		}
		double amount = number(arg(p, "money"));
		if (Double.isNaN(amount) || amount <= 0) {
			return fail("充值金额不正确");
		}
		String payType = arg(p, "pay_type");
		if (!payType.equals("1") && !payType.equals("2")) {
			return fail("支付方式不正确");
		}
		String id = nextId("recharges", "id");
		Map<String, String> r = new LinkedHashMap<String, String>();
		r.put("id", id);
		r.put("order_sn", "R" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date())
				+ String.format(Locale.US, "%04d", Long.parseLong(id)));
		r.put("user_id", d.get("driver_id"));
		r.put("user_type", arg(p, "user_type"));
		r.put("money", money(amount));
		r.put("pay_type", payType);
		r.put("status", "0");
		r.put("create_time", now());
		JsonObject answer = ok("充值订单已生成");
		answer.addProperty("order_sn", r.get("order_sn"));
		answer.addProperty("money", r.get("money"));
		if (payType.equals("2")) {
			r.put("prepay_id", "wx" + new SimpleDateFormat("ddHHmmss", Locale.US).format(new Date()) + hex(20));
			answer.addProperty("appId", settings.containsKey("wechat_app_id") ? settings.get("wechat_app_id") : "");
			answer.addProperty("partnerId", settings.containsKey("wechat_partner_id") ? settings.get("wechat_partner_id") : "");
			answer.addProperty("prepayId", r.get("prepay_id"));
			answer.addProperty("nonceStr", hex(32));
			answer.addProperty("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
		}
		rows("recharges").add(r);
		return answer;
	}

	/** Page (from 1) of pagesize notices, newest first, with this user's read flags; past the end: refused. */
	private JsonObject noticeList(Map<String, String> p) {
		int page = (int) integer(arg(p, "page"), 1);
		int size = (int) integer(arg(p, "pagesize"), 10);
		if (size <= 0) {
			size = 10;
		}
		List<Map<String, String>> rows = page(newestFirst(rows("notices"), "create_time"), (Math.max(page, 1) - 1) * size, size);
		if (rows.isEmpty()) {
			return fail("没有更多通知了");
		}
		JsonArray data = new JsonArray();
		for (Map<String, String> n : rows) {
			JsonObject row = view(n, "news_id", "title", "content", "create_time");
			row.addProperty("is_read", isRead(arg(p, "user_type"), arg(p, "user_id"), n.get("news_id")) ? "1" : "0");
			data.add(row);
		}
		JsonObject answer = ok("获取成功");
		answer.add("data", data);
		return answer;
	}

	/** The notice, now read by this user. */
	private JsonObject noticeDetail(Map<String, String> p) {
		Map<String, String> n = find("notices", "news_id", arg(p, "news_id"));
		if (n == null) {
			return fail("通知不存在");
		}
		if (!isRead(arg(p, "user_type"), arg(p, "user_id"), n.get("news_id"))) {
			Map<String, String> read = new LinkedHashMap<String, String>();
			read.put("user_type", arg(p, "user_type"));
			read.put("user_id", arg(p, "user_id"));
			read.put("news_id", n.get("news_id"));
			rows("notice_reads").add(read);
		}
		JsonObject answer = ok("获取成功");
		answer.add("data", view(n, "news_id", "title", "content", "create_time"));
		return answer;
	}

	/** The driver's evaluations, newest first, from row offset page (an empty list is fine). */
	private JsonObject driverEvaluateList(Map<String, String> p) {
		Map<String, String> d = driverOf(p);
		if (d == null) {
			return fail("司机不存在");
		}
		JsonArray data = new JsonArray();
		for (Map<String, String> e : page(newestFirst(rowsOf("evaluations", d), "create_time"),
				integer(arg(p, "page"), 0), integer(arg(p, "pagesize"), 10))) {
			data.add(view(e, "id", "mobile", "create_time", "content", "star"));
		}
		JsonObject answer = ok("获取成功");
		answer.add("data", data);
		return answer;
	}

	private JsonObject feedback(Map<String, String> p) {
		if (arg(p, "content").isEmpty()) {
			return fail("内容不能为空");
		}
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put("id", nextId("feedback", "id"));
		for (String field : new String[] { "user_id", "user_type", "type", "content" }) {
			row.put(field, arg(p, field));
		}
		row.put("create_time", now());
		rows("feedback").add(row);
		return ok("感谢您的反馈");
	}

	/** A mobile already a driver or already recommended is refused; else stored. */
	private JsonObject recommendDriver(Map<String, String> p) {
		Map<String, String> d = driverOf(p);
		if (d == null) {
			return fail("司机不存在");
		}
		String mobile = arg(p, "mobile");
		if (!isMobile(mobile)) {
			return fail("手机号码不正确");
		}
		if (find("drivers", "mobile", mobile) != null) {
			return fail("该手机号已是司机");
		}
		if (find("recommendations", "mobile", mobile) != null) {
			return fail("该手机号已被推荐");
		}
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put("id", nextId("recommendations", "id"));
		row.put("driver_id", d.get("driver_id"));
		row.put("mobile", mobile);
		row.put("create_time", now());
		rows("recommendations").add(row);
		return ok("推荐成功");
	}

	// ------------------------------------------------------------------ helpers

	private List<Map<String, String>> rows(String table) {
		List<Map<String, String>> rows = tables.get(table);
		if (rows == null) {
			rows = new ArrayList<Map<String, String>>();
			tables.put(table, rows);
		}
		return rows;
	}

	private Map<String, String> find(String table, String field, String value) {
		for (Map<String, String> row : rows(table)) {
			if (value != null && value.equals(row.get(field))) {
				return row;
			}
		}
		return null;
	}

	/** The rows of a table that belong to the driver. */
	private List<Map<String, String>> rowsOf(String table, Map<String, String> driver) {
		List<Map<String, String>> mine = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : rows(table)) {
			if (driver.get("driver_id").equals(row.get("driver_id"))) {
				mine.add(row);
			}
		}
		return mine;
	}

	/** One more than the highest numeric id of the table. */
	private String nextId(String table, String field) {
		long max = 0;
		for (Map<String, String> row : rows(table)) {
			max = Math.max(max, integer(row.get(field), 0));
		}
		return String.valueOf(max + 1);
	}

	private Map<String, String> driverOf(Map<String, String> p) {
		return find("drivers", "driver_id", arg(p, "driver_id"));
	}

	/** The request's order when it is this driver's and in the given status, else null. */
	private Map<String, String> ownOrder(Map<String, String> p, String status) {
		Map<String, String> o = find("orders", "order_id", arg(p, "order_id"));
		if (o == null || driverOf(p) == null || !o.get("driver_id").equals(arg(p, "driver_id")) || !statusIn(o, status)) {
			return null;
		}
		return o;
	}

	private static boolean statusIn(Map<String, String> order, String... statuses) {
		for (String s : statuses) {
			if (s.equals(order.get("order_status"))) {
				return true;
			}
		}
		return false;
	}

	private boolean isRead(String userType, String userId, String newsId) {
		for (Map<String, String> r : rows("notice_reads")) {
			if (r.get("user_type").equals(userType) && r.get("user_id").equals(userId) && r.get("news_id").equals(newsId)) {
				return true;
			}
		}
		return false;
	}

	private static List<Map<String, String>> newestFirst(List<Map<String, String>> rows, final String timeField) {
		List<Map<String, String>> sorted = new ArrayList<Map<String, String>>(rows);
		Collections.sort(sorted, new Comparator<Map<String, String>>() {
			@Override
			public int compare(Map<String, String> a, Map<String, String> b) {
				return Long.compare(integer(b.get(timeField), 0), integer(a.get(timeField), 0));
			}
		});
		return sorted;
	}

	private static List<Map<String, String>> page(List<Map<String, String>> rows, long from, long size) {
		int start = (int) Math.max(0, Math.min(from, rows.size()));
		int end = (int) Math.min(rows.size(), start + Math.max(0, size));
		return rows.subList(start, end);
	}

	private JsonObject driverView(Map<String, String> d) {
		JsonObject data = view(d, DRIVER_FIELDS);
		data.addProperty("images", imageUrl(d));
		return data;
	}

	/** The photo URL: as stored when absolute, else on this server. */
	private String imageUrl(Map<String, String> d) {
		String images = d.get("images");
		return images.startsWith("http") ? images : baseUrl() + images;
	}

	private static JsonObject view(Map<String, String> row, String... fields) {
		JsonObject view = new JsonObject();
		for (String field : fields) {
			String value = row.get(field);
			view.addProperty(field, value == null ? "" : value);
		}
		return view;
	}

	private static JsonObject ok(String msg) {
		JsonObject answer = new JsonObject();
		answer.addProperty("status", "1");
		answer.addProperty("msg", msg);
		return answer;
	}

	private static JsonObject fail(String msg) {
		JsonObject answer = new JsonObject();
		answer.addProperty("status", "0");
		answer.addProperty("msg", msg);
		return answer;
	}

	private static String arg(Map<String, String> p, String name) {
		String value = p.get(name);
		return value == null ? "" : value.trim();
	}

	private static String now() {
		return String.valueOf(System.currentTimeMillis());
	}

	/** The request's phone_time (seconds) in milliseconds, else the server's clock. */
	private static long phoneTime(Map<String, String> p) {
		long seconds = integer(arg(p, "phone_time"), -1);
		return seconds > 0 ? seconds * 1000 : System.currentTimeMillis();
	}

	private static boolean isMobile(String mobile) {
		return mobile.matches("1\\d{10}");
	}

	private static double number(String text) {
		try {
			return Double.parseDouble(text);
		} catch (RuntimeException e) {
			return Double.NaN;
		}
	}

	private static long integer(String text, long otherwise) {
		try {
			return Long.parseLong(text);
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	private static String money(double value) {
		return String.format(Locale.US, "%.2f", value);
	}

	private String hex(int length) {
		StringBuilder s = new StringBuilder();
		while (s.length() < length) {
			s.append(Integer.toHexString(random.nextInt(16)));
		}
		return s.toString();
	}

	/** Great-circle distance in km between two points given as longitude, latitude. */
	private static double haversine(double lng1, double lat1, double lng2, double lat2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * EARTH_KM * Math.asin(Math.sqrt(a));
	}
}
