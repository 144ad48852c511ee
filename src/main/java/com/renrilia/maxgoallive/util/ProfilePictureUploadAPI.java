/*
 * Builds a multipart body by hand and writes it to a POST connection at server_address +
 * "/uploadPicture". The user id field goes first, then the file part with its bytes, then the
 * closing boundary. The reply body is read through ServiceHandler.readAll from the input or the
 * error stream.
 */
package com.renrilia.maxgoallive.util;

import android.content.Context;

import com.renrilia.maxgoallive.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads a profile picture with its user's id as a multipart form, blocking; for a background
 * thread.
 */
public class ProfilePictureUploadAPI {

    /**
     * Returns the server's JSON reply, or null when the upload fails.
     */
    public String UploadAndData(Context context, String filePath, String userId) {
        // A time-based boundary makes it unlikely that the text occurs inside the file's bytes.
        String boundary = "MaxGoalLive" + System.currentTimeMillis();
        try {
            File file = new File(filePath);
            // openConnection does not connect yet, so the method and headers must be set before
            // getOutputStream.
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    context.getString(R.string.server_address) + "/uploadPicture").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            try (OutputStream out = connection.getOutputStream()) {
                // Each part is "--boundary", its headers, a blank line and its content. The field
                // names come from string resources.
                out.write(("--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + context.getString(R.string.jsonArray_02) + "\"\r\n\r\n"
                        + userId + "\r\n"
                        + "--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + context.getString(R.string.jsonArray_06)
                        + "\"; filename=\"" + file.getName() + "\"\r\n"
                        + "Content-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
                // The file is copied in 8 KB chunks, so the whole picture is never held in memory.
                try (InputStream in = new FileInputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                }
                // The leading CRLF ends the file part, and the trailing "--" marks the last
                // boundary.
                out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            }
            // The response code is read after the output stream closes. For codes of 400 and up,
            // the error stream is read so that the server's error body is still returned.
            return ServiceHandler.readAll(connection.getResponseCode() < 400
                    ? connection.getInputStream() : connection.getErrorStream());
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }
}
