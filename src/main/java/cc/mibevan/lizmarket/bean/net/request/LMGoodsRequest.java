package cc.mibevan.lizmarket.bean.net.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 商品列表请求实体: one page of goods, optionally filtered by keyword and categories.
 */
public class LMGoodsRequest {

    /**
     * Unset keyword and categories are left out of the JSON; the ints and orderType are always
     * sent.
     */
    @SerializedName("searchKey")
    private String searchKey;
    @SerializedName("categoryId")
    private List<String> categoryId;
    /**
     * 排序方式, sent as the caller gives it (0, 1, 3, 5 ...).
     */
    @SerializedName("sortType")
    private int sortType;
    /**
     * 升序/降序 flag.
     */
    @SerializedName("orderType")
    private boolean orderType;
    /**
     * Page index, counted from 0.
     */
    @SerializedName("currentPage")
    private int currentPage;
    @SerializedName("pageSize")
    private int pageSize;

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public void setCategoryId(List<String> categoryId) {
        this.categoryId = categoryId;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public void setOrderType(boolean orderType) {
        this.orderType = orderType;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
