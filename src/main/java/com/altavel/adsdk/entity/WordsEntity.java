package com.altavel.adsdk.entity;

import java.io.Serializable;

/**
 * One line of text that flies over a video ad, and its colour.
 */
public class WordsEntity implements Serializable {
    private String w;
    private String c;

    public WordsEntity(String w, String c) {
        this.w = w;
        this.c = c;
    }

    public String getW() {
        return w;
    }

    public String getC() {
        return c;
    }
}
