package kgs.sdk;

/* Part of the stand-in for the maker's browser SDK (kgs.sdk), written from its callers in TextPage. */
/** A list, table, form or map element, or one of their items; tagData is a CellTagInfo for th and td. */
public class ListItemTagInfo {
	public int from, to, bodyFrom, bodyTo;
	public String tagName;
	public int level;
	public Object tagData;
}
