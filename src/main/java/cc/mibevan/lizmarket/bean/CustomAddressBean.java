/*
 * Address entry whose name is both passed to SortBean and kept in a Gson field named name.
 */
package cc.mibevan.lizmarket.bean;

import com.google.gson.annotations.SerializedName;

public class CustomAddressBean extends SortBean{

    @SerializedName("name")
    private String name;

    public CustomAddressBean(String name) {
        super(name);
        this.name = name;
    }

    @Override
    public String parseSortLetter() {
        // Returns the inherited sortLetter as is, without deriving it from the name here.
        return sortLetter;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
