package com.nloya.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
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
            String host = System.getProperty("api.host", url.substring(hostStart, pathStart));

            // Callers encode the text that users type or scan (Uri.encode): the path goes as it is.
            HttpURLConnection connection = (HttpURLConnection) new URL(url.substring(0, hostStart) + host + url.substring(pathStart)).openConnection();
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

        } catch (IOException e) {
            throw new JSONException(e.toString());
        }
    }
}
