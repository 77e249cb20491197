package sapiesite;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/*
 * Stand-in for the Sapie braille library's web site (a sign-in service and library server that
 * can't be had here; see the README). It serves, on 127.0.0.1, the pages that SapieSession walks:
 * the top page, login, the library menu, braille and DAISY search over a small catalogue
 * (catalogue.tsv beside this class), results, detail, genre search, new arrivals, popular books,
 * notices and downloads. main starts it and then TextPage, with the browser's textpage.urlMap
 * setting pointing the site's address here.
 */
public class SapieSite {
	static final String SITE = "https://www.sapie.or.jp/";
	static final String LIB = "サピエ図書館　";
	static final int PAGE_SIZE = 5;

	/** One catalogue entry. */
	static class Book {
		String id, kind, title, author, genre, flags;
		int year;
	}

	final HttpServer server;
	final List<Book> books = new ArrayList<Book>();
	int total = 0;
	/** Signed-in sessions, and the notices each has read. */
	final Map<String, Set<String>> sessions = new HashMap<String, Set<String>>();
	static final String[][] NOTICES = { { "n1", "システム更新のお知らせ", "新しい機能が使えるようになりました。" },
			{ "n2", "年末年始の休館", "年末年始は貸出を休みます。" }, { "n3", "新着図書の案内", "今月の新着図書を紹介します。" } };

	public static void main(String[] args) throws Exception {
		SapieSite site = new SapieSite(0);
		System.setProperty("textpage.urlMap", site.mapping());
		kgs.textpage.TextPage.main(args);
		site.server.stop(0);
	}

	public SapieSite(int port) throws IOException {
		try (InputStream in = SapieSite.class.getResourceAsStream("catalogue.tsv")) {
			for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
				if (line.startsWith("# total "))
					total = Integer.parseInt(line.substring(8).trim());
				if (line.startsWith("#") || line.trim().isEmpty())
					continue;
				String[] f = line.split("\t", -1);
				Book b = new Book();
				b.id = f[0];
				b.kind = f[1];
				b.title = f[2];
				b.author = f[3];
				b.year = Integer.parseInt(f[4]);
				b.genre = f[5];
				b.flags = f.length > 6 ? f[6].trim() : "";
				books.add(b);
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (RuntimeException e) {
				e.printStackTrace();
				exchange.sendResponseHeaders(500, -1);
			} finally {
				exchange.close();
			}
		});
		server.start();
	}

	/** The textpage.urlMap setting that sends the site's address here. */
	public String mapping() {
		return SITE + "=http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	// ---- requests

	static Map<String, String> params(String query) {
		Map<String, String> map = new HashMap<String, String>();
		if (query == null)
			return map;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return map;
	}

	static String cookie(HttpExchange ex, String name) {
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
			for (String part : header.split(";")) {
				String[] kv = part.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals(name))
					return kv[1];
			}
		return null;
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	void send(HttpExchange ex, String title, String body) throws IOException {
		byte[] page = ("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + esc(title) + "</title></head><body>"
				+ body + "</body></html>").getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		ex.sendResponseHeaders(200, page.length);
		ex.getResponseBody().write(page);
	}

	static void redirect(HttpExchange ex, String path) throws IOException {
		ex.getResponseHeaders().set("Location", path);
		ex.sendResponseHeaders(303, -1);
	}

	static final String HOME = "<p><a href=\"/library\">サピエ図書館(8)</a></p>";

	void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> p = params(ex.getRequestURI().getRawQuery());
		if (ex.getRequestMethod().equals("POST"))
			p.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		String sid = cookie(ex, "sid");
		Set<String> session = sid == null ? null : sessions.get(sid);
		if (path.equals("/"))
			top(ex, session != null);
		else if (path.equals("/login"))
			login(ex, p);
		else if (session == null)
			redirect(ex, "/");
		else if (path.equals("/library"))
			send(ex, LIB, (p.containsKey("facility") ? "<h2>登録処理</h2>" : "")
					+ "<h1>サピエ図書館</h1><h2>ようこそ</h2><h2>メニュー</h2><ul>"
					+ "<li><a href=\"/search-form?kind=brl\">点字データ検索(1)</a></li>"
					+ "<li><a href=\"/search-form?kind=daisy\">デイジーデータ検索(2)</a></li>"
					+ "<li><a href=\"/genre\">ジャンル検索(4)</a></li><li><a href=\"/new\">新着完成情報(6)</a></li>"
					+ "<li><a href=\"/popular\">人気のある本</a></li>"
					+ "<li><a href=\"/notices\">事務局・施設会員からのお知らせ</a></li></ul>");
		else if (path.equals("/search-form"))
			searchForm(ex, p.getOrDefault("kind", "brl"));
		else if (path.equals("/search"))
			search(ex, p);
		else if (path.equals("/results"))
			redirect(ex, "/search?" + (cookie(ex, "last") == null ? "" : cookie(ex, "last")));
		else if (path.equals("/detail"))
			detail(ex, book(p.get("id")));
		else if (path.equals("/download"))
			download(ex, book(p.get("id")));
		else if (path.startsWith("/genre"))
			genre(ex, path, p.getOrDefault("g", ""));
		else if (path.equals("/new"))
			send(ex, LIB + "点字・録音図書新着情報", "<ul><li><a href=\"/search?kind=brl&new=1\">点字データ</a></li>"
					+ "<li><a href=\"/search?kind=daisy&new=1\">デイジーデータ</a></li></ul>" + HOME);
		else if (path.equals("/popular"))
			send(ex, LIB + "人気のある本", "<form action=\"/popular\"><select name=\"rank\"><option>貸出数</option>"
					+ "<option>予約数</option></select><select name=\"period\"><option>1か月</option><option>1年</option>"
					+ "</select><input type=\"submit\" value=\"集計\"></form><ul>"
					+ "<li><a href=\"/search?kind=brl&popular=1\">点字データ</a></li>"
					+ "<li><a href=\"/search?kind=daisy&popular=1\">デイジーデータ</a></li></ul>" + HOME);
		else if (path.equals("/notices"))
			notices(ex, pageNumber(p.get("page")));
		else if (path.equals("/notices/article"))
			article(ex, session, p.getOrDefault("id", ""));
		else if (path.equals("/notices/unread"))
			unread(ex, session);
		else
			ex.sendResponseHeaders(404, -1);
	}

	static int pageNumber(String page) {
		try {
			return Math.max(1, Integer.parseInt(page));
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	Book book(String id) {
		for (Book b : books)
			if (b.id.equals(id))
				return b;
		return books.get(0);
	}

	// ---- pages

	void top(HttpExchange ex, boolean signedIn) throws IOException {
		if (Boolean.getBoolean("sapiesite.maintenance"))
			send(ex, "サピエ", "<p>データバックアップのための使用停止のお知らせ</p>");
		else if (signedIn)
			send(ex, "サピエ", "<p><a href=\"/library\">サピエ図書館(1)</a></p>");
		else
			send(ex, "サピエ", "<p>ここはゲストページです。</p><p><a href=\"/login\">ログイン</a></p>");
	}

	void login(HttpExchange ex, Map<String, String> p) throws IOException {
		String form = "<form method=\"post\" action=\"/login\"><label for=\"id\">サピエID</label>"
				+ "<input id=\"id\" name=\"id\"><label for=\"pw\">パスワード</label>"
				+ "<input id=\"pw\" type=\"password\" name=\"pw\"><label><input type=\"checkbox\" name=\"save\">"
				+ "サピエＩＤとパスワードを保存する</label><input type=\"submit\" value=\"ログイン\"></form>";
		if (!ex.getRequestMethod().equals("POST")) {
			send(ex, "ゲスト:Web会員ログイン:会員情報管理", form);
			return;
		}
		// Any non-empty ID and password pair signs in, and no account is checked, whereas a real
		// sign-in service refuses credentials it does not hold; the session lives only in this
		// server's memory and is lost when it stops.
		if (p.getOrDefault("id", "").isEmpty() || p.getOrDefault("pw", "").isEmpty()) {
			send(ex, "ゲスト:Web会員ログインエラー:会員情報管理", "<p>サピエIDかパスワードが違います。</p>" + form);
			return;
		}
		String sid = UUID.randomUUID().toString();
		sessions.put(sid, new HashSet<String>());
		ex.getResponseHeaders().add("Set-Cookie",
				"sid=" + sid + "; Path=/" + (p.containsKey("save") ? "; Max-Age=2592000" : ""));
		redirect(ex, p.get("id").startsWith("facility") ? "/library?facility=1" : "/library");
	}

	static String kindName(String kind) {
		return kind.equals("brl") ? "点字データ" : "デイジーデータ";
	}

	void searchForm(HttpExchange ex, String kind) throws IOException {
		String news = kind.equals("brl") ? "<li><a href=\"/search?kind=brl&new=1\">点字データ新着案内（１週間以内）</a></li>"
				: "<li><a href=\"/search?kind=daisy&new=1&media=voice\">１．音声デイジーデータ新着案内（１週間以内）</a></li>"
						+ "<li><a href=\"/search?kind=daisy&new=1&media=text\">２．テキストデイジーデータ新着案内（１週間以内）</a></li>";
		send(ex, LIB + kindName(kind) + "検索・ダウンロード", "<form action=\"/search\"><input type=\"hidden\" name=\"kind\" value=\""
				+ kind + "\"><label for=\"title\">タイトル</label><input id=\"title\" name=\"title\">"
				+ "<label for=\"author\">著者名</label><input id=\"author\" name=\"author\">"
				+ "<input type=\"submit\" value=\"検索\"></form><ul>" + news + "</ul>" + HOME);
	}

	static final String BACK = "<p><a href=\"/genre\">ジャンル検索・トップメニューへ戻る</a></p>" + HOME;

	static String backForm(String kind) {
		return "<form action=\"/search-form\"><input type=\"hidden\" name=\"kind\" value=\"" + kind
				+ "\"><input type=\"submit\" value=\"検索条件指定へ戻る\"></form><p><a href=\"/search-form?kind=" + kind
				+ "\">検索条件指定へ戻る</a></p>";
	}

	void search(HttpExchange ex, Map<String, String> p) throws IOException {
		String kind = p.getOrDefault("kind", "brl");
		String title = p.getOrDefault("title", "").trim(), author = p.getOrDefault("author", "").trim();
		String order = p.getOrDefault("order", "");
		String title0 = LIB + "検索結果一覧";
		boolean listing = p.containsKey("new") || p.containsKey("genre") || p.containsKey("popular");
		if (title.isEmpty() && author.isEmpty() && !listing) {
			send(ex, title0, "<p>検索キーを入力してください。</p>" + backForm(kind) + HOME);
			return;
		}
		List<Book> found = new ArrayList<Book>();
		for (Book b : books)
			if (b.kind.equals(kind) && (title.equals("*") || b.title.contains(title)) && b.author.contains(author)
					&& b.genre.contains(p.getOrDefault("genre", "")))
				found.add(b);
		// For a title of "*" the count comes from the "# total" line of catalogue.tsv, not from
		// the entries that matched, so the page can report more than 5,000 hits, and offer the
		// ordering choice, while only the few loaded entries are listed.
		int count = title.equals("*") ? total : found.size();
		if (count == 0) {
			send(ex, title0, "<p>該当データが見つかりませんでした。</p>" + backForm(kind) + BACK);
			return;
		}
		String query = ex.getRequestURI().getRawQuery().replaceAll("&?page=\\d+", "");
		if (count > 5000 && order.isEmpty()) {
			send(ex, title0, "<p>該当資料が、5,000件を越えているため、そのままでは表示できません。</p><ul>"
					+ "<li><a href=\"/search?" + query + "&order=new\">出版年の新しい順に、<br>5,000件だけを表示させる。</a></li>"
					+ "<li><a href=\"/search?" + query + "&order=old\">出版年の古い順に、<br>5,000件だけを表示させる。</a></li></ul>"
					+ backForm(kind) + BACK);
			return;
		}
		if (!order.isEmpty())
			found.sort(order.equals("new") ? Comparator.comparingInt((Book b) -> -b.year) : Comparator.comparingInt(b -> b.year));
		int page = pageNumber(p.get("page"));
		StringBuilder rows = new StringBuilder("<table><tr><th>タイトル</th><th>著者</th><th>出版年</th><th>ダウンロード</th></tr>");
		for (Book b : found.subList(Math.min((page - 1) * PAGE_SIZE, found.size()), Math.min(page * PAGE_SIZE, found.size())))
			rows.append("<tr><td><a href=\"/detail?id=").append(b.id).append("\">").append(esc(b.title)).append("</a></td><td>")
					.append(esc(b.author)).append("</td><td>").append(b.year).append("</td><td>")
					.append(b.flags.contains("nodl") ? "" : downloadForm(b, "ダウンロード")).append("</td></tr>");
		rows.append("</table><p>");
		if (page > 1)
			rows.append("<a href=\"/search?").append(query).append("&page=").append(page - 1).append("\">前へ(7)</a> ");
		if (page * PAGE_SIZE < found.size())
			rows.append("<a href=\"/search?").append(query).append("&page=").append(page + 1).append("\">次へ(9)</a>");
		ex.getResponseHeaders().add("Set-Cookie", "last=" + ex.getRequestURI().getRawQuery() + "; Path=/");
		send(ex, title0, "<p><strong>" + Math.min(count, 5000) + "件見つかりました。</strong></p>" + rows + "</p>"
				+ backForm(kind) + BACK);
	}

	static String downloadForm(Book b, String caption) {
		return "<form method=\"post\" action=\"/download\"><input type=\"hidden\" name=\"id\" value=\"" + b.id
				+ "\"><input type=\"submit\" value=\"" + caption + "\"></form>";
	}

	void detail(HttpExchange ex, Book b) throws IOException {
		StringBuilder body = new StringBuilder("<div>タイトル：" + esc(b.title) + "</div><div>著者：" + esc(b.author)
				+ "</div><div>出版年：" + b.year + "　ジャンル：" + esc(b.genre) + "</div>");
		if (b.flags.contains("magazine")) {
			body.append("<h2>バックナンバー</h2><ul>");
			for (int month = 1; month <= 3; month++)
				body.append("<li><a href=\"/detail?id=").append(b.id).append("&no=").append(month).append("\">")
						.append(month).append("月号</a></li>");
			body.append("</ul>");
		}
		if (!b.flags.contains("nodl"))
			body.append(downloadForm(b, kindName(b.kind) + "をダウンロードする"));
		body.append("<form action=\"/results\"><input type=\"submit\" value=\"検索結果一覧へ戻る\"></form>")
				.append("<p><a href=\"/results\">検索結果一覧へ戻る</a></p>").append(backForm(b.kind)).append(HOME);
		send(ex, LIB + "資料詳細", body.toString());
	}

	/**
	 * A zip made from the entry, its names in Shift_JIS: under a folder named by the id, a DAISY
	 * folder with ncc.html, a braille folder with detail.txt and a .bes file, both, or neither.
	 */
	void download(HttpExchange ex, Book b) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes, Charset.forName("Shift_JIS"))) {
			boolean both = b.flags.contains("both");
			String top = b.id + "/" + b.title;
			if (b.flags.contains("none"))
				entry(zip, top + "/readme.txt", b.title);
			else {
				if (b.kind.equals("daisy") || both) {
					entry(zip, top + (both ? " デイジー" : "") + "/ncc.html", "<html><head><title>" + b.title + "</title></head></html>");
					entry(zip, top + (both ? " デイジー" : "") + "/01.smil", "<smil></smil>");
				}
				if (b.kind.equals("brl") || both) {
					entry(zip, top + (both ? " 点字" : "") + "/detail.txt", b.title + "\r\n" + b.author + "\r\n");
					entry(zip, top + (both ? " 点字" : "") + "/" + b.title + ".bes", "BES " + b.title);
				}
			}
		}
		byte[] data = bytes.toByteArray();
		String name = b.id + (b.flags.contains("exe") ? ".exe" : ".zip");
		ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + name + "\"");
		ex.sendResponseHeaders(200, data.length);
		OutputStream out = ex.getResponseBody();
		// An entry flagged "broken" always sends half of its zip and then fails on purpose, so an
		// interrupted transfer can be reproduced on demand, which a real server would only do by
		// chance.
		if (b.flags.contains("broken")) {
			out.write(data, 0, data.length / 2);
			out.flush();
			throw new IOException("transfer broken off");
		}
		out.write(data);
	}

	static void entry(ZipOutputStream zip, String name, String text) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(text.getBytes(Charset.forName("Shift_JIS")));
		zip.closeEntry();
	}

	static final String[] GENRES = { "文学", "歴史", "家庭", "雑誌" };

	void genre(HttpExchange ex, String path, String g) throws IOException {
		StringBuilder list = new StringBuilder("<ul>");
		String title;
		if (path.equals("/genre")) {
			title = "ジャンル検索・トップメニュー";
			for (String genre : GENRES)
				list.append("<li><a href=\"/genre/simple?g=").append(enc(genre)).append("\">").append(genre).append("</a></li>");
		} else if (path.equals("/genre/simple")) {
			title = "ジャンル検索・簡易区分　" + g;
			list.append("<li><a href=\"/genre/detail?g=").append(enc(g)).append("\">").append(g).append("（詳細）</a></li>");
		} else if (path.equals("/genre/detail")) {
			title = "ジャンル検索・詳細区分　" + g;
			list.append("<li><a href=\"/genre/kind?g=").append(enc(g)).append("\">").append(g).append("（すべて）</a></li>");
		} else {
			title = "ジャンル検索・資料種別の指定";
			for (String kind : new String[] { "brl", "daisy" })
				list.append("<li><a href=\"/search?kind=").append(kind).append("&genre=").append(enc(g)).append("\">")
						.append(kindName(kind)).append("</a></li>");
		}
		list.append("</ul>");
		send(ex, LIB + title, list + (path.equals("/genre") ? HOME : BACK));
	}

	void notices(HttpExchange ex, int page) throws IOException {
		StringBuilder body = new StringBuilder();
		int per = 2;
		for (int i = (page - 1) * per; i < Math.min(page * per, NOTICES.length); i++)
			body.append("<div><a href=\"/notices/article?id=").append(NOTICES[i][0]).append("\">").append(NOTICES[i][1])
					.append("</a></div>");
		body.append("<p><a href=\"/notices/unread\">未読表示</a></p><p>");
		if (page > 1)
			body.append("<a href=\"/notices?page=").append(page - 1).append("\">前へ(7)</a> ");
		if (page * per < NOTICES.length)
			body.append("<a href=\"/notices?page=").append(page + 1).append("\">次へ(9)</a>");
		send(ex, LIB + "事務局・施設会員からのお知らせ", body + "</p>" + HOME);
	}

	static final String TO_LIST = "<p><a href=\"/notices\">一覧表示へ戻る</a></p>" + HOME;

	void article(HttpExchange ex, Set<String> read, String id) throws IOException {
		for (String[] notice : NOTICES)
			if (notice[0].equals(id)) {
				read.add(id);
				send(ex, LIB + "事務局・施設会員からのお知らせ　記事詳細", "<h1>お知らせ</h1><section><h2>" + notice[1]
						+ "</h2><p>" + notice[2] + "</p></section>" + TO_LIST);
				return;
			}
		redirect(ex, "/notices");
	}

	void unread(HttpExchange ex, Set<String> read) throws IOException {
		Set<String> shown = new LinkedHashSet<String>();
		StringBuilder body = new StringBuilder("<h1>未読記事</h1>");
		for (String[] notice : NOTICES)
			if (!read.contains(notice[0]) && shown.add(notice[0]))
				body.append("<section><h2>").append(notice[1]).append("</h2><p>").append(notice[2]).append("</p></section>");
		if (shown.isEmpty())
			body.append("<p>該当データが見つかりませんでした。</p>");
		read.addAll(shown);
		send(ex, LIB + "事務局・施設会員からのお知らせ　未読表示", body + TO_LIST);
	}
}
