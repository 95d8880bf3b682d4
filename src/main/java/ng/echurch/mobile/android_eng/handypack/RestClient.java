/*
 * Builds a GET URL from a base URL and its parameters, runs it and keeps the status code and the
 * body as UTF-8 text. A URL placeholder can be replaced with updateURL before Execute. Headers and
 * parameters build up across calls, and each Execute overwrites the stored code and body.
 */
package ng.echurch.mobile.android_eng.handypack;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Blocking REST client: the helpers call it from a worker thread. Parameters go in the query
 * string; the body is read once and kept, so getResponse can be called again.
 */
public class RestClient {

    /**
     * GET is the only method defined.
     */
    public enum RequestMethod {
        GET
    }

    private String url;
    private final ArrayList<String[]> params = new ArrayList<>();
    private final ArrayList<String[]> headers = new ArrayList<>();
    private int responseCode;
    private String response;

    public RestClient(String url) {
        this.url = url;
    }

    public void updateURL(String placeholder, String value) {
        // Replaces every occurrence of the placeholder, not just the first.
        url = url.replace(placeholder, value);
    }

    public void AddParam(String name, String value) {
        // Kept in order; adding the same name twice sends it twice.
        params.add(new String[]{name, value});
    }

    /**
     * A null value is not sent.
     */
    public void AddHeader(String name, String value) {
        if (value != null)
            headers.add(new String[]{name, value});
    }

    public void Execute(RequestMethod method) throws Exception {
        StringBuilder query = new StringBuilder();
        for (String[] p : params) {
            // The first parameter starts with ? or, if the URL already has a query, with &. For
            // example, base ".../list?page=2" plus ("q", "a b") gives ".../list?page=2&q=a+b".
            query.append(query.length() == 0 ? (url.contains("?") ? "&" : "?") : "&");
            query.append(URLEncoder.encode(p[0], "UTF-8")).append('=')
                    .append(URLEncoder.encode(p[1] == null ? "" : p[1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url + query).openConnection();
        connection.setRequestMethod(method.name());
        for (String[] h : headers)
            connection.setRequestProperty(h[0], h[1]);
        try {
            responseCode = connection.getResponseCode();
            // Codes of 400 and above are read from the error stream, so the server's error body is
            // still kept.
            InputStream in = responseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // With no stream, the response becomes an empty string.
            if (in != null) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; )
                    out.write(buffer, 0, n);
                in.close();
            }
            // Is not reached if getResponseCode or reading throws, so the previous response is
            // left in place.
            response = out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponse() {
        return response;
    }
}
