package cc.mibevan.lizmarket.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A team member with an optional order summary. Serializable because member lists travel in
 * Intents, alone and inside LMTeamBean.
 */
public class LMTeamMemberBean implements Serializable {

    @SerializedName("memberName")
    private String memberName;
    @SerializedName("phone")
    private String phone;
    @SerializedName("imageUrl")
    private String imageUrl;
    /**
     * 1 = leader.
     */
    @SerializedName("identity")
    private int identity;
    /**
     * Null when the key is absent; callers check it before use.
     */
    @SerializedName("totalOrderInfo")
    private TotalOrderInfoBean totalOrderInfo;

    public String getMemberName() {
        return memberName;
    }

    public String getPhone() {
        return phone;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getIdentity() {
        return identity;
    }

    public TotalOrderInfoBean getTotalOrderInfo() {
        return totalOrderInfo;
    }

    /**
     * Order count and amount of the member; totalAmount stays a String as sent.
     */
    public static class TotalOrderInfoBean implements Serializable {

        @SerializedName("totalOrder")
        private int totalOrder;
        @SerializedName("totalAmount")
        private String totalAmount;

        public int getTotalOrder() {
            return totalOrder;
        }

        public String getTotalAmount() {
            return totalAmount;
        }
    }
}
