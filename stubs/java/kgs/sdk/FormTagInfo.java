package kgs.sdk;

/* Part of the stand-in for the maker's browser SDK (kgs.sdk), written from its callers in TextPage. */
/** A form of the page; form is the handle for JavaBrowser.clickForm. */
public class FormTagInfo extends TagRange {
	public Object form;
	public boolean isSingleButtonForm;
}
