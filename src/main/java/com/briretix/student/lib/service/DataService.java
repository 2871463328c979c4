/*
 * Client for the backend's HTTP calls. Every public call queues its work on one single-thread
 * executor, so requests and uploads run one at a time in call order, off the caller's thread, and
 * report back only through broadcasts sent from the Application with PERMISSION. request turns a
 * GET into a success broadcast carrying the body as "data" or a bare error broadcast. upload POSTs
 * a file and broadcasts "send_video_success" with "true" or "false", and getUploadToken picks one
 * of two broadcasts by the answer's fields.
 */
package com.briretix.student.lib.service;

import android.content.Intent;
import android.util.Log;

import com.briretix.student.lib.AppLike;
import com.briretix.util.BriretixProp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The backend's calls. Each runs off the main thread against BriretixProp.getThrift_server() and
 * ends in a broadcast that carries PERMISSION, so that receivers registered with it get it too.
 */
public class DataService {

    /**
     * Receivers must hold this permission to get the broadcasts, since send passes it as the
     * receiver permission.
     */
    public static final String PERMISSION = "com.briretix.P_msjy";

    /**
     * One shared instance, so every caller shares the one executor and its ordering.
     */
    private static final DataService service = new DataService();

    /**
     * One thread: a long upload delays every later request until it ends.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static DataService getService() {
        return service;
    }

    /** "get record" with the answer in extra "data", or "get_record_error". */
    public void getRecord(String token, int pageSize, int pageIndex) {
        // Example: token "a b", pageSize 10, pageIndex 2 give
        // record?token=a+b&pageSize=10&pageIndex=2 after the server root.
        request("record?token=" + encode(token) + "&pageSize=" + pageSize + "&pageIndex=" + pageIndex,
                "get record", "get_record_error");
    }

    /** "get_liveclass_cover" with the answer in extra "data", or "get_liveclass_cover_fail". */
    public void getCover(String token, String locationPath) {
        request("cover?token=" + encode(token) + "&locationPath=" + encode(locationPath),
                "get_liveclass_cover", "get_liveclass_cover_fail");
    }

    /**
     * Asks for a video upload's credentials. The server picks the video service: Polyv's write
     * token and sign come as "get_token_success" (extras "token", "sign"), Aliyun's upload
     * address, auth and video id as "get_ali_success". A refusal or a failure is only logged.
     */
    public void getUploadToken(final String token) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject answer = new JSONObject(get(BriretixProp.getThrift_server() + "uploadToken?token=" + encode(token)));
                    // A missing code counts as -1, so only an explicit 0 goes on.
                    if (answer.optInt("code", -1) != 0) {
                        Log.e("DataService", "upload token refused: " + answer);
                        return;
                    }
                    Intent intent;
                    // The presence of uploadAddress alone decides the service; if uploadAuth or
                    // videoId is then missing, getString throws and the call is only logged.
                    if (answer.has("uploadAddress")) {
                        intent = new Intent("get_ali_success")
                                .putExtra("uploadAddress", answer.getString("uploadAddress"))
                                .putExtra("uploadAuth", answer.getString("uploadAuth"))
                                .putExtra("videoId", answer.getString("videoId"));
                    } else {
                        // The answer's writetoken goes out under the extra name "token".
                        intent = new Intent("get_token_success")
                                .putExtra("token", answer.getString("writetoken"))
                                .putExtra("sign", answer.getString("sign"));
                    }
                    send(intent);
                } catch (IOException | JSONException e) {
                    Log.e("DataService", "upload token failed", e);
                }
            }
        });
    }

    /** Uploads file with Polyv's credentials; "send_video_success" tells, in "sendSuccess", whether it was stored. */
    public void sendVideoToPolyv(String token, String writetoken, String tag, File file, String sign) {
        // Every value is URL-encoded, so a file name with spaces or '&' stays one parameter.
        upload(BriretixProp.getThrift_server() + "upload?token=" + encode(token) + "&auth=" + encode(writetoken)
                + "&sign=" + encode(sign) + "&tag=" + encode(tag) + "&name=" + encode(file.getName()), file);
    }

    /** Uploads file to Aliyun's upload address with its auth; answers as sendVideoToPolyv does. */
    public void sendVideoToAli(String uploadAddress, String uploadAuth, File file) {
        // uploadAddress is used as it comes and must already hold a query, since only "&auth=" is
        // appended.
        upload(uploadAddress + "&auth=" + encode(uploadAuth), file);
    }

    private void upload(final String url, final File file) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean stored;
                try {
                    // Stored means HTTP 200 and a JSON body whose code is 0; a missing code counts
                    // as -1.
                    stored = new JSONObject(post(url, file)).optInt("code", -1) == 0;
                } catch (IOException | JSONException e) {
                    Log.e("DataService", "upload failed", e);
                    stored = false;
                }
                // The result goes as the string "true" or "false", not as a boolean extra.
                send(new Intent("send_video_success").putExtra("sendSuccess", String.valueOf(stored)));
            }
        });
    }

    private void request(final String path, final String action, final String errorAction) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A non-200 status reaches the catch as an IOException from read, so it
                    // becomes the error broadcast.
                    send(new Intent(action).putExtra("data", get(BriretixProp.getThrift_server() + path)));
                } catch (IOException e) {
                    Log.e("DataService", path, e);
                    // The error broadcast carries no extras.
                    send(new Intent(errorAction));
                }
            }
        });
    }

    private static void send(Intent intent) {
        // Needs AppLike.onCreate to have run, since getAppLike returns null before it.
        AppLike.getAppLike().sendBroadcast(intent, PERMISSION);
    }

    private static String get(String url) throws IOException {
        return read((HttpURLConnection) new URL(url).openConnection());
    }

    private static String post(String url, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // Fixed-length streaming sends the body without buffering all of it; the bytes written
        // must match file.length or the request fails.
        connection.setFixedLengthStreamingMode(file.length());
        // Closing the output stream ends the body before read asks for the response.
        try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
            copy(in, out);
        }
        return read(connection);
    }

    private static String read(HttpURLConnection connection) throws IOException {
        // Only 200 counts; any other status, even 201 or 204, throws.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            copy(in, out);
        }
        // The body is decoded as UTF-8 whatever charset the server names.
        return out.toString("UTF-8");
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * UTF-8 is always supported by Java, so the catch is not expected to run.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
