/* Stand-in for the Baidu map SDK's WalkingRouteResult: named by the listener; the stand-in never searches walks. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class WalkingRouteResult extends SearchResult {
}
