/*
 * Request body sent to fetch an account's basic information, including its balance. Gson writes
 * each field under the key in its annotation, so renaming a Java field does not change the JSON.
 */
package cc.mibevan.lizmarket.bean.net.request;

import com.google.gson.annotations.SerializedName;

/**
 * （获取余额请求实体）账户基本信息请求实体
 */

public class LMAccountSimpleSlipReq {

    /**
     * String fields left null are dropped from the JSON under Gson's default settings, unlike the
     * primitive fields.
     */
    @SerializedName("balanceType")
    private String balanceType;
    /**
     * 创建者ID
     */
    @SerializedName("creatorId")
    private String creatorId;
    /**
     * This is a primitive, so it is always written, and goes out as false when never set. The
     * getter is named isIsIncludeName because the field already starts with "is".
     */
    @SerializedName("isIncludeName")
    private boolean isIncludeName;
    /**
     * 来源系统
     */
    @SerializedName("sourceSys")
    private int sourceSys;
    /**
     * 当前账户状态
     */
    @SerializedName("status")
    private int status;
    /**
     * 租户ID
     */
    @SerializedName("tenantId")
    private String tenantId;

    public String getBalanceType() {
        return balanceType;
    }

    public void setBalanceType(String balanceType) {
        this.balanceType = balanceType;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public boolean isIsIncludeName() {
        return isIncludeName;
    }

    public void setIsIncludeName(boolean isIncludeName) {
        this.isIncludeName = isIncludeName;
    }

    public int getSourceSys() {
        return sourceSys;
    }

    /**
     * sourceSys and status are ints, so unset values are sent as 0 instead of being omitted.
     */
    public void setSourceSys(int sourceSys) {
        this.sourceSys = sourceSys;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }
}
