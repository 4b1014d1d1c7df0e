/*
 * Keeps only these four settings; the real Query has many more.
 */
package com.algolia.search.saas;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for an Algolia query: the search text, page size and filters, sent as a JSON body.
 */
public class Query {

    private final String query;
    private Integer hitsPerPage;
    private JSONArray facetFilters;
    private JSONArray numericFilters;

    public Query(CharSequence query) {
        this.query = query.toString();
    }

    public Query setHitsPerPage(int hitsPerPage) {
        this.hitsPerPage = hitsPerPage;
        return this;
    }

    public Query setFacetFilters(JSONArray facetFilters) {
        this.facetFilters = facetFilters;
        return this;
    }

    public Query setNumericFilters(JSONArray numericFilters) {
        this.numericFilters = numericFilters;
        return this;
    }

    JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("query", query);
        json.put("hitsPerPage", hitsPerPage);
        json.put("facetFilters", facetFilters);
        json.put("numericFilters", numericFilters);
        return json;
    }
}
