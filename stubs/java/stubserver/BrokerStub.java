/*
 * A stand-in for the broker's server, for running and testing the app here (not part of the app).
 * It answers the requests the app makes, in the formats the app's parsing code reads, from its own
 * made-up state: users, markets, tickers whose prices move between requests, watchlists and
 * sessions (cookie STUBSESSID). Built on the JDK's own HTTP server.
 * Run (port 8089): mvn -q -o test-compile exec:java -Dexec.mainClass=stubserver.BrokerStub -Dexec.classpathScope=test
 * Another port: after test-compile, the exec:java goal alone with -Dexec.args=PORT (beside a build phase, exec.args
 * would also reach the build's link-resources exec). Tests call BrokerStub.start(port).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class BrokerStub implements HttpHandler {

	static final String COOKIE = "STUBSESSID";
	static final String QUOTE_HEADER = "tickerId,lastPrice,open,high,low,time,change,bid,bidVolume,ask,askVolume,value,"
			+ "changePercent,previousClose,trades,volume,priceDecimals,marketStatus,marketId,seq,symbol,description,"
			+ "marketSymbol,localizedSymbol";
	/** Host list rows: name, Arabic name, host, logo, binding type, market watch, game, social; a row of an
	 *  older list stops after the logo (the app fills in the missing columns' defaults). */
	static final String[][] SERVERS = {
			{"- Select server -", "- اختر الخادم -", "localhost", "none", "0", "0", "0", "0"},
			{"Stub Exchange", "البورصة التجريبية", "localhost", "exchange", "1", "1", "1", "1"},
			{"Stub Broker", "الوسيط التجريبي", "127.0.0.1", "broker", "0", "0", "0", "0"},
			{"Stub Legacy", "الخادم القديم", "localhost", "legacy"}};

	record Mkt(int id, String symbol, String name, String arabic, String currency, boolean open, double fx) {}

	static class Tick {
		int id, dec; Mkt m; String symbol, arabic, desc, type, time = "09:30:00"; boolean index;
		double contract, prev, last, open, high, low, bid, ask, value; long bidVol, askVol, volume, trades, seq;
	}

	record Pos(Tick t, double qty, double avg, String subUser, String subUserName, String custodian) {}

	static class User {
		String name, password, account, fullName; int global, strategy, mode, type;
		Map<String, String[]> questions = new LinkedHashMap<>(); // id -> {question, answer}
		Set<Integer> watch = new LinkedHashSet<>(); List<Pos> positions = new ArrayList<>();
		List<String[]> balances = new ArrayList<>(); // {currency, cash, reserved}
	}

	static class Sess { User user; boolean loggedIn; String token = UUID.randomUUID().toString().replace("-", ""); }

	record Reply(int code, String type, byte[] body) {}

	final Random random = new Random(7);
	final List<Mkt> markets = new ArrayList<>();
	final Map<Integer, Tick> tickers = new LinkedHashMap<>();
	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, Sess> sessions = new HashMap<>();
	long seq;

	BrokerStub() {
		Mkt sse = market(1, "SSE", "Stub Stock Exchange", "سوق الأسهم التجريبي", "USD", true, 1);
		Mkt sgm = market(2, "SGM", "Stub Growth Market", "سوق النمو التجريبي", "USD", true, 1);
		Mkt sfx = market(3, "SFX", "Stub Funds Exchange", "سوق الصناديق التجريبي", "EUR", false, 1.1);
		ticker(1, sse, "^SSEI", "مؤشر الأسهم", "SSE All Share Index", "Index", 5000, 2, 1);
		ticker(2, sgm, "^SGMI", "مؤشر النمو", "SGM Growth Index", "Index", 1800, 2, 1);
		ticker(101, sse, "ACME", "أكمي", "Acme Industries", "Stock (Shares)", 24.50, 2, 1);
		ticker(102, sse, "BOLT", "بولت", "Bolt Energy", "Stock (Shares)", 12.80, 2, 1);
		ticker(103, sse, "CRWN", "كراون", "Crown Foods", "Stock (Shares)", 56.20, 2, 1);
		ticker(104, sse, "DLTA", "دلتا", "Delta Logistics", "Stock (Shares)", 8.35, 2, 1);
		ticker(105, sgm, "EONX", "إيون", "Eon Labs", "Stock (Shares)", 3.125, 3, 1);
		ticker(106, sgm, "FLUX", "فلكس", "Flux Robotics", "Stock (Shares)", 41.00, 2, 1);
		ticker(107, sfx, "GRNF", "الصندوق الأخضر", "Green Fund ETF", "Exchange Traded Fund", 102.40, 2, 10);
		ticker(108, sfx, "HRZN", "هورايزن", "Horizon Bond ETF", "Exchange Traded Fund", 99.75, 2, 10);
		Tick hrzn = tickers.get(108); // pre-open market order: a zero bid with a bid volume
		hrzn.bid = 0; hrzn.bidVol = 500;
		indices();

		User alice = user("alice", "alice123", "200101", "Alice Stub", 1, 1, 1, 1, 101, 102, 105, 1);
		alice.positions.add(new Pos(tickers.get(101), 200, 22.10, "1", "Core Growth", "10"));
		alice.positions.add(new Pos(tickers.get(103), -50, 58.00, "1", "Core Growth", "10"));
		alice.positions.add(new Pos(tickers.get(106), 30, 39.50, "2", "Tech Momentum", "10"));
		alice.positions.add(new Pos(tickers.get(107), 15, 100.00, "2", "Tech Momentum", "20"));
		alice.balances.add(new String[]{"USD", "15000.00", "2500.00"});
		alice.balances.add(new String[]{"EUR", "2300.50", "0.00"});
		alice.balances.add(new String[]{"GBP", "0.00", "0.00"});
		User bob = user("bob", "bob123", "200102", "Bob Stub", 0, 0, 0, 0, 103, 104, 108);
		bob.questions.put("1", new String[]{"What was the name of your first pet?", "rex"});
		bob.questions.put("2", new String[]{"In which city were you born?", "springfield"});
		bob.positions.add(new Pos(tickers.get(104), 1000, 8.00, "0", "Main", "10"));
		bob.positions.add(new Pos(tickers.get(108), 20, 101.00, "0", "Main", "20"));
		bob.balances.add(new String[]{"USD", "5400.00", "400.00"});
		bob.balances.add(new String[]{"EUR", "0.00", "0.00"});
		user("demo_user", "YOUR_DEMO_PASSWORD", "200100", "Market Watch", 0, 0, 0, 0, 1, 2, 101, 105, 107);
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", new BrokerStub());
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "broker-stub");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		start(port);
		System.out.println("Broker stub on http://localhost:" + port + "/ (host list: /mobile/hosts.csv)");
		Thread.currentThread().join();
	}

	Mkt market(int id, String symbol, String name, String arabic, String currency, boolean open, double fx) {
		Mkt m = new Mkt(id, symbol, name, arabic, currency, open, fx);
		markets.add(m);
		return m;
	}

	void ticker(int id, Mkt m, String symbol, String arabic, String desc, String type, double prev, int dec, double contract) {
		Tick t = new Tick();
		int i = tickers.size();
		t.id = id; t.m = m; t.symbol = symbol; t.arabic = arabic; t.desc = desc; t.type = type; t.dec = dec;
		t.contract = contract; t.prev = t.open = prev; t.index = symbol.startsWith("^");
		t.last = t.index ? prev : round(prev * (1 + (i % 2 == 0 ? 1 : -1) * (0.5 + i % 3) / 100), dec);
		t.high = Math.max(prev, t.last); t.low = Math.min(prev, t.last);
		if (!t.index) {
			t.bid = round(t.last - tick(t), dec); t.ask = round(t.last + tick(t), dec);
			t.bidVol = 300L * (i + 1); t.askVol = 200L * (i + 2); t.volume = 10000L * i; t.trades = 40 + 7L * i;
			t.value = t.volume * t.last;
		}
		t.seq = ++seq;
		tickers.put(id, t);
	}

	User user(String name, String password, String account, String fullName, int global, int strategy, int mode, int type, int... watch) {
		User u = new User();
		u.name = name; u.password = password; u.account = account; u.fullName = fullName;
		u.global = global; u.strategy = strategy; u.mode = mode; u.type = type;
		for (int id : watch) u.watch.add(id);
		users.put(name, u);
		return u;
	}

	static double round(double v, int dec) {
		double f = Math.pow(10, dec);
		return Math.round(v * f) / f;
	}

	static double tick(Tick t) {
		return Math.pow(10, -t.dec) * (t.dec > 2 ? 5 : 1);
	}

	static String f(double v, int dec) {
		return String.format(Locale.US, "%." + dec + "f", v);
	}

	static String pct(Tick t) {
		return f((t.last - t.prev) / t.prev * 100, 2);
	}

	/** Moves one to three tickers of the open markets, then the indices. */
	void move() {
		List<Tick> open = tickers.values().stream().filter(t -> !t.index && t.m.open()).collect(Collectors.toList());
		for (int n = 1 + random.nextInt(3); n > 0; n--) {
			Tick t = open.get(random.nextInt(open.size()));
			double step = Math.max(tick(t), round(t.last * (0.001 + random.nextDouble() * 0.004), t.dec));
			double last = round(t.last + (random.nextBoolean() ? step : -step), t.dec);
			t.last = Math.min(round(t.prev * 1.1, t.dec), Math.max(round(t.prev * 0.9, t.dec), last));
			t.bid = round(t.last - tick(t) * (1 + random.nextInt(3)), t.dec);
			t.ask = round(t.last + tick(t) * (1 + random.nextInt(3)), t.dec);
			t.bidVol = 100L * (1 + random.nextInt(50));
			t.askVol = 100L * (1 + random.nextInt(50));
			long qty = 100L * (1 + random.nextInt(20));
			t.volume += qty; t.value += qty * t.last; t.trades++;
			t.high = Math.max(t.high, t.last); t.low = Math.min(t.low, t.last);
			t.time = String.format(Locale.US, "%tT", new Date());
			t.seq = ++seq;
		}
		indices();
	}

	/** An index is its base times the mean of its market's last/previous-close ratios. */
	void indices() {
		for (Tick x : tickers.values()) {
			if (!x.index) continue;
			List<Tick> parts = tickers.values().stream().filter(t -> !t.index && t.m == x.m).collect(Collectors.toList());
			double last = round(x.prev * parts.stream().mapToDouble(t -> t.last / t.prev).average().orElse(1), x.dec);
			x.volume = parts.stream().mapToLong(t -> t.volume).sum();
			x.value = parts.stream().mapToDouble(t -> t.value).sum();
			x.trades = parts.stream().mapToLong(t -> t.trades).sum();
			if (last != x.last) {
				x.last = last; x.high = Math.max(x.high, last); x.low = Math.min(x.low, last);
				x.time = String.format(Locale.US, "%tT", new Date());
				x.seq = ++seq;
			}
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Reply r;
		try {
			Map<String, String> p = params(ex);
			synchronized (this) {
				r = route(ex, ex.getRequestURI().getPath().toLowerCase(Locale.ROOT), p);
			}
		} catch (Exception e) {
			r = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		ex.getResponseHeaders().set("Content-Type", r.type() + (r.type().startsWith("image") ? "" : "; charset=utf-8"));
		ex.sendResponseHeaders(r.code(), r.body().length == 0 ? -1 : r.body().length);
		ex.getResponseBody().write(r.body());
		ex.close();
	}

	static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String q : new String[]{ex.getRequestURI().getRawQuery(), body}) {
			if (q == null) continue;
			for (String kv : q.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
						URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return p;
	}

	Sess session(HttpExchange ex) {
		for (String h : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
			for (String c : h.split(";")) {
				String[] kv = c.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals(COOKIE) && sessions.containsKey(kv[1])) return sessions.get(kv[1]);
			}
		return null;
	}

	/** The logged-in user of the request's session, or null. */
	User user(HttpExchange ex) {
		Sess s = session(ex);
		return s != null && s.loggedIn ? s.user : null;
	}

	Reply route(HttpExchange ex, String path, Map<String, String> p) throws Exception {
		String host = ex.getRequestHeaders().getFirst("Host");
		String base = "http://" + (host == null ? "localhost:" + ex.getLocalAddress().getPort() : host);
		User u = user(ex);
		switch (path) {
			case "/mobile/hosts.csv": {
				int port = ex.getLocalAddress().getPort();
				StringBuilder b = new StringBuilder();
				for (String[] s : SERVERS)
					b.append(String.join(",", s[0], s[1], s[2], "" + port, "http://" + s[2] + ":" + port + "/logo/" + s[3] + ".png"))
							.append(s.length < 5 ? "" : String.join(",", "", "0", s[4], s[5], s[6], s[2] + ":" + port, s[7])).append('\n');
				return text(b.toString());
			}
			case "/api/serveralertapi.php": {
				String[] s = server(host);
				String open = markets.stream().filter(Mkt::open).map(Mkt::name).collect(Collectors.joining(" and "));
				String closed = markets.stream().filter(m -> !m.open()).map(Mkt::name).collect(Collectors.joining(" and "));
				return xml("<alerts><alert>" + xa("Welcome to " + s[0] + ". Open now: " + open + ". Closed: " + closed + ". "
						+ sessions.values().stream().filter(x -> x.loggedIn).count() + " session(s) active.") + "</alert></alerts>");
			}
			case "/api/loginsecureapi2.php": {
				User x = users.get(decrypt(p.get("userName")));
				if (x == null || !x.password.equals(decrypt(p.get("password"))))
					return text("0|Invalid user name or password");
				if (x.name.equals("demo_user") && server(host)[5].equals("0"))
					return text("0|Market watch is not available on this server");
				Sess s = session(ex);
				if (s != null) sessions.values().remove(s);
				s = new Sess();
				s.user = x;
				s.loggedIn = x.questions.isEmpty();
				String id = UUID.randomUUID().toString();
				sessions.put(id, s);
				ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + id + "; Path=/");
				return text(s.loggedIn ? x.account : "ASKPIN");
			}
			case "/api/getrandomsecurityquestionapi.php": {
				Sess s = session(ex);
				if (s == null || s.loggedIn) return text("");
				List<String> ids = new ArrayList<>(s.user.questions.keySet());
				String id = ids.get(random.nextInt(ids.size()));
				return text(id + "," + s.user.questions.get(id)[0]);
			}
			case "/api/checksecurityquestionanswerapi2.php": {
				Sess s = session(ex);
				if (s == null || s.loggedIn) return text("Error:Invalid Session");
				String[] q = s.user.questions.get(p.getOrDefault("questionId", ""));
				if (q == null || !q[1].equalsIgnoreCase(p.getOrDefault("answer", "").trim()))
					return text("0|The answer is not correct");
				s.loggedIn = true;
				return text(s.user.account);
			}
			case "/api/logoutuser.php": {
				Sess s = session(ex);
				if (s != null) sessions.values().remove(s);
				return text("OK");
			}
			case "/api/pingapi.php":
				return text(u != null && u.account.equals(p.get("account")) ? "OK" : "Error:Invalid Session");
			case "/api/marketinformationapi.php": {
				StringBuilder b = new StringBuilder("<markets>");
				for (Mkt m : markets)
					b.append("<market id=\"").append(m.id()).append("\" symbol=\"").append(m.symbol()).append("\" description=\"")
							.append(xa(m.name())).append("\" arabicName=\"").append(xa(m.arabic())).append("\" currency=\"")
							.append(m.currency()).append("\" status=\"").append(m.open() ? "OPEN" : "CLOSED").append("\"/>");
				return xml(b.append("</markets>").toString());
			}
			case "/api/marketactivetickerinformationapi.php": {
				StringBuilder b = new StringBuilder("<Tickers>");
				for (Tick t : tickers.values())
					if (String.valueOf(t.m.id()).equals(p.get("marketId")))
						b.append("<Ticker tickerId=\"").append(t.id).append("\" symbol=\"").append(t.symbol).append("\" description=\"")
								.append(xa(t.desc)).append("\" priceDecimals=\"").append(t.dec).append("\"/>");
				return xml(b.append("</Tickers>").toString());
			}
			case "/api/marketwatchsymbolsapi.php": {
				if (u == null) return text("Error:Invalid Session");
				StringBuilder b = new StringBuilder();
				for (int id : u.watch) b.append(id).append(',').append(tickers.get(id).symbol).append(',').append(tickers.get(id).m.symbol()).append('\n');
				return text(b.toString());
			}
			case "/api/addtickerapi.php":
			case "/api/removetickerapi.php": {
				Tick t = tickers.get(num(p.get("tickerId")));
				boolean add = path.contains("add");
				String status = u == null ? "Invalid Session" : t == null ? "Unknown ticker"
						: add ? (u.watch.add(t.id) ? "success" : "The ticker is already in the watchlist")
						: (u.watch.remove(t.id) ? "success" : "The ticker is not in the watchlist");
				return xml("<result status=\"" + xa(status) + "\"/>");
			}
			case "/api/pricequoteapi.php": {
				move();
				long since = Long.parseLong(p.getOrDefault("tstamp", "0").trim());
				boolean ar = "3".equals(p.get("langId"));
				List<Tick> list = "1".equals(p.get("marketIndexOnly"))
						? tickers.values().stream().filter(t -> t.index).collect(Collectors.toList()) : ids(p.get("tickerId"));
				StringBuilder b = new StringBuilder().append(seq).append('\n').append(QUOTE_HEADER).append('\n');
				for (Tick t : list) if (t.seq > since) b.append(row(t, ar)).append('\n');
				return text(b.toString());
			}
			case "/api/searchtickerapi.php": {
				String q = again(p.getOrDefault("st", "")).trim().toLowerCase(Locale.ROOT);
				StringJoiner j = new StringJoiner(",", "[", "]");
				for (Tick t : tickers.values())
					if (!q.isEmpty() && (t.symbol.toLowerCase(Locale.ROOT).contains(q) || t.desc.toLowerCase(Locale.ROOT).contains(q)))
						j.add("{\"TickerID\":" + t.id + ",\"MarketID\":\"" + t.m.id() + "\",\"IDCSymbol\":" + js(t.symbol)
								+ ",\"MarketSymbol\":" + js(t.m.symbol()) + ",\"Desc\":" + js(t.desc) + "}");
				return json(j.toString());
			}
			case "/api/gainerslosersapi.php": {
				move();
				String m = p.getOrDefault("marketId", "");
				List<Tick> all = tickers.values().stream().filter(t -> !t.index && (m.isEmpty() || String.valueOf(t.m.id()).equals(m)))
						.sorted(Comparator.comparingDouble(t -> -(t.last - t.prev) / t.prev)).collect(Collectors.toList());
				List<Tick> gainers = all.stream().filter(t -> t.last > t.prev).collect(Collectors.toList());
				List<Tick> losers = all.stream().filter(t -> t.last < t.prev).collect(Collectors.toList());
				Collections.reverse(losers);
				return json("{\"gainersCount\":\"" + gainers.size() + "\",\"gainers\":" + movers(gainers)
						+ ",\"losersCount\":\"" + losers.size() + "\",\"losers\":" + movers(losers) + "}");
			}
			case "/api/tickerinfoapi.php": {
				move();
				Tick t = tickers.get(num(p.get("tickerId")));
				if (t == null) return xml("<tickers/>");
				String[][] a = {{"symbol", t.symbol}, {"description", t.desc}, {"lastprice", f(t.last, t.dec)},
						{"lastPrevClose", f(t.prev, t.dec)}, {"contractSize", f(t.contract, 0)},
						{"initialMargin", t.contract > 1 ? "500" : "0"}, {"ExpiryDate", ""}, {"deltapercent", pct(t)},
						{"lastdelta", f(t.last - t.prev, t.dec)}, {"lastbid", f(t.bid, t.dec)}, {"lastbidvol", "" + t.bidVol},
						{"lastask", f(t.ask, t.dec)}, {"lastaskvol", "" + t.askVol}, {"lastvolume", "" + t.volume},
						{"lastvalue", f(t.value, 2)}, {"lasttrades", "" + t.trades}, {"lasthighprice", f(t.high, t.dec)},
						{"lastlowprice", f(t.low, t.dec)}, {"lastFiftyTwoHigh", f(t.prev * 1.35, t.dec)},
						{"lastFiftyTwoLow", f(t.prev * 0.7, t.dec)}, {"minprice", f(t.prev * 0.9, t.dec)},
						{"maxprice", f(t.prev * 1.1, t.dec)}, {"isindex", t.index ? "1" : "0"}, {"marketid", "" + t.m.id()}};
				StringBuilder b = new StringBuilder("<tickers><ticker");
				for (String[] kv : a) b.append(' ').append(kv[0]).append("=\"").append(xa(kv[1])).append('"');
				return xml(b.append("/></tickers>").toString());
			}
			case "/api/newsapi.php": {
				String sym = again(p.getOrDefault("tickerSymbol", ""));
				Tick t = tickers.values().stream().filter(x -> x.symbol.equalsIgnoreCase(sym)).findFirst().orElse(null);
				if (t == null) return json("[]");
				String date = DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now());
				String link = base + "/Clients/NewsItem.php?tickerId=" + t.id + "&item=";
				String[][] items = {
						{t.symbol + " trades at " + f(t.last, t.dec) + " (" + pct(t) + "%)", t.desc + " last traded at " + f(t.last, t.dec)
								+ " on the " + t.m.name() + ", " + f(t.last - t.prev, t.dec) + " from the previous close of " + f(t.prev, t.dec) + "."},
						{t.symbol + " day range " + f(t.low, t.dec) + " - " + f(t.high, t.dec), t.volume + " units changed hands in "
								+ t.trades + " trades today, worth " + f(t.value, 2) + " " + t.m.currency() + "."},
						{t.m.name() + " is " + (t.m.open() ? "open" : "closed"), "Trading on the " + t.m.name() + " is "
								+ (t.m.open() ? "open" : "closed") + " at " + String.format(Locale.US, "%tR", new Date()) + "."}};
				StringJoiner j = new StringJoiner(",", "[", "]");
				for (int i = 0; i < items.length; i++)
					j.add("{\"title\":" + js(items[i][0]) + ",\"description\":" + js(items[i][1]) + ",\"source\":\"Stub Newswire\",\"pubDate\":"
							+ js(date) + ",\"link\":" + js(link + (i + 1)) + "}");
				return json(j.toString());
			}
			case "/api/changepasswordapi.php": {
				if (u == null) return text("Error:Invalid Session");
				String old = p.getOrDefault("oldPassword", ""), pw = p.getOrDefault("password1", "");
				String why = u.name.equals("demo_user") ? "The market-watch account cannot change its password"
						: !old.equals(u.password) ? "The old password is not correct"
						: !pw.equals(p.get("passwordConf")) ? "The new passwords do not match"
						: pw.length() < 6 ? "The new password must have at least 6 characters"
						: pw.equals(old) ? "The new password must differ from the old one" : null;
				if (why != null) return text(why);
				u.password = pw;
				return text("SKAOK");
			}
			case "/api/useraccountapi.php":
				if (u == null) return text("Error:Invalid Session");
				move();
				return xml(account(u, session(ex)));
			case "/api/mobilemenuapi.php": {
				if (u == null) return text("Error:Invalid Session");
				StringBuilder b = new StringBuilder("Market Summary|" + base + "/Clients/MarketSummary.php\n");
				if (!u.name.equals("demo_user")) b.append("IPO Subscriptions|").append(base).append("/Clients/IPO.php?\n");
				if (u.strategy == 1) b.append("Strategies|").append(base).append("/Clients/Strategies.php?customerId=").append(u.account).append('\n');
				return text(b.toString());
			}
			default:
				if (path.startsWith("/logo/")) return logo(path);
				if (path.equals("/api/tickerlogo.php")) return logo(path + p.get("tickerId"));
				if (path.equals("/") || path.startsWith("/clients/") || path.startsWith("/touch/") || path.startsWith("/component/"))
					return page(ex.getRequestURI().getPath(), p, u);
				return new Reply(404, "text/plain", ("No such path: " + path).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The host list row whose host the request came to (the first real server otherwise). */
	static String[] server(String host) {
		String h = host == null ? "" : host.split(":")[0];
		for (int i = 1; i < SERVERS.length; i++) if (SERVERS[i][2].equals(h)) return SERVERS[i];
		return SERVERS[1];
	}

	List<Tick> ids(String list) {
		List<Tick> l = new ArrayList<>();
		for (String s : (list == null ? "" : list).split(",")) if (tickers.containsKey(num(s))) l.add(tickers.get(num(s)));
		return l;
	}

	String row(Tick t, boolean ar) {
		return String.join(",", "" + t.id, f(t.last, t.dec), f(t.open, t.dec), f(t.high, t.dec), f(t.low, t.dec), t.time,
				f(t.last - t.prev, t.dec), f(t.bid, t.dec), "" + t.bidVol, f(t.ask, t.dec), "" + t.askVol, f(t.value, 2), pct(t),
				f(t.prev, t.dec), "" + t.trades, "" + t.volume, "" + t.dec, t.m.open() ? "OPEN" : "CLOSED", "" + t.m.id(), "" + t.seq,
				t.symbol, ar ? t.arabic : t.desc, t.m.symbol(), t.arabic);
	}

	static String movers(List<Tick> list) {
		StringJoiner j = new StringJoiner(",", "[", "]");
		for (Tick t : list)
			j.add("{\"TickerID\":\"" + t.id + "\",\"SymbolAlias\":" + js(t.symbol) + ",\"Description\":" + js(t.desc)
					+ ",\"LastDelta\":\"" + f(t.last - t.prev, t.dec) + "\",\"ChangePercent\":\"" + pct(t) + "\",\"LastPrice\":\""
					+ f(t.last, t.dec) + "\",\"MarketSymbol\":" + js(t.m.symbol()) + "}");
		return j.toString();
	}

	/** The account document: settings, balances, positions at the current prices and their totals in USD. */
	String account(User u, Sess s) {
		StringBuilder b = new StringBuilder("<Account number=\"" + u.account + "\" name=\"" + xa(u.fullName) + "\">");
		b.append("<AccountSettings global=\"").append(u.global).append("\" strategyMode=\"").append(u.strategy)
				.append("\" accountMode=\"").append(u.mode).append("\" accountType=\"").append(u.type)
				.append("\" chartToken=\"").append(s.token).append("\"/><Balances>");
		for (String[] c : u.balances) {
			String free = f(Double.parseDouble(c[1]) - Double.parseDouble(c[2]), 2);
			b.append("<Balance currencySymbol=\"").append(c[0]).append("\" cashBalance=\"").append(c[1])
					.append("\" availableForTrading=\"").append(free).append("\" availableForWithdrawal=\"").append(free)
					.append("\" reserved=\"").append(c[2]).append("\" precision=\"2\"/>");
		}
		b.append("</Balances><Positions>");
		double mv = 0, gain = 0;
		for (Pos x : u.positions) {
			Tick t = x.t();
			double value = x.qty() * t.last * t.contract, pl = (t.last - x.avg()) * x.qty() * t.contract;
			mv += value * t.m.fx();
			gain += pl * t.m.fx();
			String plPct = f((t.last - x.avg()) / x.avg() * 100 * Math.signum(x.qty()), 2);
			String[][] a = {{"symbol", t.symbol}, {"marketSymbol", t.m.symbol()}, {"currencySymbol", t.m.currency()},
					{"quantity", f(x.qty(), 0)}, {"lastPrice", f(t.last, t.dec)}, {"lastDelta", f(pl, 2)}, {"deltaPercent", plPct},
					{"totalMarketValue", f(value, 2)}, {"averageCost", f(x.avg(), t.dec)}, {"tickerId", "" + t.id},
					{"contractSize", f(t.contract, 0)}, {"DescriptionEN", t.desc}, {"securityType", t.type},
					{"lastAsk", f(t.ask, t.dec)}, {"lastBid", f(t.bid, t.dec)}, {"subUserId", x.subUser()},
					{"CustodianID", x.custodian()}, {"DescriptionAR", t.arabic}, {"priceDecimal", "" + t.dec},
					{"QuantityDecimal", "0"}, {"CurrencyDecimals", "2"}, {"UnrealizedPL", f(pl, 2)},
					{"UnrealizedPLPercent", plPct}, {"subUserNameEN", x.subUserName()}};
			b.append("<position");
			for (String[] kv : a) b.append(' ').append(kv[0]).append("=\"").append(xa(kv[1])).append('"');
			b.append("/>");
		}
		return b.append("</Positions><TotalRow TotalMarketValue=\"").append(f(mv, 2)).append("\" TotalGainLoss=\"")
				.append(f(gain, 2)).append("\" CurrencyDecimals=\"2\" CurrencySymbol=\"USD\"/></Account>").toString();
	}

	/** A plain page for the server's web pages: its name, the ticker or market it is about, and its parameters. */
	Reply page(String path, Map<String, String> p, User u) {
		String name = path.equals("/") ? "Stub broker" : path.replaceAll("/+$", "").replaceAll(".*/", "").replace(".php", "");
		StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
				+ "content=\"width=device-width\"><title>" + xa(name) + "</title></head><body><h2>" + xa(name) + "</h2>");
		b.append("<p>").append(u == null ? "No session" : "Account " + u.account + " (" + xa(u.fullName) + ")").append("</p>");
		Tick t = tickers.get(num(p.get("tickerId")));
		for (Tick x : tickers.values()) if (x.symbol.equalsIgnoreCase(p.getOrDefault("tickerSymbol", ""))) t = x;
		if (t != null)
			b.append("<p>").append(xa(t.symbol + " " + t.desc + ": last " + f(t.last, t.dec) + " (" + pct(t) + "%), bid "
					+ f(t.bid, t.dec) + " x " + t.bidVol + ", ask " + f(t.ask, t.dec) + " x " + t.askVol)).append("</p>");
		for (Tick x : tickers.values())
			if (String.valueOf(x.m.id()).equals(p.get("marketId")))
				b.append("<div>").append(xa(x.symbol + " " + f(x.last, x.dec) + " " + pct(x) + "%")).append("</div>");
		b.append("<table>");
		for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet())
			b.append("<tr><td>").append(xa(e.getKey())).append("</td><td>").append(xa(e.getValue())).append("</td></tr>");
		return new Reply(200, "text/html", b.append("</table></body></html>").toString().getBytes(StandardCharsets.UTF_8));
	}

	static Reply logo(String path) throws IOException {
		BufferedImage img = new BufferedImage(240, 80, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0x404040 | (path.hashCode() & 0xbfbfbf)));
		g.fillRect(0, 0, 240, 80);
		g.setColor(Color.WHITE);
		g.fillRect(20, 30, 200, 20);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return new Reply(200, "image/png", out.toByteArray());
	}

	/** The login fields: StringCipher's AES/CBC/PKCS5Padding, key the first 16 bytes of SHA-256 of the package name, zero IV, Base64. */
	static String decrypt(String text) {
		try {
			byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256")
					.digest("com.nortara.mobileclient".getBytes(StandardCharsets.UTF_8)), 16);
			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
			byte[] in = Base64.getMimeDecoder().decode(text.replace(' ', '+').replaceAll("\\s", ""));
			return new String(c.doFinal(in), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	/** Values the app escapes itself before the form encoding ("%20" for a space) are decoded once more. */
	static String again(String s) {
		return s.contains("%") ? URLDecoder.decode(s, StandardCharsets.UTF_8) : s;
	}

	static int num(String s) {
		try {
			return Integer.parseInt(s == null ? "" : s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String xa(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String js(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
	}

	static Reply text(String s) {
		return new Reply(200, "text/plain", s.getBytes(StandardCharsets.UTF_8));
	}

	static Reply xml(String s) {
		return new Reply(200, "text/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + s).getBytes(StandardCharsets.UTF_8));
	}

	static Reply json(String s) {
		return new Reply(200, "application/json", s.getBytes(StandardCharsets.UTF_8));
	}
}
