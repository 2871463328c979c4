package com.briretix.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Http {

    public interface DownloadProgress {
        void progress(int value);

        void success();

        void error();
    }

    /**
     * Downloads url into the file at path on the calling thread, reporting the percentage done
     * when the server gives a length. Any answer other than 200, or any I/O failure, ends in
     * error().
     */
    public static void downloadWithProgress(String url, String path, DownloadProgress listener) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                listener.error();
                return;
            }
            long total = connection.getContentLengthLong();
            long done = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(path)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    if (total > 0) {
                        listener.progress((int) (done * 100 / total));
                    }
                }
            }
        } catch (IOException e) {
            listener.error();
            return;
        }
        listener.success();
    }
}
