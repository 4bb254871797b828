/*
 * A single static pass-through to MiPushClient.unsetAlias. The caller must pass the same alias and
 * category that were set.
 */
package app.account;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * Drops the push alias that MyMessageReceiver set at register, so a logged-out phone gets no
 * more order pushes.
 */
public class AccountBinding {
    public static void unbind(Context context, String alias, String category) {
        MiPushClient.unsetAlias(context, alias, category);
    }
}
