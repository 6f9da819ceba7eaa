package com.quaberel.xigua.common.bean.event;

/**
 * A downloaded font: its file name, the URL it came from and the path it was saved to.
 */
public class TypefaceEvent {

    private final String name;
    private final String url;
    private String path;

    public TypefaceEvent(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
