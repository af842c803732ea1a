package stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Stand-in for the Sina Weibo upload API (a server that can't be reached), run on this machine.
 * POST /2/statuses/upload.json takes the multipart form the SDK sends, refuses it without an
 * access_token, stores the status text and the picture, and answers with JSON of what it stored.
 *
 * Run: java -cp target/classes stubs.WeiboApiServer PORT
 */
public class WeiboApiServer extends LocalHttpServer {

    private final List<String> statuses = new ArrayList<String>();
    private final List<byte[]> pictures = new ArrayList<byte[]>();

    public WeiboApiServer(int port) throws IOException {
        super(port);
    }

    /** http://host:port, the value for the weibo.api.address setting. */
    public String getUrl() {
        return "http://" + getAddress();
    }

    public synchronized List<String> getStatuses() {
        return new ArrayList<String>(statuses);
    }

    public synchronized List<byte[]> getPictures() {
        return new ArrayList<byte[]>(pictures);
    }

    @Override
    protected synchronized Reply handle(String method, String path, String query,
                                        Map<String, String> headers, byte[] body) {
        if (!method.equals("POST") || !path.equals("/2/statuses/upload.json")) {
            return Reply.text(404, "{\"error\":\"not found\"}");
        }
        Map<String, byte[]> form = parseMultipart(headers.get("content-type"), body);
        if (!form.containsKey("access_token") || form.get("access_token").length == 0) {
            return Reply.text(401, "{\"error\":\"access token required\"}");
        }
        if (!form.containsKey("status") || !form.containsKey("pic")) {
            return Reply.text(400, "{\"error\":\"status and pic required\"}");
        }
        String status = new String(form.get("status"), StandardCharsets.UTF_8);
        statuses.add(status);
        pictures.add(form.get("pic"));
        // The real upload API answers with the full status object. This reply holds only the
        // running count as id, the text and the picture's size.
        return Reply.text(200, "{\"id\":" + statuses.size() + ",\"text\":\""
                + status.replace("\\", "\\\\").replace("\"", "\\\"") + "\",\"pic_bytes\":"
                + form.get("pic").length + "}");
    }

    /** Field name to content bytes; bytes are carried through ISO-8859-1 one to one. */
    private static Map<String, byte[]> parseMultipart(String contentType, byte[] body) {
        Map<String, byte[]> form = new HashMap<String, byte[]>();
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return form;
        }
        String delimiter = "--" + contentType.substring(at + "boundary=".length());
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote(delimiter))) {
            int split = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (split < 0 || name < 0 || name > split) {
                continue;
            }
            String field = part.substring(name + 6, part.indexOf('"', name + 6));
            String content = part.substring(split + 4, part.lastIndexOf("\r\n"));
            form.put(field, content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return form;
    }

    public static void main(String[] args) throws Exception {
        WeiboApiServer server = new WeiboApiServer(Integer.parseInt(args[0]));
        System.out.println("Weibo API stand-in on " + server.getUrl()
                + " (run the app with -Dweibo.api.address=" + server.getUrl() + ")");
        Thread.currentThread().join();
    }
}
