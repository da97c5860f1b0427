/*
 * Holds one RGBA colour as public floats that callers write directly or copy from another colour
 * through either set.
 */
package com.belbevan.charcol;

//a colour with red, green, blue and alpha from 0 to 1; a new one is opaque white
public class ch_color {
	public float red, green, blue, alpha;
	
	public ch_color() {
		set(1, 1, 1, 1);
	}
	public void set(float r, float g, float b, float a) {
		red = r;
		green = g;
		blue = b;
		alpha = a;
	}
	public void set(ch_color c) {
		set(c.red, c.green, c.blue, c.alpha);
	}
}
