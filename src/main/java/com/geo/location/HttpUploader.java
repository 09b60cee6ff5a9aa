package com.geo.location;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * Sends forms and files to the server over HttpURLConnection and returns the response body. On
 * failure the one-letter codes the callers test are returned instead: "0" for a URL or file that
 * can't be used, "T" for a timeout, "P" for an HTTP error status, "X" for another I/O failure and
 * "E" for anything else.
 *
 * When the system property emr.server is set (e.g. http://127.0.0.1:8090), it replaces the
 * scheme, host and port of every URL given here.
 */
public class HttpUploader {

    /**
     * Posts the name/value pairs url-encoded.
     */
    public static String postForm(String url, String[][] params, int timeout) {
        try {
            StringBuilder body = new StringBuilder();
            if (params != null) {
                for (String[] pair : params) {
                    if (body.length() > 0) body.append('&');
                    body.append(URLEncoder.encode(pair[0], "UTF-8")).append('=')
                            .append(URLEncoder.encode(pair[1] == null ? "" : pair[1], "UTF-8"));
                }
            }
            HttpURLConnection conn = open(url, timeout);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            return readResponse(conn);
        } catch (Exception e) {
            return failure(e);
        }
    }

    /**
     * Posts a multipart form: the first pair names the file field and the path of the file to send,
     * the others are plain fields.
     */
    public static String uploadFile(String url, String[][] params, int timeout) {
        try {
            File file = new File(params[0][1] == null ? "" : params[0][1]);
            if (!file.isFile() || !file.canRead()) {
                return "0";
            }
            String boundary = "----emr" + System.currentTimeMillis();
            HttpURLConnection conn = open(url, timeout);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = conn.getOutputStream();

            for (int i = 1; i < params.length; i++) {
                out.write(("--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + params[i][0] + "\"\r\n"
                        + "Content-Type: text/plain; charset=UTF-8\r\n\r\n"
                        + (params[i][1] == null ? "" : params[i][1]) + "\r\n").getBytes("UTF-8"));
            }

            String type = URLConnection.guessContentTypeFromName(file.getName());
            out.write(("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + params[0][0] + "\"; filename=\""
                    + file.getName() + "\"\r\n"
                    + "Content-Type: " + (type == null ? "application/octet-stream" : type) + "\r\n\r\n")
                    .getBytes("UTF-8"));
            InputStream in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.close();
            return readResponse(conn);
        } catch (Exception e) {
            return failure(e);
        }
    }

    /**
     * Opens a POST connection, pointed at emr.server when that property is set.
     */
    private static HttpURLConnection open(String url, int timeout) throws IOException {
        URL target = new URL(url);
        String server = System.getProperty("emr.server");
        if (server != null && server.length() > 0) {
            URL base = new URL(server);
            target = new URL(base.getProtocol(), base.getHost(), base.getPort(), target.getFile());
        }
        HttpURLConnection conn = (HttpURLConnection) target.openConnection();
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        conn.setUseCaches(false);
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        return conn;
    }

    private static String readResponse(HttpURLConnection conn) throws IOException {
        try {
            int status = conn.getResponseCode();
            if (status < 200 || status >= 300) {
                return "P";
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    private static String failure(Exception e) {
        if (e instanceof MalformedURLException) return "0";
        if (e instanceof SocketTimeoutException) return "T";
        if (e instanceof IOException) return "X";
        return "E";
    }
}
