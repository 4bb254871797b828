// Stand-in for the Xiaomi push SDK's logger setup.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {
    public static LoggerInterface logger;

    /** Sets the logger the push client writes to. */
    public static void setLogger(Context context, LoggerInterface newLogger) {
        logger = newLogger;
        logger.log("logger set for " + context.getPackageName());
    }

    static void log(String text) {
        if (logger != null) {
            logger.log(text);
        }
    }
}
