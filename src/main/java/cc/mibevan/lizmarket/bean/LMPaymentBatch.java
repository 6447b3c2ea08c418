/*
 * Gson-mapped payment batch with an id and two charge amounts held as doubles; missing keys leave
 * the amounts at 0.0, and values are stored exactly as parsed, with no rounding.
 */
package cc.mibevan.lizmarket.bean;

import com.google.gson.annotations.SerializedName;

public class LMPaymentBatch {
	@SerializedName("promotionCharge")
	private double promotionCharge;
	@SerializedName("id")
	private String id;
	@SerializedName("totalCharge")
	private double totalCharge;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }

	public double getTotalCharge() { return totalCharge; }
	public void setTotalCharge(double totalCharge) { this.totalCharge = totalCharge; }

	public double getPromotionCharge() { return promotionCharge; }
	public void setPromotionCharge(double promotionCharge) { this.promotionCharge = promotionCharge; }

}
