/*
 * Pairs a dialog signature with the help title and lines shown for it; shell starts null and Brw
 * sets it while a matching dialog is open.
 */
package kgs.textpage;

import org.eclipse.swt.widgets.Shell;

public class BrwHelpText {
    public String signature;
    public String helpTitle;
    public String[] helpText;
    public Shell shell;

    public BrwHelpText(String signature, String helpTitle, String[] helpText) {
        this.signature = signature;
        this.helpTitle = helpTitle;
        this.helpText = helpText;
        this.shell = null;
    }
}
