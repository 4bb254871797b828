/*
 * Reads and writes a single string in the private "login" preferences file. In getLoginParams the
 * telphone value is null until saveTelephone has run, and MainActivity uses that null to spot a
 * logged-out user.
 */
package app.order;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The logged-in phone number, kept in SharedPreferences under "telphone".
 */
public class PrefsStorage {
    public static final String PREFS_NAME = "login";

    public static Map<String, String> getLoginParams(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Map<String, String> params = new HashMap<String, String>();
        params.put("telphone", sp.getString("telphone", null));
        return params;
    }

    public static void saveTelephone(Context context, String telphone) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously, so the phone is stored before the caller moves on to the
        // next screen.
        sp.edit().putString("telphone", telphone).commit();
    }
}
