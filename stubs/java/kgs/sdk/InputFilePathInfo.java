package kgs.sdk;

/* Part of the stand-in for the maker's browser SDK (kgs.sdk), written from its callers in TextPage. */
/** Handed to ActionCallback.getFilePath by a file input's dialog. */
public class InputFilePathInfo {
	public org.eclipse.swt.widgets.Shell parent;
	public boolean multiple;
	public String[] fileNames;
	public String folderPath;
}
