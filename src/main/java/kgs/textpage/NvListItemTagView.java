/*
 * Builds a tree of the list, table, form and image-map tags found in a text page and moves the
 * tree selection between them from the keyboard. InitUI walks the tag list inside the given area,
 * nests a TreeItem for each tag by its level, labels it, and fills the parallel lists itemData and
 * itemNodes, whose shared index ties a tag to its node. SetKeyHooker installs a handler: letter
 * keys jump to the next or previous tag of one kind, and Ctrl keys move between table cells. The
 * cell moves share curIndex, curRow and curCol, which pressing Ctrl alone resets, so one run of
 * Ctrl moves keeps its starting cell and its target row and column across spanned cells.
 */
package kgs.textpage;

import java.util.ArrayList;

import kgs.sdk.CellTagInfo;
import kgs.sdk.ListItemTagInfo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.TreeItem;

public class NvListItemTagView extends NavigationView
{
	/**
	 * Filled in step by InitUI: entry k of itemData and entry k of itemNodes belong to the same
	 * tag, so itemData.indexOf gives the node's index in itemNodes.
	 */
	ListItemTags	itemData	= null;
	ArrayList<TreeItem>	itemNodes = null;

	/**
	 * area holds start and end text offsets. Tags starting before area[0] are skipped, and the
	 * first tag ending after area[1] ends the build. Always returns true.
	 */
	boolean InitUI(Navigator nv, int[] area, boolean indexNumbered)
	{
		// ウィンドウ設定
		helpTextTitle = rc.getString("helpText_listTagList_title");
		helpText = rc.getStringArray("helpText_listTagList");

		// タグ・リストとテキストの読み込み
		ListItemTags itemList = nv.listItemTagList;

		// ウィンドウ・タイトルの設定
		shell.setText(String.format(rc.getString("listTagList_title"),
			nv.pageTitle));

		// ツリーの作成
		String s = textCtrl.getText();
		// The char copy is scanned for '\r' to count lines, and it is passed to GetAreaLines for
		// the title.
		char[] cbuf = s.toCharArray();
		// A stack indexed by tree depth: li_node holds the last node at each depth, li_level holds
		// its tag level, and li_count holds how many siblings have been placed at that depth so
		// far. It is capped at 64 entries.
		TreeItem[] li_node = new TreeItem[64];
		int[] li_level = new int[64];
		int[] li_count = new int[64];
		int j = 0;
		li_node[0] = null;
		li_level[0] = 0;
		li_count[0] = 0;
		// The caret range is kept in selectedArea so the tree can open on the tag under the caret;
		// SetTagArea later overwrites it.
		Point sel = textCtrl.getSelection();
		selectedArea = new int[] { sel.x, sel.y };
		int lineNo = 0;
		int charPos = 0;
		TreeItem selNode = null;
		TreeItem nearNode = null;
		int startIndex = 0;
		// endIndex stays at the list size unless a tag past area[1] stops the loop; the title
		// choice below uses it.
		int endIndex = itemList.size();
		itemData = new ListItemTags();
		itemNodes = new ArrayList<TreeItem>();
		// Assumes itemList is ordered by start offset: skipping, stopping and the forward-only line
		// scan all rely on it.
		for (int i = 0; i < itemList.size(); ++i)
		{
			ListItemTagInfo it = itemList.get(i);
			if (it.from < area[0])
			{
				startIndex = i + 1;
				continue;
			}
			if (it.to > area[1])
			{
				endIndex = i;
				break;
			}
			TreeItem curNode;
			String name = "";
			String li_text = s.substring(it.bodyFrom, it.bodyTo);

			// charPos carries over between items, so the text is scanned once; lineNo counts only '\r'
			// characters before it.from.
			for (; charPos < it.from; ++charPos)
			{
				if (cbuf[charPos] == '\r')
					++lineNo;
			}
			// Finds the depth of the new node. If the tag is deeper than the node on top of the
			// stack, it becomes that node's child; otherwise the stack is popped while the level
			// one slot down is not shallower. Example: stack levels [1, 2] with j = 1. A tag at
			// level 3 goes to depth 2 under slot 1; one at level 2 stays at depth 1 under slot 0;
			// one at level 1 drops to depth 0 and becomes a root.
			int depth = j;
			int lv = it.level;
			if (li_node[depth] != null && lv > li_level[depth])
			{
				++depth;
			}
			else
			{
				while (depth > 0 && lv <= li_level[depth - 1])
					--depth;
			}
			// A root node is made when nothing is above it. The first root is selected as a
			// fallback in case no tag matches the caret.
			if (depth == 0 || li_node[depth - 1] == null)
			{
				curNode = new TreeItem(tree, SWT.NONE);
				if (tree.getSelectionCount() == 0)
					tree.setSelection(curNode);
			}
			else
			{
				curNode = new TreeItem(li_node[depth - 1], SWT.NONE);
			}
			if (depth < 64)
			{
				li_node[depth] = curNode;
				li_level[depth] = lv;
				// Resetting the next depth's count makes child numbering restart under each new
				// parent. Two li under one ul are numbered 1 and 2, and under the next ul they
				// start again at 1.
				++li_count[depth];
				if (depth + 1 < 64)
					li_count[depth + 1] = 0;
				j = depth;
			}
			// Only container tags get the line-number prefix, and only when indexNumbered is set.
			boolean isNumbered = false;
			if (it.tagName.equals("ul"))
			{
				isNumbered = true;
				name = String.format(rc.getString("tagKind_ul_param_int"),
					itemList.CountListItemTag(i, "li"));
			}
			else if (it.tagName.equals("ol"))
			{
				isNumbered = true;
				name = String.format(rc.getString("tagKind_ol_param_int"),
					itemList.CountListItemTag(i, "li"));
			}
			else if (it.tagName.equals("li"))
			{
				name = String.format(rc.getString("tagKind_li_param_int"),
					li_count[depth]);
			}
			else if (it.tagName.equals("dl"))
			{
				isNumbered = true;
				name = String.format(rc.getString("tagKind_dl_param_int"),
					itemList.CountListItemTag(i, "dt"));
			}
			else if (it.tagName.equals("dt"))
			{
				name = String.format(rc.getString("tagKind_dt_param_int"),
					li_count[depth]);
			}
			else if (it.tagName.equals("dd"))
			{
				// A dd is numbered by IndexOfListItemTag for "dt" rather than by its sibling
				// count.
				name = String.format(rc.getString("tagKind_dd_param_int"),
					itemList.IndexOfListItemTag(i, "dt"));
			}
			else if (it.tagName.equals("table"))
			{
				isNumbered = true;
				int[] row_col = itemList.CountTableItemTag(i);
				name = String.format(rc.getString("tagKind_table_param_int_int"),
					row_col[0], row_col[1]);
			}
			else if (it.tagName.equals("tr"))
			{
				name = String.format(rc.getString("tagKind_tr_param_int"),
					li_count[depth]);
			}
			else if (it.tagName.equals("th"))
			{
				// With cell info, a cell shows its row and column, or a range when it spans. A
				// span below 1 counts as 1. Example: row 2, col 3, rowSpan 2, colSpan 1 gives 2,3
				// to 3,3.
				CellTagInfo cellInfo = (CellTagInfo)it.tagData;
				if (cellInfo != null)
				{
					if (cellInfo.rowSpan <= 1 && cellInfo.colSpan <= 1)
					{
						name = String.format(rc.getString("tagKind_th_param_int_int"),
							cellInfo.row, cellInfo.col);
					}
					else
					{
						int rs = cellInfo.rowSpan > 1 ? cellInfo.rowSpan : 1;
						int cs = cellInfo.colSpan > 1 ? cellInfo.colSpan : 1;
						name = String.format(rc.getString("tagKind_th_param_int_int_int_int"),
							cellInfo.row, cellInfo.col, cellInfo.row + rs - 1,
							cellInfo.col + cs - 1);
					}
				}
				else
				{
					name = String.format(rc.getString("tagKind_th_param_int"),
						li_count[depth]);
				}
			}
			else if (it.tagName.equals("td"))
			{
				CellTagInfo cellInfo = (CellTagInfo)it.tagData;
				if (cellInfo != null)
				{
					if (cellInfo.rowSpan <= 1 && cellInfo.colSpan <= 1)
					{
						name = String.format(rc.getString("tagKind_td_param_int_int"),
							cellInfo.row, cellInfo.col);
					}
					else
					{
						int rs = cellInfo.rowSpan > 1 ? cellInfo.rowSpan : 1;
						int cs = cellInfo.colSpan > 1 ? cellInfo.colSpan : 1;
						name = String.format(rc.getString("tagKind_td_param_int_int_int_int"),
							cellInfo.row, cellInfo.col, cellInfo.row + rs - 1,
							cellInfo.col + cs - 1);
					}
				}
				else
				{
					name = String.format(rc.getString("tagKind_td_param_int"),
						li_count[depth]);
				}
			}
			else if (it.tagName.equals("form"))
			{
				isNumbered = true;
				name = rc.getString("tagKind_form");
			}
			else if (it.tagName.equals("map"))
			{
				isNumbered = true;
				name = rc.getString("tagKind_map");
			}
			// Long bodies are cut to 240 characters plus " ...", so a 300-character body shows its
			// first 240.
			if (li_text.length() > 240)
				li_text = li_text.substring(0, 240) + " ...";
			// lineNo counts the '\r' characters before the tag, so adding 1 gives a 1-based line
			// number.
			if (indexNumbered && isNumbered)
			{
				curNode.setText(String.format(
					rc.getString("listTagList_item_format_params_int_str_str"),
					lineNo + 1, name, li_text));
			}
			else
			{
				curNode.setText(String.format(
					rc.getString("listTagList_item_format_params_str_str"),
					name, li_text));
			}
			// Later calls read the "listItem" data to get a node's tag back from the tree
			// selection.
			curNode.setData("listItem", it);
			itemData.add(it);
			itemNodes.add(curNode);
			// A tag containing the caret start wins; because every containing tag reassigns
			// selNode, the last one in list order is kept. If no tag contains the caret, the first
			// tag starting after it is used.
			if (it.from <= selectedArea[0] && selectedArea[0] < it.to)
				selNode = curNode;
			else if (nearNode == null && selectedArea[0] < it.from)
				nearNode = curNode;
		}
		// When nothing was skipped or cut off, the title counts the whole list. Otherwise it also
		// shows the area's line range from GetAreaLines.
		if (startIndex <= 0 && endIndex >= itemList.size())
		{
			shell.setText(String.format(
				rc.getString("listTagList_title_param_int"),
				itemList.CountListTag(startIndex, endIndex), nv.pageTitle));
		}
		else
		{
			int[] lineInfo = GetAreaLines(cbuf, area);
			shell.setText(String.format(
				rc.getString("listTagList_title_param_area_int"),
				lineInfo[0] + 1, lineInfo[1],
				itemList.CountListTag(startIndex, endIndex), nv.pageTitle));
		}
		if (selNode == null)
			selNode = nearNode;
		if (selNode != null)
		{
			tree.setSelection(selNode);
			tree.showItem(selNode);
		}

		// TreeSearch is created only here, after itemNodes is fully filled.
		SetKeyHooker();
		treeSearch = new TreeSearch(tree, itemNodes);
		return true;
	}

	/**
	 * Copies the selected tag to the text control. With Shift in endingModKeys, the whole tag span
	 * is selected with the caret at its start; without it, only the caret moves to the start.
	 * selectedArea gets the full span either way. Returns false when nothing is selected or the
	 * node has no tag.
	 */
	boolean SetTagArea(Navigator nv)
	{
		TreeItem[] items= tree.getSelection();
		if (items.length <= 0)
			return false;
		
		ListItemTagInfo it =
			(ListItemTagInfo)items[0].getData("listItem");
		if (it == null)
			return false;

		if ((endingModKeys & SWT.SHIFT) != 0)
			textCtrl.setSelection(it.to, it.from);
		else
			textCtrl.setSelection(it.from, it.from);
		selectedArea[0] = it.from;
		selectedArea[1] = it.to;
		return true;
	}

	void SetKeyHooker()
	{
		// The press handler only claims the keys that OnKeyRelease acts on; the actual moves run
		// on release.
		keyHooker = new KeyHooker()
		{
			boolean OnKeyPress(KeyEvent e)
			{
				if ((e.stateMask & SWT.CTRL) == 0)
				{
					// Ctrl キーを含まないとき
					if (e.keyCode == 'd'
						|| e.keyCode == 'f'
						|| e.keyCode == 'l'
						|| e.keyCode == 'm'
						|| e.keyCode == 'o'
						|| e.keyCode == 'r'
						|| e.keyCode == 't'
						|| e.keyCode == 'u')
					{
						// タグ種別での移動は OnKeyRelease で処理する
						return true;
					}
				}
				// Pressing Ctrl by itself clears the cell cursor, so the next Ctrl move starts a
				// new run from the cell selected at that moment.
				if (e.keyCode == SWT.CTRL)
				{
					// Ctrl キーが押されただけのとき
					curIndex = -1;
					curRow = -1;
					curCol = -1;
				}
				if ((e.stateMask & SWT.CTRL) != 0)
				{
					// Ctrl キーを含むとき
					switch (e.keyCode)
					{
					default:
						break;
					case ' ':
					case SWT.ARROW_UP:
					case SWT.ARROW_DOWN:
					case SWT.ARROW_LEFT:
					case SWT.ARROW_RIGHT:
					case SWT.PAGE_UP:
					case SWT.PAGE_DOWN:
					case SWT.HOME:
					case SWT.END:
						// 表内の移動は OnKeyRelease で処理する
						return true;
					}
				}
				return false;
			}
			boolean OnKeyRelease(KeyEvent e)
			{
				if ((e.stateMask & SWT.CTRL) == 0)
				{
					// Ctrl がないとき
					if (e.keyCode == 'd'
						|| e.keyCode == 'f'
						|| e.keyCode == 'l'
						|| e.keyCode == 'm'
						|| e.keyCode == 'o'
						|| e.keyCode == 'r'
						|| e.keyCode == 't'
						|| e.keyCode == 'u')
					{
						// l: dl, ol, ul   [リスト]
						// d: dl           [定義リスト]
						// f: form         [フォーム]
						// o: ol           [順序つきリスト]
						// u: ul           [順序なしリスト]
						// t: table        [表]
						// r: tr           [表の行]
						// m: map          [イメージマップ]
						if (MoveInList(e.keyCode, (e.stateMask & SWT.SHIFT) != 0))
						{ new Thread(new MidiSound("Up_ea")).start(); }
						else
						{ new Thread(new MidiSound("Down_ec")).start(); }
						return true;
					}
				}
				if ((e.stateMask & SWT.CTRL) != 0)
				{
					// Ctrl キーを含むとき
					switch (e.keyCode)
					{
					default:
						break;
					case ' ':
					case SWT.ARROW_UP:
					case SWT.ARROW_DOWN:
					case SWT.ARROW_LEFT:
					case SWT.ARROW_RIGHT:
					case SWT.PAGE_UP:
					case SWT.PAGE_DOWN:
					case SWT.HOME:
					case SWT.END:
						{
							TreeItem[] items= tree.getSelection();
							if (items.length <= 0)
								return false;
							
							ListItemTagInfo it =
								(ListItemTagInfo)items[0].getData("listItem");
							if (it == null)
								return false;

							// The tag's index in itemData is the position the cell-move methods
							// work on, and the same index picks the node from itemNodes.
							int index = itemData.indexOf(it);
							if (index < 0)
								return false;
	
							switch (e.keyCode)
							{
							case ' ':
								// Ctrl+Space returns to the cell where the current run of Ctrl
								// moves began.
								index = BackToOriginalPosition(itemData);
								break;
							case SWT.ARROW_UP:
								index = PrevRow(itemData, index, false);
								break;
							case SWT.ARROW_DOWN:
								index = NextRow(itemData, index, false);
								break;
							case SWT.ARROW_LEFT:
								index = PrevColumn(itemData, index, false);
								break;
							case SWT.ARROW_RIGHT:
								index = NextColumn(itemData, index, false);
								break;
							case SWT.PAGE_UP:
								index = PrevRow(itemData, index, true);
								break;
							case SWT.PAGE_DOWN:
								index = NextRow(itemData, index, true);
								break;
							case SWT.HOME:
								index = PrevColumn(itemData, index, true);
								break;
							case SWT.END:
								index = NextColumn(itemData, index, true);
								break;
							}
							// -1 means no cell lies in that direction, or the selected tag is not
							// a cell.
							if (index < 0)
							{
								display.beep();
								return true;
							}
		
							TreeItem tm = itemNodes.get(index);
							tree.setSelection(tm);
							tree.showItem(tm);
						}
						return true;
					}
				}
				return false;
			}
		};
	}

    /**
     * Scans itemData one entry at a time, forward from the selected tag or backward when prev is
     * set, for the nearest tag whose name is in targetTags. It returns false for an unmapped key,
     * an empty selection or no match. Example: 'l' from a ul moves to the next dl, ol or ul in
     * list order.
     */
    boolean MoveInList(int key, boolean prev)
	{
		String[] targetTags = null;
		switch (key)
		{
		default:
			break;
		case 'd':
			targetTags = new String[] { "dl" };
			break;
		case 'f':
			targetTags = new String[] { "form" };
			break;
		case 'l':
			targetTags = new String[] { "dl", "ol", "ul" };
			break;
		case 'm':
			targetTags = new String[] { "map" };
			break;
		case 'o':
			targetTags = new String[] { "ol" };
			break;
		case 'r':
			targetTags = new String[] { "tr" };
			break;
		case 't':
			targetTags = new String[] { "table" };
			break;
		case 'u':
			targetTags = new String[] { "ul" };
			break;
		}
		if (targetTags == null)
			return false;

		TreeItem[] items= tree.getSelection();
		if (items.length <= 0)
			return false;
		
		ListItemTagInfo it = (ListItemTagInfo)items[0].getData("listItem");
		if (it == null)
			return false;

		int index = itemData.indexOf(it);
		if (prev)
		{
			for (--index; index >= 0; --index)
			{
				ListItemTagInfo ti = itemData.get(index);
				boolean isTarget = false;
				for (String name : targetTags)
				{
					if (name.equals(ti.tagName))
					{
						isTarget = true;
						break;
					}
				}
				if (isTarget)
					break;
			}
			if (index < 0)
				return false;
		}
		else
		{
			for (++index; index < itemData.size(); ++index)
			{
				ListItemTagInfo ti = itemData.get(index);
				boolean isTarget = false;
				for (String name : targetTags)
				{
					if (name.equals(ti.tagName))
					{
						isTarget = true;
						break;
					}
				}
				if (isTarget)
					break;
			}
			if (index >= itemData.size())
				return false;
		}

		TreeItem tm = itemNodes.get(index);
		tree.setSelection(tm);
		tree.showItem(tm);
		return true;
  	}

	/**
	 * The cell cursor. curIndex is the itemData index where a run of cell moves started; curRow
	 * and curCol are the target row and column. -1 means unset, and each cell-move method fills
	 * the unset ones from the current cell on first use.
	 */
	int curIndex = -1;
	int curRow = -1;
	int curCol = -1;

  	/**
  	 * Scans backward over cells at the current cell's level. Tags one level shallower are passed
  	 * over, and one two or more levels shallower ends the scan. A candidate's rows, row through
  	 * row+rowSpan-1, must include curRow, and its column must be left of curCol. A plain move
  	 * takes the largest such column; edge takes the smallest. Only curCol is updated, so with
  	 * curRow 3, a cell at row 2 with rowSpan 2 still matches on the next move.
  	 */
  	int PrevColumn(ListItemTags tagList, int index, boolean edge)
	{
		if (tagList.size() <= index)
			return -1;
		ListItemTagInfo it1 = tagList.get(index);
		if (!it1.tagName.equals("th") && !it1.tagName.equals("td"))
			return -1;
		
		int cur_level = it1.level;
		if (curIndex == -1)
			curIndex = index;
		if (curRow == -1)
			curRow = ((CellTagInfo)it1.tagData).row;
		if (curCol == -1)
			curCol = ((CellTagInfo)it1.tagData).col;
	
		int ret = -1;
		int ret_col = Integer.MAX_VALUE;
		for (--index; index >= 0; --index)
		{
			ListItemTagInfo it2 = tagList.get(index);
			if (it2.level < cur_level - 1)
				break;
			if (it2.level != cur_level)
				continue;
			if (!it2.tagName.equals("th") && !it2.tagName.equals("td"))
				continue;
	
			CellTagInfo cellInfo = (CellTagInfo)it2.tagData;
			int rowIndex = cellInfo.row;
			int rowSpan = cellInfo.rowSpan;
			if (rowSpan <= 0)
				rowSpan = 1;
			if (rowIndex > curRow || rowIndex + rowSpan <= curRow)
				continue;
			if (cellInfo.col >= curCol)
				continue;
			if (edge)
			{
				if (ret == -1 || ret_col >= cellInfo.col)
				{
					ret = index;
					ret_col = cellInfo.col;
				}
			}
			else
			{
				if (ret == -1 || ret_col < cellInfo.col)
				{
					ret = index;
					ret_col = cellInfo.col;
				}
			}
		}
		if (ret >= 0)
			curCol = ret_col;
	
		return ret;
	}

	/**
	 * Scans backward for a cell at the same level whose columns, col through col+colSpan-1,
	 * include curCol. A plain move returns the first match found, which is the nearest earlier
	 * cell. Edge keeps scanning and ends on the earliest match. curRow becomes the chosen cell's
	 * row, and curCol is left unchanged.
	 */
	int PrevRow(ListItemTags tagList, int index, boolean edge)
	{
		if (tagList.size() <= index)
			return -1;
		ListItemTagInfo it1 = tagList.get(index);
		if (!it1.tagName.equals("th") && !it1.tagName.equals("td"))
			return -1;
		
		int cur_level = it1.level;
		int ret = -1;
		int ret_row = -1;
		if (curIndex == -1)
			curIndex = index;
		if (curRow == -1)
			curRow = ((CellTagInfo)it1.tagData).row;
		if (curCol == -1)
			curCol = ((CellTagInfo)it1.tagData).col;
	
		for (--index; index >= 0; --index)
		{
			ListItemTagInfo it2 = tagList.get(index);
			if (it2.level < cur_level - 1)
				break;
			if (it2.level != cur_level)
				continue;
			if (!it2.tagName.equals("th") && !it2.tagName.equals("td"))
				continue;
	
			CellTagInfo cellInfo = (CellTagInfo)it2.tagData;
			int colIndex = cellInfo.col;
			int colSpan = cellInfo.colSpan;
			if (colSpan <= 0)
				colSpan = 1;
			if (colIndex > curCol || curCol >= colIndex + colSpan)
				continue;
	
			if (edge)
			{
				ret = index;
				ret_row = cellInfo.row;
			}
			else
			{
				curRow = cellInfo.row;
				return index;
			}
		}
		if (ret >= 0)
			curRow = ret_row;
	
		return ret;
	}

	/**
	 * Searches both backward and forward from the cell, because a cell from an earlier row that
	 * spans down can lie to the right yet come earlier in the list. A candidate must cover curRow
	 * and have a column greater than curCol. A plain move takes the smallest such column; edge
	 * takes the largest, and on equal columns the entry met last wins.
	 */
	int NextColumn(ListItemTags tagList, int index, boolean edge)
	{
		if (tagList.size() <= index)
			return -1;
		ListItemTagInfo it1 = tagList.get(index);
		if (!it1.tagName.equals("th") && !it1.tagName.equals("td"))
			return -1;
		
		int cur_level = it1.level;
		if (curIndex == -1)
			curIndex = index;
		int start_index = index;
		if (curRow == -1)
			curRow = ((CellTagInfo)it1.tagData).row;
		if (curCol == -1)
			curCol = ((CellTagInfo)it1.tagData).col;
	
		int ret = -1;
		int ret_col = -1;
		for (--index; index >= 0; --index)
		{
			ListItemTagInfo it2 = tagList.get(index);
			if (it2.level < cur_level - 1)
				break;
			if (it2.level != cur_level)
				continue;
			if (!it2.tagName.equals("th") && !it2.tagName.equals("td"))
				continue;
	
			CellTagInfo cellInfo = (CellTagInfo)it2.tagData;
			int rowIndex = cellInfo.row;
			int rowSpan = cellInfo.rowSpan;
			if (rowSpan <= 0)
				rowSpan = 1;
			if (rowIndex > curRow || rowIndex + rowSpan <= curRow)
				continue;
	
			if (cellInfo.col <= curCol)
				continue;
	
			if (edge)
			{
				if (ret == -1 || ret_col <= cellInfo.col)
				{
					ret = index;
					ret_col = cellInfo.col;
				}
			}
			else
			{
				if (ret == -1 || ret_col > cellInfo.col)
				{
					ret = index;
					ret_col = cellInfo.col;
				}
			}
		}
		for (index = start_index + 1; index < tagList.size(); ++index)
		{
			ListItemTagInfo it2 = tagList.get(index);
			if (it2.level < cur_level - 1)
				break;
			if (it2.level != cur_level)
				continue;
			if (!it2.tagName.equals("th") && !it2.tagName.equals("td"))
				continue;
	
			CellTagInfo cellInfo = (CellTagInfo)it2.tagData;
			int rowIndex = cellInfo.row;
			int rowSpan = cellInfo.rowSpan;
			if (rowSpan <= 0)
				rowSpan = 1;
			if (rowIndex > curRow || rowIndex + rowSpan <= curRow)
				continue;
	
			if (cellInfo.col <= curCol)
				continue;
	
			if (edge)
			{
				if (ret == -1 || ret_col <= cellInfo.col)
				{
					ret = index;
					ret_col = cellInfo.col;
				}
			}
			else
			{
				if (ret == -1 || ret_col > cellInfo.col)
				{
					ret = index;
					ret_col = cellInfo.col;
				}
			}
		}
		if (ret >= 0)
			curCol = ret_col;
			
		return ret;
	}

	/**
	 * Forward form of PrevRow. A plain move returns the next cell whose column span covers curCol.
	 * Edge keeps scanning to the last such cell before a tag two or more levels shallower.
	 */
	int NextRow(ListItemTags tagList, int index, boolean edge)
	{
		if (tagList.size() <= index)
			return -1;
		ListItemTagInfo it1 = tagList.get(index);
		if (!it1.tagName.equals("th") && !it1.tagName.equals("td"))
			return -1;
		
		int cur_level = it1.level;
		int ret = -1;
		int ret_row = -1;
		if (curIndex == -1)
			curIndex = index;
		if (curRow == -1)
			curRow = ((CellTagInfo)it1.tagData).row;
		if (curCol == -1)
			curCol = ((CellTagInfo)it1.tagData).col;
	
		for (++index; index < tagList.size(); ++index)
		{
			ListItemTagInfo it2 = tagList.get(index);
			if (it2.level < cur_level - 1)
				break;
			if (it2.level != cur_level)
				continue;
			if (!it2.tagName.equals("th") && !it2.tagName.equals("td"))
				continue;
	
			CellTagInfo cellInfo = (CellTagInfo)it2.tagData;
			int colIndex = cellInfo.col;
			int colSpan = cellInfo.colSpan;
			if (colSpan <= 0)
				colSpan = 1;
			if (colIndex > curCol || curCol >= colIndex + colSpan)
				continue;
	
			if (edge)
			{
				ret = index;
				ret_row = cellInfo.row;
			}
			else
			{
				curRow = cellInfo.row;
				return index;
			}
		}
		if (ret >= 0)
			curRow = ret_row;
	
		return ret;
	}

	/**
	 * Restores curRow and curCol from the run's starting cell and returns its index. Returns -1 if
	 * no run has started or that entry is not a th or td.
	 */
	int BackToOriginalPosition(ListItemTags tagList)
	{
		if (curIndex == -1)
			return -1;
		
		if (tagList.size() <= curIndex)
			return -1;
		ListItemTagInfo it1 = tagList.get(curIndex);
		if (!it1.tagName.equals("th") && !it1.tagName.equals("td"))
			return -1;
		
		curRow = ((CellTagInfo)it1.tagData).row;
		curCol = ((CellTagInfo)it1.tagData).col;
	
		return curIndex;
	}
}
