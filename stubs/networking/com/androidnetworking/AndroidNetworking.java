/*
 * Stand-in for Fast Android Networking (com.amitshekhar.android:android-networking), which no
 * registry here serves: only the calls the app makes, post(url).addBodyParameter(key, value)
 * .addHeaders(map).build().getAsString(listener). The POST really goes out, off the main thread,
 * its body parameters form-encoded; the listener is called on the main thread.
 */
package com.androidnetworking;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class AndroidNetworking {
    private final String url;
    private final Map<String, String> headers = new HashMap<>();
    private final Map<String, String> bodyParameters = new LinkedHashMap<>();

    private AndroidNetworking(String url) {
        this.url = url;
    }

    public static AndroidNetworking post(String url) {
        return new AndroidNetworking(url);
    }

    public AndroidNetworking addBodyParameter(String key, String value) {
        bodyParameters.put(key, value);
        return this;
    }

    public AndroidNetworking addHeaders(Map<String, String> headers) {
        this.headers.putAll(headers);
        return this;
    }

    public AndroidNetworking build() {
        return this;
    }

    public void getAsString(final StringRequestListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                headers.forEach(connection::setRequestProperty);
                connection.setDoOutput(true);
                StringBuilder form = new StringBuilder();
                bodyParameters.forEach((key, value) -> form.append(form.length() > 0 ? "&" : "")
                        .append(URLEncoder.encode(key, StandardCharsets.UTF_8)).append('=').append(URLEncoder.encode(value, StandardCharsets.UTF_8)));
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.toString().getBytes(StandardCharsets.UTF_8));
                }
                int code = connection.getResponseCode();
                String body = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
                if (code < 400) {
                    main.post(() -> listener.onResponse(body));
                } else {
                    // In this stub a status of 400 or above reaches onError with the status and
                    // body joined into the error detail. The library instead sets getErrorDetail
                    // to a fixed kind of error and gives the status and body through getErrorCode
                    // and getErrorBody, which this ANError lacks.
                    main.post(() -> listener.onError(new ANError(code + " " + body)));
                }
            } catch (IOException e) {
                main.post(() -> listener.onError(new ANError(e.toString())));
            }
        }).start();
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            stream.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }
}
