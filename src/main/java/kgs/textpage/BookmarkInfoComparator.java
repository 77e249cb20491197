/*
 * Orders bookmarks by id in descending order, so the newest id sorts first; equal ids compare as
 * equal.
 */
package kgs.textpage;

import java.util.Comparator;

public class BookmarkInfoComparator implements Comparator<BookmarkInfo> {
    @Override
    public int compare(BookmarkInfo o1, BookmarkInfo o2) {
        // 直近使用のものが上(=IDが大きいものが上)
        if(o1.id != o2.id) {
            return (o1.id < o2.id)? 1: -1;
        }
        return 0;
    }
}
