package cc.mibevan.lizmarket.bean.net.request;

import com.google.gson.annotations.SerializedName;

/**
 * 小店商品列表请求实体: one page of the store's products.
 */
public class LMStoreProductsRequest {

    /**
     * 升序/降序 flag; primitive, so always sent like the paging ints.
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
