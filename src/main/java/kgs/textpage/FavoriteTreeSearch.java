/*
 * Tree search for favorites that matches an item when its PageInfo title, URL or short name
 * contains the search text, as decided by the base class's SearchStr.
 */
package kgs.textpage;

import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class FavoriteTreeSearch extends TreeSearch {
	//コンストラクタ
	public FavoriteTreeSearch(Tree tree)
	{
		super(tree);
	}
	//サブ検索
	@Override
	protected boolean  SearchSub(TreeItem item, String searchStr, boolean matchCase)
	{
		PageInfo pageInfo = (PageInfo)item.getData("PageInfo");
		// Items without PageInfo stored under the key "PageInfo" never match.
		if(pageInfo == null) return false;
		//タイトル
		if(SearchStr(pageInfo.title, searchStr, matchCase)) return true;
		//URL名
		if(SearchStr(pageInfo.url, searchStr, matchCase)) return true;
		//短縮名
		if(SearchStr(pageInfo.shortName, searchStr, matchCase)) return true;
		return false;
	}
}
