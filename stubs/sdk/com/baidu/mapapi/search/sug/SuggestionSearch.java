// Stand-in for the Baidu search SDK: suggests the places of the place data (Places) whose name holds the
// keyword, in the given city when one is given, on the main thread.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.Places;

import java.util.ArrayList;

public class SuggestionSearch {
    public OnGetSuggestionResultListener listener;
    public Handler handler = new Handler(Looper.getMainLooper());

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void destroy() {
        listener = null;
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    /**
     * Matches local place names that hold the keyword as plain text, where the SDK asks Baidu's
     * online service for suggestions.
     */
    public boolean requestSuggestion(SuggestionSearchOption option) {
        final SuggestionResult result = new SuggestionResult();
        result.suggestions = new ArrayList<SuggestionResult.SuggestionInfo>();
        for (String[] place : Places.all()) {
            boolean inCity = option.city == null || option.city.equals(place[6]);
            if (inCity && option.keyword != null && !option.keyword.isEmpty() && place[0].contains(option.keyword)) {
                SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
                info.key = place[0];
                info.city = place[6];
                info.district = place[7];
                info.pt = Places.point(place);
                result.suggestions.add(info);
            }
        }
        if (result.suggestions.isEmpty()) {
            result.error = SuggestionResult.ERRORNO.RESULT_NOT_FOUND;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetSuggestionResult(result);
                }
            }
        });
        return true;
    }
}
