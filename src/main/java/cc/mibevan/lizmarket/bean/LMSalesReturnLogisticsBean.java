package cc.mibevan.lizmarket.bean;

/**
 * Return shipment loaded for a sales return: the express ticket and the returned items, the same
 * shape as the refund's logistics.
 */
public class LMSalesReturnLogisticsBean extends LMRefundLogistics {
}
