/*
 * Builds the favorites window's menu bar with an edit menu and a search menu, taking labels from
 * the kgs.textpage.Resources bundle. Each item's listener forwards to a FavoritePage method,
 * passing the shell given to the constructor, so this class holds no state of its own beyond those
 * two references.
 */
package kgs.textpage;

import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

//メニューバー関係の処理
public class FavoritePageMenu {
	/**
	 * Loaded once per instance; a missing key makes getString throw while the menu is being built.
	 */
	ResourceBundle rc = ResourceBundle.getBundle("kgs.textpage.Resources");	
	Shell shell;
	FavoritePage sh;
	public FavoritePageMenu(FavoritePage sh, Shell shell)
	{
		this.sh = sh;
		this.shell = shell;
	}
	//メニュー作成
	void SetMenuBar(Shell shell)
	{
		//メニューバーを設定する
		Menu menuBar = new Menu(shell, SWT.BAR);
		shell.setMenuBar(menuBar);
		SetEditMenu(menuBar);
		SetSearchMenu(menuBar);	
	}
	//編集メニュー
	void SetEditMenu(Menu menuBar)
	{
		MenuItem item = new MenuItem(menuBar, SWT.CASCADE);
		item.setText(rc.getString("edit_menu"));
		Menu editMenu = new Menu(item);
		item.setMenu(editMenu);
		//追加
		MenuItem insertPageMenu =  new MenuItem(editMenu, SWT.PUSH);
		insertPageMenu.setText(rc.getString("edit_insertPage_menu"));
		insertPageMenu.setAccelerator(SWT.CTRL | 'i');
	    insertPageMenu.addListener(SWT.Selection, new Listener(){
	        public void handleEvent(Event e){
	        	OnInsertEditCommand();
	        }
	    });
		//現在のページを追加
		MenuItem insertCurrentPageMenu =  new MenuItem(editMenu, SWT.PUSH);
		insertCurrentPageMenu.setText(rc.getString("edit_insertCurrentPage_menu"));
		insertCurrentPageMenu.setAccelerator(SWT.CTRL | 'u');
		insertCurrentPageMenu.addListener(SWT.Selection, new Listener(){
		    public void handleEvent(Event e){
		    	OnInsertUrlEditCommand();
		    }
		});
		//コピー
		MenuItem copyMenu =  new MenuItem(editMenu, SWT.PUSH);
		copyMenu.setText(rc.getString("edit_copy_menu"));
		// Ctrl+C, Ctrl+X and Ctrl+V are bound to the page-level clipboard handlers below rather
		// than to text editing.
		copyMenu.setAccelerator(SWT.CTRL | 'c');
	    copyMenu.addListener(SWT.Selection, new Listener(){
	        public void handleEvent(Event e){
	        	OnCopyEditCommand();
	        }
	    });
		//切り取り
		MenuItem cutMenu =  new MenuItem(editMenu, SWT.PUSH);
		cutMenu.setText(rc.getString("edit_cut_menu"));
		cutMenu.setAccelerator(SWT.CTRL | 'x');
	    cutMenu.addListener(SWT.Selection, new Listener(){
	        public void handleEvent(Event e){
	        	OnCutEditCommand();
	        }
	    });
		//貼り付け
		MenuItem pasteMenu =  new MenuItem(editMenu, SWT.PUSH);
		pasteMenu.setText(rc.getString("edit_paste_menu"));
		pasteMenu.setAccelerator(SWT.CTRL | 'v');
	    pasteMenu.addListener(SWT.Selection, new Listener(){
	        public void handleEvent(Event e){
	        	OnPasteEditCommand();
	        }
	    });
	    //削除
		MenuItem deletePageMenu =  new MenuItem(editMenu, SWT.PUSH);
		deletePageMenu.setText(rc.getString("edit_deletePage_menu"));
		deletePageMenu.setAccelerator(SWT.CTRL | 'd');
	    deletePageMenu.addListener(SWT.Selection, new Listener(){
	        public void handleEvent(Event e){
	        	OnDeleteEditCommand();
	        }
	    });
	    //編集
		MenuItem editPageMenu =  new MenuItem(editMenu, SWT.PUSH);
		editPageMenu.setText(rc.getString("edit_editPage_menu"));
		editPageMenu.setAccelerator(SWT.CTRL | 'e');
	    editPageMenu.addListener(SWT.Selection, new Listener(){
	        public void handleEvent(Event e){
	        	OnEditEditCommand();
	        }
	    });
	}
	// 登録ページの追加
	void OnInsertEditCommand()
	{
		sh.InsertPageInfo(shell);
	}
	// 現在のページ情報をお気に入りに追加
	void OnInsertUrlEditCommand()
	{
		sh.InsertCurrentPageInfo(shell);
	}
	// ページの削除
	void OnDeleteEditCommand()
	{
		sh.DeletePageInfo(shell);
	}
	// ページの編集
	void OnEditEditCommand()
	{
		sh.EditPageInfo(shell);
	}
	// コピー
	void OnCopyEditCommand()
	{
		sh.CopySelectedItemToClipboard(false);
	}
	// 切り取り
	void OnCutEditCommand()
	{
		sh.CopySelectedItemToClipboard(true);
	}
	// 貼り付け
	void OnPasteEditCommand()
	{
		sh.PasteFromClipboard();
	}
	//検索メニュー
	void SetSearchMenu(Menu menuBar)
	{
		MenuItem item = new MenuItem(menuBar, SWT.CASCADE);
		item.setText(rc.getString("search_menu"));
		Menu editMenu = new Menu(item);
		item.setMenu(editMenu);
		//新規検索
		MenuItem searchNewMenu =  new MenuItem(editMenu, SWT.PUSH);
		searchNewMenu.setText(rc.getString("search_new_menu"));
		searchNewMenu.setAccelerator(SWT.CTRL | 'f');
	    searchNewMenu.addListener(SWT.Selection, new Listener(){
	        public void handleEvent(Event e){
	        	OnSearchNewCommand();
	        }
	    });
	    //前候補
		MenuItem searchBeforeMenu =  new MenuItem(editMenu, SWT.PUSH);
	    searchBeforeMenu.setText(rc.getString("search_before_menu"));
	    // Shift+F3 steps to the previous match, F3 to the next and Ctrl+F3 searches from the
	    // start.
	    searchBeforeMenu.setAccelerator(SWT.SHIFT | SWT.F3);
	    searchBeforeMenu.addListener(SWT.Selection, new Listener(){
	        public void handleEvent(Event e){
	        	OnSearchBeforeCommand();
	        }
	    });
	    //次候補
		MenuItem searchAfterMenu =  new MenuItem(editMenu, SWT.PUSH);
	    searchAfterMenu.setText(rc.getString("search_after_menu"));
	    searchAfterMenu.setAccelerator(SWT.F3);
	    searchAfterMenu.addListener(SWT.Selection, new Listener(){
	        public void handleEvent(Event e){
	        	OnSearchAfterCommand();
	        }
	    });
	    //最初から
		MenuItem searchFromStartMenu =  new MenuItem(editMenu, SWT.PUSH);
		searchFromStartMenu.setText(rc.getString("search_fromStart_menu"));
		searchFromStartMenu.setAccelerator(SWT.CTRL | SWT.F3);
		searchFromStartMenu.addListener(SWT.Selection, new Listener(){
		    public void handleEvent(Event e){
		    	OnSearchFromStartCommand();
		    }
		});
	}
	//新規検索
	boolean  OnSearchNewCommand()
	{
		return sh.OnSearchCommand(SearchParams.CMD_SearchNew);
	}
	//前の候補
	boolean  OnSearchBeforeCommand()
	{
		return sh.OnSearchCommand(SearchParams.CMD_SearchBefore);	
	}
	//次の候補
	boolean  OnSearchAfterCommand()
	{
		return sh.OnSearchCommand(SearchParams.CMD_SearchAfter);
	}
	//最初から
	boolean  OnSearchFromStartCommand()
	{
		return sh.OnSearchCommand(SearchParams.CMD_SearchFromStart);
	}
}
