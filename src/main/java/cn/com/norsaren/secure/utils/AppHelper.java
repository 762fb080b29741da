/*
 * Posts form data to a server whose address is the mutable static baseUrl, which every caller
 * shares and which tests repoint at a local server. send encodes the PostParam list as an
 * application/x-www-form-urlencoded body, writes it over HttpURLConnection, and parses the whole
 * response body as one JSON object.
 */
package cn.com.norsaren.secure.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.elvilin.url2sql.utils.PostParam;

/**
 * Calls the url2sql server.
 */
public class AppHelper {

    /**
     * The server's base address; paths are appended to it.
     */
    public static String baseUrl = "http://127.0.0.1:8080/";

    /**
     * POSTs the params as a UTF-8 form to baseUrl + path and parses the JSON answer.
     */
    public static JSONObject send(String path, List<PostParam> params) throws IOException {
        // Example: params a=1 and b="x y" encode to a=1&b=x+y. An empty list sends an empty body.
        StringBuilder form = new StringBuilder();
        for (PostParam param : params) {
            // The ampersand goes only between pairs, never before the first one.
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(param.getName(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            // getInputStream throws IOException for an error status (400 and up), so such an
            // answer reaches the caller as an exception rather than as a parsed object.
            try (InputStream in = conn.getInputStream()) {
                return JSON.parseObject(in, StandardCharsets.UTF_8, JSONObject.class);
            }
        } finally {
            // Runs on success and on failure, after the try-with-resources blocks have already
            // closed both streams.
            conn.disconnect();
        }
    }
}
