/*
 * Shows a two-column table of access keys, giving each key character and the text span it covers.
 * The first key at or after the caret is preselected, and once the table view is confirmed the
 * caret moves to the start of the chosen key's span. Rows are built in accessKeys order, so a row
 * index is also an accessKeys index.
 */
package kgs.textpage;

import java.util.ArrayList;

import kgs.sdk.AccessKeyInfo;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * アクセスキーリスト用表示クラス。
 */
public class TvAccessKeyListView extends TableView {
	// -------------------------------------------------------------------------------------------------------------
	/**
	 * アクセスキー一覧を表示する。
	 * @param parent 親ウィンドウ
	 * @param text マスターのテキストデータ
	 * @param accessKeys テキスト要素
	 * @return true:項目が選択された場合
	 */
	public boolean Show( Shell parent, Text text, ArrayList<AccessKeyInfo> accessKeys ) {
		helpTextTitle = rc.getString( "helpText_accessKeyList_title" );
		helpText = rc.getStringArray( "helpText_accessKeyList" );
		String textString = text.getText();
		selectedItem = -1;
		title = String.format( rc.getString( "accessKeyList_title_param_int" ), accessKeys.size(), Brw.GetPageTitle() );
		headers = new String[] { rc.getString( "accessKey_char_field" ), rc.getString( "accessKey_target_field" ) };
		headerWidth = new int[] { 50, 350 };
		headerOrder = new int[] { 0, 1 };
		items = new ArrayList<String[]>();
		int selFrom = text.getSelection().x;
		for ( int iKey = 0; iKey < accessKeys.size(); iKey++ ) {
			AccessKeyInfo accessKey = accessKeys.get( iKey );
			// Only the first key whose start is at or past the selection start is taken. For
			// example, with keys starting at 10, 40 and 80 and the caret at 50, row index 1 is
			// preselected.
			if ( selectedItem == -1 && accessKey.from >= selFrom ) selectedItem = items.size();
			String[] line = { String.format( "%s", accessKey.accesskey ), textString.substring( accessKey.from, accessKey.to ) };
			items.add( line );
		}
		// If no key starts at or after the caret, the last row is preselected; with an empty
		// accessKeys this leaves -1.
		if ( selectedItem < 0 ) selectedItem = items.size() -1;

		if ( !ShowTableView( parent ) ) return false;

		AccessKeyInfo accessKey = accessKeys.get( selectedItem );
		// Collapses the selection to a caret at the chosen key's start.
		text.setSelection( accessKey.from, accessKey.from );

		return true;
	}
	// -------------------------------------------------------------------------------------------------------------
}
