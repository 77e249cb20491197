/*
 * Keeps one page's title, URL, short name, creation time and bookmark list, and converts them to
 * and from a DOM element whose "mark" children hold the bookmarks. The element constructor reads
 * the attributes and then the marks. Save writes the attributes and then replaces every mark child
 * with the marks still live. DeleteMark only flags a mark with edit "delete", which SaveMarks
 * skips, so flagged entries stay in markList until the next load.
 */
package kgs.textpage;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class PageInfo
{
	public String title;
	public String url;
	public String shortName;
	public ArrayList<BookmarkInfo> markList;
	public long createTime;
	
	public PageInfo(String pTitle, String pUrl, String pShortName)
	{
		title = pTitle;
		url = pUrl;
		if (pUrl == null) url = "";
		shortName = pShortName;
		if (shortName == null) shortName = "";
		markList = new ArrayList<BookmarkInfo>();
		createTime = System.currentTimeMillis();
	}
	
	public PageInfo(Element elem)
	{
		title = elem.getAttribute("title");
		// getAttribute gives an empty string for a missing attribute, so these fields end up empty
		// rather than null.
		if (title == null) title = "";
		url = elem.getAttribute("url");
		if (url == null) url = "";
		shortName = elem.getAttribute("short_name");
		if (shortName == null) shortName = "";
		String buf = elem.getAttribute("creation_time");
		// A missing or empty creation_time counts as 0 and is replaced by the current time; a
		// non-numeric value makes parseLong throw.
		createTime = (buf == null || buf.length() == 0 ? 0 : Long.parseLong(buf));
		if (createTime == 0) createTime = System.currentTimeMillis();
		markList = new ArrayList<BookmarkInfo>();
		// This runs after url is set because each loaded mark copies the page's url.
		LoadMarks(elem);
	}

	public void ClearMarks(Node node)
	{
		NodeList list = node.getChildNodes();
		for (int i = 0; i < list.getLength(); ++i)
		{
			Node elem = list.item(i);
			if (elem.getNodeType() != Node.ELEMENT_NODE) continue;
			String elemName = ((Element)elem).getNodeName();
			if (!elemName.equals("mark")) continue;
			node.removeChild(elem);
			// The child list is live, so removing an item shifts the next one into index i;
			// stepping back keeps that item from being skipped.
			--i;
		}
	}
	
	public void LoadMarks(Node node)
	{
		NodeList list = node.getChildNodes();
		for (int i = 0; i < list.getLength(); ++i)
		{
			Node elem = list.item(i);
			if (elem.getNodeType() != Node.ELEMENT_NODE) continue;
			Element element = (Element)elem;
			String elemName = element.getNodeName();
			if (!elemName.equals("mark")) continue;
			String posName = element.getAttribute("pos_name");
			String markName = element.getAttribute("mark_name");
			String bookMark = element.getAttribute("bookmark");
			if (posName == null || markName == null || bookMark == null) continue;
			String buf = element.getAttribute("auto_click");
			// Only an empty value or "false" gives false; any other text, such as "yes", gives
			// true.
			boolean autoClick = (buf == null || buf.length() == 0 || buf.equals("false") ? false : true);
			buf = element.getAttribute("id");
			long id = (buf == null || buf.length() == 0 ? 0 : Long.parseLong(buf));
			BookmarkInfo bm = new BookmarkInfo(markName, url, posName, bookMark, autoClick, id);
			markList.add(bm);
		}
	}
	
	public void Save(Document doc, Element elem)
	{
		elem.setAttribute("title", title);
		elem.setAttribute("url", url);
		elem.setAttribute("short_name", shortName);
		elem.setAttribute("creation_time", String.valueOf(createTime));
		SaveMarks(doc, elem);
	}
	
	public void SaveMarks(Document doc, Element elem)
	{
		// Old mark children are removed first so that repeated saves do not pile up duplicate
		// marks.
		ClearMarks(elem);
		for (int i = 0; i < markList.size(); ++i)
		{
			BookmarkInfo mark = markList.get(i);
			if (mark.edit.equals("delete")) continue;
			Element newElem = doc.createElement("mark");
			elem.appendChild(newElem);
			newElem.setAttribute("pos_name", mark.posName);
			newElem.setAttribute("mark_name", mark.markName);
			newElem.setAttribute("bookmark", mark.bookmark);
			newElem.setAttribute("auto_click", String.valueOf(mark.autoClick));
			newElem.setAttribute("id", String.valueOf(mark.id));
		}
	}

	public boolean AddMark(BookmarkInfo bookmark)
	{
		markList.add(bookmark);
		return true;
	}
	
	/**
	 * The id is 0, as for a loaded mark without one.
	 */
	public boolean AddMark(String markName, String posName, String bookmark, boolean autoClick)
	{
		BookmarkInfo info = new BookmarkInfo(markName, url, posName, bookmark, autoClick, 0L);
		markList.add(info);
		return true;
	}
	
	public boolean DeleteMark(String posName)
	{
		for (int i = 0; i < markList.size(); ++i)
		{
			BookmarkInfo mark = markList.get(i);
			if (mark.edit.equals("delete")) continue;
			// The argument is matched against markName. Only the first match that isn't already
			// flagged gets deleted, and false means there was no match.
			if (mark.markName.equals(posName))
			{
				mark.edit = "delete";
				return true;
			}
		}
		return false;
	}
	

}
