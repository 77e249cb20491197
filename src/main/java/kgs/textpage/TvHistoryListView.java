/*
 * Shows the history as a three-column table of title, time and URL, and returns the chosen row
 * index. It returns -1 when the list is empty or the view is not confirmed. It also installs a
 * copy command that puts the selected rows' titles and URLs on the clipboard in a format the user
 * picks. Afterwards it reports how many rows were copied.
 */
package kgs.textpage;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;

public class TvHistoryListView extends TableView {

	/**
	 * 表示する。
	 * 
	 * @param parent		親ウィンドウ
	 * @param historyList	履歴のリスト
	 * @param selectedItem	既に選択されている場合のアイテム番号
	 * @return				選択されたアイテム番号。キャンセルした場合は-1を返す。	
	 */
	public int Show(final Shell parent, ArrayList<PagePosInfo> historyList, int selectedItem) {
		if (historyList.size() <= 0)
			return -1;
		
		helpTextTitle = rc.getString("helpText_historyList_title");
		helpText = rc.getStringArray("helpText_historyList");
		
		title = rc.getString("historyList_title");

		headers = new String[3];
		headers[0] = rc.getString("historyList_title_field"); 
		headers[1] = rc.getString("historyList_time_field"); 
		headers[2] = rc.getString("historyList_url_field");
		headerWidth = new int[]{150, 100, 150};
		headerOrder = new int[]{0, 1, 2};
		items = new ArrayList<String[]>();
		
		for (int i = 0; i < historyList.size(); i++) {
			PagePosInfo info = historyList.get(i);
			String[] strs = new String[3];
			strs[0] = info.title;
			strs[1] = MyDateTime.ToTimeString(info.id);
			strs[2] = info.url;
			items.add(strs);
		}
		// The caller's index goes into the inherited field so the table opens on that row.
		// Whatever that field holds after ShowTableView succeeds is what the method returns.
		this.selectedItem = selectedItem;
		
		copyCmdHandler = new CmdHandler() {
			@Override
			public void exec() {
				Display display = Display.getDefault();
				int n = table.getSelectionIndex();
				// Nothing is copied when no row is selected or the format box returns a negative
				// choice.
				if (n < 0) return;

				int choice = new SelectBox().Show(shell, rc.getString("link_format_selection_title"), rc.getStringArray("link_format_selection"));
				if (choice < 0) return;

				StringBuffer str = new StringBuffer();
				TableItem[] tis = table.getSelection();
				int no = 0;
				for (TableItem ti : tis) {
					// Each selected row's attached data is read as a title, time and URL array,
					// matching the order used when the rows were built.
					String[] strs = (String[])ti.getData();
					String url = strs[2];
					String title = strs[0];
					// Choice 1 produces one HTML anchor per row, and any other choice produces
					// "title: url". Every line ends with CRLF.
					if (choice == 1)
						str.append(String.format("<a href=\"%s\">%s</a>\r\n", url, title));
					else
						str.append(String.format("%s: %s\r\n", title, url));
					no++;
				}
				Object[] cbData = new Object[] {str.toString()};

		        Transfer[] cbTransfer = new Transfer[] { TextTransfer.getInstance() };

				// The clipboard is disposed in finally, so its native resources are released even
				// if setContents throws.
				Clipboard clipboard = new Clipboard(display);
				try {
					clipboard.setContents(cbData, cbTransfer);
				} finally {
					clipboard.dispose();
				}
				
				// no counts the selected rows that went into the clipboard text.
				if (no > 0) {
					MessageBox messageBox = new MessageBox(parent, SWT.ICON_INFORMATION | SWT.OK);
					messageBox.setText(rc.getString("linkList_title"));
					messageBox.setMessage(String.format(rc.getString("linkList_copyed_param_int"), no));
					messageBox.open();						
				}
			}
		};
		
		if (!ShowTableView(parent))
			return -1;
		
		return this.selectedItem;
	}
}
