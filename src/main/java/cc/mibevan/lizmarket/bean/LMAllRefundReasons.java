/*
 * Maps the refund-reason response, whose reasons arrive in separate lists under type0, type1 and
 * type3; there is no type2 list. A caller picks the list for its after-sale type, and any list the
 * response omits is null rather than empty.
 */
package cc.mibevan.lizmarket.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Refund reasons grouped by after-sale type (type0, type1, type3).
 */
public class LMAllRefundReasons {

    @SerializedName("type0")
    private List<TypeBean> type0;
    @SerializedName("type1")
    private List<TypeBean> type1;
    @SerializedName("type3")
    private List<TypeBean> type3;

    public List<TypeBean> getType0() {
        return type0;
    }

    public List<TypeBean> getType1() {
        return type1;
    }

    public List<TypeBean> getType3() {
        return type3;
    }

    /**
     * One selectable reason.
     */
    public static class TypeBean {

        /**
         * Reason id, kept as a String as sent; compare it with equals.
         */
        @SerializedName("id")
        private String id;
        @SerializedName("name")
        private String name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
