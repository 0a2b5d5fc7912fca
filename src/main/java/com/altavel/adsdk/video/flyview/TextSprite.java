/*
 * Plain holder for one moving item: its image url and text fixed at construction, a colour and
 * text size, a bitmap once one is set, its position, horizontal speed and row flag. It has no
 * logic, and the views that draw it set and advance every mutable field.
 */
package com.altavel.adsdk.video.flyview;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * One item that FlyView and NewsFlyView move across the view.
 */
public class TextSprite {
    private String img_url;
    private String text;
    /**
     * White unless the three-argument constructor or setText_color gives another colour.
     */
    private int text_color = Color.WHITE;
    private Bitmap bitmap;
    /**
     * Position, speed and size all start at 0, and nothing here bounds or checks them.
     */
    private float x;
    private float y;
    private float speed_x;
    private int lenght;
    private int text_size;
    private int which_rom;
    /** True while the text is in a row of the view. */
    private boolean isAdd;

    public TextSprite(String img_url, String text) {
        this.img_url = img_url;
        this.text = text;
    }

    public TextSprite(String img_url, String text, int color) {
        // Delegates so that both constructors share the field setup, then replaces the default
        // white.
        this(img_url, text);
        this.text_color = color;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getText() {
        return text;
    }

    public int getText_color() {
        return text_color;
    }

    public void setText_color(int text_color) {
        this.text_color = text_color;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getSpeed_x() {
        return speed_x;
    }

    public void setSpeed_x(float speed_x) {
        this.speed_x = speed_x;
    }

    public int getLenght() {
        return lenght;
    }

    public void setLenght(int lenght) {
        this.lenght = lenght;
    }

    public int getText_size() {
        return text_size;
    }

    public void setText_size(int text_size) {
        this.text_size = text_size;
    }

    public void setWhich_rom(int which_rom) {
        this.which_rom = which_rom;
    }

    public boolean isAdd() {
        return isAdd;
    }

    public void setIsAdd(boolean isAdd) {
        this.isAdd = isAdd;
    }
}
