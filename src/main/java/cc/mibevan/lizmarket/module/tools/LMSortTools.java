/*
 * Two ascending comparators by seqNo, one for category beans and one for home-page component
 * beans, with the same rule: null elements sort after all others.
 */
package cc.mibevan.lizmarket.module.tools;

import cc.mibevan.lizmarket.bean.LMCategoryBean;
import cc.mibevan.lizmarket.bean.LMHomeBean;

import java.util.Comparator;

public class LMSortTools {
    // 分类按seqNo升序排序
    public static Comparator<LMCategoryBean> CATEGORY_BEAN_COMPARATOR = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            return compareSeqNo((LMCategoryBean) o1, (LMCategoryBean) o2);
        }

        public int compareSeqNo(LMCategoryBean b1, LMCategoryBean b2) {
            // null排在最后
            if (b1 == null || b2 == null) {
                // Two nulls are equal; a null first argument gives 1 and a null second gives -1,
                // so sorting [null, b] gives [b, null].
                return b1 == b2 ? 0 : (b1 == null ? 1 : -1);
            }
            // seqNo 3 against 5 gives -1, so 3 comes first. Equal seqNo gives 0, and a stable sort
            // then keeps those beans in their existing order.
            return b1.getSeqNo() > b2.getSeqNo() ? 1 : (b1.getSeqNo() == b2.getSeqNo() ? 0 : -1);
        }
    };

    // 首页组件按seqNo升序排序
    public static Comparator<LMHomeBean> HOME_BEAN_COMPARATOR = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            return compareSeqNo((LMHomeBean) o1, (LMHomeBean) o2);
        }

        public int compareSeqNo(LMHomeBean b1, LMHomeBean b2) {
            // null排在最后
            if (b1 == null || b2 == null) {
                return b1 == b2 ? 0 : (b1 == null ? 1 : -1);
            }
            return b1.getSeqNo() > b2.getSeqNo() ? 1 : (b1.getSeqNo() == b2.getSeqNo() ? 0 : -1);
        }
    };
}
