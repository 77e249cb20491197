package kgs.sdk;

/* Part of the stand-in for the maker's browser SDK (kgs.sdk), written from its callers in TextPage. */
/** A frame or iframe; level is its nesting depth. */
public class FrameTagInfo extends TagRange {
	public int level;
	public String name;
}
