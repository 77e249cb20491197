/*
 * Lifecycle calls for a native braille conversion library, plus flushing its conversion settings
 * and showing a settings dialog.
 */
package kgs.misctextpage;

import org.eclipse.swt.widgets.Shell;

public interface CallVBC {
	boolean Init();
	boolean Term();
	boolean Start(Shell shell, int[] nColumns, int[] nLines);
	boolean OnInitDlg(Shell shell);
	boolean End();
	void FlushConvSettings();
	boolean ShowConversionSettingsUI(Shell parentShell);
}
