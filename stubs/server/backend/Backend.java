/*
 * Stand-in for the app's backend server (all the api.*.example hosts and the XMPP server's
 * /userclient plug-in), written from the app's calls (see ../shared/api.md). A small JDK
 * HTTP server with its state in memory, seeded from seed.json; every answer is computed from
 * that state and the request. Routes by path only. Not the real service.
 *
 * Run: java -cp <gson.jar>:<classes> backend.Backend [port]   (port 0 or none = a free port)
 * Settings (system properties): qh.seed (seed file path; default: classpath backend/seed.json,
 * then ./stubs/server/backend/seed.json), qh.xmpp.host (default localhost), qh.xmpp.port
 * (default 5222), qh.ejabberdctl (the ejabberdctl command line, e.g. "ejabberdctl -n qh@localhost";
 * when set, seed users are registered on ejabberd and /userclient answers from ejabberd rosters),
 * qh.page_size (items per page of the paged lists; default 10).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.util.zip.Deflater;

import javax.imageio.ImageIO;

/**
 * Serves the app's HTTP API from memory. The constructor loads seed.json into users, slots and
 * orders, then starts a loopback JDK HttpServer on a pool of daemon threads, and every request
 * goes to handle. handle picks images, videos, uploads, the package and a few fixed pages by path
 * prefix. It answers login, third-party login and the three coded user paths as deflated objects
 * with a numeric code, and sends every other path through route, holding the Backend's lock after
 * tick has timed out unanswered orders and closed started auctions. Handlers read form fields
 * through Req and throw ApiError to refuse, which handle turns into result=false with code and
 * msg. Rosters decides whether friend lists come from the seed lists or from ejabberdctl commands.
 */
public class Backend {

	// ------------------------------------------------------------------ data (seed + state)

	static class App {
		String version = "1.0", changelog = "", apk_url = ""; float db_version; int init_time = 1, order_timeout = 180;
	}

	static class Named {
		int id; String name, icon;
	}

	static class District {
		int id; String name; List<Named> services = new ArrayList<>();
	}

	static class Game {
		int id, level; String name, icon, nos_icon;
		List<District> districts = new ArrayList<>(); List<Named> records = new ArrayList<>(), levels = new ArrayList<>();
	}

	static class City {
		int id; String name; List<Named> districts = new ArrayList<>();
	}

	static class Region {
		int id; String name; List<City> cities = new ArrayList<>();
	}

	static class Task {
		int task_id, award; String name; List<String> step = new ArrayList<>();
	}

	static class Card {
		int id, game_id, district_id, service_id, record_id; String level = "", name, game_user_id = "";
	}

	static class Wallet {
		boolean purse; double coin, system, earn, task;
	}

	static class Voucher {
		int id, money; String name, description, status = "1";
	}

	/** One entry of a user's roster that is not (yet) a mutual friend (Openfire codes). */
	static class Contact {
		int id; String with, sub = "0", ask = "-1", recv = "1";
	}

	static class Consume {
		int id; String type; double coin; long time; boolean flag;
	}

	static class Cash {
		int id; String status = "0"; double totals; long time;
	}

	static class Recharge {
		int id, coin; long sn, time; double rmb; String status = "0";
	}

	static class User {
		int id, gender = 2, star, is_reality, is_sound, is_video, is_host, price;
		String username, password, xmppkey, nickname, phone = "", push_token = "", city = "", province = "", country = "", avatar,
				autograph = "", profile = "", openid, video;
		double lon, lat;
		boolean seller, selling, promotion;
		List<String> thumbnails = new ArrayList<>(), friends = new ArrayList<>();
		List<Card> cards = new ArrayList<>();
		List<Integer> sale;
		Wallet wallet = new Wallet();
		List<Voucher> vouchers = new ArrayList<>();
		List<Contact> requests = new ArrayList<>();
		List<Consume> consumes = new ArrayList<>();
		List<Cash> cashes = new ArrayList<>();
		List<Recharge> recharges = new ArrayList<>();
		Set<String> seenRequests = new HashSet<>();
		Map<Integer, Set<String>> taskSteps = new HashMap<>();
		Set<Integer> tasksDone = new HashSet<>();
	}

	/** A seller's time slot: a plain reservable slot, or an auction of the slot. */
	static class Slot {
		int id, seller, order, init_price, fixed_price, cur_price, bidder; long begin, end, created; boolean auction, closed;
		Set<Integer> bidders = new HashSet<>();
	}

	static class Order {
		int id, type, buyer, seller, price, voucher, star, slot;
		String status, pay_type = "0", evaluation = "0", complaints = "0", content = "";
		long created, begin, end;
	}

	static class SeedSlot {
		int seller, init_price, fixed_price; double begin_in_hours, hours; boolean auction;
	}

	static class SeedOrder {
		int buyer, seller, type, star; double begin_in_hours, hours;
		String status = "2", pay_type = "0", evaluation = "0", content = "";
	}

	static class Seed {
		App app = new App();
		List<Game> games = new ArrayList<>();
		List<Region> regions = new ArrayList<>();
		List<JsonObject> slides = new ArrayList<>(), prices = new ArrayList<>(), search_prices = new ArrayList<>();
		List<String> complaint_texts = new ArrayList<>();
		List<Task> tasks = new ArrayList<>();
		List<User> users = new ArrayList<>();
		List<SeedSlot> slots = new ArrayList<>();
		List<SeedOrder> orders = new ArrayList<>();
	}

	/** An error answered as result=false with code and msg. */
	static class ApiError extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;

		ApiError(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final int PAGE = 10;

	private final HttpServer server;
	private final String xmppHost = System.getProperty("qh.xmpp.host", "localhost");
	private final int xmppPort = Integer.getInteger("qh.xmpp.port", 5222);
	private final Rosters rosters;
	private Seed seed;
	private final Map<Integer, User> users = new LinkedHashMap<>();
	private final List<Slot> slots = new ArrayList<>();
	private final List<Order> orders = new ArrayList<>();
	private final Map<String, byte[]> images = new HashMap<>();
	/** A seed user's video file name (VIDEO.mp4, see seedFile) -> its bytes. */
	private final Map<String, byte[]> videos = new HashMap<>();
	private final Map<String, String> uploadTokens = new HashMap<>();
	private final Map<String, byte[]> uploads = new HashMap<>();
	private final Map<String, String> uploadTypes = new HashMap<>();
	/** Phone number -> the last code sent to it (by /api/user/send_code) and the user who asked. */
	private final Map<String, String> phoneCodes = new HashMap<>();
	private int nextCard, nextSlot, nextOrder = 1000, nextConsume, nextCash, nextRecharge, nextUpload;

	// ------------------------------------------------------------------ life cycle

	public static void main(String[] args) throws IOException {
		Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("backend stand-in listening on http://localhost:" + b.port() + "/");
	}

	public static Backend start(int port) throws IOException {
		return new Backend(port);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private Backend(int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		loadSeed();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-http");
			t.setDaemon(true);
			return t;
		}));
		String ctl = System.getProperty("qh.ejabberdctl");
		rosters = new Rosters(ctl == null || ctl.trim().isEmpty() ? null : ctl.trim().split("\\s+"));
		server.start();
		rosters.registerSeedUsers("http://localhost:" + port());
	}

	private void loadSeed() throws IOException {
		String path = System.getProperty("qh.seed");
		Reader reader;
		if (path != null) {
			reader = Files.newBufferedReader(new File(path).toPath(), StandardCharsets.UTF_8);
		} else {
			InputStream in = Backend.class.getResourceAsStream("/backend/seed.json");
			File f = new File("stubs/server/backend/seed.json");
			if (in == null && !f.exists()) {
				throw new IOException("seed.json not found: set -Dqh.seed=PATH");
			}
			reader = in != null ? new InputStreamReader(in, StandardCharsets.UTF_8)
					: Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8);
		}
		try (Reader r = reader) {
			seed = GSON.fromJson(r, Seed.class);
		}
		long now = now();
		for (User u : seed.users) {
			users.put(u.id, u);
			for (Card c : u.cards) {
				nextCard = Math.max(nextCard, c.id);
				if (c.name == null) {
					c.name = u.nickname;
				}
			}
			if (u.sale == null) {
				u.sale = new ArrayList<>();
				for (Card c : u.cards) {
					u.sale.add(c.id);
				}
			}
			image(u.avatar);
			for (String t : u.thumbnails) {
				image(t);
			}
			if (u.video != null) {
				videos.put(u.video + ".mp4", seedFile(u.video + ".mp4"));
			}
		}
		for (Game g : seed.games) {
			image(g.icon);
			image(g.nos_icon);
			for (Named r : g.records) {
				image(r.icon);
			}
		}
		for (SeedSlot s : seed.slots) {
			Slot slot = new Slot();
			slot.id = ++nextSlot;
			slot.seller = s.seller;
			slot.begin = hourAligned(now) + (long) (s.begin_in_hours * 3600);
			slot.end = slot.begin + (long) (s.hours * 3600);
			slot.auction = s.auction;
			slot.init_price = s.init_price;
			slot.fixed_price = s.fixed_price;
			slot.created = now;
			slots.add(slot);
		}
		for (SeedOrder s : seed.orders) {
			Order o = new Order();
			o.id = ++nextOrder;
			o.type = s.type;
			o.buyer = s.buyer;
			o.seller = s.seller;
			o.status = s.status;
			o.pay_type = s.pay_type;
			o.evaluation = s.evaluation;
			o.star = s.star;
			o.content = s.content;
			o.begin = now + (long) (s.begin_in_hours * 3600);
			o.end = o.begin + (long) (s.hours * 3600);
			o.created = o.begin;
			o.price = instantPrice(users.get(s.seller), o.end - o.begin);
			orders.add(o);
		}
	}

	/** A seed file kept beside seed.json: classpath backend/NAME, else ./stubs/server/backend/NAME. */
	private static byte[] seedFile(String name) throws IOException {
		try (InputStream in = Backend.class.getResourceAsStream("/backend/" + name)) {
			return in != null ? in.readAllBytes() : Files.readAllBytes(new File("stubs/server/backend", name).toPath());
		}
	}

	// ------------------------------------------------------------------ HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String raw = ex.getRequestURI().getPath();
			String method = ex.getRequestMethod();
			byte[] body = ex.getRequestBody().readAllBytes();
			if (raw.startsWith("/img/")) {
				byte[] png = image(fileName(raw));
				reply(ex, 200, "image/png", png);
			} else if (raw.startsWith("/video/")) {
				reply(ex, 200, "video/mp4", videos.getOrDefault(fileName(raw), new byte[0]));
			} else if (raw.startsWith("/cloud/")) {
				cloud(ex, method, fileName(raw), body);
			} else if (raw.startsWith("/download/")) {
				reply(ex, 200, "application/vnd.android.package-archive", release());
			} else if (raw.equals("/api/sqlite/game.sql")) {
				reply(ex, 200, "text/plain; charset=utf-8", gameSql().getBytes(StandardCharsets.UTF_8));
			} else if (raw.toLowerCase(Locale.ROOT).startsWith("/api/kefu")) {
				page(ex, "客服中心", "工作时间 9:00-21:00，请在订单详情中投诉或留言。");
			} else if (raw.equals("/audit.html")) {
				// SellUI's 使用说明
				page(ex, "使用说明", "添加名片、设定价格并保存后即可开始出售；通过官方认证后可发起拍卖。");
			} else if (raw.equals("/cash.html")) {
				// WalletCashUI's 提现规则
				page(ex, "提现规则", "提现金额不能超过可提现余额，提交后进入审核，审核通过后到账。");
			} else {
				Map<String, String> p = form(ex.getRequestURI().getRawQuery());
				p.putAll(form(new String(body, StandardCharsets.UTF_8)));
				String host = ex.getRequestHeaders().getFirst("Host");
				String base = "http://" + (host != null ? host : "localhost:" + port());
				String path = raw.toLowerCase(Locale.ROOT);
				while (path.length() > 1 && path.endsWith("/")) {
					path = path.substring(0, path.length() - 1);
				}
				if (path.equals("/api/user/login")) {
					reply(ex, 200, "application/octet-stream", deflate(login(p, base).toString()));
					return;
				}
				if (path.equals("/api/user/thirdlogin")) {
					reply(ex, 200, "application/octet-stream", deflate(thirdLogin(p, base).toString()));
					return;
				}
				if (path.equals("/api/user/update_password") || path.equals("/api/user/bind_phone")
						|| path.equals("/api/user/upload_avatar")) {
					reply(ex, 200, "application/octet-stream", deflate(coded(path, new Req(p, base)).toString()));
					return;
				}
				String json;
				try {
					JsonElement answer;
					synchronized (this) {
						tick();
						answer = route(path, new Req(p, base));
					}
					if (answer == null) {
						reply(ex, 404, "application/json; charset=utf-8",
								fail(404, "no such path: " + raw).toString().getBytes(StandardCharsets.UTF_8));
						return;
					}
					json = GSON.toJson(answer);
				} catch (ApiError e) {
					json = fail(e.code, e.getMessage()).toString();
				}
				reply(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply(ex, 500, "application/json; charset=utf-8",
					fail(500, String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** A plain web page with its title as heading and one paragraph. */
	private static void page(HttpExchange ex, String title, String text) throws IOException {
		reply(ex, 200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
				+ title + "</h3><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		if (data.length > 0) {
			ex.getResponseBody().write(data);
		}
	}

	private static String fileName(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	private static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<>();
		if (s == null || s.isEmpty()) {
			return m;
		}
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return m;
	}

	/** zlib stream of the text; stored (level 0) so it never inflates to more than twice its size. */
	static byte[] deflate(String text) {
		Deflater d = new Deflater(Deflater.NO_COMPRESSION);
		d.setInput(text.getBytes(StandardCharsets.UTF_8));
		d.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!d.finished()) {
			out.write(buf, 0, d.deflate(buf));
		}
		d.end();
		return out.toByteArray();
	}

	/** The request's form fields and the base URL built from its Host header. */
	final class Req {
		final Map<String, String> p;
		final String base;

		Req(Map<String, String> p, String base) {
			this.p = p;
			this.base = base;
		}

		String s(String k) {
			String v = p.get(k);
			return v == null ? "" : v.trim();
		}

		int i(String k) {
			return (int) num(k);
		}

		double num(String k) {
			try {
				return Double.parseDouble(s(k));
			} catch (NumberFormatException e) {
				throw new ApiError(100002, "参数错误: " + k);
			}
		}

		int page() {
			String v = s("page");
			return v.isEmpty() ? 1 : Math.max(1, i("page"));
		}

		User user() {
			return userById(s("user_id"));
		}

		String img(String name) {
			return name == null || name.isEmpty() ? "" : base + "/img/" + name + ".png";
		}
	}

	private User userById(String id) {
		User u = null;
		try {
			u = users.get(Integer.parseInt(id.trim()));
		} catch (NumberFormatException e) {
			// falls through
		}
		if (u == null) {
			throw new ApiError(100001, "请先登录");
		}
		return u;
	}

	private User userByName(String name) {
		if (name == null) {
			return null;
		}
		String n = name.trim().toLowerCase(Locale.ROOT);
		int at = n.indexOf('@');
		if (at >= 0) {
			n = n.substring(0, at);
		}
		for (User u : users.values()) {
			if (u.username.equalsIgnoreCase(n)) {
				return u;
			}
		}
		return null;
	}

	private JsonElement route(String path, Req r) {
		switch (path) {
		case "/userclient": return userclient(r);
		case "/api/user/set_info": return setInfo(r);
		case "/api/user/info": return userInfo(r);
		case "/api/user/send_code": return phoneCode(r);
		case "/api/address/getregion": return getRegion();
		case "/api/images/chat": return chatImage(r);
		case "/api/seller/home": return home(r, false);
		case "/api/seller/promotion": return home(r, true);
		case "/api/seller/sell_info": return sellInfo(r);
		case "/api/seller/get_price": return ok("data", GSON.toJsonTree(seed.prices));
		case "/api/seller/save": return sellerSave(r);
		case "/api/seller/sell": return sellerSell(r);
		case "/api/seller/status": return sellerStatus(r);
		case "/api/lbs/searchpage": return searchPage(r);
		case "/api/lbs/searchresult": return searchResult(r);
		case "/api/search/gs": return searchPeople(r, "gs");
		case "/api/search/near": return searchPeople(r, "near");
		case "/api/search/contacts": return searchPeople(r, "contacts");
		case "/api/cards/get_cards": return getCards(r);
		case "/api/cards/add": return saveCard(r, false);
		case "/api/cards/update": return saveCard(r, true);
		case "/api/cards/delete": return deleteCard(r);
		case "/api/reserve/lists": return reserveLists(r);
		case "/api/reserve/publish": return reservePublish(r);
		case "/api/reserve/del": return reserveDel(r);
		case "/api/reserve/ordering": return reserveOrdering(r);
		case "/api/auction/lists": return auctionLists(r);
		case "/api/auction/detail": return auctionDetail(r);
		case "/api/auction/add": return auctionSave(r, "add");
		case "/api/auction/update": return auctionSave(r, "update");
		case "/api/auction/del": return auctionSave(r, "del");
		case "/api/auction/home": return auctionHome(r);
		case "/api/auction/listsh": return auctionListsh(r);
		case "/api/auction/bid_ready": return bidReady(r);
		case "/api/auction/bid": return bid(r, false);
		case "/api/auction/bid_fixed": return bid(r, true);
		case "/api/order/send": return orderSend(r);
		case "/api/order/checkorder": return checkOrder(r);
		case "/api/order/accept": return orderAccept(r);
		case "/api/order/cancel": return orderCancel(r);
		case "/api/order/over": return orderOver(r);
		case "/api/order/detail": return orderDetail(r);
		case "/api/order/pay": return orderPay(r);
		case "/api/order/lists": return orderLists(r);
		case "/api/order/defaultctext": return ok("data", GSON.toJsonTree(seed.complaint_texts));
		case "/api/order/complaints": return orderRemark(r, false);
		case "/api/order/evaluation": return orderRemark(r, true);
		case "/api/purse/open": return purseOpen(r);
		case "/api/purse/detail": return purseDetail(r);
		case "/api/purse/consume": return purseConsume(r);
		case "/api/purse/getcash": return ok("totals", money(purse(r.user()).earn));
		case "/api/purse/cash": return purseCash(r);
		case "/api/purse/cashlists": return cashLists(r);
		case "/api/purse/recharge": return recharge(r);
		case "/api/voucher/my": return vouchers(r);
		case "/api/task/lists": return taskLists(r);
		case "/api/task/finish": return taskFinish(r);
		case "/api/task/loginrecord": return taskLoginRecord(r);
		case "/api/user/token": return pushToken(r);
		// Unlike WeChat's OAuth endpoint, which checks the app id, secret and code and fails on a
		// bad code, this one accepts any code, even an empty one, and builds both the token and
		// the openid from it.
		case "/sns/oauth2/access_token": return o("access_token", "at-" + r.s("code"), "openid", "wx-" + r.s("code"));
		// WeChat's userinfo returns the signed-in account's own profile for a valid access token;
		// here the token is never read, and every openid gets the same nickname and sex 0.
		case "/sns/userinfo": return o("openid", r.s("openid"), "nickname", "微信用户", "sex", 0);
		case "/api/version/check": return versionCheck(r);
		case "/api/sqlite/update": return sqliteUpdate(r);
		default: return null;
		}
	}

	// ------------------------------------------------------------------ JSON helpers

	static JsonObject o(Object... kv) {
		JsonObject j = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			j.add((String) kv[i], tree(kv[i + 1]));
		}
		return j;
	}

	static JsonElement tree(Object v) {
		if (v == null) {
			return JsonNull.INSTANCE;
		}
		if (v instanceof JsonElement) {
			return (JsonElement) v;
		}
		if (v instanceof String) {
			return new JsonPrimitive((String) v);
		}
		if (v instanceof Number) {
			return new JsonPrimitive((Number) v);
		}
		if (v instanceof Boolean) {
			return new JsonPrimitive((Boolean) v);
		}
		return GSON.toJsonTree(v);
	}

	static JsonObject ok(Object... kv) {
		JsonObject j = o(kv);
		j.addProperty("result", true);
		return j;
	}

	static JsonObject fail(int code, String msg) {
		return o("result", false, "code", code, "msg", msg);
	}

	/** Items per page: PAGE, or the setting qh.page_size (read on each call). */
	static int pageSize() {
		return Integer.getInteger("qh.page_size", PAGE);
	}

	static JsonObject pager(int page, int count) {
		int size = pageSize();
		return o("page", page, "page_size", size, "page_count", Math.max(1, (count + size - 1) / size), "record_count", count);
	}

	static <T> List<T> slice(List<T> all, int page) {
		int from = Math.min(all.size(), (page - 1) * pageSize());
		return new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize())));
	}

	static String money(double v) {
		return BigDecimal.valueOf(v).setScale(2, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static long hourAligned(long t) {
		return (t / 3600 + 1) * 3600;
	}

	static String fmt(long secs) {
		return secs <= 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(secs * 1000);
	}

	/** Seconds from "yyyy-MM-dd HH:mm" (local time), or from a 10-digit (s) / 13-digit (ms) number. */
	static long parseTime(String v) {
		v = v == null ? "" : v.trim();
		if (v.matches("\\d{9,13}")) {
			long t = Long.parseLong(v);
			return v.length() >= 13 ? t / 1000 : t;
		}
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(v.length() > 16 ? v.substring(0, 16) : v).getTime() / 1000;
		} catch (ParseException e) {
			throw new ApiError(100002, "时间格式错误: " + v);
		}
	}

	private String jid(User u) {
		return u.username.toLowerCase(Locale.ROOT) + "@" + xmppHost;
	}

	// ------------------------------------------------------------------ images and uploads

	/** A small solid-colour PNG for the name, made once with ImageIO. */
	private synchronized byte[] image(String name) {
		if (name == null || name.isEmpty()) {
			return new byte[0];
		}
		String key = name.endsWith(".png") ? name.substring(0, name.length() - 4) : name;
		byte[] png = images.get(key);
		if (png == null) {
			BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(Color.getHSBColor((key.hashCode() & 0xffff) / 65536f, 0.55f, 0.9f));
			g.fillRect(0, 0, 96, 96);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				ImageIO.write(img, "png", out);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			png = out.toByteArray();
			images.put(key, png);
		}
		return png;
	}

	/** PUT stores a file granted by /api/images/chat (header Authorization = the granted key); GET serves it. */
	private void cloud(HttpExchange ex, String method, String name, byte[] body) throws IOException {
		synchronized (this) {
			if (method.equals("PUT") || method.equals("POST")) {
				String token = uploadTokens.get(name);
				String auth = ex.getRequestHeaders().getFirst("Authorization");
				if (token == null || !token.equals(auth)) {
					reply(ex, 403, "text/plain", "upload not granted".getBytes(StandardCharsets.UTF_8));
					return;
				}
				uploads.put(name, body);
				String type = ex.getRequestHeaders().getFirst("Content-Type");
				if (type != null && type.startsWith("image/")) {
					uploadTypes.put(name, type);
				}
				reply(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
				return;
			}
		}
		byte[] data;
		String type;
		synchronized (this) {
			data = uploads.get(name);
			type = uploadTypes.get(name);
		}
		if (data == null) {
			reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			reply(ex, 200, type != null ? type : "application/octet-stream", data);
		}
	}

	private JsonElement chatImage(Req r) {
		User u = r.user();
		String mime = r.s("mimetype");
		String ext = mime.contains("png") ? "png" : mime.contains("gif") ? "gif" : mime.contains("amr") ? "amr" : "jpg";
		String name = "chat_" + u.id + "_" + (++nextUpload) + "_" + UUID.randomUUID().toString().substring(0, 8) + "." + ext;
		String token = UUID.randomUUID().toString();
		uploadTokens.put(name, token);
		String domain = r.base.substring("http://".length()) + "/cloud";
		// HttpCloud PUTs to "http://" + put itself; the app shows "http://" + get + "/" + FileName.
		return ok("data", o("param", o("Authorization", token, "FileName", name), "domain", o("put", domain + "/" + name, "get", domain)));
	}

	// ------------------------------------------------------------------ users

	/** sendCode contract: {code:0, result:{...}} or {code:N, error_description}; deflated by the caller. */
	private JsonObject login(Map<String, String> p, String base) {
		String name = p.getOrDefault("username", "").trim();
		String pass = p.getOrDefault("password", "");
		synchronized (this) {
			User u = userByName(name);
			if (u == null) {
				for (User x : users.values()) {
					if (!name.isEmpty() && name.equals(x.phone)) {
						u = x;
					}
				}
			}
			if (u == null || !u.password.equals(pass)) {
				return o("code", 10001, "error_description", "用户名或密码错误");
			}
			return o("code", 0, "result", o("user_id", String.valueOf(u.id), "username", u.username, "nickname", u.nickname,
					"avatar", base + "/img/" + u.avatar + ".png", "member_id", u.id, "phone", u.phone,
					"xp_server", xmppHost, "xp_port", xmppPort, "xmppkey", u.xmppkey));
		}
	}

	/** A WeChat user signs in by openid: the first time makes an account (and its chat user) for it. */
	private JsonObject thirdLogin(Map<String, String> p, String base) {
		String openid = p.getOrDefault("openid", "");
		if (openid.isEmpty()) {
			return o("code", 10002, "error_description", "授权失败");
		}
		synchronized (this) {
			User u = null;
			for (User x : users.values()) {
				u = openid.equals(x.openid) ? x : u;
			}
			if (u == null) {
				u = new User();
				u.id = Collections.max(users.keySet()) + 1;
				u.openid = openid;
				u.username = "wx" + u.id;
				u.password = UUID.randomUUID().toString();
				u.xmppkey = "xk-" + u.username;
				u.nickname = p.getOrDefault("nickname", u.username);
				u.gender = p.getOrDefault("sex", "0").equals("1") ? 1 : 0;
				u.avatar = u.username;
				u.sale = new ArrayList<>();
				users.put(u.id, u);
				rosters.register(u, base);
			}
			return o("code", 0, "message", "", "result", o("user_id", String.valueOf(u.id), "username", u.username,
					"nickname", u.nickname, "avatar", base + "/img/" + u.avatar + ".png", "email", "", "member_id", u.id,
					"phone", u.phone, "xp_server", xmppHost, "xp_port", String.valueOf(xmppPort), "op_port", "",
					"xmppkey", u.xmppkey, "need_bind", u.phone.isEmpty() ? "1" : "0"));
		}
	}

	private JsonElement setInfo(Req r) {
		User u = r.user();
		boolean profile = false;
		if (!r.s("nickname").isEmpty()) {
			u.nickname = r.s("nickname");
			profile = true;
		}
		if (!r.s("gender").isEmpty()) {
			if (!r.s("gender").matches("[012]")) {
				throw new ApiError(100002, "参数错误: gender");
			}
			u.gender = r.i("gender");
			profile = true;
		}
		if (!r.s("avatar").isEmpty()) {
			u.avatar = takeUpload(u, fileName(r.s("avatar")));
			profile = true;
		}
		if (profile) {
			rosters.vcard(u, r.base);
		}
		if (!r.s("province").isEmpty()) {
			for (Region reg : seed.regions) {
				if (String.valueOf(reg.id).equals(r.s("province"))) {
					u.province = reg.name;
					for (City c : reg.cities) {
						if (String.valueOf(c.id).equals(r.s("city"))) {
							u.city = c.name;
						}
					}
				}
			}
			u.country = r.s("country");
		} else if (!r.s("city").isEmpty()) {
			u.city = r.s("city");
		} else if (!profile) {
			throw new ApiError(100002, "请选择城市");
		}
		// The 完善个人信息 task: its steps are the fields set here.
		JsonObject tasked = null;
		for (Task t : seed.tasks) {
			for (String field : new String[] { "nickname", "gender", "city" }) {
				if (t.step.contains(field) && !r.s(field).isEmpty()) {
					JsonObject award = taskStep(u, t, field);
					tasked = award != null ? award : tasked;
				}
			}
		}
		return ok("msg", "修改成功", "tasked", tasked);
	}

	private JsonElement userInfo(Req r) {
		User u = r.user();
		return ok("data", o("nickname", u.nickname, "member_id", u.id, "gender", String.valueOf(u.gender), "autograph", u.autograph,
				"country", u.country, "province", u.province, "city", u.city, "phone", u.phone, "Profile", u.profile,
				"avatar", r.img(u.avatar), "status", 1, "file", new JsonArray()));
	}

	/** An uploaded file (/api/images/chat + PUT /cloud/NAME) of this user becomes an image name served under /img/. */
	private String takeUpload(User u, String name) {
		byte[] data = uploads.get(name);
		if (data == null || !name.startsWith("chat_" + u.id + "_")) {
			throw new ApiError(100003, "图片未上传");
		}
		String key = "avatar_" + u.id + "_" + (++nextUpload);
		images.put(key, data);
		return key;
	}

	/** The SMS stand-in: the code is kept for the number and shown in msg (no SMS is sent from here). */
	private JsonElement phoneCode(Req r) {
		User u = r.user();
		String phone = r.s("phone");
		if (!phone.matches("1\\d{10}")) {
			throw new ApiError(100002, "手机号格式错误");
		}
		for (User x : users.values()) {
			if (x != u && phone.equals(x.phone)) {
				throw new ApiError(100004, "该手机号已被绑定");
			}
		}
		String code = String.valueOf(100000 + new Random().nextInt(900000));
		phoneCodes.put(phone, u.id + ":" + code);
		System.out.println("backend stand-in: code " + code + " for " + phone);
		return ok("msg", "验证码已发送：" + code);
	}

	/** sendCode contract (deflated by the caller): {code:0, result:{...}} or {code:N, error_description}. */
	private JsonObject coded(String path, Req r) {
		synchronized (this) {
			try {
				User u = r.user();
				switch (path) {
				case "/api/user/update_password":
					if (!u.password.equals(r.p.getOrDefault("password", ""))) {
						throw new ApiError(100005, "原密码错误");
					}
					String pass = r.p.getOrDefault("new_password", "");
					if (pass.length() < 6) {
						throw new ApiError(100002, "新密码至少6位");
					}
					u.password = pass;
					return o("code", 0, "result", o("name", u.username, "avatar", r.img(u.avatar), "phone", u.phone));
				case "/api/user/bind_phone":
					String phone = r.s("phone");
					if (!(u.id + ":" + r.s("code")).equals(phoneCodes.get(phone))) {
						throw new ApiError(100006, "验证码错误");
					}
					phoneCodes.remove(phone);
					u.phone = phone;
					return o("code", 0, "result", o("name", u.username, "phone", u.phone));
				default:
					u.avatar = takeUpload(u, fileName(r.s("avatar")));
					rosters.vcard(u, r.base);
					return o("code", 0, "result", o("avatar", r.img(u.avatar)));
				}
			} catch (ApiError e) {
				return o("code", e.code, "error_description", e.getMessage());
			}
		}
	}

	private JsonElement getRegion() {
		JsonArray data = new JsonArray();
		for (Region reg : seed.regions) {
			JsonArray cities = new JsonArray();
			for (City c : reg.cities) {
				JsonArray ds = new JsonArray();
				for (Named d : c.districts) {
					ds.add(o("id", d.id, "name", d.name));
				}
				cities.add(o("info", o("id", c.id, "name", c.name), "district", ds));
			}
			data.add(o("province", o("id", reg.id, "name", reg.name), "city", cities));
		}
		return ok("data", data);
	}

	// ------------------------------------------------------------------ sellers, home, search

	private boolean busy(User seller) {
		for (Order od : orders) {
			if (od.seller == seller.id && (od.status.equals("0") || od.status.equals("1"))) {
				return true;
			}
		}
		return false;
	}

	private boolean hasOpenAuction(User seller) {
		for (Slot s : slots) {
			if (s.auction && !s.closed && s.seller == seller.id) {
				return true;
			}
		}
		return false;
	}

	private JsonElement home(Req r, boolean promotion) {
		List<User> list = new ArrayList<>();
		for (User u : users.values()) {
			if (u.seller && u.selling && (!promotion || u.promotion)) {
				list.add(u);
			}
		}
		JsonArray items = new JsonArray();
		for (User u : slice(list, r.page())) {
			items.add(o("member_id", u.id, "avatar", r.img(u.avatar), "is_reality", u.is_reality, "is_sound", u.is_sound,
					"is_video", u.is_video, "nickname", u.nickname, "gender", String.valueOf(u.gender), "has_video", u.is_video,
					"is_auction", hasOpenAuction(u) ? 1 : 0, "is_host", u.is_host, "color", 0, "price", String.valueOf(u.price),
					"Profile", u.profile, "star", u.star, "autograph", u.autograph));
		}
		JsonArray slides = new JsonArray();
		for (JsonObject s : seed.slides) {
			JsonObject c = s.deepCopy();
			c.addProperty("image", r.img(s.get("image").getAsString()));
			String url = s.get("url").getAsString();
			c.addProperty("url", url.startsWith("/") ? r.base + url : url);
			slides.add(c);
		}
		return ok("data", o("list", items, "slides", promotion ? new JsonArray() : slides, "pager", pager(r.page(), list.size())));
	}

	private Game game(int id) {
		for (Game g : seed.games) {
			if (g.id == id) {
				return g;
			}
		}
		return null;
	}

	/** Card fields with names; numbers stay numbers when asStrings is false (SellCards), else strings (SellInfo). */
	private JsonObject card(Card c, Req r, boolean asStrings) {
		Game g = game(c.game_id);
		String district = c.district_id == 0 ? "全区" : "", service = c.service_id == 0 ? "全服" : "", record = "", recordIcon = "";
		if (g != null) {
			for (District d : g.districts) {
				if (d.id == c.district_id) {
					district = d.name;
				}
				for (Named s : d.services) {
					if (s.id == c.service_id) {
						service = s.name;
					}
				}
			}
			for (Named rec : g.records) {
				if (rec.id == c.record_id) {
					record = rec.name;
					recordIcon = r.img(rec.icon);
				}
			}
		}
		Object[] ids = {c.id, c.game_id, c.district_id, c.service_id, c.record_id};
		if (asStrings) {
			for (int i = 0; i < ids.length; i++) {
				ids[i] = String.valueOf(ids[i]);
			}
		}
		return o("id", ids[0], "game_id", ids[1], "district_id", ids[2], "service_id", ids[3], "record_id", ids[4],
				"game_name", g == null ? "" : g.name, "game_icon", g == null ? "" : r.img(g.icon), "district_name", district,
				"service_name", service, "record_name", record, "record_icon", recordIcon, "level", c.level, "name", c.name,
				"game_user_id", c.game_user_id);
	}

	private JsonElement sellInfo(Req r) {
		User s = null;
		if (!r.s("member_id").isEmpty() && !r.s("member_id").equals("0")) {
			s = userById(r.s("member_id"));
		} else if (!r.s("jid").isEmpty()) {
			s = userByName(r.s("jid"));
		}
		if (s == null) {
			throw new ApiError(200001, "用户不存在");
		}
		Map<Integer, JsonArray> byGame = new LinkedHashMap<>();
		for (Card c : s.cards) {
			if (s.sale.contains(c.id)) {
				byGame.computeIfAbsent(c.game_id, k -> new JsonArray()).add(card(c, r, true));
			}
		}
		JsonArray icons = new JsonArray();
		for (Map.Entry<Integer, JsonArray> e : byGame.entrySet()) {
			Game g = game(e.getKey());
			icons.add(o("icon", g == null ? "" : r.img(g.icon), "nos_icon", g == null ? "" : r.img(g.nos_icon),
					"game_name", g == null ? "" : g.name, "cards", e.getValue()));
		}
		JsonArray thumbs = new JsonArray();
		if (s.video != null) {
			// as ThumbnailFragment takes a video: url is the poster it shows, thumbnail the video it plays
			thumbs.add(o("type", 1, "url", r.img(s.video), "thumbnail", r.base + "/video/" + s.video + ".mp4"));
		}
		for (String t : s.thumbnails) {
			thumbs.add(o("type", 0, "url", r.img(t), "thumbnail", r.img(t)));
		}
		int status = !s.selling ? 0 : busy(s) ? 2 : 1;
		return ok("data", o("Profile", s.profile, "gender", s.gender, "nickname", s.nickname, "price", s.price,
				"is_seller", s.seller ? 1 : 0, "autograph", s.autograph, "thumbnail", thumbs, "iconlist", icons, "status", status,
				"is_reality", s.is_reality, "is_sound", s.is_sound, "has_video", s.is_video, "is_video", s.is_video,
				"is_auction", hasOpenAuction(s) ? 1 : 0, "seller_user_id", s.id, "jid", jid(s), "star", s.star));
	}

	private JsonElement sellerSave(Req r) {
		User u = r.user();
		int price = r.i("price");
		if (price <= 0) {
			throw new ApiError(200011, "请输入正确的价格");
		}
		List<Integer> sale = new ArrayList<>();
		for (String id : r.s("card_ids").split(",")) {
			if (!id.trim().isEmpty()) {
				sale.add(ownCard(u, id.trim()).id);
			}
		}
		if (sale.isEmpty()) {
			throw new ApiError(200012, "请添加售卖名片");
		}
		u.price = price;
		u.sale = sale;
		u.seller = true;
		return ok("msg", "保存成功");
	}

	private JsonElement sellerSell(Req r) {
		User u = r.user();
		if (!u.seller || u.price <= 0 || u.sale.isEmpty()) {
			throw new ApiError(200010, "请先保存售卖信息");
		}
		u.selling = !u.selling;
		return ok("msg", u.selling ? "开始出售" : "停止出售");
	}

	/** The user's seller flags: a saved seller counts as audited; status 1 is selling. */
	private JsonElement sellerStatus(Req r) {
		User u = r.user();
		return ok("data", o("is_seller", u.seller ? 1 : 0, "status", u.selling ? 1 : 0, "is_audit", u.seller ? 1 : 0,
				"is_reality", u.is_reality, "price", u.price, "url", ""));
	}

	private JsonElement searchPage(Req r) {
		// Searching needs no login: without a user there is no home city.
		User u = r.s("user_id").isEmpty() ? null : r.user();
		JsonArray sex = new JsonArray();
		String[] names = {"女", "男", "不限"};
		String[] colors = {"#FF6B9A", "#4DA6FF", "#888888"};
		for (int i = 0; i < 3; i++) {
			sex.add(o("key", "sex", "id", i, "name", names[i], "textcolor", "#FFFFFF", "bgcolor", colors[i]));
		}
		int max = 0;
		for (User x : users.values()) {
			max = Math.max(max, x.price);
		}
		boolean hasCity = u != null && u.city != null && !u.city.isEmpty();
		return ok("data", o("sextype", sex, "price", o("key", "price", "name", "消费", "min", "0", "max", String.valueOf(max),
				"proportion", GSON.toJsonTree(seed.search_prices)),
				"city", o("key", "city", "name", hasCity ? u.city : "全国", "value", hasCity ? u.city : "0")));
	}

	private static double distance(double lon1, double lat1, double lon2, double lat2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private boolean cardMatches(User s, JsonArray filters) {
		for (JsonElement e : filters) {
			JsonObject f = e.getAsJsonObject();
			for (Card c : s.cards) {
				if (!s.sale.contains(c.id)) {
					continue;
				}
				if (eq(f, "game_id", c.game_id) && eq(f, "district_id", c.district_id) && eq(f, "service_id", c.service_id)
						&& eq(f, "record_id", c.record_id) && levelMatches(f, c)) {
					return true;
				}
			}
		}
		return false;
	}

	/** A level filter names a game_level row: a card's level must lie in its range ("21-30级"). */
	private boolean levelMatches(JsonObject f, Card c) {
		String id = f.has("level_id") ? f.get("level_id").getAsString() : "";
		if (id.isEmpty() || id.equals("0")) {
			return true;
		}
		for (Game g : seed.games) {
			for (Named l : g.levels) {
				if (String.valueOf(l.id).equals(id)) {
					Matcher m = Pattern.compile("(\\d+)-(\\d+)").matcher(l.name);
					// a level named by skill, not by numbers, holds every card of its game
					return !m.find() || (Integer.parseInt(c.level) >= Integer.parseInt(m.group(1))
							&& Integer.parseInt(c.level) <= Integer.parseInt(m.group(2)));
				}
			}
		}
		return false;
	}

	private static boolean eq(JsonObject f, String k, int v) {
		return !f.has(k) || f.get(k).getAsString().isEmpty() || f.get(k).getAsString().equals(String.valueOf(v));
	}

	private boolean freeSlotIn(User s, long from, long to) {
		for (Slot sl : slots) {
			if (sl.seller == s.id && !sl.auction && sl.order == 0 && sl.begin < to && sl.end > from) {
				return true;
			}
		}
		return false;
	}

	private JsonElement searchResult(Req r) {
		User me = r.s("user_id").isEmpty() ? null : r.user();
		String sex = r.s("sex"), city = r.s("city"), price = r.s("price");
		double lon = Double.NaN, lat = Double.NaN;
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("^(-?[\\d.]+)-(-?[\\d.]+)$").matcher(r.s("local"));
		if (m.matches()) {
			lon = Double.parseDouble(m.group(1));
			lat = Double.parseDouble(m.group(2));
		}
		double pMin = 0, pMax = Double.MAX_VALUE;
		if (price.contains("-")) {
			String[] ab = price.split("-", 2);
			pMin = ab[0].isEmpty() ? 0 : Double.parseDouble(ab[0]);
			pMax = ab[1].isEmpty() ? Double.MAX_VALUE : Double.parseDouble(ab[1]);
		}
		JsonArray games = r.s("gameinfo").isEmpty() ? null : JsonParser.parseString(r.s("gameinfo")).getAsJsonArray();
		JsonObject reserve = r.s("reserve").isEmpty() ? null : JsonParser.parseString(r.s("reserve")).getAsJsonObject();
		List<User> found = new ArrayList<>();
		for (User s : users.values()) {
			if (!s.seller || !s.selling || s == me) {
				continue;
			}
			if ((sex.equals("0") || sex.equals("1")) && !sex.equals(String.valueOf(s.gender))) {
				continue;
			}
			if (!city.isEmpty() && !city.equals("0") && !city.equals(s.city)) {
				continue;
			}
			if (s.price < pMin || s.price > pMax || (games != null && !cardMatches(s, games))) {
				continue;
			}
			if (reserve != null) {
				boolean now = reserve.has("isnow") && reserve.get("isnow").getAsInt() == 1;
				String b = reserve.has("begin") ? reserve.get("begin").getAsString() : "";
				String e = reserve.has("end") ? reserve.get("end").getAsString() : "";
				if (now && busy(s)) {
					continue;
				}
				if (!now && !(b.isEmpty() && e.isEmpty())
						&& !freeSlotIn(s, b.isEmpty() ? now() : parseTime(b), e.isEmpty() ? Long.MAX_VALUE : parseTime(e))) {
					continue;
				}
			}
			found.add(s);
		}
		Set<String> shown = new HashSet<>();
		for (String id : r.s("currentids").replaceAll("[\\[\\]\\s]", "").split(",")) {
			shown.add(id);
		}
		List<User> fresh = new ArrayList<>();
		for (User s : found) {
			if (!shown.contains(String.valueOf(s.id))) {
				fresh.add(s);
			}
		}
		List<User> list = fresh.isEmpty() ? found : fresh;
		int limit = r.s("offset").isEmpty() ? 9 : r.i("offset");
		JsonArray data = new JsonArray();
		for (User s : list.subList(0, Math.min(limit, list.size()))) {
			String where = Double.isNaN(lon) ? s.city : money(distance(lon, lat, s.lon, s.lat) / 1000) + "km";
			data.add(o("user_id", String.valueOf(s.id), "username", s.username, "icon", r.img(s.avatar) + "?v=1",
					"Profile", s.profile, "nickname", s.nickname, "sex", s.gender, "status", busy(s) ? 2 : 1, "star", s.star,
					"autograph", s.autograph, "price", String.valueOf(s.price), "location", where, "is_reality", s.is_reality,
					"is_sound", s.is_sound, "is_video", s.is_video, "has_video", s.is_video, "is_auction", hasOpenAuction(s) ? 1 : 0,
					"is_host", s.is_host));
		}
		return ok("data", data);
	}

	private JsonElement searchPeople(Req r, String how) {
		User me = r.user();
		List<User> list = new ArrayList<>();
		double lon = me.lon, lat = me.lat;
		if (how.equals("near")) {
			lon = r.num("lon");
			lat = r.num("lat");
			me.lon = lon;
			me.lat = lat;
		}
		Set<String> phones = new HashSet<>();
		for (String ph : r.s("phones").split(",")) {
			String d = ph.replaceAll("[^0-9]", "");
			phones.add(d.startsWith("86") && d.length() == 13 ? d.substring(2) : d);
		}
		String q = r.s("content").toLowerCase(Locale.ROOT);
		for (User u : users.values()) {
			if (u == me) {
				continue;
			}
			boolean hit = how.equals("near") ? u.lon != 0 || u.lat != 0
					: how.equals("contacts") ? phones.contains(u.phone)
					: !q.isEmpty() && (u.username.toLowerCase(Locale.ROOT).contains(q) || u.nickname.toLowerCase(Locale.ROOT).contains(q)
							|| u.phone.equals(q));
			if (hit) {
				list.add(u);
			}
		}
		final double fLon = lon, fLat = lat;
		if (how.equals("near")) {
			list.sort((a, b) -> Double.compare(distance(fLon, fLat, a.lon, a.lat), distance(fLon, fLat, b.lon, b.lat)));
		}
		JsonArray items = new JsonArray();
		for (User u : slice(list, r.page())) {
			items.add(o("avatar", r.img(u.avatar), "jid", jid(u), "distance", money(distance(fLon, fLat, u.lon, u.lat) / 1000),
					"nickname", u.nickname, "username", u.username, "gender", String.valueOf(u.gender), "lasttime", ""));
		}
		JsonObject pager = pager(r.page(), list.size());
		pager.remove("page");
		return ok("data", o("lists", items, "pager", pager));
	}

	// ------------------------------------------------------------------ cards

	private Card ownCard(User u, String id) {
		for (Card c : u.cards) {
			if (String.valueOf(c.id).equals(id)) {
				return c;
			}
		}
		throw new ApiError(210001, "名片不存在");
	}

	private JsonElement getCards(Req r) {
		User u = r.user();
		JsonArray data = new JsonArray();
		for (Card c : u.cards) {
			data.add(card(c, r, false));
		}
		return ok("data", data);
	}

	private JsonElement saveCard(Req r, boolean update) {
		User u = r.user();
		Game g = game(r.i("game_id"));
		if (g == null) {
			throw new ApiError(210002, "游戏不存在");
		}
		int district = r.i("district_id"), service = r.i("service_id"), record = r.i("record_id");
		boolean dOk = district == 0, sOk = service == 0, rOk = record == 0;
		for (District d : g.districts) {
			if (d.id == district) {
				dOk = true;
				for (Named s : d.services) {
					sOk |= s.id == service;
				}
			}
		}
		for (Named rec : g.records) {
			rOk |= rec.id == record;
		}
		if (!dOk || !sOk || !rOk) {
			throw new ApiError(210003, "区服或战绩不属于该游戏");
		}
		Card c = update ? ownCard(u, r.s("card_id")) : new Card();
		if (!update) {
			c.id = ++nextCard;
			u.cards.add(c);
		}
		c.game_id = g.id;
		c.district_id = district;
		c.service_id = service;
		c.record_id = record;
		c.level = r.s("level").equals("0") ? "" : r.s("level");
		c.name = r.s("name").isEmpty() ? u.nickname : r.s("name");
		c.game_user_id = r.s("game_user_id");
		return ok("msg", update ? "修改成功" : "添加成功");
	}

	private JsonElement deleteCard(Req r) {
		User u = r.user();
		Card c = ownCard(u, r.s("card_id"));
		u.cards.remove(c);
		u.sale.remove(Integer.valueOf(c.id));
		return ok("msg", "删除成功");
	}

	// ------------------------------------------------------------------ time slots and auctions

	private Slot slot(String id, boolean auction) {
		for (Slot s : slots) {
			if (String.valueOf(s.id).equals(id.trim()) && s.auction == auction) {
				return s;
			}
		}
		throw new ApiError(220001, auction ? "拍卖不存在" : "预约时间不存在");
	}

	private void checkFree(User seller, long begin, long end, Slot self) {
		if (end - begin < 3600) {
			throw new ApiError(220002, "结束时间必须大于开始时间一个小时或以上");
		}
		if (begin < now() - 60) {
			throw new ApiError(220003, "开始时间不能早于当前时间");
		}
		for (Slot s : slots) {
			if (s != self && s.seller == seller.id && !(s.auction && s.closed && s.order == 0) && s.begin < end && s.end > begin) {
				throw new ApiError(220004, "与已有时间段冲突");
			}
		}
	}

	private JsonObject sellerSlot(Slot s) {
		return o("reserve_id", s.id, "member_id", String.valueOf(s.seller), "begin", String.valueOf(s.begin),
				"end", String.valueOf(s.end), "lasttime", "", "status", s.order != 0 ? "2" : "0",
				"created_date", fmt(s.created), "edit", s.order == 0);
	}

	private JsonElement reserveLists(Req r) {
		User u = r.user();
		JsonArray data = new JsonArray();
		for (Slot s : sorted(u.id, false)) {
			if (s.end > now()) {
				data.add(sellerSlot(s));
			}
		}
		return ok("data", data);
	}

	private List<Slot> sorted(int seller, boolean auction) {
		List<Slot> l = new ArrayList<>();
		for (Slot s : slots) {
			if (s.seller == seller && s.auction == auction) {
				l.add(s);
			}
		}
		l.sort((a, b) -> Long.compare(a.begin, b.begin));
		return l;
	}

	private JsonElement reservePublish(Req r) {
		User u = r.user();
		String raw = r.s("reserve");
		JsonArray items = new JsonArray();
		if (!raw.isEmpty()) {
			JsonElement e = JsonParser.parseString(raw);
			if (e.isJsonArray()) {
				items = e.getAsJsonArray();
			} else {
				items.add(e);
			}
		}
		int last = 0;
		for (JsonElement e : items) {
			JsonObject it = e.getAsJsonObject();
			long begin = parseTime(it.get("begin").getAsString()), end = parseTime(it.get("end").getAsString());
			String id = it.has("reserve_id") ? it.get("reserve_id").getAsString() : "0";
			Slot s = id.isEmpty() || id.equals("0") ? null : slot(id, false);
			if (s != null && s.seller != u.id) {
				throw new ApiError(220006, "不能修改他人的预约时间");
			}
			if (s != null && s.begin == begin && s.end == end) {
				last = s.id;
				continue;
			}
			if (s != null && s.order != 0) {
				throw new ApiError(220005, "该时间已被预约，不能修改");
			}
			checkFree(u, begin, end, s);
			if (s == null) {
				s = new Slot();
				s.id = ++nextSlot;
				s.seller = u.id;
				s.created = now();
				slots.add(s);
			}
			s.begin = begin;
			s.end = end;
			last = s.id;
		}
		JsonArray lists = new JsonArray();
		for (Slot s : sorted(u.id, false)) {
			lists.add(sellerSlot(s));
		}
		return ok("lists", lists, "reserve_id", last);
	}

	private JsonElement reserveDel(Req r) {
		User u = r.user();
		Slot s = slot(r.s("reserve_id"), false);
		if (s.seller != u.id) {
			throw new ApiError(220006, "不能删除他人的预约时间");
		}
		if (s.order != 0) {
			throw new ApiError(220005, "该时间已被预约，不能删除");
		}
		slots.remove(s);
		return ok("msg", "删除成功");
	}

	private static int hours(long begin, long end) {
		return (int) Math.max(1, (end - begin + 3599) / 3600);
	}

	private JsonElement reserveOrdering(Req r) {
		User buyer = r.user();
		User seller = userById(r.s("seller_user_id"));
		if (seller == buyer) {
			throw new ApiError(200005, "不能购买自己");
		}
		List<Slot> chosen = new ArrayList<>();
		int total = 0;
		for (JsonElement e : JsonParser.parseString(r.s("reserve")).getAsJsonArray()) {
			Slot s = slot(e.getAsJsonObject().get("reserve_id").getAsString(), false);
			if (s.seller != seller.id) {
				throw new ApiError(220007, "预约时间不属于该卖家");
			}
			if (s.order != 0 || chosen.contains(s)) {
				throw new ApiError(220008, "该时间已被预约");
			}
			if (s.begin < now()) {
				throw new ApiError(220009, "该时间已过期");
			}
			chosen.add(s);
			total += hours(s.begin, s.end) * seller.price;
		}
		if (chosen.isEmpty()) {
			throw new ApiError(220010, "请选择预约时间");
		}
		if (balance(purse(buyer)) < total) {
			throw new ApiError(300002, "余额不足，请充值");
		}
		JsonArray info = new JsonArray();
		int first = 0;
		for (Slot s : chosen) {
			Order od = newOrder(1, buyer, seller, "3", hours(s.begin, s.end) * seller.price, s);
			pay(od, 0);
			first = first == 0 ? od.id : first;
			info.add(o("order_id", od.id, "price", od.price));
		}
		return ok("jid", jid(seller), "order_id", first, "order_info", info);
	}

	private String curTitle(Slot s) {
		return s.closed && s.order != 0 && s.fixed_price > 0 && s.cur_price == s.fixed_price ? "一口价成交"
				: (s.bidder != 0 ? "当前价" : "起拍价") + (!s.closed && s.fixed_price > 0 ? "（一口价" + s.fixed_price + "）" : "");
	}

	/** Status as the viewer sees it: "1" and "最高" while the viewer leads, "3" once ended ("成功" for the winner). */
	private static String status(Slot s, String viewer) {
		return s.closed ? "3" : String.valueOf(s.bidder).equals(viewer) ? "1" : "0";
	}

	private static String statusTitle(Slot s, String viewer) {
		boolean top = String.valueOf(s.bidder).equals(viewer);
		return s.closed ? (top ? "竞拍成功" : "已结束") : top ? "出价最高" : "竞拍中";
	}

	private int curPrice(Slot s) {
		return s.bidder != 0 ? s.cur_price : s.init_price;
	}

	private int range(Slot s) {
		return Math.max(1, s.init_price / 10);
	}

	private JsonObject auctionItem(Slot s, Req r) {
		User seller = users.get(s.seller);
		User bidder = users.get(s.bidder);
		return o("member_id", String.valueOf(s.seller), "star", String.valueOf(seller.star), "begin", String.valueOf(s.begin),
				"end", String.valueOf(s.end), "end_time", String.valueOf(s.begin), "cur_price", String.valueOf(curPrice(s)),
				"cur_title", curTitle(s), "status", status(s, r.s("user_id")), "status_title", statusTitle(s, r.s("user_id")),
				"nickname", seller.nickname, "avatar", r.img(seller.avatar), "gender", String.valueOf(seller.gender),
				"log_user", bidder == null ? "" : bidder.username, "reserve_id", String.valueOf(s.id),
				"fixed_price", String.valueOf(s.fixed_price));
	}

	private JsonElement auctionLists(Req r) {
		User u = r.user();
		JsonArray data = new JsonArray();
		for (Slot s : sorted(u.id, true)) {
			if (!s.closed) {
				data.add(o("reserve_id", String.valueOf(s.id), "begin", String.valueOf(s.begin), "end", String.valueOf(s.end),
						"start_time", String.valueOf(s.created), "end_time", String.valueOf(s.begin),
						"price_title", (s.fixed_price > 0 ? "一口价" + s.fixed_price + "优币，" : "") + "起拍价" + s.init_price + "优币",
						"can_edit", s.bidder == 0 ? 1 : 0));
			}
		}
		return ok("data", data);
	}

	private JsonElement auctionDetail(Req r) {
		User u = r.user();
		Slot s = slot(r.s("reserve_id"), true);
		if (s.seller != u.id) {
			throw new ApiError(230001, "不是您的拍卖");
		}
		return ok("data", o("begin", String.valueOf(s.begin), "end", String.valueOf(s.end), "reserve_id", String.valueOf(s.id),
				"fixed_price", String.valueOf(s.fixed_price), "init_price", String.valueOf(s.init_price)));
	}

	private JsonElement auctionSave(Req r, String what) {
		User u = r.user();
		Slot s;
		if (what.equals("add")) {
			s = new Slot();
			s.auction = true;
			s.seller = u.id;
			s.created = now();
			s.begin = parseTime(r.s("begin"));
			s.end = parseTime(r.s("end"));
			checkFree(u, s.begin, s.end, null);
		} else {
			s = slot(r.s("reserve_id"), true);
			if (s.seller != u.id) {
				throw new ApiError(230001, "不是您的拍卖");
			}
			if (s.bidder != 0 || s.closed) {
				throw new ApiError(230002, "当前已被出价，无法修改");
			}
		}
		if (what.equals("del")) {
			slots.remove(s);
		} else {
			int init = r.i("init_price");
			int fixed = r.s("fixed_price").isEmpty() ? 0 : r.i("fixed_price");
			if (init <= 0) {
				throw new ApiError(230003, "请输入起拍价");
			}
			if (fixed != 0 && fixed <= init) {
				throw new ApiError(230004, "一口价必须高于起拍价");
			}
			s.init_price = init;
			s.fixed_price = fixed;
			if (what.equals("add")) {
				s.id = ++nextSlot;
				slots.add(s);
			}
		}
		return ok("data", o("reserve_id", String.valueOf(s.id), "begin", String.valueOf(s.begin), "end", String.valueOf(s.end),
				"start_time", String.valueOf(s.created), "end_time", String.valueOf(s.begin),
				"price_title", "起拍价" + s.init_price + "优币", "can_edit", s.bidder == 0 ? 1 : 0));
	}

	private JsonElement auctionHome(Req r) {
		User u = r.user();
		List<Slot> all = new ArrayList<>(), mine = new ArrayList<>();
		for (Slot s : slots) {
			if (!s.auction || (s.closed && s.begin < now() - 86400)) {
				continue;
			}
			all.add(s);
			if (s.bidders.contains(u.id)) {
				mine.add(s);
			}
		}
		all.sort((a, b) -> a.closed != b.closed ? (a.closed ? 1 : -1) : Long.compare(a.begin, b.begin));
		JsonArray list = new JsonArray(), myList = new JsonArray();
		for (Slot s : slice(all, r.page())) {
			list.add(auctionItem(s, r));
		}
		for (Slot s : mine) {
			if (r.page() == 1) { // the viewer's auctions go on top of the first page only
				myList.add(auctionItem(s, r));
			}
		}
		return ok("data", o("system_time", String.valueOf(now()), "pager", pager(r.page(), all.size()), "list", list, "my_list", myList));
	}

	private JsonElement auctionListsh(Req r) {
		User seller = userById(r.s("seller_user_id"));
		JsonArray reserve = new JsonArray(), auction = new JsonArray();
		SimpleDateFormat day = new SimpleDateFormat("MM月dd日"), hm = new SimpleDateFormat("HH:mm");
		for (Slot s : sorted(seller.id, false)) {
			if (s.begin > now()) {
				int h = hours(s.begin, s.end);
				reserve.add(o("display", s.order != 0 ? 1 : 0, "beginBox", o("title", day.format(s.begin * 1000), "desc",
						hm.format(s.begin * 1000), "begin", String.valueOf(s.begin)), "endBox", o("title", day.format(s.end * 1000),
						"desc", hm.format(s.end * 1000), "end", String.valueOf(s.end)), "price", h * seller.price, "totals", h,
						"reserve_id", String.valueOf(s.id)));
			}
		}
		for (Slot s : sorted(seller.id, true)) {
			if (!s.closed) {
				auction.add(auctionItem(s, r));
			}
		}
		return ok("data", o("system_time", String.valueOf(now()), "reserve", reserve, "auction", auction));
	}

	private JsonElement bidReady(Req r) {
		Slot s = slot(r.s("reserve_id"), true);
		if (s.closed) {
			throw new ApiError(230005, "拍卖已结束");
		}
		int prompt = s.bidder != 0 ? s.cur_price + range(s) : s.init_price;
		return ok("data", o("cur_price", String.valueOf(curPrice(s)), "prompt", String.valueOf(prompt), "range_price",
				String.valueOf(range(s)), "fixed_price", String.valueOf(s.fixed_price), "init_price", String.valueOf(s.init_price),
				"reserve_id", String.valueOf(s.id)));
	}

	/** Bids answer result=true with code "0" done, "1" refused (msg), "100" recharge first. */
	private JsonElement bid(Req r, boolean fixed) {
		User u = r.user();
		Slot s;
		try {
			s = slot(r.s("reserve_id"), true);
		} catch (ApiError e) {
			return ok("code", "1", "msg", e.getMessage());
		}
		if (s.closed) {
			return ok("code", "1", "msg", "拍卖已结束");
		}
		if (s.seller == u.id) {
			return ok("code", "1", "msg", "不能参与自己的拍卖");
		}
		int price;
		if (fixed) {
			if (s.fixed_price <= 0) {
				return ok("code", "1", "msg", "该拍卖没有一口价");
			}
			price = s.fixed_price;
		} else {
			price = r.i("price");
			int min = s.bidder != 0 ? s.cur_price + range(s) : s.init_price;
			if (price < min) {
				return ok("code", "1", "msg", "出价不能低于" + min + "优币");
			}
		}
		if (!u.wallet.purse || balance(u.wallet) < price) {
			return ok("code", "100", "msg", "余额不足，请充值");
		}
		s.cur_price = price;
		s.bidder = u.id;
		s.bidders.add(u.id);
		JsonElement info = JsonNull.INSTANCE;
		if (s.fixed_price > 0 && price >= s.fixed_price) {
			s.cur_price = s.fixed_price;
			Order od = closeAuction(s);
			info = o("order_id", String.valueOf(od.id), "price", String.valueOf(od.price));
		}
		return ok("code", "0", "msg", "", "data", o("cur_price", String.valueOf(s.cur_price), "cur_title", curTitle(s),
				"reserve_id", String.valueOf(s.id), "status", status(s, r.s("user_id")), "status_title",
				statusTitle(s, r.s("user_id")), "order_info", info));
	}

	/** Ends an auction; the highest bidder gets an order of the slot, paid now if the wallet allows. */
	private Order closeAuction(Slot s) {
		s.closed = true;
		if (s.bidder == 0) {
			return null;
		}
		Order od = newOrder(2, users.get(s.bidder), users.get(s.seller), "3", s.cur_price, s);
		if (balance(users.get(s.bidder).wallet) >= od.price && users.get(s.bidder).wallet.purse) {
			pay(od, 0);
		}
		return od;
	}

	// ------------------------------------------------------------------ orders

	/** Time-driven changes: unanswered requests time out, auctions end at their slot's start. */
	private void tick() {
		long now = now();
		for (Order od : orders) {
			if (od.status.equals("0") && now - od.created > seed.app.order_timeout) {
				od.status = "9";
			}
		}
		for (Slot s : new ArrayList<>(slots)) {
			if (s.auction && !s.closed && now >= s.begin) {
				closeAuction(s);
			}
		}
	}

	private Order newOrder(int type, User buyer, User seller, String status, int price, Slot s) {
		Order od = new Order();
		od.id = ++nextOrder;
		od.type = type;
		od.buyer = buyer.id;
		od.seller = seller.id;
		od.status = status;
		od.price = price;
		od.created = now();
		if (s != null) {
			od.slot = s.id;
			od.begin = s.begin;
			od.end = s.end;
			s.order = od.id;
		}
		orders.add(0, od);
		return od;
	}

	private int instantPrice(User seller, long secs) {
		int h = hours(0, secs);
		return seller.price + Math.max(0, h - seed.app.init_time) * seller.price;
	}

	private Order order(String id, User u) {
		for (Order od : orders) {
			if (String.valueOf(od.id).equals(id.trim())) {
				if (od.buyer != u.id && od.seller != u.id) {
					throw new ApiError(400001, "无权查看该订单");
				}
				return od;
			}
		}
		throw new ApiError(400001, "订单不存在");
	}

	private Order active(User u) {
		for (Order od : orders) {
			if ((od.buyer == u.id || od.seller == u.id) && (od.status.equals("0") || od.status.equals("1"))) {
				return od;
			}
		}
		return null;
	}

	private JsonObject rule(User seller) {
		return o("init_coin", seller.price, "init_time", seed.app.init_time, "out_coin", seller.price);
	}

	private JsonElement orderSend(Req r) {
		User buyer = r.user();
		User seller = userById(r.s("seller_user_id"));
		if (seller == buyer) {
			throw new ApiError(200005, "不能购买自己");
		}
		if (!seller.selling) {
			throw new ApiError(200006, "卖家未开启售卖");
		}
		if (busy(seller)) {
			throw new ApiError(200002, "卖家正在陪玩中");
		}
		if (active(buyer) != null) {
			throw new ApiError(200003, "您有未完成的订单");
		}
		if (balance(purse(buyer)) < seller.price) {
			throw new ApiError(300002, "余额不足，请充值");
		}
		Order od = newOrder(0, buyer, seller, "0", seller.price, null);
		od.begin = od.created;
		return ok("data", o("seller_username", seller.username, "seller_user_id", seller.id, "order_id", od.id,
				"begin", String.valueOf(od.begin), "msg", "等待卖家接单", "expired", o("time", seed.app.order_timeout, "msg",
						"卖家未在规定时间内接单，订单自动取消"), "rule", rule(seller)));
	}

	private JsonObject party(User u, Req r) {
		return o("nickname", u.nickname, "avatar", r.img(u.avatar), "member_id", u.id, "username", u.username, "jid", jid(u));
	}

	private JsonElement checkOrder(Req r) {
		User u = r.user();
		Order od = active(u);
		if (od == null) {
			return ok("msg", "没有进行中的订单");
		}
		User buyer = users.get(od.buyer), seller = users.get(od.seller);
		JsonArray noEval = new JsonArray();
		for (Order x : orders) {
			if (x.buyer == u.id && x.status.equals("2") && x.evaluation.equals("0")) {
				noEval.add(o("begin", x.begin, "end", x.end, "member_id", x.buyer, "order_id", x.id, "seller_member_id", x.seller,
						"status", 2));
			}
		}
		return ok("msg", "", "data", o("buyer", party(buyer, r), "seller", party(seller, r), "noEvaluation", noEval,
				"order", o("begin", od.begin, "member_id", od.buyer, "order_id", od.id, "seller_member_id", od.seller,
						"status", Integer.parseInt(od.status)), "rule", rule(seller)));
	}

	private JsonElement orderAccept(Req r) {
		User u = r.user();
		Order od = active(u);
		if (od == null || od.seller != u.id || !od.status.equals("0")) {
			throw new ApiError(400006, "没有待接的订单");
		}
		od.status = "1";
		od.begin = now();
		return ok("data", o("order_id", od.id, "begin", String.valueOf(od.begin)));
	}

	private JsonElement orderCancel(Req r) {
		User u = r.user();
		Order od = active(u);
		if (od == null || !od.status.equals("0") || od.buyer != u.id || !String.valueOf(od.seller).equals(r.s("seller_user_id"))) {
			throw new ApiError(400007, "没有可以取消的订单");
		}
		od.status = "8";
		return ok("msg", "取消成功");
	}

	private JsonElement orderOver(Req r) {
		User u = r.user();
		Order od = order(r.s("order_id"), u);
		if (!od.status.equals("1")) {
			throw new ApiError(400008, "订单不在进行中");
		}
		od.status = "2";
		od.end = Math.max(now(), od.begin + 1);
		od.price = instantPrice(users.get(od.seller), od.end - od.begin);
		// The buy task's "over" step is the server's own (the app reports "send" and "evaluation").
		for (Task t : seed.tasks) {
			if (t.step.contains("over")) {
				taskStep(users.get(od.buyer), t, "over");
			}
		}
		User other = users.get(od.buyer == u.id ? od.seller : od.buyer);
		return ok("data", o("complaints", 0, "evaluation", 0, "order_id", od.id, "price", String.valueOf(od.price),
				"begin", String.valueOf(od.begin), "end", String.valueOf(od.end), "name", other.nickname,
				"icon", r.img(other.avatar), "item", new JsonArray()));
	}

	private JsonObject detail(Order od, User me, Req r) {
		boolean buyer = od.buyer == me.id;
		User other = users.get(buyer ? od.seller : od.buyer), b = users.get(od.buyer);
		int valid = 0;
		for (Voucher v : b.vouchers) {
			valid += v.status.equals("1") ? 1 : 0;
		}
		JsonArray priceDetail = new JsonArray();
		priceDetail.add(o("title", "订单金额", "price", "-" + od.price + "优币"));
		if (od.voucher > 0) {
			priceDetail.add(o("title", "抵用券", "price", "+" + od.voucher + "优币"));
		}
		JsonArray items = new JsonArray();
		items.add(o("title", "订单类型", "color", "#88C256", "value", new String[] {"即时陪玩", "预约", "拍卖"}[od.type]));
		boolean paid = od.pay_type.equals("1");
		return o("icon", r.img(other.avatar), "name", other.nickname, "order_id", String.valueOf(od.id),
				"evaluation", od.evaluation, "complaints", od.complaints, "price_detail", priceDetail,
				"price_over", String.valueOf(od.price), "price_voucher", String.valueOf(od.voucher), "item", items,
				"price", String.valueOf(Math.max(0, od.price - od.voucher)), "begin", fmt(od.begin), "end", fmt(od.end),
				"jid", jid(other), "buyer", buyer, "pay_type", od.pay_type, "voucher_count", buyer && !paid ? valid : 0,
				"hongbao", paid && buyer ? o("icon", r.img("hongbao"), "title", "分享红包", "description", "陪玩订单完成，分享领取红包",
						"url", r.base + "/api/kefu/") : null,
				"status", od.status, "evaluation_info", od.evaluation.equals("1") ? o("avatar", r.img(b.avatar), "nickname",
						b.nickname, "star", String.valueOf(od.star), "content", od.content) : null,
				"seller_user_id", String.valueOf(od.seller));
	}

	private JsonElement orderDetail(Req r) {
		User u = r.user();
		return ok("data", detail(order(r.s("order_id"), u), u, r));
	}

	private JsonElement orderPay(Req r) {
		User u = r.user();
		Order od = order(r.s("order_id"), u);
		if (od.buyer != u.id) {
			throw new ApiError(400009, "只有买家可以支付");
		}
		if (od.pay_type.equals("1")) {
			throw new ApiError(400002, "订单已支付");
		}
		if (od.status.equals("0") || od.status.equals("1") || od.status.equals("8") || od.status.equals("9")) {
			throw new ApiError(400003, "订单未完成，不能支付");
		}
		Voucher v = null;
		String vid = r.s("voucher_id");
		if (!vid.isEmpty() && !vid.equals("0")) {
			for (Voucher x : u.vouchers) {
				if (String.valueOf(x.id).equals(vid) && x.status.equals("1")) {
					v = x;
				}
			}
			if (v == null) {
				throw new ApiError(400004, "抵用券不可用");
			}
		}
		int off = v == null ? 0 : Math.min(v.money, od.price);
		if (balance(purse(u)) < od.price - off) {
			throw new ApiError(300002, "余额不足，请充值");
		}
		pay(od, off);
		if (v != null) {
			v.status = "0";
		}
		return ok("data", detail(od, u, r));
	}

	/** Takes the price (less the voucher) from the buyer's wallet, gift coins first, and credits the seller. */
	private void pay(Order od, int voucher) {
		User buyer = users.get(od.buyer), seller = users.get(od.seller);
		double left = od.price - voucher;
		Wallet w = buyer.wallet;
		double t = Math.min(w.system, left);
		w.system -= t;
		left -= t;
		t = Math.min(w.coin, left);
		w.coin -= t;
		left -= t;
		w.earn -= left;
		od.voucher = voucher;
		od.pay_type = "1";
		consume(buyer, "订单" + od.id + "支付", od.price - voucher, true);
		seller.wallet.earn += od.price;
		consume(seller, "订单" + od.id + "收入", od.price, false);
	}

	private void consume(User u, String type, double coin, boolean out) {
		Consume c = new Consume();
		c.id = ++nextConsume;
		c.type = type;
		c.coin = coin;
		c.flag = out;
		c.time = now();
		u.consumes.add(0, c);
	}

	private JsonElement orderLists(Req r) {
		User u = r.user();
		List<Order> mine = new ArrayList<>();
		for (Order od : orders) {
			if (od.buyer == u.id || od.seller == u.id) {
				mine.add(od);
			}
		}
		JsonArray list = new JsonArray();
		for (Order od : slice(mine, r.page())) {
			User other = users.get(od.buyer == u.id ? od.seller : od.buyer);
			list.add(o("type", od.type, "icon", r.img(other.avatar), "name", other.nickname, "order_id", od.id,
					"begin", fmt(od.created), "end", fmt(od.end), "jid", jid(other), "buyer", od.buyer == u.id,
					"pay_type", od.pay_type, "evaluation", od.evaluation, "complaints", od.complaints, "status", od.status));
		}
		return ok("data", o("list", list, "pager", pager(r.page(), mine.size())));
	}

	private JsonElement orderRemark(Req r, boolean evaluation) {
		User u = r.user();
		Order od = order(r.s("order_id"), u);
		if (od.status.equals("0") || od.status.equals("1") || od.status.equals("8") || od.status.equals("9")) {
			throw new ApiError(400003, "订单未完成");
		}
		String content = r.s("content");
		if (evaluation) {
			if (od.buyer != u.id) {
				throw new ApiError(400010, "只有买家可以评价");
			}
			if (od.evaluation.equals("1")) {
				throw new ApiError(400005, "已经评价过了");
			}
			int star = r.i("star");
			if (star < 1 || star > 5) {
				throw new ApiError(400011, "请选择星级");
			}
			od.evaluation = "1";
			od.star = star;
			od.content = content;
			User s = users.get(od.seller);
			s.star = Math.round((s.star + star) / 2f);
			return ok("msg", "评价成功");
		}
		if (od.complaints.equals("1")) {
			throw new ApiError(400012, "已经投诉过了");
		}
		if (content.isEmpty()) {
			throw new ApiError(400013, "请填写投诉内容");
		}
		od.complaints = "1";
		return ok("msg", "投诉成功，我们会尽快处理");
	}

	// ------------------------------------------------------------------ wallet, vouchers

	private static double balance(Wallet w) {
		return w.coin + w.system + w.earn;
	}

	private Wallet purse(User u) {
		if (!u.wallet.purse) {
			throw new ApiError(300001, "您还没有开通钱包，请先充值");
		}
		return u.wallet;
	}

	private JsonElement purseOpen(Req r) {
		return ok("data", o("totals", money(balance(purse(r.user())))));
	}

	private JsonElement purseDetail(Req r) {
		Wallet w = purse(r.user());
		return ok("detail", o("totals", money(balance(w)), "system", money(w.system), "task", money(w.task), "coin", money(w.coin),
				"earn", money(w.earn)));
	}

	private JsonElement purseConsume(Req r) {
		User u = r.user();
		JsonArray list = new JsonArray();
		for (Consume c : slice(u.consumes, r.page())) {
			list.add(o("consume_id", String.valueOf(c.id), "type", c.type, "coin", money(c.coin), "subtime", fmt(c.time), "flag", c.flag));
		}
		return ok("data", o("list", list, "pager", pager(r.page(), u.consumes.size())));
	}

	private JsonElement purseCash(Req r) {
		User u = r.user();
		Wallet w = purse(u);
		double amount = r.num("totals");
		if (amount <= 0) {
			throw new ApiError(300003, "请输入正确的金额");
		}
		if (amount > w.earn) {
			throw new ApiError(300004, "可提现余额不足");
		}
		w.earn -= amount;
		Cash c = new Cash();
		c.id = ++nextCash;
		c.totals = amount;
		c.time = now();
		u.cashes.add(0, c);
		consume(u, "提现申请", amount, true);
		return ok("totals", money(w.earn), "msg", "提现申请已提交");
	}

	private JsonElement cashLists(Req r) {
		User u = r.user();
		JsonArray list = new JsonArray();
		for (Cash c : slice(u.cashes, r.page())) {
			list.add(o("cash_id", String.valueOf(c.id), "status", c.status, "totals", money(c.totals), "subtime", fmt(c.time)));
		}
		return ok("data", o("list", list, "pager", pager(r.page(), u.cashes.size())));
	}

	/**
	 * Opens the purse if needed and books an unpaid recharge order; the pay service stand-in never pays it.
	 * Asked again with the order_id (RechargePayUI), it answers that order's pay fields and books nothing.
	 */
	private JsonElement recharge(Req r) {
		User u = r.user();
		if (!r.s("order_id").isEmpty()) {
			for (Recharge x : u.recharges) {
				if (x.id == r.i("order_id")) {
					return rechargeAnswer(x);
				}
			}
			throw new ApiError(300006, "订单不存在");
		}
		int coin = r.s("coin").isEmpty() ? (int) Math.round(r.num("rmb")) : r.i("coin");
		if (coin <= 0) {
			throw new ApiError(300005, "请选择充值金额");
		}
		u.wallet.purse = true;
		Recharge c = new Recharge();
		c.id = ++nextRecharge;
		c.sn = Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis())) * 1000 + c.id % 1000;
		c.coin = coin;
		c.rmb = coin;
		c.time = now();
		u.recharges.add(0, c);
		return rechargeAnswer(c);
	}

	private static JsonElement rechargeAnswer(Recharge c) {
		return ok("data", o("order_id", c.id, "order_sn", c.sn, "rmb", c.rmb, "coin", c.coin, "order_amount", money(c.rmb),
				"url", "", "appid", "YOUR_WX_APP_ID", "noncestr", UUID.randomUUID().toString().replace("-", ""),
				"packagevalue", "Sign=WXPay", "partnerid", "qh", "prepayid", "wx" + c.sn, "sign", "",
				"timestamp", String.valueOf(now())), "msg", "订单已创建，等待支付");
	}

	private JsonElement vouchers(Req r) {
		User u = r.user();
		List<Voucher> all = new ArrayList<>(u.vouchers);
		all.sort((a, b) -> b.status.compareTo(a.status));
		JsonArray list = new JsonArray();
		for (Voucher v : slice(all, r.page())) {
			list.add(o("voucher_id", String.valueOf(v.id), "name", v.name, "description", v.description, "status", v.status,
					"money", String.valueOf(v.money)));
		}
		JsonObject pager = pager(r.page(), all.size());
		pager.addProperty("record_count", String.valueOf(all.size()));
		return ok("data", o("list", list, "pager", pager));
	}

	// ------------------------------------------------------------------ tasks, versions

	private JsonElement taskLists(Req r) {
		User u = r.user();
		JsonArray data = new JsonArray();
		for (Task t : seed.tasks) {
			Set<String> done = u.taskSteps.getOrDefault(t.task_id, Collections.emptySet());
			int status = u.tasksDone.contains(t.task_id) ? 2 : done.isEmpty() ? 0 : 1;
			data.add(o("task_id", t.task_id, "name", t.name, "status", status, "award", t.award, "step", GSON.toJsonTree(t.step)));
		}
		return ok("data", data);
	}

	private Task task(String id) {
		for (Task t : seed.tasks) {
			if (String.valueOf(t.task_id).equals(id)) {
				return t;
			}
		}
		throw new ApiError(500001, "任务不存在");
	}

	/** BaseApplication.httpTask: task_id and key, the step done (TaskUtils, SellerInfoUI). */
	private JsonElement taskFinish(Req r) {
		Task t = task(r.s("task_id"));
		if (!t.step.contains(r.s("key"))) {
			throw new ApiError(500002, "任务步骤不存在");
		}
		return ok("tasked", taskStep(r.user(), t, r.s("key")));
	}

	/** Records a step; the first time all steps are done the award goes to the gift coins (tasked). */
	private JsonObject taskStep(User u, Task t, String step) {
		Set<String> done = u.taskSteps.computeIfAbsent(t.task_id, k -> new HashSet<>());
		done.add(step);
		return done.containsAll(t.step) ? taskAward(u, t) : null;
	}

	private JsonObject taskAward(User u, Task t) {
		if (!u.tasksDone.add(t.task_id)) {
			return null;
		}
		u.wallet.system += t.award;
		u.wallet.task += t.award;
		consume(u, "任务奖励：" + t.name, t.award, false);
		return o("award", t.award, "title", t.name);
	}

	/** BaseApplication.httpTaskLoginrecord (once a day): done on the 20th day with a login in the month. */
	private JsonElement taskLoginRecord(Req r) {
		User u = r.user();
		Task t = task(r.s("task_id"));
		String today = new SimpleDateFormat("yyyyMMdd").format(System.currentTimeMillis());
		Set<String> days = u.taskSteps.computeIfAbsent(t.task_id, k -> new HashSet<>());
		days.removeIf(d -> !d.startsWith(today.substring(0, 6)));
		days.add(today);
		return ok("tasked", days.size() >= 20 ? taskAward(u, t) : null);
	}

	/** BaseApplication.submitToken: the push token of the user's device ("null" on quit). */
	private JsonElement pushToken(Req r) {
		User u = r.user();
		u.push_token = r.s("token").equals("null") ? "" : r.s("token");
		return ok();
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? parseIntOr0(x[i]) : 0, q = i < y.length ? parseIntOr0(y[i]) : 0;
			if (p != q) {
				return Integer.compare(p, q);
			}
		}
		return 0;
	}

	static int parseIntOr0(String s) {
		try {
			return Integer.parseInt(s.replaceAll("\\D", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private JsonElement versionCheck(Req r) {
		String mine = r.s("appversion");
		boolean newer = !mine.isEmpty() && compareVersions(seed.app.version, mine) > 0 && !seed.app.apk_url.isEmpty();
		boolean anyAuction = false;
		for (Slot s : slots) {
			anyAuction |= s.auction && !s.closed;
		}
		String url = seed.app.apk_url.startsWith("/") ? r.base + seed.app.apk_url : seed.app.apk_url;
		return ok("data", o("version", seed.app.version, "needupdate", newer ? "1" : "0", "url", url,
				"changelog", seed.app.changelog,
				"sex_choice", "1", "auction_new", anyAuction ? "1" : "0", "auction_open", "1"));
	}

	/** The released app: a stand-in package, a zip naming the seed's app version. */
	private byte[] release() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("version.txt"));
			zip.write(seed.app.version.getBytes(StandardCharsets.UTF_8));
		}
		return bytes.toByteArray();
	}

	/** Raw Update JSON (no result flag): a device older than seed app.db_version gets the SQL script of the seed games. */
	private JsonElement sqliteUpdate(Req r) {
		float mine = r.s("version").isEmpty() ? 0 : (float) r.num("version");
		boolean newer = seed.app.db_version > mine;
		return o("needupdate", newer ? 1 : 0, "version", Math.max(mine, seed.app.db_version), "type", 1,
				"file", newer ? r.base + "/api/sqlite/game.sql" : "");
	}

	/** The seed's games, districts, services and records as statements for the app's game.sqlite tables. */
	private String gameSql() {
		StringBuilder sb = new StringBuilder();
		for (Game g : seed.games) {
			sb.append(String.format("INSERT OR REPLACE INTO game (id, game_name, level, displayorder) VALUES (%d, '%s', %d, %d);\n",
					g.id, g.name, g.level, g.id));
			for (District d : g.districts) {
				sb.append(String.format("INSERT OR REPLACE INTO game_district (id, game_id, district_name, displayorder) VALUES (%d, %d, '%s', %d);\n",
						d.id, g.id, d.name, d.id));
				for (Named sv : d.services) {
					sb.append(String.format("INSERT OR REPLACE INTO game_service (id, game_id, district_id, service_name, displayorder)"
							+ " VALUES (%d, %d, %d, '%s', %d);\n", sv.id, g.id, d.id, sv.name, sv.id));
				}
			}
			for (Named l : g.levels) {
				sb.append(String.format("INSERT OR REPLACE INTO game_level (id, game_id, level_name, displayorder) VALUES (%d, %d, '%s', %d);\n",
						l.id, g.id, l.name, l.id));
			}
			for (Named rec : g.records) {
				sb.append(String.format("INSERT OR REPLACE INTO game_record (id, game_id, record_name, displayorder, record_icon)"
						+ " VALUES (%d, %d, '%s', %d, '');\n", rec.id, g.id, rec.name, rec.id));
			}
		}
		return sb.toString();
	}

	// ------------------------------------------------------------------ /userclient (XMPP plug-in)

	private JsonElement userclient(Req r) {
		String type = r.s("type");
		User u = userByName(type.equals("ignore") ? r.s("userid") : r.s("username"));
		if (u == null || !u.password.equals(r.p.getOrDefault("pass", ""))) {
			throw new ApiError(1, "用户名或密码错误");
		}
		switch (type) {
		case "getfriends": {
			JsonArray data = new JsonArray();
			for (String j : rosters.friends(u)) {
				data.add(o("jid", j));
			}
			return ok("data", data, "unread", unread(u));
		}
		case "getrequest": {
			List<Contact> all = rosters.requests(u);
			int page = r.s("page").isEmpty() ? 0 : Math.max(0, r.i("page"));
			JsonArray list = new JsonArray();
			for (Contact c : slice(all, page + 1)) {
				list.add(o("rosterID", String.valueOf(c.id), "jid", c.with, "sub", c.sub, "askStatus", c.ask, "recvStatus", c.recv));
			}
			return ok("data", o("list", list, "pager", pager(page, all.size())));
		}
		case "setLostTime":
			for (Contact c : rosters.requests(u)) {
				u.seenRequests.add(c.with);
			}
			return ok("code", 0, "msg", "");
		case "getUnreadCount":
			return ok("code", 0, "count", unread(u));
		case "ignore":
			rosters.ignore(u, r.s("friendid"), r.s("rosterID"));
			return ok("msg", "");
		default:
			throw new ApiError(2, "unknown type: " + type);
		}
	}

	private int unread(User u) {
		int n = 0;
		for (Contact c : rosters.requests(u)) {
			n += c.recv.equals("1") && !u.seenRequests.contains(c.with) ? 1 : 0;
		}
		return n;
	}

	/**
	 * Where friend lists and requests live: the seed's own lists (in memory), or ejabberd's rosters
	 * when -Dqh.ejabberdctl names the ejabberdctl command. The only place that knows which.
	 */
	final class Rosters {
		private final String[] ctl;

		Rosters(String[] ctl) {
			this.ctl = ctl;
		}

		/** Registers the seed users on ejabberd with their vCards and seeds the mutual friends as "both". */
		void registerSeedUsers(String base) {
			if (ctl == null) {
				return;
			}
			for (User u : users.values()) {
				register(u, base);
				for (String f : u.friends) {
					User other = userByName(f);
					if (other != null) {
						run("add_rosteritem", u.username, xmppHost, other.username, xmppHost, other.nickname, "Friends", "both");
					}
				}
			}
		}

		/** Registers (or resets) the user's chat account with its vCard. */
		void register(User u, String base) {
			if (ctl == null) {
				return;
			}
			if (!run("register", u.username, xmppHost, u.xmppkey).ok) {
				run("change_password", u.username, xmppHost, u.xmppkey);
			}
			run("set_vcard", u.username, xmppHost, "NICKNAME", u.nickname);
			run("set_vcard", u.username, xmppHost, "ICON", base + "/img/" + u.avatar + ".png");
			run("set_vcard", u.username, xmppHost, "SEX", String.valueOf(u.gender));
		}

		/** Sets the user's vCard again after a profile change. */
		void vcard(User u, String base) {
			if (ctl == null) {
				return;
			}
			run("set_vcard", u.username, xmppHost, "NICKNAME", u.nickname);
			run("set_vcard", u.username, xmppHost, "ICON", base + "/img/" + u.avatar + ".png");
			run("set_vcard", u.username, xmppHost, "SEX", String.valueOf(u.gender));
		}

		List<String> friends(User u) {
			List<String> out = new ArrayList<>();
			if (ctl == null) {
				for (String f : u.friends) {
					User other = userByName(f);
					if (other != null && other.friends.contains(u.username)) {
						out.add(jid(other));
					}
				}
				return out;
			}
			// A request accepted either way is a friendship: accepting sends only "subscribed", which
			// leaves the asker "to" and the one who accepted "from".
			for (String[] item : roster(u)) {
				if (item[2].equals("both") || item[2].equals("to") || item[2].equals("from")) {
					out.add(item[0]);
				}
			}
			return out;
		}

		List<Contact> requests(User u) {
			if (ctl == null) {
				List<Contact> out = new ArrayList<>();
				for (Contact c : u.requests) {
					User other = userByName(c.with);
					out.add(contact(c.id, other == null ? c.with : jid(other), c.sub, c.ask, c.recv));
				}
				return out;
			}
			// get_roster hides contacts whose only link is a pending incoming request: list those apart.
			Result res = run("process_rosteritems", "list", "any", "in", u.username + "@" + xmppHost, "any");
			Set<String> pendingIn = new HashSet<>();
			for (String line : res.out.split("\n")) {
				String[] f = line.trim().split("\t");
				if (res.ok && f.length == 2 && f[1].contains("@")) {
					pendingIn.add(f[1].toLowerCase(Locale.ROOT));
				}
			}
			List<Contact> out = new ArrayList<>();
			Set<String> listed = new HashSet<>();
			for (String[] item : roster(u)) {
				listed.add(item[0]);
				if (item[2].equals("none")) {
					String ask = item[3];
					out.add(contact(out.size() + 1, item[0], "0",
							ask.equals("out") || ask.equals("subscribe") || ask.equals("both") ? "0" : "-1",
							ask.equals("in") || ask.equals("both") || pendingIn.contains(item[0]) ? "1" : "-1"));
				}
			}
			for (String j : pendingIn) {
				if (!listed.contains(j)) {
					out.add(contact(out.size() + 1, j, "0", "-1", "1"));
				}
			}
			return out;
		}

		private Contact contact(int id, String with, String sub, String ask, String recv) {
			Contact c = new Contact();
			c.id = id;
			c.with = with;
			c.sub = sub;
			c.ask = ask;
			c.recv = recv;
			return c;
		}

		void ignore(User u, String friendJid, String rosterId) {
			if (ctl == null) {
				if (!u.requests.removeIf(c -> String.valueOf(c.id).equals(rosterId) || c.with.equalsIgnoreCase(friendJid)
						|| (userByName(c.with) != null && jid(userByName(c.with)).equalsIgnoreCase(friendJid)))) {
					throw new ApiError(3, "没有该好友请求");
				}
				return;
			}
			String[] jid = friendJid.toLowerCase(Locale.ROOT).split("@", 2);
			if (jid.length < 2 || !run("delete_rosteritem", u.username, xmppHost, jid[0], jid[1]).ok) {
				throw new ApiError(3, "没有该好友请求");
			}
		}

		/** get_roster lines: jid TAB nick TAB subscription TAB ask TAB group. */
		private List<String[]> roster(User u) {
			Result res = run("get_roster", u.username, xmppHost);
			if (!res.ok) {
				throw new ApiError(4, "ejabberd: " + res.out.trim());
			}
			List<String[]> out = new ArrayList<>();
			for (String line : res.out.split("\n")) {
				String[] f = line.split("\t", -1);
				if (f.length >= 4 && f[0].contains("@")) {
					f[0] = f[0].toLowerCase(Locale.ROOT);
					out.add(f);
				}
			}
			return out;
		}

		private Result run(String... args) {
			List<String> cmd = new ArrayList<>(List.of(ctl));
			Collections.addAll(cmd, args);
			try {
				Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
				byte[] out = p.getInputStream().readAllBytes();
				boolean done = p.waitFor(30, TimeUnit.SECONDS);
				return new Result(done && p.exitValue() == 0, new String(out, StandardCharsets.UTF_8));
			} catch (IOException | InterruptedException e) {
				return new Result(false, String.valueOf(e));
			}
		}
	}

	static final class Result {
		final boolean ok;
		final String out;

		Result(boolean ok, String out) {
			this.ok = ok;
			this.out = out;
		}
	}
}
