package kgs.sdk;

/* Part of the stand-in for the maker's browser SDK (kgs.sdk), written from its callers in TextPage. */
/** A list, table, form or map element, or one of their items; tagData is a CellTagInfo for th and td. */
public class ListItemTagInfo extends TagRange {
	public String tagName;
	public int level;
	public Object tagData;
}
