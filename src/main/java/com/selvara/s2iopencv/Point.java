package com.selvara.s2iopencv;

/**
 * A pixel position handed to and from the native square search (findSquare, calculateArea,
 * calculateBight). Field names must match the native side.
 */
public class Point {

    public int x;
    public int y;

    public Point() {
    }

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}
