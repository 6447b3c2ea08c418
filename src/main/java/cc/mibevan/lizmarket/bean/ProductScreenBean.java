/*
 * Gson-mapped filter group: a name and three string lists, exposed as public fields without
 * getters or checks.
 */
package cc.mibevan.lizmarket.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProductScreenBean {

    @SerializedName("name")
    public String name;
    @SerializedName("list")
    public List<String> list;
    @SerializedName("minList")
    public List<String> minList;
    @SerializedName("allList")
    public List<String> allList;

}
