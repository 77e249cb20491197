/*
 * Builds a heading outline of the page as a tree and maps the selected heading back to a text
 * range. InitUI walks the section-tag list in order and keeps tags inside narrowArea. It nests
 * each heading under the closest earlier heading with a lower level. Each node stores its
 * SectionTagInfo and the range up to the next heading of the same or lower level number. Section
 * and iframe tags create no node but reset the end bound of the current heading. SetTagArea reads
 * those node values, and CopyCurNode copies the selected subtree's heading text to the clipboard.
 */
package kgs.textpage;

import java.util.ArrayList;

import kgs.sdk.SectionTagInfo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TreeItem;

//########################################## NvSectionTagView #############################################
// [NvSectionTagView] -- 見出しリストビュー
//*************************************************************************************************
public class NvSectionTagView extends NavigationView {

	/**
	 * Body range of the heading last applied by SetTagArea; null until then.
	 */
	public int[] tagArea = null;
	ArrayList<TreeItem> itemNodes = null;


/////////////////////////////////////////////////////////////////////
// [InitUI] -- リストを表示

	boolean InitUI(
			final Navigator nav,
			int[] narrowArea,
			boolean indexNumbered) {

		helpTextTitle = rc.getString("helpText_sectionList_title");
		helpText = rc.getStringArray("helpText_sectionList");

		SectionTags sectTagList = nav.sectionTagList;
		shell.setText(String.format(rc.getString("sectionList_title"), nav.pageTitle));

		final String pageText = textCtrl.getText();
		char[] pageCharText = pageText.toCharArray();

		// Parent stack by depth: pareTree holds the last node at each depth, pareLevel its heading
		// level and pareEnd the offset its ranges may not pass. Slot 0 starts at level 1 with the
		// full text length as its end.
		TreeItem[] pareTree = new TreeItem[65];
		int[] pareEnd = new int[65];
		int[] pareLevel = new int[65];
		int pareSize = 0;
		int pareBase = 0;

		pareTree[0] = null;
		pareLevel[0] = 1;
		pareEnd[0] = textCtrl.getCharCount();

		Point selPoint = textCtrl.getSelection();
		this.selectedArea = new int[] { selPoint.x, selPoint.y };
		int curLineNo = 0;
		int curCharPos = 0;
		TreeItem otherSelItem = null;

		int beginArea = 0;
		int endArea = sectTagList.size();
		this.itemNodes = new ArrayList<TreeItem>();

		int num;
		for (num = 0; num < sectTagList.size(); num++) {

			SectionTagInfo sectInfo = sectTagList.get(num);

			// Tags starting before the narrowed range are skipped and beginArea moves past them.
			// The first tag ending after the range stops the loop.
			if (sectInfo.from < narrowArea[0]) {
				beginArea = num + 1;
				continue;
			}
			else if (sectInfo.to > narrowArea[1]) {
				endArea = num;
				break;
			}

			String body = pageText.substring(sectInfo.bodyFrom, sectInfo.bodyTo);
			// Advances the '\r' count from the previous tag's position, so curLineNo is the
			// zero-based line of sectInfo.from when tags arrive in ascending order.
			while (curCharPos < sectInfo.from) {
				if (pageCharText[curCharPos] == '\r') {
					curLineNo++;
				}
				curCharPos++;
			}// while (curCharPos < sectInfo.from)

			int curLevel = pareBase;
			int nodeEnd;

			// chk section tag
			if (sectInfo.tagName.equals("section") || sectInfo.tagName.equals("iframe")) {
				// These tags add no node. Instead they set the end bound of the most recently
				// placed heading to their body end, which then bounds that heading's children.
				if (curLevel < 65) {
					pareEnd[curLevel] = sectInfo.bodyTo;
				}
				continue;
			}

			// chk heading tags
			int tagLevel = sectInfo.level;
			// Tags without a positive level are not headings and get no node.
			if (tagLevel <= 0) {
				continue;
			}

			// 子の判定
			if((pareTree[curLevel] != null) && (tagLevel > pareLevel[curLevel])) {
				curLevel++;
			}
			else if (curLevel > 0) {
				// 親の判定
				while ((curLevel > 0) && (tagLevel <= pareLevel[curLevel-1])) {
					curLevel--;
				}
			}

			TreeItem node;
			if ((curLevel != 0) && (pareTree[curLevel-1] != null)) {
				node = new TreeItem(pareTree[curLevel-1], SWT.NONE);
				nodeEnd = pareEnd[curLevel-1];
			}
			else {
				node = new TreeItem(tree, SWT.NONE);
				nodeEnd = pareEnd[0];
			}

			if (curLevel < 65) {
				pareTree[curLevel] = node;
				pareLevel[curLevel] = tagLevel;
				// The node inherits its parent's end bound unless that bound lies at or before its
				// own start; in that case the full text length is used.
				pareEnd[curLevel] = (nodeEnd > sectInfo.from) ?
						nodeEnd : textCtrl.getCharCount();

				pareBase = curLevel;
			}

			// heading level value
			int levelVal = 0;
			if (sectInfo.tagName.startsWith("h")) {
				try {
					// The shown level is the number after the tag name's first character, e.g.
					// "h3" gives 3. A non-numeric rest is caught and leaves 0.
					levelVal = Integer.parseInt(
							sectInfo.tagName.substring(1, sectInfo.tagName.length()));
				}
				catch (Exception ex) {}
			}

			// ボディの表現
			if (body.length() > 245) {
				body = body.substring(0, 245) + " ...";
			}

			// itemNode の表示

			// 行番号表現
			if (indexNumbered) {
				node.setText(String.format(
						rc.getString("sectionList_item_format_params_int_str_int"),
						levelVal,
						body,
						curLineNo+1));
			}
			else {
				node.setText(String.format(
						rc.getString("sectionList_item_format_params_int_str"),
						levelVal,
						body));
			}


			// エリアの設定
			// 次の同レベル以上の見出しの出現位置でエンド
			// ポイント外に出た場合は残り全部のエリアになる
			int[] area = null;
			SectionTagInfo nextTagInfo = null;
			int i;
			// Stops at the first later tag whose level number is not greater, or that starts at or
			// past the end bound. Example: h2 at 100, h3 at 150, h2 at 300 gives the first h2 the
			// range 100..300. If nothing stops the scan, the range runs to the end of the text.
			for(i = num + 1; i < sectTagList.size(); i++) {
				nextTagInfo = sectTagList.get(i);

				if (nextTagInfo.level <= sectInfo.level || nextTagInfo.from >= pareEnd[curLevel]) {
					break;
				}
			}
			if (i < sectTagList.size()) {
				if (nextTagInfo.from < pareEnd[curLevel]) {
					area = new int[] { sectInfo.from, nextTagInfo.from };
				}
				else {
					area = new int[] { sectInfo.from, pareEnd[curLevel] };
				}
			}
			else {
				area = new int[] { sectInfo.from, textCtrl.getCharCount() };
			}

			node.setData("section", sectInfo);
			node.setData("area", area);

			itemNodes.add(node);

			// Counts created nodes only; this count, not the tag span, appears in the title.
			pareSize++;

			// 選択チェック
			if (otherSelItem == null || selectedArea[0] >= sectInfo.from) {
					// 選択位置がこの見出し以降の場合
					otherSelItem = node;
			}
		}// for (num = 0; num < sectTagList.size(); num++)

		if ((beginArea > 0) || (endArea < sectTagList.size())) {
			int[] lineArea = GetAreaLines(pageCharText, narrowArea);
			shell.setText(String.format(
					rc.getString("sectionList_title_param_area_int"),
					lineArea[0]+1,
					lineArea[1],
					pareSize,
					nav.pageTitle));
		}
		else {
			shell.setText(String.format(
					rc.getString("sectionList_title_param_int"),
					pareSize,
					nav.pageTitle));
		}

		if (otherSelItem != null) {
			tree.setSelection(otherSelItem);
			tree.showItem(otherSelItem);
		}

		this.SetCopyHandler();

		// Built only after itemNodes is complete, so searches cover every heading node.
		this.treeSearch = new TreeSearch(tree, itemNodes);

		return true;
	}// [InitUI]


//#############################################################################
// [SetTagArea] -- テキストエリア（見出しエリア）の取得

	boolean SetTagArea(final Navigator nav) {

		SectionTagInfo curInfo = null;

		// 選択アイテムが無い
		TreeItem[] aryItem = tree.getSelection();
		if (aryItem.length <= 0) {
			return false;
		}

		// heading area
		int[] headArea = (int[])aryItem[0].getData("area");
		if (headArea == null) {
			return false;
		}

		// section area
		curInfo = (SectionTagInfo)aryItem[0].getData("section");

		// tagArea receives the heading's body, while the selection uses the wider range computed
		// by InitUI. InitUI sets section and area on a node together.
		tagArea = new int[] { curInfo.bodyFrom, curInfo.bodyTo };

		// With Shift in endingModKeys the range end is passed before its start; otherwise the
		// caret goes to the range start with nothing selected.
		if ((endingModKeys & SWT.SHIFT) != 0) {
			// 終了位置を強制的に前に
			textCtrl.setSelection(headArea[1], headArea[0]);
		}
		else {
			// 開始範囲の先頭だけ指す
			textCtrl.setSelection(headArea[0], headArea[0]);
		}

		// 選択範囲の変更
		selectedArea[0] = headArea[0];
		selectedArea[1] = headArea[1];

		return true;
	}//boolean SetTagArea(Navigator nav)


///////////////////////////////////////////////////////////////////////
// util

	//*************************************************************
	// [SetCopyHandler] -- クリップボードコピーハンドラ
	//*************************************************************
	void SetCopyHandler() {
		copyCmdHandler = new CmdHandler() {
			public void exec() {
				int num = CopyCurNode();
				// The message appears only when at least one heading was copied.
				if (num > 0) {
					MessageBox msgBox = new MessageBox(parent, SWT.ICON_INFORMATION | SWT.OK);
					msgBox.setText(rc.getString("sectionList_title"));
					msgBox.setMessage(String.format(
							rc.getString("sectionList_copyed_param_int"),
							num));

					msgBox.open();
				}
			}//void exec()
		};
	}


	//*************************************************************
	// [CopyCurNode] -- カレントノードからコピー
	//*************************************************************
	public int CopyCurNode() {
		Display display = Display.getDefault();

		TreeItem[] aryItem = tree.getSelection();
		if ((aryItem == null) || (aryItem.length == 0)) {
			return 0;
		}

		StringBuffer sb = new StringBuffer();
		// Only the first selected node and its subtree are copied. The Clipboard is disposed in
		// finally even when setContents throws.
		int num = CopyTreeNodeSub(0, aryItem[0], sb, textCtrl.getText());

		// make data
		Object[] objs = new Object[] { sb.toString() };

		// make trans
		Transfer[] trs = new Transfer[] { TextTransfer.getInstance() };

		Clipboard cb = new Clipboard(display);
		try {
			cb.setContents(objs, trs);
		}
		finally {
			cb.dispose();
		}

		return num;
	}//int CopyCurNode()


	//*************************************************************
	// [CopyTreeNodeSub] -- ツリーのコピー
	//*************************************************************
	int CopyTreeNodeSub(int deep, TreeItem node, StringBuffer sb, String text) {

		int num = 0, na;
		SectionTagInfo curInfo = null;

		curInfo = (SectionTagInfo)node.getData("section");
		// A node without section data counts 0, and its children are not visited.
		if (curInfo == null) {
			return 0;
		}

		num = 1;

		// インデント
		for (na = 0; na < deep; na++) {
			sb.append("\t");
		}

		sb.append(text.substring(curInfo.bodyFrom, curInfo.bodyTo));
		sb.append("\r\n");

		TreeItem[] aryItem = node.getItems();
		for (int i = 0, len = aryItem.length; i < len; i++) {
			num += CopyTreeNodeSub(deep+1, aryItem[i], sb, text);
		}

		return num;
	}

}//class NvSectionTagView
