/*
 * Each execute call starts its own thread, which builds a multipart body from the RequestParams in
 * insertion order, sends it, and reports the response text or the exception to the listener on
 * that thread. The "pic" value is read as a file path and streamed as a JPEG part. Status codes of
 * 300 and above become IOExceptions carrying the response body.
 */
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends API requests off the UI thread as multipart/form-data; the "pic" parameter names a file
 * whose bytes are sent, every other parameter is a text field.
 */
public class HttpClient {

    /**
     * Delimits every part and, with a trailing "--", ends the body; it must not occur inside any
     * field or picture.
     */
    private static final String BOUNDARY = "----WeiboSdkBoundary7d4a6d158c9";

    public static void execute(final String url, final RequestParams params, final String httpMethod,
                               final RequestListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response;
                try {
                    response = request(url, params, httpMethod);
                } catch (Exception e) {
                    listener.onError(e);
                    return;
                }
                // onComplete runs outside the try, so an exception it throws is not reported
                // through onError.
                listener.onComplete(response);
            }
        }).start();
    }

    static String request(String url, RequestParams params, String httpMethod) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(httpMethod);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        DataOutputStream out = new DataOutputStream(connection.getOutputStream());
        for (int i = 0; i < params.size(); i++) {
            String key = params.getKey(i);
            String value = params.getValue(i);
            // Each part is a delimiter line, its headers, a blank line, the data, and then the
            // CRLF written after the branch.
            out.writeBytes("--" + BOUNDARY + "\r\n");
            if ("pic".equals(key)) {
                out.writeBytes("Content-Disposition: form-data; name=\"pic\"; filename=\"pic.jpg\"\r\n");
                out.writeBytes("Content-Type: image/jpeg\r\n\r\n");
                FileInputStream file = new FileInputStream(value);
                try {
                    copy(file, out);
                } finally {
                    file.close();
                }
            } else {
                out.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"\r\n\r\n");
                out.write(value.getBytes("UTF-8"));
            }
            out.writeBytes("\r\n");
        }
        out.writeBytes("--" + BOUNDARY + "--\r\n");
        // Closing the stream ends the body before the status is read.
        out.close();

        int code = connection.getResponseCode();
        // Error statuses are read from the error stream, which may be null and then leaves an
        // empty body.
        InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            copy(in, body);
            in.close();
        }
        String text = body.toString("UTF-8");
        // So a 200 returns the text, while a 302 or a 404 throws with the code and the body in the
        // message.
        if (code >= 300) {
            throw new IOException("HTTP " + code + ": " + text);
        }
        return text;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
