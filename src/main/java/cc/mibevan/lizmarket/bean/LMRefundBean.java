/*
 * Wraps the single refundTicketId string read from JSON by Gson; it stays null if the key is
 * absent.
 */
package cc.mibevan.lizmarket.bean;

import com.google.gson.annotations.SerializedName;

public class LMRefundBean {
    @SerializedName("refundTicketId")
    private String  refundTicketId;

    public String getRefundTicketId() {
        return refundTicketId;
    }

    public void setRefundTicketId(String refundTicketId) {
        this.refundTicketId = refundTicketId;
    }

}
