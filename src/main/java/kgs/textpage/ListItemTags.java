/*
 * Holds the browser's list and table tag entries and answers structural questions about them by
 * scanning neighbouring entries. Nesting comes only from each entry's level, so the methods assume
 * the entries are in document order, with a subtree's entries right after its root and deeper than
 * it. The counting methods walk forward until an entry is no deeper than the start, and the index
 * methods walk backward until one is shallower. SetLinkList and SetFormTable reuse these walks to
 * copy text, cut from the page by bodyFrom and bodyTo, into SWT widgets.
 */
package kgs.textpage;

import java.util.ArrayList;

import kgs.sdk.JavaBrowser;
import kgs.sdk.ListItemTagInfo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

	@SuppressWarnings("serial")
	public class ListItemTags extends ArrayList<ListItemTagInfo> {
		/**
		 * A null list from the browser yields an empty instance, never null.
		 */
		public static ListItemTags Create(JavaBrowser browser){
			ArrayList<ListItemTagInfo> wtags = browser.getListItemTagInfo();
			ListItemTags tags = new ListItemTags();
			if(wtags == null) return tags;
			for(ListItemTagInfo tag : wtags){
				tags.add(tag);
			}
			return tags;
		}
		
		/** 指定範囲内のlistタグ情報のリストの内インデクスの個数をカウントする */
		public int CountListItemTagTree(int[] range){
			// Example: (from,to) pairs (0,10),(5,8),(12,20),(30,40) with range {5,25} give
			// count_from 1 and count_to 3, so the result is 2.
			int count_from = 0;
			int count_to = this.size();
			for(int i = 0; i < this.size(); i++){
				ListItemTagInfo info = this.get(i);
				if(info.from < range[0]){
					count_from = i + 1;
					continue;
				}else if(info.to > range[1]){
					count_to = i;
					break;
				}
			}
			return count_to - count_from;
		}

		/** 指定範囲内のlist,tableタグの数を深さごとに連続数をカウントする */
		public int CountListTag(int index, int to){
			// Deeper nested lists also count, the walk stops at the first shallower entry, and to
			// must not exceed size().
			if(this.size() <= index) return 0;
			final String[] ListTag = {"ul", "ol", "dl", "table"};

			int count = 0;
			int level = this.get(index).level;
			
			for(int i = index; i < to; i++){
				ListItemTagInfo info = this.get(i);
				if(info.level < level) break;
				
				for(String tag : ListTag){
					if(info.tagName.equals(tag)){
						count++;
						break;
					}
				}
			}
			return count;
		}

		/** １つの深さリスト内のリストアイテムタグの個数をカウントする */
		public int CountListItemTag(int index, String itemType){
			// Only direct children one level down named itemType count; grandchildren are skipped.
			if(this.size() <= index) return 0;
			
			int count = 0;
			int level = this.get(index).level;
			for(int i = index + 1; i < this.size(); i++){
				ListItemTagInfo info = this.get(i);
				if(info.level <= level) break;
				if(info.level == level + 1 
					&& info.tagName.equals(itemType)){
						count++;
				}
			}
			return count;
		}

		
		/** 深さリスト内のリストアイテムタグのインデクスをカウントする */
		public int IndexOfListItemTag(int index, String itemType){
			// The walk starts at index itself, so for an itemType entry the result is its 1-based
			// position among its siblings, e.g. 3 for the third li.
			if(this.size() <= index) return 0;
			
			int count = 0;
			int level = this.get(index).level;
			for(int i = index; i >= 0; i--){
				ListItemTagInfo info = this.get(i);
				if(info.level < level) break;
				if(info.level == level 
					&& info.tagName.equals(itemType)){
					count++;
				}
			}
			return count;
		}
		/** table内のtrタグの個数と行内のth,tdタグの最大個数をカウントする */
		public int[] CountTableItemTag(int index){
			// Returns {rows, widest row}; table, tr, td, td, tr, td at levels 1,2,3,3,2,3 gives
			// {2, 2}.
			if(this.size() <= index) return (new int[]{0, 0});

			int countTr = 0;
			int maxCountTd = 0;
			int countTd = 0;
			int level;

			level = this.get(index).level;
			for(int i = index + 1; i < this.size(); i++){
				ListItemTagInfo info = this.get(i);
				if(info.level <= level) break;
				if(info.level == level + 1 
					&& info.tagName.equals("tr")){
					if(countTd > maxCountTd) maxCountTd = countTd;
					countTr++;
					countTd = 0;
				}
				if(info.level == level + 2 
					&& (info.tagName.equals("th") || info.tagName.equals("td"))
				){
					countTd++;
					if(countTd > maxCountTd) maxCountTd = countTd;
				}
			}
			return new int[]{countTr, maxCountTd};
		}

		/** table内のtr,th,tdタグのインデクスをカウントする */
		public int[] IndexOfTableItemTag(int index){
			// For a th or td at index, returns its 1-based {row, column}: cells count only until
			// the first tr above is seen, while tr entries count all the way back to the table.
			// Example: table, tr, td, tr, td, td at levels 1,2,3,2,3,3 with index 5 gives {2, 2}.
			if(this.size() <= index) return (new int[]{0, 0});
			
			int countTr = 0;
			int countTd = 0;
			int level = this.get(index).level;
			for(int i = index; i >= 0; i--){
				ListItemTagInfo info = this.get(i);
				if(info.level < level - 1) break;
				if(info.level == level - 1 
					&& info.tagName.equals("tr")){
					countTr++;
				}
				if(countTr == 0 && info.level == level
					&& (info.tagName.equals("th") || info.tagName.equals("td"))
				){
					countTd++;
				}
			}
			return new int[]{countTr, countTd};
		}

		/** 指定種類のタグの内、指定番目のタグを取得する */
		public ListItemTagInfo GetListTag(int index_tag, String type){
			// index_tag is zero-based among entries named type; a negative value picks the first
			// match.
			for(int i = 0; i < this.size(); i++){
				ListItemTagInfo info = this.get(i);
				if(info.tagName.equals(type)){
					if(--index_tag < 0){
						return info;
					}
				}
			}
			return null;
		}

		/** listの全リストアイテムタグをリストに登録する */
		public int SetLinkList(List wlist, String pageText, int index_list, String itemType){
			int index;
			for(index = 0; index < this.size(); index++){
				ListItemTagInfo info = this.get(index);
				if(info.tagName.equals(itemType)){
					if(--index_list < 0) break;
				}
			}
			// A non-negative remainder means there were too few matches, and returning here also
			// keeps get(index) from reading past the end.
			if(index_list >= 0) return -1;
			int count = 0;
			String item;
			int level = this.get(index).level;
			for(int i = index + 1; i < this.size(); i++){
				ListItemTagInfo info = this.get(i);
				if(info.level <= level) break;
				if(info.level == level + 1 
				&& (info.tagName.equals("li") 
				|| info.tagName.equals("dt") || info.tagName.equals("dd")
				)){
					item = pageText.substring(info.bodyFrom, info.bodyTo);
					wlist.add(item);
					// Widget data is keyed by the item text, so equal texts share one key and the
					// later info is kept.
					wlist.setData(item, info);
					count++;
				}
			}
			return count;
		}
		
		/** tableのセルをテーブルに登録する（最初の行は列見出し） */
		public int SetFormTable(Table wtable, String pageText, int index_table){
			int index_line;
			for(index_line = 0; index_line < this.size(); index_line++){
				ListItemTagInfo info = this.get(index_line);
				if(info.tagName.equals("table")){
					if(--index_table < 0) break;
				}
			}
			if(index_table >= 0) return -1;

			// Starts at -1 so the header row brings it to 0, making the result the number of data
			// rows.
			int count_line = -1;
			int count_cell;
			int level = this.get(index_line).level;
			for(int i = index_line + 1; i < this.size(); i++){
				ListItemTagInfo info = this.get(i);
				if(info.level <= level) break;
				if(info.level == level + 1 && info.tagName.equals("tr")){
					int index_tr = i;
					count_cell = 0;
					ArrayList<String> cells = new ArrayList<String>();
					for(i++; i < this.size(); i++){
						ListItemTagInfo td = this.get(i);
						if(td.level <= level + 1) break;
						if(td.level == level + 2 
						&& (td.tagName.equals("th") || td.tagName.equals("td"))
						){
							cells.add(pageText.substring(td.bodyFrom, td.bodyTo));
							count_cell++;
						}
					}
					// Steps back so the outer loop's increment revisits the entry that ended the
					// row, usually the next tr.
					i--;
					if(count_cell > 0){
						if(count_line == -1){
							// Columns get equal integer widths, e.g. 300 pixels over 3 header
							// cells gives 100 each; cells is not empty here because count_cell is
							// positive.
							int widthCell = wtable.getSize().x / cells.size();
							for(String cell : cells){
								TableColumn column = new TableColumn(wtable, SWT.LEFT);
								column.setText(cell);
								column.setWidth(widthCell);
							}
							wtable.setHeaderVisible(true);
						}else{
							String texts[] = cells.toArray(new String[cells.size()]);
							TableItem item = new TableItem(wtable, SWT.NONE);
							item.setText(texts);
							item.setData(this.get(index_tr));
						}	
						count_line++;
					}
				}
			}
			return count_line;
		}
	}
