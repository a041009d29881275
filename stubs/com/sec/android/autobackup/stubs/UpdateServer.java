package com.sec.android.autobackup.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app store's update-check server that UsbBackupAboutPageActivity asks whether a
 * newer version of the app exists. It serves HTTP on this machine and knows the latest version of
 * one app. For each check it compares that version code with the request's versionCode and answers
 * the update-check XML: resultCode 2 when its version is newer, 1 when it is not, 0 for another
 * appId, 1000 when appId or versionCode is missing; with the versionCode and versionName it holds.
 * The system property "update.check.url", set to url(), points the app's check at it.
 */
public class UpdateServer implements Closeable {
    private final HttpServer mServer;
    final String mAppId;
    final int mVersionCode;
    final String mVersionName;

    public UpdateServer(String appId, int versionCode, String versionName) throws IOException {
        mAppId = appId;
        mVersionCode = versionCode;
        mVersionName = versionName;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", new CheckHandler(this));
        mServer.start();
    }

    /** The address of the check on this machine. */
    public String url() {
        return "http://localhost:" + mServer.getAddress().getPort() + "/stub/stubUpdateCheck.as";
    }

    /** The answer to one check, from the request's query parameters. */
    String answer(Map<String, String> query) {
        String appId = query.get("appId");
        String versionCode = query.get("versionCode");
        int resultCode;
        if (appId == null || versionCode == null || !versionCode.matches("\\d+")) {
            resultCode = 1000;
        } else if (!appId.equals(mAppId)) {
            resultCode = 0;
        } else {
            resultCode = mVersionCode > Integer.parseInt(versionCode) ? 2 : 1;
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result>"
                + "<appId>" + appId + "</appId>"
                + "<resultCode>" + resultCode + "</resultCode>"
                + "<resultMsg>" + (resultCode == 2 ? "update available" : "no update") + "</resultMsg>"
                + "<versionCode>" + mVersionCode + "</versionCode>"
                + "<versionName>" + mVersionName + "</versionName></result>";
    }

    @Override
    public void close() {
        mServer.stop(0);
    }

    static final class CheckHandler implements HttpHandler {
        final UpdateServer mOwner;

        CheckHandler(UpdateServer owner) {
            mOwner = owner;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        query.put(pair.substring(0, eq),
                                URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                    }
                }
            }
            byte[] body = mOwner.answer(query).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
