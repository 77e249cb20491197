/*
 * Shows a modal dialog that lists rows in an SWT table and reports which row the user accepted.
 * Callers or subclasses fill items, and optionally headers, per-row objects, help text and the
 * copy, delete and edit handlers, before calling ShowTableView. That method builds the shell, runs
 * its own event loop until the shell is disposed, and then returns modalResult. Enter, space
 * without an edit handler, and the OK button accept the selected row: they store selectedItem,
 * selectedObj, endingKey and endingModKeys, then close the dialog. Escape and Cancel close without
 * accepting, and the menu built by TableViewMenu routes search commands back through
 * OnSearchCommand.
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

public class TableView implements TableShellInterface {
	/* タグデータ表示テーブル */

	protected ResourceBundle rc = 
		ResourceBundle.getBundle( "kgs.textpage.Resources" );
	/**
	 * True only after a row is accepted. It is reset to false at the start of each ShowTableView
	 * call, so Escape, Cancel or closing the window leave it false.
	 */
	protected boolean modalResult;
	protected boolean modalEditResult;

	protected String title;
	protected Shell shell;
	protected Table table;
	protected String[] headers;
	protected int[] headerWidth;
	protected int[] headerOrder;
	/**
	 * One string array per row, with one entry per column. It must be non-null before
	 * ShowTableView, which reads its size.
	 */
	protected ArrayList<String[]> items;
	/**
	 * Base command whose exec does nothing. Handlers are subclasses that override exec, and
	 * leaving a handler field null hides the matching button and key.
	 */
	protected class CmdHandler{
		public void exec(){ };
	}
	/**
	 * When non-null, element i becomes the data of row i, so it needs at least as many entries as
	 * items. Only then is selectedObj updated when a row is accepted.
	 */
	protected ArrayList<Object> objs = null;
	protected String helpTextTitle = null;
	protected String[] helpText = null;
	/**
	 * Read when the dialog opens, to preselect that row if it is in range, and overwritten with
	 * the index of the accepted row.
	 */
	public int selectedItem = 0;
	public Object selectedObj = null;
	/**
	 * Key code and modifier mask of the event that accepted the row. Both stay 0 when the dialog
	 * closes without accepting.
	 */
	public int endingKey;
	public int endingModKeys;
	protected CmdHandler copyCmdHandler = null;
	protected CmdHandler deleteCmdHandler = null;
	protected CmdHandler editCmdHandler = null;
	/**
	 * Adds SWT.MULTI to the table style. It must be set before ShowTableView, because the style is
	 * fixed when the table is created.
	 */
	protected boolean multiSelect = false;
	public boolean tableModified = false;
	protected CmdHandler onChangeView = null;

	protected boolean ShowTableView( Shell shell ){
		modalResult = false;
		endingKey = 0;
		endingModKeys = 0;
		Display display = Display.getDefault();

		WinSize winSize = new WinSize( 80, 60 );
		this.shell = new Shell( shell, 
										SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM );
		this.shell.setLocation( winSize.left, winSize.top );
		this.shell.setSize( winSize.width, winSize.height );
		if( this.title != null ){
			this.shell.setText( this.title );
		}
		this.shell.setLayout( new GridLayout( 1, true ) );

		TableViewMenu menu = new TableViewMenu( this );
		menu.SetMenuBar( this.shell );

		/* タグ表示部 */

		Composite table_composite = 
			new Composite( this.shell, SWT.NO_FOCUS );
		table_composite.setLayout( new RowLayout( SWT.HORIZONTAL ) );

		table = new Table( table_composite, 
							SWT.FULL_SELECTION | SWT.BORDER | 
							( multiSelect ? SWT.MULTI : 0 ) );
		table.setLayoutData( new RowData( winSize.width, winSize.height ) );

		KeyAdapter keyAdapter = new KeyAdapter(){
			public void keyPressed(KeyEvent e) {
				// Beeps when Up is pressed on the first row, or Down on the last row or in an
				// empty table, unless Alt is held. The key still goes on to the table.
				if( e.keyCode == SWT.ARROW_UP ){
					if( (e.stateMask & SWT.ALT) == 0 ){
						int n = table.getSelectionIndex();
						if( n == 0 ){
							display.beep();
						}
					}
				} else 
				if( e.keyCode == SWT.ARROW_DOWN ){
					if( (e.stateMask & SWT.ALT) == 0 ){
						int n = table.getSelectionIndex();
						if( n >= table.getItemCount() - 1 ){
							display.beep();
						}
					}
				}
				// Command keys are swallowed on press but acted on only in keyReleased. With
				// cmdExec false, isKeyCommands just reports whether the key is a command, so a
				// held key does not repeat the command.
				if( isKeyCommands( e, false ) ){
					e.doit = false;
				}
			}
			public void keyReleased(KeyEvent e) {
				if( isKeyCommands( e, true ) ){
					e.doit = false;
				}
			}
			// Returns true when the key is a command in this dialog, and runs it only when cmdExec
			// is true. Delete and Ctrl+C count only while their handler is set; otherwise they
			// fall through to the table as ordinary keys.
			public boolean isKeyCommands( KeyEvent e, boolean cmdExec ){
				if( e.keyCode == SWT.CR ||
					 e.keyCode == SWT.KEYPAD_CR ){
					if( cmdExec ){
						int n = table.getSelectionIndex();
						// With no row selected, Enter is not consumed and nothing happens.
						if( n < 0 ){
							return false;
						}
						selectedItem = n;
						// Row data is copied out only when objs supplied it; otherwise selectedObj
						// keeps its earlier value.
						if( objs != null ){
							selectedObj = table.getItem( n ).getData();
						}
						endingKey = e.keyCode;
						endingModKeys = e.stateMask;
						modalResult = true;
						TableView.this.shell.close();
					}
					return true;
				} else if( e.keyCode == ' ' ){
					if( cmdExec ){
						// When an edit handler is set, space runs it and keeps the dialog open.
						// Without one, space accepts the row exactly as Enter does.
						if( editCmdHandler != null ){
							editCmdHandler.exec();
						} else {
							int n = table.getSelectionIndex();
							if( n < 0 ){
								return false;
							}
							selectedItem = n;
							if( objs != null ){
								selectedObj = table.getItem( n ).getData();
							}
							endingKey = e.keyCode;
							endingModKeys = e.stateMask;
							modalResult = true;
							TableView.this.shell.close();
						}
					}
					return true;
				} else if( e.keyCode == SWT.ESC ){
					if( cmdExec ){
						TableView.this.shell.close();
					}
					return true;
				} else if( e.keyCode == SWT.DEL ){
					if( deleteCmdHandler != null ){
						if( cmdExec ){
							deleteCmdHandler.exec();
						}
						return true;
					}
				} else if( (e.stateMask & SWT.CTRL) != 0 ){
					if( e.keyCode == 'c' ){
						if( copyCmdHandler != null ){
							if( cmdExec ){
								copyCmdHandler.exec();
							}
							return true;
						}
					}
				}
				return false;
			}
		};

		table.addKeyListener( keyAdapter );

		// Columns come only from headers. widths[i] is read once per header, so the array returned
		// for headerWidth must have at least headers.length entries.
		if( headers != null ){
			int[] widths = winSize.ExpandFields( headerWidth );
			for( int i = 0; i < headers.length; i++ ){
				TableColumn column = new TableColumn( table, SWT.LEFT );
				column.setText( headers[i] );
				column.setWidth( widths[i] );
			}
			// Passed as is to the table, so it must be a permutation of the column indices.
			if( headerOrder != null ){
				table.setColumnOrder( headerOrder );
			}
			table.setHeaderVisible( true );
		}

		// Each row keeps either its object from objs or, failing that, its own string array as
		// item data.
		for( int i = 0; i < items.size(); i++ ){
			TableItem item = new TableItem( table, SWT.NULL );
			item.setText( items.get( i ) );
			if( objs != null ){
				item.setData( objs.get( i ) );
			} else {
				item.setData( items.get( i ) );
			}
		}
		if( 0 <= selectedItem && selectedItem < items.size() ){
			table.setSelection( selectedItem );
		}

		/* ボタン表示部 */

		Composite button_composite = 
			new Composite( this.shell, SWT.NO_FOCUS );
		button_composite.setLayout( new RowLayout( SWT.HORIZONTAL ) );

		/* OKボタン */

		Button okButton = new Button( button_composite, SWT.NULL );
		okButton.setText( rc.getString( "ok_button" ) );
		Listener okListener = new Listener(){
			public void handleEvent( Event e ){
				int n = table.getSelectionIndex();
				if( n < 0 ){
					return;
				}
				selectedItem = n;
				if( objs != null ){
					selectedObj = table.getItem( n ).getData();
				}
				// A button Selection event carries its own keyCode and stateMask, so after OK the
				// caller sees these values instead of those of Enter.
				endingKey = e.keyCode;
				endingModKeys = e.stateMask;
				modalResult = true;
				TableView.this.shell.close();
			}
		};
		okButton.addListener( SWT.Selection, okListener );

		/* Cancelボタン */

		Button cancelButton = new Button( button_composite, SWT.NULL );
		cancelButton.setText( rc.getString( "cancel_button" ) );
		Listener cancelListener = new Listener(){
			public void handleEvent( Event e ){
				TableView.this.shell.close();
			}
		};
		cancelButton.addListener( SWT.Selection, cancelListener );

		/* コピーボタン */

		if( copyCmdHandler != null ){
			SelectionAdapter copyAdapter = new SelectionAdapter(){
				public void widgetDefaultSelected(SelectionEvent e) {
				}
				public void widgetSelected(SelectionEvent e) {
					copyCmdHandler.exec();
				}
			};
	
			Button copyButton = new Button( button_composite, SWT.NULL );
			copyButton.setText( rc.getString( "copy_button" ) );
			copyButton.addSelectionListener( copyAdapter );
		}

		/* 削除ボタン */

		if( deleteCmdHandler != null ){
			SelectionAdapter deleteAdapter = new SelectionAdapter(){
				public void widgetDefaultSelected(SelectionEvent e) {
				}
				public void widgetSelected(SelectionEvent e) {
					deleteCmdHandler.exec();
				}
			};
	
			Button deleteButton = new Button( button_composite, SWT.NULL );
			deleteButton.setText( rc.getString( "delete_button" ) );
			deleteButton.addSelectionListener( deleteAdapter );
		}

		/* 編集ボタン */

		if( editCmdHandler != null ){
			SelectionAdapter editAdapter = new SelectionAdapter(){
				public void widgetDefaultSelected(SelectionEvent e) {
				}
				public void widgetSelected(SelectionEvent e) {
					editCmdHandler.exec();
				}
			};
	
			Button editButton = new Button( button_composite, SWT.NULL );
			editButton.setText( rc.getString( "edit_button" ) );
			editButton.addSelectionListener( editAdapter );
		}

		/* ヘルプ */

		if( this.helpText != null ){
			HelpListener helpListener = new HelpListener(){
				public void helpRequested(HelpEvent e) {
					// Help events also arrive while another shell opened from here is active. This
					// check limits the help tree to times when this dialog itself is in front.
					if( display.getActiveShell() != TableView.this.shell ){
						return;
					}
					HelpTree tree = new HelpTree();
					tree.ShowHelpTree( TableView.this.shell, helpTextTitle, helpText );
				}
			};
			this.shell.addHelpListener( helpListener );
		}

		// The shell is packed and laid out before the centering call, so that call works on the
		// final size.
		this.shell.pack();
		this.shell.layout();
		winSize.Centering( this.shell );

		this.shell.open();
		// Brw auto refresh is suspended for exactly the span of the nested event loop, which ends
		// only once close has disposed the shell.
		Brw.SuspendAutoRefresh();
		while (!this.shell.isDisposed()) {
			if( !display.readAndDispatch() ){
				 display.sleep();
			}
		}
		Brw.ResumeAutoRefresh();

		return( this.modalResult );
	}

	/**
	 * A fresh TableSearch over the current table and items is made per call. Any code other than
	 * the SearchParams.CMD_Search* ones returns false.
	 */
	@Override
	public boolean OnSearchCommand( int iCommand ){
		// Built fresh on each call from table and items, so it sees the rows as the dialog shows
		// them. table is set only once ShowTableView has run.
		TableSearch searchHandle = 
			new TableSearch( table, items );
		switch( iCommand ){
			case SearchParams.CMD_SearchNew:	/* 新規検索 */
				if ( searchHandle.OnSearchNewCommand( shell ) ) {
					return( true );
				}
				break;
			case SearchParams.CMD_SearchBefore:	/* 逆順検索 */
				if ( searchHandle.OnSearchBeforeCommand( shell ) ) {
					return( true );
				}
				break;
			case SearchParams.CMD_SearchAfter:	/* 順方向検索 */
				if ( searchHandle.OnSearchAfterCommand( shell ) ) {
					return( true );
				}
				break;
			case SearchParams.CMD_SearchFromStart:	/* 先頭から検索 */
				if ( searchHandle.OnSearchFromStartCommand( shell ) ) {
					return( true );
				}
				break;
		}
		return( false );
	}

};
