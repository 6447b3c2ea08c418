/*
 * One option value of a product, with name and value ids, mapped by Gson into public fields.
 */
package cc.mibevan.lizmarket.bean;

import com.google.gson.annotations.SerializedName;

public class ProductSizeBean {

    @SerializedName("optionName")
    public String optionName;
    @SerializedName("optionNameId")
    public String optionNameId;
    @SerializedName("optionValue")
    public String optionValue;
    @SerializedName("optionValueId")
    public String optionValueId;
    /**
     * Both flags default to false when their key is absent.
     */
    @SerializedName("isSelect")
    public boolean isSelect;
    @SerializedName("isGray")
    public boolean isGray;

}
