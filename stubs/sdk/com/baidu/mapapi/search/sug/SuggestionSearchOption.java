// Stand-in for the Baidu search SDK: the city and keyword to suggest for.
package com.baidu.mapapi.search.sug;

public class SuggestionSearchOption {
    public String city;
    public String keyword;

    public SuggestionSearchOption city(String city) {
        this.city = city;
        return this;
    }

    public SuggestionSearchOption keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }
}
