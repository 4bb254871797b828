// Stand-in for the Baidu search SDK: a page of places found.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiResult extends SearchResult {
    public List<PoiInfo> allPoi = new ArrayList<PoiInfo>();
    public int totalPageNum;

    public List<PoiInfo> getAllPoi() {
        return allPoi;
    }

    public int getTotalPageNum() {
        return totalPageNum;
    }

    /**
     * Counts this page only, where the SDK's total covers all pages.
     */
    public int getTotalPoiNum() {
        return allPoi.size();
    }
}
