/*
 * Wraps the DIV tag entries reported by a JavaBrowser as a list ordered by text position, and
 * offers a count of non-empty DIVs inside a range and two helpers that fill an SWT List with DIV
 * link names taken from the page text.
 */
package kgs.textpage;

import java.util.ArrayList;

import kgs.sdk.DivTagInfo;
import kgs.sdk.JavaBrowser;

import org.eclipse.swt.widgets.List;

//ＤＩＶタグ情報のリスト
@SuppressWarnings("serial")
public class DivTags extends ArrayList<DivTagInfo> {
    //インスタンス生成
    public static DivTags Create(JavaBrowser webBrowser) {
        ArrayList<DivTagInfo> src = webBrowser.getDivTagInfo();
        DivTags divTags = new DivTags();
        
        // A null source yields an empty list rather than null.
        if(src == null) return divTags;
        
        for(DivTagInfo divTag: src) {
        	divTags.add(divTag);
        }
        
        return divTags;
    }
    //範囲内のＤＩＶタグの木を数える
    public int CountDivTagTree(int[] range)
    {
    	int res = 0;
		for(int i = 0; i < size(); i++)
		{
			DivTagInfo info = get(i);
			if(info.from < range[0])
			{
				//範囲以前にある
				continue;
			}else if(info.to > range[1])
			{
				//範囲以降になった
				break;
			}
			if(info.to != info.from) res++;
		}
		return res;
    }
    //親とその直下のＤＩＶタグのリンクリストを設定する
   	public int SetLinkList(List list, String text, int topIdx)
   	{
   		//配列外の数を指定しているので戻る
   		if(size() <= topIdx) return -1;
    	int idx = topIdx;
    	int res = 0;
   		int level = get(idx).level;
   		idx++;
   		while(idx < size())
   		{
   			DivTagInfo div = get(idx);
   			if(div.level <= level)
   			{
   				//すでに親の範囲外であるため終了
				break;
   			}else if(div.level == (level + 1))
   			{
   				//直下の子である
   				String linkName = text.substring(div.from, div.to);
   				//テーブルに登録する
   				list.add(linkName);
   				// The name is the data key, so the item's DivTagInfo can be found again from its
   				// visible text.
   				list.setData(linkName, div);
   				res++;
   			}
    		idx++;
   		}
   		return res;
   	}
  	//指定位置以降の同じ階層のＤＩＶタグのリンクリストを設定する  topのものも含める
   	public int SetLinkListAfter(List list, String text, int topIdx)
   	{
   		//配列外の数を指定しているので戻る
   		if(size() <= topIdx) return -1;
    	int idx = topIdx;
    	int res = 0;
   		int level = get(idx).level;
   		while(idx < size())
   		{
   			DivTagInfo div = get(idx);
   			if(div.level < level)
   			{
   				//すでに親の範囲外であるため終了
				break;
   			}else if(div.level == level)
   			{
   				//同じ階層である
   				String linkName = text.substring(div.from, div.to);
   				//テーブルに登録する
   				list.add(linkName);
   				list.setData(linkName, div);
   				res++;
   			}
    		idx++;
   		}
   		return res;
   	}

}
