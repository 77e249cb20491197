/*
 * Finds tree items whose text contains a keyword and moves the tree selection to the hit. The tree
 * is flattened depth-first in pre-order into list, so list order matches the order items appear
 * top to bottom when fully expanded. Previous and next searches walk that list from the index of
 * the current selection, and from-start searches walk it from index 0. The keyword and case flag
 * are read from searchParams at every search, so values set through the dialog in
 * OnSearchNewCommand carry over to later next and previous calls on the same instance. A hit
 * selects the item and starts a MidiSound on its own thread.
 */
package kgs.textpage;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * ツリーの検索に対応する機能を提供する。
 */
public class TreeSearch {
	/** 検索パラメータ */
	SearchParams searchParams;
	/** 対象とするツリー */
	Tree tree;
	/** ツリーを平坦化した項目一覧 */
	ArrayList<TreeItem> list;

	/**
	 * 指定したツリーの検索時のデータを保持するインスタンスを生成する
	 * @param tree 検索対象とするツリー
	 * @param list 平坦化された項目リスト
	 */
	TreeSearch( Tree tree, ArrayList<TreeItem> list ) {
		searchParams = SearchParams.GetUniqueInstance();
		this.tree = tree;
		// The given list is stored by reference, not copied, and must hold the tree's items in
		// pre-order for the directional searches to walk the tree in display order.
		this.list = list;
	}

	/**
	 * 指定したツリーの検索時のデータを保持するインスタンスを生成する
	 * @param tree 検索対象とするツリー
	 */
	TreeSearch( Tree tree ) {
		searchParams = SearchParams.GetUniqueInstance();
		this.tree = tree;
		// The list is a snapshot taken now. Items added to the tree later are absent from it, so
		// if such an item is selected, indexOf returns -1 and the searches return false without
		// showing a message.
		list = ListupItems( tree );
	}

	/**
	 * ツリーを全てリストに登録する。
	 * @param tree 対象とするツリー
	 * @return ツリーを平坦化した項目一覧
	 */
	static ArrayList<TreeItem> ListupItems( Tree tree ) {
		TreeItem[] items = tree.getItems();
		if ( items == null ) return null;
		ArrayList<TreeItem> list = new ArrayList<TreeItem>();
		// Each top-level item is added, followed by its whole subtree. For example, root A with
		// children A1 and A2, followed by root B, gives [A, A1, A2, B].
		for ( int n = 0; n < items.length; n++ ) ListupItemsSub( items[n], list );
		return list;
	}

	/**
	 * ツリーの子要素を再帰的にリストに登録する。
	 * @param treeItem 登録する項目
	 */
	static void ListupItemsSub( TreeItem treeItem, ArrayList<TreeItem> list ) {
		// The parent is added before recursing into its children, which produces pre-order.
		list.add( treeItem );
		TreeItem[] items = treeItem.getItems();
		for ( int n = 0; n < items.length; n++ ) ListupItemsSub( items[n], list );
	}

	/**
	 * 検索ダイアログを表示し、新しい検索を開始する。
	 * @param shell 親ウィンドウ
	 * @return true:検索条件が入力された場合
	 */
	boolean OnSearchNewCommand( final Shell shell ) {
		// When the dialog reports false, nothing is searched and false is returned.
		if ( !searchParams.ShowSearchDialog( shell, false ) ) return false;
		// Any other value returns false even though the dialog was accepted.
		switch ( searchParams.searchCmd ) {
		case SearchParams.CMD_SearchBefore:
			return SearchBefore( shell );
		case SearchParams.CMD_SearchAfter:
			return SearchAfter( shell );
		case SearchParams.CMD_SearchFromStart:
			return SearchFromStart( shell );
		}
		return false;
	}

	/**
	 * 前検索を実行する。
	 * @param shell 親ウィンドウ
	 * @return true:該当する項目が見つかった場合
	 */
	boolean OnSearchBeforeCommand( final Shell shell ) {
		return SearchBefore( shell );
	}

	/**
	 * 次検索を実行する。
	 * @param shell 親ウィンドウ
	 * @return true:該当する文字列が見つかった場合
	 */
	boolean OnSearchAfterCommand( final Shell shell ) {
		return SearchAfter( shell );
	}

	/**
	 * 頭から検索する。
	 * @param shell 親ウィンドウ
	 * @return true:該当する文字列が見つかった場合
	 */
	boolean OnSearchFromStartCommand( final Shell shell ) {
		return SearchFromStart( shell );
	}

	/**
	 * 現在選択されている項目より後ろの項目中に検索対象キーワードを含む項目を検索する。
	 * @param shell 親ウィンドウ
	 * @return true:該当する文字列が見つかった場合
	 */
	boolean SearchAfter( final Shell shell ) {
		String searchKeyword = searchParams.searchKeyword;
		boolean caseSensitive = searchParams.caseSensitive;
		TreeItem[] selection = tree.getSelection();
		if ( selection.length <= 0 ) return false;
		int pos = list.indexOf( selection[0] );
		if ( pos < 0 ) return false;
		// The selection is the last flattened item, so nothing lies after it. For example, with 5
		// items and the selection at index 4, the no-search-area message appears instead of a
		// failed-search message.
		if ( pos >= list.size() -1 ) {
			searchParams.ShowNoSearchArea( shell );
			return false;
		}
		boolean found = false;
		TreeItem targetItem = null;
		// The walk starts one past the selection, so the selected item itself is never matched
		// again and repeated calls step forward one hit at a time.
		for ( pos++; pos < list.size(); pos++ ) {
			targetItem = list.get( pos );
			found = SearchSub( targetItem, searchKeyword, caseSensitive );
			if ( found ) break;
		}
		if ( !found ) {
			searchParams.ShowSearchFailed( shell );
			return false;
		}
		tree.setSelection( targetItem );

		MidiSound sound = new MidiSound( "Up_ea" );
		// The sound runs on a separate thread, so playing it does not hold up the caller.
		new Thread( sound ).start();
		return true;
	}

	/**
	 * 現在選択されている項目より前の項目中に検索対象キーワードを含む項目を検索する。
	 * @param shell 親ウィンドウ
	 * @return true:該当する文字列が見つかった場合
	 */
	boolean SearchBefore( final Shell shell ) {
		String searchKeyword = searchParams.searchKeyword;
		boolean caseSensitive = searchParams.caseSensitive;
		TreeItem[] selection = tree.getSelection();
		if ( selection.length <= 0 ) return false;
		int pos = list.indexOf( selection[0] );
		if ( pos < 0 ) return false;
		// The selection is at the first item, so nothing lies before it.
		if ( pos == 0 ) {
			searchParams.ShowNoSearchArea( shell );
			return false;
		}
		boolean found = false;
		TreeItem targetItem = null;
		// The walk goes backward down to index 0 and does not wrap around to the end.
		for ( pos--; pos >= 0; pos-- ) {
			targetItem = list.get( pos );
			found = SearchSub( targetItem, searchKeyword, caseSensitive );
			if ( found ) break;
		}
		if ( !found ) {
			searchParams.ShowSearchFailed( shell );
			return false;
		}
		tree.setSelection( targetItem );

		MidiSound sound = new MidiSound( "Up_ea" );
		new Thread( sound ).start();
		return true;
	}

	/**
	 * ツリーの先頭から検索対象キーワードを含む項目を検索する。
	 * @param shell 親ウィンドウ
	 * @return true:該当する文字列が見つかった場合
	 */
	boolean SearchFromStart( final Shell shell ) {
		String searchKeyword = searchParams.searchKeyword;
		boolean caseSensitive = searchParams.caseSensitive;
		// Here only an empty flattened list triggers the no-search-area message; no selection is
		// needed.
		if ( list.size() == 0 ) {
			searchParams.ShowNoSearchArea( shell );
			return false;
		}
		boolean found = false;
		TreeItem targetItem = null;
		for ( int pos = 0; pos < list.size(); pos++ ) {
			targetItem = list.get( pos );
			found = SearchSub( targetItem, searchKeyword, caseSensitive );
			if ( found ) break;
		}
		if ( !found ) {
			searchParams.ShowSearchFailed( shell );
			return false;
		}
		tree.setSelection( targetItem );

		MidiSound sound = new MidiSound( "Up_ea" );
		new Thread( sound ).start();
		return true;
	}
	
	/**
	 * 指定した項目のテキストが検索対象キーワードを含むかを調べる。
	 * @param treeItem 検索対象とする項目
	 * @return true:キーワードを含む場合
	 */
	protected boolean SearchSub( TreeItem treeItem, String searchKeyword, boolean caseSensitive ) {
		String searchTarget = treeItem.getText();
		return SearchStr( searchTarget, searchKeyword, caseSensitive );
	}

	/**
	 * 指定した文字列に検索文字列を含むかを調べる。
	 * @param searchTarget 対象とする文字列
	 * @return true:検索文字列を含む場合
	 */
	protected boolean SearchStr( String searchTarget, String searchKeyword, boolean caseSensitive ) {
		// The case-insensitive path tries every start index from the end back to 0, and
		// regionMatches fails wherever the keyword would run past the end. For target "AbC" and
		// keyword "bc", n=2 fails and n=1 matches. An empty keyword matches any non-empty target
		// here.
		if ( !caseSensitive ) {
			int len = searchKeyword.length();
			for ( int n = searchTarget.length() -1; n >= 0; n-- ) {
				if ( searchTarget.regionMatches( true, n, searchKeyword, 0, len ) ) return true;
			}
		} else {
			// This is a case-sensitive containment test; only whether some index exists matters,
			// not which occurrence it is.
			if ( searchTarget.lastIndexOf( searchKeyword ) >= 0 ) return true;
		}
		return false;
	}
}
