package com.zero.pictionary.Model;

import android.graphics.Path;

/*
One stroke on a canvas with the brush it was drawn with
*/
public class FingerPath {
    private final int color;
    private final float strokeWidth;
    private final Path myPath;

    public FingerPath(int color, float strokeWidth, Path path) {
        this.color = color;
        this.strokeWidth = strokeWidth;
        this.myPath = path;
    }

    public int getColor() {
        return color;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public Path getMyPath() {
        return myPath;
    }
}
