/*
 * Stand-in for the image server that the app uploads cards to (UtilsPhoto.uploadPhoto: POST
 * /api/imgs) and that ApiCall reads (GET /api/imgs). Not the real server: a small working
 * replacement on the JDK's own HTTP server.
 *
 *   java stubs/server/imageserver/ImageServer.java PORT FOLDER [HOST]
 *
 * HOST is 127.0.0.1 unless told otherwise. POST /api/imgs takes a multipart body, stores its img
 * part under its file name in FOLDER and keeps refId, userName, loginType and tempType with it,
 * answering 200 with the stored entry as JSON (400 without an img part). GET /api/imgs answers
 * 200 with a JSON array of the stored images. Other paths answer 404, other methods 405. Each
 * request prints one line.
 */
package imageserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageServer {
    private static final String[] FIELDS = {"refId", "userName", "loginType", "tempType"};
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final File mFolder;
    private final List<Map<String, String>> mImages = new ArrayList<>();

    private ImageServer(File folder) {
        mFolder = folder;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 2 ? args[2] : "127.0.0.1", Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("image server on http://" + server.getAddress().getHostString() + ":"
                + server.getAddress().getPort() + "/api/imgs, storing in " + args[1]);
    }

    /**
     * Port 0 takes a free port; the returned server tells which.
     */
    public static HttpServer start(String host, int port, File folder) throws IOException {
        folder.mkdirs();
        final ImageServer imageServer = new ImageServer(folder);
        HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext("/", exchange -> {
            int status;
            try {
                status = imageServer.handle(exchange);
            } catch (Exception e) {
                status = imageServer.answer(exchange, 500, json("error", String.valueOf(e)));
            }
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
            exchange.close();
        });
        server.start();
        return server;
    }

    private int handle(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/api/imgs")) {
            return answer(exchange, 404, json("error", "not found"));
        }
        if (exchange.getRequestMethod().equals("GET")) {
            synchronized (mImages) {
                List<String> entries = new ArrayList<>();
                for (Map<String, String> image : mImages) {
                    entries.add(json(image));
                }
                return answer(exchange, 200, "[" + String.join(",", entries) + "]");
            }
        }
        if (!exchange.getRequestMethod().equals("POST")) {
            return answer(exchange, 405, json("error", "method not allowed"));
        }
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Matcher boundary = BOUNDARY.matcher(contentType);
        Map<String, String> image = null;
        if (contentType.startsWith("multipart/") && boundary.find()) {
            image = store(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), boundary.group(1));
        }
        if (image == null) {
            return answer(exchange, 400, json("error", "no img part"));
        }
        return answer(exchange, 200, json(image));
    }

    /**
     * The body is read as ISO-8859-1, one char a byte, so the img part's bytes come back unchanged.
     */
    private Map<String, String> store(String body, String boundary) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        byte[] img = null;
        String fileName = null;
        for (String part : body.split(Pattern.quote("--" + boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            Matcher name = NAME.matcher(part);
            if (headerEnd < 0 || !name.find() || name.start() > headerEnd) {
                continue;
            }
            String content = part.substring(headerEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            if (name.group(1).equals("img")) {
                Matcher file = FILE_NAME.matcher(part.substring(0, headerEnd));
                fileName = file.find() ? new File(file.group(1)).getName() : "";
                img = content.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                fields.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        if (img == null) {
            return null;
        }
        synchronized (mImages) {
            if (fileName.isEmpty()) {
                fileName = "img-" + (mImages.size() + 1);
            }
            Files.write(new File(mFolder, fileName).toPath(), img);
            Map<String, String> image = new LinkedHashMap<>();
            image.put("name", fileName);
            image.put("size", String.valueOf(img.length));
            for (String field : FIELDS) {
                image.put(field, fields.get(field));
            }
            mImages.add(image);
            return image;
        }
    }

    private int answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        return status;
    }

    private static String json(String key, String value) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put(key, value);
        return json(map);
    }

    /**
     * size is written as a number, every other value as a string or null.
     */
    private static String json(Map<String, String> map) {
        List<String> members = new ArrayList<>();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            String value = entry.getValue();
            if (value != null && !entry.getKey().equals("size")) {
                value = "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r") + "\"";
            }
            members.add("\"" + entry.getKey() + "\":" + value);
        }
        return "{" + String.join(",", members) + "}";
    }
}
