package cc.mibevan.lizmarket.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * A courier company, sorted by the pinyin initial of its name.
 */
public class LMLogisticsCompanyBean extends SortBean {

    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Derived from name; an empty name sorts under "@".
     */
    @Override
    public String parseSortLetter() {
        return TextUtils.isEmpty(name) ? "@" : parseKeyWordLetter(name);
    }
}
