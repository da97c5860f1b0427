package com.belbevan.charcol;

import javax.microedition.khronos.opengles.GL10;

public class ch_camera {
	//scrolling camera class with pos (scrollx, scrolly) and zoom for modifying view for what the surface view shows
	private ch_global global;
	public ch_point pos;
	public float zoom;
	public float rotation;
	
	int camera_mode;
	
	public ch_camera(ch_global g) {
		global = g;
		pos = new ch_point();
		zoom = 1;
		rotation = 0;
	}
	
	public void set_zoom(float z) {
		zoom = z;
	}

	public void set_pos(float x, float y) {
		pos.set(x, y);
	}
	
	/**
	 * Moves the origin to the screen centre, scales, then offsets by -pos, so pos lands at the
	 * centre. This must stay in step with get_screen_x/y.
	 */
	public void gl_camera_setup(GL10 gl) {
		//set up the dynamic camera
        gl.glLoadIdentity(); //reset the coordinate system
        gl.glTranslatef(global.view_width / 2, global.view_height / 2, 0);
        gl.glScalef(zoom, zoom, 1); 
        gl.glTranslatef(-pos.x, -pos.y, 0);  //camera location
 	}
	
	public void gl_screen_setup(GL10 gl) {
        gl.glLoadIdentity(); //reset the coordinate system
 	}
	
	/**
	 * Inverse of get_screen_x. zoom must be nonzero. Example: view_width 800, zoom 2, pos.x 100,
	 * screen 500 gives (500 - 400) / 2 + 100 = 150.
	 */
	public float get_game_x(float screen_x) {
		return (screen_x - global.view_width / 2) / zoom + pos.x;
	}
	
	public float get_game_y(float screen_y) {
		return (screen_y - global.view_height / 2) / zoom + pos.y;
	}
	
	public float get_screen_x(float game_x) {
		return (game_x - pos.x) * zoom + global.view_width / 2;
	}
	
	public float get_screen_y(float game_y) {
		return (game_y - pos.y) * zoom + global.view_height / 2;
	}
}
