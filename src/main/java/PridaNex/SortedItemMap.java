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
            if (a.isDistinct() || b.isDistinct()) {
                return -1;
            }
            int v = ComparatorUtils.compare(a.getName(), b.getName());
            if (v != 0) {
                return v;
            }
            return ComparatorUtils.compare(a.getOwner().getId(), b.getOwner().getId());
        }

        @Override
        public int compare(Object o1, Object o2) {
            final ColumnKey a = (ColumnKey) o1;
            final ColumnKey b = (ColumnKey) o2;
            return this.compareItems(a, b);
        }
    }
}
