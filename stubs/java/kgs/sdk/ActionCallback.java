package kgs.sdk;

import org.eclipse.swt.widgets.Shell;

/* Part of the stand-in for the maker's browser SDK (kgs.sdk), written from its callers in TextPage. */
/** What the browser asks of and tells the program. */
public interface ActionCallback {
	boolean queryOpenUI(String name);

	void onOpenUI(String name, Shell uiShell);

	void onAutoRefresh(int code);

	String getSaveFilePath(String proposedFileName, long contentLength);

	boolean getFilePath(InputFilePathInfo info);

	void onProcessing(String action, int percentage);
}
