/*
 * Loads the data file once, at construction, into in-memory lists and maps, then answers each
 * request on a daemon thread of a cached pool. API and WeChat answers are built while holding the
 * server's own lock, so users, tokens, subscriptions and search counts changed by one request are
 * complete before the next request reads them. /files and /issue answers are built without the
 * lock and read only what construction set up. Nothing is written back to the data file, so
 * everything a run changes is lost when the server stops.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the app's backend server (every URL in model/Model.java, HTTPURL + "/api/1/...")
 * and for WeChat's two OAuth URLs (/sns/oauth2/access_token, /sns/userinfo). Neither can be had
 * here, so this small JDK-only server answers them from a data file and from the requests it has
 * had since it started (users, tokens, favourites, subscriptions, borrowed issues, searches).
 *
 * Run:   java stubs/server/StubServer.java PORT DATA_FILE      (PORT 0 = any free port)
 * Tests: StubServer s = StubServer.start(0, dataFile); ... s.baseUrl() ... s.stop();
 * The app finds it through the system properties "zenvinor.server" and "zenvinor.wechat", both
 * set to baseUrl(). It binds 127.0.0.1 only.
 *
 * Requests: GET or POST (form body too) on any path. The raw query is split on '&' and on any
 * further '?', and a parameter given twice counts by its last value. consumer/platform are not
 * needed. page is 0-based, page_size defaults to 20. A list filter that is missing or -1 (for
 * city_id also "" or 0) is off. Answers are JSON in UTF-8 with HTTP 200: lists and objects
 * {"status":200,"data":...}; actions {"result":1} or {"result":0}. Errors carry the app's own
 * codes (Model.java) in "status": 1001 bad or unknown parameter, 1002 no valid user_token,
 * 1101 wrong user name or password / name taken.
 *
 * Data file: one JSON object (UTF-8); pictures named in it are files beside it, served at
 * /files/NAME (a value starting with http:// or https:// is used as it is). Keys:
 *   "borrow_days": 30                                    borrowing term
 *   "categories": {"资讯":[{"cate_id":1,"cate_name":"要闻"}], "期刊":[..], "视频":[..], "报纸":[..],
 *                  "广东文化":[..]}                       type 0..4 in this order
 *   "cities": [{"city_id":"1","city_name":"广州"}]
 *   "orgs":   [{"org_id":1,"org_name":".."}]
 *   "nodes":  [{"node_id":1,"type":"news"|"newspaper"|"video","cate_id":41,"org_id":1,
 *               "city_id":"1","seed_id":1,"title":"..","created":UNIX_S,"cover_image":"a.png",
 *               "content":"<p>html</p>","source":"..","author":"..","video_src":"v.mp4"}]
 *              (all but node_id/type/title optional; gdnews/nodes lists the nodes whose cate_id
 *               is a 广东文化 category, videos/list those of type video, seeds/nodes by seed_id)
 *   "magazines": [{"mag_id":1,"mag_name":"..","cate_id":11,"copyright":"..","issn":"..",
 *                  "frequency":"..","first_publication":"..","cover":"m.png",
 *                  "issues":[{"issue_id":101,"issue_name":"..","cover":"i.png",
 *                             "chapters":[{"lm":"section","title":"..","text":"para\npara"}]}]}]
 *   "seeds":  [{"seed_id":1,"cate_id":1,"label":"..","logo":"s.png","type":"news","desc":".."}]
 *   "shows":  [{"name":"..","start_date":UNIX_S,"end_date":UNIX_S,"pics":["p1.png",..]}]
 *   "topics": [{"topic_id":1,"node_id":1,"title":".."}]
 *   "searches": {"keyword":count}                        searches made before this run
 *   "users":  [{"username":"demo","password":"demo123","name":"..","email":"..","mobile":"..",
 *               "gender":"m"|"f","birthday":UNIX_S,"avatar":"a.png",
 *               "provider":"qq"|"weibo"|"weixin","openid":"..",   (external accounts only)
 *               "notifications":[{"title":"..","content":"..","created":UNIX_S}],
 *               "issues":[{"issue_id":101,"expired":UNIX_S}],  (no expired: now + borrow_days)
 *               "nodes":[favourite node ids], "seeds":[subscribed seed ids]}]
 *
 * Endpoints under /api/1/ (* = needs user_token):
 *   user/register (username password mobile email gender birthday -> data.user_token),
 *   user/login (username password -> data.user_token), user/external/login (provider openid),
 *   user/info*, user/edit* (password name email mobile gender birthday -> data as user/info;
 *   a new password needs old_password, the present one, 1101 if wrong),
 *   user/notifications*, user/nodes*, user/seeds*, user/issues*;
 *   categories (type), gdnews/cities, gdnews/orgs, gdnews/nodes (cate_id org_id city_id, paged),
 *   videos/list (cate_id, paged), content (node_id night), content/mark* content/unmark* (node_id),
 *   content/report (node_id description), shows, topics (paged), search (realm keyword, paged),
 *   search/hot (ten most searched keywords; the app's four realm requests count as one search),
 *   shake (three issues at random);
 *   magazine/list (cate_id, paged), magazine/info (mag_id), magazine/issues (mag_id, paged),
 *   magazine/issue/info (issue_id), magazine/borrow* magazine/unborrow* (issue_id);
 *   seeds (cate_id), seeds/info (seed_id), seeds/nodes (seed_id, paged),
 *   seeds/subscribe* seeds/unsubscribe* (seed_id).
 *
 * Server-made files (absolute URLs built from the request's Host): each issue's catalog
 * /issue/ID/catalog.xml (<catalog><article lm= order= title=/>..., order 1..n) and data_zip
 * /issue/ID/data.zip (1.txt, 2.txt ... the chapters' text in UTF-8, in catalog order).
 * WeChat: an auth code stands for the account whose openid (and unionid) is that code; the
 * nickname and headimgurl are those of the "weixin" user with that openid, if any.
 */
public class StubServer {

	private static final String[] TYPE_NAMES = { "资讯", "期刊", "视频", "报纸", "广东文化" };
	private static final int OK = 200;
	private static final int ERROR_PARAMS = 1001;
	private static final int ANONYMOUS = 1002;
	private static final int ERROR_STATUS = 1101;

	private static boolean sLog;

	private final HttpServer mServer;
	private final ExecutorService mExecutor;
	private final File mDir;
	private final long mTerm;
	private final Map<String, Object> mCategories;
	private final List<Map<String, Object>> mCities, mOrgs, mNodes, mMagazines, mSeeds, mShows,
			mTopics, mUsers;
	private final Map<Long, Map<String, Object>> mIssues = new LinkedHashMap<Long, Map<String, Object>>();
	private final Map<Long, Map<String, Object>> mIssueMag = new HashMap<Long, Map<String, Object>>();
	private final Map<String, Long> mSearches = new LinkedHashMap<String, Long>();
	private final Map<String, Set<String>> mSearchRealms = new HashMap<String, Set<String>>();
	private final Map<String, Map<String, Object>> mTokens = new HashMap<String, Map<String, Object>>();
	private final Map<String, String> mWxTokens = new HashMap<String, String>();
	private final List<Map<String, Object>> mReports = new ArrayList<Map<String, Object>>();
	private final Random mRandom = new Random();

	@SuppressWarnings("unchecked")
	private StubServer(int port, File dataFile) throws IOException {
		mDir = dataFile.getAbsoluteFile().getParentFile();
		Map<String, Object> data = (Map<String, Object>) new JsonReader(
				new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).read();
		mTerm = (data.containsKey("borrow_days") ? num(data, "borrow_days") : 30) * 24 * 3600;
		mCategories = data.containsKey("categories") ? (Map<String, Object>) data.get("categories")
				: new LinkedHashMap<String, Object>();
		mCities = maps(data.get("cities"));
		mOrgs = maps(data.get("orgs"));
		mNodes = maps(data.get("nodes"));
		mMagazines = maps(data.get("magazines"));
		mSeeds = maps(data.get("seeds"));
		mShows = maps(data.get("shows"));
		mTopics = maps(data.get("topics"));
		mUsers = maps(data.get("users"));
		for (Map<String, Object> mag : mMagazines) {
			for (Map<String, Object> issue : maps(mag.get("issues"))) {
				mIssues.put(num(issue, "issue_id"), issue);
				mIssueMag.put(num(issue, "issue_id"), mag);
			}
		}
		if (data.get("searches") instanceof Map) {
			for (Map.Entry<String, Object> e : ((Map<String, Object>) data.get("searches")).entrySet()) {
				mSearches.put(e.getKey(), ((Number) e.getValue()).longValue());
			}
		}
		long now = now();
		for (Map<String, Object> user : mUsers) {
			for (String key : new String[] { "notifications", "issues", "nodes", "seeds" }) {
				user.put(key, list(user.get(key)));
			}
			for (Map<String, Object> borrowed : maps(user.get("issues"))) {
				if (!borrowed.containsKey("expired")) {
					borrowed.put("expired", now + mTerm);
				}
			}
		}

		mExecutor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		mServer.setExecutor(mExecutor);
		mServer.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		mServer.start();
	}

	/** Starts a server on 127.0.0.1:port (0 = a free port) with the content of dataFile. */
	public static StubServer start(int port, File dataFile) throws IOException {
		return new StubServer(port, dataFile);
	}

	public int port() {
		return mServer.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		mServer.stop(0);
		mExecutor.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("usage: java stubs/server/StubServer.java PORT DATA_FILE");
			System.exit(2);
		}
		sLog = true;
		StubServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("StubServer listening at " + server.baseUrl());
	}

	// ---------------------------------------------------------------- HTTP

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getRawPath();
		try {
			Map<String, String> p = params(ex);
			if (path.startsWith("/files/")) {
				sendFile(ex, URLDecoder.decode(path.substring(7), "UTF-8"));
			} else if (path.startsWith("/issue/")) {
				sendIssueFile(ex, path.substring(7));
			} else {
				Object answer;
				synchronized (this) {
					answer = path.startsWith("/api/1/") ? api(ex, path.substring(7), p)
							: path.startsWith("/sns/") ? wechat(ex, path.substring(5), p) : null;
				}
				if (answer == null) {
					send(ex, HttpURLConnection.HTTP_NOT_FOUND, "application/json; charset=utf-8",
							json(obj("status", 404, "message", "no such path")).getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, HttpURLConnection.HTTP_OK, "application/json; charset=utf-8", json(answer).getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, HttpURLConnection.HTTP_INTERNAL_ERROR, "application/json; charset=utf-8",
					json(obj("status", 500, "message", String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		if (sLog) {
			System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + code);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Query and form-body parameters; the raw query is split on '&' and '?', the last value wins. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		addParams(p, ex.getRequestURI().getRawQuery());
		if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
			InputStream in = ex.getRequestBody();
			addParams(p, new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		return p;
	}

	private static void addParams(Map<String, String> p, String raw) throws IOException {
		if (raw == null) {
			return;
		}
		for (String pair : raw.split("[&?]")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}

	private void sendFile(HttpExchange ex, String name) throws IOException {
		File f = new File(mDir, name);
		String type = name.endsWith(".png") ? "image/png"
				: name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
				: name.endsWith(".mp4") ? "video/mp4" : null;
		// pictures and videos only (not the data file), and only from the data file's folder
		if (type == null || name.contains("/") || name.contains("\\") || name.startsWith(".") || !f.isFile()) {
			send(ex, HttpURLConnection.HTTP_NOT_FOUND, "text/plain", new byte[0]);
			return;
		}
		send(ex, HttpURLConnection.HTTP_OK, type, Files.readAllBytes(f.toPath()));
	}

	/** /issue/ID/catalog.xml and /issue/ID/data.zip, made from the issue's chapters. */
	private void sendIssueFile(HttpExchange ex, String rest) throws IOException {
		int slash = rest.indexOf('/');
		Map<String, Object> issue = null;
		if (slash > 0) {
			try {
				issue = mIssues.get(Long.parseLong(rest.substring(0, slash)));
			} catch (NumberFormatException e) {
				issue = null;
			}
		}
		String file = slash > 0 ? rest.substring(slash + 1) : "";
		if (issue == null || !(file.equals("catalog.xml") || file.equals("data.zip"))) {
			send(ex, HttpURLConnection.HTTP_NOT_FOUND, "text/plain", new byte[0]);
			return;
		}
		List<Map<String, Object>> chapters = maps(issue.get("chapters"));
		if (file.equals("catalog.xml")) {
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<catalog>\n");
			for (int i = 0; i < chapters.size(); i++) {
				xml.append("<article lm=\"").append(xml(str(chapters.get(i), "lm")))
						.append("\" order=\"").append(i + 1)
						.append("\" title=\"").append(xml(str(chapters.get(i), "title"))).append("\"/>\n");
			}
			xml.append("</catalog>\n");
			send(ex, HttpURLConnection.HTTP_OK, "text/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
		} else {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(bytes);
			for (int i = 0; i < chapters.size(); i++) {
				zip.putNextEntry(new ZipEntry((i + 1) + ".txt"));
				zip.write(str(chapters.get(i), "text").getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
			zip.close();
			send(ex, HttpURLConnection.HTTP_OK, "application/zip", bytes.toByteArray());
		}
	}

	// ---------------------------------------------------------------- API

	private Object api(HttpExchange ex, String path, Map<String, String> p) {
		switch (path) {
		// users
		case "user/register":
			return register(p);
		case "user/login":
			return login(p);
		case "user/external/login":
			return externalLogin(p);
		case "user/info":
		case "user/edit":
		case "user/notifications":
		case "user/nodes":
		case "user/seeds":
		case "user/issues":
			return userData(ex, path, p);
		// content
		case "categories":
			return categories(p);
		case "gdnews/cities":
			return ok(mCities);
		case "gdnews/orgs":
			return ok(mOrgs);
		case "gdnews/nodes":
			return gdNews(ex, p);
		case "videos/list":
			return videos(ex, p);
		case "content":
			return content(ex, p);
		case "content/mark":
		case "content/unmark":
			return mark(path.equals("content/mark"), p);
		case "content/report":
			return report(p);
		case "shows":
			return shows(ex, p);
		case "topics":
			return topics(p);
		case "search":
			return search(ex, p);
		case "search/hot":
			return hot();
		case "shake":
			return shake(ex);
		// magazines
		case "magazine/list":
			return magazineList(ex, p);
		case "magazine/info":
			return magazineInfo(ex, p);
		case "magazine/issues":
			return issues(ex, p);
		case "magazine/issue/info":
			return issueInfo(ex, p);
		case "magazine/borrow":
		case "magazine/unborrow":
			return borrow(path.equals("magazine/borrow"), p);
		// seeds
		case "seeds":
			return seeds(ex, p);
		case "seeds/info":
			return seedInfo(ex, p);
		case "seeds/nodes":
			return seedNodes(ex, p);
		case "seeds/subscribe":
		case "seeds/unsubscribe":
			return subscribe(path.equals("seeds/subscribe"), p);
		default:
			return null;
		}
	}

	// users -------------------------------------------------------------

	private Object register(Map<String, String> p) {
		String username = p.get("username"), password = p.get("password");
		if (isEmpty(username) || isEmpty(password)) {
			return error(ERROR_PARAMS, "请输入用户名和密码");
		}
		if (findUser("username", username) != null) {
			return error(ERROR_STATUS, "用户名已存在");
		}
		Map<String, Object> user = newUser(username);
		user.put("password", password);
		for (String key : new String[] { "email", "mobile", "gender" }) {
			user.put(key, p.containsKey(key) ? p.get(key) : "");
		}
		user.put("birthday", number(p, "birthday", 0));
		return ok(obj("user_token", newToken(user), "username", username));
	}

	private Object login(Map<String, String> p) {
		Map<String, Object> user = findUser("username", p.get("username"));
		if (user == null || isEmpty(p.get("password")) || !p.get("password").equals(str(user, "password"))) {
			return error(ERROR_STATUS, "无效的用户名或密码");
		}
		return ok(obj("user_token", newToken(user), "username", str(user, "username")));
	}

	/** provider + openid: that account's token; the account is made on first use. */
	private Object externalLogin(Map<String, String> p) {
		String provider = p.get("provider"), openid = p.get("openid");
		if (isEmpty(provider) || isEmpty(openid)) {
			return error(ERROR_PARAMS, "缺少 provider 或 openid");
		}
		Map<String, Object> user = externalUser(provider, openid);
		if (user == null) {
			user = newUser(provider + "_" + openid);
			user.put("provider", provider);
			user.put("openid", openid);
		}
		return ok(obj("user_token", newToken(user), "username", str(user, "username")));
	}

	private Object userData(HttpExchange ex, String path, Map<String, String> p) {
		Map<String, Object> user = mTokens.get(p.get("user_token"));
		if (user == null) {
			return error(ANONYMOUS, "请先登录");
		}
		List<Object> list = new ArrayList<Object>();
		switch (path) {
		case "user/edit":
			if (!isEmpty(p.get("password")) && !isEmpty(str(user, "password"))
					&& !str(user, "password").equals(p.get("old_password"))) {
				return error(ERROR_STATUS, "原密码错误");
			}
			for (String key : new String[] { "password", "name", "email", "mobile", "gender" }) {
				if (!isEmpty(p.get(key))) {
					user.put(key, p.get(key));
				}
			}
			if (!isEmpty(p.get("birthday"))) {
				user.put("birthday", number(p, "birthday", 0));
			}
			return ok(userInfo(ex, user)); // the account as it is now
		case "user/info":
			return ok(userInfo(ex, user));
		case "user/notifications":
			for (Map<String, Object> n : maps(user.get("notifications"))) {
				list.add(obj("title", str(n, "title"), "content", str(n, "content"), "created", num(n, "created")));
			}
			return ok(list);
		case "user/nodes":
			for (Object id : list(user.get("nodes"))) {
				Map<String, Object> node = find(mNodes, "node_id", ((Number) id).longValue());
				if (node != null) {
					list.add(obj("node_id", num(node, "node_id"), "type", str(node, "type"),
							"title", str(node, "title"), "image", url(ex, str(node, "cover_image"))));
				}
			}
			return ok(list);
		case "user/seeds":
			for (Object id : list(user.get("seeds"))) {
				Map<String, Object> seed = find(mSeeds, "seed_id", ((Number) id).longValue());
				if (seed != null) {
					list.add(seedItem(ex, seed));
				}
			}
			return ok(list);
		default: // user/issues
			for (Map<String, Object> borrowed : maps(user.get("issues"))) {
				long id = num(borrowed, "issue_id");
				Map<String, Object> issue = mIssues.get(id);
				if (issue != null) {
					list.add(obj("issue_id", id, "issue_name", str(issue, "issue_name"),
							"mag_id", num(mIssueMag.get(id), "mag_id"),
							"magazine_name", str(mIssueMag.get(id), "mag_name"),
							"cover", url(ex, str(issue, "cover")), "expired", num(borrowed, "expired")));
				}
			}
			return ok(list);
		}
	}

	private Map<String, Object> userInfo(HttpExchange ex, Map<String, Object> user) {
		return obj("username", str(user, "username"), "name", str(user, "name"), "email", str(user, "email"),
				"mobile", str(user, "mobile"), "gender", str(user, "gender"), "birthday", num(user, "birthday"),
				"avatar", url(ex, str(user, "avatar")));
	}

	private Map<String, Object> newUser(String username) {
		Map<String, Object> user = obj("username", username, "name", username, "email", "", "mobile", "",
				"gender", "", "birthday", 0L, "avatar", "", "notifications", new ArrayList<Object>(),
				"issues", new ArrayList<Object>(), "nodes", new ArrayList<Object>(), "seeds", new ArrayList<Object>());
		mUsers.add(user);
		return user;
	}

	private String newToken(Map<String, Object> user) {
		String token = UUID.randomUUID().toString().replace("-", "");
		mTokens.put(token, user);
		return token;
	}

	private Map<String, Object> findUser(String key, String value) {
		for (Map<String, Object> user : mUsers) {
			if (value != null && value.equals(str(user, key))) {
				return user;
			}
		}
		return null;
	}

	private Map<String, Object> externalUser(String provider, String openid) {
		for (Map<String, Object> user : mUsers) {
			if (provider.equals(str(user, "provider")) && openid.equals(str(user, "openid"))) {
				return user;
			}
		}
		return null;
	}

	// content -----------------------------------------------------------

	private Object categories(Map<String, String> p) {
		long type = number(p, "type", -1);
		if (type >= TYPE_NAMES.length || (type < 0 && p.containsKey("type") && !p.get("type").isEmpty())) {
			return error(ERROR_PARAMS, "未知的类型");
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		for (int i = 0; i < TYPE_NAMES.length; i++) {
			if (type < 0 || type == i) {
				List<Object> list = new ArrayList<Object>();
				for (Map<String, Object> c : maps(mCategories.get(TYPE_NAMES[i]))) {
					list.add(obj("cate_id", num(c, "cate_id"), "cate_name", str(c, "cate_name")));
				}
				data.put(TYPE_NAMES[i], list);
			}
		}
		return ok(data);
	}

	private Object gdNews(HttpExchange ex, Map<String, String> p) {
		long cate = number(p, "cate_id", -1), org = number(p, "org_id", -1);
		String city = p.containsKey("city_id") ? p.get("city_id").trim() : "";
		boolean anyCity = city.isEmpty() || city.equals("0") || city.equals("-1");
		List<Object> gdCates = new ArrayList<Object>();
		for (Map<String, Object> c : maps(mCategories.get(TYPE_NAMES[4]))) {
			gdCates.add(num(c, "cate_id"));
		}
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> node : newestFirst(mNodes)) {
			if (gdCates.contains(num(node, "cate_id")) && (cate < 0 || num(node, "cate_id") == cate)
					&& (org < 0 || num(node, "org_id") == org) && (anyCity || city.equals(str(node, "city_id")))) {
				list.add(nodeItem(ex, node));
			}
		}
		return ok(page(p, list));
	}

	private Object videos(HttpExchange ex, Map<String, String> p) {
		long cate = number(p, "cate_id", -1);
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> node : newestFirst(mNodes)) {
			if ("video".equals(str(node, "type")) && (cate < 0 || num(node, "cate_id") == cate)) {
				list.add(nodeItem(ex, node));
			}
		}
		return ok(page(p, list));
	}

	private Map<String, Object> nodeItem(HttpExchange ex, Map<String, Object> node) {
		Map<String, Object> org = find(mOrgs, "org_id", num(node, "org_id"));
		return obj("node_id", num(node, "node_id"), "type", str(node, "type"), "title", str(node, "title"),
				"cover_image", url(ex, str(node, "cover_image")), "created", num(node, "created"),
				"cate_id", num(node, "cate_id"), "org_id", num(node, "org_id"),
				"org_name", org == null ? "" : str(org, "org_name"), "city_id", str(node, "city_id"));
	}

	/** One node; night=1 gives its HTML light text on a dark page. */
	private Object content(HttpExchange ex, Map<String, String> p) {
		Map<String, Object> node = find(mNodes, "node_id", number(p, "node_id", -1));
		if (node == null) {
			return error(ERROR_PARAMS, "内容不存在");
		}
		boolean night = number(p, "night", 0) == 1;
		String html = "<html><head><meta charset=\"utf-8\"><style>body{color:" + (night ? "#cccccc" : "#222222")
				+ ";background:" + (night ? "#222222" : "#ffffff") + "}</style></head><body>"
				+ str(node, "content") + "</body></html>";
		Map<String, Object> org = find(mOrgs, "org_id", num(node, "org_id"));
		String source = !isEmpty(str(node, "source")) ? str(node, "source") : org == null ? "" : str(org, "org_name");
		Map<String, Object> topic = find(mTopics, "node_id", num(node, "node_id"));
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		return ok(obj("node_id", num(node, "node_id"), "title", str(node, "title"), "type", str(node, "type"),
				"field_content", html, "field_topic", topic == null ? "" : str(topic, "title"),
				"field_video_thumbnail", url(ex, str(node, "cover_image")),
				"field_video_src", url(ex, str(node, "video_src")),
				"field_author", node.containsKey("author") ? str(node, "author") : null,
				"field_publication_date", format.format(new Date(num(node, "created") * 1000L)),
				"field_source", source, "created", num(node, "created")));
	}

	private Object mark(boolean mark, Map<String, String> p) {
		Map<String, Object> user = mTokens.get(p.get("user_token"));
		if (user == null) {
			return obj("status", ANONYMOUS, "result", 0);
		}
		Map<String, Object> node = find(mNodes, "node_id", number(p, "node_id", -1));
		if (node == null) {
			return obj("result", 0);
		}
		setMember(list(user.get("nodes")), num(node, "node_id"), mark);
		return obj("result", 1);
	}

	private Object report(Map<String, String> p) {
		Map<String, Object> node = find(mNodes, "node_id", number(p, "node_id", -1));
		if (node == null) {
			return obj("result", 0);
		}
		mReports.add(obj("node_id", num(node, "node_id"), "description", p.containsKey("description") ? p.get("description") : ""));
		return obj("result", 1);
	}

	private Object shows(HttpExchange ex, Map<String, String> p) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> show : mShows) {
			List<Object> pics = new ArrayList<Object>();
			for (Object pic : list(show.get("pics"))) {
				pics.add(url(ex, (String) pic));
			}
			list.add(obj("name", str(show, "name"), "start_date", num(show, "start_date"),
					"end_date", num(show, "end_date"), "pics", pics));
		}
		return ok(page(p, list));
	}

	private Object topics(Map<String, String> p) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> topic : mTopics) {
			list.add(obj("topic_id", num(topic, "topic_id"), "node_id", num(topic, "node_id"), "title", str(topic, "title")));
		}
		return ok(page(p, list));
	}

	/** realm magazine: issues by "magazine issue" name; news/newspaper/video: nodes of that type by title. */
	private Object search(HttpExchange ex, Map<String, String> p) {
		String keyword = p.containsKey("keyword") ? p.get("keyword").trim() : "";
		if (keyword.isEmpty()) {
			return error(ERROR_PARAMS, "请输入搜索内容");
		}
		String realm = p.containsKey("realm") ? p.get("realm") : "";
		// The app asks once per realm for one search: a first page counts unless this keyword's
		// current search has not yet asked for this realm.
		Set<String> realms = mSearchRealms.get(keyword);
		if (number(p, "page", 0) <= 0 && (realms == null || !realms.add(realm))) {
			Long count = mSearches.get(keyword);
			mSearches.put(keyword, count == null ? 1 : count + 1);
			mSearchRealms.put(keyword, new HashSet<String>(Collections.singleton(realm)));
		}
		String key = keyword.toLowerCase();
		List<Object> list = new ArrayList<Object>();
		if (realm.equals("magazine")) {
			for (Map.Entry<Long, Map<String, Object>> e : mIssues.entrySet()) {
				Map<String, Object> mag = mIssueMag.get(e.getKey());
				String title = str(mag, "mag_name") + " " + str(e.getValue(), "issue_name");
				if (title.toLowerCase().contains(key)) {
					list.add(obj("issue_id", e.getKey(), "mag_id", num(mag, "mag_id"), "title", title,
							"cover", url(ex, str(e.getValue(), "cover")), "type", "magazine"));
				}
			}
		} else {
			for (Map<String, Object> node : newestFirst(mNodes)) {
				if ((realm.isEmpty() || realm.equals(str(node, "type"))) && str(node, "title").toLowerCase().contains(key)) {
					list.add(obj("node_id", num(node, "node_id"), "title", str(node, "title"),
							"cover", url(ex, str(node, "cover_image")), "type", str(node, "type")));
				}
			}
		}
		return ok(page(p, list));
	}

	/** The ten keywords searched most so far. */
	private Object hot() {
		List<Map.Entry<String, Long>> entries = new ArrayList<Map.Entry<String, Long>>(mSearches.entrySet());
		Collections.sort(entries, new Comparator<Map.Entry<String, Long>>() {
			public int compare(Map.Entry<String, Long> a, Map.Entry<String, Long> b) {
				return Long.compare(b.getValue(), a.getValue());
			}
		});
		List<Object> keywords = new ArrayList<Object>();
		for (int i = 0; i < entries.size() && i < 10; i++) {
			keywords.add(entries.get(i).getKey());
		}
		return ok(obj("keywords", keywords));
	}

	/** Up to three issues picked at random. */
	private Object shake(HttpExchange ex) {
		List<Long> ids = new ArrayList<Long>(mIssues.keySet());
		Collections.shuffle(ids, mRandom);
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < ids.size() && i < 3; i++) {
			Map<String, Object> issue = mIssues.get(ids.get(i));
			list.add(obj("type", "magazine", "issue_id", ids.get(i), "issue_name", str(issue, "issue_name"),
					"mag_id", num(mIssueMag.get(ids.get(i)), "mag_id"),
					"magazine_name", str(mIssueMag.get(ids.get(i)), "mag_name"), "cover", url(ex, str(issue, "cover"))));
		}
		return ok(list);
	}

	// magazines ---------------------------------------------------------

	private Object magazineList(HttpExchange ex, Map<String, String> p) {
		long cate = number(p, "cate_id", -1);
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> mag : mMagazines) {
			if (cate < 0 || num(mag, "cate_id") == cate) {
				list.add(magazineItem(ex, mag));
			}
		}
		return ok(page(p, list));
	}

	private Object magazineInfo(HttpExchange ex, Map<String, String> p) {
		Map<String, Object> mag = find(mMagazines, "mag_id", number(p, "mag_id", -1));
		return mag == null ? error(ERROR_PARAMS, "期刊不存在") : ok(magazineItem(ex, mag));
	}

	private Map<String, Object> magazineItem(HttpExchange ex, Map<String, Object> mag) {
		return obj("mag_id", num(mag, "mag_id"), "mag_name", str(mag, "mag_name"), "cate_id", num(mag, "cate_id"),
				"copyright", str(mag, "copyright"), "issn", str(mag, "issn"), "frequency", str(mag, "frequency"),
				"first_publication", str(mag, "first_publication"), "cover", url(ex, str(mag, "cover")));
	}

	private Object issues(HttpExchange ex, Map<String, String> p) {
		long magId = number(p, "mag_id", -1);
		List<Object> list = new ArrayList<Object>();
		for (Long id : mIssues.keySet()) {
			if (magId < 0 || num(mIssueMag.get(id), "mag_id") == magId) {
				list.add(issueItem(ex, id));
			}
		}
		return ok(page(p, list));
	}

	private Object issueInfo(HttpExchange ex, Map<String, String> p) {
		long id = number(p, "issue_id", -1);
		return mIssues.containsKey(id) ? ok(issueItem(ex, id)) : error(ERROR_PARAMS, "期次不存在");
	}

	private Map<String, Object> issueItem(HttpExchange ex, long id) {
		Map<String, Object> issue = mIssues.get(id), mag = mIssueMag.get(id);
		return obj("issue_id", id, "issue_name", str(issue, "issue_name"), "mag_id", num(mag, "mag_id"),
				"mag_name", str(mag, "mag_name"), "cover", url(ex, str(issue, "cover")),
				"catalog", host(ex) + "/issue/" + id + "/catalog.xml", "file_pattern", "{$}.txt",
				"data_zip", host(ex) + "/issue/" + id + "/data.zip", "img_catalog", "", "img_path", "");
	}

	/** borrow: the issue joins user/issues (again) with expired = now + borrow_days; unborrow: it leaves. */
	private Object borrow(boolean borrow, Map<String, String> p) {
		Map<String, Object> user = mTokens.get(p.get("user_token"));
		if (user == null) {
			return obj("status", ANONYMOUS, "result", 0);
		}
		long id = number(p, "issue_id", -1);
		if (!mIssues.containsKey(id)) {
			return obj("result", 0);
		}
		List<Object> borrowed = list(user.get("issues"));
		Map<String, Object> entry = find(maps(borrowed), "issue_id", id);
		if (borrow && entry == null) {
			borrowed.add(obj("issue_id", id, "expired", now() + mTerm));
		} else if (borrow) {
			entry.put("expired", now() + mTerm);
		} else if (entry != null) {
			borrowed.remove(entry);
		}
		return obj("result", 1);
	}

	// seeds -------------------------------------------------------------

	private Object seeds(HttpExchange ex, Map<String, String> p) {
		long cate = number(p, "cate_id", -1);
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> seed : mSeeds) {
			if (cate < 0 || num(seed, "cate_id") == cate) {
				list.add(seedItem(ex, seed));
			}
		}
		return ok(list);
	}

	private Object seedInfo(HttpExchange ex, Map<String, String> p) {
		Map<String, Object> seed = find(mSeeds, "seed_id", number(p, "seed_id", -1));
		return seed == null ? error(ERROR_PARAMS, "订阅不存在") : ok(seedItem(ex, seed));
	}

	private Object seedNodes(HttpExchange ex, Map<String, String> p) {
		Map<String, Object> seed = find(mSeeds, "seed_id", number(p, "seed_id", -1));
		if (seed == null) {
			return error(ERROR_PARAMS, "订阅不存在");
		}
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> node : newestFirst(mNodes)) {
			if (num(node, "seed_id") == num(seed, "seed_id")) {
				list.add(nodeItem(ex, node));
			}
		}
		return ok(page(p, list));
	}

	private Map<String, Object> seedItem(HttpExchange ex, Map<String, Object> seed) {
		return obj("seed_id", num(seed, "seed_id"), "cate_id", num(seed, "cate_id"), "label", str(seed, "label"),
				"logo", url(ex, str(seed, "logo")), "type", str(seed, "type"), "desc", str(seed, "desc"));
	}

	private Object subscribe(boolean subscribe, Map<String, String> p) {
		Map<String, Object> user = mTokens.get(p.get("user_token"));
		if (user == null) {
			return obj("status", ANONYMOUS, "result", 0);
		}
		Map<String, Object> seed = find(mSeeds, "seed_id", number(p, "seed_id", -1));
		if (seed == null) {
			return obj("result", 0);
		}
		setMember(list(user.get("seeds")), num(seed, "seed_id"), subscribe);
		return obj("result", 1);
	}

	// WeChat ------------------------------------------------------------

	/** The code stands for the account whose openid (and unionid) it is. */
	private Object wechat(HttpExchange ex, String path, Map<String, String> p) {
		// WeChat's own endpoint needs appid and secret and exchanges a short-lived, one-time code
		// for an openid of its own. This one ignores appid and secret, accepts any non-empty code
		// any number of times, and returns the code itself as openid and unionid.
		if (path.equals("oauth2/access_token")) {
			String code = p.get("code");
			if (isEmpty(code)) {
				return obj("errcode", 40029, "errmsg", "invalid code");
			}
			String token = UUID.randomUUID().toString().replace("-", "");
			mWxTokens.put(token, code);
			// expires_in matches WeChat's two hours, but the token here never expires.
			// refresh_token is only "r" plus the token: a request to oauth2/refresh_token finds no
			// path here and gets the 404 answer.
			return obj("access_token", token, "expires_in", 7200, "refresh_token", "r" + token,
					"openid", code, "scope", "snsapi_userinfo", "unionid", code);
		}
		if (path.equals("userinfo")) {
			String openid = mWxTokens.get(p.get("access_token"));
			if (openid == null || !openid.equals(p.get("openid"))) {
				return obj("errcode", 40001, "errmsg", "invalid credential");
			}
			// Nickname and headimgurl come from a data-file user whose provider is weixin; without
			// one the nickname is fixed and headimgurl is empty. Unlike WeChat's userinfo, the
			// answer carries no sex, province, city, country or privilege fields.
			Map<String, Object> user = externalUser("weixin", openid);
			return obj("openid", openid, "unionid", openid,
					"nickname", user == null ? "微信用户" : str(user, "name"),
					"headimgurl", user == null ? "" : url(ex, str(user, "avatar")));
		}
		return null;
	}

	// helpers -----------------------------------------------------------

	private static Map<String, Object> ok(Object data) {
		return obj("status", OK, "data", data);
	}

	private static Map<String, Object> error(int status, String message) {
		return obj("status", status, "message", message);
	}

	private static Map<String, Object> obj(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return m;
	}

	/** {"total":n,"list":[...]} for the page asked for (page from 0, page_size 20 by default). */
	private static Map<String, Object> page(Map<String, String> p, List<Object> all) {
		long size = number(p, "page_size", 20), page = number(p, "page", 0);
		if (size <= 0) {
			size = 20;
		}
		int from = (int) Math.min(all.size(), Math.max(0, page) * size);
		int to = (int) Math.min(all.size(), from + size);
		return obj("total", all.size(), "list", new ArrayList<Object>(all.subList(from, to)));
	}

	private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> nodes) {
		List<Map<String, Object>> sorted = new ArrayList<Map<String, Object>>(nodes);
		Collections.sort(sorted, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Long.compare(num(b, "created"), num(a, "created"));
			}
		});
		return sorted;
	}

	private static void setMember(List<Object> ids, long id, boolean member) {
		for (Iterator<Object> it = ids.iterator(); it.hasNext();) {
			if (((Number) it.next()).longValue() == id) {
				it.remove();
			}
		}
		if (member) {
			ids.add(id);
		}
	}

	private static Map<String, Object> find(List<Map<String, Object>> items, String key, long value) {
		for (Map<String, Object> item : items) {
			if (item.containsKey(key) && num(item, key) == value) {
				return item;
			}
		}
		return null;
	}

	/** Absolute URL of a picture beside the data file, from the request's own Host. */
	private String url(HttpExchange ex, String name) {
		if (name.isEmpty() || name.startsWith("http://") || name.startsWith("https://")) {
			return name;
		}
		try {
			return host(ex) + "/files/" + URLEncoder.encode(name, "UTF-8").replace("+", "%20");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private String host(HttpExchange ex) {
		String host = ex.getRequestHeaders().getFirst("Host");
		return host == null ? baseUrl() : "http://" + host;
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().isEmpty();
	}

	/** A number parameter; "0.73" counts as 0, anything unreadable as def. */
	private static long number(Map<String, String> p, String key, long def) {
		String v = p.get(key);
		if (v == null || v.trim().isEmpty()) {
			return def;
		}
		try {
			return Long.parseLong(v.trim());
		} catch (NumberFormatException e) {
			try {
				return (long) Math.floor(Double.parseDouble(v.trim()));
			} catch (NumberFormatException e2) {
				return def;
			}
		}
	}

	private static long num(Map<String, Object> m, String key) {
		Object v = m == null ? null : m.get(key);
		if (v instanceof Number) {
			return ((Number) v).longValue();
		}
		try {
			return v == null ? 0 : Long.parseLong(v.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String str(Map<String, Object> m, String key) {
		Object v = m == null ? null : m.get(key);
		return v == null ? "" : v.toString();
	}

	@SuppressWarnings("unchecked")
	private static List<Object> list(Object v) {
		return v instanceof List ? (List<Object>) v : new ArrayList<Object>();
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> maps(Object v) {
		return v instanceof List ? (List<Map<String, Object>>) v : new ArrayList<Map<String, Object>>();
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---------------------------------------------------------------- JSON

	static String json(Object v) {
		StringBuilder sb = new StringBuilder();
		write(sb, v);
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	private static void write(StringBuilder sb, Object v) {
		if (v == null) {
			sb.append("null");
		} else if (v instanceof String) {
			sb.append('"');
			String s = (String) v;
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == '"' || c == '\\') {
					sb.append('\\').append(c);
				} else if (c == '\n') {
					sb.append("\\n");
				} else if (c == '\r') {
					sb.append("\\r");
				} else if (c == '\t') {
					sb.append("\\t");
				} else if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
			sb.append('"');
		} else if (v instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				write(sb, e.getKey());
				sb.append(':');
				write(sb, e.getValue());
			}
			sb.append('}');
		} else if (v instanceof Collection) {
			sb.append('[');
			boolean first = true;
			for (Object o : (Collection<Object>) v) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				write(sb, o);
			}
			sb.append(']');
		} else {
			sb.append(v); // Number, Boolean
		}
	}

	/** Reads one JSON value: objects become LinkedHashMaps, arrays ArrayLists, integers Longs. */
	static final class JsonReader {
		private final String s;
		private int i;

		JsonReader(String s) {
			this.s = s;
		}

		Object read() {
			Object v = value();
			space();
			if (i < s.length()) {
				throw fail("trailing text");
			}
			return v;
		}

		private Object value() {
			space();
			if (i >= s.length()) {
				throw fail("unexpected end");
			}
			char c = s.charAt(i);
			if (c == '{') {
				i++;
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				space();
				if (peek('}')) {
					return m;
				}
				do {
					space();
					String key = string();
					space();
					expect(':');
					m.put(key, value());
					space();
				} while (peek(','));
				expect('}');
				return m;
			}
			if (c == '[') {
				i++;
				List<Object> l = new ArrayList<Object>();
				space();
				if (peek(']')) {
					return l;
				}
				do {
					l.add(value());
					space();
				} while (peek(','));
				expect(']');
				return l;
			}
			if (c == '"') {
				return string();
			}
			if (s.startsWith("true", i)) {
				i += 4;
				return Boolean.TRUE;
			}
			if (s.startsWith("false", i)) {
				i += 5;
				return Boolean.FALSE;
			}
			if (s.startsWith("null", i)) {
				i += 4;
				return null;
			}
			int start = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
				i++;
			}
			String n = s.substring(start, i);
			try {
				return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
			} catch (NumberFormatException e) {
				throw fail("bad value");
			}
		}

		private String string() {
			expect('"');
			StringBuilder sb = new StringBuilder();
			while (true) {
				if (i >= s.length()) {
					throw fail("unterminated string");
				}
				char c = s.charAt(i++);
				if (c == '"') {
					return sb.toString();
				}
				if (c != '\\') {
					sb.append(c);
					continue;
				}
				char e = s.charAt(i++);
				switch (e) {
				case 'n':
					sb.append('\n');
					break;
				case 't':
					sb.append('\t');
					break;
				case 'r':
					sb.append('\r');
					break;
				case 'b':
					sb.append('\b');
					break;
				case 'f':
					sb.append('\f');
					break;
				case 'u':
					sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
					i += 4;
					break;
				default:
					sb.append(e); // " \ /
				}
			}
		}

		private void space() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
				i++;
			}
		}

		private boolean peek(char c) {
			if (i < s.length() && s.charAt(i) == c) {
				i++;
				return true;
			}
			return false;
		}

		private void expect(char c) {
			if (!peek(c)) {
				throw fail("expected '" + c + "'");
			}
		}

		private IllegalArgumentException fail(String what) {
			return new IllegalArgumentException("data file: " + what + " at character " + i);
		}
	}
}
