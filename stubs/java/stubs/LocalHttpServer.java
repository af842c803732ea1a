package stubs;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the local stand-ins for the servers the app talks to: a small HTTP/1.1 server on
 * 127.0.0.1 that serves one request per connection. It takes request targets as they come, with
 * the raw '|' characters the game clients put in their queries.
 */
public abstract class LocalHttpServer implements Runnable {

    /** A reply: status code, content type and body. */
    protected static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private final ServerSocket socket;
    private final Thread thread;

    protected LocalHttpServer(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        thread = new Thread(this, getClass().getSimpleName());
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    /** host:port of this server. */
    public String getAddress() {
        return "127.0.0.1:" + getPort();
    }

    /** Returns once the server thread has ended, so no connection is taken after it. */
    public void close() throws IOException {
        socket.close();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * path is the target before '?', query what follows it (null when absent).
     */
    protected abstract Reply handle(String method, String path, String query,
                                    Map<String, String> headers, byte[] body) throws IOException;

    @Override
    public void run() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                serve(client);
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void serve(Socket client) throws IOException {
        InputStream in = new BufferedInputStream(client.getInputStream());
        String[] request = readLine(in).split(" ");
        Map<String, String> headers = new HashMap<String, String>();
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
            int colon = line.indexOf(':');
            headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
        }
        byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
        // A chunked body has no Content-Length, so it is read as empty here, unlike an HTTP/1.1
        // server, which must decode it.
        for (int read = 0, n; read < body.length && (n = in.read(body, read, body.length - read)) > 0; read += n) {
        }
        String target = request.length > 1 ? request[1] : "/";
        int mark = target.indexOf('?');
        Reply reply;
        try {
            reply = handle(request[0], mark < 0 ? target : target.substring(0, mark),
                    mark < 0 ? null : target.substring(mark + 1), headers, body);
        } catch (RuntimeException e) {
            reply = Reply.text(400, String.valueOf(e.getMessage()));
        }
        OutputStream out = client.getOutputStream();
        // Any status below 400 is sent with the phrase OK and any other with Error.
        out.write(("HTTP/1.1 " + reply.status + " " + (reply.status < 400 ? "OK" : "Error") + "\r\n"
                + "Content-Type: " + reply.type + "\r\nContent-Length: " + reply.body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(reply.body);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("ISO-8859-1");
    }
}
