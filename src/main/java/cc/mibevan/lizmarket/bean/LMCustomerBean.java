package cc.mibevan.lizmarket.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * A customer of the agent, sorted by the pinyin initial of the nickname.
 */
public class LMCustomerBean extends SortBean {

    @SerializedName("id")
    private String id;
    @SerializedName("logoPath")
    private String logoPath;
    @SerializedName("nickName")
    private String nickName;
    /** Agent's remark. */
    @SerializedName("comments")
    private String comments;
    @SerializedName("userPhone")
    private String userPhone;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }

    public String getNickName() {
        return nickName;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getUserPhone() {
        return userPhone;
    }

    /**
     * Derived from nickName; an empty nickname sorts under "@".
     */
    @Override
    public String parseSortLetter() {
        return TextUtils.isEmpty(nickName) ? "@" : parseKeyWordLetter(nickName);
    }

    /**
     * The nickname, unless a key word was set: customers with the same letter sort by it.
     */
    @Override
    public String getKeyWord() {
        return TextUtils.isEmpty(keyWord) ? nickName : keyWord;
    }
}
