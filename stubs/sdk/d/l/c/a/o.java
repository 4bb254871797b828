// Stand-in for the Xiaomi push SDK's message, under the name the app uses.
package d.l.c.a;

import java.io.Serializable;

public class o implements Serializable {
    public String content;
    public String alias;
    public String topic;
    public String userAccount;

    public o(String content, String alias, String topic, String userAccount) {
        this.content = content;
        this.alias = alias;
        this.topic = topic;
        this.userAccount = userAccount;
    }

    /** The message body. */
    public String c() {
        return content;
    }

    /** The alias the message was sent to. */
    public String a() {
        return alias;
    }

    /** The topic the message was sent to. */
    public String g() {
        return topic;
    }

    /** The user account the message was sent to. */
    public String h() {
        return userAccount;
    }
}
