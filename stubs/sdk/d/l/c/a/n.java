// Stand-in for the Xiaomi push SDK's command result, under the name the app uses.
package d.l.c.a;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class n implements Serializable {
    public String command;
    public ArrayList<String> arguments;
    public long resultCode;

    public n(String command, ArrayList<String> arguments, long resultCode) {
        this.command = command;
        this.arguments = arguments;
        this.resultCode = resultCode;
    }

    /** The command, e.g. "register" or "set-alias". */
    public String b() {
        return command;
    }

    /** The command's arguments. */
    public List<String> c() {
        return arguments;
    }

    /** 0 when the command succeeded. */
    public long e() {
        return resultCode;
    }
}
