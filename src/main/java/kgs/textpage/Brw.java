/*
 * Keeps one lazily created JavaBrowser shared by the program and forwards title, URL and
 * auto-refresh calls to it; before it exists these return "" or do nothing. It also ties dialog
 * signatures to help text. onOpenUI binds an opening shell to an entry, looking in brwHelpList
 * before the built-in table, and a null shell unbinds that signature. SetHelpText swaps in an
 * entry set by the application, which onOpenUI then prefers. OnHelp runs from each shell's help
 * listener and shows the entry bound to the active shell.
 */
package kgs.textpage;

import java.util.ArrayList;
import java.util.ResourceBundle;

import kgs.sdk.JavaBrowser;

import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class Brw {
    static ResourceBundle rc = ResourceBundle.getBundle("kgs.textpage.Resources");
    static JavaBrowser brw = null;

    /**
     * useHttpClient only takes effect on the first call; later calls return the existing browser
     * whatever they pass.
     */
    public static JavaBrowser UniqueInstance(boolean useHttpClient) {
        if (brw == null) {
            brw = new JavaBrowser(useHttpClient);
        }
        return brw;
    }

    public static String GetPageTitle() {
        if (brw != null) {
            return brw.getPageTitle();
        }
        return "";
    }

    public static String GetURL() {
        if (brw != null) {
            return brw.getURL();
        }
        return "";
    }

    public static void SuspendAutoRefresh() {
        if (brw != null) {
            brw.suspendAutoRefresh();
        }
    }

    public static void ResumeAutoRefresh() {
        if (brw != null) {
            brw.resumeAutoRefresh();
        }
    }

    // ヘルプテキスト
    static BrwHelpText[] brwHelpTexts = new BrwHelpText[] {
        new BrwHelpText("single_file", rc.getString("helpText_standardSingleFileDialog_title"), rc.getStringArray("helpText_standardSingleFileDialog")),
        new BrwHelpText("multi_file", rc.getString("helpText_standardMultiFileDialog_title"), rc.getStringArray("helpText_standardMultiFileDialog")),
        new BrwHelpText("single_edit", rc.getString("helpText_standardSingleEditDialog_title"), rc.getStringArray("helpText_standardSingleEditDialog")),
        new BrwHelpText("password", rc.getString("helpText_standardPasswordDialog_title"), rc.getStringArray("helpText_standardPasswordDialog")),
        new BrwHelpText("multi_edit", rc.getString("helpText_standardMultiEditDialog_title"), rc.getStringArray("helpText_standardMultiEditDialog")),
        new BrwHelpText("form", rc.getString("helpText_standardFormDialog_title"), rc.getStringArray("helpText_standardFormDialog")),
    };

    // 画面とヘルプテキストの関連付け
    static ArrayList<BrwHelpText> brwHelpList = new ArrayList<BrwHelpText>();

    // 新しい画面が表示された
    public static void onOpenUI(String signature, Shell shell) {
        // A non-null shell means the dialog with this signature opened; null means it closed, and
        // every list entry for the signature is dropped below.
        if (shell != null) {
            // A listener is added on every open, and help is resolved at request time from
            // whichever shell is active.
            shell.addHelpListener(new HelpListener() {
                public void helpRequested(HelpEvent e) {
                    OnHelp();
                }
            });
            for (BrwHelpText o : brwHelpList) {
                if (o.signature.equals(signature)) {
                    // 設定済みヘルプを使用する
                    // ※アプリでSetHelpTextを使用してヘルプテキストを自由に設定することができるようにするため
                    o.shell = shell;
                    return;
                }
            }
            // Built-in entries are the same objects on every open, so an entry goes back into the
            // list only after the close branch has removed it.
            for (BrwHelpText o : brwHelpTexts) {
                if (o.signature.equals(signature)) {
                    o.shell = shell;
                    brwHelpList.add(o);
                    return;
                }
            }
            return;
        }
        // i steps back after each removal so the element shifted into slot i is also checked.
        for (int i = 0; i < brwHelpList.size(); i++) {
            if (brwHelpList.get(i).signature.equals(signature)) {
                BrwHelpText o = brwHelpList.remove(i);
                o.shell = null;
                i = i - 1;
            }
        }
    }

    /**
     * Drops all entries for the signature, then adds a fresh one with no shell, which onOpenUI
     * attaches because it searches the list first. Always returns true.
     */
    public static boolean SetHelpText(String signature, String title, String[] helpTexts) {
        for (int i = 0; i < brwHelpList.size(); i++) {
            if (brwHelpList.get(i).signature.equals(signature)) {
                BrwHelpText o = brwHelpList.remove(i);
                o.shell = null;
                i = i - 1;
            }
        }
        BrwHelpText o = new BrwHelpText(signature, title, helpTexts);
        brwHelpList.add(o);
        return true;
    }

    protected static void OnHelp() {
        // Shells are compared by identity; only the first entry bound to the active shell is
        // shown, and nothing happens when none is.
        Shell currentShell = Display.getDefault().getActiveShell();
        for (BrwHelpText o : brwHelpList) {
            if (o.shell != currentShell) {
                continue;
            }
            HelpTree ht = new HelpTree();
            String helpTitle = o.helpTitle;
            String[] helpText = o.helpText;
            ht.ShowHelpTree(o.shell, helpTitle, helpText);
            break;
        }
    }
}
