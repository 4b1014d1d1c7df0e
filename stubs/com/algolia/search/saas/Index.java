/*
 * Each search runs once on a new thread, without the real client's retries or host fallback.
 */
package com.algolia.search.saas;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for an Algolia index: a search is a POST of the query to
 * http://localhost:{stub.port}/1/indexes/{index}/query on a background thread, answered on the
 * main thread with the reply, or with an AlgoliaException on failure.
 */
public class Index {

    private final String indexName;

    Index(String indexName) {
        this.indexName = indexName;
    }

    public void searchAsync(final Query query, final CompletionHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject result = null;
                AlgoliaException error = null;
                try {
                    result = search(query);
                } catch (Exception e) {
                    error = new AlgoliaException(e.toString());
                }
                final JSONObject finalResult = result;
                final AlgoliaException finalError = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        handler.requestCompleted(finalResult, finalError);
                    }
                });
            }
        }).start();
    }

    private JSONObject search(Query query) throws Exception {
        // No credentials are sent; the port comes from the stub.port system property, or 8089 when
        // it is unset.
        URL url = new URL("http://localhost:" + Integer.getInteger("stub.port", 8089)
                + "/1/indexes/" + indexName + "/query");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(query.toJSON().toString().getBytes("UTF-8"));
            out.close();
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new AlgoliaException("HTTP " + status);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            in.close();
            return new JSONObject(body.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }
}
