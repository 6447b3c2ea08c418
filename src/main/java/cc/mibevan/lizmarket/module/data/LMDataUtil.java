/*
 * Sorts a list of ListOperableItem by its integer dataType and flags the first item of each run of
 * equal types through setTypeFirst. The comparator is shared, and markTypeHeadAndSort uses it
 * before it walks the list once to set the flags.
 */
package cc.mibevan.lizmarket.module.data;

import cc.mibevan.lizmarket.interfaces.ListOperableItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LMDataUtil {
    // 列表type排序
    public static Comparator<ListOperableItem> LIST_ITEM_TYPE_COMPARATOR = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            return compareDataTypes((ListOperableItem) o1, (ListOperableItem) o2);
        }

        public int compareDataTypes(ListOperableItem i1, ListOperableItem i2) {
            // Uses > and == rather than subtraction, so even types far apart, such as
            // Integer.MIN_VALUE and 1, still sort correctly.
            return i1.dataType() > i2.dataType() ? 1 : (i1.dataType() == i2.dataType() ? 0 : -1);
        }
    };

    /**
     * 将List按照type分组，并修改第一个索引的typeFirst标记
     */
    public static List<? extends ListOperableItem> markTypeHeadAndSort(List<? extends ListOperableItem> items) {
        // A null or empty list is returned unchanged.
        if (items != null && !items.isEmpty()) {
            int size = items.size();
            // Sorts in place, so the caller's list is reordered and must be modifiable; the sort
            // is stable, so items of one type keep their earlier order.
            Collections.sort(items, LIST_ITEM_TYPE_COMPARATOR);

            ListOperableItem first = items.get(0);
            first.setTypeFirst(true);

            int type = first.dataType();

            for (int i = 1; i < size; i++) {
                ListOperableItem item = items.get(i);
                // Every item's flag is rewritten, which clears heads set by an earlier call. For
                // example, types [1,1,2] give the flags true, false, true.
                item.setTypeFirst(type != item.dataType());
                if (type != item.dataType()) {
                    type = item.dataType();
                }
            }
        }

        return items;
    }
}
