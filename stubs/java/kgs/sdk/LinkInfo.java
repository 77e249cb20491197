package kgs.sdk;

/* Part of the stand-in for the maker's browser SDK (kgs.sdk), written from its callers in TextPage. */
/** A link of the page; offsets into JavaBrowser.getPageText(). kind: 0 unvisited, 1 visited, 2 in-page, 3 empty, 4 this page. */
public class LinkInfo extends TagRange {
	public int kind;
	public String href;
	public Object link;
}
