package kgs.sdk;

/* Part of the stand-in for the maker's browser SDK (kgs.sdk), written from its callers in TextPage. */
/** Which element groups can be opened and closed. */
public class GroupFunction {
	public GroupSetting iframe;
}
