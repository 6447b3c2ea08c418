package cc.mibevan.lizmarket.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One home page component and its link items.
 */
public class LMHomeBean {

    /**
     * 1 banner, 2 icon entrance, 3 hot activity, 4 recommended products, 5 tips, 7 more.
     */
    @SerializedName("componentType")
    private int componentType;
    /** Display order; components are sorted ascending by it. */
    @SerializedName("seqNo")
    private int seqNo;
    @SerializedName("linkItems")
    private List<LMLinkItemBean> linkItems;

    public int getComponentType() {
        return componentType;
    }

    public int getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(int seqNo) {
        this.seqNo = seqNo;
    }

    public List<LMLinkItemBean> getLinkItems() {
        return linkItems;
    }
}
