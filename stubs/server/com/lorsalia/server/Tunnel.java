package com.lorsalia.server;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * https 的入口（CONNECT 端口）：app 的 https.proxyHost/https.proxyPort 指向这里
 * 1.收到 CONNECT host:443，回 200，然后以服务端身份结束 TLS，证书是 build/resources.sh 造的
 *   （javax.net.ssl.keyStore / keyStorePassword，名字含七牛的上传主机和 app 的 https 主机）
 * 2.解密后的流原样转给 HTTP 端口，按 Host 头路由，和 http 请求一样
 */
class Tunnel {

    private final ServerSocket listener;

    private final SSLSocketFactory tls;

    private final int httpPort;

    private final ExecutorService executor;

    /** 所有连接，停止时关闭 */
    private final Set<Socket> sockets = new HashSet<>();

    private Tunnel(ServerSocket listener, SSLSocketFactory tls, int httpPort, ExecutorService executor) {
        this.listener = listener;
        this.tls = tls;
        this.httpPort = httpPort;
        this.executor = executor;
    }

    /** 在 127.0.0.1 上监听，port 为 0 时用空闲端口 */
    static Tunnel start(int port, int httpPort, ExecutorService executor) {
        SSLSocketFactory tls = serverTls();
        ServerSocket socket;
        try {
            socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new UncheckedIOException("CONNECT 端口 " + port + " 无法监听", e);
        }
        final Tunnel tunnel = new Tunnel(socket, tls, httpPort, executor);
        Thread acceptor = new Thread("connect-accept") {
            @Override
            public void run() {
                tunnel.accept();
            }
        };
        acceptor.setDaemon(true);
        acceptor.start();
        return tunnel;
    }

    int port() {
        return listener.getLocalPort();
    }

    void stop() {
        try {
            listener.close();
        } catch (IOException ignored) {
        }
        List<Socket> all;
        synchronized (sockets) {
            all = new ArrayList<>(sockets);
        }
        for (Socket socket : all) {
            close(socket);
        }
    }

    /** JDK 自己的 TLS（SunJSSE），密钥取自 javax.net.ssl.keyStore */
    private static SSLSocketFactory serverTls() {
        String store = System.getProperty("javax.net.ssl.keyStore");
        char[] password = System.getProperty("javax.net.ssl.keyStorePassword", "").toCharArray();
        try (InputStream in = new FileInputStream(String.valueOf(store))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(kmf.getKeyManagers(), null, null);
            return context.getSocketFactory();
        } catch (IOException e) {
            throw new UncheckedIOException("密钥库 " + store + " 无法读取（javax.net.ssl.keyStore）", e);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("密钥库 " + store + " 不能用", e);
        }
    }

    private void accept() {
        while (!listener.isClosed()) {
            try {
                final Socket socket = listener.accept();
                track(socket);
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                });
            } catch (IOException e) {
                return;
            }
        }
    }

    /** 一个 CONNECT：请求头逐字节读（后面就是 TLS 的数据），不是 CONNECT 的回 405 */
    private void serve(Socket socket) {
        Socket http = null;
        try {
            String head = readHead(socket.getInputStream());
            String[] line = head.split("\r\n", 2)[0].split(" ");
            OutputStream out = socket.getOutputStream();
            if (line.length < 2 || !"CONNECT".equals(line[0])) {
                out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                return;
            }
            System.out.println("CONNECT " + line[1]);
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            SSLSocket ssl = (SSLSocket) tls.createSocket(socket, null, socket.getPort(), true);
            ssl.setUseClientMode(false);
            ssl.startHandshake();
            track(ssl);
            http = new Socket(InetAddress.getByName("127.0.0.1"), httpPort);
            track(http);
            final InputStream fromHttp = http.getInputStream();
            final OutputStream toClient = ssl.getOutputStream();
            final Socket back = http;
            final Socket front = ssl;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    pipe(fromHttp, toClient);
                    close(front);
                    close(back);
                }
            });
            pipe(ssl.getInputStream(), http.getOutputStream());
            close(ssl);
        } catch (IOException e) {
            // 客户端不认证书（不是替身的主机）或中途断开
        } finally {
            close(socket);
            close(http);
        }
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            head.write(b);
            String s = head.toString("ISO-8859-1");
            if (s.endsWith("\r\n\r\n")) {
                return s;
            }
        }
        throw new IOException("CONNECT 请求不完整");
    }

    private static void pipe(InputStream in, OutputStream out) {
        byte[] buf = new byte[8192];
        int len;
        try {
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                out.flush();
            }
        } catch (IOException ignored) {
        }
    }

    private void track(Socket socket) {
        synchronized (sockets) {
            sockets.add(socket);
        }
    }

    private void close(Socket socket) {
        if (socket == null) {
            return;
        }
        synchronized (sockets) {
            sockets.remove(socket);
        }
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
