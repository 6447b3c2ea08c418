/*
 * Maps a customer detail response with Gson. The contact fields come first, then the customer's
 * saved addresses as LMUserAddressBean items and orders as LMOrderBean items; either list is null
 * when its key is missing.
 */
package cc.mibevan.lizmarket.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Customer detail: contact data, saved addresses and orders.
 */
public class LMCustomerDetailBean {

    @SerializedName("nickName")
    private String nickName;
    @SerializedName("userPhone")
    private String userPhone;
    @SerializedName("comments")
    private String comments;
    @SerializedName("customAddrsItem")
    private List<LMUserAddressBean> customAddrsItem;
    @SerializedName("orderInfo")
    private List<LMOrderBean> orderInfo;

    public String getNickName() {
        return nickName;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public String getComments() {
        return comments;
    }

    /**
     * Only the remark can be changed after parsing; the other fields have getters alone.
     */
    public void setComments(String comments) {
        this.comments = comments;
    }

    public List<LMUserAddressBean> getCustomAddrsItem() {
        return customAddrsItem;
    }

    public List<LMOrderBean> getOrderInfo() {
        return orderInfo;
    }
}
