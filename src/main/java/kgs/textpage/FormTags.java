/*
 * Wraps the FORM tag entries a JavaBrowser reports, counting non-empty forms in a range and
 * returning the first form inside one.
 */
package kgs.textpage;

import java.util.ArrayList;

import kgs.sdk.FormTagInfo;
import kgs.sdk.JavaBrowser;

@SuppressWarnings("serial")
public class FormTags extends ArrayList<FormTagInfo>
{
	public static FormTags Create(JavaBrowser browser)
	{
		ArrayList<FormTagInfo> src = browser.getFormTagInfo();
		FormTags result = new FormTags();
		
		if(src == null) return result;
		
		for(FormTagInfo info: src)
		{
			result.add(info);
		}
		
		return result;
	}
	
	//範囲内のＦＯＲＭタグの木を数える
    public int CountFormTagTree(int[] range)
    {
    	int res = 0;
		for(int i = 0; i < size(); i++)
		{
			FormTagInfo info = get(i);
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
	//指定した範囲の最初のＦＯＲＭを取得する
  	public Object GetFirstItem(int from, int to)
  	{
		for(int i = 0; i < size(); i++)
		{
			FormTagInfo info = get(i);
			if(info.from < from) continue;
			if(info.to > to) break;
			return info.form;
		}
		
		return null;
  	}

}
