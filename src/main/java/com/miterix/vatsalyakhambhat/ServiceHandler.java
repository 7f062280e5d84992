package com.miterix.vatsalyakhambhat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Calls the school's web service. Method 1, the only one the callers pass, posts the params as a
 * form body; the URL keeps its own query string.
 */
public class ServiceHandler {

    /**
     * Returns the response body, or null when the call fails. Params may be null; a param whose
     * value is null is sent as its name alone.
     */
    public String makeServiceCall(String url, int method, List<NameValuePair> params) {
        try {
            StringBuilder form = new StringBuilder();
            if (params != null) {
                for (NameValuePair param : params) {
                    if (form.length() > 0)
                        form.append('&');
                    form.append(URLEncoder.encode(param.getName(), "UTF-8"));
                    if (param.getValue() != null)
                        form.append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream output = connection.getOutputStream();
            output.write(form.toString().getBytes("UTF-8"));
            output.close();
            int count;
            InputStream input = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte data[] = new byte[1024];
            while ((count = input.read(data)) != -1) {
                body.write(data, 0, count);
            }
            input.close();
            return body.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
