package kgs.sdk;

/* Part of the stand-in for the maker's browser SDK (kgs.sdk), written from its callers in TextPage. */
/** An element with a positive tabindex. */
public class TabOrderInfo {
	public int tabIndex;
	public int from, to;
}
