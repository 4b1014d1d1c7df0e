package com.algolia.search.saas;

/**
 * Stand-in for the Algolia search client: its indexes search the project's stub server.
 */
public class Client {

    /**
     * Both credentials are ignored.
     */
    public Client(String applicationId, String apiKey) {
    }

    public Index initIndex(String indexName) {
        return new Index(indexName);
    }
}
