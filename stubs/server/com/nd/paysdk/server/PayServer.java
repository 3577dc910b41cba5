// Stand-in for the pay SDK's servers (pay log server, Google Pay notify server) in tests: a
// localhost HTTP server that also acts as the JVM's https proxy. A CONNECT tunnel is answered by
// ending TLS here with paylog.p12 (a certificate for the pay hosts), so a fixed https URL reaches
// it after proxyHttps() (JVM proxy settings and trust, put back by stop()). Each request's form is
// recorded with the answer, which is computed from the request:
// - .../comServer.ashx (pay log): the record is kept (records()) and answered {"Result":"0"} only
//   when Sign is the MD5 of ActionID, OuterOrderCode, Channel, PayType, StepNum, ResultState,
//   OperateResult, ResultValue and the pay SDK's key, in that order; any other record gets
//   {"Result":"1","Msg":"sign invalid"}.
// - .../GooglePayNotify.aspx: no store is here to verify the purchase, so the answer is
//   {"Result":"1","Msg":"not paid: ..."}, unless a test called setPurchaseVerified(true) and the
//   four purchase fields are there: then {"Result":"0","OrderSerial":...}.
// - any other path: HTTP 404.
package com.nd.paysdk.server;

import com.nd.paysdk.utils.MD5;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class PayServer {

    /** one received request: the host it was meant for (CONNECT target or Host header), path, form */
    public static class Request {
        public String host;
        public String path;
        public final Map<String, String> form = new LinkedHashMap<>();
        public String answer;
    }

    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final String LOG_KEY = "YOUR_MD5_KEY";
    private static final String[] SIGNED = {"ActionID", "OuterOrderCode", "Channel", "PayType", "StepNum",
            "ResultState", "OperateResult", "ResultValue"};
    private static final String[] PURCHASE = {"CooOrderSerial", "OrderSerial", "PurchaseData", "PurchaseSign"};
    private static volatile boolean purchaseVerified;

    private final BlockingQueue<Request> requests = new LinkedBlockingQueue<>();
    private final List<Request> records = new CopyOnWriteArrayList<>();
    private final ServerSocket server;
    private final SSLContext tls;
    private String oldHost;
    private String oldPort;
    private SSLSocketFactory oldFactory;

    public PayServer() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = PayServer.class.getResourceAsStream("paylog.p12")) {
            ks.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::acceptLoop, "pay-server");
        t.setDaemon(true);
        t.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    /** Off by default (a notify is answered not paid); only tests switch it on. */
    public static void setPurchaseVerified(boolean verified) {
        purchaseVerified = verified;
    }

    /** the pay log records kept (their Sign matched), oldest first */
    public List<Request> records() {
        return records;
    }

    /** the next request received, or null after the timeout */
    public Request take(long millis) throws InterruptedException {
        return requests.poll(millis, TimeUnit.MILLISECONDS);
    }

    /** Makes this server the JVM's https proxy and trusts it; stop() puts the old settings back. */
    public void proxyHttps() {
        oldHost = System.getProperty("https.proxyHost");
        oldPort = System.getProperty("https.proxyPort");
        oldFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        System.setProperty("https.proxyHost", "localhost");
        System.setProperty("https.proxyPort", String.valueOf(port()));
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    public void stop() throws IOException {
        server.close();
        if (oldFactory != null) {
            restore("https.proxyHost", oldHost);
            restore("https.proxyPort", oldPort);
            HttpsURLConnection.setDefaultSSLSocketFactory(oldFactory);
            oldFactory = null;
        }
    }

    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                final Socket s = server.accept();
                new Thread(() -> serve(s), "pay-server-conn").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            InputStream in = socket.getInputStream();
            String[] line = readLine(in).split(" ");
            Map<String, String> headers = readHeaders(in);
            String host = null;
            Socket conn = socket;
            if ("CONNECT".equals(line[0])) {
                host = line[1].split(":")[0];
                OutputStream out = socket.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(socket, host, socket.getPort(), false);
                ssl.setUseClientMode(false);
                conn = ssl;
                in = ssl.getInputStream();
                line = readLine(in).split(" ");
                headers = readHeaders(in);
            }
            Request req = new Request();
            req.host = host != null ? host : String.valueOf(headers.get("host")).split(":")[0];
            req.path = line[1];
            String length = headers.get("content-length");
            byte[] data = new byte[length == null ? 0 : Integer.parseInt(length)];
            for (int off = 0, n; off < data.length && (n = in.read(data, off, data.length - off)) > 0; off += n) { }
            for (String pair : new String(data, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    req.form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            int status = 200;
            if (req.path.endsWith("/comServer.ashx")) {
                StringBuilder signed = new StringBuilder();
                for (String key : SIGNED) {
                    signed.append(req.form.get(key));
                }
                if (MD5.GetMD5Code(signed.append(LOG_KEY).toString()).equals(req.form.get("Sign"))) {
                    records.add(req);
                    req.answer = "{\"Result\":\"0\",\"Msg\":\"ok\"}";
                } else {
                    req.answer = "{\"Result\":\"1\",\"Msg\":\"sign invalid\"}";
                }
            } else if (req.path.endsWith("/GooglePayNotify.aspx")) {
                boolean complete = true;
                for (String key : PURCHASE) {
                    complete &= req.form.get(key) != null && !req.form.get(key).isEmpty();
                }
                req.answer = purchaseVerified && complete
                        ? "{\"Result\":\"0\",\"OrderSerial\":\"" + req.form.get("OrderSerial") + "\"}"
                        : "{\"Result\":\"1\",\"Msg\":\"not paid: the purchase could not be verified\"}";
            } else {
                status = 404;
                req.answer = "no such page: " + req.path;
            }
            requests.add(req);
            byte[] answer = req.answer.getBytes(StandardCharsets.UTF_8);
            OutputStream out = conn.getOutputStream();
            out.write(("HTTP/1.1 " + status + " X\r\nContent-Length: " + answer.length + "\r\nConnection: close\r\n\r\n")
                    .getBytes(StandardCharsets.US_ASCII));
            out.write(answer);
            out.flush();
            conn.close();
        } catch (IOException e) {
            // the client went away; nothing to record
        }
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new LinkedHashMap<>();
        for (String h; !(h = readLine(in)).isEmpty(); ) {
            int colon = h.indexOf(':');
            headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
        }
        return headers;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) {
                throw new IOException("closed");
            }
            if (c != '\r') {
                buf.write(c);
            }
        }
        return buf.toString("US-ASCII");
    }
}
