/*
 * Describes a tagged range, from to to, with its strings and a flag for a form with a single
 * button; ClickableAreaComparator sorts these.
 */
package kgs.textpage;

public class ClickableArea {
    public String tagName;
    public boolean isSingleButtonForm;

    public String[] strs;
    public int from;
    public int to;

    public ClickableArea(String tagName, boolean isSingleButtonForm, String[] strs, int from, int to) {
        this.tagName = tagName;
        this.isSingleButtonForm = isSingleButtonForm;
        this.strs = strs;
        this.from = from;
        this.to = to;
    }
}
