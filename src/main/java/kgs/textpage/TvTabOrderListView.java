/*
 * Shows the page's tabindex entries as a table of index and element text and preselects the first
 * entry at or after the caret. After a confirmed choice it puts the caret at the start of the
 * chosen entry.
 */
package kgs.textpage;

import java.util.ArrayList;

import kgs.sdk.TabOrderInfo;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/** tabindex 一覧ビュー **/
public class TvTabOrderListView extends TableView {
	
	public boolean Show(final Shell parent, final Text text, ArrayList<TabOrderInfo> list ) {

		helpTextTitle = rc.getString("helpText_tabOrderList_title");
		helpText = rc.getStringArray("helpText_tabOrderList");

		final String strText = text.getText();

		// 初期位置
		selectedItem = -1;

		// タイトル
		title = String.format( rc.getString("tabOrderList_title_param_int"), list.size(), Brw.GetPageTitle());

		// カラムヘッダ
		headers = new String [] {
			rc.getString("tabOrder_index_field"),
			rc.getString("tabOrder_target_field"),
		};
		headerWidth = new int [] {
			50, 350
		};
		headerOrder = new int [] {
			0,1
		};

		// 項目
		items = new ArrayList<String[]>();

		// 選択しているリンクを探す
		int selection = text.getSelection().x;

		// tabindex を項目にする
		for (int i = 0; i < list.size(); i ++) {
			TabOrderInfo li = list.get(i);

			// 選択位置
			if (selectedItem == -1 && li.from >= selection) {
				// With the caret at 50 and entries starting at 10 and 60, row 1 is preselected;
				// list order decides which entry is found first.
				selectedItem = items.size();
			}

			// 項目
			String [] item = new String [] {
				String.format("%d", li.tabIndex),
				strText.substring(li.from, li.to)
			};
			items.add(item);
		}

		// 選択していなかったら最下行を選択する
		if (selectedItem < 0) {
			// No entry lies at or after the caret, so the last row is chosen.
			selectedItem = items.size() - 1;
		}

		// 表示して、選択項目を取得
		if (!super.ShowTableView(parent)) {
			return false;
		}

		// list に移動
		TabOrderInfo li = list.get(selectedItem);
		text.setSelection(li.from, li.from);

		return true;
	}
}
