/*
 * Searches the rows of a shown table for a keyword, moving down from the selection, up from it, or
 * down from the top. The keyword, the case flag and the messages come from the shared SearchParams
 * instance. The table gives the starting row through its selection and the list gives the cell
 * strings, with the same index used for both. On a hit the row is selected and a MidiSound is
 * played on a new thread; otherwise SearchParams reports the failure and false is returned.
 */
package kgs.textpage;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

/**
 * Keeps references to the caller's table and list, not copies, so the next search sees later
 * changes to the list.
 */
public class TableSearch {
	//================================================================================================================
	//変数
	SearchParams	searchParams=SearchParams.GetUniqueInstance();

	//================================================================================================================
	//検索結果の行を選択させるテーブル
	Table			table;
	//----------------------------------------------------------------------------------------------------------------
	//実際のページを構成する行表示用の文字列の配列
	ArrayList<String[]>		list;

	//================================================================================================================
	//コンストラクタ
	TableSearch(Table table, ArrayList<String[]> list) {
		this.table = table;
		this.list = list;
	}

	//================================================================================================================
	//新しい検索をする。
	boolean	OnSearchNewCommand(Shell shell) {
		//一般的な検索パラメータ設定ウィンドウを表示する。
		if( !searchParams.ShowSearchDialog(shell, false)) {
			return false;  //キャンセルが選択された場合はここで終了する。
		}
		//これ以降の処理は各種検索コマンド指定時の処理と同じ
		switch( searchParams.searchCmd) {
		// Any other value returns false with no message.
		case SearchParams.CMD_SearchBefore: return SearchBefore(shell);
		case SearchParams.CMD_SearchAfter: return SearchAfter(shell);
		case SearchParams.CMD_SearchFromStart: return SearchFromStart(shell);
		}
		return false;
	}
	//================================================================================================================
	//前方検索をする
	boolean	OnSearchBeforeCommand(Shell shell) {
		return SearchBefore(shell);
	}
	//================================================================================================================
	//後方検索をする。
	boolean	OnSearchAfterCommand(Shell shell) {
		return SearchAfter(shell);
	}
	//================================================================================================================
	//始まりから検索
	boolean OnSearchFromStartCommand(Shell shell) {
		return SearchFromStart(shell);
	}
	//================================================================================================================
	//下の方向へ検索する
	boolean	SearchAfter(Shell shell) 	{
		int			i;
		//以前に保持した設定をインスタンス変数から取得する
		String	searchKeyword=searchParams.searchKeyword;
		boolean	caseSensitive=searchParams.caseSensitive;
		//テーブルに選択行がない場合は何もしない
		i=table.getSelectionIndex();
		// No selected row, which gives index -1, returns false without any message.
		if(i<0)return false;

		//テーブルのレンジ外の場合には何もしない
		if( i>=list.size()) {
			// A selection at or past list.size() has no list row to start from, so the
			// no-search-area message is shown.
			searchParams.ShowNoSearchArea(shell);
			return false;
		}
		//選択行の１つ下から検索する。
		boolean	result=false;
		// Scans from the row below the selection to the last row and stops at the first hit, with
		// no wrap-around. Example: with 10 rows and selection 3, rows 4 to 9 are checked; a hit at
		// 6 leaves i at 6 for setSelection.
		for(i=i+1 ; i<list.size(); i++) {
			result=SearchSub(list.get(i), searchKeyword, caseSensitive);
			if( result ) break;
		}
		if( !result) {
			searchParams.ShowSearchFailed(shell);
			return false;
		}

		//テーブルの行を選択し、表示位置を合わせる。
		table.setSelection(i);
		// The sound runs on its own thread, so the method returns without waiting for it to
		// finish.
		MidiSound	sound=new MidiSound("Up_ea");
		Thread		thread=new Thread(sound);
		thread.start();

		return true;
	}

	//================================================================================================================
	//上の方向へ検索する
	boolean	SearchBefore(Shell shell) {
		int			i;
		//以前に保持した設定をインスタンス変数から取得する
		String	searchKeyword=searchParams.searchKeyword;
		boolean	caseSensitive=searchParams.caseSensitive;
		//テーブルに選択行がない場合は何もしない
		i=table.getSelectionIndex();
		if(i<0)return false;

		//一番上の選択位置から意図的に前方検索させた場合には何もしない
		if( i==0) {
			searchParams.ShowNoSearchArea(shell);
			return false;
		}
		//前方検索する
		boolean	result=false;
		// Scans upward from the row just above the selection down to row 0 and stops at the first
		// hit.
		for(i=i-1 ; i>=0; i--) {
			result=SearchSub(list.get(i), searchKeyword, caseSensitive);
			if( result ) break;
		}
		if( !result) {
			searchParams.ShowSearchFailed(shell);
			return false;
		}

		//テーブルの行を選択し、表示位置を合わせる。
		table.setSelection(i);
		MidiSound	sound=new MidiSound("Up_ea");
		Thread		thread=new Thread(sound);
		thread.start();

		return true;
	}

	//================================================================================================================
	//ページの始まりから検索する
	boolean SearchFromStart(Shell shell) 	{
		int			i;
		//以前に保持した設定をインスタンス変数から取得する
		String	searchKeyword=searchParams.searchKeyword;
		boolean	caseSensitive=searchParams.caseSensitive;
		//ページにデータが何も表示されていないなら、何もできない
		boolean	result=false;
		// An empty list reports no search area rather than a failed search.
		if( list.size()<=0) {
			searchParams.ShowNoSearchArea(shell);
			return false;
		}

		//ページの始まりから検索する。
		for(i=0 ; i<list.size(); i++) {
			result=SearchSub(list.get(i), searchKeyword, caseSensitive);
			if( result ) break;
		}
		if( !result) {
			searchParams.ShowSearchFailed(shell);
			return false;
		}

		//テーブルの行を選択し、表示位置を合わせる。
		table.setSelection(i);
		MidiSound	sound=new MidiSound("Up_ea");
		Thread		thread=new Thread(sound);
		thread.start();

		return true;
	}
	
	//================================================================================================================
	//行の各列に対して、大文字小文字の区別を指定して検索
	boolean	SearchSub(String	str[], String keyword, boolean caseSensitive) {
		// A row matches when any one of its cells contains the keyword; cells are checked in order
		// and the first hit ends the loop.
		for(int	j=0; j<str.length; j++) {
			if ( SearchSub(str[j], keyword, caseSensitive)) {
				return true;
			}
		}

		return false;
	}
	
	//================================================================================================================
	//大文字小文字の区別を指定して検索
	boolean	SearchSub(String str, String keyword, boolean caseSensitive) {
		int			i;
		
		// Tries each start position from the end back to 0 with a case-ignoring regionMatches; a
		// position too near the end to fit the keyword simply fails. Example: str "ABC" with
		// keyword "bc" fails at 2 and matches at 1.
		if(caseSensitive==false) {
			int  keyLength=keyword.length();
			for(i=str.length()-1; i>=0; i--) {
				if( str.regionMatches(true, i, keyword, 0, keyLength)) {
					return true;
				}
			}
		} else {
			// Only whether lastIndexOf finds a position matters here, not which position it is.
			if(str.lastIndexOf(keyword)>=0) {
				return true;
			}
		}
		
		return false;
	}
}
