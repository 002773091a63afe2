package com.nloya.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestHandler {

    //Makes a GET request and returns the JSON object answered. Where no answer comes it throws
    //JSONException, as a wrong answer does. The system property api.host (host:port), when given,
    //takes the place of the host and port that the url names.
    public JSONObject get(String url) throws JSONException {

        try {
            int hostStart = url.indexOf("://") + 3;
            int pathStart = url.indexOf('/', hostStart);
            String[] host = System.getProperty("api.host", url.substring(hostStart, pathStart)).split(":");
            int port = host.length > 1 ? Integer.parseInt(host[1]) : -1;

            // The path holds text that users typed: the URI quotes spaces and non-ASCII letters.
            URI uri = new URI(url.substring(0, hostStart - 3), null, host[0], port, url.substring(pathStart), null, null);

            HttpURLConnection connection = (HttpURLConnection) new URL(uri.toASCIIString()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);

            InputStream inputStream = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int read; (read = inputStream.read(buffer)) != -1; ) {
                answer.write(buffer, 0, read);
            }
            inputStream.close();
            return new JSONObject(answer.toString("UTF-8"));

        } catch (IOException | URISyntaxException e) {
            throw new JSONException(e.toString());
        }
    }
}
