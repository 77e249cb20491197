/*
 * Builds the shell's menu bar, contents first and then search. Each contents item is labelled with
 * a tag count read from the Navigator when the menu is built, and forwards the navigation key for
 * its list to NavigatorShellInterface.OnNavigationCommand. Search items pass a command code to
 * OnSearchCommand. The Navigator's lists and Text widget must already be set, because
 * SetContentsMenu reads them.
 */
package kgs.textpage;

import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * Builds the menu bar. Its commands forward to the shell using the same keys Navigator handles and
 * the SearchParams.CMD_Search* codes.
 */
public class NavigatorMenu {
	ResourceBundle rc = ResourceBundle.getBundle("kgs.textpage.Resources");

	/**
	 * Receiver of every command; this class handles no navigation or search itself.
	 */
	NavigatorShellInterface sh;
	Navigator nv;

	/**
	 * Kept as fields; the map, frame and div items stay null when functionSet is below 2.
	 */
	MenuItem contentsItem;
	MenuItem sectionListItem;
	MenuItem frameListItem;
	MenuItem divListItem;
	MenuItem listTagListItem;
	MenuItem linkListItem;
	MenuItem mapListItem;
	MenuItem formListItem;
	
	public NavigatorMenu(NavigatorShellInterface sh, Navigator nv) {
		this.sh = sh;
		this.nv = nv;
	}

	/**
	 * Items are added in call order, so contents appears left of search.
	 */
	void SetMenuBar(Shell mainFrame) {
		/* Create the menu bar */
		Menu topMenu = new Menu(mainFrame, SWT.BAR);
		mainFrame.setMenuBar(topMenu);
	
		SetContentsMenu(topMenu);
		SetSearchMenu(topMenu);
	}

	void SetSearchMenu(Menu topMenu) {
		MenuItem menuItem = new MenuItem(topMenu, SWT.CASCADE);
		menuItem.setText(rc.getString("search_menu"));
	
		Menu menuFile = new Menu(menuItem);
		menuItem.setMenu(menuFile);
	
		MenuItem find = new MenuItem(menuFile, SWT.PUSH);
		find.setText(rc.getString("search_new_menu"));
		// Ctrl+F is search; the form list uses Ctrl+Shift+F, so the two accelerators do not clash.
		find.setAccelerator(SWT.CTRL + 'f');
		find.addListener(SWT.Selection,
		      new Listener() {
		          public void handleEvent(Event e) {
		        	  OnSearchNewCommand();
		          }
		      }
		);
		
		find = new MenuItem (menuFile, SWT.PUSH);
		find.setText(rc.getString("search_before_menu"));
		find.setAccelerator(SWT.SHIFT + SWT.F3);
		find.addListener(SWT.Selection,
		      new Listener() {
		          public void handleEvent(Event e) {
		        	  OnSearchBeforeCommand();
		          }
		      }
		);
		
		find = new MenuItem (menuFile, SWT.PUSH);
		find.setText(rc.getString("search_after_menu"));
		find.setAccelerator(SWT.F3);
		find.addListener(SWT.Selection,
		      new Listener() {
		          public void handleEvent(Event e) {
		        	  OnSearchAfterCommand();
		          }
		      }
		);
		
		find = new MenuItem (menuFile, SWT.PUSH);
		find.setText(rc.getString("search_fromStart_menu"));
		find.setAccelerator(SWT.CTRL + SWT.F3);
		find.addListener(SWT.Selection,
		      new Listener() {
		          public void handleEvent(Event e) {
		        	  OnSearchFromStartCommand();
		          }
		      }
		);
	}

	/**
	 * 「新しく検索」のメニュー選択したときのイベント処理
	 * 
	 */
	boolean OnSearchNewCommand() {
		return sh.OnSearchCommand(SearchParams.CMD_SearchNew);
	}
	
	/**
	 * 「逆向きに検索」のメニュー選択したときのイベント処理
	 * 
	 */
	boolean OnSearchBeforeCommand() {
		return sh.OnSearchCommand(SearchParams.CMD_SearchBefore);
	}
	
	/**
	 * 「順向きに検索」のメニュー選択したときのイベント処理
	 * 
	 */
	boolean OnSearchAfterCommand() {
		return sh.OnSearchCommand(SearchParams.CMD_SearchAfter);
	}
	
	/**
	 * 「先頭から検索」のメニュー選択したときのイベント処理
	 * 
	 */
	boolean OnSearchFromStartCommand() {
		return sh.OnSearchCommand(SearchParams.CMD_SearchFromStart);
	}
	
	void SetContentsMenu(Menu topMenu) {
		/* Initialize the cascading contents menu */
		contentsItem = new MenuItem(topMenu, SWT.CASCADE);
		contentsItem.setText(rc.getString("contents_menu"));

		Menu menuFile = new Menu(contentsItem);
		contentsItem.setMenu(menuFile);
		
		// A range over the whole text, from 0 to the character count, for the tree counts of map
		// areas, frames and divs.
		int area[] = {0, nv.text.getCharCount()};
		
		sectionListItem = new MenuItem(menuFile, SWT.PUSH);
		// Sections are counted by list size, while list items use CountListTag over every index
		// and the gated lists use tree counts over the whole-text range.
		sectionListItem.setText(String.format(rc.getString("contents_sectionList_menu_param_int"), nv.sectionTagList.size()));
		sectionListItem.setAccelerator(SWT.CTRL + SWT.SHIFT + 's');
		sectionListItem.addListener(SWT.Selection,
		      new Listener() {
		          public void handleEvent(Event e) {
		        		  OnSectionListCommand(true);
		          }
		      }
		);
		
		listTagListItem = new MenuItem(menuFile, SWT.PUSH);
		listTagListItem.setText(String.format(rc.getString("contents_listTagList_menu_param_int"), nv.listItemTagList.CountListTag(0, nv.listItemTagList.size())));
		listTagListItem.setAccelerator(SWT.CTRL + SWT.SHIFT + 'l');
		listTagListItem.addListener(SWT.Selection,
		      new Listener() {
		          public void handleEvent(Event e) {
		        	  OnListTagListCommand();
		          }
		      }
		);
		
		linkListItem = new MenuItem(menuFile, SWT.PUSH);
		linkListItem.setText(String.format(rc.getString("contents_linkList_menu_param_int"), nv.linkList.size()));
		linkListItem.setAccelerator(SWT.CTRL + SWT.SHIFT + 'k');
		linkListItem.addListener(SWT.Selection,
		      new Listener() {
		          public void handleEvent(Event e) {
		        	  OnLinkListCommand();
		          }
		      }
		);
		
		formListItem = new MenuItem(menuFile, SWT.PUSH);
		formListItem.setText(String.format(rc.getString("contents_formList_menu_param_int"), nv.formTagList.size()));
		formListItem.setAccelerator(SWT.CTRL + SWT.SHIFT + 'f');
		formListItem.addListener(SWT.Selection,
		      new Listener() {
		          public void handleEvent(Event e) {
		        	  OnFormListCommand();
		          }
		      }
		);
		
		SettingsUI settingsUI = SettingsUI.GetUniqueInstance();
		
		// Below functionSet 2 the map, frame and div items are not created, matching IsNaviKey's
		// refusal of 'p', 'r' and 'd' at that level.
		if (settingsUI.functionSet < 2) {
			mapListItem = null;
			frameListItem = null;
			divListItem = null;
		} else {
			mapListItem = new MenuItem(menuFile, SWT.PUSH);
			mapListItem.setText(String.format(rc.getString("contents_mapList_menu_param_int"), nv.mapAreaList.CountMapAreaTagTree(area)));
			mapListItem.setAccelerator(SWT.CTRL + SWT.SHIFT + 'p');
			mapListItem.addListener(SWT.Selection,
			      new Listener() {
			          public void handleEvent(Event e) {
			        	  OnMapListCommand();
			          }
			      }
			);
			
			frameListItem = new MenuItem(menuFile, SWT.PUSH);
			frameListItem.setText(String.format(rc.getString("contents_frameList_menu_param_int"), nv.frameTagList.CountFrameTagTree(area)));
			frameListItem.setAccelerator(SWT.CTRL + SWT.SHIFT + 'r');
			frameListItem.addListener(SWT.Selection,
			      new Listener() {
			          public void handleEvent(Event e) {
			        	  OnFrameListCommand();
			          }
			      }
			);
			
			divListItem = new MenuItem(menuFile, SWT.PUSH);
			divListItem.setText(String.format(rc.getString("contents_divList_menu_param_int"), nv.divTagList.CountDivTagTree(area)));
			divListItem.setAccelerator(SWT.CTRL + SWT.SHIFT + 'd');
			divListItem.addListener(SWT.Selection,
			      new Listener() {
			          public void handleEvent(Event e) {
			        	  OnDivListCommand();
			          }
			      }
			);
		}
	}
	
	/**
	 * 「節リスト」のメニュー選択したときのイベント処理
	 * 
	 */
	void OnSectionListCommand(boolean isReader) {
		// Uses the same key that Navigator.IsNaviKey and ShowNaviUISub accept for the section
		// list.
		sh.OnNavigationCommand(nv, 's');
	}
	
	/**
	 * 「フレームリスト」のメニュー選択したときのイベント処理
	 * 
	 */
	void OnFrameListCommand() {
		// 'r' selects the frame list in the navigator's key switch.
		sh.OnNavigationCommand(nv, 'r');
	}
	
	/**
	 * 「区画タグリスト」のメニュー選択したときのイベント処理
	 * 
	 */
	void OnDivListCommand() {
		sh.OnNavigationCommand(nv, 'd');
	}
	
	/**
	 * 「箇条項目タグリスト」のメニュー選択したときのイベント処理
	 * 
	 */
	void OnListTagListCommand() {
		sh.OnNavigationCommand(nv, 'l');
	}
	
	/**
	 * 「リンクリスト」のメニュー選択したときのイベント処理
	 * 
	 */
	void OnLinkListCommand() {
		// 'k' opens the whole-page link view rather than a range-based one.
		sh.OnNavigationCommand(nv, 'k');
	}
	
	/**
	 * 「画像マップ領域リスト」のメニュー選択したときのイベント処理
	 * 
	 */
	void OnMapListCommand() {
		sh.OnNavigationCommand(nv, 'p');
	}
	
	/**
	 * 「入力タグリスト」のメニュー選択したときのイベント処理
	 * 
	 */
	void OnFormListCommand() {
		sh.OnNavigationCommand(nv, 'f');
	}
}
