/*
 * Validates and formats strings for the UI. Most validators and formatters start with isEmpty,
 * which counts blank text and the literal 'null' as empty. The regular* checks return true when
 * input is invalid, except the one-argument regularNickName, which inverts the two-argument form.
 * isMatch, isMatchLandline, isNumber, isLetter and isUrl return true on a match. Prices and counts
 * go through BigDecimal and toPlainString, and display words come from string resources via
 * UI.getString.
 */
package com.lorsalia.sp.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.TextView;

import com.lorsalia.sp.R;
import com.lorsalia.sp.base.App;
import com.lorsalia.sp.constants.Status;
import com.priviren.aimcore.DTConstant;
import com.priviren.aimcore.DTMessage;
import com.priviren.aimcore.chat.DTCmdMessageBody;
import com.priviren.aimcore.chat.DTLocationMessageBody;
import com.priviren.aimcore.chat.DTTextMessageBody;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * 字符串工具类：判空、格式校验（手机号、密码、昵称…）、价格/数量格式化、html文字颜色
 */
public class StringUtil {

    /** 手机号：1开头，第二位3-9，共11位 */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /** 固定电话：可带3-4位区号（0开头，可用-连接），号码7-8位 */
    private static final Pattern LANDLINE = Pattern.compile("^(0\\d{2,3}-?)?[1-9]\\d{6,7}$");

    /** 密码：6-16位字母、数字、下划线或点 */
    private static final Pattern PASSWORD = Pattern.compile("^[a-zA-Z0-9_.]{6,16}$");

    /** 网址：http/https/ftp开头，中间不含空白 */
    private static final Pattern URL = Pattern.compile("^(?i)(https?|ftp)://\\S+$");

    /** 昵称默认最大长度 */
    private static final int NICKNAME_MAX_LENGTH = 16;

    /**
     * null、空白和文字 "null"（不分大小写）都算空，接口里的空字段常以 "null" 出现
     */
    public static boolean isEmpty(String s) {
        // Checks the trimmed text, so '  ' and ' NULL ' are both empty, and a value that really is
        // 'null' fails every check built on this.
        return s == null || s.trim().length() == 0 || "null".equalsIgnoreCase(s.trim());
    }

    /**
     * 输入框的文字，原样返回（不去空格），null返回 ""
     */
    public static String getTextEditText(TextView view) {
        if (view == null || view.getText() == null) {
            return "";
        }
        return view.getText().toString();
    }

    /**
     * 输入框的文字，去掉首尾空白，null返回 ""
     */
    public static String getTextByEditText(TextView view) {
        return getTextEditText(view).trim();
    }

    /**
     * 手机号校验：符合返回true
     */
    public static boolean isMatch(String phone) {
        if (isEmpty(phone)) {
            return false;
        }
        // Input is trimmed before matching, so ' 13812345678 ' passes but '138 1234 5678' does
        // not.
        return MOBILE.matcher(phone.trim()).matches();
    }

    /**
     * 固定电话校验：符合返回true，例如 010-12345678、075512345678、12345678
     */
    public static boolean isMatchLandline(String phone) {
        if (isEmpty(phone)) {
            return false;
        }
        return LANDLINE.matcher(phone.trim()).matches();
    }

    /**
     * 密码校验：不符合规则（为空、不是6-16位字母数字下划线或点）时返回true
     */
    public static boolean regularPassWord(String password) {
        // Unlike the phone checks, the password is not trimmed. A leading or trailing space falls
        // outside the allowed characters and makes it invalid.
        if (isEmpty(password)) {
            return true;
        }
        return !PASSWORD.matcher(password).matches();
    }

    /**
     * 昵称是否可用：去掉首尾空白后1-16位，且不含换行、制表等控制字符，可用返回true
     */
    public static boolean regularNickName(String nickName) {
        // Negates the two-argument check, so this overload returns true for a usable name.
        return !regularNickName(nickName, NICKNAME_MAX_LENGTH);
    }

    /**
     * 昵称校验：为空、去掉首尾空白后超过maxLength位或含控制字符时返回true（不合法）
     */
    public static boolean regularNickName(String nickName, int maxLength) {
        if (isEmpty(nickName)) {
            return true;
        }
        String name = nickName.trim();
        // Length counts UTF-16 units: 15 letters plus one emoji (two units) is 17 and rejected.
        if (name.length() > maxLength) {
            return true;
        }
        // isISOControl covers U+0000–U+001F and U+007F–U+009F, so a newline or tab makes the name
        // invalid.
        return hasControlChar(name);
    }

    /**
     * 用户昵称（如申诉时填写的好友昵称）校验：不合法返回true，规则同昵称
     */
    public static boolean regularUserName(String userName) {
        // Returns true when invalid, the opposite sense of the one-argument regularNickName.
        return regularNickName(userName, NICKNAME_MAX_LENGTH);
    }

    /**
     * 文字长度校验：为空、去掉首尾空白后少于min位或多于max位时返回true（不合法）
     */
    public static boolean regularString(String s, int min, int max) {
        if (isEmpty(s)) {
            return true;
        }
        // Bounds are inclusive: with min 2 and max 10, 'ab' passes and 'a' fails.
        int length = s.trim().length();
        return length < min || length > max;
    }

    /**
     * 非必填文字校验：没有填写时返回false；填写了但全是空白或含控制字符（换行除外）时返回true
     */
    public static boolean regularStringNo(String s) {
        // Only null or zero length counts as not filled. The literal 'null' is checked like any
        // other text here.
        if (s == null || s.length() == 0) {
            return false;
        }
        if (s.trim().length() == 0) {
            return true;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Only characters below 0x20 are inspected, and LF, CR and tab are allowed, so
            // multi-line text passes.
            if (c < 0x20 && c != '\n' && c != '\r' && c != '\t') {
                return true;
            }
        }
        return false;
    }

    private static boolean hasControlChar(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (Character.isISOControl(s.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否全是数字（至少一位）
     */
    public static boolean isNumber(String s) {
        // No sign, decimal point or whitespace is accepted: '-1', '1.5' and ' 12' all return
        // false.
        if (isEmpty(s)) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * 是否全是英文字母（至少一位），用来判断拼音首字母
     */
    public static boolean isLetter(String s) {
        if (isEmpty(s)) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // ASCII letters only; accented or full-width letters return false.
            if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 第一个字是否是数字
     */
    public static boolean firstTextIsNumber(String s) {
        if (s == null || s.length() == 0) {
            return false;
        }
        char c = s.charAt(0);
        return c >= '0' && c <= '9';
    }

    /**
     * 是否是网址（http、https、ftp开头）
     */
    public static boolean isUrl(String s) {
        if (isEmpty(s)) {
            return false;
        }
        return URL.matcher(s.trim()).matches();
    }

    /**
     * 手机号分段显示：13812345678 -> 138 1234 5678，先去掉原有空格，最多11位数字
     */
    public static String rangePhoneNumber(String phone) {
        if (phone == null) {
            return "";
        }
        // Only spaces are removed. Other characters such as '-' are kept and count toward the 11.
        String digits = phone.replace(" ", "");
        if (digits.length() > 11) {
            digits = digits.substring(0, 11);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // A space goes before index 3 and index 7, so a partial '1381234' becomes '138 1234'.
            if (i == 3 || i == 7) {
                sb.append(' ');
            }
            sb.append(digits.charAt(i));
        }
        return sb.toString();
    }

    /**
     * 隐藏手机号中间四位：13812345678 -> 138****5678，不足7位原样返回
     */
    public static String HindPhone(String phone) {
        if (isEmpty(phone)) {
            return "";
        }
        String p = phone.replace(" ", "");
        if (p.length() < 7) {
            return p;
        }
        // Indexes 3–6 are replaced: '1381234' becomes '138****', and longer input keeps everything
        // from index 7.
        return p.substring(0, 3) + "****" + p.substring(7);
    }

    /**
     * 超过length个字时截取并加 "..."，例如 ("我的昵称很长", 3) -> "我的昵..."
     */
    public static String getContentSubstring(String s, int length) {
        if (s == null) {
            return "";
        }
        // Text exactly length units long is returned unchanged, without '...'.
        if (s.length() > length) {
            return s.substring(0, length) + "...";
        }
        return s;
    }

    /**
     * 价格显示：空、非数字或不大于0显示"面议"；小于一万显示 "12.5元"；一万以上显示 "1.25万元"
     * 小数最多两位，末尾的0去掉
     */
    public static String handlePrice(String price) {
        if (isEmpty(price)) {
            return UI.getString(R.string.interview);
        }
        BigDecimal value;
        try {
            // Trimmed before parsing; 'abc' or '12,5' throws NumberFormatException and shows the
            // interview string.
            value = new BigDecimal(price.trim());
        } catch (NumberFormatException e) {
            return UI.getString(R.string.interview);
        }
        if (value.signum() <= 0) {
            return UI.getString(R.string.interview);
        }
        BigDecimal tenThousand = new BigDecimal(10000);
        if (value.compareTo(tenThousand) < 0) {
            return plainNumber(value) + UI.getString(R.string.yuan);
        }
        // Division by 10000 always terminates, so no MathContext is needed: 12345 becomes 1.2345,
        // rounds to 1.23 and is followed by the wan and yuan strings.
        return plainNumber(value.divide(tenThousand)) + UI.getString(R.string.wan) + UI.getString(R.string.yuan);
    }

    private static String plainNumber(BigDecimal value) {
        // Rounds HALF_UP to two places, then strips zeros: 12.345 gives 12.35, 12.50 gives 12.5,
        // and 12.00 gives 12.
        BigDecimal v = value.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
        // stripTrailingZeros 对整数会变成科学计数法，用 toPlainString
        return v.toPlainString();
    }

    /**
     * 数量以千为单位显示：999 -> "999"，1200 -> "1.2k"，15000 -> "15k"
     *
     * @param count       数量
     * @param isUpperCase true时单位用 "K"
     */
    public static String unitTransitionToThousand(String count, boolean isUpperCase) {
        if (isEmpty(count)) {
            return "0";
        }
        BigDecimal value;
        try {
            value = new BigDecimal(count.trim());
        } catch (NumberFormatException e) {
            // Non-numeric input is returned as given rather than formatted.
            return count;
        }
        if (value.compareTo(new BigDecimal(1000)) < 0) {
            // Values under 1000, including negatives, are shown in full: '999.0' becomes '999'.
            return value.stripTrailingZeros().toPlainString();
        }
        // Truncated, not rounded, to one decimal: 1290 gives 1.29 and then 1.2. 10000 gives 10.0,
        // which strips to 1E+1 and prints as '10'.
        BigDecimal k = value.divide(new BigDecimal(1000)).setScale(1, RoundingMode.DOWN).stripTrailingZeros();
        return k.toPlainString() + (isUpperCase ? "K" : "k");
    }

    /**
     * 带颜色的html文字，例如 ("+5", "#5277FF") -> <font color='#5277FF'>+5</font>
     */
    public static String toHtmlTextStr(String text, String color) {
        // The text is HTML-escaped while the color is inserted as given; null text yields an empty
        // font element.
        return "<font color='" + color + "'>" + TextUtils.htmlEncode(text == null ? "" : text) + "</font>";
    }

    /**
     * 主题色的html文字
     */
    public static String toHtmlTextThemeColorStr(String text) {
        return toHtmlTextStr(text, UI.getString(R.string.theme_color));
    }

    /**
     * 七牛视频地址取第一秒的画面做封面
     */
    public static String getVideoCover(String videoUrl) {
        if (isEmpty(videoUrl)) {
            return "";
        }
        return videoUrl + "?vframe/jpg/offset/1";
    }

    /**
     * 推送等地方显示的消息摘要：文字原文，其它类型显示 [图片]、[视频]、[语音]、[位置]地址、表单、消息
     */
    public static String pressChatMsg(DTMessage msg) {
        if (msg == null || msg.getMessageBody() == null) {
            return "";
        }
        int type = msg.getMessageType();
        // Each branch casts the body to the class matching the message type.
        if (type == DTConstant.MessageType.TXT) {
            String txt = ((DTTextMessageBody) msg.getMessageBody()).getTxtContent();
            return txt == null ? "" : txt;
        } else if (type == DTConstant.MessageType.IMG) {
            return "[" + UI.getString(R.string.image) + "]";
        } else if (type == DTConstant.MessageType.VIDEO) {
            return "[" + UI.getString(R.string.video) + "]";
        } else if (type == DTConstant.MessageType.VOICE) {
            return UI.getString(R.string.voice_bracket);
        } else if (type == DTConstant.MessageType.LOCATION) {
            String address = ((DTLocationMessageBody) msg.getMessageBody()).getLocationAddress();
            return "[" + UI.getString(R.string.location) + "]" + (address == null ? "" : address);
        } else if (type == DTConstant.MessageType.CMD) {
            DTCmdMessageBody body = (DTCmdMessageBody) msg.getMessageBody();
            // A missing cmd_type reads as -1 and falls through to the generic message string.
            if (body.getIntegerAttribute("cmd_type", -1) == Status.CMD_TYPE.FORM_MESSAGE) {
                return UI.getString(R.string.chat_form);
            }
            return UI.getString(R.string.message);
        }
        return UI.getString(R.string.message);
    }

    /**
     * 是否插了可用的SIM卡
     */
    public static boolean isHasSimCard(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return false;
        }
        int state = tm.getSimState();
        // Any state other than absent or unknown counts as a card, so a PIN-locked SIM returns
        // true.
        return state != TelephonyManager.SIM_STATE_ABSENT && state != TelephonyManager.SIM_STATE_UNKNOWN;
    }

    /**
     * 设备标识：ANDROID_ID，取不到时用本机保存的随机UUID
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId() {
        String id = null;
        try {
            id = Settings.Secure.getString(App.getInstants().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            UI.logE("getDeviceId:" + e.toString());
        }
        // A failed lookup, an empty ANDROID_ID and the literal 'null' all fall back to the stored
        // id.
        if (isEmpty(id)) {
            id = SharedUtils.getString("KEY_DEVICE_ID");
            if (isEmpty(id)) {
                // The fallback is a 32-hex-digit UUID saved under KEY_DEVICE_ID, so later calls
                // return the same value while that storage is kept.
                id = UUID.randomUUID().toString().replace("-", "");
                SharedUtils.saveString("KEY_DEVICE_ID", id);
            }
        }
        return id;
    }

    /**
     * emoji的unicode码转成字符串，例如 0x1F600 -> 😀
     */
    public static String getEmojiStringByUnicode(int unicode) {
        // Code points above 0xFFFF become a surrogate pair, so 0x1F600 gives a two-char string. An
        // invalid code point makes toChars throw IllegalArgumentException.
        return new String(Character.toChars(unicode));
    }

    /**
     * 是否是emoji的一部分：代理区字符（0xD800-0xDFFF，两字符emoji的一半）和多数符号区字符返回true，
     * 普通文字、空格、换行返回false
     */
    public static boolean isEmojiCharacter(char codePoint) {
        // Returns false for NUL, tab, LF and CR, true for other chars below 0x20, false for
        // 0x20–0xD7FF and 0xE000–0xFFFD, and true for 0xD800–0xDFFF and 0xFFFE–0xFFFF. For
        // example, 'A' (0x41) is false.
        return (codePoint != 0x0) && (codePoint != 0x9) && (codePoint != 0xA)
                && (codePoint != 0xD) && ((codePoint < 0x20) || (codePoint > 0xD7FF))
                && ((codePoint < 0xE000) || (codePoint > 0xFFFD));
    }

    /**
     * 全角转半角，例如 "ＡＢＣ１２３，" -> "ABC123,"，全角空格转普通空格
     */
    public static String toDBC(String input) {
        if (input == null) {
            return "";
        }
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
                c[i] = (char) (c[i] - 0xFEE0);
            }
        }
        return new String(c);
    }
}
