/*
 * Holds the search and substitution settings in one shared instance, keeps the keyword,
 * replacement text and case flag in user Preferences, and shows modal SWT dialogs to edit them.
 * The constructor loads the stored values and dispose writes them back, so dispose must run for
 * edits to survive a restart. ShowSearchDialog and ShowSubstDialog copy the current fields into
 * new widgets and run a local event loop until the shell is disposed. Their handlers write the
 * fields back and set modalResult, which each method returns. ShowSearchFailed and
 * ShowNoSearchArea only show information boxes, the first quoting searchKeyword.
 */
package kgs.textpage;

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
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class SearchParams {
	/**
	 * Localized titles, labels and help text; getString throws MissingResourceException for an
	 * absent key.
	 */
	ResourceBundle rc = ResourceBundle.getBundle("kgs.textpage.Resources");

	static SearchParams uniqueInstance = null;
	/**
	 * Creates the instance on the first call and returns that same object after that, so values
	 * chosen in one dialog are the defaults of the next.
	 */
	public static SearchParams GetUniqueInstance() {
		if ( uniqueInstance == null ) uniqueInstance = new SearchParams();
		return uniqueInstance;
	}

	public static final int CMD_SearchNew       = 0;    // 新規キーワードによる検索
	public static final int CMD_SearchBefore    = 1;    // 次のキーワードで前の場所を検索
	public static final int CMD_SearchAfter     = 2;    // 次のキーワードで後を検索
	public static final int CMD_SearchFromStart = 3;    // 最初からキーワードを検索

	/**
	 * Cleared when each dialog opens and set true only when the user accepts with a non-empty
	 * keyword; each dialog method returns it.
	 */
	boolean    modalResult;

	/**
	 * These initial texts never reach the user: the constructor overwrites them from preferences
	 * with an empty-string default, so a first run starts with empty combos.
	 */
	public    String  searchKeyword = "<keyword>";
	public    boolean caseSensitive = false;            // true=>case_sensitive_search
	public    String  substKeyword  = "<Subst to>";
	/**
	 * True only after the search dialog is closed with its list-up button; reset on every
	 * ShowSearchDialog call and not persisted.
	 */
	public    boolean listUpLines   = false;
	/**
	 * Not persisted, so every run starts with CMD_SearchAfter; the radio handlers write it the
	 * moment a button is selected, before OK or Cancel is pressed.
	 */
	public    int     searchCmd     = CMD_SearchAfter;

	/**
	 * Preference node for this class's package, kgs.textpage, in the user tree; the constructor
	 * and dispose read and write the same three keys here.
	 */
	Preferences prefs = Preferences.userNodeForPackage(this.getClass());

	public SearchParams() {
		this.searchKeyword = prefs.get("searchKeyword", "");
		this.caseSensitive = prefs.getBoolean("caseSensitive", false);
		this.substKeyword = prefs.get("substKeyword", "");
	}
	/**
	 * Saves only searchKeyword, caseSensitive and substKeyword, then flushes; a
	 * BackingStoreException is caught and dropped, so the caller gets no signal that the write
	 * failed.
	 */
	public void dispose() {
		try {
			prefs.put("searchKeyword", this.searchKeyword);
			prefs.putBoolean("caseSensitive", this.caseSensitive);
			prefs.put("substKeyword", this.substKeyword);

			prefs.flush();
		} catch (BackingStoreException e) { }
	}

	/**
	 * Blocks until the modal dialog closes. Returns true only if the user accepted a non-empty
	 * keyword, which is then in searchKeyword along with caseSensitive; withListUp adds a button
	 * that also sets listUpLines.
	 */
	public boolean ShowSearchDialog(Shell parent, boolean withListUp) {
		modalResult = false;
		listUpLines = false;

		Display display = Display.getDefault();
		final Shell shell = new Shell(parent,
							  SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		shell.setSize(450, 160);
		shell.setText(rc.getString("search_newKeyword_title"));

		shell.setLayout(new GridLayout(1, true));

		// キーワード入力
		Composite keywordRow = new Composite(shell, SWT.NO_FOCUS);
		keywordRow.setLayout(new RowLayout(SWT.HORIZONTAL));
		Label label = new Label(keywordRow, SWT.NONE);
		label.setText(rc.getString("keyword_label"));
		final Combo searchCombo = new Combo(keywordRow, SWT.NONE);
		// The combo gets the previous keyword as its only entry and selects it, so that text is
		// shown ready for editing.
		searchCombo.add(searchKeyword);
		searchCombo.select(0);
		searchCombo.setSize(300, 24);

		// オプション
		Composite optionRow = new Composite(shell, SWT.NO_FOCUS);
		optionRow.setLayout(new RowLayout(SWT.HORIZONTAL));
		final Button caseSensitiveCheck = new Button(optionRow, SWT.CHECK);
		caseSensitiveCheck.setText(rc.getString("caseSensitive_button"));
		caseSensitiveCheck.setSelection(caseSensitive);

		// コンボボックスのキー選択関連
		KeyAdapter keyAdapter = new KeyAdapter() {
			// Enter and Esc are suppressed on press and acted on only on release, the call with
			// commit true, so the combo never handles them itself.
			public void keyPressed(KeyEvent event) {
                if (isKeyCommands(event, false)) event.doit = false;
            }
            public void keyReleased(KeyEvent event) {
                if (isKeyCommands(event, true)) event.doit = false;
            }
			public boolean isKeyCommands(KeyEvent event, boolean commit) {
                if (event.character == '\r' || event.character == SWT.KEYPAD_CR) {
                    if (commit) {
                    	String s = searchCombo.getText();
                    	// An empty keyword returns false, so the release is not consumed and the
                    	// dialog stays open.
                    	if ("".equals(s)) {
                    		return false;
                    	}
                    	searchKeyword = s;
                    	// The check box is read only on accept, so toggling it and then cancelling
                    	// leaves caseSensitive unchanged.
                    	caseSensitive = caseSensitiveCheck.getSelection();
                    	modalResult = true;
                    	shell.close();
                    }
                    return true;
                } else if (event.keyCode == SWT.ESC) {
                    if (commit) shell.close();
                    return true;
                }
                return false;
            }
		};
		// The same adapter also goes on the radio buttons and the list-up button, so Enter and Esc
		// act from any of them; OK and Cancel do not get it.
		searchCombo.addKeyListener(keyAdapter);
		caseSensitiveCheck.addKeyListener(keyAdapter);

		// 検索コマンドの選択
		Composite commandRow = new Composite(shell, SWT.NO_FOCUS);
		commandRow.setLayout(new RowLayout(SWT.HORIZONTAL));
		Button searchBefore = new Button(commandRow, SWT.RADIO);
		searchBefore.setText(rc.getString("before_button"));
		// Only the radio matching searchCmd starts selected; with CMD_SearchNew none of the three
		// is selected.
		searchBefore.setSelection(searchCmd == CMD_SearchBefore);
		searchBefore.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				searchCmd = CMD_SearchBefore;
			}
		});
		searchBefore.addKeyListener(keyAdapter);
		Button searchAfter = new Button(commandRow, SWT.RADIO);
		searchAfter.setText(rc.getString("after_button"));
		searchAfter.setSelection(searchCmd == CMD_SearchAfter);
		searchAfter.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				searchCmd = CMD_SearchAfter;
			}
		});
		searchAfter.addKeyListener(keyAdapter);
		Button searchFromStart = new Button(commandRow, SWT.RADIO);
		searchFromStart.setText(rc.getString("fromStart_button"));
		searchFromStart.setSelection(searchCmd == CMD_SearchFromStart);
		searchFromStart.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				searchCmd = CMD_SearchFromStart;
			}
		});
		searchFromStart.addKeyListener(keyAdapter);

		createHorizontalLine(shell);

		// ボタン類
		Composite buttonRow = new Composite(shell, SWT.NO_FOCUS);
		buttonRow.setLayout(new RowLayout(SWT.HORIZONTAL));
		final Button okButton = new Button(buttonRow, SWT.NONE);
		okButton.setText(rc.getString("ok_button"));
		// Same acceptance rule as Enter: an empty keyword is ignored and the dialog stays open.
		okButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				String s = searchCombo.getText();
				if ("".equals(s)) {
					return;
				}
				searchKeyword = s;
				caseSensitive = caseSensitiveCheck.getSelection();
                modalResult = true;
                shell.close();
			}
		});
		if (withListUp) {
			Button listUp = new Button(buttonRow, SWT.NONE);
			listUp.setText(rc.getString("listUp_button"));
			listUp.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event event) {
					String s = searchCombo.getText();
					if ("".equals(s)) {
						return;
					}
					searchKeyword = s;
					caseSensitive = caseSensitiveCheck.getSelection();
					// Same as OK but also sets listUpLines, so the caller can tell the two ways of
					// accepting apart.
					listUpLines = true;
	                modalResult = true;
	                shell.close();
				}
			});
			listUp.addKeyListener(keyAdapter);
		}
		Button cancelButton = new Button(buttonRow, SWT.NONE);
		cancelButton.setText(rc.getString("cancel_button"));
		cancelButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
                // Closing leaves modalResult false, the value set at the start of the method.
                shell.close();
			}
		});

		shell.addHelpListener(new HelpListener() {
			public void helpRequested(HelpEvent event) {
				// Help is shown only while this dialog is the active shell; a request arriving
				// while another shell is in front does nothing.
				if (display.getActiveShell() != shell) return;
				String  title = rc.getString("helpText_searchNewKeyword_title");
				String[] helpText = rc.getStringArray("helpText_searchNewKeyword");
				new HelpTree().ShowHelpTree(shell, title, helpText);
			}
		});

		// pack resizes the shell to the preferred size of its contents, replacing the earlier
		// setSize(450, 160).
		shell.pack();
		shell.open();
		shell.layout();
		// The loop dispatches events until close disposes the shell, so the method returns only
		// after a handler has run; the Brw suspend and resume calls bracket it.
		Brw.SuspendAutoRefresh();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) display.sleep();
		}
		Brw.ResumeAutoRefresh();
		return  modalResult;
	}

	/**
	 * Same flow as ShowSearchDialog with a third row for the replacement text. Accepting needs a
	 * non-empty source keyword only, so an empty replacement is stored as is; there is no list-up
	 * option here.
	 */
	public boolean ShowSubstDialog(Shell parent) {
		modalResult = false;

		Display display = Display.getDefault();
		final Shell shell = new Shell(parent,
							  SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		shell.setSize(450, 160);
		shell.setText(rc.getString("subst_text_title"));

		shell.setLayout(new GridLayout(1, true));

		// 変換元キーワード入力
		Composite keywordRow_1 = new Composite(shell, SWT.NO_FOCUS);
		keywordRow_1.setLayout(new RowLayout(SWT.HORIZONTAL));
		Label label = new Label(keywordRow_1, SWT.NONE);
		label.setText(rc.getString("substFrom_label"));
		final Combo searchCombo = new Combo(keywordRow_1, SWT.NONE);
		searchCombo.add(searchKeyword);
		searchCombo.select(0);
		searchCombo.setSize(300, 24);

		// オプション
		Composite optionRow = new Composite(shell, SWT.NO_FOCUS);
		optionRow.setLayout(new RowLayout(SWT.HORIZONTAL));
		final Button caseSensitiveCheck = new Button(optionRow, SWT.CHECK);
		caseSensitiveCheck.setText(rc.getString("caseSensitive_button"));
		caseSensitiveCheck.setSelection(caseSensitive);

		// 変換先キーワード入力
		Composite substToRow = new Composite(shell, SWT.NO_FOCUS);
		substToRow.setLayout(new RowLayout(SWT.HORIZONTAL));
		Label label_2 = new Label(substToRow, SWT.NONE);
		label_2.setText(rc.getString("substTo_label"));
		final Combo substCombo = new Combo(substToRow, SWT.NONE);
		// Like the search combo, it starts with only the previous replacement text.
		substCombo.add(substKeyword);
		substCombo.select(0);
		substCombo.setSize(300, 24);

		// コンボボックスのキー選択関連
		final KeyAdapter keyAdapter = new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
				// Only '\r' is checked here, not SWT.KEYPAD_CR as in the search dialog.
				if ( event.character == '\r' ) {
					event.doit = false;
				} else if ( event.keyCode == SWT.ESC ) {
					event.doit = false;
				}
			}
			public void keyReleased(KeyEvent event) {
                if (event.character == '\r') {
                	// doit is cleared before the empty check, so an empty keyword still consumes
                	// Enter but leaves the dialog open.
                	event.doit = false;
                	String s = searchCombo.getText();
                	if ("".equals(s)) {
                		return;
                	}
                	searchKeyword = s;
                	caseSensitive = caseSensitiveCheck.getSelection();
                	// The replacement is read only on accept, together with the source keyword and
                	// case flag.
                	substKeyword = substCombo.getText();
                	modalResult = true;
                	shell.close();
                } else if (event.keyCode == SWT.ESC) {
                	event.doit = false;
                	shell.close();
                }
            }
		};
		searchCombo.addKeyListener(keyAdapter);
		caseSensitiveCheck.addKeyListener(keyAdapter);
		substCombo.addKeyListener(keyAdapter);

		// 検索コマンドの選択
		Composite commandRow = new Composite(shell, SWT.NO_FOCUS);
		commandRow.setLayout(new RowLayout(SWT.HORIZONTAL));
		Button searchBefore = new Button(commandRow, SWT.RADIO);
		searchBefore.setText(rc.getString("before_button"));
		searchBefore.setSelection(searchCmd == CMD_SearchBefore);
		searchBefore.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				searchCmd = CMD_SearchBefore;
			}
		});
		searchBefore.addKeyListener(keyAdapter);
		Button searchAfter = new Button(commandRow, SWT.RADIO);
		searchAfter.setText(rc.getString("after_button"));
		searchAfter.setSelection(searchCmd == CMD_SearchAfter);
		searchAfter.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				searchCmd = CMD_SearchAfter;
			}
		});
		searchAfter.addKeyListener(keyAdapter);
		Button searchFromStart = new Button(commandRow, SWT.RADIO);
		searchFromStart.setText(rc.getString("fromStart_button"));
		searchFromStart.setSelection(searchCmd == CMD_SearchFromStart);
		searchFromStart.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				searchCmd = CMD_SearchFromStart;
			}
		});
		searchFromStart.addKeyListener(keyAdapter);

		createHorizontalLine(shell);// separator

		// ボタン類
		Composite buttonRow = new Composite(shell, SWT.NO_FOCUS);
		buttonRow.setLayout(new RowLayout(SWT.HORIZONTAL));
		final Button okButton = new Button(buttonRow, SWT.NONE);
		okButton.setText(rc.getString("ok_button"));
		okButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				String s = searchCombo.getText();
				if ("".equals(s)) {
					return;
				}
				searchKeyword = s;
				caseSensitive = caseSensitiveCheck.getSelection();
				// Mirrors the Enter path: the source keyword must be non-empty, and the
				// replacement may be anything.
				substKeyword = substCombo.getText();
                modalResult = true;
                shell.close();
			}
		});
		Button cancelButton = new Button(buttonRow, SWT.NONE);
		cancelButton.setText(rc.getString("cancel_button"));
		cancelButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
                shell.close();
			}
		});

		shell.addHelpListener(new HelpListener() {
			public void helpRequested(HelpEvent event) {
				if (display.getActiveShell() != shell) return;
				String  title = rc.getString("helpText_substText_title");
				String[] helpText = rc.getStringArray("helpText_substText");
				new HelpTree().ShowHelpTree(shell, title, helpText);
			}
		});

		shell.pack();
		shell.open();
		shell.layout();
		Brw.SuspendAutoRefresh();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) display.sleep();
		}
		Brw.ResumeAutoRefresh();
		return  modalResult;
	}
	private Label createHorizontalLine(Composite parent) {
		// Separator filling the grid cell horizontally, drawn between the command radios and the
		// button row.
		Label separator = new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR);
		separator.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		return	separator;
	}
	void  ShowSearchFailed(Shell shell) {
		MessageBox msgbox = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.CANCEL);
		msgbox.setText(rc.getString("textPage_title"));
		// The keyword is passed as a format argument, so a '%' inside it is inserted literally,
		// while the localized pattern itself is parsed by String.format.
		msgbox.setMessage(String.format(rc.getString("keyword_not_detected_prompt_param_str"), searchKeyword));
		msgbox.open();
	}
	void  ShowNoSearchArea(Shell shell) {
		MessageBox msgbox = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.CANCEL);
		msgbox.setText(rc.getString("textPage_title"));
		// Message from the no_search_area resource; no search fields are used.
		msgbox.setMessage(rc.getString("no_search_area"));
		msgbox.open();
	}
}
