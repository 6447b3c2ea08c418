package cc.mibevan.lizmarket.bean.net;

import com.google.gson.annotations.SerializedName;

/**
 * 分页信息 of a list response: total pages and total records.
 */
public class LMPageInfoBean {

    /**
     * Both counts are 0 when their keys are absent.
     */
    @SerializedName("totalPage")
    private int totalPage;
    @SerializedName("totalRecords")
    private int totalRecords;

    public int getTotalPage() {
        return totalPage;
    }

    public int getTotalRecords() {
        return totalRecords;
    }
}
