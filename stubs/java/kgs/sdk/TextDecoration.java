package kgs.sdk;

/* Part of the stand-in for the maker's browser SDK (kgs.sdk), written from its callers in TextPage. */
/**
 * The marks the browser puts around each kind of element. Area fields are {open, close, tag mark},
 * sign fields {off, on, disabled}, start/end fields {start line, end line} whose entries may be
 * null (no line). A tag mark may take one format argument (%d or %s).
 */
public class TextDecoration {
	public String[] sectionAreaDeco;
	public String[] editAreaDeco;
	public String[] passwordDeco;
	public String[] fileAreaDeco;
	public String[] linkAreaDeco;
	public String[] linkSurfix;
	public String[] buttonAreaDeco;
	public String[] checkAreaDeco;
	public String[] checkSignDeco;
	public String[] radioAreaDeco;
	public String[] radioSelectSignDeco;
	public String[] selectAreaDeco;
	public String[] itemSelectSignDeco;
	public String[] multiSelectAreaDeco;
	public String[] multiItemSelectSignDeco;
	public String[] imageAreaDeco;
	public String[] multiEditAreaDeco;
	public String[] multiFileAreaDeco;
	public String[] formAreaDeco;
	public String[] unorderedListAreaDeco;
	public String[] orderedListAreaDeco;
	public String[] definitionListAreaDeco;
	public String[] tableAreaDeco;
	public String[] mapAreaDeco;
	public String[] mapItemAreaDeco;
	public String[] frameAreaDeco;
	public String[] iframeGroupDeco;
	public String[] rubyAreaDeco;
	public String[] defRpAreaDeco;
	public int rubyInfo = 1;
}
