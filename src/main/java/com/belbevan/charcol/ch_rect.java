/*
 * Stores an axis-aligned rectangle by its two corners and tests whether a point falls inside it.
 */
package com.belbevan.charcol;

//a rectangle held by its corners, (x1,y1) top left and (x2,y2) bottom right
public class ch_rect {
	public float x1, y1, x2, y2;
	
	/**
	 * Turns left, top, width and height into corners, so set2(10, 20, 30, 40) gives x2 40 and y2
	 * 60.
	 */
	public void set2(float left, float top, float width, float height) {
		x1 = left;
		y1 = top;
		x2 = left + width;
		y2 = top + height;
	}
	// Edges are inclusive, as in ch_point.in_rectangle.
	public boolean point_in_area(float x, float y) {
		return x>=x1&&x<=x2&&y>=y1&&y<=y2;
	}
	public boolean point_in_area(ch_point p) {
		return point_in_area(p.x, p.y);
	}
}
