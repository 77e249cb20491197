package kgs.sdk;

/* Part of the stand-in for the maker's browser SDK (kgs.sdk), written from its callers in TextPage. */
/** A div; level is its depth among divs, 1 the outermost. */
public class DivTagInfo {
	public int from, to;
	public int level;
	public String id;
}
