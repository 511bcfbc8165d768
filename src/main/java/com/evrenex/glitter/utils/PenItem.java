package com.evrenex.glitter.utils;

/**
 * A glitter pen: the drawable shown in the pen list, and the brush bitmaps' name prefix, count and tag.
 */
public class PenItem {
    private final String icon, name, tag;
    private final int count;

    public PenItem(String icon, String name, int count, String tag) {
        this.icon = icon;
        this.name = name;
        this.count = count;
        this.tag = tag;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public String getTag() {
        return tag;
    }
}
