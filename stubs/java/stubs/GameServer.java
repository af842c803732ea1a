package stubs;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the game tools' server (a game's server, not rebuilt), run on this machine. It
 * answers the three paths the clients request: the promotion level of a game id
 * (GameHall), the promoted app list with icons it serves itself (PromList), and the leaderboard
 * calls of NetworkManagerBase. Everything it knows is set by its operator or sent by clients, and
 * kept in memory.
 *
 * Run: java -cp target/classes stubs.GameServer PORT [GAMEID=LEVEL ...] ["NAME|PACKAGE|FEATURED|DESCRIPTION" ...]
 */
public class GameServer extends LocalHttpServer {

    static class Entry {
        final String user;
        final String tag;
        final int score;

        Entry(String user, String tag, int score) {
            this.user = user;
            this.tag = tag;
            this.score = score;
        }
    }

    private final Map<String, Integer> promotionLevels = new HashMap<String, Integer>();
    private final List<String[]> apps = new ArrayList<String[]>();
    private final Map<String, List<Entry>> leaderboards = new HashMap<String, List<Entry>>();

    public GameServer(int port) throws IOException {
        super(port);
    }

    public synchronized void setPromotionLevel(int gameId, int level) {
        promotionLevels.put(String.valueOf(gameId), level);
    }

    public synchronized void addApp(String name, String packageName, boolean featured, String description) {
        apps.add(new String[]{name, packageName, featured ? "1" : "0", description});
    }

    @Override
    protected synchronized Reply handle(String method, String path, String query,
                                        Map<String, String> headers, byte[] body) throws IOException {
        if (path.endsWith("/getpromotionlevel.php")) {
            Integer level = promotionLevels.get(param(query, "gid"));
            return level == null ? Reply.text(404, "unknown game") : Reply.text(200, level.toString());
        }
        if (path.endsWith("/getapplist.php")) {
            StringBuilder list = new StringBuilder();
            for (String[] app : apps) {
                list.append(app[0]).append('|').append(app[1]).append('|').append(app[2]).append('|')
                        .append("http://").append(headers.get("host")).append("/icons/").append(app[1])
                        .append(".png|").append(app[3]).append('|');
            }
            return Reply.text(200, list.toString());
        }
        if (path.startsWith("/icons/")) {
            return icon(path.substring("/icons/".length()));
        }
        if (path.endsWith("/cameraforsnapchatweb.php")) {
            return Reply.text(200, leaderboardCall(param(query, "p")));
        }
        return Reply.text(404, "not found");
    }

    /** The package's icon: a solid square whose colour follows the package name. */
    private Reply icon(String file) throws IOException {
        for (String[] app : apps) {
            if (file.equals(app[1] + ".png")) {
                BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
                int rgb = Color.HSBtoRGB((app[1].hashCode() & 0xff) / 255f, 0.6f, 0.9f);
                for (int y = 0; y < 48; y++) {
                    for (int x = 0; x < 48; x++) {
                        image.setRGB(x, y, rgb);
                    }
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                return new Reply(200, "image/png", png.toByteArray());
            }
        }
        return Reply.text(404, "no icon");
    }

    /**
     * p is "f|TYPE|g|GAME|d|DEVICE" followed by "|p|VALUE" for each parameter, the last being the
     * receiving user; each value is URL-encoded.
     */
    private String leaderboardCall(String p) {
        String[] parts = p.split("\\|", -1);
        Map<String, String> fields = new HashMap<String, String>();
        List<String> params = new ArrayList<String>();
        for (int i = 0; i + 1 < parts.length; i += 2) {
            if (parts[i].equals("p")) {
                params.add(URLDecoder.decode(parts[i + 1], StandardCharsets.UTF_8));
            } else {
                fields.put(parts[i], parts[i + 1]);
            }
        }
        String game = fields.get("g");
        List<Entry> board = leaderboards.computeIfAbsent(game, k -> new ArrayList<Entry>());
        switch (Integer.parseInt(fields.get("f"))) {
            case 0: // login
                return game;
            case 13: // add entry: user, [tag,] score, receiver
                if (params.size() == 3) {
                    board.add(new Entry(params.get(0), "", Integer.parseInt(params.get(1))));
                } else {
                    board.add(new Entry(params.get(0), params.get(1), Integer.parseInt(params.get(2))));
                }
                return "";
            case 12: // leaderboard: order, start, end, receiver
                return format(board, null, params.get(0).equals("ASC"),
                        Integer.parseInt(params.get(1)), Integer.parseInt(params.get(2)));
            case 19: // tagged leaderboard: tag, start, end, count, receiver
                int start = Integer.parseInt(params.get(1));
                return format(board, params.get(0), false, start,
                        Math.min(Integer.parseInt(params.get(2)), start + Integer.parseInt(params.get(3))));
            default: // 17 logout, and anything else
                return "";
        }
    }

    /** Entries as "user|score|", best first (lowest first when ascending), from start to end. */
    private static String format(List<Entry> board, String tag, boolean ascending, int start, int end) {
        List<Entry> sorted = new ArrayList<Entry>();
        for (Entry e : board) {
            if (tag == null || tag.equals(e.tag)) {
                sorted.add(e);
            }
        }
        Comparator<Entry> byScore = Comparator.comparingInt(e -> e.score);
        sorted.sort(ascending ? byScore : byScore.reversed());
        StringBuilder out = new StringBuilder();
        for (int i = Math.max(0, start); i < Math.min(end, sorted.size()); i++) {
            out.append(sorted.get(i).user).append('|').append(sorted.get(i).score).append('|');
        }
        return out.toString();
    }

    private static String param(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return "";
    }

    public static void main(String[] args) throws Exception {
        GameServer server = new GameServer(Integer.parseInt(args[0]));
        for (int i = 1; i < args.length; i++) {
            String[] app = args[i].split("\\|");
            if (app.length == 4) {
                server.addApp(app[0], app[1], app[2].equals("1"), app[3]);
            } else {
                String[] level = args[i].split("=");
                server.setPromotionLevel(Integer.parseInt(level[0]), Integer.parseInt(level[1]));
            }
        }
        System.out.println("Game server stand-in on " + server.getAddress()
                + " (run the app with -Dbrarirel.gameserver.address=" + server.getAddress() + ")");
        Thread.currentThread().join();
    }
}
