/*
 * Holds one settlement slip of the fund detail list as Gson reads it from JSON by the
 * @SerializedName keys; there are getters only, so deserialization sets the values and callers
 * just read them.
 */
package cc.mibevan.lizmarket.bean.net;

import com.google.gson.annotations.SerializedName;

/**
 * One settlement slip of the fund detail list.
 */
public class LMFunDetailBean {

    /**
     * 结算类型 name
     */
    @SerializedName("settlementTypeName")
    private String settlementTypeName;
    @SerializedName("userName")
    private String userName;
    /**
     * 余额类型 name
     */
    @SerializedName("balanceTypeName")
    private String balanceTypeName;
    @SerializedName("description")
    private String description;
    /**
     * Epoch milliseconds.
     */
    @SerializedName("createDate")
    private long createDate;

    public String getSettlementTypeName() {
        return settlementTypeName;
    }

    public String getUserName() {
        return userName;
    }

    public String getBalanceTypeName() {
        return balanceTypeName;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns 0, not null, when the key is absent, since createDate is a primitive long.
     */
    public long getCreateDate() {
        return createDate;
    }
}
