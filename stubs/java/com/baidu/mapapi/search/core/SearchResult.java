/* Stand-in for the Baidu map SDK's SearchResult: the outcome of a route search. */
package com.baidu.mapapi.search.core;

public class SearchResult {
	public enum ERRORNO {
		NO_ERROR
	}

	public ERRORNO error;
}
