/*
 * Sorts SortItems by their letter field.
 */
package app.util;

import java.util.Comparator;

import model.SortItem;

/** Orders by letter, "#" last. */
public class SortKeyComparator implements Comparator<SortItem> {

    @Override
    public int compare(SortItem a, SortItem b) {
        if (a.getLetter().equals(b.getLetter())) {
            return 0;
        }
        if (a.getLetter().equals("#")) {
            return 1;
        }
        if (b.getLetter().equals("#")) {
            return -1;
        }
        // String.compareTo orders by char value, so "B" comes before "a". "#" is handled above so
        // it always sorts last.
        return a.getLetter().compareTo(b.getLetter());
    }
}
