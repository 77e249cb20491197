/*
 * Builds the menu bar for a table dialog, with one search menu whose four items forward to the
 * dialog's OnSearchCommand. SetMenuBar must be given the dialog's own shell. Each item's listener
 * calls one of the On*Command methods, which passes a fixed SearchParams code to the
 * TableShellInterface given to the constructor.
 */
package kgs.textpage;

import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

public class TableViewMenu {

	ResourceBundle rc = ResourceBundle.getBundle( "kgs.textpage.Resources" );
	TableShellInterface sh;
	public TableViewMenu( TableShellInterface sh ){
		this.sh = sh;
	}

	/**
	 * Installs a new bar menu on the shell, replacing any bar it had, and then fills it.
	 */
	void SetMenuBar( Shell shell ){
		Menu menuBar = new Menu( shell, SWT.BAR );
		shell.setMenuBar( menuBar );

		SetSearchMenu( menuBar );
	}
	/* 検索メニュー作成 */
	void SetSearchMenu( Menu menuBar ) {
		// A cascade item that holds the submenu. The accelerators on the submenu's items are bound
		// through this menu bar, so they act for the shell that owns it.
		MenuItem searchMainMenu = new MenuItem( menuBar, SWT.CASCADE );
		searchMainMenu.setText( rc.getString( "search_menu" ) );
		{
			Menu subSearchMenu = new Menu( searchMainMenu );
			searchMainMenu.setMenu( subSearchMenu );

			{/* 検索メニュー */
				MenuItem item = new MenuItem(subSearchMenu, SWT.PUSH);
				item.setText( rc.getString( "search_new_menu" ) );
				// Ctrl+F starts a new search. The next three items share F3 and use the modifier
				// to choose the search: Shift for backward, none for forward, Ctrl for from the
				// start.
				item.setAccelerator( SWT.CTRL | 'f' );

				Listener handler = new Listener() {
					public void handleEvent(Event event) {
						OnSearchNewCommand();
				  }
				};
				item.addListener(SWT.Selection, handler);
			}
			{ /* 逆順検索メニュー */
				MenuItem item = new MenuItem( subSearchMenu, SWT.PUSH );
				item.setText( rc.getString( "search_before_menu" ) );
				// Shift+F3 is the backward form of the F3 key, which searches forward.
				item.setAccelerator( SWT.SHIFT | SWT.F3 );

				Listener handler = new Listener() {
					public void handleEvent(Event event) {
						OnSearchBeforeCommand();
					}
				};
				item.addListener(SWT.Selection, handler);
			}
			{ /* 順方向検索メニュー */
				MenuItem item = new MenuItem(subSearchMenu, SWT.PUSH);
				item.setText(rc.getString("search_after_menu"));
				item.setAccelerator(SWT.F3);

				Listener handler = new Listener() {
					public void handleEvent(Event event) {
						OnSearchAfterCommand();
					}
				};
				item.addListener(SWT.Selection, handler);
			}
			{
				/* 先頭から検索 */
				MenuItem item = new MenuItem(subSearchMenu, SWT.PUSH);
				item.setText(rc.getString("search_fromStart_menu"));
				// Ctrl+F3 restarts the search from the top, unlike plain F3, which continues
				// forward.
				item.setAccelerator(SWT.CTRL | SWT.F3);

				Listener handler = new Listener() {
					public void handleEvent(Event event) {
						OnSearchFromStartCommand();
					}
				};
				item.addListener(SWT.Selection, handler);
			}
		}
	}

	/**
	 * Each passes one of the SearchParams.CMD_Search* codes. The menu listeners discard the boolean
	 * result.
	 */
	boolean OnSearchNewCommand(){
		return( sh.OnSearchCommand( SearchParams.CMD_SearchNew ) );
	}

	boolean OnSearchBeforeCommand(){
		return( sh.OnSearchCommand( SearchParams.CMD_SearchBefore ) );
	}

	boolean OnSearchAfterCommand(){
		return( sh.OnSearchCommand( SearchParams.CMD_SearchAfter ) );
	}

	boolean OnSearchFromStartCommand(){
		return( sh.OnSearchCommand( SearchParams.CMD_SearchFromStart ) );
	}

}
