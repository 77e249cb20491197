/*
 * Lists every link in the navigator's page text as a table row, optionally with its line number
 * and href. itemData keeps the matching LinkInfo at the same index, so a table row maps back to
 * its link. ShowTableView then shows the table and reports whether the user confirmed. Moving
 * through the rows highlights the link in the text, a copy command puts the chosen links on the
 * clipboard, and on confirm the caret moves to the chosen link.
 */
package kgs.textpage;

import java.util.ArrayList;

import kgs.sdk.LinkInfo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/** リンク一覧ビュー **/
public class TvLinkListView extends NavigatorTableView {

	/**
	 * Entry n is the link shown in table row n; the list is rebuilt on each Show.
	 */
	LinkTags itemData = null;	// 項目データ

	/** 表示 */
	public boolean Show(final Navigator nv, boolean withLineNumber) {

		helpTextTitle = rc.getString("helpText_linkList_title");
		helpText = rc.getStringArray("helpText_linkList");

		navigator = nv;

		final Shell parent = nv.mainFrame;
		final Text	text = nv.text;

		enterButtonName = rc.getString("enterButton_name_clickLink");

		final LinkTags linkList = nv.linkList;

		multiSelect = true;

		final String strText = text.getText();
		char [] cs = strText.toCharArray();

		// 初期位置
		selectedItem = -1;

		// タイトル
		title = String.format(
			rc.getString("linkList_title_param_int_str"),
			linkList.size(),
			nv.pageTitle
		);

		// 項目
		if (withLineNumber) {
			headers = new String [] {		// カラムヘッダ
				rc.getString("linkList_target_field"),
				rc.getString("linkList_lineNumber_field"),
				rc.getString("linkList_reference_field"),
			};
			headerWidth = new int [] {		// カラムヘッダの幅
				170, 50, 180
			};
			headerOrder = new int [] {		// カラムヘッダの表示順
				0, 1, 2
			};
		} else {
			headers = new String [] {		// カラムヘッダ
				rc.getString("linkList_target_field"),
			};
			headerWidth = new int [] {		// カラムヘッダの幅
				400
			};
			headerOrder = new int [] {		// カラムヘッダの表示順
				0,
			};
		}

		items = new ArrayList<String[]>();
		itemData = new LinkTags();

		// 選択しているリンクを探す
		int selection = text.getSelection().x;

		// リンクを項目にする
		int lineNumber  = 0;
		// currPos carries over between links, so the text is scanned only once; this relies on
		// links arriving in ascending from order.
		int currPos = 0;
		for (int i = 0; i < linkList.size(); i ++) {
			LinkInfo li = linkList.get(i);

			// 選択位置
			if (selectedItem == -1 && li.from >= selection) {
				// The first link that starts at or after the caret becomes the initial row; with
				// the caret at 120 and links at 40, 130 and 200, row 1 is chosen.
				selectedItem = items.size();
			}

			// 行番号
			for (; currPos < li.from; currPos ++) {
				if (cs[currPos] == '\r') {
					lineNumber ++;
				}
			}

			// 表示用の参照先を作成
			String kindName = null;
			// Kinds 1 to 4 add a resource label in parentheses after the link text; any other kind
			// shows the text alone.
			switch(li.kind) {
				case 2:
					kindName = rc.getString("tagKind_link_anchor");
					break;
				case 1:
					kindName = rc.getString("tagKind_link_visited");
					break;
				case 4:
					kindName = rc.getString("tagKind_link_visiting");
					break;
				case 3:
					kindName = rc.getString("tagKind_link_dummy");
					break;
			}
			String bodyText = strText.substring(li.bodyFrom, li.bodyTo);
			if (kindName != null) {
				bodyText = String.format("%s (%s)", bodyText, kindName);
			}

			// 項目
			String [] item = null;
			if (withLineNumber) {
				item = new String [] {
					bodyText,
					String.format(rc.getString("linkList_lineNumber_param_int"), lineNumber + 1),
					li.href,
				};
			} else {
				item = new String [] {
					bodyText,
				};
			}
			items.add(item);
			itemData.add(li);
		}

		// 選択していなかったら最下行を選択する
		if (selectedItem < 0) {
			// No link lies at or after the caret, so the last row is preselected.
			selectedItem = items.size() - 1;
		}

		if (withLineNumber) {
			// The copy command exists only in the line-number layout.
			copyCmdHandler = new CmdHandler() {
				public void exec() {
					Display display = Display.getDefault();

					// 一つも選択していなかったら何もしない
					if (table.getSelectionIndex() < 0) {
						return;
					}

					// 書式指定
					int format = (new SelectBox()).Show(
						shell,
						rc.getString("link_format_selection_title"),
						rc.getStringArray("link_format_selection")
					);
					if (format < 0) {
						return;
					}

					// クリップボードにコピー
					StringBuffer sb = new StringBuffer();
					int	copyCount = 0;
					for (int each: table.getSelectionIndices()) {
						LinkInfo li = itemData.get(each);

						String url = li.href;
						String label = strText.substring(li.bodyFrom, li.bodyTo);

						// Choice 1 writes an HTML anchor for each link, and any other choice
						// writes "label: url"; every entry ends with CRLF.
						if (format == 1) {
							sb.append(String.format("<a href=\"%s\">%s</a>\r\n", url, label));
						} else {
							sb.append(String.format("%s: %s\r\n", label, url));
						}
						copyCount ++;
					}
					Object [] data = new Object[] {
						sb.toString(),
					};
					Transfer [] dataType = new Transfer[] { 
						TextTransfer.getInstance() 
					};
					Clipboard clipboard = new Clipboard(display); 
					try {
						clipboard.setContents(data, dataType); 
					} finally {
						// The clipboard is released even if setContents throws.
						clipboard.dispose();
					}

					// 通知ダイアログ
					if (copyCount > 0) {
						MessageBox dialog = new MessageBox(parent, SWT.OK | SWT.ICON_INFORMATION );
						dialog.setText(rc.getString("linkList_title"));
						dialog.setMessage(String.format(rc.getString("linkList_copyed_param_int"), copyCount));
						dialog.open();
					}
				}
			};
		}

		// テーブルの選択位置が変更された
		onChangeView = new CmdHandler () {
			public void exec() {
				int selection = table.getSelectionIndex();
				if (selection < 0) {
					return;
				}
				// Rows and itemData share indexes, so the row finds its link directly and the text
				// shows that link selected.
				LinkInfo li = itemData.get(selection);
				nv.text.setSelection(li.from, li.to);
			}
		};

		// 表示して、選択項目を取得
		if (!ShowTableView(parent)) {
			return false;
		}

		// リンク先に移動
		LinkInfo li = linkList.get(selectedItem);
		// With Shift held when the dialog closed, the whole link is selected from its end back to
		// its start; otherwise the caret sits at the link start.
		if ((endingModKeys & SWT.SHIFT) != 0) {
			text.setSelection(li.to, li.from);
		} else {
			text.setSelection(li.from, li.from);
		}

		return true;
	}
}
