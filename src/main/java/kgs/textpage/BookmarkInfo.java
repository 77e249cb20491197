/*
 * Holds one bookmark as public mutable fields. The id doubles as a recency stamp, taken from the
 * current time in milliseconds when none is given, and BookmarkInfoComparator sorts on it.
 */
package kgs.textpage;

public class BookmarkInfo {
    public String edit = "";
    public String markName;
    public String url;
    public String posName;
    public String bookmark;
    public boolean autoClick;
    public long id;

    public BookmarkInfo() {
        markName = "";
        url = "";
        posName = "";
        bookmark = "";
        autoClick = false;
        id = System.currentTimeMillis();
    }

    public BookmarkInfo(String markName, String url, String posName, String bookmark, boolean autoClick, long id) {
        this.markName = markName;
        this.url = url;
        this.posName = posName;
        this.bookmark = bookmark;
        this.autoClick = autoClick;
        // An id of zero counts as unset and is replaced by the current time, so bookmarks made in
        // the same millisecond get equal ids.
        if(id == 0) {
            id = System.currentTimeMillis();
        }
        this.id = id;
    }
}
