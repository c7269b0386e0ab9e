/*
 * Application entry point that keeps the running instance and a main-thread Handler in static
 * fields, opens the local database and starts the IM client. imOptions builds the client settings
 * from built-in constants. When the system property sp.server holds
 * host:httpPort:xmppPort[:httpsPort], it redirects the IM host, IM port and base URL to that host
 * and sets the JVM-wide http (and, with a fourth part, https) proxy properties. getInstants
 * returns null until onCreate has run.
 */
package com.lorsalia.sp.base;

import android.app.Application;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.lorsalia.sp.db.SpDaoUtils;
import com.lorsalia.sp.utils.StringUtil;
import com.lorsalia.sp.utils.UI;
import com.priviren.aimcore.DTClient;
import com.priviren.aimcore.DTOptions;
import com.priviren.aimcore.DefinedException;
import com.priviren.aimcore.constant.Constants;

public class App extends Application {

    public static final boolean isDebug = false;

    // IM 账号前缀
    private static final String IM_APP_ID = "sp_";

    // 服务器替身：host:httpPort:xmppPort[:httpsPort]，httpsPort 是 https 代理（CONNECT）的端口
    private static final String SERVER_PROPERTY = "sp.server";

    private static App instants;

    private static Handler mainHandler;

    public static App getInstants() {
        return instants;
    }

    /**
     * Created on first call; onCreate calls it once so the handler exists before any page asks for
     * it.
     */
    public static Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instants = this;
        getMainHandler();
        SpDaoUtils.getInstance(this);
        // An init failure is only logged, so the app keeps running without a working IM client.
        try {
            DTClient.getInstance().init(this, imOptions());
        } catch (DefinedException e) {
            UI.logE("IM 初始化失败=" + e.getDescription());
        }
    }

    /**
     * IM 配置；设置了 sp.server 时服务器地址指向它，并让 http（有 httpsPort 时也有 https）请求经它代理
     */
    private DTOptions imOptions() {
        String host = Constants.SERVER_HOST;
        int port = Constants.SERVER_PORT;
        String baseUrl = Constants.BASE_SERVER;

        String server = System.getProperty(SERVER_PROPERTY);
        if (!StringUtil.isEmpty(server)) {
            String[] parts = server.trim().split(":");
            // Only the third part is checked as a number; any other shape, or a non-numeric third
            // part, keeps all the constant defaults and logs the expected format.
            if ((parts.length == 3 || parts.length == 4) && isInt(parts[2])) {
                host = parts[0];
                port = Integer.parseInt(parts[2]);
                Uri base = Uri.parse(baseUrl);
                baseUrl = base.getScheme() + "://" + host + ":" + parts[1] + base.getEncodedPath();
                System.setProperty("http.proxyHost", host);
                System.setProperty("http.proxyPort", parts[1]);
                if (parts.length == 4) {
                    System.setProperty("https.proxyHost", host);
                    System.setProperty("https.proxyPort", parts[3]);
                }
            } else {
                UI.logE(SERVER_PROPERTY + " 格式应为 host:httpPort:xmppPort[:httpsPort]，当前=" + server);
            }
        }

        DTOptions options = new DTOptions();
        options.setAppId(IM_APP_ID);
        options.Debug(isDebug);
        options.setHost(host);
        options.setPort(port);
        options.setBaseUrl(baseUrl);
        return options;
    }

    /**
     * Returns true only when the text parses as a Java int, so an empty part or a value beyond the
     * int range counts as invalid.
     */
    private static boolean isInt(String s) {
        try {
            Integer.parseInt(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
