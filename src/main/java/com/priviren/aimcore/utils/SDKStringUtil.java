/*
 * Static string helpers for the SDK: blank checks that also treat the literals "null" and
 * "default" as empty, random identifiers, length and character-set validators for user names,
 * passwords and chat room fields, fixed-width truncation, adding and removing the app id on
 * account names, emoji detection, and a SHA-1 fingerprint of the app's first signing certificate.
 * The user name and password validators return true for invalid input, while the chat room
 * validators return true for valid input. Both prefix helpers read the app id from
 * Constants.getAimOptions(), so those options must be set before they are called.
 */
package com.priviren.aimcore.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.priviren.aimcore.constant.Constants;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SDKStringUtil {

    /**
     * Each comparison uses the trimmed text, so whitespace-only strings and values such as " NULL
     * " or "Default" count as empty; a null reference returns true before trim is reached.
     */
    public static boolean isEmpty(String s) {
        return s == null || "".equalsIgnoreCase(s.trim()) || "null".equalsIgnoreCase(s.trim())
                || "default".equalsIgnoreCase(s.trim());
    }

    /**
     * 获取UUid
     * @return 带 "-android" 后缀的UUID
     */
    public static String getUUid() {
        // The result is the 36-character UUID text followed by "-android", 44 characters in all.
        UUID uuid = UUID.randomUUID();
        return uuid.toString() + "-android";
    }

    /**
     * 随机产生字符串，至少包含两位数字
     *
     * @return 16位字符串
     */
    public static String getRandomStr() {
        // The alphabet has 58 characters: the ten digits, the lowercase letters without 'l' and
        // 'o', and the uppercase letters without 'L' and 'O'.
        String base = "1234567890abcdefghijkmnpqrstuvwxyzABCDEFGHIJKMNPQRSTUVWXYZ";
        boolean b;
        String output;
        do {
            int length = base.length();
            output = "";
            int isDigit = 0;
            for (int i = 0; i < 16; i++) {
                // Math.random() lies in [0,1), so floor(random * 58) is always an index from 0 to
                // 57.
                int number = (int) Math.floor(Math.random() * length);
                char charAt = base.charAt(number);
                if (charAt >= '0' && charAt <= '9') {
                    isDigit++;
                }
                output += base.charAt(number);
            }
            // The whole 16-character draw is thrown away and redrawn when it holds fewer than two
            // digits; for example, a draw with one digit runs the loop again, so a call may take
            // several passes.
            b = isDigit < 2;

        } while (b);
        return output;
    }

    /**
     * 正则用户名：为空、超过12位或含字母数字以外的字符时返回true
     *
     * @param username 用户名
     * @return 是否不符合规则
     */
    public static boolean regularUserName(String username) {
        // Returning true means the name is rejected; a null, blank, "null" or "default" name is
        // rejected here.
        if (isEmpty(username))
            return true;
        int length = username.length();
        if (length == 0)
            return true;
        // Names of 1 to 12 ASCII letters or digits pass and give false; for example, "abc123"
        // gives false and "abc_123" gives true, because '_' is outside the pattern.
        if (length > 12)
            return true;
        Pattern pattern = Pattern.compile("[a-zA-Z0-9]*");
        Matcher matcher = pattern.matcher(username);
        return !matcher.matches();
    }


    /**
     * 正则用户密码:如果密码6-12位数字字母下划线或点 返回false
     *
     * @param password 密码
     * @return 是否不符合规则
     */
    public static boolean regularPassWord(String password) {
        if (isEmpty(password))
            return true;
        int length = password.length();
        if (length == 0)
            return true;
        // Passwords of 6 to 12 characters drawn from letters, digits, '_' and '.' give false; for
        // example, "pass.word" (9 characters) gives false and "pass" (4) gives true.
        if (length < 6 || length > 12)
            return true;
        Pattern pattern = Pattern.compile("[a-zA-Z0-9_.]*");
        Matcher matcher = pattern.matcher(password);
        return !matcher.matches();
    }

    /**
     * 验证字符串中是否包含中文
     *
     * @param str 要验证的字符串
     */
    public static boolean hasChinese(String str) {
        if (isEmpty(str))
            return false;
        // getBytes uses the platform default charset, so any character that encodes to more than
        // one byte makes the byte count exceed the char count. For example, "abc" gives 3 bytes
        // for 3 chars and returns false, while a single Chinese character gives 3 bytes in UTF-8
        // for 1 char and returns true.
        if (str.getBytes().length != str.length()) {
            return true;
        }
        return false;
    }

    /**
     * 正则群名
     *
     * @param chatRoomName 群名
     * @return 是否符合规则
     */
    public static boolean regularChatRoomName(String chatRoomName) {
        // A null name throws NullPointerException here. The result is true only for 1 to 16
        // characters with no whitespace: contains(" ") rejects plain spaces early, and the regex
        // also rejects tabs and line breaks.
        int length = chatRoomName.length();
        if (length > 16)
            return false;
        if (length == 0)
            return false;
        if (chatRoomName.contains(" "))
            return false;
        String regx = "^[^\\s]{1,16}$";
        Pattern pattern = Pattern.compile(regx);
        Matcher matcher = pattern.matcher(chatRoomName);
        return matcher.matches();
    }

    /**
     * 反回字符串的前四个字符
     *
     * @param s 字符串
     * @return 字符串
     */
    public static String getApplySubstring(String s) {
        // For example, "abcdef" becomes "abcd...", and a string of exactly 4 characters is
        // returned unchanged; a null argument throws.
        if (s.length() > 4) {
            return s.substring(0, 4) + "...";
        } else {
            return s;
        }
    }

    /**
     * 返回字符串的前9个字符串
     *
     * @param s 字符串
     * @return 截取的字符串
     */
    public static String getSubstring(String s) {
        // For example, a 10-character string keeps its first 9 characters plus "...".
        if (s.length() > 9) {
            return s.substring(0, 9) + "...";
        } else {
            return s;
        }
    }

    /**
     * 返回字符串的前11个字符串
     *
     * @param s 字符串
     * @return 截取的字符串
     */
    public static String getConverstionSubstring(String s) {
        // Strings of up to 11 characters come back unchanged; longer ones are cut to 11 characters
        // plus "...".
        if (s.length() > 11) {
            return s.substring(0, 11) + "...";
        } else {
            return s;
        }

    }

    /**
     * 正则群描述
     *
     * @param chatRoomDesc 群描述
     * @return 是否符合规则
     */
    public static boolean regularChatRoomDesc(String chatRoomDesc) {
        // Unlike the room name, an empty description is valid; otherwise it must be 1 to 100
        // characters with no whitespace anywhere, so a description containing a space returns
        // false.
        int length = chatRoomDesc.length();
        if (length > 100)
            return false;
        if (length == 0)
            return true;
        String regx = "^[^\\s]{1,100}$";
        Pattern pattern = Pattern.compile(regx);
        Matcher matcher = pattern.matcher(chatRoomDesc);
        return matcher.matches();
    }


    /**
     * 判断是否存在于数组中
     *
     * @param searcha 要找的字符串
     * @param searchb 源数组
     * @return true /false
     */
    public static boolean inStringArray(String searcha, String[] searchb) {
        // The call is made on each array element, so a null element or a null array throws; a null
        // search value matches no non-null element and returns false.
        for (String n : searchb) {
            if (n.equals(searcha)) {
                return true;
            }
        }
        return false;
    }


    /**
     * 去掉前缀
     */
    public static String removePrefix(String from) {
        if (from == null) {
            return "";
        }
        if (from.length() == 0) {
            return from;
        }
        // replace removes every occurrence of the app id, not only a leading one; for example,
        // with app id "ab", "abuser" becomes "user" and "xabab" becomes "x".
        String appId = Constants.getAimOptions().getAppId();
        return from.contains(appId) ? from.replace(appId, "") : from;
    }


    /**
     * 添加前缀
     */
    public static String addPrefix(String from) {
        if (from == null) {
            return "";
        }
        if (from.length() == 0) {
            return from;
        }
        String appId = Constants.getAimOptions().getAppId();
        // The prefix is added only when the id appears nowhere in the string, so calling twice
        // does not double it; an id found in the middle of the string also leaves it unprefixed.
        if (!from.contains(appId)) {
            from = appId + from;
        }
        return from;
    }


    /**
     * 是否是Emoji
     *
     * @param str 字符串
     * @return 是否是Emoji
     */
    public static boolean isEmojiStr(String str) {
        // Each UTF-16 char is tested on its own, and an empty string returns true because no char
        // fails.
        char[] charArray = str.toCharArray();
        for (char c : charArray) {
            if (!isEmojiCharacter(c)) {
                return false;
            }
        }
        return true;
    }
    /**
     * 用于获取当前应用的程序签名的方法
     */
    public static String sHA1(Context context) {
        try {
            // The signatures are requested with GET_SIGNATURES, and only signatures[0] is
            // fingerprinted.
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            byte[] cert = info.signatures[0].toByteArray();
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] publicKey = md.digest(cert);
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < publicKey.length; i++) {
                // Masking with 0xFF maps the signed byte to 0..255, so negative bytes do not print
                // as "ffffff.."; single-digit values get a leading "0" (0x0A becomes "0A"), and
                // the 20-byte digest yields 40 hex characters.
                String appendString = Integer.toHexString(0xFF & publicKey[i])
                        .toUpperCase(Locale.US);
                if (appendString.length() == 1)
                    hexString.append("0");
                hexString.append(appendString);
            }
            String result = hexString.toString();
            return result;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // This null is reached only when the package lookup or the SHA1 digest lookup throws.
        return null;
    }


    /**
     * The result is true for control chars 0x01 to 0x1F other than tab, LF and CR, for surrogates
     * 0xD800 to 0xDFFF, and for 0xFFFE and 0xFFFF. A char never exceeds 0xFFFF, so the last clause
     * always holds, and emoji outside the BMP pass because both halves of their surrogate pair
     * fall in the surrogate range.
     */
    public static boolean isEmojiCharacter(char codePoint) {
        return (codePoint != 0x0) && (codePoint != 0x9) && (codePoint != 0xA) &&
                (codePoint != 0xD) && ((codePoint < 0x20) || (codePoint > 0xD7FF)) &&
                ((codePoint < 0xE000) || (codePoint > 0xFFFD)) && ((codePoint < 0x10000)
                || (codePoint > 0x10FFFF));
    }
}
