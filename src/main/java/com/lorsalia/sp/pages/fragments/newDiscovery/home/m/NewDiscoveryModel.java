/*
 * Loads data for the discovery home screen and hands each result to a NewDiscoveryCallBack. The
 * banner and robot-ranking methods fetch from the network, write the parsed payload to the local
 * cache, and report problems either through requireFailed or as an empty list. The app-type list
 * is delivered once at once from the cache and again when the home request returns a response,
 * falling back to the cache on a bad status or bad JSON. Each delivery has a robot entry first and
 * an "all" entry last. The content cards are built in memory from fixed text, with no request.
 */
package com.lorsalia.sp.pages.fragments.newDiscovery.home.m;

import com.lorsalia.sp.R;
import com.lorsalia.sp.constants.Cache;
import com.lorsalia.sp.constants.IntentAction;
import com.lorsalia.sp.constants.Url;
import com.lorsalia.sp.constants.h5Url;
import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.classification.location.v.CityEntity;
import com.lorsalia.sp.pages.fragments.newDiscovery.appEdit.v.AppMenuEntity;
import com.lorsalia.sp.pages.fragments.newDiscovery.home.p.NewDiscoveryCallBack;
import com.lorsalia.sp.pages.fragments.newDiscovery.home.v.NewDiscoveryContentEntity;
import com.lorsalia.sp.pages.fragments.newDiscovery.home.v.RobotValuesEntity;
import com.lorsalia.sp.utils.JsonParse;
import com.lorsalia.sp.utils.NetConnection;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.lorsalia.sp.views.bannerView.BannerEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewDiscoveryModel implements NewDiscoveryModelInterface {

    private static final String TAG = "NewDiscoveryModel";

    /**
     * Appends the three level arguments to the banner URL as query parameters in the fixed order
     * levelOne, levelTwo, levelThree.
     */
    @Override
    public void modelBannerList(String levelOne, String levelTwo, final String levelThree, final NewDiscoveryCallBack callBack) {

        String url = Url.GET_DISCOVERY_BANNER_LIST + "?levelOne=" + levelOne + "&levelTwo=" + levelTwo + "&levelThree=" + levelThree;

        UI.logE("banner url=" + url);

        NetConnection.getNoTokenReq(url, new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException error) {
                callBack.requireFailed(error);
            }

            @Override
            public void onResponse(int code, String json) {

                UI.logE(TAG, "banner-json: " + json);

                try {
                    // A non-200 response is reported with its status code and raw body, and
                    // nothing is cached.
                    if (code == 200){

                        JSONObject object = new JSONObject(json);


                        // A missing data object or any missing key below throws JSONException,
                        // which becomes JSON_PARSE_ERROR, and bannerList is not called.
                        JSONObject data = object.getJSONObject("data");
                        String adv = data.getString("advList");

                        // The cache is written before the city keys are read, so a response with
                        // advList but no latitude still updates the cached banners while the
                        // caller gets a parse failure.
                        SpDaoUtils.getInstance().insertCommonCache(IntentAction.KEY_SQL_DISCOVERY_BANNER_INFO, adv);

                        List<BannerEntity> list = JsonParse.stringToList(adv, BannerEntity.class);

                        CityEntity cityEntity = new CityEntity();
                        cityEntity.setLatitude(data.getString("latitude"));
                        cityEntity.setLongitude(data.getString("longitude"));
                        cityEntity.setName(data.getString("name"));
                        cityEntity.setParentName(data.getString("parentName"));
                        cityEntity.setDomain(data.getString("domain"));

                        // Stores the response's domain through the static h5Url setter, a side
                        // effect that outlives this callback.
                        h5Url.setH5_domain(data.getString("domain"));

                        callBack.bannerList(list);
                    }else {
                        callBack.requireFailed(new SpException(code, json));
                    }
                } catch (JSONException e) {
                    callBack.requireFailed(new SpException(SpError.JSON_PARSE_ERROR));
                }
            }
        });
    }

    /**
     * Delivers the type list up to twice: first from the cache, then again from the home request's
     * response.
     */
    @Override
    public void modelTypeList(boolean isLogged, final NewDiscoveryCallBack callBack) {

        // Runs before the request so the screen gets cached entries, or just the robot and "all"
        // entries, without waiting on the network.
        fetchHomeAppData("", callBack);

        NetConnection.getReqSelfAdaption(Url.HANDLE_ALL_APP + "/home", new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException error) {
            }

            @Override
            public void onResponse(int code, String json) {
                try {
                    if (code == 200){
                        JSONObject object = new JSONObject(json);
                        String data = object.getString("data");
                        fetchHomeAppData(data, callBack);
                    }else {
                        fetchHomeAppData("", callBack);
                    }
                } catch (JSONException e) {
                    // Bad JSON falls back to the cache, the same as a non-200 status, so the
                    // caller still gets a second list.
                    fetchHomeAppData("", callBack);
                }
            }
        });
    }

    /**
     * An empty json string means "read the cache"; otherwise the json is parsed and saved. At most
     * three modules are kept, then the robot entry (id -1) goes first and the "all" entry (id -2)
     * last, giving 2 to 5 entries. For example, a response with 5 modules keeps the first 3 and
     * delivers robot, the 3 modules and all: 5 entries.
     */
    private void fetchHomeAppData(String json, NewDiscoveryCallBack callBack) {

        List<AppMenuEntity.ModuleListBean> list = new ArrayList<>();

        if (StringUtil.isEmpty(json)){
            String data = SpDaoUtils.getInstance().queryCacheToDB("KEY_SQL_HOME_APP_DATA", Cache.isLogged);

            if (!StringUtil.isEmpty(data)){

                list.addAll(JsonParse.stringToList(data, AppMenuEntity.ModuleListBean.class));

                if (list.size() > 3){
                    // The trimmed list is a subList view; the adds below still work because
                    // structural changes made through the view itself are allowed.
                    list = list.subList(0, 3);
                }
            }
        }else {
            list.addAll(JsonParse.stringToList(json, AppMenuEntity.ModuleListBean.class));

            if (list.size() > 3){
                list = list.subList(0, 3);
            }

            // Saves the full untrimmed json, so the three-entry trim is applied again on each
            // cache read.
            SpDaoUtils.getInstance().insertCacheToDB("KEY_SQL_HOME_APP_DATA", json, Cache.currentUser);
        }

        // Given a local icon resource, so MyAppAdapter loads it with getIconRes and skips the icon
        // field.
        AppMenuEntity.ModuleListBean entity_robot = new AppMenuEntity.ModuleListBean();
        entity_robot.setId(-1);
        entity_robot.setSubject(UI.getString(R.string.robot));
        entity_robot.setIconRes(R.mipmap.home_sorticon_skilltraining);

        AppMenuEntity.ModuleListBean entity_all = new AppMenuEntity.ModuleListBean();
        entity_all.setId(-2);
        entity_all.setSubject(UI.getString(R.string.all));
        entity_all.setIconRes(R.mipmap.home_sorticon_all);

        // Inserting at index 0 first and appending afterwards keeps robot at the head and "all" at
        // the tail whatever the module count.
        list.add(0, entity_robot);
        list.add(entity_all);

        callBack.typeList(list);

    }

    /**
     * Synchronous: builds four fixed cards with card types 1, 3, 4 and 5 and calls contentList
     * before returning. Only the first card's keys carry descriptions and icons; the other cards'
     * keys set only a title.
     */
    @Override
    public void modelContentData(NewDiscoveryCallBack back) {

        List<NewDiscoveryContentEntity> list = new ArrayList<>();

        // 智能推荐
        NewDiscoveryContentEntity entity0 = new NewDiscoveryContentEntity();
        entity0.setCardTitle("智能推荐");
        entity0.setCardType(1);

        NewDiscoveryContentEntity.KeyBean keyBean0_0 = new NewDiscoveryContentEntity.KeyBean();
        keyBean0_0.setTitle("今天天气怎么样？");
        keyBean0_0.setDesc("闲聊");
        keyBean0_0.setIconRes(R.mipmap.home_recommend_secondhand);

        NewDiscoveryContentEntity.KeyBean keyBean0_1 = new NewDiscoveryContentEntity.KeyBean();
        keyBean0_1.setTitle("我想在附近租房子");
        keyBean0_1.setDesc("租房信息");
        keyBean0_1.setIconRes(R.mipmap.home_recommend_pointsmall);

        NewDiscoveryContentEntity.KeyBean keyBean0_2 = new NewDiscoveryContentEntity.KeyBean();
        keyBean0_2.setTitle("用积分兑换好物");
        keyBean0_2.setDesc("积分商城");
        keyBean0_2.setIconRes(R.mipmap.home_recommend_domestic);

        // Three keys here; the later cards hold six, five and six.
        List<NewDiscoveryContentEntity.KeyBean> key0 = new ArrayList<>();
        key0.add(keyBean0_0);
        key0.add(keyBean0_1);
        key0.add(keyBean0_2);
        entity0.setKey(key0);

        list.add(entity0);

        // 大家都在问
        NewDiscoveryContentEntity entity1 = new NewDiscoveryContentEntity();
        entity1.setCardTitle("大家都在问");
        entity1.setCardType(3);

        NewDiscoveryContentEntity.KeyBean keyBean1_0 = new NewDiscoveryContentEntity.KeyBean();
        keyBean1_0.setTitle("给我讲一个笑话吧");

        NewDiscoveryContentEntity.KeyBean keyBean1_1 = new NewDiscoveryContentEntity.KeyBean();
        keyBean1_1.setTitle("我长得好看吗");

        NewDiscoveryContentEntity.KeyBean keyBean1_2 = new NewDiscoveryContentEntity.KeyBean();
        keyBean1_2.setTitle("天上有多少颗星星");

        NewDiscoveryContentEntity.KeyBean keyBean1_3 = new NewDiscoveryContentEntity.KeyBean();
        keyBean1_3.setTitle("火星有氧气吗");

        NewDiscoveryContentEntity.KeyBean keyBean1_4 = new NewDiscoveryContentEntity.KeyBean();
        keyBean1_4.setTitle("最遥远的距离是多远");

        NewDiscoveryContentEntity.KeyBean keyBean1_5 = new NewDiscoveryContentEntity.KeyBean();
        keyBean1_5.setTitle("幸福的秘密");

        List<NewDiscoveryContentEntity.KeyBean> key1 = new ArrayList<>();
        key1.add(keyBean1_0);
        key1.add(keyBean1_1);
        key1.add(keyBean1_2);
        key1.add(keyBean1_3);
        key1.add(keyBean1_4);
        key1.add(keyBean1_5);
        entity1.setKey(key1);

        list.add(entity1);

        // 新鲜出炉的热词
        NewDiscoveryContentEntity entity2 = new NewDiscoveryContentEntity();
        entity2.setCardTitle("新鲜出炉的热词");
        entity2.setCardType(4);

        NewDiscoveryContentEntity.KeyBean keyBean2_0 = new NewDiscoveryContentEntity.KeyBean();
        keyBean2_0.setTitle("帮我翻译下我爱你");

        NewDiscoveryContentEntity.KeyBean keyBean2_1 = new NewDiscoveryContentEntity.KeyBean();
        keyBean2_1.setTitle("东二环租房");

        NewDiscoveryContentEntity.KeyBean keyBean2_2 = new NewDiscoveryContentEntity.KeyBean();
        keyBean2_2.setTitle("我有多少积分");

        NewDiscoveryContentEntity.KeyBean keyBean2_3 = new NewDiscoveryContentEntity.KeyBean();
        keyBean2_3.setTitle("你能跟我聊聊天么？");

        NewDiscoveryContentEntity.KeyBean keyBean2_4 = new NewDiscoveryContentEntity.KeyBean();
        keyBean2_4.setTitle("回龙观二手房多少钱每平米");

        List<NewDiscoveryContentEntity.KeyBean> key2 = new ArrayList<>();
        key2.add(keyBean2_0);
        key2.add(keyBean2_1);
        key2.add(keyBean2_2);
        key2.add(keyBean2_3);
        key2.add(keyBean2_4);
        entity2.setKey(key2);

        list.add(entity2);


        // 试试找房
        NewDiscoveryContentEntity entity3 = new NewDiscoveryContentEntity();
        entity3.setCardTitle("试试找房");
        entity3.setCardType(5);

        NewDiscoveryContentEntity.KeyBean keyBean3_0 = new NewDiscoveryContentEntity.KeyBean();
        keyBean3_0.setTitle("查询北京市新的楼盘");

        NewDiscoveryContentEntity.KeyBean keyBean3_1 = new NewDiscoveryContentEntity.KeyBean();
        keyBean3_1.setTitle("均价在4万/平米的二手房");

        NewDiscoveryContentEntity.KeyBean keyBean3_2 = new NewDiscoveryContentEntity.KeyBean();
        keyBean3_2.setTitle("租天通苑附近的独卫主卧");

        NewDiscoveryContentEntity.KeyBean keyBean3_3 = new NewDiscoveryContentEntity.KeyBean();
        keyBean3_3.setTitle("三元桥20㎡一楼底商");

        NewDiscoveryContentEntity.KeyBean keyBean3_4 = new NewDiscoveryContentEntity.KeyBean();
        keyBean3_4.setTitle("查看国门大厦的写字楼");

        NewDiscoveryContentEntity.KeyBean keyBean3_5 = new NewDiscoveryContentEntity.KeyBean();
        keyBean3_5.setTitle("发布一套出租房");

        List<NewDiscoveryContentEntity.KeyBean> key3 = new ArrayList<>();
        key3.add(keyBean3_0);
        key3.add(keyBean3_1);
        key3.add(keyBean3_2);
        key3.add(keyBean3_3);
        key3.add(keyBean3_4);
        key3.add(keyBean3_5);
        entity3.setKey(key3);

        list.add(entity3);

        back.contentList(list);
    }

    /**
     * A network failure goes to requireFailed, but a bad status or bad JSON gives an empty list
     * through resultRobotsValueList, so the caller sees two different outcomes.
     */
    @Override
    public void modelRobotsValueList(final NewDiscoveryCallBack callBack) {

        UI.logE("机器人排行url=" + Url.FETCH_ROBOTS_VALUE);

        NetConnection.getReq(Url.FETCH_ROBOTS_VALUE, new NetConnection.MainCallBack() {
            @Override
            public void onFailed(SpException error) {
                callBack.requireFailed(error);
            }

            @Override
            public void onResponse(int code, String json) {

                UI.logE("机器人排行=" + json);

                try {

                    // Parsing before the status check means a non-JSON body with any status ends
                    // in the catch and gives an empty list.
                    JSONObject object = new JSONObject(json);

                    if (code == 200){

                        String data = object.getString("data");

                        List<RobotValuesEntity> list = JsonParse.stringToList(data,RobotValuesEntity.class);

                        // Keeps at most six robots; for example, 10 entries become the first 6.
                        if (list.size() > 6){
                            list = list.subList(0, 6);
                        }

                        // Unlike the home app cache, this one stores the already-trimmed list, so
                        // at most six entries are cached.
                        SpDaoUtils.getInstance().insertCommonCache("KEY_SQL_ROBOTS_VLAUE_", JsonParse.objectToString(list));

                        callBack.resultRobotsValueList(list);
                    }else {
                        callBack.resultRobotsValueList(new ArrayList<>());
                    }
                } catch (JSONException e) {
                    callBack.resultRobotsValueList(new ArrayList<>());
                }
            }
        });
    }
}
