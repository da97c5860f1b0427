/*
 * Holds one particle's position, velocity and look, and advances them one step at a time. Its
 * colour is blended from the owning manager's start_color and end_color, so changing those also
 * changes particles already alive.
 */
package com.belbevan.charcol;

public class ch_particle {
	public ch_point pos, vel, gravity;
	public ch_color color;
	public float start_size, end_size, size;
	public int life_length;
	public float age;
	private ch_particle_manager manager;
	
	public ch_particle(ch_particle_manager m) {
		manager = m;
		pos = new ch_point();
		vel = new ch_point();
		gravity = new ch_point();
		color = new ch_color();
		size = 1;
		age = 0;
	}
	
	public void update(float time_factor) {
		// t is the share of life used. For example, age 15 with life_length 60 gives t = 0.25, so
		// colour and size are a quarter of the way from start to end. Velocity takes gravity
		// before position moves.
		float t = age/life_length;
		color.red = manager.start_color.red + t*(manager.end_color.red-manager.start_color.red);
		color.green = manager.start_color.green + t*(manager.end_color.green-manager.start_color.green);
		color.blue = manager.start_color.blue + t*(manager.end_color.blue-manager.start_color.blue);
		color.alpha = manager.start_color.alpha + t*(manager.end_color.alpha-manager.start_color.alpha);
		size = start_size+t*(end_size-start_size);
		
		vel.x += gravity.x*time_factor;
		vel.y += gravity.y*time_factor;
		
		pos.x += vel.x*time_factor;
		pos.y += vel.y*time_factor;
		age += time_factor;
	}
}
