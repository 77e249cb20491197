/*
 * Lists a page's clickable areas and moves the text selection to the one the user picks. Each row
 * comes either from the area's own strs array or is built from the covered text and a localized
 * tag kind. itemData holds the areas in row order, so the onChangeView handler can select each
 * area in the text as the user moves through the table. After confirmation the caret goes to the
 * chosen area, and the Shift state at close decides the selection form.
 */
package kgs.textpage;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class TvClickableListView extends NavigatorTableView {
	// -------------------------------------------------------------------------------------------------------------
	/** アイテムデータ */
	ArrayList<ClickableArea> itemData = null;

	/**
	 * クリック可能な要素を一覧表示する。
	 * @param nv ナビゲータ
	 * @param clickableAreaList テキスト要素
	 * @return true:項目が選択された場合
	 */
	public boolean Show( final Navigator nv, ArrayList<ClickableArea> clickableAreaList ) {
		helpTextTitle = rc.getString( "helpText_clickableAreaList_title" );
		helpText = rc.getStringArray( "helpText_clickableAreaList" );
		navigator = nv;
		Shell parent = nv.mainFrame;
		Text text = nv.text;
		enterButtonName = rc.getString( "ok_button" );
		// An empty list returns false before any table state is built.
		if ( clickableAreaList.size() <= 0 ) return false;
		String textString = text.getText();
		selectedItem = -1;
		title = String.format( rc.getString( "clickableAreaList_title_param_int" ), clickableAreaList.size(), nv.pageTitle );
		headers = new String[] { rc.getString( "clickableAreaList_target_field" ), rc.getString( "clickableAreaList_tagName_field" ), rc.getString( "clickableAreaList_URL_field" ) };
		headerWidth = new int[] { 200, 40, 160 };
		headerOrder = new int[] { 1, 0, 2 };
		items = new ArrayList<String[]>();
		itemData = new ArrayList<ClickableArea>();
		int selFrom = text.getSelection().x;
		for ( int iArea = 0; iArea < clickableAreaList.size(); iArea++ ) {
			ClickableArea clickableArea = clickableAreaList.get( iArea );
			// Preselects the first area that starts at or after the selection start.
			if ( selectedItem == -1 && clickableArea.from >= selFrom ) selectedItem = items.size();
			if ( clickableArea.strs != null ) {
				items.add( clickableArea.strs );
			} else {
				String tagName = "";
				// Tag names other than form, link and area leave the kind column empty. Rows built
				// here fill only the target and kind columns.
				if ( clickableArea.tagName.equals( "form" ) ) tagName = rc.getString( "tagKind_form" );
				else if ( clickableArea.tagName.equals( "link" ) ) tagName = rc.getString( "tagKind_link" );
				else if ( clickableArea.tagName.equals( "area" ) ) tagName = rc.getString( "tagKind_area" );
				String[] line = { textString.substring( clickableArea.from, clickableArea.to ), tagName };
				items.add( line );
			}
			itemData.add( clickableArea );
		}
		// If no area lies at or after the caret, the last row is preselected.
		if ( selectedItem < 0 ) selectedItem = items.size() -1;

		onChangeView = new CmdHandler() {
			@Override public void exec() {
				int idx = table.getSelectionIndex();
				if ( idx < 0 ) return;
				ClickableArea clickableArea = itemData.get( idx );
				// Selects the whole area, so the current row is shown in the text while browsing.
				nv.text.setSelection( clickableArea.from, clickableArea.to );
			}
		};

		if ( !ShowTableView( parent ) ) return false;

		// エディットコントロールのカーソル位置を設定
		ClickableArea clickableArea = clickableAreaList.get( selectedItem );
		// If endingModKeys holds Shift, the area is selected with its end passed first; otherwise
		// the caret sits at the area start with nothing selected.
		if ( ( endingModKeys & SWT.SHIFT ) != 0 ) text.setSelection( clickableArea.to, clickableArea.from );
		else text.setSelection( clickableArea.from, clickableArea.from );

		return true;
	}
	// -------------------------------------------------------------------------------------------------------------
}
