package kgs.sdk;

/* Part of the stand-in for the maker's browser SDK (kgs.sdk), written from its callers in TextPage. */
/** Where an element stands in JavaBrowser.getPageText(): the whole of it, and its body within. */
public abstract class TagRange {
	public int from, to, bodyFrom, bodyTo;
}
