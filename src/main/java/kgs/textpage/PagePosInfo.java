/*
 * Holds a page title, URL and position, with an id from the current millisecond clock.
 */
package kgs.textpage;

public class PagePosInfo
{
	public String url;
	public String title;
	public int pos;
	public long id;

	public PagePosInfo(String pageTitle, String pageUrl, int pos)
	{
		this.url = pageUrl;
		this.title = pageTitle;
		this.pos = pos;
		this.id = System.currentTimeMillis();
	}
}
