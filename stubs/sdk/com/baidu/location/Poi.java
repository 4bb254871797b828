// Stand-in for the Baidu location SDK: a place near a fix.
package com.baidu.location;

public class Poi {
    public final String name;
    public final String tags;
    public final String addr;

    public Poi(String name, String tags, String addr) {
        this.name = name;
        this.tags = tags;
        this.addr = addr;
    }

    public String getName() {
        return name;
    }

    public String getTags() {
        return tags;
    }

    public String getAddr() {
        return addr;
    }
}
