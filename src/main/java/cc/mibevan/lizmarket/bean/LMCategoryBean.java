/*
 * Gson-mapped menu category extending LMRouteBean, with a display order and a show-all flag.
 */
package cc.mibevan.lizmarket.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class LMCategoryBean extends LMRouteBean{

    @SerializedName("menu")
    private String menu;
    @SerializedName("menuAlias")
    private String menuAlias;
    @SerializedName("seqNo")
    private int seqNo;

    /**
     * Read from the JSON key status, which must be a boolean; when the key is absent, the false
     * initializer stays.
     */
    @SerializedName("status")
    private boolean isShowAllSupport = false;

    public boolean isShowAllSupport() {
        return isShowAllSupport;
    }

    public void setShowAllSupport(boolean showAllSupport) {
        isShowAllSupport = showAllSupport;
    }

    public String getMenu() {
        return menu;
    }

    public void setMenu(String menu) {
        this.menu = menu;
    }

    public String getMenuAlias() {
        return menuAlias;
    }

    public void setMenuAlias(String menuAlias) {
        this.menuAlias = menuAlias;
    }

    public int getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(int seqNo) {
        this.seqNo = seqNo;
    }

    @Override
    public String toString() {
        // Serialises the whole object, inherited LMRouteBean fields included, with a fresh Gson on
        // each call.
        return new Gson().toJson(this);
    }
}
