/*
 * Builds a two-level tree of image-map items for the page and maps a chosen item back to a text
 * selection. InitUI walks the map-area list in order and keeps items inside narrowArea. It nests
 * each "area" item under the preceding root item, labels nodes from the resource bundle and picks
 * the node to select from the caret. SetTagArea then reads the MapAreaInfo stored on the selected
 * node. The key hooker searches itemNodes, so InitUI must fill that list first.
 */
package kgs.textpage;

import java.util.ArrayList;

import kgs.sdk.MapAreaInfo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.TreeItem;

public class NvMapItemTagView extends NavigationView {

	/**
	 * Filled in parallel by InitUI: entry k of itemData is the MapAreaInfo shown by entry k of
	 * itemNodes.
	 */
	ArrayList<MapAreaInfo> itemData = null;
	ArrayList<TreeItem> itemNodes = null;

	boolean InitUI(
			final Navigator nav,
			int[] narrowArea,
			boolean indexNumbered) {

		this.helpTextTitle = rc.getString("helpText_mapAreaList_title");
		this.helpText = rc.getStringArray("helpText_mapAreaList");

		MapAreaTags tagList = nav.mapAreaList;
		shell.setText(String.format(rc.getString("mapAreaList_title"), nav.pageTitle));

		final String pageText = textCtrl.getText();
		char[] pageCharText = pageText.toCharArray();

		// Parent stack: slot 0 holds the last root node and slot 1 the last nested node, with
		// their tag levels and per-level counters. tagLevel is only 0 or 1, so curLevel never
		// exceeds 1 and two slots suffice.
		TreeItem[] pareTree = new TreeItem[2];
		int[] pareLevel = new int[2];
		int[] pareCount = new int[2];
		int pareBase = 0;

		pareTree[0] = null;
		pareLevel[0] = 0;
		pareCount[0] = 0;

		Point selPoint = textCtrl.getSelection();
		this.selectedArea = new int[] { selPoint.x, selPoint.y };
		int curLineNo = 0;
		int curCharPos = 0;
		TreeItem maxSelItem = null;
		TreeItem otherSelItem = null;

		int beginArea = 0;
		int endArea = tagList.size();

		this.itemData = new ArrayList<MapAreaInfo>();
		this.itemNodes = new ArrayList<TreeItem>();

		int num;
		for (num = 0; num < tagList.size(); num++) {

			MapAreaInfo mapItem = tagList.get(num);

			// Items starting before the narrowed range are skipped and beginArea moves past them.
			// The first item ending after the range stops the loop, and endArea marks where the
			// kept run ends.
			if (mapItem.from < narrowArea[0]) {
				beginArea = num + 1;
				continue;
			}
			else if (mapItem.to > narrowArea[1]) {
				endArea = num;
				break;
			}

			String txt = "";
			String body = pageText.substring(mapItem.bodyFrom, mapItem.bodyTo);

			// Counts '\r' characters from where the previous item stopped, so curLineNo is the
			// zero-based line of mapItem.from. curCharPos never moves back, so this relies on
			// items arriving in ascending from order.
			while (curCharPos < mapItem.from) {
				if (pageCharText[curCharPos] == '\r') {
					curLineNo++;
				}
				curCharPos++;
			}// while (curCharPos < mapItem.from)

			boolean mapTag = false;
			int curLevel = pareBase;

			// Trace: map, area, area, map gives curLevel 0, 1, 1, 0. Both areas become children of
			// the first map, and the second map returns to the root.
			int tagLevel = (mapItem.tagKind.equals("area")) ?
					1 : 0;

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

			TreeItem treeItem;
			if ((curLevel != 0) && (pareTree[curLevel-1] != null)) {
				treeItem = new TreeItem(pareTree[curLevel-1], SWT.NONE);
			}
			else {
				treeItem = new TreeItem(tree, SWT.NONE);

				// Until a node containing the caret is found, each new root node is selected; the
				// final choice below overrides this.
				if (maxSelItem == null) {
					tree.setSelection(treeItem);
				}
			}

			if (curLevel < 2) {
				pareTree[curLevel] = treeItem;
				pareLevel[curLevel] = tagLevel;
				pareCount[curLevel]++;

				// Resetting the next level's counter makes area numbering restart at 1 under each
				// root node, e.g. the second area under a map shows 2.
				if (curLevel+1 < 2) {
					pareCount[curLevel+1] = 0;
				}

				pareBase = curLevel;
			}

			// タグ種別表現
			if (mapItem.tagKind.equals("img")) {
				txt = rc.getString("tagKind_img");
			}
			else if (mapItem.tagKind.equals("map")) {
				mapTag = true;
				txt = String.format(
						rc.getString("tagKind_map_param_int"),
						tagList.CountMapAreaTag(num));
			}
			else if (mapItem.tagKind.equals("area")) {
				txt = String.format(
						rc.getString("tagKind_area_param_int_str"),
						pareCount[curLevel],
						mapItem.href);
			}

			// ボディの表現
			if (body.length() > 240) {
				body = body.substring(0, 240) + " ...";
			}

			// itemNode の表示
			if (indexNumbered && mapTag) {
				treeItem.setText(String.format(
						rc.getString("mapAreaList_item_format_params_int_str_str"),
						curLineNo+1,
						txt,
						body));
			}
			else {
				treeItem.setText(String.format(
						rc.getString("mapAreaList_item_format_params_str_str"),
						txt,
						body));
			}

			// Data の関連付け
			treeItem.setData("mapItem", mapItem);

			itemData.add(mapItem);
			itemNodes.add(treeItem);

			// 選択チェック
			if ((mapItem.from <= selectedArea[0]) && (selectedArea[0] < mapItem.to)) {
				// この図内を指している場合
				maxSelItem = treeItem;
			}
			else if (
					(otherSelItem == null) &&
					(selectedArea[0] < mapItem.from)) {
				// この図より後を指している場合
				otherSelItem = treeItem;
			}

		}// for (num = 0; num < tagList.size(); num++)

		if ((beginArea > 0) || (endArea < tagList.size())) {
			int[] lineArea = GetAreaLines(pageCharText, narrowArea);
			shell.setText(String.format(
					rc.getString("mapAreaList_title_param_area_int"),
					lineArea[0]+1,
					lineArea[1],
					tagList.CountMapTag(beginArea, endArea),
					nav.pageTitle));
		}
		else {
			shell.setText(String.format(
					rc.getString("mapAreaList_title_param_int"),
					tagList.CountMapTag(beginArea, endArea),
					nav.pageTitle));
		}//if ((beginArea > 0) || (endArea < tagList.size()))...

		// maxSel の優先表示
		if (maxSelItem == null) {
			maxSelItem = otherSelItem;
		}

		if (maxSelItem != null) {
			this.tree.setSelection(maxSelItem);
			this.tree.showItem(maxSelItem);
		}

		this.SetKeyHooker();

		return true;
	}//boolean InitUI()


	//*************************************************************
	// [SetTagArea] -- textCtrl にエリアを設定
	//*************************************************************
	boolean SetTagArea(final Navigator nav) {

		MapAreaInfo curInfo = null;

		// 選択アイテムが無い
		TreeItem[] aryItem = tree.getSelection();
		if (aryItem.length <= 0) {
			return false;
		}

		// TagData が取得できない
		curInfo = (MapAreaInfo)aryItem[0].getData("mapItem");
		if (curInfo == null) {
			return false;
		}

		// With Shift in endingModKeys the item's end is passed before its start; otherwise the
		// caret goes to the item's start with nothing selected.
		if ((endingModKeys & SWT.SHIFT) != 0) {
			// 終了位置を強制的に前に
			textCtrl.setSelection(curInfo.to, curInfo.from);
		}
		else {
			// 開始範囲の先頭だけ指す
			textCtrl.setSelection(curInfo.from, curInfo.from);
		}

		selectedArea[0] = curInfo.from;
		selectedArea[1] = curInfo.to;

		return true;
	}//boolean SetTagArea(Navigator nav)


///////////////////////////////////////////////////////////////////////////////
// (search|next)-cmd

	//*************************************************************
	// [SetKeyHooker] -- キーフックの設定
	//*************************************************************
	void SetKeyHooker() {
		keyHooker = new KeyHooker() {

			// キー押下の判定
			boolean OnKeyPress(KeyEvent e) {

				if (((e.stateMask & SWT.CTRL) != 0) && (e.keyCode == 'f')) {
					return true;
				}

				if (e.keyCode == SWT.F3) {
					return true;
				}

				return false;
			}//boolean OnKeyPress(KeyEvent e)

			// キー離上の処理
			boolean OnKeyRelease(KeyEvent e) {

				// search-new
				if (((e.stateMask & SWT.CTRL) != 0) && (e.keyCode == 'f')) {
					TreeSearch treeSearch =
						new TreeSearch(tree, itemNodes);
					treeSearch.OnSearchNewCommand(shell);
					return true;
				}

				// search-xxx
				if (e.keyCode == SWT.F3) {
					// A fresh TreeSearch over itemNodes is built per command. Ctrl is tested
					// before Shift, so Ctrl+Shift+F3 also searches from the start.
					TreeSearch treeSearch =
						new TreeSearch(tree, itemNodes);
					if ((e.stateMask & SWT.CTRL) != 0) {
						treeSearch.OnSearchFromStartCommand(shell);
					}
					else if ((e.stateMask & SWT.SHIFT) != 0) {
						treeSearch.OnSearchBeforeCommand(shell);
					}
					else {
						treeSearch.OnSearchAfterCommand(shell);
					}
					return true;
				}

				return false;
			}//boolean OnKeyRelease(KeyEvent e)

		};
	}//void SetKeyHooker()


}
