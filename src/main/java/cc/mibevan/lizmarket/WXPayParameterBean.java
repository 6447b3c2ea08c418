/*
 * Holds the order and group-buy team ids parsed from a pay response's extData JSON.
 */
package cc.mibevan.lizmarket;

public class WXPayParameterBean {
    public String orderId;
    public String teamBuyingId;
}
