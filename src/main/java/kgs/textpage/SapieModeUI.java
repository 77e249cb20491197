/*
 * Builds the modal SWT dialogs of a tool that searches a library service and manages the
 * downloaded DAISY and braille data. OpenMainDialog creates the main window and returns it already
 * open, and the caller then runs MessageLoop until that window is disposed. The main window's
 * buttons start a search through the main window object or open a list dialog for one data kind.
 * Each list dialog runs its own nested event loop, and its copy actions open a nested drive dialog
 * that hands the chosen target to CopyTools. Listing, clipboard, deletion and drive lookup all go
 * through the shared SapieUtil, while the fields list, combo and activeDrive carry widget and
 * drive state between these dialogs.
 */
package kgs.textpage;

import java.io.File;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 *
 * サピエ図書館を制御する！
 */
public class SapieModeUI {

	// リソースバンドルを設定する。
	ResourceBundle rc = ResourceBundle.getBundle("kgs.textpage.Resources");

	/**
	 * Collaborators shared by every dialog here: mainWindow runs the search, sapieUtil fills lists
	 * and copies or deletes data, display is set by OpenMainDialog and read by MessageLoop, and
	 * copyTools performs the folder copy to the chosen drive.
	 */
	TextPage	mainWindow;
	Text		text;
	SapieUtil	sapieUtil;
	Display		display;
	CopyTools	copyTools;
	// 前回コピーに使ったドライブ
	String		activeDrive = null;

	/**
	 * Keeps the two collaborators and creates the one CopyTools used by every later copy; no
	 * widget exists until OpenMainDialog runs.
	 */
	public SapieModeUI(TextPage mainWindow, SapieUtil sapieUtil) {
		this.mainWindow = mainWindow;
		this.sapieUtil = sapieUtil;
		copyTools = new CopyTools();
	}

	// メインダイアログ
	String	mainDialog_helpTitle = "サピエ図書館検索ツール メインウィンドウ";
	/**
	 * Passed unchanged to HelpTree when help is requested on the main window; each element becomes
	 * one line of the help text.
	 */
	String[] mainDialog_helpBody = {
			"このプログラムは、インターネットでサピエ図書館に接続し、デイジーデータや点字データをダウンロードします。",
			"このウィンドウには、以下のボタンがあります。",
			"タブキーで目的のボタンに移動し、エンターキーで実行してください。",
			"（サピエ図書館を検索）ボタン",
			"\tサピエ図書館に接続して、デイジーデータや点字データを検索します。",
			"\tダウンロードしたデータは、自動的に解凍されて、あなたのユーザーフォルダ内の「サピエデータ(TextPage)」というフォルダに入ります。",
			"（デイジーデータ一覧）ボタン",
			"\tダウンロード済みのデイジーデータを一覧表示します。",
			"\tここから、デイジーデータのコピーや削除の操作ができます。",
			"（点字データ一覧）ボタン",
			"\tダウンロード済みの点字データを一覧表示します。",
			"\tここから、点字データのコピーや削除の操作ができます。",
			"\tまた、点字ファイルを従来のブレイルメモシリーズ機器に送信することもできます。",
			"（バージョン情報）ボタン",
			"\tこのプログラムのバージョン情報を表示します。",
			"\tまた、このプログラムで利用しているオープンソースリソースと、それらのライセンス情報の保存場所を説明しています。",
			"（プログラムの終了）ボタン",
			"\tこのプログラムを終了します。",
			"--------",
			"ヘルプメッセージの終わりです。エスケープキーを押すと、この表示を閉じます。"
	};

	/**
	 * Reassigned by each list dialog and each drive dialog as it opens, and the listeners read
	 * these fields when an event arrives, so they act on the widget of the most recently opened
	 * dialog of that kind.
	 */
	List	list;
	Combo	combo;

	/**
	 * Builds the main window and returns it open without running an event loop, so the caller must
	 * follow with MessageLoop; it also sets the display field that MessageLoop depends on.
	 */
	public Shell OpenMainDialog(Shell parentShell) {

		display = Display.getDefault();
		WinSize size = new WinSize(80, 60);

		Shell shell = new Shell(parentShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		// The main window keeps this fixed size because it is never packed, unlike the other
		// dialogs.
		shell.setSize(360, 196);
		shell.setText("サピエ図書館検索ツール メインウィンドウ");
		shell.setLayout(new GridLayout(1, true));
		// Stores this shell in sapieUtil.mainFrame, so SapieUtil code can reach the main window.
		sapieUtil.mainFrame = shell;

		// MainDialogの設定
		text = new Text(shell, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		text.setText("");
		// The text widget is created hidden and read-only, with input capped at 65536 characters.
		text.setTextLimit(65536);
		text.setEditable(false);
		text.setVisible(false);

		// 第一ライン
		Composite serialComposite1 = new Composite(shell, SWT.NO_FOCUS);
		RowLayout rowLayout1 = new RowLayout(SWT.HORIZONTAL);
		serialComposite1.setLayout(rowLayout1);

		// サピエ図書館を検索ボタン
		Button searchSapieButton = new Button(serialComposite1, SWT.NONE);
		searchSapieButton.setText("サピエ図書館を検索(&S)");
		searchSapieButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// The counters are cleared before the search, so the checks below see only what
				// this search adds to them.
				sapieUtil.newDaisyDataCount = 0;
				sapieUtil.newBrlDataCount = 0;
				mainWindow.SapieModeSearch();
				// A list opens only when exactly one kind received new data. For example, 2 DAISY
				// and 0 braille opens the DAISY list, and 0 and 3 opens the braille list. 2 and 3,
				// or 0 and 0, leave the main window as it is.
				if(sapieUtil.newDaisyDataCount > 0 && sapieUtil.newBrlDataCount == 0) {
					ShowDaisyDataDialog(shell);
				}else if(sapieUtil.newDaisyDataCount == 0 && sapieUtil.newBrlDataCount > 0) {
					ShowBrlDataDialog(shell);
				}
			}
		});

		// デイジーデータ一覧ボタン
		Button showDaisyDataButton = new Button(serialComposite1, SWT.NONE);
		showDaisyDataButton.setText("デイジーデータ一覧(&D)");
		showDaisyDataButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				ShowDaisyDataDialog(shell);
			}
		});

		// 第二ライン
		Composite serialComposite2 = new Composite(shell, SWT.NO_FOCUS);
		RowLayout rowLayout2 = new RowLayout(SWT.HORIZONTAL);
		serialComposite2.setLayout(rowLayout2);

		// 点字データ一覧ボタン
		Button showBrlDataButton = new Button(serialComposite2, SWT.NONE);
		showBrlDataButton.setText("点字データ一覧(&B)");
		showBrlDataButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				ShowBrlDataDialog(shell);
			}
		});

		// バージョン情報ボタン
		Button versionButton = new Button(serialComposite2, SWT.NONE);
		versionButton.setText("バージョン情報(&A)");
		versionButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				HelpTree helpTree = new HelpTree();
				// getStringArray needs the bundle entry to be a String[], so Resources must be a
				// class-based bundle rather than a properties file; a missing key throws
				// MissingResourceException.
				helpTree.ShowHelpTree(shell, rc.getString("sapieToolVersionTitle"), rc.getStringArray("sapieToolVersionBody"));
			}
		});

		// 第三ライン
		Composite serialComposite3 = new Composite(shell, SWT.NO_FOCUS);
		RowLayout rowLayout3 = new RowLayout(SWT.HORIZONTAL);
		serialComposite3.setLayout(rowLayout3);

		// プログラムの終了ボタン
		Button xButton = new Button(serialComposite3, SWT.NONE);
		xButton.setText("プログラムの終了(&X)");
		xButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				shell.close();
			}
		});

		// ヘルプを開く
		shell.addHelpListener(new HelpListener() {
		public void helpRequested(HelpEvent event) {
				// Ignores the request unless this shell is the active one, so only the dialog the
				// user is in opens its help.
				if(display.getActiveShell() != shell) {
					return;
				}
				HelpTree helpTree = new HelpTree();
				helpTree.ShowHelpTree(shell, mainDialog_helpTitle, mainDialog_helpBody);
		    }
		});

		shell.open();
		shell.layout();
		size.Centering(shell);
		return shell;
	}

	// ダイアログの繰り返しのお仕事
	public boolean MessageLoop(Shell shell) {
		// Pumps events on the display saved by OpenMainDialog, sleeping when none is queued, until
		// the shell is disposed. OpenMainDialog must have run first to set display. Once the loop
		// ends the method returns false.
		while (!shell.isDisposed()) {
				if (!display.readAndDispatch())
					display.sleep();
		}
		return false;
	}



	// サピエデータダイアログ

	// デイジーデータ一覧ダイアログ
	String	showDaisyDataDialog_helpTitle = "デイジーデータ一覧";
	/**
	 * Help lines for the DAISY list dialog, shown through HelpTree in the same way as the main
	 * window's help.
	 */
	String[] showDaisyDataDialog_helpBody = {
			"このウィンドウには、ダウンロードしたデイジーデータのリストと、以下のボタンがあります。",
			"デイジーデータを選択してから、タブキーで目的のボタンに移動し、エンターキーで実行してください。",
			"（選択したドライブのアプリフォルダにコピーする）ボタン",
			"\tアプリフォルダは、ブレイルメモスマートでデータの種類ごとに定めているフォルダの名前です。",
			"\tデイジーデータのアプリフォルダは、BMS_DaisyDataです。",
			"\tSDカードやＵＳＢメモリーの中の、アプリフォルダにデータをコピーしておくと、データを対応するプログラムから簡単に開くことができます。",
			"\tまず、コピーしたい先の記憶メディアをパソコンに接続してください。",
			"\tその後、コピーしたいデータを選択してから、このボタンを押してください。すると、ドライブの選択に進みます。",
			"（クリップボードにコピーする）ボタン",
			"\tデイジーデータをクリップボードにコピーします。",
			"\tコピーしたいデータを選択してから、このボタンを押してください。",
			"（データを削除する）ボタン",
			"\tデイジーデータをパソコンから削除します。",
			"\t削除したいデータを選択してから、このボタンを押してください。",
			"--------",
			"ヘルプメッセージの終わりです。エスケープキーを押すと、この表示を閉じます。"
	};
	/**
	 * Shows downloaded DAISY data in a multi-select list and blocks in its own event loop until
	 * the dialog is gone. If SetDaisyDataList finds no entries, it shows an information box,
	 * disposes the unopened shell and returns at once. Both exits return false, so the result
	 * carries no outcome.
	 */
	public boolean ShowDaisyDataDialog(Shell parentShell) {

		// This local display shadows the field, so this dialog does not depend on OpenMainDialog
		// having set it.
		Display display = Display.getDefault();
		WinSize size = new WinSize(80, 60);

		Shell shell = new Shell(parentShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		// This size is replaced by the preferred size when shell.pack() runs before opening.
		shell.setSize(560, 360);
		shell.setText("デイジーデータ一覧");
		shell.setLayout(new GridLayout(1, true));

		// 第一ライン
		Composite serialComposite1 = new Composite(shell, SWT.NO_FOCUS);
		RowLayout rowLayout1 = new RowLayout(SWT.HORIZONTAL);
		serialComposite1.setLayout(rowLayout1);

		// リストのラベル
		Label listLabel = new Label(serialComposite1, SWT.NONE);
		listLabel.setText("デイジーデータ:");

		// デイジーデータ一覧list
		list = new List(serialComposite1, SWT.BORDER | SWT.MULTI);
		list.setLayoutData(new RowData(320, 300));
		// SetDaisyDataList fills the list and returns a count, where zero or less means nothing to
		// show. The box is parented to parentShell because this dialog's own shell was never
		// opened.
		if(sapieUtil.SetDaisyDataList(list) <= 0) {
			MessageBox messageBox = new MessageBox(parentShell, SWT.ICON_INFORMATION | SWT.OK);
			messageBox.setText("デイジーデータ一覧");
			messageBox.setMessage("デイジーデータがダウンロードされていません。\r\n「サピエ図書館を検索」ボタンから、データをダウンロードしてください。");
			messageBox.open();
			shell.dispose();
			return false;
		}

		// 第二ライン
		Composite serialComposite2 = new Composite(shell, SWT.NO_FOCUS);
		RowLayout rowLayout2 = new RowLayout(SWT.HORIZONTAL);
		serialComposite2.setLayout(rowLayout2);

		// 選択したドライブのアプリフォルダにコピーするボタン
		Button appliCopyButton = new Button(serialComposite2, SWT.NONE);
		appliCopyButton.setText("選択したドライブのアプリフォルダにコピーする(&A)");
		appliCopyButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// GetItemPath yields the paths of the selected items; with a null or empty result
				// the button does nothing.
				String[] pathList = sapieUtil.GetItemPath(list);
				if(pathList == null || pathList.length <= 0) {
					return;
				}
				// Opens the drive dialog for the DAISY folder. That call blocks in its own loop,
				// so focus returns to the list only after the drive dialog closes.
				ShowCopyToAppliFolderDialog(shell, pathList, "BMS_DaisyData");
				list.setFocus();
			}
		});

		// クリップボードにコピーするボタン
		Button clipboardCopyButton = new Button(serialComposite2, SWT.NONE);
		clipboardCopyButton.setText("クリップボードにコピーする(&C)");
		clipboardCopyButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				String[] pathList = sapieUtil.GetItemPath(list);
				if(pathList == null || pathList.length <= 0) {
					return;
				}
				// クリップボードへデータを転送する。
				if(sapieUtil.CopyFileToClipboard(pathList)) {
					// The report appears only when CopyFileToClipboard returns true; with three
					// items selected it states a count of 3.
					MessageBox messageBox = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
					messageBox.setText("デイジーデータ一覧");
					messageBox.setMessage(String.format("%d個のデータを、クリップボードにコピーしました。", pathList.length));
					messageBox.open();
				}
				list.setFocus();
			}
		});

		// 第三ライン
		Composite serialComposite3 = new Composite(shell, SWT.NO_FOCUS);
		RowLayout rowLayout3 = new RowLayout(SWT.HORIZONTAL);
		serialComposite3.setLayout(rowLayout3);

		// データを削除するボタン
		Button deleteButton = new Button(serialComposite3, SWT.NONE);
		deleteButton.setText("データを削除する(&D)");
		deleteButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				String[] pathList = sapieUtil.GetItemPath(list);
				if(pathList == null || pathList.length <= 0) {
					return;
				}

				// A single selection is named by File.getName, the last path segment, so a path
				// ending in /book1 shows book1; several selections show only their count.
				MessageBox messageBox = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
				int i = 0;
				if(pathList.length == 1) {
					messageBox.setText("デイジーデータの削除の確認");
					File file = new File(pathList[0]);
					String title = file.getName();
					messageBox.setMessage(String.format("デイジーデータ %sを削除してよろしいですか？", title));
					i = messageBox.open();
				}else {
					messageBox.setText("デイジーデータの削除の確認");
					messageBox.setMessage(String.format("選択されている%d個のデータを削除してよろしいですか？", pathList.length));
					i = messageBox.open();
				}
				// Any answer but Yes, including closing the box, cancels the delete and puts focus
				// back on the list.
				if(i != SWT.YES) {
					list.setFocus();
					return;
				}
				// After the folders are deleted, the list is cleared and rebuilt from
				// SetDaisyDataList so it matches what remains on disk; if nothing remains, the
				// dialog closes itself.
				sapieUtil.DeleteFolders(pathList);
				sapieUtil.DeleteSelectedListItem(list);
				list.removeAll();
				if(sapieUtil.SetDaisyDataList(list) <= 0) {
					shell.close();
				}else {
					list.setFocus();
				}
			}
		});

		// キーイベント　ディレクトリ一覧
		KeyAdapter keyAdapter = new KeyAdapter() {
			// Both press and release go through isKeyCommands. A true result sets doit to false,
			// so the list does not also apply its own handling of Enter or Delete.
			public void keyPressed(KeyEvent event) {
				// コントロールキー
				if(isKeyCommands(event, false)) {
					event.doit = false;
				}
			}
			public void keyReleased(KeyEvent event) {
				// コントロールキー
				if(isKeyCommands(event, true)) {
					event.doit = false;
				}
			}
			// Enter, or keypad Enter, and Delete act only on key release; on press they are just
			// reported as handled, so one keystroke runs its command once. Any other key returns
			// false and keeps its normal list behavior.
			public boolean isKeyCommands(KeyEvent event, boolean flgKeyUp) {
				if(event.character == SWT.CR || event.character == SWT.KEYPAD_CR ) {
					if(flgKeyUp) {
						// Enter is the keyboard form of the copy button and opens the drive dialog
						// for the selection.
						String[] pathList = sapieUtil.GetItemPath(list);
						if(pathList == null) {
							return true;
						}
						ShowCopyToAppliFolderDialog(shell, pathList, "BMS_DaisyData");
						list.setFocus();
					}
					return true;
				}else {
					if(event.keyCode == SWT.DEL) {
						if(flgKeyUp) {
							// Delete repeats the delete button's steps: it confirms, deletes,
							// rebuilds the list and closes the dialog when the list is empty.
							String[] pathList = sapieUtil.GetItemPath(list);
							if(pathList == null || pathList.length <= 0) {
								return true;
							}
							MessageBox messageBox = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
							int i = 0;
							if(pathList.length == 1) {
								messageBox.setText("デイジーデータの削除の確認");
								File file = new File(pathList[0]);
								String title = file.getName();
								messageBox.setMessage(String.format("デイジーデータ %sを削除してよろしいですか？", title));
								i = messageBox.open();
							}else {
								messageBox.setText("デイジーデータの削除の確認");
								messageBox.setMessage(String.format("選択されている%d個のデータを削除してよろしいですか？", pathList.length));
								i = messageBox.open();
							}
							if(i != SWT.YES) {
								list.setFocus();
							}else {
								sapieUtil.DeleteFolders(pathList);
								sapieUtil.DeleteSelectedListItem(list);
								list.removeAll();
								if(sapieUtil.SetDaisyDataList(list) <= 0) {
									shell.close();
								}else {
									list.setFocus();
								}
							}
						}
						return true;
					}
				}
				return false; // キーを処理しなかったら、falseを返す。
			}
		};
		// キーリスナを登録
		list.addKeyListener(keyAdapter);

		// 第四ライン
		Composite serialComposite4 = new Composite(shell, SWT.NO_FOCUS);
		RowLayout rowLayout4 = new RowLayout(SWT.HORIZONTAL);
		serialComposite4.setLayout(rowLayout4);

		// 戻るQキー
		Button xButton = new Button(serialComposite4, SWT.NONE);
		xButton.setText("戻る(&Q)");
		xButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				shell.close();
			}
		});

		// ヘルプを開く
		shell.addHelpListener(new HelpListener() {
		public void helpRequested(HelpEvent event) {
				if(display.getActiveShell() != shell) {
					return;
				}
				HelpTree helpTree = new HelpTree();
				helpTree.ShowHelpTree(shell, showDaisyDataDialog_helpTitle, showDaisyDataDialog_helpBody);
		    }
		});

		// pack() sizes the shell to its contents, overriding the earlier setSize, before Centering
		// places it.
		shell.pack();
		shell.open();
		shell.layout();
		size.Centering(shell);

		// The nested loop keeps this method blocked until the dialog is disposed by Back, by the
		// window close, or by a delete that empties the list.
		while (!shell.isDisposed()) {
				if (!display.readAndDispatch())
					display.sleep();
		}
		return false;
	}

	// 点字データ一覧ダイアログ
	String	showBrlDataDialog_helpTitle = "点字データ一覧";
	/**
	 * Help lines for the braille list dialog, which also describe the extra send button it offers.
	 */
	String[] showBrlDataDialog_helpBody = {
			"このウィンドウには、ダウンロードした点字データのリストと、以下のボタンがあります。",
			"点字データを選択してから、タブキーで目的のボタンに移動し、エンターキーで実行してください。",
			"（選択したドライブのアプリフォルダにコピーする）ボタン",
			"\tアプリフォルダは、ブレイルメモスマートでデータの種類ごとに定めているフォルダの名前です。",
			"\t点字データのアプリフォルダは、BMS_BrlDataです。",
			"\tSDカードやＵＳＢメモリーの中の、アプリフォルダにデータをコピーしておくと、データを対応するプログラムから簡単に開くことができます。",
			"\tまず、コピーしたい先の記憶メディアをパソコンに接続してください。",
			"\tその後、コピーしたいデータを選択してから、このボタンを押してください。すると、ドライブの選択に進みます。",
			"（クリップボードにコピーする）ボタン",
			"\t点字データをクリップボードにコピーします。",
			"\tコピーしたいデータを選択してから、このボタンを押してください。",
			"（BMTermで送信する）ボタン",
			"\t点字データを、通信ポートからブレイルメモシリーズ機器に送信します。",
			"\t送信したいデータを選択してから、このボタンを押してください。",
			"\tすると、データ内のファイル一覧が開き、ブレイルメモシリーズ機器に送信するファイルを選択できます。",
			"\tまた、点字ファイルをパソコン上で開いて読むこともできます。",
			"（データを削除する）ボタン",
			"\t点字データをパソコンから削除します。",
			"\t削除したいデータを選択してから、このボタンを押してください。",
			"--------",
			"ヘルプメッセージの終わりです。エスケープキーを押すと、この表示を閉じます。"
	};
	/**
	 * Braille counterpart of the DAISY list dialog: it uses SetBrlDataList and the BMS_BrlData
	 * folder and adds a button that hands a selection to RunBmTerm. It blocks in its own loop and
	 * returns false on both exits.
	 */
	public boolean ShowBrlDataDialog(Shell parentShell) {

		Display display = Display.getDefault();
		WinSize size = new WinSize(80, 60);

		Shell shell = new Shell(parentShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setSize(560, 360);
		shell.setText("点字データ一覧");
		shell.setLayout(new GridLayout(1, true));

		// 第一ライン
		Composite serialComposite1 = new Composite(shell, SWT.NO_FOCUS);
		RowLayout rowLayout1 = new RowLayout(SWT.HORIZONTAL);
		serialComposite1.setLayout(rowLayout1);

		// リストのラベル
		Label listLabel = new Label(serialComposite1, SWT.NONE);
		listLabel.setText("点字データ:");

		// 点字データ一覧list
		list = new List(serialComposite1, SWT.BORDER | SWT.MULTI);
		list.setLayoutData(new RowData(320, 300));
		// As in the DAISY dialog, a count of zero or less ends at once with a notice on the
		// parent, because this shell is never opened.
		if(sapieUtil.SetBrlDataList(list) <= 0) {
			MessageBox messageBox = new MessageBox(parentShell, SWT.ICON_INFORMATION | SWT.OK);
			messageBox.setText("点字データ一覧");
			messageBox.setMessage("点字データがダウンロードされていません。\r\n「サピエ図書館を検索」ボタンから、データをダウンロードしてください。");
			messageBox.open();
			shell.dispose();
			return false;
		}

		// 第二ライン
		Composite serialComposite2 = new Composite(shell, SWT.NO_FOCUS);
		RowLayout rowLayout2 = new RowLayout(SWT.HORIZONTAL);
		serialComposite2.setLayout(rowLayout2);

		// 選択したドライブのアプリフォルダにコピーするボタン
		Button appliCopyButton = new Button(serialComposite2, SWT.NONE);
		appliCopyButton.setText("選択したドライブのアプリフォルダにコピーする(&A)");
		appliCopyButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				String[] pathList = sapieUtil.GetItemPath(list);
				if(pathList == null || pathList.length <= 0) {
					return;
				}
				// Opens the drive dialog for the braille folder; focus returns to the list once
				// that nested dialog closes.
				ShowCopyToAppliFolderDialog(shell, pathList, "BMS_BrlData");
				list.setFocus();
			}
		});

		// クリップボードにコピーするボタン
		Button clipboardCopyButton = new Button(serialComposite2, SWT.NONE);
		clipboardCopyButton.setText("クリップボードにコピーする(&C)");
		clipboardCopyButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				String[] pathList = sapieUtil.GetItemPath(list);
				if(pathList == null || pathList.length <= 0) {
					return;
				}
				// クリップボードへデータを転送する。
				if(sapieUtil.CopyFileToClipboard(pathList)) {
					MessageBox messageBox = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
					messageBox.setText("点字データ一覧");
					messageBox.setMessage(String.format("%d個のデータを、クリップボードにコピーしました。", pathList.length));
					messageBox.open();
				}
				list.setFocus();
			}
		});

		// 第三ライン
		Composite serialComposite3 = new Composite(shell, SWT.NO_FOCUS);
		RowLayout rowLayout3 = new RowLayout(SWT.HORIZONTAL);
		serialComposite3.setLayout(rowLayout3);

		// BMTermで送信するボタン
		Button bmTermButton = new Button(serialComposite3, SWT.NONE);
		bmTermButton.setText("BMTermで送信する(&B)");
		bmTermButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				String[] pathList = sapieUtil.GetItemPath(list);
				if(pathList == null || pathList.length <= 0) {
					return;
				}
				// Only the first selected path is passed, so with three items selected only
				// pathList[0] goes to RunBmTerm. The list dialog then closes, ending its loop.
				sapieUtil.RunBmTerm(pathList[0]);
				shell.close();
			}
		});

		// データを削除するボタン
		Button deleteButton = new Button(serialComposite3, SWT.NONE);
		deleteButton.setText("データを削除する(&D)");
		deleteButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				String[] pathList = sapieUtil.GetItemPath(list);
				if(pathList == null || pathList.length <= 0) {
					return;
				}
				int i = 0;
				// Same confirmation rule as the DAISY delete: one item is named by its last path
				// segment, and several are given as a count.
				MessageBox messageBox = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
				if(pathList.length == 1) {
					messageBox.setText("点字データの削除の確認");
					File file = new File(pathList[0]);
					String title = file.getName();
					messageBox.setMessage(String.format("点字データ %sを削除してよろしいですか？", title));
					i = messageBox.open();
				}else {
					messageBox.setText("点字データの削除の確認");
					messageBox.setMessage(String.format("選択されている%d個のデータを削除してよろしいですか？", pathList.length));
					i = messageBox.open();
				}
				if(i != SWT.YES) {
					list.setFocus();
					return;
				}
				sapieUtil.DeleteFolders(pathList);
				sapieUtil.DeleteSelectedListItem(list);
				list.removeAll();
				// The list is rebuilt from SetBrlDataList after deletion, and the dialog closes
				// when no braille data is left.
				if(sapieUtil.SetBrlDataList(list) <= 0) {
					shell.close();
				}else {
					list.setFocus();
				}
			}
		});

		// キーイベント　ディレクトリ一覧
		KeyAdapter keyAdapter = new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
				// コントロールキー
				if(isKeyCommands(event, false)) {
					event.doit = false;
				}
			}
			public void keyReleased(KeyEvent event) {
				// コントロールキー
				if(isKeyCommands(event, true)) {
					event.doit = false;
				}
			}
			// Same key rules as the DAISY list: Enter opens the drive dialog and Delete confirms
			// and deletes, each on release, while both keys are swallowed on press.
			public boolean isKeyCommands(KeyEvent event, boolean flgKeyUp) {
				if(event.character == SWT.CR || event.character == SWT.KEYPAD_CR ) {
					if(flgKeyUp) {
						String[] pathList = sapieUtil.GetItemPath(list);
						if(pathList == null) {
							return true;
						}
						ShowCopyToAppliFolderDialog(shell, pathList, "BMS_BrlData");
						list.setFocus();
					}
					return true;
				}else {
					if(event.keyCode == SWT.DEL) {
						if(flgKeyUp) {
							String[] pathList = sapieUtil.GetItemPath(list);
							if(pathList == null || pathList.length <= 0) {
								return true;
							}
							int i = 0;
							MessageBox messageBox = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
							if(pathList.length == 1) {
								messageBox.setText("点字データの削除の確認");
								File file = new File(pathList[0]);
								String title = file.getName();
								messageBox.setMessage(String.format("点字データ %sを削除してよろしいですか？", title));
								i = messageBox.open();
							}else {
								messageBox.setText("点字データの削除の確認");
								messageBox.setMessage(String.format("選択されている%d個のデータを削除してよろしいですか？", pathList.length));
								i = messageBox.open();
							}
							if(i != SWT.YES) {
								list.setFocus();
							}else {
								sapieUtil.DeleteFolders(pathList);
								sapieUtil.DeleteSelectedListItem(list);
								list.removeAll();
								// When the rebuilt list is empty the dialog closes, which ends the
								// nested loop below.
								if(sapieUtil.SetBrlDataList(list) <= 0) {
									shell.close();
								}else {
									list.setFocus();
								}
							}
						}
						return true;
					}
				}
				return false; // キーを処理しなかったら、falseを返す。
			}
		};
		// キーリスナを登録
		list.addKeyListener(keyAdapter);

		// 第四ライン
		Composite serialComposite4 = new Composite(shell, SWT.NO_FOCUS);
		RowLayout rowLayout4 = new RowLayout(SWT.HORIZONTAL);
		serialComposite4.setLayout(rowLayout4);

		// 戻るQキー
		Button xButton = new Button(serialComposite4, SWT.NONE);
		xButton.setText("戻る(&Q)");
		xButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				shell.close();
			}
		});

		// ヘルプを開く
		shell.addHelpListener(new HelpListener() {
		public void helpRequested(HelpEvent event) {
				if(display.getActiveShell() != shell) {
					return;
				}
				HelpTree helpTree = new HelpTree();
				helpTree.ShowHelpTree(shell, showBrlDataDialog_helpTitle, showBrlDataDialog_helpBody);
		    }
		});

		// pack() replaces the earlier size with the preferred size of the contents.
		shell.pack();
		shell.open();
		shell.layout();
		size.Centering(shell);

		// Blocks until this dialog is disposed, so the caller resumes only after the user leaves
		// the braille list.
		while (!shell.isDisposed()) {
				if (!display.readAndDispatch())
					display.sleep();
		}
		return false;
	}

	// アプリフォルダにコピーを選択するダイアログ
	String showCopyToAppliFolderDialog_helpTitle = "アプリフォルダにコピー";
	/**
	 * Help lines for the drive dialog, shown through HelpTree when help is requested there.
	 */
	String[] showCopyToAppliFolderDialog_helpBody = {
			"このウィンドウには、利用可能なドライブのリストと、「コピー」、「戻る」のボタンがあります。",
			"コピー先のドライブを選択した後、エンターキーでコピーを開始してください。",
			"選択したドライブのアプリフォルダにデータがコピーされます。",
			"なお、コピー先のドライブにアプリフォルダがない場合は、自動的に作成されますので、ご注意ください。",
			"--------",
			"ヘルプメッセージの終わりです。エスケープキーを押すと、この表示を閉じます。"
	};
	/**
	 * Lets the user pick a drive, then copies the given paths into the appliFolder folder on it
	 * through CopyTools and closes. Back closes without copying. It blocks in its own loop and
	 * returns false once the dialog is gone.
	 */
	public boolean ShowCopyToAppliFolderDialog(Shell parentShell, String[] pathList, String appliFolder) {

		Display display = Display.getDefault();
		WinSize size = new WinSize(80, 60);

		Shell shell = new Shell(parentShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setSize(450, 360);
		shell.setText("アプリフォルダにコピー");
		shell.setLayout(new GridLayout(1, true));

		// 第一ライン
		Composite serialComposite1 = new Composite(shell, SWT.NO_FOCUS);
		RowLayout rowLayout1 = new RowLayout(SWT.HORIZONTAL);
		serialComposite1.setLayout(rowLayout1);

		// メッセージのラベル
		Label msgLabel = new Label(serialComposite1, SWT.NONE);
		// The label names the target folder, for example BMS_DaisyData when opened from the DAISY
		// list.
		msgLabel.setText(String.format("選択したドライブの %s フォルダにコピーします。", appliFolder));

		// 第二ライン
		Composite serialComposite2 = new Composite(shell, SWT.NO_FOCUS);
		RowLayout rowLayout2 = new RowLayout(SWT.HORIZONTAL);
		serialComposite2.setLayout(rowLayout2);

		// ドライブのラベル
		Label driveLabel = new Label(serialComposite2, SWT.NONE);
		driveLabel.setText("ドライブ:");

		// ドライブComboBox
		combo = new Combo(serialComposite2, SWT.READ_ONLY | SWT.DROP_DOWN);
		combo.setLayoutData(new RowData(350, 24));
		// SetRemovableDriveList fills the combo. The preselection below reads each item's drive
		// name back through combo.getData, using the item's text as the key.
		sapieUtil.SetRemovableDriveList(combo, appliFolder);

		// 前回使ったドライブを選択しておく
		if(activeDrive != null) {
			// Selects the first item whose stored drive name equals activeDrive. That field
			// outlives each dialog, so the drive picked in one copy is offered first in the next.
			// When nothing matches, the combo's selection is left as filled.
			for(int i=0; i<combo.getItemCount(); i++) {
				String item = combo.getItem(i);
				String driveName =(String)combo.getData(item);
				if(driveName.equals(activeDrive)) {
					combo.select(i);
					break;
				}
			}
		}

		// キーイベント　コマンド実行
		KeyAdapter keyAdapter = new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
				// コントロールキー
				if(isKeyCommands(event, false)) {
					event.doit = false;
				}
			}
			public void keyReleased(KeyEvent event) {
				// コントロールキー
				if(isKeyCommands(event, true)) {
					event.doit = false;
				}
			}
			public boolean isKeyCommands(KeyEvent event, boolean flgKeyUp) {
				// Enter in the combo copies on release and is swallowed on press, in the same way
				// as in the list dialogs.
				if(event.character == SWT.CR || event.character == SWT.KEYPAD_CR ) {
					if(flgKeyUp) {
						// GetItemDrive gives the selected drive name or null; on null the dialog
						// stays open. The target is the drive name and appliFolder joined with no
						// separator added, so a drive name of E:\ gives E:\BMS_DaisyData.
						String driverName = sapieUtil.GetItemDrive(combo);
						if(driverName != null) {
							// The drive is remembered before copying, so the next drive dialog
							// preselects it.
							activeDrive = driverName;
							copyTools.ShowCopyFolder(shell, pathList, driverName + appliFolder);
							// Closing after ShowCopyFolder returns ends this dialog's loop and
							// hands control back to the list dialog.
							shell.close();
						}
					}
					return true;
				}else {
					// Keys other than Enter return false and keep their normal combo behavior,
					// such as arrow-key selection.
					return false;
				}
			}
		};
		// キーリスナを登録
		combo.addKeyListener(keyAdapter);

		// 第三ライン
		Composite serialComposite3 = new Composite(shell, SWT.NO_FOCUS);
		RowLayout rowLayout3 = new RowLayout(SWT.HORIZONTAL);
		serialComposite3.setLayout(rowLayout3);

		// コピーボタン
		Button copyButton = new Button(serialComposite3, SWT.NONE);
		copyButton.setText("コピー(&C)");
		copyButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// The button repeats the Enter path: it records the drive, copies to the drive
				// name plus appliFolder, and closes; with no drive it does nothing.
				String driverName = sapieUtil.GetItemDrive(combo);
				if(driverName != null) {
					activeDrive = driverName;
					copyTools.ShowCopyFolder(shell, pathList, driverName + appliFolder);
					shell.close();
				}
			}
		});

		// 戻るQキー
		Button xButton = new Button(serialComposite3, SWT.NONE);
		xButton.setText("戻る(&Q)");
		xButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				shell.close();
			}
		});

		// ヘルプを開く
		shell.addHelpListener(new HelpListener() {
		public void helpRequested(HelpEvent event) {
				// As in the other dialogs, help opens only while this shell is the active one.
				if(display.getActiveShell() != shell) {
					return;
				}
				HelpTree helpTree = new HelpTree();
				helpTree.ShowHelpTree(shell, showCopyToAppliFolderDialog_helpTitle, showCopyToAppliFolderDialog_helpBody);
		    }
		});

		shell.pack();
		shell.open();
		shell.layout();
		size.Centering(shell);

		// Blocks until the drive dialog is disposed by a copy, by Back or by the window close, so
		// the list dialog's next line runs only afterwards.
		while (!shell.isDisposed()) {
				if (!display.readAndDispatch())
					display.sleep();
		}
		return false;
	}

}
