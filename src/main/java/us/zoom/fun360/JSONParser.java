/*
 * Posts name-value pairs as a URL-encoded form over HttpURLConnection and parses the whole reply
 * body as one JSON object, turning any I/O or parse failure into null. The connection is kept in a
 * field so that closeConnection can disconnect the one opened last.
 */
package us.zoom.fun360;

import android.util.Log;

import com.google.firebase.crashlytics.buildtools.reloc.org.apache.http.NameValuePair;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Sends form fields to the server and reads its JSON answer.
 */
public class JSONParser {
    private HttpURLConnection conn;

    /**
     * @return the answer, or null when the server gives none that is JSON
     */
    public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
        try {
            StringBuilder form = new StringBuilder();
            // Pairs are joined with & and percent-encoded as UTF-8, so name a b and value x&y give
            // a+b=x%26y; an empty list sends an empty body.
            for (NameValuePair pair : params) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod(method);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // getInputStream throws for a status of 400 or above, so an HTTP error or a timeout
            // also returns null.
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            }
            // A reply that is an array or plain text throws JSONException and also gives null.
            return new JSONObject(body.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            Log.e("JSONParser", "No answer from " + url, e);
            return null;
        }
    }

    public void closeConnection() {
        if (conn != null) {
            conn.disconnect();
        }
    }
}
