// Stand-in for the Xiaomi push SDK's command result.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MiPushCommandMessage implements Serializable {
    public String command;
    public ArrayList<String> arguments;
    public long resultCode;

    public MiPushCommandMessage(String command, ArrayList<String> arguments, long resultCode) {
        this.command = command;
        this.arguments = arguments;
        this.resultCode = resultCode;
    }

    /** The command, e.g. "register" or "set-alias". */
    public String getCommand() {
        return command;
    }

    /** The command's arguments. */
    public List<String> getCommandArguments() {
        return arguments;
    }

    /** 0 when the command succeeded. */
    public long getResultCode() {
        return resultCode;
    }
}
