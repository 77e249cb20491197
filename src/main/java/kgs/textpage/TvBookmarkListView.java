/*
 * Shows the bookmark list in a table and lets the user delete or edit entries before picking one.
 * Show fills the rows and the parallel objs list, then installs delete and edit handlers for the
 * inherited table view. Both handlers find a row's BookmarkInfo through TableItem.getData(), so
 * objs must stay in row order. Editing opens a modal dialog that writes into the same BookmarkInfo
 * only when accepted, after checking that the mark text is not used by another row still in the
 * table. Deletion flags objects instead of removing them from markList, and both actions set
 * tableModified.
 */
package kgs.textpage;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class TvBookmarkListView extends TableView {
	// -------------------------------------------------------------------------------------------------------------
	/**
	 * 目印リストを表示して、目印選択用のダイアログを生成して表示する。
	 * @param parent 親ウィンドウ
	 * @param markList 目印の一覧
	 * @param posIndex 初期選択項目
	 * @return 選択された目印。選択されなかった場合はnull
	 */
	public BookmarkInfo Show( final Shell parent, ArrayList<BookmarkInfo> markList, int posIndex ) {
		// With no bookmarks, the dialog is not shown and null is returned.
		if ( markList.size() <= 0 ) return null;

		helpTextTitle = rc.getString( "helpText_bookmarkList_title" );
		helpText = rc.getStringArray( "helpText_bookmarkList" );
		title = rc.getString( "bookmarkList_title" );
		headers = new String[] { rc.getString( "bookmarkList_markName_field" ), rc.getString( "bookmarkList_dateTime_field" ), rc.getString( "bookmarkList_posName_field" ) };
		headerWidth = new int[] { 100, 100, 200 };
		headerOrder = new int[] { 0, 1, 2 };
		items = new ArrayList<String[]>();
		objs = new ArrayList<Object>();
		for ( int iMark = 0; iMark < markList.size(); iMark++ ) {
			BookmarkInfo mark = markList.get( iMark );
			// The mark's id is formatted as the date-time column.
			String[] line = { mark.markName, MyDateTime.ToDateTimeString( mark.id ), mark.posName };
			items.add( line );
			objs.add( mark );
		}
		// posIndex is used as given, with no range check here.
		this.selectedItem = posIndex;

		deleteCmdHandler = new CmdHandler() {
			@Override public void exec() {
				int[] selIdxs = table.getSelectionIndices();
				if ( selIdxs.length <= 0 ) return;

				// 削除確認ダイアログを表示
				MessageBox dlg = new MessageBox( parent, SWT.ICON_QUESTION | SWT.OK | SWT.CANCEL );
				dlg.setText( rc.getString( "bookmarkList_title" ) );
				// If one row is selected, the prompt names its mark; if several are selected, it
				// shows only their count.
				if ( selIdxs.length == 1 ) {
					BookmarkInfo mark = (BookmarkInfo)(table.getItem( selIdxs[0] ).getData());
					dlg.setMessage( String.format( rc.getString( "bookmarkList_deleted_param_str" ), mark.markName ) );
				} else dlg.setMessage( String.format( rc.getString( "bookmarkList_deleted_param_int" ), selIdxs.length ) );
				if ( dlg.open() != SWT.OK ) return;

				// 選択された目印に削除を指定
				for ( int idx : selIdxs ) ((BookmarkInfo)(table.getItem( idx ).getData())).edit = "delete";
				table.remove( selIdxs );

				// Tells the table view that the list changed.
				tableModified = true;
				table.setFocus();
			}
		};

		editCmdHandler = new CmdHandler() {
			@Override public void exec() {
				int idx = table.getSelectionIndex();
				if ( idx < 0 ) return;
				BookmarkInfo mark = (BookmarkInfo)(table.getItem( idx ).getData());
				// The row text is rebuilt from the edited object only when the dialog was
				// accepted, using the same column order as Show.
				if ( ShowEditMarkDialog( parent, mark ) ) {
					String[] line = { mark.markName, MyDateTime.ToDateTimeString( mark.id ), mark.posName };
					table.getItem( idx ).setText( line );
					tableModified = true;
				}
				table.setFocus();
			}
		};

		if ( !ShowTableView( parent ) ) return null;

		return (BookmarkInfo)(selectedObj);
	}
	// -------------------------------------------------------------------------------------------------------------
	// ---- 目印編集ダイアログ表示 -----------------------------------------------------------------------------------
	public boolean ShowEditMarkDialog( final Shell parent, final BookmarkInfo mark ) {
		// modalEditResult is a field reused by every call, so it is reset first; closing by
		// Cancel, Esc or the window frame leaves it false.
		modalEditResult = false;
		final Display display = Display.getDefault();
		WinSize winSize = new WinSize( 60, 40 );
		winSize.SetMaxWidth( 600 );
		winSize.SetMaxHeight( 187 );
		int style = SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL;
		final Shell shell = new Shell( parent, style );
		shell.setLayout( new GridLayout( 1, false ) );
		shell.setLocation( winSize.left, winSize.top );
		shell.setSize( winSize.width, winSize.height );
		shell.setText( rc.getString( "favoritePage_editMark_title" ) );
		// ---- 目印文字列エディットコントロール
		Composite valueComposite = new Composite( shell, SWT.NO_FOCUS );
		valueComposite.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
		valueComposite.setLayout( new GridLayout( 2, false ) );
		new Label( valueComposite, SWT.NONE ).setText( rc.getString( "favoritePage_mark_label" ) );
		final Text markText = new Text( valueComposite, SWT.BORDER | SWT.SINGLE );
		markText.setText( mark.markName );
		markText.setSelection( 0, -1 );
		markText.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
		// ---- 目印名エディットコントロール
		Composite nameComposite = new Composite( shell, SWT.NO_FOCUS );
		nameComposite.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
		nameComposite.setLayout( new GridLayout( 2, false ) );
		new Label( nameComposite, SWT.NONE ).setText( rc.getString( "favoritePage_name_label" ) );
		final Text nameText = new Text( nameComposite, SWT.BORDER | SWT.SINGLE );
		nameText.setText( mark.posName );
		nameText.setSelection( 0, -1 );
		nameText.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
		// ---- 自動選択チェックボックス
		Composite autoClickComposite = new Composite( shell, SWT.NO_FOCUS );
		autoClickComposite.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
		autoClickComposite.setLayout( new GridLayout( 1, false ) );
		final Button autoClickCheck = new Button( autoClickComposite, SWT.CHECK );
		autoClickCheck.setText( rc.getString( "favoritePage_autoClick_button" ) );
		autoClickCheck.setSelection( mark.autoClick );
		// ---- テキストコントロールイベント
		KeyAdapter winKeyListener  = new KeyAdapter() {
			// When isKeyCommands returns true, doit is cleared, so Enter and Esc are consumed on
			// both press and release.
			@Override public void keyPressed( KeyEvent ev ) { if ( isKeyCommands( ev, false ) ) ev.doit = false; }
			@Override public void keyReleased( KeyEvent ev ) { if ( isKeyCommands( ev, true ) ) ev.doit = false; }
			public boolean isKeyCommands( KeyEvent ev, boolean keyup ) {
			if ( ev.character == SWT.CR || ev.character == SWT.KEYPAD_CR ) {
				// The action happens only on key release; the press is consumed without effect.
				// These checks and the commit mirror the OK button handler, so a change to one
				// must be repeated in the other.
				if ( keyup ) {
					// 目印の重複チェック
					String newMark = markText.getText();
					// A duplicate mark keeps the dialog open and returns false, which leaves the
					// release event unconsumed.
					if ( MarkDuplicateCheck( shell, newMark, mark ) ) return false;
					// 名前の入力確認
					String newName = nameText.getText();
					// An empty name is refused: focus moves to the name field and the dialog stays
					// open.
					if ( newName.length() == 0 ) {
						MessageBox dlg = new MessageBox(parent, SWT.ICON_INFORMATION | SWT.OK );
						dlg.setText( rc.getString( "favoritePage_editMark_title" ) );
						dlg.setMessage( rc.getString( "favoritePage_bookmarkName_required" ) );
						dlg.open();
						nameText.setFocus();
						return false;
					}
					// 目印を設定
					mark.posName = nameText.getText();
					mark.markName = markText.getText();
					mark.autoClick = autoClickCheck.getSelection();
					modalEditResult = true;
					shell.close();
				}
				return true;
			}
			if ( ev.keyCode == SWT.ESC ) {
				if ( keyup ) shell.close();
				return true;
			}
			return false; } };
		nameText.addKeyListener( winKeyListener );
		markText.addKeyListener( winKeyListener );
		// Attaching the same listener to all three inputs makes Enter and Esc work from any of
		// them.
		autoClickCheck.addKeyListener( winKeyListener );
		// ---- OK/Cancelボタンコントロール
		Composite cmdComposite = new Composite( shell, SWT.NO_FOCUS );
		cmdComposite.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
		cmdComposite.setLayout( new GridLayout( 2, false ) );
		// ---- OKボタンコントロール
		Button okButton = new Button( cmdComposite, SWT.NONE );
		okButton.setText( rc.getString( "ok_button" ) );
		okButton.addListener( SWT.Selection , new Listener() { @Override public void handleEvent( Event ev ) {
			// 目印の重複チェック
			String newMark = markText.getText();
			// This is the same validation as the Enter path: the duplicate mark check first, then
			// the required name.
			if ( MarkDuplicateCheck( shell, newMark, mark ) ) return;
			// 名前の入力確認
			String newName = nameText.getText();
			if ( newName.length() == 0 ) {
				MessageBox dlg = new MessageBox(parent, SWT.ICON_INFORMATION | SWT.OK );
				dlg.setText( rc.getString( "favoritePage_editMark_title" ) );
				dlg.setMessage( rc.getString( "favoritePage_bookmarkName_required" ) );
				dlg.open();
				nameText.setFocus();
				return;
			}
			// 目印を設定
			mark.posName = nameText.getText();
			mark.markName = markText.getText();
			mark.autoClick = autoClickCheck.getSelection();
			modalEditResult = true;
			shell.close();
		} } );
		// ---- キャンセルボタンコントロール
		Button cancelButton = new Button( cmdComposite, SWT.NONE );
		cancelButton.setText( rc.getString( "cancel_button" ) );
		cancelButton.addListener( SWT.Selection , new Listener() { @Override public void handleEvent( Event ev ) {
			shell.close();
		} } );
		// ---- ヘルプイベント
		shell.addHelpListener( new HelpListener() {
			@Override public void helpRequested( HelpEvent ev ) {
				// Help is shown only while this dialog is the active shell.
				if ( display.getActiveShell() != shell ) return;
				String title = rc.getString( "helpText_editMark_title" );
				String[] text = rc.getStringArray( "helpText_editMark" );
				new HelpTree().ShowHelpTree( shell, title, text );
			}
		} );
		// ---- ダイアログ表示
		shell.open();

		// Auto refresh is suspended while the nested event loop runs and resumed after the shell
		// is disposed. The loop ends only when the shell closes, so the caller blocks until the
		// dialog ends.
		Brw.SuspendAutoRefresh();
		while ( !shell.isDisposed() ) {
			if ( !display.readAndDispatch() ) display.sleep();
		}
		Brw.ResumeAutoRefresh();

		// True only if OK or Enter committed the edit.
		return modalEditResult;
	}
	/**
	 * 重複する目印チェック
	 * @param shell 問い合わせダイアログの親ウィンドウ
	 * @param newMark 目印文字列
	 * @param mark すでにリストに登録されたオブジェクト。重複チェックには無視される
	 * @return true:重複したものが見つかった
	 */
	boolean MarkDuplicateCheck( Shell shell, String newMark, BookmarkInfo mark ) {
		// An empty mark is never treated as a duplicate.
		if ( newMark.length() == 0 ) return false;
		TableItem[] items = table.getItems();
		// The check compares only against rows still in the table, so marks already deleted in
		// this session can be reused. The object being edited is skipped by identity, and names
		// are compared case-sensitively with equals. The first match shows a message and returns
		// true.
		for ( TableItem item : items ) {
			BookmarkInfo orgMark = (BookmarkInfo)(item.getData());
			if ( orgMark == mark ) continue;
			if ( !orgMark.markName.equals( newMark ) ) continue;
			MessageBox dlg = new MessageBox( shell, SWT.ICON_INFORMATION | SWT.OK );
			dlg.setText( rc.getString( "bookmarkList_title" ) );
			dlg.setMessage( String.format( rc.getString( "bookmarkList_duplicate_param_str" ), newMark ) );
			dlg.open();
			return true;
		}
		return false;
	}
	// -------------------------------------------------------------------------------------------------------------
}
