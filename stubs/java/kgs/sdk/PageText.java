/*
 * render walks the document depth first through children, node and element, where element picks a
 * branch by tag name, writes marks and text through put, and records a {from, to, bodyFrom,
 * bodyTo} array for each element it renders. Info objects are created during the walk but get
 * their offsets only afterwards: render first widens each empty form to cover its controls, then
 * copies every range into its info object through copyRange, derives access keys and tab orders
 * from the recorded elements, and sorts forms and list items. Once a write would reach LIMIT
 * characters, put sets full, and from then on every later write, node and element returns at once.
 * listLevel, divLevel and frameLevel count nesting, and each open table pushes a row/column grid
 * that cell reads for each th and td.
 */
package kgs.sdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jsoup.nodes.Comment;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.FormElement;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

/*
 * Part of the stand-in for the maker's browser SDK (kgs.sdk): renders a parsed page as plain
 * text, one block a line ending "\r\n", with the marks of a TextDecoration around each element,
 * and fills every info list with offsets into that text in one pass.
 */
class PageText {
	static final int LIMIT = 65000;
	static final Set<String> SKIP = new HashSet<String>(Arrays.asList("script", "style", "head", "title",
			"noscript", "template", "option", "optgroup", "datalist", "noframes", "rt", "rp", "param"));
	static final Set<String> BLOCK = new HashSet<String>(Arrays.asList("html", "body", "p", "div", "h1", "h2",
			"h3", "h4", "h5", "h6", "ul", "ol", "dl", "li", "dt", "dd", "table", "tr", "form", "blockquote", "pre",
			"section", "article", "header", "footer", "nav", "main", "aside", "address", "fieldset", "hr",
			"center", "caption", "figure", "figcaption", "legend", "details", "summary", "frameset", "frame",
			"iframe", "map", "textarea", "thead", "tbody", "tfoot"));
	static final Set<String> LIST_TAGS = new HashSet<String>(Arrays.asList("ul", "ol", "li", "dl", "dt", "dd",
			"table", "tr", "th", "td", "form", "map"));
	static final Set<String> EDIT_TYPES = new HashSet<String>(Arrays.asList("", "text", "search", "email",
			"url", "tel", "number", "date", "time", "datetime-local", "month", "week", "color", "range"));

	final TextDecoration deco;
	final Map<Element, Document> frames;
	final Set<Element> closedGroups;
	final Set<String> visited;
	final boolean groups;

	StringBuilder sb = new StringBuilder();
	boolean space = false;
	boolean full = false;
	int pre = 0;
	int divLevel = 0, frameLevel = 0, listLevel = 0, areaNumber = 0;
	ArrayList<int[]> grids = new ArrayList<int[]>();
	ArrayList<Set<Long>> gridCells = new ArrayList<Set<Long>>();

	/** Every rendered element's {from, to, bodyFrom, bodyTo}, in document order. */
	IdentityHashMap<Element, int[]> ranges = new IdentityHashMap<Element, int[]>();
	ArrayList<Element> elements = new ArrayList<Element>();
	ArrayList<Object[]> messages = new ArrayList<Object[]>();
	/** Forms that the parser left empty (inside a table): their controls stand elsewhere. */
	ArrayList<FormElement> emptyForms = new ArrayList<FormElement>();

	ArrayList<SectionTagInfo> sections = new ArrayList<SectionTagInfo>();
	ArrayList<DivTagInfo> divs = new ArrayList<DivTagInfo>();
	ArrayList<FrameTagInfo> frameInfos = new ArrayList<FrameTagInfo>();
	ArrayList<ListItemTagInfo> listItems = new ArrayList<ListItemTagInfo>();
	ArrayList<LinkInfo> links = new ArrayList<LinkInfo>();
	ArrayList<FormTagInfo> forms = new ArrayList<FormTagInfo>();
	ArrayList<MapAreaInfo> mapAreas = new ArrayList<MapAreaInfo>();
	ArrayList<AccessKeyInfo> accessKeys = new ArrayList<AccessKeyInfo>();
	ArrayList<TabOrderInfo> tabOrders = new ArrayList<TabOrderInfo>();
	/** Each info object with the element it stands for, to copy the final ranges into. */
	IdentityHashMap<Object, Element> infoElements = new IdentityHashMap<Object, Element>();

	PageText(TextDecoration deco, Map<Element, Document> frames, Set<Element> closedGroups, Set<String> visited,
			boolean groups) {
		this.deco = deco;
		this.frames = frames;
		this.closedGroups = closedGroups;
		this.visited = visited;
		this.groups = groups;
	}

	String render(Document doc) {
		children(doc);
		newLine();
		for (FormElement form : emptyForms)
			formFromControls(form, ranges.get(form));
		String text = sb.toString();
		for (Map.Entry<Object, Element> entry : infoElements.entrySet())
			copyRange(entry.getKey(), ranges.get(entry.getValue()), text);
		for (Element e : elements) {
			int[] r = ranges.get(e);
			if (e.hasAttr("accesskey") && e.attr("accesskey").trim().length() > 0) {
				AccessKeyInfo info = new AccessKeyInfo();
				info.accesskey = e.attr("accesskey").trim().substring(0, 1).toLowerCase();
				info.from = r[0];
				info.to = r[1];
				accessKeys.add(info);
			}
			int tabIndex = toInt(e.attr("tabindex"), 0);
			if (tabIndex > 0) {
				TabOrderInfo info = new TabOrderInfo();
				info.tabIndex = tabIndex;
				info.from = r[0];
				info.to = r[1];
				tabOrders.add(info);
			}
		}
		tabOrders.sort(Comparator.comparingInt(t -> t.tabIndex));
		sortByFrom(forms);
		sortByFrom(listItems);
		return text;
	}

	/** Stable sort by from, parents (wider ranges) first. */
	static <T extends TagRange> void sortByFrom(List<T> list) {
		list.sort(Comparator.comparingInt((T o) -> o.from).thenComparingInt(o -> -o.to));
	}

	/** Sets from, to, bodyFrom and bodyTo of an info object; the body is trimmed of white space. */
	static void copyRange(Object info, int[] r, String text) {
		int bodyFrom = r[2], bodyTo = r[3];
		while (bodyFrom < bodyTo && Character.isWhitespace(text.charAt(bodyFrom)))
			bodyFrom++;
		while (bodyTo > bodyFrom && Character.isWhitespace(text.charAt(bodyTo - 1)))
			bodyTo--;
		if (info instanceof DivTagInfo) {
			((DivTagInfo) info).from = r[0];
			((DivTagInfo) info).to = r[1];
		} else {
			TagRange range = (TagRange) info;
			range.from = r[0];
			range.to = r[1];
			range.bodyFrom = bodyFrom;
			range.bodyTo = bodyTo;
		}
	}

	static int toInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	// ---- output

	int pos() {
		return sb.length();
	}

	void put(String s) {
		if (full || s == null || s.isEmpty())
			return;
		if (sb.length() + s.length() >= LIMIT) {
			full = true;
			return;
		}
		sb.append(s);
	}

	boolean atLineStart() {
		return sb.length() == 0 || sb.charAt(sb.length() - 1) == '\n';
	}

	void flushSpace() {
		if (space && !atLineStart())
			put(" ");
		space = false;
	}

	void newLine() {
		space = false;
		if (!atLineStart())
			put("\r\n");
	}

	/** A start or end line of a decoration; null or empty writes nothing. */
	void line(String s) {
		newLine();
		if (s != null && s.length() > 0) {
			put(s);
			newLine();
		}
	}

	/** An opening mark: the pending space goes before it. */
	void open(String s) {
		if (s == null || s.isEmpty())
			return;
		flushSpace();
		put(s);
	}

	void text(String s) {
		if (pre > 0) {
			put(s.replace("\r\n", "\n").replace("\n", "\r\n"));
			return;
		}
		StringBuilder out = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\f' || c == '\u00a0') {
				space = true;
			} else {
				if (space && !(atLineStart() && out.length() == 0))
					out.append(' ');
				space = false;
				out.append(c);
			}
		}
		put(out.toString());
	}

	static String get(String[] a, int i) {
		return (a == null || a.length <= i || a[i] == null) ? "" : a[i];
	}

	static String lineDeco(String[] a, int i) {
		return (a == null || a.length <= i) ? null : a[i];
	}

	/** A tag mark with its one format argument, if it has one. */
	static String format(String mark, Object arg) {
		if (mark.indexOf('%') < 0)
			return mark;
		try {
			return String.format(mark, arg);
		} catch (RuntimeException e) {
			try {
				return String.format(mark, String.valueOf(arg));
			} catch (RuntimeException e2) {
				return mark;
			}
		}
	}

	/** An inline element wrapped as open + mark + body + close. */
	void wrap(String[] area, Object arg, int[] r, Runnable body) {
		open(get(area, 0));
		open(format(get(area, 2), arg));
		flushSpace();
		r[2] = pos();
		body.run();
		r[3] = pos();
		put(get(area, 1));
	}

	// ---- walking

	void children(Node parent) {
		for (Node n : parent.childNodes())
			node(n);
	}

	void node(Node n) {
		if (full)
			return;
		if (n instanceof TextNode)
			text(((TextNode) n).getWholeText());
		else if (n instanceof Comment) {
			String data = ((Comment) n).getData().trim();
			if (data.startsWith("TextPage:"))
				messages.add(new Object[] { pos(), data.substring(9) });
		} else if (n instanceof Element)
			element((Element) n);
	}

	void element(final Element e) {
		final String t = e.normalName();
		if (SKIP.contains(t) || e.hasAttr("hidden") || full)
			return;
		boolean block = BLOCK.contains(t);
		if (block)
			newLine();
		else if (!t.equals("br"))
			flushSpace();
		final int[] r = new int[4];
		r[0] = r[2] = pos();
		int firstMessage = messages.size();
		ranges.put(e, r);
		elements.add(e);
		boolean inList = LIST_TAGS.contains(t);
		if (inList) {
			ListItemTagInfo li = new ListItemTagInfo();
			li.tagName = t;
			li.level = ++listLevel;
			li.tagData = cell(e, t);
			listItems.add(li);
			infoElements.put(li, e);
		}
		if (t.matches("h[1-6]")) {
			SectionTagInfo s = new SectionTagInfo();
			s.tagName = t;
			s.level = t.charAt(1) - '0';
			sections.add(s);
			infoElements.put(s, e);
			wrap(deco.sectionAreaDeco, s.level, r, () -> children(e));
		} else if (t.equals("section")) {
			SectionTagInfo s = new SectionTagInfo();
			s.tagName = t;
			sections.add(s);
			infoElements.put(s, e);
			children(e);
		} else if (t.equals("div")) {
			DivTagInfo d = new DivTagInfo();
			d.level = ++divLevel;
			d.id = e.hasAttr("id") ? e.attr("id") : null;
			divs.add(d);
			infoElements.put(d, e);
			children(e);
			divLevel--;
		} else if (t.equals("iframe") || t.equals("frame")) {
			frame(e, r);
		} else if (t.equals("br")) {
			space = false;
			put("\r\n");
		} else if (t.equals("pre")) {
			pre++;
			children(e);
			pre--;
		} else if (t.equals("a") && e.hasAttr("href")) {
			LinkInfo link = new LinkInfo();
			link.kind = linkKind(e);
			link.href = absUrl(e, "href");
			link.link = e;
			links.add(link);
			infoElements.put(link, e);
			wrap(deco.linkAreaDeco, "", r, () -> children(e));
			put(get(deco.linkSurfix, link.kind));
		} else if (t.equals("img")) {
			String alt = e.attr("alt").trim();
			if (e.hasAttr("usemap"))
				mapEntry(e, "img", null, 0);
			if (alt.length() > 0)
				wrap(deco.imageAreaDeco, "", r, () -> text(alt));
		} else if (t.equals("map")) {
			mapEntry(e, "map", null, 0);
			areaNumber = 0;
			line(lineDeco(deco.mapAreaDeco, 0));
			r[2] = pos();
			children(e);
			r[3] = pos();
			line(lineDeco(deco.mapAreaDeco, 1));
		} else if (t.equals("area")) {
			newLine();
			mapEntry(e, "area", absUrl(e, "href"), e.hasAttr("href") ? linkKind(e) : 3);
			wrap(deco.mapItemAreaDeco, ++areaNumber, r, () -> text(e.attr("alt")));
			newLine();
		} else if (t.equals("ruby")) {
			ruby(e, r);
		} else if (t.equals("input")) {
			input(e, r);
		} else if (t.equals("button")) {
			wrap(deco.buttonAreaDeco, "", r, () -> text(e.text()));
		} else if (t.equals("select")) {
			select(e, r);
		} else if (t.equals("textarea")) {
			line(format(get(deco.multiEditAreaDeco, 0), ""));
			r[2] = pos();
			pre++;
			text(e.val());
			pre--;
			r[3] = pos();
			line(lineDeco(deco.multiEditAreaDeco, 1));
		} else if (t.equals("form")) {
			FormTagInfo f = new FormTagInfo();
			f.form = e;
			f.isSingleButtonForm = singleButton((FormElement) e);
			forms.add(f);
			infoElements.put(f, e);
			if (e.childNodeSize() == 0) {
				emptyForms.add((FormElement) e);
			} else {
				line(lineDeco(deco.formAreaDeco, 0));
				r[2] = pos();
				children(e);
				r[3] = pos();
				line(lineDeco(deco.formAreaDeco, 1));
			}
		} else if (t.equals("table") || t.equals("ul") || t.equals("ol") || t.equals("dl")) {
			String[] area = t.equals("table") ? deco.tableAreaDeco : t.equals("ul") ? deco.unorderedListAreaDeco
					: t.equals("ol") ? deco.orderedListAreaDeco : deco.definitionListAreaDeco;
			if (t.equals("table")) {
				grids.add(new int[] { 0, 0 });
				gridCells.add(new HashSet<Long>());
			}
			line(lineDeco(area, 0));
			r[2] = pos();
			children(e);
			r[3] = pos();
			line(lineDeco(area, 1));
			if (t.equals("table")) {
				grids.remove(grids.size() - 1);
				gridCells.remove(gridCells.size() - 1);
			}
		} else {
			children(e);
		}
		if (r[3] < r[2] || !(t.matches("h[1-6]|a|img|area|map|input|button|select|textarea|form|table|ul|ol|dl|iframe|frame|ruby")))
			r[3] = pos();
		r[1] = pos();
		while (block && r[1] - 2 >= r[0] && sb.charAt(r[1] - 1) == '\n')
			r[1] -= 2;
		// A message that stands after the trimmed line breaks still belongs to this element.
		for (int i = firstMessage; i < messages.size(); i++)
			messages.get(i)[0] = Math.min((Integer) messages.get(i)[0], r[1]);
		if (t.equals("td") || t.equals("th"))
			space = true;
		if (inList)
			listLevel--;
		if (block)
			newLine();
	}

	/** An empty form takes its range from its controls. */
	void formFromControls(FormElement form, int[] r) {
		for (Element c : form.elements()) {
			int[] cr = ranges.get(c);
			if (cr == null || cr[0] == cr[1])
				continue;
			if (r[0] == r[1]) {
				r[0] = r[2] = cr[0];
				r[1] = r[3] = cr[1];
			} else {
				r[0] = r[2] = Math.min(r[0], cr[0]);
				r[1] = r[3] = Math.max(r[1], cr[1]);
			}
		}
	}

	/** A form with one button and no control the user can change. */
	static boolean singleButton(FormElement form) {
		int buttons = 0;
		for (Element c : form.elements()) {
			String type = c.normalName().equals("input") ? c.attr("type").toLowerCase() : c.normalName();
			if (type.matches("submit|image|button|reset"))
				buttons++;
			else if (!type.equals("hidden") && !type.equals("fieldset") && !type.equals("output"))
				return false;
		}
		return buttons == 1;
	}

	CellTagInfo cell(Element e, String t) {
		if (grids.isEmpty())
			return null;
		int[] grid = grids.get(grids.size() - 1);
		Set<Long> used = gridCells.get(gridCells.size() - 1);
		if (t.equals("tr")) {
			grid[0]++;
			grid[1] = 0;
			return null;
		}
		if (!t.equals("td") && !t.equals("th"))
			return null;
		if (grid[0] == 0)
			grid[0] = 1;
		CellTagInfo cell = new CellTagInfo();
		cell.row = grid[0];
		int col = grid[1] + 1;
		while (used.contains(((long) cell.row << 32) | col))
			col++;
		cell.col = col;
		cell.rowSpan = Math.max(1, toInt(e.attr("rowspan"), 1));
		cell.colSpan = Math.max(1, toInt(e.attr("colspan"), 1));
		for (int i = 0; i < cell.rowSpan; i++)
			for (int j = 0; j < cell.colSpan; j++)
				used.add(((long) (cell.row + i) << 32) | (col + j));
		grid[1] = col + cell.colSpan - 1;
		return cell;
	}

	void mapEntry(Element e, String kind, String href, int linkKind) {
		MapAreaInfo m = new MapAreaInfo();
		m.tagKind = kind;
		m.href = href;
		m.kind = linkKind;
		mapAreas.add(m);
		infoElements.put(m, e);
	}

	void frame(Element e, int[] r) {
		FrameTagInfo f = new FrameTagInfo();
		f.level = ++frameLevel;
		f.name = e.hasAttr("name") ? e.attr("name") : null;
		frameInfos.add(f);
		infoElements.put(f, e);
		boolean group = groups && e.normalName().equals("iframe");
		if (e.normalName().equals("iframe")) {
			SectionTagInfo s = new SectionTagInfo();
			s.tagName = "iframe";
			sections.add(s);
			infoElements.put(s, e);
		}
		boolean closed = group && closedGroups.contains(e);
		line(group ? lineDeco(deco.iframeGroupDeco, closed ? 0 : 1) : lineDeco(deco.frameAreaDeco, 0));
		r[2] = pos();
		Document d = frames.get(e);
		if (!closed && d != null)
			children(d.body() != null ? d.body() : d);
		r[3] = pos();
		if (!closed)
			line(group ? lineDeco(deco.iframeGroupDeco, 2) : lineDeco(deco.frameAreaDeco, 1));
		frameLevel--;
	}

	void ruby(Element e, int[] r) {
		StringBuilder base = new StringBuilder(), reading = new StringBuilder(), rp = new StringBuilder();
		for (Node n : e.childNodes()) {
			if (n instanceof TextNode)
				base.append(((TextNode) n).text());
			else if (n instanceof Element) {
				Element c = (Element) n;
				if (c.normalName().equals("rt"))
					reading.append(c.text());
				else if (c.normalName().equals("rp"))
					rp.append(c.text());
				else
					base.append(c.text());
			}
		}
		String b = base.toString().trim(), rt = reading.toString().trim();
		String rpOpen = rp.length() > 0 ? rp.substring(0, 1) : get(deco.defRpAreaDeco, 0);
		String rpClose = rp.length() > 1 ? rp.substring(rp.length() - 1) : get(deco.defRpAreaDeco, 1);
		String shown = deco.rubyInfo == 0 ? b + rpOpen + rt + rpClose : deco.rubyInfo == 2 ? rt : b;
		wrap(deco.rubyAreaDeco, "", r, () -> text(shown));
	}

	void input(Element e, int[] r) {
		String type = e.attr("type").toLowerCase();
		String value = e.attr("value");
		boolean disabled = e.hasAttr("disabled");
		if (type.equals("hidden")) {
			return;
		} else if (type.equals("checkbox") || type.equals("radio")) {
			String[] area = type.equals("checkbox") ? deco.checkAreaDeco : deco.radioAreaDeco;
			String[] sign = type.equals("checkbox") ? deco.checkSignDeco : deco.radioSelectSignDeco;
			wrap(area, "", r, () -> put(get(sign, disabled ? 2 : e.hasAttr("checked") ? 1 : 0)));
		} else if (type.matches("submit|reset|button|image")) {
			String caption = value;
			if (caption.isEmpty())
				caption = type.equals("image") ? e.attr("alt") : type.equals("reset") ? "Reset"
						: type.equals("submit") ? "Submit" : "";
			String shown = caption;
			wrap(deco.buttonAreaDeco, "", r, () -> text(shown));
		} else if (type.equals("file")) {
			if (e.hasAttr("multiple")) {
				line(format(get(deco.multiFileAreaDeco, 0), ""));
				r[2] = pos();
				for (String name : value.split("\n"))
					if (name.length() > 0) {
						put(name);
						newLine();
					}
				r[3] = pos();
				line(lineDeco(deco.multiFileAreaDeco, 1));
			} else
				wrap(deco.fileAreaDeco, "", r, () -> text(value));
		} else if (type.equals("password")) {
			wrap(deco.passwordDeco, "", r, () -> put("*".repeat(value.length())));
		} else {
			wrap(deco.editAreaDeco, "", r, () -> text(value));
		}
	}

	void select(Element e, int[] r) {
		boolean multiple = e.hasAttr("multiple");
		String[] sign = multiple ? deco.multiItemSelectSignDeco : deco.itemSelectSignDeco;
		List<Element> options = e.select("option");
		boolean anySelected = false;
		for (Element o : options)
			anySelected |= o.hasAttr("selected");
		final boolean firstIsSelected = !anySelected && !multiple;
		wrap(multiple ? deco.multiSelectAreaDeco : deco.selectAreaDeco, "", r, () -> {
			for (int i = 0; i < options.size(); i++) {
				Element o = options.get(i);
				boolean on = o.hasAttr("selected") || (firstIsSelected && i == 0);
				space = i > 0;
				open(get(sign, o.hasAttr("disabled") ? 2 : on ? 1 : 0));
				text(o.text());
			}
		});
	}

	int linkKind(Element e) {
		String href = e.attr("href").trim();
		if (href.isEmpty() || href.equals("#") || href.toLowerCase().startsWith("javascript:"))
			return 3;
		if (href.startsWith("#"))
			return 2;
		String abs = JavaBrowser.pageKey(absUrl(e, "href"));
		String here = JavaBrowser.pageKey(e.ownerDocument() != null ? e.ownerDocument().location() : "");
		if (abs.equals(here))
			return absUrl(e, "href").indexOf('#') >= 0 ? 2 : 4;
		return visited.contains(abs) ? 1 : 0;
	}

	static String absUrl(Element e, String attr) {
		String abs = e.absUrl(attr);
		return abs.isEmpty() ? e.attr(attr) : abs;
	}
}
