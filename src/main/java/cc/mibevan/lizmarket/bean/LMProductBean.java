package cc.mibevan.lizmarket.bean;

import cc.mibevan.lizmarket.interfaces.ListOperableItem;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Product list item. The check/type flags and dataType (1 on sale, otherwise sold out) come from
 * ListOperableItem; toString renders the bean as Gson JSON.
 */
public class LMProductBean extends ListOperableItem {

    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("coverPhoto")
    private String coverPhoto;
    /**
     * Prices stay Strings exactly as sent; parse them before any arithmetic.
     */
    @SerializedName("showPrice")
    private String showPrice;
    @SerializedName("marketPrice")
    private String marketPrice;
    @SerializedName("costPrice")
    private String costPrice;
    @SerializedName("earnPrice")
    private String earnPrice;
    /**
     * 加价; also set locally after the price is raised.
     */
    @SerializedName("extraPrice")
    private String extraPrice;
    @SerializedName("inventory")
    private int inventory;
    @SerializedName("sourceType")
    private int sourceType;
    /**
     * 是否海外商品
     */
    @SerializedName("abroadFlag")
    private boolean abroadFlag;
    @SerializedName("lables")
    private List<LablesBean> lables;
    @SerializedName("promotionQuantity")
    private int promotionQuantity;
    @SerializedName("totalSaledQuantity")
    private int totalSaledQuantity;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCoverPhoto() {
        return coverPhoto;
    }

    public String getShowPrice() {
        return showPrice;
    }

    public String getMarketPrice() {
        return marketPrice;
    }

    public String getCostPrice() {
        return costPrice;
    }

    public String getEarnPrice() {
        return earnPrice;
    }

    public String getExtraPrice() {
        return extraPrice;
    }

    public void setExtraPrice(String extraPrice) {
        this.extraPrice = extraPrice;
    }

    public int getInventory() {
        return inventory;
    }

    public int getSourceType() {
        return sourceType;
    }

    public boolean isAbroadFlag() {
        return abroadFlag;
    }

    public List<LablesBean> getLables() {
        return lables;
    }

    public int getPromotionQuantity() {
        return promotionQuantity;
    }

    public int getTotalSaledQuantity() {
        return totalSaledQuantity;
    }

    @Override
    public String toString() {
        // Includes the flags inherited from ListOperableItem.
        return new Gson().toJson(this);
    }

    /**
     * Product label shown as a tag.
     */
    public static class LablesBean implements Serializable {

        @SerializedName("name")
        private String name;

        public String getName() {
            return name;
        }
    }
}
