package cc.mibevan.lizmarket.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of the store's products with the store title.
 */
public class LMStoreProductsListBean {

    @SerializedName("title")
    private String title;
    /**
     * Null when the key is absent.
     */
    @SerializedName("rowDatas")
    private List<LMProductBean> rowDatas;

    public String getTitle() {
        return title;
    }

    public List<LMProductBean> getRowDatas() {
        return rowDatas;
    }
}
