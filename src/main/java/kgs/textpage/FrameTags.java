/*
 * Wraps the FRAME tag entries a JavaBrowser reports as a list, empty if it reports none, and
 * counts non-empty frames within a text range.
 */
package kgs.textpage;

import java.util.ArrayList;

import kgs.sdk.FrameTagInfo;
import kgs.sdk.JavaBrowser;

//フレームタグ情報のリスト
@SuppressWarnings("serial")
public class FrameTags extends ArrayList<FrameTagInfo> {
    //インスタンス生成
    public static FrameTags Create(JavaBrowser webBrowser) {
        ArrayList<FrameTagInfo> src = webBrowser.getFrameTagInfo();
        FrameTags frameTags = new FrameTags();
        
        if(src == null) return frameTags;
        
        for(FrameTagInfo frameTag: src) {
        	frameTags.add(frameTag);
        }
        
        return frameTags;
    }
    //範囲内のＦＲＡＭＥタグの木を数える
    public int CountFrameTagTree(int[] range)
    {
    	int res = 0;
		for(int i = 0; i < size(); i++)
		{
			FrameTagInfo info = get(i);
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
}
