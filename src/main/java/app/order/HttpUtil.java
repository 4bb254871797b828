/*
 * Wraps Endmoney's sendPost and parses the reply text. params must already be URL-encoded, and a
 * reply that is not a JSON array throws JSONException to the caller.
 */
package app.order;

import com.galbebex.myapplication.Endmoney;

import org.json.JSONArray;

/**
 * Posts form parameters to a URL and parses the reply as a JSON array.
 */
public class HttpUtil {
    public static JSONArray request(String url, String params) throws Exception {
        String response = new Endmoney(url, params).sendPost();
        return new JSONArray(response);
    }
}
