/*
 * Records one stroke as a list of integer points, together with the brush colour and width and the
 * pixel size of the sender's canvas. A receiver can then scale each point by its own canvas size
 * over the stored width and height.
 */
package com.zero.pictionary.Model;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

/*
One stroke sent over the Realtime Database, with the size of the sender's canvas
*/
public class Segment {
    /**
     * Filled in drawing order by addPoints; the list is final and has no setter.
     */
    private final List<Point> points = new ArrayList<>();
    private int color;
    private float strokeWidth;
    /**
     * Sender's canvas size in pixels; a point's y times the receiver's height divided by this
     * height gives its position there.
     */
    private int width, height;

    /**
     * Firebase needs a no-argument constructor to build an object from a Realtime Database
     * snapshot.
     */
    public Segment() {

    }

    public Segment(int color, float strokeWidth, int width, int height) {
        this.color = color;
        this.strokeWidth = strokeWidth;
        this.width = width;
        this.height = height;
    }

    public void addPoints(int x, int y) {
        points.add(new Point(x, y));
    }

    public List<Point> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
