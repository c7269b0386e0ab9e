/*
 * Checks each edit of an amount field. It builds the text the edit would produce and matches that
 * against one regular expression, then accepts the insertion, rejects it or rewrites it.
 */
package com.lorsalia.sp.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * 金额输入限制：只能输入数字和一个小数点，整数部分最多8位且不能以多余的0开头，小数最多两位；
 * 先输入小数点时自动补成 "0."
 */
public class CashierInputFilter implements InputFilter {

    /** 整数最多8位 */
    private static final int MAX_INTEGER_LENGTH = 8;

    /** 小数最多2位 */
    private static final int POINTER_LENGTH = 2;

    /**
     * With 8 and 2 this reads ^(0|[1-9]\d{0,7})(\.\d{0,2})?$, so "05", a ninth integer digit or a
     * third decimal digit are all refused.
     */
    private static final Pattern MONEY = Pattern.compile(
            "^(0|[1-9]\\d{0," + (MAX_INTEGER_LENGTH - 1) + "})(\\.\\d{0," + POINTER_LENGTH + "})?$");

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String insert = source.subSequence(start, end).toString();
        // 删除不限制
        if (insert.length() == 0) {
            return null;
        }
        String before = dest.subSequence(0, dstart).toString();
        String after = dest.subSequence(dend, dest.length()).toString();
        if (before.length() == 0 && insert.startsWith(".")) {
            insert = "0" + insert;
        }
        String result = before + insert + after;
        if (!MONEY.matcher(result).matches()) {
            // An empty replacement discards the typed text.
            return "";
        }
        // null keeps the input as typed. The rewritten text is returned only when a "0" was
        // prefixed; for example, "." typed into an empty field becomes "0.".
        return insert.length() == end - start ? null : insert;
    }
}
