package com.lorsalia.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 服务端替身：app 的 HTTP 接口、h5 页面、图片、IM SDK 的 REST 接口和 XMPP 服务，状态都在内存里。
 * 1.app 通过 JVM 代理设置（http.proxyHost=127.0.0.1, http.proxyPort=端口）访问，请求行是完整地址
 * 2.IM SDK 的 REST 直接访问 http://127.0.0.1:端口/api/v1/，XMPP 连 127.0.0.1:XMPP端口（Xmpp）
 * 3.https（七牛的区域和上传主机、app 的 https 主机）经 https.proxyHost/https.proxyPort 到 CONNECT 端口（Tunnel），
 *   解密后按 http 一样路由；七牛的部分见 Qiniu
 * 启动: java -cp <classes>:<依赖> @target/tls/server.args [-Dsp.seed=stubs/seed.json] com.lorsalia.server.Server
 *   [端口, 默认8080] [XMPP端口, 默认端口+1] [CONNECT端口, 默认端口+2]
 */
public class Server {

    private final HttpServer http;

    private final ExecutorService executor;

    private final State state;

    private final Router router;

    private Xmpp xmpp;

    private Tunnel tunnel;

    private Server(HttpServer http, ExecutorService executor, State state, Router router) {
        this.http = http;
        this.executor = executor;
        this.state = state;
        this.router = router;
    }

    /**
     * 在 127.0.0.1 上启动，httpPort 为 0 时用空闲端口；XMPP 用空闲端口
     */
    public static Server start(int httpPort) {
        return start(httpPort, 0);
    }

    /**
     * 在 127.0.0.1 上启动 HTTP 和 XMPP，端口为 0 时用空闲端口；CONNECT 用空闲端口
     */
    public static Server start(int httpPort, int xmppPort) {
        return start(httpPort, xmppPort, 0);
    }

    /**
     * 在 127.0.0.1 上启动 HTTP、XMPP 和 CONNECT，端口为 0 时用空闲端口
     */
    public static Server start(int httpPort, int xmppPort, int httpsPort) {
        State state = new State(Seed.load());
        Router router = new Router();
        Routes.register(router, state);
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("端口 " + httpPort + " 无法监听", e);
        }
        ExecutorService executor = Executors.newCachedThreadPool();
        final Server server = new Server(http, executor, state, router);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                server.answer(exchange);
            }
        });
        http.setExecutor(executor);
        try {
            server.xmpp = Xmpp.start(state, xmppPort);
            server.tunnel = Tunnel.start(httpsPort, server.getHttpPort(), executor);
        } catch (RuntimeException e) {
            if (server.xmpp != null) {
                server.xmpp.stop();
            }
            http.stop(0);
            executor.shutdownNow();
            throw e;
        }
        http.start();
        return server;
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    public int getXmppPort() {
        return xmpp.port();
    }

    /** CONNECT 端口（https 代理） */
    public int getHttpsPort() {
        return tunnel.port();
    }

    public State getState() {
        return state;
    }

    public void stop() {
        tunnel.stop();
        xmpp.stop();
        http.stop(0);
        executor.shutdownNow();
    }

    private void answer(HttpExchange exchange) throws IOException {
        Request request;
        Answer answer;
        String url;
        try {
            request = Request.from(exchange);
            url = request.url;
            answer = router.dispatch(request);
        } catch (IOException e) {
            url = String.valueOf(exchange.getRequestURI());
            answer = Answer.appError(400, "请求读取失败");
        }
        try {
            exchange.getResponseHeaders().set("Content-Type", answer.contentType);
            if ("HEAD".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(answer.status, -1);
            } else {
                exchange.sendResponseHeaders(answer.status, answer.body.length);
                OutputStream os = exchange.getResponseBody();
                os.write(answer.body);
                os.close();
            }
        } finally {
            exchange.close();
            log(exchange.getRequestMethod(), url, answer);
        }
    }

    private static void log(String method, String url, Answer answer) {
        String line = method + " " + url + " " + answer.status;
        if (answer.code != answer.status) {
            line += " (code " + answer.code + ")";
        }
        System.out.println(line);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int xmppPort = args.length > 1 ? Integer.parseInt(args[1]) : port == 0 ? 0 : port + 1;
        int httpsPort = args.length > 2 ? Integer.parseInt(args[2]) : port == 0 ? 0 : port + 2;
        final Server server = start(port, xmppPort, httpsPort);
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                server.stop();
            }
        });
        System.out.println("server listening on 127.0.0.1:" + server.getHttpPort() + " (http), 127.0.0.1:"
                + server.getXmppPort() + " (xmpp), 127.0.0.1:" + server.getHttpsPort() + " (https CONNECT)");
    }
}
