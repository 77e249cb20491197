/*
 * Collects the page elements around the caret into ClickableArea rows and shows them in a table:
 * enclosing headings, list and table parts, links, forms, and image maps and their areas. Each Add
 * method reads the navigator's text and one of its tag lists. It keeps only entries whose range
 * contains the start of the current selection and appends rows to the shared areaList. Show then
 * lists those rows in order. Once a row is chosen, Show moves the caret to that row's start, or
 * selects the row's range when Shift ended the view.
 */
package kgs.textpage;

import java.util.ArrayList;

import kgs.sdk.CellTagInfo;
import kgs.sdk.FormTagInfo;
import kgs.sdk.LinkInfo;
import kgs.sdk.ListItemTagInfo;
import kgs.sdk.MapAreaInfo;
import kgs.sdk.SectionTagInfo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class TvInfoListView extends TableView {

	/**
	 * Each ClickableArea's strs array is used directly as a table row, so row i stands for
	 * areaList entry i. Rows may have two or three cells.
	 */
	public boolean Show(Shell shell, Text text, ArrayList<ClickableArea> areaList) {
		helpTextTitle = rc.getString("helpText_infoList_title");
		helpText = rc.getStringArray("helpText_infoList");
		selectedItem = -1;
		headers = new String[3];
		headers[0] = rc.getString("infoList_name_field"); 
		headers[1] = rc.getString("infoList_value_field");
		headers[2] = rc.getString("infoList_attrib_field");
		
		headerWidth = new int[]{80, 160, 160};
		headerOrder = new int[]{0, 1, 2};
		
		title = rc.getString("infoList_title");

		items = new ArrayList<String[]>();
		for (ClickableArea info : areaList) 
			items.add(info.strs);	

		if (!ShowTableView(shell))
			return false;
		
		ClickableArea info = areaList.get(selectedItem);
		// With Shift held as the view closed, the area's text is selected from its end back to its
		// start. Otherwise the caret just moves to the start.
		if ((endingModKeys & SWT.SHIFT) != 0)
			text.setSelection(info.to, info.from);	
		else
			text.setSelection(info.from, info.from);
		return true;
	}

	/**
	 * Lists the headings that enclose the caret. Each heading's range runs from its tag to the
	 * next entry that is not deeper than it. That range is cut short at the end of an enclosing
	 * section or iframe body, or else runs to the end of the text.
	 */
	public void AddSectionInfo(ArrayList<ClickableArea>areaList, Navigator navigator) {
		String str = navigator.text.getText();
		int caretPos = navigator.text.getSelection().x;
		if (navigator.sectionTagList != null) {
			// 各セクションのより下位階層にある範囲末位置を取得する
			int[] innerEndPos = new int[navigator.sectionTagList.size()];
			// innerEndPos[j] ends up as the body end of the innermost section or iframe that
			// encloses entry j. It defaults to the text length.
			for (int j = 0; j < innerEndPos.length; j++) 
				innerEndPos[j] = str.length();
			// Both branches add exactly one range per entry, so sectionRanges stays index-aligned with
			// sectionTagList.
			ArrayList<int[]> sectionRanges = new ArrayList<int[]>();
			for (int i = 0; i < navigator.sectionTagList.size(); i++) {
				SectionTagInfo info = navigator.sectionTagList.get(i);
				// A section or iframe keeps its own tag range and pushes its body end onto each
				// following entry whose body starts inside it. A nested section comes later in the
				// list and overwrites the value for its own entries, so the innermost bound wins.
				if (info.tagName.equals("section") || info.tagName.equals("iframe")) {
					sectionRanges.add(new int[] {info.from, info.to});
					for (int j = i + 1; (j < innerEndPos.length) && (navigator.sectionTagList.get(j).bodyFrom < info.bodyTo); j++)
						innerEndPos[j] = info.bodyTo;
				}
				else {
					SectionTagInfo info1 = null;
					int j;
					for (j = i + 1; j < navigator.sectionTagList.size(); j++) {
						info1 = navigator.sectionTagList.get(j);
						// The scan stops at the first following entry that starts at or past the
						// enclosing bound or whose level is not greater than this one's.
						if ((info1.bodyFrom >= innerEndPos[i]) || (info1.level <= info.level))
							break;
					}
					if (j < navigator.sectionTagList.size()) {
						// Example: an h2 at 100 followed by an h2 at 300, inside a section ending
						// at 500, gets [100,300). If the stopping entry instead began at 600, the
						// range would end at 500.
						if (info1.from < innerEndPos[i])
							sectionRanges.add(new int[] {info.from, info1.from});
						else
							sectionRanges.add(new int[] {info.from, innerEndPos[i]});
					}
					else {
						sectionRanges.add(new int[] {info.from, str.length()});
					}
				}
			}
			for (int i = 0; i < navigator.sectionTagList.size(); i++) {
				SectionTagInfo info = navigator.sectionTagList.get(i);
				// Sections and iframes only bound other ranges and never become rows themselves.
				if (info.tagName.equals("section") || info.tagName.equals("iframe")) 
					continue;
				int[] pos = sectionRanges.get(i);
				if ((pos[0] <= caretPos) && (caretPos < pos[1])) {
					int hn = 0;
					// The level comes from the digits after "h", so "h3" gives 3. Any other tag,
					// or a remainder that is not a number, leaves 0.
					if (info.tagName.startsWith("h")) {
						try {
							hn = Integer.parseInt(info.tagName.substring(1, info.tagName.length()));
						}
						catch (Exception ex) {
						}
					}
					String[] strs = new String[2];
					// The label uses the level, the size of the whole list including sections and
					// iframes, and this entry's one-based position in that list.
					strs[0] = String.format(rc.getString("infoList_item_section_param_int_int_int"), 
							hn, navigator.sectionTagList.size(), i + 1);
					strs[1] = str.substring(info.bodyFrom, info.bodyTo);
					areaList.add(new ClickableArea("section", false, strs, pos[0], pos[1]));
				}
			}
		}
	}
	
	/**
	 * Adds a row for each list or table part whose range contains the caret. Each row is labelled
	 * with the part's kind plus a count or position taken from listItemTagList.
	 */
	public void AddListInfo(ArrayList<ClickableArea>areaList, Navigator navigator) {
		String str = navigator.text.getText();
		int caretPos = navigator.text.getSelection().x;
		if (navigator.listItemTagList != null) {
			// リスト項目タグの表示範囲を取得する
			ArrayList<int[]> posList = new ArrayList<int[]>();
			for (int i = 0; i < navigator.listItemTagList.size(); i++) {
				ListItemTagInfo info = navigator.listItemTagList.get(i);
				ListItemTagInfo info1 = null;
				// A dt's range runs from its tag to the next entry that is shallower, or to the
				// next dt at the same level, or else to the end of the text. Every other entry
				// uses its own tag range.
				if (info.tagName.equals("dt")) {
					int j;
					for (j = (i + 1); j < navigator.listItemTagList.size(); j++) {
						info1 = navigator.listItemTagList.get(j);
						if ((info1.level < info.level) || ((info1.level == info.level) && info1.tagName.equals("dt")))
							break;
					}
					if (j < navigator.listItemTagList.size()) 
						posList.add(new int[] {info.from, info1.from});
					else
						posList.add(new int[] {info.from, str.length()});
				}
				else {
					posList.add(new int[] {info.from, info.to});
				}
			}

			// posList stays index-aligned with listItemTagList because each entry adds exactly one
			// range.
			for (int i = 0; i < navigator.listItemTagList.size(); i++) {
				int[] pos = posList.get(i);
				if ((pos[0] <= caretPos) && (caretPos < pos[1])) {
					ListItemTagInfo info = navigator.listItemTagList.get(i);
					String tagKindStr = "";
					if (info.tagName.equals("ul")) {
						// Containers (ul, ol, dl, table) show how many items they hold. Items (li,
						// dt, dd) show their position, and a dd uses the same dt-based numbering
						// as a dt.
						int no = navigator.listItemTagList.CountListItemTag(i, "li");
						tagKindStr = String.format(rc.getString("tagKind_ul_param_int"), no);
					}
					else if (info.tagName.equals("ol")) {
						int no = navigator.listItemTagList.CountListItemTag(i, "li");
						tagKindStr = String.format(rc.getString("tagKind_ol_param_int"), no);
					}
					else if (info.tagName.equals("li")) {
						int no = navigator.listItemTagList.IndexOfListItemTag(i, "li");
						tagKindStr = String.format(rc.getString("tagKind_li_param_int"), no);
					}
					else if (info.tagName.equals("dl")) {
						int no = navigator.listItemTagList.CountListItemTag(i, "dt");
						tagKindStr = String.format(rc.getString("tagKind_dl_param_int"), no);
					}
					else if (info.tagName.equals("dt")) {
						int no = navigator.listItemTagList.IndexOfListItemTag(i, "dt");
						tagKindStr = String.format(rc.getString("tagKind_dt_param_int"), no);
					}
					else if (info.tagName.equals("dd")) {
						int no = navigator.listItemTagList.IndexOfListItemTag(i, "dt");
						tagKindStr = String.format(rc.getString("tagKind_dd_param_int"), no);
					}
					else if (info.tagName.equals("table")) {
						int[] counts = navigator.listItemTagList.CountTableItemTag(i);
						tagKindStr = String.format(rc.getString("tagKind_table_param_int_int"), 
								counts[0], counts[1]);
					}
					else if (info.tagName.equals("tr")) {
						// tr entries and unrecognized tags are skipped without adding a row.
						continue;
					}
					else if (info.tagName.equals("th")) {
						// A cell with CellTagInfo shows its row and column. When rowspan or
						// colspan exceeds 1 it shows a top-left to bottom-right span instead, so
						// row 2, column 3 with colspan 2 gives 2,3 to 2,4. Without that data, the
						// position is computed from the list.
						CellTagInfo cellInfo = (CellTagInfo)info.tagData;
						if (cellInfo != null) {
							if ((cellInfo.rowSpan > 1) || (cellInfo.colSpan > 1)) {
								// A span of 1 or less counts as 1, so the end cell equals the
								// start cell in that direction.
								int rowSpan = (cellInfo.rowSpan > 1) ? cellInfo.rowSpan : 1;
								int colSpan = (cellInfo.colSpan > 1) ? cellInfo.colSpan : 1;
								tagKindStr = String.format(rc.getString("tagKind_th_param_int_int_int_int"), 
										cellInfo.row, cellInfo.col, 
										cellInfo.row + rowSpan - 1, cellInfo.col + colSpan - 1);
							}
							else {
								tagKindStr = String.format(rc.getString("tagKind_th_param_int_int"), 
										cellInfo.row, cellInfo.col);
							}
						}
						else {
							int[] counts = navigator.listItemTagList.IndexOfTableItemTag(i);
							tagKindStr = String.format(rc.getString("tagKind_th_param_int_int"), 
									counts[0], counts[1]);
						}
					}
					else if (info.tagName.equals("td")) {
						// A td is labelled exactly like a th, but with the td message formats.
						CellTagInfo cellInfo = (CellTagInfo)info.tagData;
						if (cellInfo != null) {
							if ((cellInfo.rowSpan > 1) || (cellInfo.colSpan > 1)) {
								int rowSpan = (cellInfo.rowSpan > 1) ? cellInfo.rowSpan : 1;
								int colSpan = (cellInfo.colSpan > 1) ? cellInfo.colSpan : 1;
								tagKindStr = String.format(rc.getString("tagKind_td_param_int_int_int_int"), 
										cellInfo.row, cellInfo.col, 
										cellInfo.row + rowSpan - 1, cellInfo.col + colSpan - 1);
							}
							else {
								tagKindStr = String.format(rc.getString("tagKind_td_param_int_int"), 
										cellInfo.row, cellInfo.col);
							}
						}
						else {
							int[] counts = navigator.listItemTagList.IndexOfTableItemTag(i);
							tagKindStr = String.format(rc.getString("tagKind_td_param_int_int"), 
									counts[0], counts[1]);
						}
					}
					else {
						continue;
					}
					
					String[] strs = new String[2];
					strs[0] = tagKindStr;
					// The value column shows the element's body text. bodyFrom and bodyTo must lie
					// within the text, or substring throws.
					strs[1] = str.substring(info.bodyFrom, info.bodyTo);
					areaList.add(new ClickableArea("list", false, strs, pos[0], pos[1]));
				}
			}
		}
	}

	/**
	 * Adds a row for each link whose range contains the caret. The label carries the link count
	 * and the one-based link number, and the third cell holds the URL.
	 */
	public void AddLinkInfo(ArrayList<ClickableArea>areaList, Navigator navigator) {
		String str = navigator.text.getText();
		int caretPos = navigator.text.getSelection().x;
		if (navigator.linkList != null) {
			for (int i = 0; i < navigator.linkList.size(); i++) {
				LinkInfo info = navigator.linkList.get(i);
				if ((info.from <= caretPos) && (caretPos < info.to)) {
					String kind = null;
					// Kinds 1 to 4 append a note in parentheses, so body "Home" with kind 1
					// becomes "Home (x)", where x is the visited label. Any other kind leaves the
					// text plain.
					switch (info.kind) {
					case 1:
						kind = rc.getString("tagKind_link_visited");
						break;
					case 2:
						kind = rc.getString("tagKind_link_anchor");
						break;
					case 3:
						kind = rc.getString("tagKind_link_dummy");
						break;
					case 4:
						kind = rc.getString("tagKind_link_visiting");
						break;
					default:
						break;
					}
					String display = str.substring(info.bodyFrom, info.bodyTo);
					if (kind != null) {
						display = String.format("%s (%s)", display, kind);
					}
					String[] strs = new String[3];
					strs[0] = String.format(rc.getString("infoList_item_link_int_int"), navigator.linkList.size(), i + 1);
					strs[1] = display;
					strs[2] = info.href;
					areaList.add(new ClickableArea("link", false, strs, info.from, info.to));
					}
			}
		}
	}
	
	/**
	 * Adds each form containing the caret and passes on its single-button flag, while every other
	 * Add method passes false.
	 */
	public void AddFormInfo(ArrayList<ClickableArea>areaList, Navigator navigator) {
		String str = navigator.text.getText();
		int caretPos = navigator.text.getSelection().x;
		if (navigator.formTagList != null) {
			for (int i = 0; i < navigator.formTagList.size(); i++) {
				FormTagInfo info = navigator.formTagList.get(i);
				if ((info.from <= caretPos) && (caretPos < info.to)) {
					String[] strs = new String[2];
					strs[0] = String.format(rc.getString("infoList_item_form_param_int_int"), navigator.formTagList.size(), i + 1);
					strs[1] = str.substring(info.bodyFrom, info.bodyTo);
					areaList.add(new ClickableArea("form", info.isSingleButtonForm, strs, info.from, info.to));
				}
			}
		}
	}

	/**
	 * Handles two kinds of entry from mapAreaList. A map row gives the number of maps in the whole
	 * list and this map's index. An area row gives the number of areas under its parent map, its
	 * own index and its URL. Entries of any other kind add nothing.
	 */
	public void AddMapInfo(ArrayList<ClickableArea>areaList, Navigator navigator) {
		String str = navigator.text.getText();
		int caretPos = navigator.text.getSelection().x;
		if (navigator.mapAreaList != null) {
			for (int i = 0; i < navigator.mapAreaList.size(); i++) {
				MapAreaInfo info = navigator.mapAreaList.get(i);
				
				if ((info.from <= caretPos) && (caretPos < info.to)) {
					if (info.tagKind.equals("map")) {
						String display = str.substring(info.bodyFrom, info.bodyTo);
						int mapNum = navigator.mapAreaList.CountMapTag(0, navigator.mapAreaList.size());
						int mapIndex = navigator.mapAreaList.IndexOfMapAreaTag(i);
						String[] strs = new String[2];
						strs[0] = String.format(rc.getString("infoList_item_map_param_int_int"), mapNum, mapIndex);
						strs[1] = display;
						areaList.add(new ClickableArea("map", false, strs, info.from, info.to));
					}
					else if (info.tagKind.equals("area")) {
						String kind = null;
						// Area kinds get the same labels as link kinds in AddLinkInfo.
						switch (info.kind) {
						case 1:
							kind = rc.getString("tagKind_link_visited");
							break;
						case 2:
							kind = rc.getString("tagKind_link_anchor");
							break;
						case 3:
							kind = rc.getString("tagKind_link_dummy");
							break;
						case 4:
							kind = rc.getString("tagKind_link_visiting");
							break;
						default:
							break;
						}
						String display = str.substring(info.bodyFrom, info.bodyTo);
						if (kind != null) {
							display = String.format("%s (%s)", display, kind);
						}
						int areaNum = navigator.mapAreaList.CountMapAreaTag(navigator.mapAreaList.ParentIndexOfMapAreaTag(i));
						int areaIndex = navigator.mapAreaList.IndexOfMapAreaTag(i);
						String[] strs = new String[3];
						strs[0] = String.format(rc.getString("infoList_item_area_param_int_int"), areaNum, areaIndex);
						strs[1] = display;
						strs[2] = info.href;
						areaList.add(new ClickableArea("area", false, strs, info.from, info.to));
					}
				}
			}
		}
	}
}
