/*
 * Lists the FRAME tags of navi.frameTagList that lie inside a text range as a tree nested by tag
 * level. Each node is labelled with the frame's body text and optional name, and the frame around
 * or after the caret is selected. SetTagArea turns the chosen node back into a text selection and
 * stores its range in selectedArea. itemNodes feeds the TreeSearch used by string searches.
 */
package kgs.textpage;

import java.util.ArrayList;

import kgs.sdk.FrameTagInfo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.TreeItem;

/**
 * 以下　FRAMEタグビュークラス
 */
public class NvFrameTagView extends NavigationView
{
	ArrayList<TreeItem> itemNodes = null;	// 選択用ツリーアイテムリスト


//************************************************************************

	/**
	 * FRAMEタグ一覧リストを表示します。
	 * 
	 * @param navi ナビゲータ
	 * @param area エリア選択
	 * @param indexNumbered true = タグの行番号も表示する。
	 * @return true:正常終了 false:異常終了
	 */
	@Override
	boolean InitUI(Navigator navi,int[] area,boolean indexNumbered)
	{
		helpTextTitle = rc.getString("helpText_frameTagList_title");
		helpText = rc.getStringArray("helpText_frameTagList");

		FrameTags frame = navi.frameTagList;

		// ウインドウタイトルの設定
		shell.setText( String.format(rc.getString("frameTagList_title"),navi.pageTitle) );
		
		// テキストの取得
		String str = textCtrl.getText();
		
		// キー検索用バッファの作成
		char buf[] = str.toCharArray();

		// ツリーの項目追加
		
		TreeItem tr[] = new TreeItem[32];	// 各レベルのTreeItem
		// Ancestor stack: tr[k] is the latest node at depth k and level[k] is its tag level; depth
		// grows by at most one per frame.
		int level[] = new int[32];			// 各レベルのレベル指定
		
		int cnt = 0;
		
		int kLev = 0;		// 現在のレベル配列位置
		
		tr[0] = null;
		level[0] = 0;
		
		Point pt = textCtrl.getSelection();
		selectedArea = new int[]{pt.x,pt.y};
		TreeItem selectedItem = null;
		TreeItem nextItem = null;		// 次位置FRAME
		
		int lineNo = 0;			// 行番号
		int ichr = 0;
		
		int fromIndex = 0;		// 選択領域開始FRAME
		int toIndex = frame.size();	// 選択領域終端FRAME
		
		itemNodes = new ArrayList<TreeItem>();
		
		for( int i=0 ; i<frame.size() ; i++ ){
			FrameTagInfo item = frame.get(i);
			
			// 選択領域を超えている場合排除する。
			if( item.from < area[0] ){
				fromIndex = i+1;
				continue;
			}
			if( item.to > area[1] ){
				toIndex = i;
				break;
			}

			// 空の項目は排除する。
			if( item.to == item.from ){
				continue;
			}
			
			// 項目テキストの取得
			String itemStr = str.substring(item.bodyFrom,item.bodyTo);

			// 行番号の算出
			for( ; ichr<item.from ; ichr++ ){
				if( buf[ichr] == '\r' ){
					lineNo++;
				}
			}

			// 親階層の選択
			int kLev2 = kLev;
			int lev = item.level;
			// A level higher than the current depth's level opens one level deeper; an equal or
			// lower level unwinds until the node at depth-1 has a smaller level, so level 3 after
			// ancestors at levels 1 and 3 lands under the level-1 node.
			if( tr[kLev2]!=null && lev>level[kLev2] ){
				// 子階層の場合
				kLev2++;
			} else {
				// 同階層までさかのぼる（既に同階層で問題ない場合は処理されない）
				while( kLev2>0 && lev<=level[kLev2-1] ){
					kLev2--;
				}
			}
			
			// 新規項目ノードの追加
			TreeItem treeItem;	// 新しい項目ノード
			if( kLev2==0 || tr[kLev2-1]==null ){
				// ルート階層に項目追加
				treeItem = new TreeItem(tree, SWT.NONE);
				// 選択項目が発見されていない場合に設定する
				if( selectedItem==null && nextItem==null ){
					tree.setSelection(treeItem);
				}
			} else {
				// 直系親階層に項目を追加
				treeItem = new TreeItem(tr[kLev2-1], SWT.NONE);
			}
			// Beyond depth 31 the node is still added but not recorded, so the stack keeps its
			// last recorded state.
			if( kLev2<32 ){
				// 階層と親を記録する
				tr[kLev2] = treeItem;
				level[kLev2] = lev;
				kLev = kLev2;
			}

			if( itemStr.length()>(256-10) ){
				// Labels longer than 246 characters keep their first 246 characters followed by "
				// ...".
				itemStr = itemStr.substring(0,256-10) + " ...";
			}
			if( indexNumbered ){		// 項目番号を表示する場合
				if( item.name != null ){
					treeItem.setText( String.format(rc.getString("frameList_item_format_params_int_str_str")
								,(lineNo+1),item.name,itemStr) );
				} else {
					treeItem.setText( String.format(rc.getString("frameList_item_format_params_int_str")
								,(lineNo+1),itemStr) );
				}
			} else {
				if( item.name != null ){
					treeItem.setText( String.format(rc.getString("frameList_item_format_param_str_str")
								,item.name,itemStr) );
				} else {
					treeItem.setText( String.format(rc.getString("frameList_item_format_param_str")
								,itemStr) );
				}
			}
			
			// 項目にデータを割り当てる
			treeItem.setData("frame",item);

			itemNodes.add(treeItem);
			
			cnt++;
			
			// 選択位置の計算
			if( item.from<=selectedArea[0] && selectedArea[0]<item.to ){
				selectedItem = treeItem;	// 選択位置
			} else if( nextItem==null && selectedArea[0] < item.from ){
				nextItem = treeItem;		// 次FRAME位置
			}
		}

		// ウインドウタイトルの設定
		if( fromIndex <= 0 && toIndex >= frame.size() ){		// 全領域の場合
			shell.setText( String.format(rc.getString("frameTagList_title_param_int")
						,cnt,navi.pageTitle) );
		} else {
			// タグの行番号の算出
			int[] areaLine = GetAreaLines(buf,area);
			
			shell.setText( String.format(rc.getString("frameTagList_title_param_area_int")
						,areaLine[0]+1,areaLine[1],cnt,navi.pageTitle) );
		}
		
		// 最優先の選択項目の決定
		if( selectedItem==null ){
			selectedItem = nextItem;
		}

		// 選択設定
		if( selectedItem != null ){
			tree.setSelection(selectedItem);
			tree.showItem(selectedItem);
		}
		
		// 文字列検索用のツリー要素の登録
		treeSearch = new TreeSearch(tree,itemNodes);

		return true;
	}

	/**
	 * 指定エントリの領域を選択範囲にする。
	 * 
	 * @param navi ナビゲータ
	 * @return true:正常終了 false:異常終了
	 */
	@Override
	boolean SetTagArea(Navigator navi)
	{
		TreeItem[] items = tree.getSelection();
		if( items.length<=0 ) return false;
		FrameTagInfo frame = (FrameTagInfo)items[0].getData("frame");
		if( frame == null ) return false;
		// Shift selects the whole frame, passing to before from; without it the caret collapses to
		// the frame start.
		if( (endingModKeys&SWT.SHIFT) != 0 ){
			textCtrl.setSelection(frame.to,frame.from);
		} else {
			textCtrl.setSelection(frame.from,frame.from);
		}
		
		selectedArea[0] = frame.from;
		selectedArea[1] = frame.to;

		return true;
	}

}
