package com.algolia.search.saas;

/**
 * Stand-in for Algolia's search error.
 */
public class AlgoliaException extends Exception {

    public AlgoliaException(String message) {
        super(message);
    }
}
