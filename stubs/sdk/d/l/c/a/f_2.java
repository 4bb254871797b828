// Stand-in for the Xiaomi push SDK's logger setup, under the name the app uses.
package d.l.c.a;

import android.content.Context;

import d.l.a.a.a.a_2;

public class f_2 {
    public static a_2 logger;

    /** Sets the logger the push client writes to. */
    public static void a(Context context, a_2 newLogger) {
        logger = newLogger;
        logger.a("logger set for " + context.getPackageName());
    }

    static void log(String text) {
        if (logger != null) {
            logger.a(text);
        }
    }
}
