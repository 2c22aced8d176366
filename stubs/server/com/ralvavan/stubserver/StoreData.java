package com.ralvavan.stubserver;

/*
 * Stand-in for the store's servers (not the real service): the store's data and rules behind
 * StoreServer. The catalogue, accounts and banners are read from the files in stubs/server/data;
 * what the requests change (new accounts, sessions, carts, purchases, points, votes) is kept in
 * memory until reset. Card and PayPal payments are a billing service and never succeed here;
 * paying with the account's points is the store's own rule.
 */

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class StoreData {

	static final class Account {
		final Map<String, String> fields = new LinkedHashMap<String, String>();
		String md5Password;
		int credits;
		/** Product id to purchase time (ms), in purchase order. */
		final Map<String, Long> owned = new LinkedHashMap<String, Long>();

		String get(String key) {
			String v = fields.get(key);
			return v == null ? "" : v;
		}
	}

	static final class Cart {
		final String id;
		final Account owner;
		final List<String> lines = new ArrayList<String>();
		boolean paid;

		Cart(String id, Account owner) {
			this.id = id;
			this.owner = owner;
		}
	}

	/** Outcome of a payment page call. */
	static final class Payment {
		final boolean paid;
		final String message;

		Payment(boolean paid, String message) {
			this.paid = paid;
			this.message = message;
		}
	}

	private final File dir;
	final Map<String, Map<String, String>> languages = new LinkedHashMap<String, Map<String, String>>();
	final Map<String, Map<String, String>> keywords = new LinkedHashMap<String, Map<String, String>>();
	final Map<String, Map<String, String>> publishers = new LinkedHashMap<String, Map<String, String>>();
	final Map<String, Map<String, String>> artists = new LinkedHashMap<String, Map<String, String>>();
	final Map<String, Map<String, String>> collections = new LinkedHashMap<String, Map<String, String>>();
	final Map<String, Map<String, String>> comics = new LinkedHashMap<String, Map<String, String>>();
	final Map<String, Map<String, String>> products = new LinkedHashMap<String, Map<String, String>>();
	final List<Map<String, String>> featured = new ArrayList<Map<String, String>>();
	/** Accounts by lower-case email. */
	final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final Map<String, Account> sessions = new LinkedHashMap<String, Account>();
	private final Map<String, Cart> carts = new LinkedHashMap<String, Cart>();
	/** Comic id to (email to note). */
	private final Map<String, Map<String, Integer>> votes = new LinkedHashMap<String, Map<String, Integer>>();
	private final Map<String, byte[]> zips = new LinkedHashMap<String, byte[]>();
	private final SecureRandom random = new SecureRandom();
	private int nextCartId = 1001;
	private long lastPurchaseTime;

	StoreData(File dir) throws IOException {
		this.dir = dir;
		for (Map<String, String> r : read("catalogue.txt")) {
			String kind = r.remove("");
			if ("featured".equals(kind)) {
				featured.add(r);
				continue;
			}
			Map<String, Map<String, String>> table = "language".equals(kind) ? languages
					: "keyword".equals(kind) ? keywords : "publisher".equals(kind) ? publishers
					: "artist".equals(kind) ? artists : "collection".equals(kind) ? collections
					: "comic".equals(kind) ? comics : "product".equals(kind) ? products : null;
			if (table == null)
				throw new IOException("catalogue.txt: unknown kind " + kind);
			table.put(r.get("id"), r);
		}
		for (Map<String, String> r : read("accounts.txt")) {
			r.remove("");
			Account a = new Account();
			a.md5Password = md5(r.remove("password"));
			a.credits = Integer.parseInt(r.remove("credits"));
			long created = parseDate(r.get("created"));
			for (String p : list(r.remove("owns")))
				a.owned.put(p, created);
			a.fields.putAll(r);
			accounts.put(a.get("email").toLowerCase(Locale.ROOT), a);
		}
	}

	private List<Map<String, String>> read(String name) throws IOException {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(new File(dir, name)), StandardCharsets.UTF_8));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				if (line.trim().isEmpty() || line.startsWith("#"))
					continue;
				String[] parts = line.split("\t");
				Map<String, String> r = new LinkedHashMap<String, String>();
				r.put("", parts[0]);
				for (int i = 1; i < parts.length; i++) {
					int eq = parts[i].indexOf('=');
					r.put(parts[i].substring(0, eq), parts[i].substring(eq + 1));
				}
				rows.add(r);
			}
		} finally {
			in.close();
		}
		return rows;
	}

	// ---------------------------------------------------------------- helpers

	static List<String> list(String value) {
		List<String> result = new ArrayList<String>();
		if (value != null)
			for (String s : value.split(";"))
				if (!s.trim().isEmpty())
					result.add(s.trim());
		return result;
	}

	static String md5(String text) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static SimpleDateFormat format() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f;
	}

	static String formatDate(long time) {
		return format().format(new Date(time));
	}

	/** Dates as the app sends them ("2015-11-26 15:40:43+00", "1970-01-01 0:0:0"); 0 if absent or unreadable. */
	static long parseDate(String s) {
		if (s == null || s.trim().isEmpty())
			return 0;
		s = s.trim();
		if (s.indexOf('+') > 0)
			s = s.substring(0, s.indexOf('+'));
		if (s.length() == 10)
			s += " 00:00:00";
		try {
			return format().parse(s).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	static String xml(String s) {
		if (s == null)
			return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	/** One element with attributes given as name, value pairs; null values are left out. */
	static String element(String name, String... attrs) {
		StringBuilder b = new StringBuilder("<").append(name);
		for (int i = 0; i < attrs.length; i += 2)
			if (attrs[i + 1] != null)
				b.append(' ').append(attrs[i]).append("=\"").append(xml(attrs[i + 1])).append('"');
		return b.append("/>").toString();
	}

	/** Null for an empty value, so that the attribute is left out. */
	private static String opt(String s) {
		return s == null || s.isEmpty() ? null : s;
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	// ---------------------------------------------------------------- catalogue rules

	boolean isPublished(Map<String, String> product) {
		return "true".equals(product.get("published"));
	}

	/** Published, begun and not ended. */
	boolean isOnSale(Map<String, String> product) {
		long now = System.currentTimeMillis();
		long begin = parseDate(product.get("begin"));
		long end = parseDate(product.get("end"));
		return isPublished(product) && begin <= now && (end == 0 || end > now);
	}

	int points(Map<String, String> product) {
		String pt = product.get("points");
		return pt == null || pt.isEmpty() ? -1 : (int) Math.round(Double.parseDouble(pt));
	}

	private boolean owns(Account a, String comicId) {
		for (String p : a.owned.keySet()) {
			Map<String, String> product = products.get(p);
			if (product != null && list(product.get("comics")).contains(comicId))
				return true;
		}
		return false;
	}

	String rating(String comicId) {
		Map<String, Integer> v = votes.get(comicId);
		if (v == null || v.isEmpty())
			return comics.get(comicId).get("rating");
		double sum = 0;
		for (int n : v.values())
			sum += n;
		return String.valueOf(Math.round(sum / v.size()));
	}

	/** Share of all purchases that went to each product, in percent. */
	private Map<String, Long> salesPercent() {
		Map<String, Integer> count = new LinkedHashMap<String, Integer>();
		int total = 0;
		for (Account a : accounts.values())
			for (String p : a.owned.keySet()) {
				Integer c = count.get(p);
				count.put(p, c == null ? 1 : c + 1);
				total++;
			}
		Map<String, Long> result = new LinkedHashMap<String, Long>();
		for (String p : products.keySet()) {
			Integer c = count.get(p);
			result.put(p, total == 0 || c == null ? 0 : Math.round(c * 100.0 / total));
		}
		return result;
	}

	/**
	 * The catalogue document (load_products, load_products_without_filter). Without product ids it
	 * lists the products on the store's shelves (published) whose comics changed after
	 * {@code since}; with ids it lists exactly those products, published or not. Products above
	 * {@code maxAge} are left out. Languages, keywords, publishers, artists and collections are
	 * always sent whole.
	 */
	synchronized String catalogue(List<String> productIds, long since, int maxAge) {
		List<Map<String, String>> prods = new ArrayList<Map<String, String>>();
		Set<String> comicIds = new LinkedHashSet<String>();
		long latest = 0;
		for (Map<String, String> c : comics.values())
			latest = Math.max(latest, parseDate(c.get("updated")));
		for (Map<String, String> p : products.values()) {
			boolean asked = productIds == null ? isPublished(p) : productIds.contains(p.get("id"));
			if (!asked || Integer.parseInt(p.get("age")) > maxAge)
				continue;
			boolean changed = productIds != null;
			for (String c : list(p.get("comics")))
				changed |= parseDate(comics.get(c).get("updated")) > since;
			if (changed) {
				prods.add(p);
				comicIds.addAll(list(p.get("comics")));
			}
		}
		StringBuilder b = new StringBuilder();
		b.append("<p_l date=\"").append(formatDate(Math.max(latest, since))).append("\">");
		b.append("<ls>");
		for (Map<String, String> l : languages.values())
			b.append(element("l", "i", l.get("id"), "n", l.get("name"), "c", l.get("code"),
					"p", "http://logos.example/languages/" + l.get("code") + ".png"));
		b.append("</ls><ks>");
		for (Map<String, String> k : keywords.values())
			for (Map.Entry<String, String> e : k.entrySet())
				if (e.getKey().startsWith("w"))
					b.append(element("k", "i", k.get("id"), "l", e.getKey().substring(1), "w", e.getValue()));
		b.append("</ks><es>");
		for (Map<String, String> e : publishers.values())
			b.append(element("e", "i", e.get("id"), "n", e.get("name"), "w", e.get("presentation"), "u", e.get("website"),
					"p", "http://logos.example/advertisement-editor/opaque/170x170/" + e.get("id") + ".png"));
		b.append("</es><as>");
		for (Map<String, String> a : artists.values())
			b.append(element("a", "i", a.get("id"), "n", a.get("name"), "d", a.get("bio"), "w", a.get("website")));
		b.append("</as><cls>");
		for (Map<String, String> c : collections.values())
			b.append(element("cl", "i", c.get("id"), "c", c.get("cover"), "h", c.get("h"), "w", c.get("w"), "n", c.get("title")));
		b.append("</cls><cs>");
		for (String id : comicIds) {
			Map<String, String> c = comics.get(id);
			b.append(element("c", "i", id, "clt", c.get("track"), "ct", c.get("track"), "np", c.get("pages"),
					"p", c.get("preview"), "pd", c.get("published"), "s", c.get("summary"), "t", c.get("title"),
					"cl", c.get("collection"), "f", opt(c.get("follow")), "l", c.get("language"), "e", c.get("publisher"),
					"cc", c.get("copyright")));
		}
		b.append("</cs><acs>");
		for (String id : comicIds) {
			Map<String, String> c = comics.get(id);
			b.append(element("ac", "c", id, "ac", opt(c.get("colorists")), "ad", opt(c.get("drawers")), "as", opt(c.get("writers"))));
		}
		b.append("</acs><kcs>");
		for (String id : comicIds)
			if (!list(comics.get(id).get("keywords")).isEmpty())
				b.append(element("kc", "c", id, "k", comics.get(id).get("keywords")));
		b.append("</kcs><gcs>");
		for (String id : comicIds)
			if (!list(comics.get(id).get("categories")).isEmpty())
				b.append(element("gc", "c", id, "g", comics.get(id).get("categories")));
		b.append("</gcs><ocs>");
		for (String id : comics.keySet())
			b.append(element("oc", "c", id, "r", rating(id)));
		b.append("</ocs><avs>");
		for (String id : comicIds) {
			Map<String, String> c = comics.get(id);
			b.append("<a i=\"").append(xml(c.get("ave"))).append("\" pi=\"").append(xml(c.get("preview")))
					.append("\" vpi=\"").append(xml(c.get("previewVersion"))).append("\" vi=\"").append(xml(c.get("version")))
					.append("\" l=\"").append(zip(id, false).length).append("\" c=\"").append(id).append("\">")
					.append(element("ad", "d", c.get("format"), "f", c.get("screenAve"), "p", c.get("previewScreen")))
					.append("</a>");
		}
		b.append("</avs><ps>");
		for (Map<String, String> p : prods) {
			List<String> pc = list(p.get("comics"));
			b.append(element("p", "i", p.get("id"), "bd", nz(p.get("begin")), "ed", nz(p.get("end")), "e", p.get("eur"),
					"g", p.get("gbp"), "j", p.get("jpy"), "pt", p.get("points"), "u", p.get("usd"), "p", p.get("published"),
					"r", p.get("age"), "k", pc.size() == 1 ? "BA" : null, "o", pc.size() == 1 ? pc.get(0) : null));
		}
		b.append("</ps><ss>");
		for (Map<String, String> p : prods)
			if (!nz(p.get("sku")).isEmpty())
				b.append(element("s", "p", p.get("id"), "s", p.get("sku"), "t", p.get("skuType")));
		b.append("</ss><sps>");
		Map<String, Long> sales = salesPercent();
		for (Map<String, String> p : prods)
			b.append(element("sp", "p", p.get("id"), "mws", String.valueOf(sales.get(p.get("id")))));
		b.append("</sps><cps>");
		for (Map<String, String> p : prods)
			if (list(p.get("comics")).size() > 1)
				b.append(element("cp", "i", p.get("id"), "c", p.get("comics")));
		b.append("</cps></p_l>");
		return b.toString();
	}

	/** Product page details: the comic's long summary when it changed after {@code since}, and products alike. */
	synchronized String details(String productId, long since) {
		Map<String, String> p = products.get(productId);
		if (p == null)
			return null;
		String comicId = list(p.get("comics")).get(0);
		Map<String, String> c = comics.get(comicId);
		long updated = parseDate(c.get("updated"));
		StringBuilder b = new StringBuilder("<p_d date=\"").append(formatDate(updated)).append("\">");
		if (updated > since) {
			b.append(element("c", "i", comicId, "s", c.get("details") != null ? c.get("details") : c.get("summary")));
			// products alike: on sale, other comics sharing a category or the collection
			StringBuilder like = new StringBuilder();
			for (Map<String, String> other : products.values()) {
				if (other == p || !isOnSale(other))
					continue;
				for (String oc : list(other.get("comics"))) {
					Map<String, String> o = comics.get(oc);
					boolean alike = !nz(c.get("collection")).isEmpty() && c.get("collection").equals(o.get("collection"));
					for (String cat : list(c.get("categories")))
						alike |= list(o.get("categories")).contains(cat);
					if (alike) {
						like.append(other.get("id")).append(';');
						break;
					}
				}
			}
			b.append(element("ili", "is", like.toString()));
		}
		return b.append("</p_d>").toString();
	}

	// ---------------------------------------------------------------- accounts

	synchronized Account login(String username, String md5Password) {
		Account a = username == null ? null : accounts.get(username.toLowerCase(Locale.ROOT));
		return a != null && md5Password != null && a.md5Password.equalsIgnoreCase(md5Password) ? a : null;
	}

	/** The account of a Facebook user; the first sign-in creates it. */
	synchronized Account facebookLogin(String uid) {
		for (Account a : accounts.values())
			if (uid.equals(a.get("fb")))
				return a;
		Account a = new Account();
		a.fields.put("email", uid);
		a.fields.put("nickname", "fb" + uid);
		a.fields.put("fb", uid);
		a.fields.put("created", formatDate(System.currentTimeMillis()));
		a.md5Password = md5(uid);
		accounts.put(uid.toLowerCase(Locale.ROOT), a);
		return a;
	}

	synchronized String newSession(Account a) {
		String token = String.format("%032x", new BigInteger(128, random));
		sessions.put(token, a);
		return token;
	}

	synchronized Account session(String token) {
		return token == null ? null : sessions.get(token);
	}

	/** Registration page answer: OK, ALREADY_REGISTERED or an error text. */
	synchronized String register(Map<String, String> form) {
		String email = nz(form.get("email")).trim();
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			return "ERROR: invalid email";
		if (nz(form.get("pass")).isEmpty())
			return "ERROR: missing password";
		if (accounts.containsKey(email.toLowerCase(Locale.ROOT)))
			return "ALREADY_REGISTERED";
		Account a = new Account();
		a.fields.put("email", email);
		a.fields.put("nickname", form.get("nickname") != null ? form.get("nickname") : email.substring(0, email.indexOf('@')));
		a.fields.put("gender", nz(form.get("gender")));
		a.fields.put("accept_spam", nz(form.get("allowSpam")));
		a.fields.put("birth_day", nz(form.get("birthday")));
		a.fields.put("language", "fr".equals(form.get("app_lang")) ? "1" : "0");
		a.fields.put("created", formatDate(System.currentTimeMillis()));
		a.md5Password = form.get("pass");
		accounts.put(email.toLowerCase(Locale.ROOT), a);
		return "OK";
	}

	/** A reset mail goes to a known address only. */
	synchronized boolean lostPassword(String email) {
		return email != null && accounts.containsKey(email.trim().toLowerCase(Locale.ROOT));
	}

	/** Account keys of the sign-in and account info replies. */
	synchronized Map<String, String> accountKeys(Account a, String token) {
		Map<String, String> k = new LinkedHashMap<String, String>();
		k.put("session_id", token);
		k.put("username", a.get("email"));
		k.put("email", a.get("email"));
		k.put("password", a.md5Password);
		k.put("nickname", a.get("nickname"));
		k.put("first_name", a.get("first_name"));
		k.put("last_name", a.get("last_name"));
		k.put("country_code", a.get("country"));
		k.put("creation_date", a.get("created"));
		k.put("accept_spam", a.get("accept_spam"));
		k.put("birth_day", a.get("birth_day"));
		k.put("language_id", a.get("language"));
		k.put("nb_credits", String.valueOf(a.credits));
		String cart = "";
		for (Cart c : carts.values())
			if (c.owner == a && !c.paid)
				cart = c.id;
		k.put("current_caddy_ref", cart);
		return k;
	}

	/** The user's products bought after {@code since}; the date is that of the latest purchase. */
	synchronized String news(Account a, long since) {
		long latest = since;
		StringBuilder items = new StringBuilder();
		for (Map.Entry<String, Long> e : a.owned.entrySet())
			if (e.getValue() > since) {
				items.append(element("p", "i", e.getKey()));
				latest = Math.max(latest, e.getValue());
			}
		return "<p_l date=\"" + formatDate(latest) + "\">" + items + "</p_l>";
	}

	synchronized void vote(Account a, String comicId, int note) {
		if (!comics.containsKey(comicId) || note < 0 || note > 5)
			return;
		Map<String, Integer> v = votes.get(comicId);
		if (v == null)
			votes.put(comicId, v = new LinkedHashMap<String, Integer>());
		v.put(a.get("email"), note);
	}

	// ---------------------------------------------------------------- carts and payment

	/**
	 * Adds one line to the user's cart ("-1" opens a new cart). Products that are not on sale, or
	 * that the user already owns or has in the cart, leave the cart unchanged. Null when the cart
	 * is not the user's open cart.
	 */
	synchronized Cart addToCart(Account a, String cartId, String productId) {
		Cart cart;
		if (cartId == null || "-1".equals(cartId) || cartId.isEmpty()) {
			cart = new Cart(String.valueOf(nextCartId++), a);
			carts.put(cart.id, cart);
		} else {
			cart = carts.get(cartId);
			if (cart == null || cart.owner != a || cart.paid)
				return null;
		}
		Map<String, String> p = products.get(productId);
		if (p != null && isOnSale(p) && !a.owned.containsKey(productId) && !cart.lines.contains(productId))
			cart.lines.add(productId);
		return cart;
	}

	synchronized Cart removeFromCart(Account a, String cartId, String productId) {
		Cart cart = carts.get(cartId);
		if (cart == null || cart.owner != a || cart.paid)
			return null;
		cart.lines.remove(productId);
		return cart;
	}

	/** The cart's id and its lines, as the cart replies list them. */
	synchronized String cartDocument(Cart cart, String root, String line) {
		StringBuilder b = new StringBuilder("<").append(root).append('>');
		b.append(element("caddy_line", "caddy_id", cart.id));
		for (String p : cart.lines)
			b.append(element(line, "product_id", p));
		return b.append("</").append(root).append('>').toString();
	}

	/**
	 * The payment page. Card (CMCIC) and PayPal go through a billing service that this stand-in
	 * does not have: the cart stays unpaid. Points (AVECOMICS) pay when the account holds at least
	 * the cart's points total: they are debited and the products are recorded as bought.
	 */
	synchronized Payment pay(String cartId, String mode) {
		Cart cart = cartId == null ? null : carts.get(cartId);
		if (cart == null || cart.paid)
			return new Payment(false, "Unknown or closed cart " + nz(cartId) + ".");
		if (cart.lines.isEmpty())
			return new Payment(false, "The cart is empty.");
		if (!"AVECOMICS".equals(mode))
			return new Payment(false, "Payment by " + nz(mode) + " is not available: the cart stays unpaid.");
		int total = 0;
		for (String p : cart.lines) {
			int pt = points(products.get(p));
			if (pt < 0 || !isOnSale(products.get(p)))
				return new Payment(false, "Product " + p + " cannot be paid with points.");
			total += pt;
		}
		Account a = cart.owner;
		if (a.credits < total)
			return new Payment(false, "Not enough points: " + total + " needed, " + a.credits + " available.");
		a.credits -= total;
		long time = Math.max(System.currentTimeMillis() / 1000 * 1000, lastPurchaseTime + 1000);
		lastPurchaseTime = time;
		for (String p : cart.lines)
			a.owned.put(p, time);
		cart.paid = true;
		return new Payment(true, total + " points paid, " + a.credits + " left.");
	}

	// ---------------------------------------------------------------- banners, share page, comic files

	/** Banners of one banner set, by language, for products that are published. */
	synchronized String featured(String name) {
		StringBuilder b = new StringBuilder("<x>");
		for (Map<String, String> f : featured) {
			if (!f.get("name").equals(name))
				continue;
			b.append("<ps n=\"").append(xml(f.get("lang"))).append("\">");
			for (String p : list(f.get("products")))
				if (products.containsKey(p) && isPublished(products.get(p)))
					b.append(element("p", "url", "http://service.vendor.example/featured/" + p + ".png", "i", p));
			b.append("</ps>");
		}
		return b.append("</x>").toString();
	}

	/** The comic of a product, for the share page; null if unknown. */
	synchronized Map<String, String> comicOfProduct(String productId) {
		Map<String, String> p = products.get(productId);
		return p == null ? null : comics.get(list(p.get("comics")).get(0));
	}

	/** The comic whose full (anime or screen) or preview zave has this id; null if none. */
	synchronized String comicForZave(String zaveId, boolean preview) {
		for (Map<String, String> c : comics.values())
			if (preview ? zaveId.equals(c.get("preview")) || zaveId.equals(c.get("previewScreen"))
					: zaveId.equals(c.get("ave")) || zaveId.equals(c.get("screenAve")))
				return c.get("id");
		return null;
	}

	synchronized boolean mayDownload(Account a, String comicId) {
		return a != null && owns(a, comicId);
	}

	/**
	 * A flat zip of the top-level files of comics/&lt;id&gt;/ (the app extracts no sub folders). A
	 * preview takes the files of comics/&lt;id&gt;/preview/ when that folder exists. Empty when
	 * there are no files.
	 */
	synchronized byte[] zip(String comicId, boolean preview) {
		String key = comicId + (preview ? "p" : "");
		byte[] z = zips.get(key);
		if (z != null)
			return z;
		File folder = new File(dir, "comics/" + comicId);
		if (preview && new File(folder, "preview").isDirectory())
			folder = new File(folder, "preview");
		File[] files = folder.listFiles();
		if (files == null)
			files = new File[0];
		Arrays.sort(files);
		List<File> entries = new ArrayList<File>();
		for (File f : files)
			if (f.isFile() && !f.getName().startsWith("."))
				entries.add(f);
		if (entries.isEmpty())
			return new byte[0];
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ZipOutputStream zos = new ZipOutputStream(out);
			byte[] buf = new byte[16384];
			for (File f : entries) {
				ZipEntry e = new ZipEntry(f.getName());
				e.setTime(f.lastModified());
				zos.putNextEntry(e);
				InputStream in = new FileInputStream(f);
				try {
					int n;
					while ((n = in.read(buf)) > 0)
						zos.write(buf, 0, n);
				} finally {
					in.close();
				}
				zos.closeEntry();
			}
			zos.close();
			z = out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		zips.put(key, z);
		return z;
	}

	File file(String relative) {
		return new File(dir, relative);
	}
}
