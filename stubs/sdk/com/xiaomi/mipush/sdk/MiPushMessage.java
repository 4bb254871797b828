// Stand-in for the Xiaomi push SDK's message.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
    public String content;
    public String alias;
    public String topic;
    public String userAccount;

    public MiPushMessage(String content, String alias, String topic, String userAccount) {
        this.content = content;
        this.alias = alias;
        this.topic = topic;
        this.userAccount = userAccount;
    }

    /** The message body. */
    public String getContent() {
        return content;
    }

    /** The alias the message was sent to. */
    public String getAlias() {
        return alias;
    }

    /** The topic the message was sent to. */
    public String getTopic() {
        return topic;
    }

    /** The user account the message was sent to. */
    public String getUserAccount() {
        return userAccount;
    }
}
