package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's analysis server (welcome.jsp, admin.jsp, upload.jsp), serving on this
 * machine's loopback only. Run it with {@code java stubs/server/UrivetServer.java PORT}, or start it
 * in-process with {@link #start(int)}.
 * <ul>
 * <li>welcome.jsp answers a small page holding the greeting.</li>
 * <li>admin.jsp keeps the guardian's fields ({@link #lastAdmin}) and answers OK.</li>
 * <li>upload.jsp reads the photo in field "uploadFile" and answers ten grades, one per pad in
 * ResultIndicator's order, or "9" when the photo can't be read.</li>
 * </ul>
 */
public class UrivetServer {

    /** Highest grade of each pad, in ResultIndicator's order (nitrite ... occult blood). */
    static final int[] MAX_GRADE = {2, 4, 5, 3, 3, 5, 5, 4, 3, 4};

    static final Pattern FIELD_NAME = Pattern.compile("(?i)[\\s;]name=\"([^\"]*)\"");

    /** The fields of the last form admin.jsp received, null before the first one. */
    public static volatile Map<String, String> lastAdmin;

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("UrivetServer on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts the server on 127.0.0.1:port (0 picks a free port); read the port from getAddress(). */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", UrivetServer::handle);
        server.start();
        return server;
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String type = "text/plain; charset=UTF-8";
        String answer;
        try {
            if (path.endsWith("welcome.jsp")) {
                type = "text/html; charset=UTF-8";
                answer = "<html><head><meta charset=\"UTF-8\"></head>"
                        + "<body><p>Urivet10에 방문을 환영합니다.</p></body></html>";
            } else if (path.endsWith("admin.jsp")) {
                Map<String, String> admin = new HashMap<>();
                for (Map.Entry<String, byte[]> field : fields(exchange).entrySet()) {
                    admin.put(field.getKey(), new String(field.getValue(), StandardCharsets.UTF_8));
                }
                lastAdmin = admin;
                answer = "OK";
            } else if (path.endsWith("upload.jsp")) {
                answer = grades(fields(exchange).get("uploadFile"));
            } else {
                status = 404;
                answer = "not found";
            }
        } catch (RuntimeException e) {
            status = 400;
            answer = "bad request";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Ten digits from the photo: its longer side is cut into ten equal bands, pad 0 first, and
     * each band's mean luminance is mapped onto 0..max, darker giving the higher grade. "9" when
     * there is no photo or ImageIO can't read it.
     */
    static String grades(byte[] photo) {
        BufferedImage image = null;
        try {
            image = photo == null ? null : ImageIO.read(new ByteArrayInputStream(photo));
        } catch (IOException e) {
            // a damaged image is a photo it can't read
        }
        if (image == null) {
            return "9";
        }
        int w = image.getWidth(), h = image.getHeight();
        boolean vertical = h >= w;
        int length = vertical ? h : w, across = vertical ? w : h;
        StringBuilder result = new StringBuilder();
        for (int pad = 0; pad < 10; pad++) {
            int from = pad * length / 10, to = Math.max(from + 1, (pad + 1) * length / 10);
            double sum = 0;
            for (int a = from; a < to; a++) {
                for (int b = 0; b < across; b++) {
                    int rgb = vertical ? image.getRGB(b, a) : image.getRGB(a, b);
                    sum += 0.299 * (rgb >> 16 & 0xff) + 0.587 * (rgb >> 8 & 0xff) + 0.114 * (rgb & 0xff);
                }
            }
            double luminance = sum / ((double) (to - from) * across) / 255.0;
            result.append(Math.round((1.0 - luminance) * MAX_GRADE[pad]));
        }
        return result.toString();
    }

    /** The request's fields, from a multipart/form-data or a url-encoded body (or the query). */
    static Map<String, byte[]> fields(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, byte[]> fields = new HashMap<>();
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].trim();
            byte[] delimiter = ("\r\n--" + boundary.replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
            byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            // the first delimiter may open the body without the CRLF in front of it
            int at = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0) - 2;
            while (at >= -2) {
                int start = at + delimiter.length;
                int next = indexOf(body, delimiter, start);
                int headersEnd = indexOf(body, blank, start);
                if (next < 0 || headersEnd < 0 || headersEnd > next) {
                    break; // the closing delimiter, or a broken body
                }
                Matcher name = FIELD_NAME.matcher(new String(body, start, headersEnd - start, StandardCharsets.UTF_8));
                if (name.find()) {
                    fields.put(name.group(1), Arrays.copyOfRange(body, headersEnd + 4, next));
                }
                at = next;
            }
        } else {
            String query = exchange.getRequestURI().getRawQuery();
            String form = new String(body, StandardCharsets.ISO_8859_1) + (query == null ? "" : "&" + query);
            for (String pair : form.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                fields.putIfAbsent(key, value.getBytes(StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
