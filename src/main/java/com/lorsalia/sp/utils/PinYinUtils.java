/*
 * Converts Chinese text to pinyin with pinyin4j, either as full syllables or as first letters.
 * Each method builds its own lowercase, toneless output format, walks the input one char at a
 * time, takes the first reading the library returns for a Chinese character and keeps other
 * characters as they are. The methods share no state, and the private constructor throws so the
 * class is used only through its static methods.
 */
package com.lorsalia.sp.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音工具类
 */

public class PinYinUtils {
    private PinYinUtils(){
        throw new IllegalStateException("PingYinUtils class");
    }
    /**
     * 返回中文的拼音
     */
    public static String getPinYin(String str) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as v, so 女 gives "nv"; among these methods only getPinYin sets it.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        // Null or empty input returns the fixed marker "#zzzzz" rather than an empty string.
        if (StringUtil.isEmpty(str)) return "#zzzzz";
        char[] chars = str.trim().toCharArray();
        StringBuilder builder = new StringBuilder();
        int strLength = chars.length;
        try {
            for (int i = 0; i < strLength; i++) {
                // Only the CJK range 4E00–9FA5 is converted, and index 0 picks the first reading
                // of a polyphonic character, so "中A" becomes "zhongA".
                if (Character.toString(chars[i]).matches("[\\u4E00-\\u9FA5]+")) {
                    builder.append(PinyinHelper.toHanyuPinyinStringArray(chars[i], format)[0]);
                } else {
                    // 非汉字字符原样保留
                    builder.append(Character.toString(chars[i]));
                }
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // A format error ends the loop early, and the text built up to that point is still
            // returned.
            UI.logE(e.toString());
        }
        return builder.toString();
    }

    /**
     * 获得首字母（小写）
     */
    public static String getFirstSpell(String SourceStr) {
        StringBuffer pybf = new StringBuffer();
        char[] srcStr = SourceStr.toCharArray();
        /* 设置汉字拼音输出的格式 */
        HanyuPinyinOutputFormat hanYuPinOutputFormat = new HanyuPinyinOutputFormat();
        hanYuPinOutputFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        hanYuPinOutputFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        for (int i = 0; i < srcStr.length; i++) {
            // Any char above 128 is sent to the library; when it has no reading the array is null
            // and the char is dropped.
            if (srcStr[i] > 128) {
                try {
                    String[] temp = PinyinHelper.toHanyuPinyinStringArray(
                            srcStr[i], hanYuPinOutputFormat);
                    if (temp != null) {
                        // Only the first letter of the first reading is kept.
                        pybf.append(temp[0].charAt(0));
                    }
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    UI.logE(e.toString());
                }
            } else {
                pybf.append(srcStr[i]);
            }
        }
        // \W removes everything that is not a letter, digit or underscore, so "中 国!" yields "zg".
        String string = pybf.toString().replaceAll("\\W", "").trim();
        return string;
    }

    /**
     * 获得全部拼音（小写）
     */
    public static String getFullSpell(String SourceStr) {
        StringBuffer pybf = new StringBuffer();
        char[] srcStr = SourceStr.toCharArray();
        HanyuPinyinOutputFormat hanYuPinOutputFormat = new HanyuPinyinOutputFormat();
        hanYuPinOutputFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        hanYuPinOutputFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        for (int i = 0; i < srcStr.length; i++) {
            // 非 ASCII 字符按汉字处理
            if (srcStr[i] > 128) {
                try {
                    String[] temp = PinyinHelper.toHanyuPinyinStringArray(srcStr[i],
                            hanYuPinOutputFormat);
                    if (temp != null) {
                        pybf.append(temp[0]);
                    }
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    UI.logE(e.toString());
                }
            } else {
                pybf.append(srcStr[i]);
            }
        }
        // Unlike getFirstSpell, whole syllables are kept and nothing is stripped, so "中 国!" yields
        // "zhong guo!".
        return pybf.toString();
    }

    /**
     * 获取首字母
     */
    public static String toFirstCharPinYin(String str) {

        StringBuilder builder = new StringBuilder();
        char[] chars = str.toCharArray();

        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE); // 小写
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE); // 无音标

        // Only the first char is examined; the rest of the string is ignored.
        if (chars[0] > 128) {
            try {
                builder.append(PinyinHelper.toHanyuPinyinStringArray(chars[0], format)[0].charAt(0));

            } catch (BadHanyuPinyinOutputFormatCombination e1) {
                UI.logE(e1.toString());
            }catch (Exception e){
                UI.logE(e.toString());
            }
        } else { // 非中文
            builder.append(chars[0]);
        }

        // Lowercasing also applies to a non-Chinese first char, so "Abc" gives "a".
        return builder.toString().toLowerCase();

    }

}
