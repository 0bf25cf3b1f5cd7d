/* Stand-in for the Baidu map SDK's TransitRouteResult: named by the listener; the stand-in never searches transit. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
}
