package kgs.sdk;

/* Part of the stand-in for the maker's browser SDK (kgs.sdk), written from its callers in TextPage. */
/** A table cell's place in the table's grid, 1-based, spans resolved. */
public class CellTagInfo {
	public int row, col, rowSpan, colSpan;
}
