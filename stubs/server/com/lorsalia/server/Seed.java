package com.lorsalia.server;

import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * 目录数据（版本、站点、轮播、应用模块…），从 seed.json 读入，运行中不变
 * 路径: 系统属性 sp.seed，默认工作目录下的 stubs/seed.json
 */
public class Seed {

    public Version version;

    public List<Station> stations = new ArrayList<>();

    public List<Banner> banners = new ArrayList<>();

    public List<Classify> classifies = new ArrayList<>();

    public List<Module> modules = new ArrayList<>();

    /** 发现页机器人身价排行里的机器人 */
    public List<RankRobot> rankRobots = new ArrayList<>();

    /** 没登录或没保存过的用户首页显示的模块 id */
    public List<Integer> defaultHome = new ArrayList<>();

    /** 会员目录：等级、权益、积分种类、任务 */
    public Members.Catalogue member;
    /** 机器人商店里别人的机器人、商品和问题 */
    public RobotShop.Catalogue robotShop;
    /** 好友名片页的模块（标签页）: [{name, type, childModule: [{name, type}]}]，原样回给 app */
    public com.google.gson.JsonArray visitingCard = new com.google.gson.JsonArray();
    /** 收货地址的地区目录：省、市、区县、街道 */
    public List<Addresses.Area> areas = new ArrayList<>();
    /** 举报类型：原因和其下的内容 */
    public List<Reports.Type> reportTypes = new ArrayList<>();
    /** 智能助理小D 和私人助理的目录数据，见 AssistantSeed */
    public AssistantSeed assistant = new AssistantSeed();

    /** 内容库：范例、应用、系统表单、别人的共享（见 Content） */
    public Content.Catalogue content;

    /** 最新 android 版本，appConfig.json 的 cfg_app_info.android */
    public static class Version {
        public String version;
        public String url;
        public String note;
        /** "1" 强制更新 */
        public String force;
    }

    /** 分站：按 省/市/区 找，domain 是该站的 h5 域名 */
    public static class Station {
        public String province;
        public String parentName;
        public String name;
        public String latitude;
        public String longitude;
        public String domain;
    }

    public static class Banner {
        public int id;
        public String title;
        public String src;
        public String url;
        /** 只在这个城市（站点 parentName）显示，"" 为所有城市 */
        public String city;
    }

    /** 参加身价排行的机器人 */
    public static class RankRobot {
        public String robotName;
        public String headImgUrl;
        public double robotValue;
    }

    /** 应用分类 */
    public static class Classify {
        public int id;
        public String name;
    }

    /** 应用模块，type 1 为自定义应用（打开 homeUrl），其余打开 h5 域名 + name */
    public static class Module {
        public int id;
        public String subject;
        public String name;
        public String icon;
        public int type;
        public String homeUrl;
        public int classifyId;
    }

    public Module module(int id) {
        for (Module module : modules) {
            if (module.id == id) return module;
        }
        return null;
    }

    static Seed load() {
        Path path = Paths.get(System.getProperty("sp.seed", "stubs/seed.json"));
        try {
            String json = new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
            Seed seed = Answer.GSON.fromJson(json, Seed.class);
            if (seed == null) {
                throw new IllegalStateException("seed 为空: " + path.toAbsolutePath());
            }
            return seed;
        } catch (IOException e) {
            throw new UncheckedIOException("seed 读取失败: " + path.toAbsolutePath(), e);
        } catch (JsonParseException e) {
            throw new IllegalStateException("seed 格式错误: " + path.toAbsolutePath(), e);
        }
    }
}
