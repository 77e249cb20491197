/*
 * Lists a page's form elements by the text of their bodies, optionally with a line-number column,
 * and moves the text selection to the chosen element. Line numbers come from one forward scan of
 * the text that counts '\r' characters up to each element's start, so formTags must be in
 * ascending start order. itemData keeps the elements in row order for the onChangeView handler,
 * which selects each element as the user browses. After confirmation the caret goes to the
 * element's start, or with Shift the element is selected with its end passed first.
 */
package kgs.textpage;

import java.util.ArrayList;

import kgs.sdk.FormTagInfo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class TvFormListView extends NavigatorTableView {
	// -------------------------------------------------------------------------------------------------------------
	/** アイテムデータ */
	FormTags itemData = null;

	/**
	 * 入力エレメントを一覧表示する。
	 * @param nv ナビゲータ
	 * @param bDisplayLineNumber 行番号表示の有無
	 * @return true:項目が選択された場合
	 */
	public boolean Show( final Navigator nv, boolean bDisplayLineNumber ) {
		helpTextTitle = rc.getString( "helpText_formTagList_title" );
		helpText = rc.getStringArray( "helpText_formTagList" );
		navigator = nv;
		Shell parent = nv.mainFrame;
		Text text = nv.text;
		enterButtonName = rc.getString( "enterButton_name_openFormDialog" );
		FormTags formTags = nv.formTagList;
		String textString = text.getText();
		char[] textChars = textString.toCharArray();
		selectedItem = -1;
		title = String.format( rc.getString( "formTagList_title_param_int" ), formTags.size(), nv.pageTitle );
		if ( bDisplayLineNumber ) {
			headers = new String[] { rc.getString( "formTagList_target_field" ), rc.getString( "formTagList_lineNumber_field" ) };
			headerWidth = new int[] { 350, 50 };
			headerOrder = new int[] { 1, 0 };
		} else {
			headers = new String[] { rc.getString( "formTagList_target_field" ) };
			headerWidth = new int[] { 400 };
			headerOrder = new int[] { 0 };
		}
		items = new ArrayList<String[]>();
		itemData = new FormTags();
		int selFrom = text.getSelection().x;
		int lineNum = 0;
		for ( int iForm = 0, pos = 0; iForm < formTags.size(); iForm++ ) {
			FormTagInfo formTagInfo = formTags.get( iForm );
			if ( selectedItem == -1 && formTagInfo.from >= selFrom ) selectedItem = items.size();
			for ( ; pos < formTagInfo.from; pos++ ) {
				if ( textChars[pos] == '\r' ) lineNum++;
			}
			String[] line = null;
			if ( bDisplayLineNumber ) {
				// The column shows the text from bodyFrom to bodyTo, while selections use from and
				// to.
				String target = textString.substring( formTagInfo.bodyFrom, formTagInfo.bodyTo );
				line = new String[] { target, String.format( rc.getString( "formTagList_lineNumber_param_int" ), lineNum +1 ) };
			} else {
				String target = textString.substring( formTagInfo.bodyFrom, formTagInfo.bodyTo );
				line = new String[] { target };
			}
			items.add( line );
			itemData.add( formTagInfo );
		}
		// If no element lies at or after the caret, the last row is preselected.
		if ( selectedItem < 0 ) selectedItem = items.size() -1;

		onChangeView = new CmdHandler() {
			@Override public void exec() {
				int idx = table.getSelectionIndex();
				if ( idx < 0 ) return;
				FormTagInfo formTagInfo = itemData.get( idx );
				nv.text.setSelection( formTagInfo.from, formTagInfo.to );
			}
		};

		if ( !ShowTableView( parent ) ) return false;

		// エディットコントロールのカーソル位置を設定
		FormTagInfo formTagInfo = formTags.get( selectedItem );
		if ( ( endingModKeys & SWT.SHIFT ) != 0 ) text.setSelection( formTagInfo.to, formTagInfo.from );
		else text.setSelection( formTagInfo.from, formTagInfo.from );

		return true;
	}
	// -------------------------------------------------------------------------------------------------------------
}
