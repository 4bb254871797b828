// Stand-in for the vivo push SDK's pass-through message.
package com.vivo.push.model;

public class UnvarnishedMessage {
    public String message;

    public UnvarnishedMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
