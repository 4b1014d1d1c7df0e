package com.algolia.search.saas;

import org.json.JSONObject;

/**
 * Stand-in for Algolia's search callback: gets the reply, or the error when the search failed.
 */
public interface CompletionHandler {

    void requestCompleted(JSONObject result, AlgoliaException error);
}
