/*
 * A TreeMap of ColumnKey to ColumnKey, ordered by name and then by owner id, with a final tiebreak
 * on distinctness. The comparator holds no state, so one static instance serves every map.
 */
package PridaNex;

import java.util.Comparator;
import java.util.TreeMap;

class SortedItemMap extends TreeMap<ColumnKey, ColumnKey> {
    private static final ItemComparator comparator = new ItemComparator();

    public SortedItemMap() {
        super(SortedItemMap.comparator);
    }

    public static class ItemComparator implements Comparator {
        public int compareItems(ColumnKey a, ColumnKey b) {
            int v = ComparatorUtils.compare(a.getName(), b.getName());
            if (v != 0) {
                return v;
            }
            v = ComparatorUtils.compare(a.getOwner().getId(), b.getOwner().getId());
            // Same name and owner: the same object returns 0 here. Two different keys that are
            // both non-distinct also end at 0, so putting the second replaces only the stored
            // value, and TreeMap keeps the first key.
            if (v != 0 || a == b) {
                return v;
            }
            // a distinct key equals no other: it is told apart from keys of the same name and owner by its identity
            return Integer.compare(a.isDistinct() ? System.identityHashCode(a) : 0, b.isDistinct() ? System.identityHashCode(b) : 0);
        }

        @Override
        public int compare(Object o1, Object o2) {
            final ColumnKey a = (ColumnKey) o1;
            final ColumnKey b = (ColumnKey) o2;
            return this.compareItems(a, b);
        }
    }
}
