package kgs.sdk;

/* Part of the stand-in for the maker's browser SDK (kgs.sdk), written from its callers in TextPage. */
/** An element with an accesskey (lower case). */
public class AccessKeyInfo {
	public String accesskey;
	public int from, to;
}
