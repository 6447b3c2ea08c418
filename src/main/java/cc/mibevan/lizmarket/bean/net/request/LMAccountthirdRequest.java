package cc.mibevan.lizmarket.bean.net.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 提现账户认证请求实体: the holder's identity, the withdrawal account and the ID card photos.
 */
public class LMAccountthirdRequest {

    /**
     * 身份证号
     */
    @SerializedName("idNo")
    private String idNo;
    /**
     * 真实姓名
     */
    @SerializedName("name")
    private String name;
    @SerializedName("accountName")
    private String accountName;
    @SerializedName("accountNo")
    private String accountNo;
    /**
     * The booleans are primitive, so they are always sent; unset Strings are left out.
     */
    @SerializedName("personalFlag")
    private boolean personalFlag;
    @SerializedName("withdrawFlag")
    private boolean withdrawFlag;
    @SerializedName("type")
    private String type;
    @SerializedName("status")
    private String status;
    /**
     * ID card photos, front ("0") before back ("1").
     */
    @SerializedName("maps")
    private List<MapsBean> maps;

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public void setPersonalFlag(boolean personalFlag) {
        this.personalFlag = personalFlag;
    }

    public void setWithdrawFlag(boolean withdrawFlag) {
        this.withdrawFlag = withdrawFlag;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMaps(List<MapsBean> maps) {
        this.maps = maps;
    }

    /**
     * An uploaded photo: the id and path the upload returned, and its order as a String.
     */
    public static class MapsBean {

        @SerializedName("imageId")
        private String imageId;
        @SerializedName("imagePath")
        private String imagePath;
        @SerializedName("seqNo")
        private String seqNo;

        public void setImageId(String imageId) {
            this.imageId = imageId;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setSeqNo(String seqNo) {
            this.seqNo = seqNo;
        }
    }
}
