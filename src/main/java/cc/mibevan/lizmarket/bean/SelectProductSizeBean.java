/*
 * Same option name and value pairs as ProductSizeBean, with an isExist flag instead of selection
 * state; fields are public and unvalidated.
 */
package cc.mibevan.lizmarket.bean;

import com.google.gson.annotations.SerializedName;

public class SelectProductSizeBean {

    @SerializedName("optionName")
    public String optionName;
    @SerializedName("optionNameId")
    public String optionNameId;
    @SerializedName("optionValue")
    public String optionValue;
    @SerializedName("optionValueId")
    public String optionValueId;
    @SerializedName("isExist")
    public boolean isExist;

}
