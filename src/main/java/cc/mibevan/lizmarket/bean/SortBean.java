/*
 * Base for items grouped under one index letter, taken from the keyword's pinyin or, when none is
 * stored, from the subclass's parseSortLetter.
 */
package cc.mibevan.lizmarket.bean;

import android.text.TextUtils;

import cc.mibevan.lizmarket.utils.PinYinUtil;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public abstract class SortBean implements Serializable {
    @SerializedName("keyWord")
    protected String keyWord;
    @SerializedName("sortLetter")
    protected String sortLetter;

    public SortBean() {
    }

    public SortBean(String keyWord) {
        this.keyWord = keyWord;
        sortLetter = parseKeyWordLetter(keyWord);
    }

    public abstract String parseSortLetter();

    public String getSortLetter() {
        // A null or empty letter triggers parseSortLetter on every call; nothing is cached.
        return TextUtils.isEmpty(sortLetter) ? parseSortLetter() : sortLetter;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public SortBean setSortLetter(String sortLetter) {
        this.sortLetter = sortLetter;
        return this;
    }

    /**
     * Overwrites any letter from setSortLetter, so set a custom letter after the keyword.
     */
    public SortBean setKeyWord(String keyWord) {
        this.keyWord = keyWord;
        sortLetter = parseKeyWordLetter(keyWord);
        return this;
    }

    /**
     * Upper-cases the first pinyin character: A to Z is kept, a digit becomes #, anything else @;
     * a leading 7 gives #. Empty pinyin makes substring throw.
     */
    protected String parseKeyWordLetter(String keyWord) {
        String sortString = PinYinUtil.getPingYin(keyWord).substring(0, 1).toUpperCase();
        if (sortString.matches("[A-Z]")) {
            // 正则表达式判断首字母是否是英文字母
        } else if (sortString.matches("[0-9]")) {
            sortString = "#";
        } else {
            sortString = "@";
        }

        return sortString;
    }
}
