/*
 * Wraps every server call in a Volley JsonObjectRequest: the caller's listener receives the parsed
 * JSON object or the VolleyError, and the optional bearer header comes from the JWT that
 * ProfileManager holds. Subclasses such as ConfigManager call makeAPICall and turn the generic
 * APIListener into their own callbacks.
 */
package com.talrimex.playboynow.manager;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.talrimex.playboynow.network.VolleySingleton;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the managers that talk to the server with JSON requests.
 */
public class APIManager {

    /**
     * Volley calls exactly one of these two methods for each request.
     */
    public interface APIListener {
        void success(JSONObject response);
        void failed(VolleyError error);
    }

    public APIManager() {
    }

    /**
     * Sends body (may be null) to url as JSON through the shared Volley queue. method is a Volley
     * Request.Method value (0 GET, 1 POST, 2 PUT, 3 DELETE). When sendAuthorization is true and a
     * JWT is stored, it goes along as "Authorization: Bearer <jwt>". The listener is called on the
     * main thread.
     */
    public void makeAPICall(String url, JSONObject body, int method, Context context, final boolean sendAuthorization, final APIListener listener) {
        // Read once, when the request is built, so a token stored after this point is not picked
        // up by a request that is already queued.
        final String jwt = ProfileManager.getInstance(context).getJWT();

        JsonObjectRequest request = new JsonObjectRequest(method, url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                listener.success(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.failed(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // A fresh map on each call; with no token, an empty token or sendAuthorization
                // false, the request goes out with no extra headers.
                Map<String, String> headers = new HashMap<String, String>();

                if (sendAuthorization && jwt != null && jwt.length() > 0) {
                    headers.put("Authorization", "Bearer " + jwt);
                }

                return headers;
            }
        };

        // Adding the request to the queue is what starts it; nothing is sent before this.
        VolleySingleton.getInstance(context).getRequestQueue().add(request);
    }
}
