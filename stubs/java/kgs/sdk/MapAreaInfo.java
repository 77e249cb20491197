package kgs.sdk;

/* Part of the stand-in for the maker's browser SDK (kgs.sdk), written from its callers in TextPage. */
/** An img with usemap, its map, or one of the map's areas. */
public class MapAreaInfo extends TagRange {
	public String tagKind;
	public int kind;
	public String href;
}
