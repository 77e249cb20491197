/*
 * Keeps a recent-URL list in user preferences and shows a modal dialog for picking or typing a
 * URL. The constructor loads the last URL and the saved list, and add moves a URL to the newest
 * end of the list. dispose writes the last URL and up to ten newest entries back.
 * ShowOpenUrlDialog fills an editable combo from the list and runs its own event loop until the
 * dialog closes. On Enter or OK it stores the text in lastUrl and returns true, while Escape,
 * Cancel or closing the window returns false.
 */
package kgs.textpage;

import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class OpenUrl {

    // resource
    ResourceBundle rc =
        ResourceBundle.getBundle("kgs.textpage.Resources");

    /**
     * Reset to false at each dialog start; only a confirmed, non-empty entry sets it to true
     * before closing.
     */
    boolean modalResult;

    // 最後に開いたURL
    public String lastUrl = "<Url>";

    // URLリスト
    public ArrayList<String> urlList;

    // 設定UI
    SettingsUI settingsUI = null;

    // お気に入り
    public FavoritePage favorite = null;

    // 設定定義
    Preferences prefs =
        Preferences.userNodeForPackage(getClass());



    //***********************************************************************
    // [OpenUrl] -- コンストラクタ
    //***********************************************************************
    public OpenUrl() {
        this.urlList = new ArrayList<String>();

        // プリファレンスを読み込み
        lastUrl = prefs.get("last_url", "");
        // Reads exactly openUrlCount entries stored as openUrl0, openUrl1 and so on. Keys past the
        // count are ignored, so leftovers from a longer earlier save do no harm.
        int num = prefs.getInt("openUrlCount", 0);
        for(int i = 0; i < num; i++) {
            urlList.add(prefs.get(String.format("openUrl%d", i), ""));
        }
        // With no saved entries, three fixed defaults are inserted, each at index 0, so they end
        // up in reverse order of these calls. Clearing the list in the dialog saves a count of 0,
        // which brings the defaults back on the next start.
        if (num == 0) {
            urlList.add(0, "http://www.yahoo.co.jp/");
            urlList.add(0, "http://www.google.com/");
            urlList.add(0, "https://member.sapie.or.jp/login");
        }
    }//OpenUrl()


    //***********************************************************************
    // [dispose] -- 後始末
    //***********************************************************************
    public void dispose() {
        try {
            prefs.put("last_url", lastUrl);

            // URLリストの保存
            int Nmax = 10;
            int numSize = urlList.size();

            // リストサイズが最大値を超えないように調整
            if (numSize >= Nmax) {
                numSize = Nmax;
            }

            // 保存するURLの調整
            prefs.putInt("openUrlCount", numSize);

            for(int i = 0; i < numSize; i++) {
                prefs.put(
                    String.format("openUrl%d", i),
                    urlList.get((urlList.size()-numSize)+i));
            }

            // 保存
            prefs.flush();
        }
        catch(BackingStoreException ex) {}
    }//void dispose()


    //***********************************************************************
    // [ShowOpenUrlDialog] -- URLを開くダイアログを表示
    //***********************************************************************
    public boolean ShowOpenUrlDialog(final Shell parent) {
        modalResult = false;

        final Display display = Display.getDefault();
        final WinSize winSize = new WinSize(60, 40);
        winSize.SetMaxWidth(600);
        winSize.SetMaxHeight(167);

        final Shell shell =
            new Shell(parent,
                SWT.DIALOG_TRIM |
                SWT.APPLICATION_MODAL);

        shell.setLayout(new GridLayout(1, false));
        shell.setLocation(winSize.left, winSize.top);
        shell.setSize(winSize.width, winSize.height);
        shell.setText(rc.getString("openUrl_title"));

        // URL行
        Composite urlPanel = new Composite(shell, SWT.NO_FOCUS);
        urlPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        urlPanel.setLayout(new GridLayout(2, false));

        Label label = new Label(urlPanel, SWT.NONE);
        label.setText(rc.getString("url_label"));

        final Combo urlCombo = new Combo(urlPanel, SWT.NONE);

        // URLリストの登録
        for(int i = 0; i < urlList.size(); i++) {
            String u = urlList.get(i);
            // 最新のものは後ろにおく
            if (u.compareTo(lastUrl) != 0) {
                urlCombo.add(u);
            }
        }
        urlCombo.add(lastUrl);
        urlCombo.select(urlCombo.getItemCount()-1);

        urlCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // Shared by the combo and the Clear button. Enter and Escape are cancelled on both press
        // and release, but their action runs only on release.
        final KeyAdapter keyListener = new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (isKeyCommands(e, false)) {
                    e.doit = false;
                }
            }
            public void keyReleased(KeyEvent e) {
                if (isKeyCommands(e, true)) {
                    e.doit = false;
                }
            }

            //***********************************************************************
            // [isKeyCommands] -- キーコマンド
            //***********************************************************************
            public boolean isKeyCommands(KeyEvent e, boolean isRelease) {
                // 開く
                if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR ) {
                    if (isRelease) {
                        //セット
                        String url = urlCombo.getText();
                        // With empty text the release returns false and the dialog stays open.
                        if (url.isEmpty()) {
                            return false;
                        }

                        lastUrl = url;
                        modalResult = true;
                        shell.close();
                    }
                    return true;
                }
                // 中止
                else if (e.keyCode == SWT.ESC) {
                    if (isRelease) {
                        shell.close();
                    }
                    return true;
                }

                return false;
            }//boolean isKeyCommands()
        };
        urlCombo.addKeyListener(keyListener);

        // ボタン行
        Composite buttonPanel = new Composite(shell, SWT.NO_FOCUS);
        buttonPanel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        buttonPanel.setLayout(new GridLayout(2, false));

        // クリアボタン
        Button clearButton = new Button(buttonPanel, SWT.NONE);
        clearButton.setText(rc.getString("clear_button"));
        clearButton.addListener(SWT.Selection,
            new Listener() {
                public void handleEvent(Event e) {
                    MessageBox msgBox = new MessageBox(shell, SWT.ICON_QUESTION |
                        SWT.YES |
                        SWT.NO);
                    msgBox.setText(rc.getString("openUrl_title"));
                    msgBox.setMessage(rc.getString("openUrl_clear_prompt"));
                    // Any answer other than Yes leaves the list untouched.
                    if (SWT.YES != msgBox.open()) {
                        return;
                    }

                    // クリア
                    urlList = new ArrayList<String>();
                    urlCombo.removeAll();

                    urlCombo.setFocus();
                }
            });
        clearButton.addKeyListener(keyListener);

        this.createHorizontalLine(shell);

        // ボタン行
        Composite buttonPanel2 = new Composite(shell, SWT.NO_FOCUS);
        buttonPanel2.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        buttonPanel2.setLayout(new GridLayout(2, false));

        Button okButton = new Button(buttonPanel2, SWT.NONE);
        okButton.setText(rc.getString("ok_button"));
        okButton.addListener(SWT.Selection,
            new Listener() {
                public void handleEvent(Event e) {
                    //セット
                    String url = urlCombo.getText();
                    // Same commit rule as Enter: empty text is ignored and the dialog stays open.
                    if (url.isEmpty()) {
                        return;
                    }

                    lastUrl = url;
                    modalResult = true;
                    shell.close();
                }
            });

        Button cancelButton = new Button(buttonPanel2, SWT.NONE);
        cancelButton.setText(rc.getString("cancel_button"));
        cancelButton.addListener(SWT.Selection,
            new Listener() {
                public void handleEvent(Event e) {
                    shell.close();
                }
            });

        // ヘルプ
        shell.addHelpListener(new HelpListener() {
            public void helpRequested(HelpEvent e) {
                // Help is shown only while this dialog is the active shell.
                if (display.getActiveShell() != shell) {
                    return;
                }

                String title = rc.getString("helpText_openURL_title");
                String[] strs = rc.getStringArray("helpText_openURL");
                HelpTree ht = new HelpTree();
                ht.ShowHelpTree(shell, title, strs);
            }
        });

        shell.open();

        // メインループを構う
        Brw.SuspendAutoRefresh();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch())
                display.sleep();
        }
        Brw.ResumeAutoRefresh();
        // True only when a non-empty URL was confirmed; lastUrl then holds it.
        return modalResult;
    }//ShowOpenUrlDialog()


    //***********************************************************************
    // [add] -- URLリストへの追加
    //***********************************************************************
    public void add(String url) {
        // すでに登録されていたら削除する
        for(int i = 0; i < urlList.size(); i++) {
            String u = urlList.get(i);
            if (u.compareTo(url) == 0) {
                urlList.remove(i);
                break;
            }
        }

        // 末尾に追加
        urlList.add(url);
    }//void add(String url)


    //***********************************************************************
    // [createHorizontalLine] -- 水平線の生成
    //***********************************************************************
    private Label createHorizontalLine(Composite parent) {
        Label horizontalLine = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
        // The separator fills the dialog's width.
        horizontalLine.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
        return horizontalLine;
    }//createHorizontalLine()



}//class OpenUrl
