/*
 * Holds the endpoint strings the app calls, built when the class loads by joining a few server
 * roots with path suffixes. Most paths hang off the user-center root, off the cms, search or
 * robot-platform roots under BASE_SERVER, or off BASE_SERVER directly. A few are absolute. Static
 * fields initialize in textual order, so every root must stay declared above the fields that use
 * it. Each derived field captures the root's value at load time, so reassigning a public root
 * later does not change it.
 */
package com.lorsalia.sp.constants;

/**
 *  Url
 */
public class Url {

    public static String base_h5_domain = "https://www.app.example/";  //常用域名

    public static String h5_cookie_root = "app.example";

    /**
     * Starts as a copy of base_h5_domain taken at load. h5Url reads this value as its initial page
     * domain.
     */
    public static String h5_domain = base_h5_domain;  // 可能变动的域名

    /**
     * BASE_SERVER is the prefix for the auth, search, cms and robot_platform paths below.
     */
    private static final String BASE_SERVER = "http://api.app.example/";

    /**
     * The user-center root is written as a full literal, not built from BASE_SERVER, so editing
     * BASE_SERVER alone does not move any endpoint built on this root.
     */
    private static final String USER_CENTER_PART = "http://api.app.example/user_center/v1/";

    private static final String CLASSIFY_SEARCH_PART = BASE_SERVER + "search/v1/";

    private static final String CLASSIFY_USER_CENTER_PART = BASE_SERVER + "cms/v1/";

    private static final String CLASSIFY_ROBOT_PLATFORM_PART = BASE_SERVER + "robot_platform/v1/";

    /**
     * IM_URL is a full URL with a scheme. IM_HOST is a bare host name with no scheme or path.
     */
    public static final String IM_URL = "http://im.chat.example/api/v1/";

    public static final String IM_HOST = "openfire.app.example";

    public static String QINIU_IMAGE_BASE = "http://picture.app.example/";

    /**
     * The default avatar URLs are built from QINIU_IMAGE_BASE at load, so reassigning that public
     * field afterwards leaves them unchanged.
     */
    public static String DEFAULT_HEAD_77IMAGE = QINIU_IMAGE_BASE + "icon_77_nor.png";

    public static String DEFAULT_HEAD_42IMAGE = QINIU_IMAGE_BASE + "icon_42_nor.png";

    public static String FRIEND_LIST = USER_CENTER_PART + "rosters";

    /**
     * Ends with '?', so callers append the query parameters directly.
     */
    public static String MOBILE_REGIEST = USER_CENTER_PART + "verification_code?";

    public static String PASSWORD_PROVINGCODE = BASE_SERVER + "api_auth/v1/oauth/mobile/token";

    public static String THIRD_PARTY_LOGIN_TOKEN = BASE_SERVER + "api_auth/v1/oauth/tripartite/token";

    public static String JG_ONE_CLICK_LOGIN = BASE_SERVER + "api_auth/v1/oauth/once/token";

    /**
     * The token endpoints end with '/', so the caller appends a path segment.
     */
    public static String QUIT_LOGIN = BASE_SERVER + "api_auth/v1/cancel/token/";

    public static String REFRESH_TOKEN = BASE_SERVER + "api_auth/v1/refresh/token/";

    public static String FORGET_PASSWORD = USER_CENTER_PART + "accounts/change/password";

    public static String CHECK_UPDATA_PASSWORD_PROVING = USER_CENTER_PART + "verification_code/check";

    /**
     * FRIEND_INFO and GET_PARALLEL_ID resolve to the same string, accounts/ under the user-center
     * root. Each caller appends its own segment.
     */
    public static String FRIEND_INFO = USER_CENTER_PART + "accounts/";

    public static String USER_DATA = USER_CENTER_PART + "accounts";

    public static String CHECKED_UPDAT_PHONE = USER_CENTER_PART + "verification_code/authorize/check";

    public static String SENDCODE_MOBILE_TOKEN = USER_CENTER_PART + "verification_code/authorize?";

    public static String UPDATA_REMARKS = USER_CENTER_PART + "rosters/remark";

    public static String UPDATA_BIND_PHONE = USER_CENTER_PART + "accounts/change/mobile";

    public static String CLIENT_AUTHORIZED = USER_CENTER_PART + "accounts/client_authorized";

    /**
     * This endpoint contains %s and must go through String.format. For example,
     * String.format(UNCLIENT_AUTHORIZED, "42") yields the user-center root plus
     * "accounts/42/client_authorized".
     */
    public static String UNCLIENT_AUTHORIZED = USER_CENTER_PART + "accounts/%s/client_authorized";

    public static String SUBMIT_REPORT_INFO = USER_CENTER_PART + "report";

    public static String ADD_BLACK = USER_CENTER_PART + "blacklists";

    public static String UP_LOCAL_CONTACTS = USER_CENTER_PART + "accounts/match";

    public static String RECOMMEND_PERSON = USER_CENTER_PART + "accounts/refer_friend";

    public static String USER_SHIP = USER_CENTER_PART + "rosters/relation";

    public static String UPLOADING_FILE = USER_CENTER_PART + "files/upload";

    public static String UPLOAD_TOKEN = USER_CENTER_PART + "files/token";

    public static String GOODS_ADDRESS = USER_CENTER_PART + "address";

    public static String AREA_ADDRESS = USER_CENTER_PART + "address/subset";

    public static String GET_PARALLEL_ID = USER_CENTER_PART + "accounts/";

    public static String POST_SUBMIT_CANCELLATION = USER_CENTER_PART + "accounts/submit";

    public static String GET_CHECK_WHETHER_CANCELLATION = USER_CENTER_PART + "accounts/check/submit/result";

    public static String POST_SUBMIT_APPEAL_INFO = USER_CENTER_PART + "accounts/petitions";

    public static String GET_MEMBER_INFO = USER_CENTER_PART + "membership";

    public static String GET_MEMBER_RIGHTS_INFO = USER_CENTER_PART + "membership/rights";

    public static String GET_MEMBER_TASK_LIST = USER_CENTER_PART + "account_task";

    public static String GET_GROW_UP_VALUE_LIST = USER_CENTER_PART + "account_info/growth/value/record";

    /**
     * GET_TASK_OF_MEMBER and GET_AWARD are the same "account_task/" URL, and both expect a segment
     * appended.
     */
    public static String GET_TASK_OF_MEMBER = USER_CENTER_PART + "account_task/";

    public static String GET_INTERAL_RECORD = USER_CENTER_PART + "account_info/credits/record/";

    public static String GET_AWARD = USER_CENTER_PART + "account_task/";

    public static String GET_ROBOT_CONFIG_CONTENT = USER_CENTER_PART + "accounts/properties";

    public static String GET_CITY_LIST = CLASSIFY_USER_CENTER_PART + "site_city/";

    public static String GET_CLASSIFY_LIST = CLASSIFY_USER_CENTER_PART + "site_module/assistant/list";

    public static String GET_DISCOVERY_BANNER_LIST = CLASSIFY_USER_CENTER_PART + "adv_list";

    /**
     * These two repeat "search/v1/" as a literal after BASE_SERVER instead of using
     * CLASSIFY_SEARCH_PART. A change to the search root must also be made here.
     */
    public static String FETCH_CONTENT_DATA = BASE_SERVER + "search/v1/recommend";

    public static String HOME_SEARCH_DATA = BASE_SERVER + "search/v1/mall";

    public static String ROBOT_DICTIONARIES = CLASSIFY_SEARCH_PART + "sendMessage/slotValue";

    public static String ROBOT_CHAT = CLASSIFY_SEARCH_PART + "chat";

    public static String FETCH_PARALLEL_ID_BY_CMS_ID = USER_CENTER_PART + "accounts/cms/";

    /**
     * Built from h5_domain at load. h5Url.setH5_domain only changes h5Url's own fields, so the
     * version check keeps the startup domain.
     */
    public static String CHECK_VERSION = h5_domain + "api/appConfig.json";

    public static String GET_PUBLISH_INFO = USER_CENTER_PART + "accounts/information?";

    public static String VISITING_CARD = CLASSIFY_USER_CENTER_PART + "site_module/visiting_card";

    public static String HANDLE_ALL_APP = CLASSIFY_USER_CENTER_PART + "site_module";

    public static String GET_ROBOT_STATE = USER_CENTER_PART + "accounts/robot/state";

    /**
     * GET_COMMON_LANGUAGE and GET_CONTENT_LIBRARY_LIST resolve to the same robot-platform
     * knowledge URL.
     */
    public static String GET_COMMON_LANGUAGE = CLASSIFY_ROBOT_PLATFORM_PART + "knowledge";

    public static String GET_PERSONAL_ASSIST_INFO = CLASSIFY_ROBOT_PLATFORM_PART + "personal_assistant/";

    public static String COLLECT_PERSONAL_ASSISTANT = CLASSIFY_ROBOT_PLATFORM_PART + "personal_assistant";

    public static String GET_CONTENT_LIBRARY_LIST = CLASSIFY_ROBOT_PLATFORM_PART + "knowledge";

    public static String UPDATE_FILE = CLASSIFY_ROBOT_PLATFORM_PART + "files/uploads";

    public static String SAVE_ROBOT_HEAD_IMG = CLASSIFY_ROBOT_PLATFORM_PART + "files/avatar/";

    public static String CONTENT_LIBRARY_SCENE_LIST = CLASSIFY_SEARCH_PART + "intention/association";

    public static String GET_APPLICATION_INFO = CLASSIFY_ROBOT_PLATFORM_PART + "application/list";

    public static String GET_USER_FORM_LIST = CLASSIFY_ROBOT_PLATFORM_PART + "form/list/robot";

    public static String PERSONAL_ROBOT_CHAT = CLASSIFY_ROBOT_PLATFORM_PART + "robot/chat";

    public static String CHAT_ROBOT_CHAT = CLASSIFY_ROBOT_PLATFORM_PART + "robot/private/chat";

    public static String PERSONAL_ROBOT_NEXT_PAGE = CLASSIFY_SEARCH_PART + "personal/assistant/chat/search";

    public static String FETCH_ROBOTS_VALUE = CLASSIFY_ROBOT_PLATFORM_PART + "robot/rank";

    /**
     * Ends with '/', so callers append an id after knowledge/.
     */
    public static String SINGLE_CHAT_LIST = CLASSIFY_ROBOT_PLATFORM_PART + "knowledge/";

    public static String GET_USER_FORM_STATE = CLASSIFY_ROBOT_PLATFORM_PART + "form/feedback/state";

    public static String IS_MESSAGE_SHIELD = USER_CENTER_PART + "prompt";

    public static String FETCH_CODE_FROM_GROUP_ID = USER_CENTER_PART + "group/invite/";

    /**
     * From here on, the robot-platform paths are spelled out after BASE_SERVER instead of using
     * CLASSIFY_ROBOT_PLATFORM_PART. Both forms produce the same prefix, so a root change must be
     * made in both places.
     */
    public static String GET_COMMON_SKILLS = BASE_SERVER + "robot_platform/v1/skills/list";

    public static String UPDATE_COMMONE_SKILL_STATUS = BASE_SERVER + "robot_platform/v1/skills/";

    public static String UPDATE_SHARE_STATUS = BASE_SERVER + "robot_platform/v1/knowledge_share/";

    public static String SHARE_TRAININF_LIST = BASE_SERVER + "robot_platform/v1/knowledge_share/list";

    public static String GET_ROBOT_LIST = BASE_SERVER + "robot_platform/v1/robot/list";

    public static String GET_ROBOT_SCENE_LIST = BASE_SERVER + "robot_platform/v1/robot/scenes";

    public static String GET_ROBOT_INDUSTRY_LIST = BASE_SERVER + "robot_platform/v1/robot/industry";

    public static String GET_MY_BUY_ROBOT_LIST = BASE_SERVER + "robot_platform/v1/order";

    public static String GET_COMMODITY_LIST = BASE_SERVER + "robot_platform/v1/commodity";

    public static String FETCH_ROBOT_INFO = BASE_SERVER + "robot_platform/v1/robot/info/";

    public static String FETCH_ROBOT_KNOWLEDGE_LIST = BASE_SERVER + "robot_platform/v1/knowledge/questions";

    public static String FETCH_ROBOT_COMMODITYIES = BASE_SERVER + "robot_platform/v1/commodity/list";

    public static String DOWN_OR_UP_ROBOT = BASE_SERVER + "robot_platform/v1/commodity/productStatus";

    /**
     * Points at the public AMap static-map service and does not depend on any of the app's server
     * roots.
     */
    public static String AMAP_STATIC_MAP_URL = "https://restapi.amap.com/v3/staticmap";

}
