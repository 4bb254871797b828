// Stand-in for the vivo push SDK: the listener told whether push was turned on.
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
