package com.baidu.mapapi.search.core;

/**
 * Stand-in for the Baidu Map SDK, written for this app from its calls; not the library's code.
 * Base of the search results: error is NO_ERROR when the search found something.
 */
public class SearchResult {
    public ERRORNO error = ERRORNO.NO_ERROR;

    public enum ERRORNO {
        NO_ERROR,
        RESULT_NOT_FOUND
    }
}
