/*
 * Sorts by ascending from; for equal from, the larger to comes first, so (5,20) sorts before
 * (5,10), and the enclosing area precedes a nested one.
 */
package kgs.textpage;

import java.util.Comparator;

public class ClickableAreaComparator implements Comparator<ClickableArea> {
    @Override
    public int compare(ClickableArea o1, ClickableArea o2) {
        if (o1.from != o2.from) {
            return (o1.from < o2.from) ? -1 : 1;
        }
        if (o1.to != o2.to) { // 同じFromが複数ある場合とりあえず後ろを優先(?)
            return (o1.to < o2.to) ? 1 : -1;
        }
        return 0;
    }
}
