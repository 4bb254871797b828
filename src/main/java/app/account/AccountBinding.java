package app.account;

import android.content.Context;

import d.l.c.a.l;

/**
 * Drops the push alias that MyMessageReceiver set at register, so a logged-out phone gets no
 * more order pushes.
 */
public class AccountBinding {
    public static void unbind(Context context, String alias, String category) {
        l.e(context, alias, category);
    }
}
