/*
 * Touch button drawn as a texture centred in its rectangle; update polls global.touch and sets
 * clicked only on the update where the touch is seen released, provided it started inside pos and
 * dim and was still inside at the last check.
 */
package com.belbevan.charcol;

import javax.microedition.khronos.opengles.GL10;

public class ch_button {
	private ch_global global;
	public ch_point pos;
	public ch_point dim;
	
	public ch_texture_drawer_draw_texture image_td;
	
	public boolean clicked;
	
	private boolean touch_down, touch_start_in, touch_in;
	
	public ch_button(ch_global g) {
		global = g;
		
		pos = new ch_point();
		dim = new ch_point();
		
		image_td = new ch_texture_drawer_draw_texture(1,global);
				
		clicked = false;
		
		touch_down = false;
		touch_start_in = false;
		touch_in = false; 
	}
	
	public void set_texture(ch_texture t) {
		image_td.set_texture(t);
	}
	
	public void update() {
		// Reset on every call, so clicked stays true for just one update.
		clicked = false;
		if (global.touch.down && !touch_down) {
			touch_down = true;
			if (global.touch.pos.in_rectangle(pos.x, pos.y, dim.x, dim.y)) {
				//within button
				touch_start_in = true;
			} else {
				touch_start_in = false;
			}
		} 

		if (touch_start_in) {
			if (global.touch.pos.in_rectangle(pos.x, pos.y, dim.x, dim.y)) {
				touch_in = true; 
			} else {
				touch_in = false; 
			} 
		}
		
		if (!global.touch.down && touch_down) {
			if (touch_in && touch_start_in) {
				//this is a valid button press
				clicked = true;
			}
			touch_down = false;
			touch_start_in = false;
			touch_in = false; 
		}
	}
	
	public void cancel_press() {
		// Clearing the start flag means the current touch can no longer produce a click on
		// release.
		touch_start_in = false; 
	}
	
	public void draw() {
		image_td.clear_draws();
		// Centres the texture, e.g. pos.x 10, dim.x 100, texture width 40 gives x = 10 + 50 - 20 =
		// 40.
		image_td.add_draw(pos.x + dim.x / 2 - image_td.get_texture_width() / 2.0f, pos.y + dim.y / 2 - image_td.get_texture_height() / 2.0f);	
	}
	
	public void submit_gl(GL10 gl) {
		image_td.submit_gl(gl);
	}
}
