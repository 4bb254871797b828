// Stand-in for the Xiaomi push SDK's message receiver base, under the name the app uses. The push
// client (class l) delivers to it by broadcast; "kind" says which callback the intent is for.
package d.l.c.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class s extends BroadcastReceiver {
    public static final String ACTION = "d.l.c.a.MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        String kind = intent.getStringExtra("kind");
        if ("clicked".equals(kind)) {
            a(context, (o) intent.getSerializableExtra("message"));
        } else if ("passthrough".equals(kind)) {
            b(context, (o) intent.getSerializableExtra("message"));
        } else if ("arrived".equals(kind)) {
            d(context, (o) intent.getSerializableExtra("message"));
        } else if ("register".equals(kind)) {
            b(context, (n) intent.getSerializableExtra("result"));
        } else if ("command".equals(kind)) {
            a(context, (n) intent.getSerializableExtra("result"));
        } else if ("permissions".equals(kind)) {
            a(context, intent.getStringArrayExtra("permissions"));
        }
    }

    /** A notification was clicked. */
    public void a(Context context, o message) {
    }

    /** A pass-through message arrived. */
    public void b(Context context, o message) {
    }

    /** A notification arrived. */
    public void d(Context context, o message) {
    }

    /** The result of registering. */
    public void b(Context context, n result) {
    }

    /** The result of any other command. */
    public void a(Context context, n result) {
    }

    /** Registering needs these permissions first. */
    public void a(Context context, String[] permissions) {
        f_2.log("permissions needed: " + permissions.length);
    }
}
