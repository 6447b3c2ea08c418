/*
 * Models the full order detail as Gson decodes it: ids, status and dates, the bill, receiver and
 * payment name, the parcels with their goods and express tickets, and the ordered items. Items
 * also hold client state: ratings and tags set while evaluating, and isChecked toggled in the
 * after-sale list. Because these are ordinary non-transient fields, Java serialization writes them
 * with the rest when the bean is put into an Intent. Serialization walks every reachable field, so
 * each nested type, the receiver bean included, must stay Serializable or the write throws.
 */
package cc.mibevan.lizmarket.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Order detail: bill, receiver, parcels and items. Serializable because it is passed between the
 * after-sale and logistics screens in an Intent; every nested bean is Serializable too.
 */
public class LMOrderDetailBean implements Serializable {

    /**
     * Agent commission for the order as a String; null when absent.
     */
    @SerializedName("agentTotalCommission")
    private String agentTotalCommission;
    @SerializedName("billInfo")
    private BillInfoBean billInfo;
    /** Buyer's message. */
    @SerializedName("comments")
    private String comments;
    /** Display text as sent. */
    @SerializedName("createDate")
    private String createDate;
    @SerializedName("deliverName")
    private String deliverName;
    /**
     * An empty array decodes to an empty list and an absent key to null, so check both before
     * showing parcels.
     */
    @SerializedName("expressGroupInfos")
    private List<ExpressGroupInfosBean> expressGroupInfos;
    /**
     * Null when absent. There is no setter, so the list changes only when a new bean is decoded,
     * and that drops the client edits held in the old items.
     */
    @SerializedName("items")
    private List<ItemsBean> items;
    @SerializedName("orderId")
    private String orderId;
    @SerializedName("orderNo")
    private String orderNo;
    /**
     * Raw int status; 0 when the key is missing.
     */
    @SerializedName("orderStatus")
    private int orderStatus;
    @SerializedName("paymentName")
    private String paymentName;
    @SerializedName("purchaseInsId")
    private String purchaseInsId;
    /**
     * The recieverInfo spelling must match the JSON key exactly; changing the annotation would
     * leave this field null after decoding.
     */
    @SerializedName("recieverInfo")
    private LMReceiverInfoBean recieverInfo;
    /** Service fee as sent (the key is spelled this way). */
    @SerializedName("totalServiceAdmount")
    private String totalServiceAdmount;
    /**
     * Display flags decode to false when their keys are missing.
     */
    @SerializedName("showExtend")
    private boolean showExtend;
    @SerializedName("showPrompt")
    private boolean showPrompt;

    public String getAgentTotalCommission() {
        return agentTotalCommission;
    }

    public BillInfoBean getBillInfo() {
        return billInfo;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getDeliverName() {
        return deliverName;
    }

    public List<ExpressGroupInfosBean> getExpressGroupInfos() {
        return expressGroupInfos;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public String getPaymentName() {
        return paymentName;
    }

    public String getPurchaseInsId() {
        return purchaseInsId;
    }

    public void setPurchaseInsId(String purchaseInsId) {
        this.purchaseInsId = purchaseInsId;
    }

    public LMReceiverInfoBean getRecieverInfo() {
        return recieverInfo;
    }

    public String getTotalServiceAdmount() {
        return totalServiceAdmount;
    }

    public boolean isShowExtend() {
        return showExtend;
    }

    public boolean isShowPrompt() {
        return showPrompt;
    }

    /**
     * Order bill. Prices stay Strings as sent; parse before arithmetic.
     */
    public static class BillInfoBean implements Serializable {

        /**
         * productPrice, expressPrice and totalPrice are separate Strings; nothing here checks that
         * the first two add up to the third, e.g. "20.00" plus "6.00" against "26.00".
         */
        @SerializedName("productPrice")
        private String productPrice;
        @SerializedName("expressPrice")
        private String expressPrice;
        @SerializedName("totalPrice")
        private String totalPrice;

        public String getProductPrice() {
            return productPrice;
        }

        public String getExpressPrice() {
            return expressPrice;
        }

        public String getTotalPrice() {
            return totalPrice;
        }

        /**
         * Replaces totalPrice only; productPrice and expressPrice stay as sent.
         */
        public void setTotalPrice(String totalPrice) {
            this.totalPrice = totalPrice;
        }
    }

    /**
     * One parcel: its goods and its express ticket.
     */
    public static class ExpressGroupInfosBean implements Serializable {

        /**
         * Null when absent; an empty array gives an empty list.
         */
        @SerializedName("expressGoodsItems")
        private List<ExpressGoodsItemsBean> expressGoodsItems;
        /**
         * Null when the parcel has no ticket key, so check it before reading expressNo or the
         * courier.
         */
        @SerializedName("expressTicketInfo")
        private ExpressTicketInfoBean expressTicketInfo;

        public List<ExpressGoodsItemsBean> getExpressGoodsItems() {
            return expressGoodsItems;
        }

        public ExpressTicketInfoBean getExpressTicketInfo() {
            return expressTicketInfo;
        }

        /**
         * One SKU in the parcel.
         */
        public static class ExpressGoodsItemsBean implements Serializable {

            @SerializedName("productId")
            private String productId;
            @SerializedName("quantity")
            private int quantity;
            @SerializedName("retailPrice")
            private String retailPrice;
            @SerializedName("skuName")
            private String skuName;
            @SerializedName("skuPic")
            private String skuPic;
            /**
             * Raw int status of this SKU in the parcel; 0 when absent.
             */
            @SerializedName("status")
            private int status;

            public String getProductId() {
                return productId;
            }

            public void setProductId(String productId) {
                this.productId = productId;
            }

            public int getQuantity() {
                return quantity;
            }

            public void setQuantity(int quantity) {
                this.quantity = quantity;
            }

            public String getRetailPrice() {
                return retailPrice;
            }

            public String getSkuName() {
                return skuName;
            }

            public void setSkuName(String skuName) {
                this.skuName = skuName;
            }

            public String getSkuPic() {
                return skuPic;
            }

            public void setSkuPic(String skuPic) {
                this.skuPic = skuPic;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }
        }

        /**
         * Express ticket of the parcel.
         */
        public static class ExpressTicketInfoBean implements Serializable {

            @SerializedName("id")
            private String id;
            /**
             * statusValue is a String, unlike the int status fields elsewhere in this file, so any
             * comparison is done as text.
             */
            @SerializedName("statusValue")
            private String statusValue;
            /**
             * expressNo is a String, so a value such as "0012" keeps its leading zeros, where a
             * number type would give 12.
             */
            @SerializedName("expressNo")
            private String expressNo;
            /**
             * Null when the ticket has no courier key.
             */
            @SerializedName("expressCourier")
            private ExpressCourierBean expressCourier;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getStatusValue() {
                return statusValue;
            }

            public String getExpressNo() {
                return expressNo;
            }

            public void setExpressNo(String expressNo) {
                this.expressNo = expressNo;
            }

            public ExpressCourierBean getExpressCourier() {
                return expressCourier;
            }

            /**
             * The courier company.
             */
            public static class ExpressCourierBean implements Serializable {

                @SerializedName("name")
                private String name;
                /**
                 * contactPhone stays a String, so a leading + or 0 survives.
                 */
                @SerializedName("contactPhone")
                private String contactPhone;

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public String getContactPhone() {
                    return contactPhone;
                }
            }
        }
    }

    /**
     * One ordered SKU, also carrying the client's after-sale and evaluation state.
     */
    public static class ItemsBean implements Serializable {

        /**
         * Attribute values of the SKU, null when absent; each holds only a value String.
         */
        @SerializedName("attrs")
        private List<AttrsBean> attrs;
        /**
         * commercialItemId and instanceItemId are two separate ids, both Strings as sent, and
         * neither is checked against skuId here.
         */
        @SerializedName("commercialItemId")
        private String commercialItemId;
        @SerializedName("instanceItemId")
        private String instanceItemId;
        /** Evaluation tags; filled by the client (GoodsEvaluationAdapter). */
        @SerializedName("otherProblems")
        private List<OtherProblem> otherProblems;
        /**
         * Decodes to 0 when the key is missing; setQuantity changes only this object and is not
         * checked against the ordered amount.
         */
        @SerializedName("quantity")
        private int quantity;
        /** The three ratings are set by the client while evaluating. */
        @SerializedName("ratingDelivery")
        private float ratingDelivery;
        @SerializedName("ratingDesc")
        private float ratingDesc;
        @SerializedName("ratingExpress")
        private float ratingExpress;
        /** 0 means no refund. */
        @SerializedName("refundStatus")
        private int refundStatus;
        /**
         * retailPrice stays a String, so parse it before multiplying by quantity; for example,
         * "12.50" and 2 give 25.00.
         */
        @SerializedName("retailPrice")
        private String retailPrice;
        @SerializedName("skuId")
        private String skuId;
        @SerializedName("skuName")
        private String skuName;
        @SerializedName("skuPic")
        private String skuPic;
        /**
         * Raw int item status, 0 when the key is missing; setStatus overwrites it on this object
         * only.
         */
        @SerializedName("status")
        private int status;
        /** Client-side selection in the after-sale list; read and written directly. */
        public boolean isChecked;

        public List<AttrsBean> getAttrs() {
            return attrs;
        }

        public String getCommercialItemId() {
            return commercialItemId;
        }

        public String getInstanceItemId() {
            return instanceItemId;
        }

        /**
         * Returns the list itself, not a copy, so changes made through it show up in this item.
         */
        public List<OtherProblem> getOtherProblems() {
            return otherProblems;
        }

        /**
         * Replaces the whole tag list; passing null clears it, and getOtherProblems then returns
         * null.
         */
        public void setOtherProblems(List<OtherProblem> otherProblems) {
            this.otherProblems = otherProblems;
        }

        public int getQuantity() {
            return quantity;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }

        public float getRatingDelivery() {
            return ratingDelivery;
        }

        /**
         * Ratings are floats that start at 0 unless the server sends them, and these setters
         * accept any value with no range check.
         */
        public void setRatingDelivery(float ratingDelivery) {
            this.ratingDelivery = ratingDelivery;
        }

        public float getRatingDesc() {
            return ratingDesc;
        }

        public void setRatingDesc(float ratingDesc) {
            this.ratingDesc = ratingDesc;
        }

        public float getRatingExpress() {
            return ratingExpress;
        }

        public void setRatingExpress(float ratingExpress) {
            this.ratingExpress = ratingExpress;
        }

        public int getRefundStatus() {
            return refundStatus;
        }

        public String getRetailPrice() {
            return retailPrice;
        }

        public String getSkuId() {
            return skuId;
        }

        public void setSkuId(String skuId) {
            this.skuId = skuId;
        }

        public String getSkuName() {
            return skuName;
        }

        public void setSkuName(String skuName) {
            this.skuName = skuName;
        }

        public String getSkuPic() {
            return skuPic;
        }

        public void setSkuPic(String skuPic) {
            this.skuPic = skuPic;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        /**
         * One SKU attribute.
         */
        public static class AttrsBean implements Serializable {

            /**
             * Only value is decoded; Gson ignores any other key in an attribute object.
             */
            @SerializedName("value")
            private String value;

            public String getValue() {
                return value;
            }
        }

        /**
         * A selectable evaluation tag.
         */
        public static class OtherProblem implements Serializable {

            /**
             * Tags can be built locally through the constructor and can also be decoded, with
             * problem, id and selected mapped by these keys.
             */
            @SerializedName("problem")
            private String problem;
            @SerializedName("id")
            private int id;
            @SerializedName("selected")
            private boolean selected;

            /**
             * Sets only the tag text and id, so a new tag starts unselected until setSelected is
             * called.
             */
            public OtherProblem(String problem, int id) {
                this.problem = problem;
                this.id = id;
            }

            public String getProblem() {
                return problem;
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public boolean isSelected() {
                return selected;
            }

            /**
             * Changes this tag only; another tag with the same id keeps its own selected value.
             */
            public void setSelected(boolean selected) {
                this.selected = selected;
            }
        }
    }
}
