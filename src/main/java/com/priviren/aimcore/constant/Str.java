/*
 * Static strings shared by the SDK: the preference file name, two directories under external
 * storage, upload settings for Qiniu, and notice templates for group events.
 */
package com.priviren.aimcore.constant;

import android.os.Environment;

/**
 * SDK 字符串常量：存储路径、七牛配置、提示文字。
 */
public class Str {

    // SharedPreferences 文件名
    public static final String SHARED_NAME = "priviren_aim_shared";

    // OkHttp 缓存目录
    public static final String CACHE_PATH = Environment.getExternalStorageDirectory().getPath() + "/priviren/cache/";
    // 下载文件目录
    public static final String FILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/priviren/file/";

    // 七牛上传配置
    public static final String QI_NIU_AK = "priviren-im-access-key";
    /**
     * Passed with the access key to Auth.create when building upload tokens.
     */
    public static final String QI_NIU_SK = "priviren-im-secret-key";
    public static final String QI_NIU_BUCKET_NAME = "priviren-im";
    // 上传后文件的访问域名
    public static final String QI_NIU_HOST = "http://picture.app.example/";

    // 提示文字
    public static final String YOU_ALREADY_READY_FRIENDS = "你们已经是好友了";
    public static final String YOU_TEXT = "你";
    /**
     * These templates are filled with String.format. The removal and blacklist forms take two
     * arguments in order: the affected member, then the member who acted, e.g.
     * format(X_BE_X_REMOVE_THE_GROUP, a, b).
     */
    public static final String X_AGREE_JOINED = "%s加入了群聊";
    public static final String X_QUITED_THE_GROUP = "%s退出了群聊";
    public static final String X_BE_X_REMOVE_THE_GROUP = "%s被%s移出了群聊";
    public static final String X_BE_X_REMOVE_BLACK_LIST = "%s被%s拉入了群黑名单";
}
