// Stand-in for the Baidu search SDK: a result type the app's POI listener declares.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiDetailSearchResult extends SearchResult {
    public List<PoiInfo> poiDetailInfoList = new ArrayList<PoiInfo>();

    public List<PoiInfo> getPoiDetailInfoList() {
        return poiDetailInfoList;
    }
}
