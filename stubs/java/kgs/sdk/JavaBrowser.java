package kgs.sdk;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.FormElement;

/*
 * Stand-in for the maker's browser SDK (kgs.sdk.JavaBrowser), which can't be had; written from
 * its callers in TextPage (see the README). It loads http, https and file pages through
 * java.net, parses them with jsoup and renders them as plain text with the decorations of
 * setTextDecoration (PageText), keeping the offsets of every element in the info lists.
 *
 * Page messages: a page speaks to TextPage through HTML comments of the form
 * <!--TextPage:message-->, for example <!--TextPage:View:SectionView-->, "View:FrameView",
 * "View:DivView", "View:ListItemView" or "Edit:a,b". getTextPageMessage() returns all of a
 * page's messages in page order; getTextPageMessage(from, to) those that stand within from..to
 * of the text.
 *
 * Result codes: 2 new page, 3 same page moved, 4 same page re-rendered, 5 failed, 6 download
 * saved, 7 download failed, 8 download cancelled, 9 no connection, 10 view re-rendered.
 */
public class JavaBrowser {
	final boolean debug;
	ActionCallback callback;
	TextDecoration decoration = new TextDecoration();
	String userAgent = "Mozilla/5.0";
	GroupFunction groupFunction = new GroupFunction();
	final CookieManager cookies = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
	/** When a cookie expires, in ms, for those that carry an expiry. */
	final Map<HttpCookie, Long> cookieExpiry = new IdentityHashMap<HttpCookie, Long>();
	final Set<String> visited = new HashSet<String>();

	Shell shell;
	Document doc;
	String url = "";
	String source = "";
	String charset = null;
	Map<Element, Document> frames = new IdentityHashMap<Element, Document>();
	Set<Element> closedGroups = Collections.newSetFromMap(new IdentityHashMap<Element, Boolean>());
	PageText page = new PageText(decoration, frames, closedGroups, visited, false);
	String pageText = "";
	int[] active = { 0, 0 };
	final Map<Element, String[]> defaults = new IdentityHashMap<Element, String[]>();

	int suspendCount = 0;
	Runnable refreshDue = null;
	int pageSerial = 0;

	public JavaBrowser(boolean debug) {
		this.debug = debug;
	}

	public void initialize(ActionCallback callback) {
		this.callback = callback;
		suspendCount = 0;
		refreshDue = null;
	}

	public void setTextDecoration(TextDecoration decoration) {
		this.decoration = decoration;
		render();
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public void setGroupFunction(GroupFunction groupFunction) {
		this.groupFunction = groupFunction;
		render();
	}

	public void dispose() {
		pageSerial++;
		refreshDue = null;
	}

	// ---- cookies: one line a cookie, name, value, domain, path, expiry (ms), secure, tab separated

	public void setCookieTable(ArrayList<String> table) {
		for (String line : table) {
			String[] f = line.split("\t", -1);
			if (f.length < 6)
				continue;
			try {
				long expiry = Long.parseLong(f[4]);
				if (expiry <= System.currentTimeMillis())
					continue;
				HttpCookie c = new HttpCookie(f[0], f[1]);
				c.setDomain(f[2]);
				c.setPath(f[3]);
				c.setMaxAge((expiry - System.currentTimeMillis()) / 1000);
				c.setSecure(Boolean.parseBoolean(f[5]));
				c.setVersion(0);
				String host = f[2].startsWith(".") ? f[2].substring(1) : f[2];
				cookies.getCookieStore().add(new URI("http", host, "/", null), c);
				cookieExpiry.put(c, expiry);
			} catch (Exception e) {
			}
		}
	}

	public ArrayList<String> getCookieTable() {
		ArrayList<String> table = new ArrayList<String>();
		for (HttpCookie c : cookies.getCookieStore().getCookies()) {
			Long expiry = cookieExpiry.get(c);
			if (expiry == null || expiry <= System.currentTimeMillis())
				continue;
			table.add(c.getName() + "\t" + c.getValue() + "\t" + c.getDomain() + "\t"
					+ (c.getPath() == null ? "/" : c.getPath()) + "\t" + expiry + "\t" + c.getSecure());
		}
		return table;
	}

	void storeCookies(URI uri, Map<String, List<String>> headers) throws IOException {
		cookies.put(uri, headers);
		for (HttpCookie c : cookies.getCookieStore().get(uri))
			if (!cookieExpiry.containsKey(c) && c.getMaxAge() > 0)
				cookieExpiry.put(c, System.currentTimeMillis() + c.getMaxAge() * 1000);
	}

	// ---- auto refresh

	public void suspendAutoRefresh() {
		suspendCount++;
	}

	public void resumeAutoRefresh() {
		if (suspendCount > 0)
			suspendCount--;
		if (suspendCount == 0 && refreshDue != null) {
			Runnable r = refreshDue;
			refreshDue = null;
			Display.getDefault().asyncExec(r);
		}
	}

	void scheduleRefresh() {
		Element meta = doc.selectFirst("meta[http-equiv~=(?i)refresh]");
		if (meta == null || callback == null)
			return;
		Matcher m = Pattern.compile("^\\s*(\\d+)\\s*(?:[;,]\\s*(?:url\\s*=\\s*)?['\"]?([^'\"]*)['\"]?)?",
				Pattern.CASE_INSENSITIVE).matcher(meta.attr("content"));
		if (!m.find())
			return;
		int delay = Integer.parseInt(m.group(1));
		String target = m.group(2) == null || m.group(2).trim().isEmpty() ? url : resolve(url, m.group(2).trim());
		final int serial = pageSerial;
		Runnable load = new Runnable() {
			public void run() {
				if (serial != pageSerial)
					return;
				if (suspendCount > 0) {
					refreshDue = this;
					return;
				}
				callback.onAutoRefresh(loadPage(shell, target));
			}
		};
		Display.getDefault().timerExec(Math.max(delay, 0) * 1000, load);
	}

	// ---- loading

	public int loadPage(Shell shell, String url) {
		return loadPage(shell, url, null);
	}

	public int loadPage(Shell shell, String url, String bookmark) {
		this.shell = shell;
		int hash = url.indexOf('#');
		if (doc != null && bookmark == null && hash >= 0 && !url.equals(this.url)
				&& pageKey(url).equals(pageKey(this.url))) {
			this.url = url;
			active = fragmentTarget(url.substring(hash + 1));
			return 3;
		}
		int code = navigate(url, null, null);
		if (code == 2 && bookmark != null && bookmark.length() > 0)
			return applyBookmark(bookmark) ? 2 : 4;
		return code;
	}

	static String withoutFragment(String url) {
		int hash = url.indexOf('#');
		return hash < 0 ? url : url.substring(0, hash);
	}

	/** The page a URL names, in one spelling: no fragment, "file:/" for "file:///". */
	static String pageKey(String url) {
		try {
			return new URL(withoutFragment(url)).toExternalForm();
		} catch (IOException e) {
			return withoutFragment(url);
		}
	}

	static String resolve(String base, String relative) {
		try {
			return new URL(new URL(base), relative).toString();
		} catch (IOException e) {
			return relative;
		}
	}

	/** Maps the start of a URL to another, as the system property textpage.urlMap "from=to" says. */
	static String mapUrl(String url) {
		String map = System.getProperty("textpage.urlMap", "");
		int eq = map.indexOf('=');
		if (eq > 0 && url.startsWith(map.substring(0, eq)))
			return map.substring(eq + 1) + url.substring(eq);
		return url;
	}

	/** Opens url, following redirects with the cookies of each hop; finalUrl[0] gets where it ended. */
	URLConnection open(String url, byte[] body, String contentType, String[] finalUrl) throws IOException {
		for (int hop = 0; hop < 10; hop++) {
			URL u = new URL(mapUrl(url));
			URLConnection c = u.openConnection();
			finalUrl[0] = url;
			if (!(c instanceof HttpURLConnection)) {
				c.connect();
				return c;
			}
			HttpURLConnection h = (HttpURLConnection) c;
			h.setInstanceFollowRedirects(false);
			h.setConnectTimeout(15000);
			h.setReadTimeout(30000);
			h.setRequestProperty("User-Agent", userAgent);
			URI uri;
			try {
				uri = u.toURI();
			} catch (Exception e) {
				throw new IOException(e);
			}
			StringBuilder cookie = new StringBuilder();
			for (HttpCookie k : cookies.getCookieStore().get(uri))
				if (!k.hasExpired() && (!k.getSecure() || u.getProtocol().equals("https"))
						&& (k.getPath() == null || u.getPath().startsWith(k.getPath())))
					cookie.append(cookie.length() > 0 ? "; " : "").append(k.getName()).append('=').append(k.getValue());
			if (cookie.length() > 0)
				h.setRequestProperty("Cookie", cookie.toString());
			if (body != null) {
				h.setRequestMethod("POST");
				h.setDoOutput(true);
				h.setRequestProperty("Content-Type", contentType);
				try (OutputStream out = h.getOutputStream()) {
					out.write(body);
				}
			}
			int status = h.getResponseCode();
			storeCookies(uri, h.getHeaderFields());
			String location = h.getHeaderField("Location");
			if (status / 100 == 3 && location != null) {
				url = resolve(url, location);
				if (status != 307 && status != 308)
					body = null;
				h.disconnect();
				continue;
			}
			return h;
		}
		throw new IOException("too many redirects");
	}

	/** Loads url (a POST when body is not null) and shows it, or saves it when it is a download. */
	int navigate(String url, byte[] body, String contentType) {
		progress("loading", 0);
		try {
			String[] finalUrl = new String[1];
			URLConnection c = open(url, body, contentType, finalUrl);
			if (c instanceof HttpURLConnection && ((HttpURLConnection) c).getResponseCode() >= 400)
				return 5;
			String type = c.getContentType();
			if (!(c instanceof HttpURLConnection) || type == null)
				type = URLConnection.guessContentTypeFromName(withoutFragment(finalUrl[0]));
			if (type == null)
				type = "application/octet-stream";
			type = type.toLowerCase();
			String disposition = c.getHeaderField("Content-Disposition");
			boolean html = type.contains("html") || type.startsWith("text/plain");
			if (!html || (disposition != null && disposition.toLowerCase().startsWith("attachment")))
				return download(c, finalUrl[0], disposition);
			byte[] data;
			try (InputStream in = c.getInputStream()) {
				data = in.readAllBytes();
			}
			progress("loading", 50);
			show(finalUrl[0], data, type);
			progress("loading", 100);
			return 2;
		} catch (UnknownHostException | ConnectException | NoRouteToHostException e) {
			return 9;
		} catch (Exception e) {
			if (debug)
				e.printStackTrace();
			return 5;
		}
	}

	void progress(String action, int percentage) {
		if (callback != null)
			callback.onProcessing(action, percentage);
	}

	/** Saves a response where getSaveFilePath says: 6 saved, 8 no path given, 7 failed. */
	int download(URLConnection c, String url, String disposition) {
		String name = "";
		if (disposition != null) {
			Matcher m = Pattern.compile("filename\\s*=\\s*\"?([^\";]*)\"?").matcher(disposition);
			if (m.find())
				name = m.group(1).trim();
		}
		if (name.isEmpty()) {
			String path = withoutFragment(url);
			int q = path.indexOf('?');
			if (q >= 0)
				path = path.substring(0, q);
			name = path.substring(path.lastIndexOf('/') + 1);
		}
		long length = c.getContentLengthLong();
		String path = callback.getSaveFilePath(name, length);
		if (path == null)
			return 8;
		try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(path, false)) {
			byte[] buf = new byte[65536];
			long done = 0;
			int lastStep = 0, n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
				done += n;
				if (length > 0 && (int) (done * 10 / length) > lastStep) {
					lastStep = (int) (done * 10 / length);
					progress("downloading", lastStep * 10);
				}
			}
			return 6;
		} catch (IOException e) {
			return 7;
		}
	}

	/** Parses and renders a page that has arrived. */
	void show(String url, byte[] data, String type) {
		charset = detectCharset(data, type);
		source = new String(data, Charset.forName(charset));
		if (type.startsWith("text/plain")) {
			doc = Document.createShell(url);
			doc.body().appendElement("pre").text(source);
		} else
			doc = Jsoup.parse(source, url);
		this.url = url;
		visited.add(pageKey(url));
		pageSerial++;
		refreshDue = null;
		frames.clear();
		closedGroups.clear();
		loadFrames(doc, 1);
		keepDefaults();
		render();
		int hash = url.indexOf('#');
		active = hash >= 0 ? fragmentTarget(url.substring(hash + 1)) : new int[] { 0, 0 };
		scheduleRefresh();
	}

	/** Fetches the documents of frames and iframes, three levels deep at the most. */
	void loadFrames(Document d, int depth) {
		if (depth > 3)
			return;
		for (Element f : d.select("frame[src], iframe[src]")) {
			try {
				String[] finalUrl = new String[1];
				URLConnection c = open(f.absUrl("src"), null, null, finalUrl);
				byte[] data;
				try (InputStream in = c.getInputStream()) {
					data = in.readAllBytes();
				}
				String type = c.getContentType() == null ? "text/html" : c.getContentType().toLowerCase();
				Document fd = Jsoup.parse(new String(data, Charset.forName(detectCharset(data, type))), finalUrl[0]);
				frames.put(f, fd);
				loadFrames(fd, depth + 1);
			} catch (Exception e) {
			}
		}
	}

	/** The charset of the header, else of the meta tag, else the one the bytes decode in. */
	static String detectCharset(byte[] data, String type) {
		Pattern p = Pattern.compile("charset\\s*=\\s*[\"']?([\\w.:-]+)", Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(type == null ? "" : type);
		if (!m.find()) {
			String head = new String(data, 0, Math.min(data.length, 4096), Charset.forName("ISO-8859-1"));
			m = p.matcher(head);
			if (!m.find())
				m = null;
		}
		if (m != null && Charset.isSupported(m.group(1)))
			return Charset.forName(m.group(1)).name();
		for (String name : new String[] { "UTF-8", "EUC-JP" }) {
			try {
				Charset.forName(name).newDecoder().onMalformedInput(CodingErrorAction.REPORT)
						.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(data));
				return name;
			} catch (CharacterCodingException e) {
			}
		}
		return "Shift_JIS";
	}

	void render() {
		if (doc == null)
			return;
		GroupSetting iframe = groupFunction == null ? null : groupFunction.iframe;
		page = new PageText(decoration, frames, closedGroups, visited, iframe != null && iframe.enabled);
		pageText = page.render(doc);
	}

	int[] rangeOf(Element e) {
		int[] r = e == null ? null : page.ranges.get(e);
		return r == null ? null : new int[] { r[0], r[1] };
	}

	int[] fragmentTarget(String fragment) {
		for (Element e : page.elements)
			if (fragment.length() > 0 && (e.id().equals(fragment)
					|| (e.normalName().equals("a") && e.attr("name").equals(fragment)))) {
				int[] r = rangeOf(e);
				return new int[] { r[0], r[0] };
			}
		return new int[] { 0, 0 };
	}

	// ---- the page as text and lists

	public String getPageText() {
		return pageText;
	}

	public String getPageTitle() {
		return doc == null ? "" : doc.title();
	}

	public String getURL() {
		return url;
	}

	public String[] getPageSrc() {
		return new String[] { source, charset };
	}

	public void getActivePosition(int[] range) {
		range[0] = Math.min(active[0], pageText.length());
		range[1] = Math.min(active[1], pageText.length());
	}

	public ArrayList<SectionTagInfo> getSectionTagInfo() {
		return page.sections;
	}

	public ArrayList<DivTagInfo> getDivTagInfo() {
		return page.divs;
	}

	public ArrayList<FrameTagInfo> getFrameTagInfo() {
		return page.frameInfos;
	}

	public ArrayList<ListItemTagInfo> getListItemTagInfo() {
		return page.listItems;
	}

	public ArrayList<LinkInfo> getLinkInfo() {
		return page.links;
	}

	public ArrayList<FormTagInfo> getFormTagInfo() {
		return page.forms;
	}

	public ArrayList<MapAreaInfo> getMapAreaInfo() {
		return page.mapAreas;
	}

	public ArrayList<AccessKeyInfo> getAccessKeyInfo() {
		return page.accessKeys;
	}

	public ArrayList<TabOrderInfo> getTabOrderInfo() {
		return page.tabOrders;
	}

	public ArrayList<String> getTextPageMessage() {
		return getTextPageMessage(0, Integer.MAX_VALUE);
	}

	public ArrayList<String> getTextPageMessage(int from, int to) {
		ArrayList<String> list = new ArrayList<String>();
		for (Object[] message : page.messages)
			if ((Integer) message[0] >= from && (Integer) message[0] <= to)
				list.add((String) message[1]);
		return list;
	}

	public Object getTag(String tagName, String attribute, String value, int index) {
		if (doc == null)
			return null;
		int i = 0;
		for (Element e : doc.getElementsByTag(tagName))
			if (attribute == null || (value == null ? e.hasAttr(attribute) : e.attr(attribute).equals(value)))
				if (i++ == index)
					return e;
		return null;
	}

	public String getInnerText(Object tag) {
		return tag instanceof Element ? ((Element) tag).text() : "";
	}

	// ---- bookmarks: "css:<selector>" for an element, "pos:<offset>" elsewhere

	/** The innermost rendered element, other than the page's body, whose range holds offset. */
	Element elementAt(int offset) {
		Element found = null;
		for (Element e : page.elements) {
			int[] r = page.ranges.get(e);
			if (r[0] <= offset && offset < r[1] && !e.normalName().matches("html|body"))
				found = e;
		}
		return found;
	}

	public String getBookmark(int offset, int[] range) {
		Element e = elementAt(offset);
		if (e == null || e.ownerDocument() != doc)
			return "pos:" + offset;
		int[] r = rangeOf(e);
		range[0] = r[0];
		range[1] = r[1];
		return "css:" + e.cssSelector();
	}

	boolean applyBookmark(String bookmark) {
		if (bookmark.startsWith("pos:")) {
			int offset = PageText.toInt(bookmark.substring(4), -1);
			if (offset < 0 || offset > pageText.length())
				return false;
			active = new int[] { offset, offset };
			return true;
		}
		try {
			int[] r = rangeOf(doc.selectFirst(bookmark.substring(4)));
			if (!bookmark.startsWith("css:") || r == null)
				return false;
			active = r;
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	// ---- acting on the page

	static final String CLICKABLE = "a|area|input|button|select|textarea";

	/** The innermost element of the kinds given whose from..to holds offset. */
	Element elementAt(int offset, String kinds) {
		Element found = null;
		for (Element e : page.elements) {
			int[] r = page.ranges.get(e);
			if (r[0] <= offset && offset < r[1] && e.normalName().matches(kinds)
					&& !(e.normalName().equals("a") && !e.hasAttr("href"))
					&& !e.attr("type").equalsIgnoreCase("hidden"))
				found = e;
		}
		return found;
	}

	/** The form at offset: the innermost form that holds it, else the form of the control there. */
	FormElement formAt(int offset) {
		FormElement found = null;
		for (FormTagInfo f : page.forms)
			if (f.from <= offset && offset < f.to)
				found = (FormElement) f.form;
		Element control = elementAt(offset, CLICKABLE);
		if (found == null && control != null)
			for (FormTagInfo f : page.forms)
				if (((FormElement) f.form).elements().contains(control))
					found = (FormElement) f.form;
		return found;
	}

	public int clickPos(Shell shell, int offset, int clickType) {
		this.shell = shell;
		switch (clickType) {
		case 1: {
			Element e = elementAt(offset, CLICKABLE);
			return e == null ? 0 : activate(e);
		}
		case 2:
		case 3: {
			FormElement form = formAt(offset);
			if (form == null)
				return 0;
			return clickType == 2 ? submit(form, null) : formDialog(form, null);
		}
		case 4:
		case 5:
		case 6: {
			Element frame = elementAt(offset, "iframe");
			if (frame == null || !page.groups || (clickType == 4 && closedGroups.contains(frame)))
				return 0;
			if (clickType == 5)
				closedGroups.remove(frame);
			else
				closedGroups.add(frame);
			render();
			active = rangeOf(frame);
			active[1] = active[0];
			return 10;
		}
		}
		return 0;
	}

	public int clickForm(Shell parent, Object target, int mode, String buttonText) {
		this.shell = parent;
		if (mode == 1 && target instanceof Element)
			return activate((Element) target);
		if (!(target instanceof FormElement))
			return 0;
		return mode == 2 ? submit((FormElement) target, null) : formDialog((FormElement) target, buttonText);
	}

	int formDialog(FormElement form, String title) {
		Element pressed = new FormDialogs(this).form(form, title);
		if (pressed == null)
			return 1;
		return submit(form, pressed == form ? null : pressed);
	}

	/** Follows a link or area, presses a button, toggles a box, or opens a control's dialog. */
	int activate(Element e) {
		String tag = e.normalName();
		String type = e.attr("type").toLowerCase();
		if (tag.equals("a") || tag.equals("area")) {
			String href = e.attr("href").trim();
			if (href.isEmpty() || href.equals("#") || href.toLowerCase().startsWith("javascript:"))
				return 0;
			String target = PageText.absUrl(e, "href");
			int hash = target.indexOf('#');
			if (hash >= 0 && pageKey(target).equals(pageKey(e.ownerDocument().location()))) {
				if (e.ownerDocument() == doc)
					url = target;
				active = fragmentTarget(target.substring(hash + 1));
				return 3;
			}
			return navigate(target, null, null);
		}
		FormElement form = formOf(e);
		if (tag.equals("button") || type.matches("submit|image|reset|button")) {
			String kind = tag.equals("button") && type.isEmpty() ? "submit" : type;
			if (kind.equals("reset") && form != null) {
				for (Element c : form.elements())
					restore(c);
				return changed(e);
			}
			if (form == null || kind.equals("button"))
				return 1;
			return submit(form, e);
		}
		if (type.equals("checkbox")) {
			if (e.hasAttr("checked"))
				e.removeAttr("checked");
			else
				e.attr("checked", true);
			return changed(e);
		}
		if (type.equals("radio")) {
			check(e);
			return changed(e);
		}
		return new FormDialogs(this).control(e) ? changed(e) : 1;
	}

	/** Checks a box; a radio unchecks the others of its group. */
	void check(Element e) {
		if (e.attr("type").equalsIgnoreCase("radio")) {
			FormElement form = formOf(e);
			for (Element other : form != null ? form.elements() : e.ownerDocument().select("input"))
				if (other.attr("type").equalsIgnoreCase("radio") && other.attr("name").equals(e.attr("name")))
					other.removeAttr("checked");
		}
		e.attr("checked", true);
	}

	int changed(Element e) {
		render();
		active = rangeOf(e);
		return 10;
	}

	FormElement formOf(Element control) {
		for (FormElement form : forms())
			if (form.elements().contains(control))
				return form;
		return null;
	}

	List<FormElement> forms() {
		List<FormElement> list = new ArrayList<FormElement>();
		for (Document d : documents())
			list.addAll(d.forms());
		return list;
	}

	List<Document> documents() {
		List<Document> list = new ArrayList<Document>();
		if (doc != null)
			list.add(doc);
		list.addAll(frames.values());
		return list;
	}

	/** Keeps every control's first value, for a reset button. */
	void keepDefaults() {
		defaults.clear();
		for (Document d : documents())
			for (Element c : d.select("input, textarea, option"))
				defaults.put(c, new String[] { c.val(), String.valueOf(c.hasAttr("checked") || c.hasAttr("selected")) });
	}

	void restore(Element c) {
		for (Element e : c.normalName().equals("select") ? c.select("option") : List.of(c)) {
			String[] first = defaults.get(e);
			if (first == null)
				continue;
			String flag = e.normalName().equals("option") ? "selected" : "checked";
			if (Boolean.parseBoolean(first[1]))
				e.attr(flag, true);
			else
				e.removeAttr(flag);
			if (!e.normalName().equals("option"))
				e.val(first[0]);
		}
	}

	/** Sends a form, GET or POST, with the pressed button; the answer loads as a page. */
	int submit(FormElement form, Element pressed) {
		if (pressed == null)
			for (Element c : form.elements())
				if ((c.normalName().equals("button") && !c.attr("type").matches("(?i)reset|button"))
						|| c.attr("type").matches("(?i)submit|image")) {
					pressed = c;
					break;
				}
		List<String[]> fields = new ArrayList<String[]>();
		boolean multipart = form.attr("enctype").equalsIgnoreCase("multipart/form-data");
		for (Element c : form.elements()) {
			String name = c.attr("name");
			String type = c.attr("type").toLowerCase();
			if (name.isEmpty() || c.hasAttr("disabled"))
				continue;
			String tag = c.normalName();
			if (tag.equals("select")) {
				List<Element> options = c.select("option");
				boolean any = false;
				for (Element o : options)
					if (o.hasAttr("selected")) {
						fields.add(new String[] { name, o.hasAttr("value") ? o.attr("value") : o.text() });
						any = true;
					}
				if (!any && !c.hasAttr("multiple") && !options.isEmpty())
					fields.add(new String[] { name, options.get(0).hasAttr("value") ? options.get(0).attr("value")
							: options.get(0).text() });
			} else if (tag.equals("button") || type.matches("submit|image|reset|button")) {
				if (c != pressed)
					continue;
				if (type.equals("image")) {
					fields.add(new String[] { name + ".x", "0" });
					fields.add(new String[] { name + ".y", "0" });
				} else
					fields.add(new String[] { name, c.val() });
			} else if (type.equals("checkbox") || type.equals("radio")) {
				if (c.hasAttr("checked"))
					fields.add(new String[] { name, c.hasAttr("value") ? c.val() : "on" });
			} else if (type.equals("file")) {
				multipart = true;
				for (String path : c.val().split("\n"))
					if (path.length() > 0 || c.val().isEmpty())
						fields.add(new String[] { name, null, path });
			} else if (tag.equals("input") || tag.equals("textarea")) {
				fields.add(new String[] { name, c.val() });
			}
		}
		String action = form.hasAttr("action") ? PageText.absUrl(form, "action") : form.ownerDocument().location();
		action = withoutFragment(action);
		Charset cs = Charset.forName(charset == null ? "UTF-8" : charset);
		try {
			if (!form.attr("method").equalsIgnoreCase("post")) {
				int q = action.indexOf('?');
				return navigate((q >= 0 ? action.substring(0, q) : action) + "?" + urlEncoded(fields, cs), null, null);
			}
			if (!multipart)
				return navigate(action, urlEncoded(fields, cs).getBytes(cs), "application/x-www-form-urlencoded");
			String boundary = "----TextPage" + System.nanoTime();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			for (String[] f : fields) {
				body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"").getBytes(cs));
				if (f[1] == null) {
					String path = f[2];
					body.write(("; filename=\"" + (path.isEmpty() ? "" : new File(path).getName())
							+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(cs));
					if (!path.isEmpty())
						body.write(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(path)));
				} else
					body.write(("\r\n\r\n" + f[1]).getBytes(cs));
				body.write("\r\n".getBytes(cs));
			}
			body.write(("--" + boundary + "--\r\n").getBytes(cs));
			return navigate(action, body.toByteArray(), "multipart/form-data; boundary=" + boundary);
		} catch (IOException e) {
			return 5;
		}
	}

	static String urlEncoded(List<String[]> fields, Charset cs) {
		StringBuilder sb = new StringBuilder();
		for (String[] f : fields)
			sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(f[0], cs)).append('=')
					.append(URLEncoder.encode(f[1], cs));
		return sb.toString();
	}

	// ---- next and previous element of a kind: b c e h i k l m r t x, Shift backwards

	static final String[][] KINDS = { { "b", "button|input:(submit|reset|button|image)" }, { "c", "select" },
			{ "e", "textarea|input:(|text|search|email|url|tel|number|password|date|time)" }, { "h", "h[1-6]" },
			{ "i", "li|dt|dd" }, { "k", "a" }, { "l", "ul|ol|dl" }, { "m", "frame|iframe" }, { "r", "input:radio" },
			{ "t", "table" }, { "x", "input:checkbox" } };

	static String kindOf(int keyCode) {
		for (String[] kind : KINDS)
			if (kind[0].charAt(0) == keyCode)
				return kind[1];
		return null;
	}

	static boolean isKind(Element e, String kind) {
		for (String k : kind.split("\\|(?![^(]*\\))")) {
			int colon = k.indexOf(':');
			String tag = colon < 0 ? k : k.substring(0, colon);
			if (e.normalName().matches(tag) && (colon < 0 || e.attr("type").toLowerCase().matches(k.substring(colon + 1))))
				return !(tag.equals("a") && !e.hasAttr("href"));
		}
		return false;
	}

	public boolean isNavigationEvent(org.eclipse.swt.events.KeyEvent e) {
		return (e.stateMask & (SWT.CTRL | SWT.ALT)) == 0 && kindOf(e.keyCode) != null;
	}

	public boolean onNavigationEvent(org.eclipse.swt.events.KeyEvent e, int[] selection) {
		return onNavigationEvent(e.keyCode, e.character, e.stateMask, selection);
	}

	public boolean onNavigationEvent(int keyCode, char character, int stateMask, int[] selection) {
		String kind = kindOf(Character.toLowerCase(keyCode));
		if (kind == null || (stateMask & (SWT.CTRL | SWT.ALT)) != 0)
			return false;
		boolean back = (stateMask & SWT.SHIFT) != 0;
		int[] found = null;
		for (Element e : page.elements) {
			int[] r = page.ranges.get(e);
			if (r[0] == r[1] || !isKind(e, kind))
				continue;
			if (back ? r[0] < selection[0] : r[0] > selection[0]) {
				found = new int[] { r[0], r[1] };
				if (!back)
					break;
			}
		}
		if (found == null)
			return false;
		selection[0] = found[0];
		selection[1] = found[1];
		active = found;
		return true;
	}
}
