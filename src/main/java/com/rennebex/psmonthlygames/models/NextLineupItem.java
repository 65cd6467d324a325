package com.rennebex.psmonthlygames.models;

/**
 * One region's part of the next lineup: the announcement text, where it comes from, and an
 * optional image URL.
 */
public class NextLineupItem {
    private String content, source, image;

    public String getContent() {
        return content;
    }

    public String getSource() {
        return source;
    }

    public String getImage() {
        return image;
    }
}
