/*
 * Shows a modal SWT dialog that lists rows of strings in a table and reports which row the user
 * picked. Callers fill headers, items, and optionally objs and the command handlers, then call
 * ShowTableView. That method builds the shell, runs its own event loop until the shell is
 * disposed, and returns modalResult. Accepting a row with Enter, Space or the matching buttons
 * stores selectedItem, selectedObj, endingKey and endingModKeys and sets modalResult to true.
 * Escape, Cancel or a navigator view switch only close the shell, so modalResult stays false.
 */
package kgs.textpage;

import java.util.ArrayList;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * navigator のテーブル表示を扱うクラスです。
 */
public class NavigatorTableView  implements NavigatorShellInterface
{
	protected ResourceBundle rc = ResourceBundle.getBundle("kgs.textpage.Resources");

	/**
	 * Reset to false at the start of each ShowTableView call and set to true only when a row is
	 * accepted, so it is exactly what ShowTableView returns.
	 */
	protected boolean modalResult;		// モダルダイアログ用の結果
	protected boolean modalEditResult;		// モダルダイアログ再編集指示用の結果
	protected String title;				// ウィンドウタイトル

	protected Display display;
	protected Shell shell;
	protected Table table;

	protected String[] headers;			// 項目ヘッダ文字列
	protected int[] headerWidth;		// 項目ヘッダ幅 [%]
	/**
	 * Passed straight to Table.setColumnOrder, so when it is given it must hold one entry per
	 * header.
	 */
	protected int[] headerOrder;		// 項目順

	/**
	 * One String[] per table row, and each array fills that row's columns in order.
	 */
	protected ArrayList<String[]> items;	// 表示項目

	protected class CmdHandler {
		public void exec() {}
	}

	/**
	 * When not null, entry i becomes the data of row i, so it needs at least as many entries as
	 * items has; when null, each row's own String[] is its data instead.
	 */
	protected ArrayList<Object> objs = null;	// 表示項目に関連付けられるオブジェクト

	protected String helpTextTitle = null;	// ヘルプテキストのタイトル
	protected String helpText[] = null;	// ヘルプテキスト

	/**
	 * Read as the initially selected row when the dialog opens, and overwritten with the accepted
	 * row index; an out-of-range value leaves the table with nothing selected.
	 */
	public int selectedItem = 0;		// 選択項目番号
	public Object selectedObj = null;		// 選択項目オブジェクト
	/**
	 * Key code that accepted the row, SWT.CR or SWT.SPACE; the buttons record the same codes but
	 * always leave endingModKeys at 0.
	 */
	public int endingKey;				// 最後のキーコマンド
	public int endingModKeys;			// 最後の修飾キーコマンド

	protected CmdHandler copyCmdHandler = null;	// コピーコマンド用ハンドラ
	protected CmdHandler deleteCmdHandler = null;	// 削除コマンド用ハンドラ
	protected CmdHandler editCmdHandler = null;	// 編集コマンド用ハンドラ

	protected boolean multiSelect = false;	// 複数項目選択の許可

	public boolean tableModified = false;	// テーブルの変更フラグ

	protected Navigator navigator = null;			// 起動者
	protected String enterButtonName = null;	// [Enter]ボタン表示名
	/**
	 * Run by OnNavigationCommand just before the shell is closed for a switch to another navigator
	 * view.
	 */
	protected CmdHandler onChangeView = null;	// ナビ切り替えコマンド用ハンドラ


//************************************************************************

	/**
	 * テーブル表示ウィンドウを表示します.
	 *
	 * @param parent 親ウィンドウ
	 * @return 正常終了の場合
	 */
	protected boolean ShowTableView(Shell parent)
	{
		modalResult = false;
		endingKey = 0;
		endingModKeys = 0;

		display = Display.getDefault();
		WinSize ws = new WinSize(80,60);

		// APPLICATION_MODAL blocks input to the application's other windows, and the loop at the
		// end of this method keeps the call from returning until the shell is disposed.
		shell = new Shell(parent, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);

		// 位置の設定
		shell.setLocation(ws.left,ws.top);
		shell.setSize(ws.width,ws.height);

		// タイトルの設定
		if( title != null ){
			shell.setText(title);
		}

		shell.setLayout(new GridLayout(1, true));

		// ナビゲータメニューの設定
		if( navigator != null ){
			new NavigatorMenu(this,navigator).SetMenuBar(shell);
		}

		Composite composite = new Composite(shell, SWT.NO_FOCUS);
		composite.setLayout(new RowLayout(SWT.HORIZONTAL));

		// テーブルの初期設定
		table = new Table(composite, SWT.BORDER |
							(multiSelect?SWT.MULTI:0)|SWT.FULL_SELECTION);
		// The table gets the same width and height that WinSize computed for the shell, and pack
		// later resizes the shell around it.
		table.setLayoutData(new RowData(ws.width,ws.height));

		// テーブルのキーボード選択に関する設定
		final KeyAdapter keyListener = new KeyAdapter() {
			// The arrow branches only beep at the first or last row when Alt is not held; they
			// never consume the key, so normal table movement still happens.
			public void keyPressed(KeyEvent e) {
				if( e.keyCode == SWT.ARROW_UP ){
					if( !((e.stateMask&SWT.ALT)!=0) ){
						// 先頭項目の場合は警告音
						if( table.getSelectionIndex() == 0 ){
							display.beep();
						}
					}
				} else if( e.keyCode == SWT.ARROW_DOWN ){
					if( !((e.stateMask&SWT.ALT)!=0) ){
						// 末尾項目の場合は警告音
						if( table.getSelectionIndex() >= table.getItemCount()-1 ){
							display.beep();
						}
					}
				}
				// Consuming the key on press as well stops the table's default handling of Enter,
				// Space and Escape, while the action itself runs on release.
				if( isKeyCommands(e,false) ){
					e.doit = false;
				}
			}
			public void keyReleased(KeyEvent e) {
				if( isKeyCommands(e,true) ){
					e.doit = false;
				}
			}
			// 有効なキー入力か判定します。
			// @return true 有効なキー入力の場合
			public boolean isKeyCommands(KeyEvent e,boolean released) {
				if( e.keyCode==SWT.CR || e.keyCode==SWT.KEYPAD_CR ){
					if( released ){
						// 選択行の情報を返す
						int idx = table.getSelectionIndex();
						// With no selected row, Enter is not consumed and the dialog stays open.
						if( idx<0 ) return false;
						selectedItem = idx;
						if( objs != null ){
							selectedObj = table.getItem(idx).getData();
						}
						endingKey = e.keyCode;
						endingModKeys = e.stateMask;
						modalResult = true;
						shell.close();
					}
					return true;
				} else if( e.keyCode==SWT.SPACE ){
					if( released ){
						// A set edit handler fully replaces the accept-and-close behaviour of
						// Space, so the dialog stays open unless the handler closes it.
						if( editCmdHandler != null ){
							// 個別処理が用意されている場合
							editCmdHandler.exec();
						} else {
							int idx = table.getSelectionIndex();
							if( idx<0 ) return false;
							selectedItem = idx;
							if( objs != null ){
								selectedObj = table.getItem(idx).getData();
							}
							endingKey = e.keyCode;
							endingModKeys = e.stateMask;
							modalResult = true;
							shell.close();
						}
					}
					return true;
				} else if( e.keyCode==SWT.ESC ){
					if( released ){
						// Closing without touching modalResult makes ShowTableView return false.
						shell.close();
					}
					return true;
				} else if( e.keyCode==SWT.DEL ){
					if( deleteCmdHandler != null ){
						// 個別処理が用意されている場合
						if( released ){
							deleteCmdHandler.exec();
						}
					} else {
						return false;
					}
					return true;
				} else if( (e.stateMask&SWT.CONTROL)!=0 && e.keyCode=='c' ){
					if( copyCmdHandler != null ){
						// 個別処理が用意されている場合
						if( released ){
							copyCmdHandler.exec();
						}
					} else {
						return false;
					}
					return true;
				}
				return false;
			}
		};
		table.addKeyListener(keyListener);
		
		// ヘッダ項目の表示
		if( headers != null ){
			// The widths are indexed in step with headers, so headerWidth must yield at least one
			// entry per header.
			int[] widths = ws.ExpandFields(headerWidth);
			for( int i=0 ; i<headers.length ; i++ ){
				TableColumn column = new TableColumn(table, SWT.LEFT);
				column.setText(headers[i]);
				column.setWidth(widths[i]);
			}
			if( headerOrder != null ){
				table.setColumnOrder( headerOrder );
			}

			// ヘッダ表示指定
			table.setHeaderVisible(true);
		}

		// 表示項目の設定
		for( int i=0 ; i<items.size() ; i++ ){
			TableItem tableItem = new TableItem(table, SWT.NONE);
			tableItem.setText(items.get(i));
			if( objs != null ){
				tableItem.setData(objs.get(i));
			} else {
				// Without objs the row's String[] is stored as its data, but selectedObj is
				// updated only when objs is set.
				tableItem.setData(items.get(i));
			}
		}

		// 初期選択項目の設定
		if( selectedItem>=0 && selectedItem<items.size() ){
			table.setSelection(selectedItem);
		}
		
		// ボタンパネルの設定
		Composite buttonPanel = new Composite(shell, SWT.NO_FOCUS);
		buttonPanel.setLayout(new RowLayout(SWT.HORIZONTAL));
		
		// [スペース]ボタンの設定
		Button buttonSpace = new Button(buttonPanel, SWT.NONE);
		buttonSpace.setText(rc.getString("spaceButton_name"));
		// Works like Space on the keyboard, but always records SWT.SPACE with no modifiers and
		// ignores editCmdHandler.
		buttonSpace.addListener(SWT.Selection, new Listener () {
			public void handleEvent(Event e) {
				int idx = table.getSelectionIndex();
				if( idx<0 ) return;
				selectedItem = idx;
				if( objs != null ){
					selectedObj = table.getItem(idx).getData();
				}
				endingKey = SWT.SPACE;
				endingModKeys = 0;
				modalResult = true;
				shell.close();
			}
		});

		// [Enter]ボタンの設定
		if( enterButtonName != null ){
			Button buttonEnter = new Button(buttonPanel, SWT.NONE);
			buttonEnter.setText( enterButtonName );
			buttonEnter.addListener(SWT.Selection, new Listener () {
				public void handleEvent(Event e) {
					int idx = table.getSelectionIndex();
					if( idx<0 ) return;
					selectedItem = idx;
					if( objs != null ){
						selectedObj = table.getItem(idx).getData();
					}
					endingKey = SWT.CR;
					endingModKeys = 0;
					modalResult = true;
					shell.close();
				}
			});
		}

		// [キャンセル]ボタンの設定
		Button buttonCancel = new Button(buttonPanel, SWT.NONE);
		buttonCancel.setText( rc.getString("cancel_button") );
		buttonCancel.addListener(SWT.Selection, new Listener () {
			public void handleEvent(Event e) {
				shell.close();
			}
		});
		
		// [コピー]ボタンの設定
		if( copyCmdHandler != null ){
			// The copy, delete and edit buttons call their handlers directly and never close the
			// dialog themselves.
			final SelectionAdapter openListener = new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					copyCmdHandler.exec();
				}
				public void widgetDefaultSelected(SelectionEvent e) {
				}
			};
			Button buttonCopy = new Button(buttonPanel, SWT.NONE);
			buttonCopy.setText( rc.getString("copy_button") );
			buttonCopy.addSelectionListener(openListener);
		}
		
		// [削除]ボタンの設定
		if( deleteCmdHandler != null ){
			final SelectionAdapter deleteListener = new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					deleteCmdHandler.exec();
				}
				public void widgetDefaultSelected(SelectionEvent e) {
				}
			};
			Button buttonDelete = new Button(buttonPanel, SWT.NONE);
			buttonDelete.setText( rc.getString("delete_button") );
			buttonDelete.addSelectionListener(deleteListener);
		}
		
		// [編集]ボタンの設定
		if( editCmdHandler != null ){
			final SelectionAdapter editListener = new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					editCmdHandler.exec();
				}
				public void widgetDefaultSelected(SelectionEvent e) {
				}
			};
			Button buttonEdit = new Button(buttonPanel, SWT.NONE);
			buttonEdit.setText( rc.getString("edit_button") );
			buttonEdit.addSelectionListener(editListener);
		}
		
		// ヘルプテキストの設定
		if( helpText != null ){
			// ウィンドウにHELPキーのリスナーを登録
			shell.addHelpListener(new HelpListener () {
				public void helpRequested(HelpEvent e) {
					// Does nothing unless this dialog is the active shell.
					if( display.getActiveShell() != shell ) return;	// 他にウィンドウが存在する場合
					new HelpTree().ShowHelpTree(shell,helpTextTitle,helpText);
				}
			});
		}

		// Packing after all widgets exist sizes the shell to its contents, and Centering then
		// places that final size.
		shell.pack();
		shell.layout();

		ws.Centering(shell);

		shell.open();

		// Auto refresh stays suspended for as long as the dialog is open and is resumed once the
		// loop ends.
		Brw.SuspendAutoRefresh();

		// イベントループ
		while( !shell.isDisposed() ){
			// Dispatches pending events and sleeps when there are none, until some handler closes
			// the shell.
			if (!display.readAndDispatch()) display.sleep();
		}
		
		Brw.ResumeAutoRefresh();
		
		return modalResult;
	}
	
	/**
	 * ナビゲータアイコンコマンドを実行します。
	 * 他ナビゲータビューへの切り替えコマンドの場合は自ウインドウを閉じます。
	 * 
	 * @param navi ナビゲータ
	 * @param menuCommand キー入力文字
	 * @return true:有効なコマンド false:無効なコマンド
	 */
	@Override
	public boolean OnNavigationCommand(Navigator navi,char menuCommand)
	{
		// IsNaviKey decides whether the key selects another view; if it does, the handler runs
		// first, then the shell closes and ShowTableView returns false because no row was
		// accepted.
		if( navi.IsNaviKey(shell, menuCommand) ){
			if( onChangeView != null ){
				onChangeView.exec();
			}
			shell.close();
			return true;
		}
		return false;
	}

	/**
	 * 検索コマンドを実行します。
	 * 
	 * @param id 検索コマンドID
	 * @return 有効なコマンドの場合
	 */
	@Override
	public boolean OnSearchCommand(int id)
	{
		// Each call builds a new TableSearch. Any id other than the SearchParams.CMD_Search*
		// codes returns false.
		TableSearch search = new TableSearch(table,items);
		// Each case returns true only when the TableSearch method reports success; a failed search
		// breaks out to the final false.
		switch( id ){
		case SearchParams.CMD_SearchNew:		// 新規検索
			if( search.OnSearchNewCommand(shell) ){
				return true;
			}
			break;
		case SearchParams.CMD_SearchBefore:		// 前位置検索
			if( search.OnSearchBeforeCommand(shell) ){
				return true;
			}
			break;
		case SearchParams.CMD_SearchAfter:		// 次位置検索
			if( search.OnSearchAfterCommand(shell) ){
				return true;
			}
			break;
		case SearchParams.CMD_SearchFromStart:		// 頭から検索
			if( search.OnSearchFromStartCommand(shell) ){
				return true;
			}
			break;
		}
		return false;
	}

	
}
