// Stand-in for the Baidu search SDK: a result type the app's POI listener declares.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
