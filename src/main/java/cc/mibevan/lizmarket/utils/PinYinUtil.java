/*
 * Turns Chinese text into toneless lowercase pinyin with pinyin4j and orders SortBean items for an
 * alphabetical index. The shared FORMAT is set once in the static block before any conversion. The
 * comparator ranks each item's sort letter through letterRank and, on a tie, compares the pinyin
 * of both keywords, which getPingYin builds one character at a time.
 */
package cc.mibevan.lizmarket.utils;

import android.text.TextUtils;

import cc.mibevan.lizmarket.bean.SortBean;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.Comparator;

/**
 * 汉字转拼音与按首字母排序
 */
public final class PinYinUtil {
    private static final String TAG = "PinYinUtil";

    /**
     * 小写、无声调、ü写作v
     */
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * 按首字母排序：A-Z在前，"#"(数字)其次，"@"(其他)最后；首字母相同时按关键字拼音排序。
     * Equal letters stay together, as the side bar's section lookup needs.
     */
    public static Comparator<SortBean> PinYinComparator = new Comparator<SortBean>() {
        @Override
        public int compare(SortBean o1, SortBean o2) {
            // Ranks lie in 0..27, so the subtraction cannot overflow; e.g. "b" (1) against "#"
            // (26) gives -25, which puts the letter first.
            int result = letterRank(o1.getSortLetter()) - letterRank(o2.getSortLetter());
            if (result != 0) {
                return result;
            }
            // A null keyword becomes "" and then "#" in getPingYin, so it sorts as if its pinyin
            // were "#".
            return getPingYin(nonNull(o1.getKeyWord())).compareToIgnoreCase(getPingYin(nonNull(o2.getKeyWord())));
        }
    };

    private PinYinUtil() {
    }

    /**
     * 汉字转为拼音（小写无声调，例如 "顺丰速运" → "shunfengsuyun"），其他字符原样保留。
     * A null or empty input gives "#", so the result always has a first character.
     */
    public static String getPingYin(String input) {
        if (TextUtils.isEmpty(input)) {
            return "#";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : input.toCharArray()) {
            String[] pinyins = null;
            // Only Han-script characters are looked up; letters, digits and punctuation skip
            // pinyin4j and are appended unchanged below.
            if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
                try {
                    pinyins = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    JLog.W(TAG, "getPingYin--->", e);
                }
            }
            // 多音字取第一个读音
            if (pinyins != null && pinyins.length > 0) {
                sb.append(pinyins[0]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * A-Z为0-25，"#"为26，其他为27
     */
    private static int letterRank(String letter) {
        if (TextUtils.isEmpty(letter)) {
            return 27;
        }
        // Only the first character counts and case is folded, so "abc" ranks as 'A', which is 0.
        char c = Character.toUpperCase(letter.charAt(0));
        if (c >= 'A' && c <= 'Z') {
            return c - 'A';
        }
        return c == '#' ? 26 : 27;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
