package kgs.sdk;

/* Part of the stand-in for the maker's browser SDK (kgs.sdk), written from its callers in TextPage. */
/** A heading (h1..h6, level 1..6) or a section/iframe container (level 0). */
public class SectionTagInfo extends TagRange {
	public String tagName;
	public int level;
}
