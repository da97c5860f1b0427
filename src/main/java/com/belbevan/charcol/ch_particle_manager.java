/*
 * Runs a fixed pool of particles. emmit fills the next free slot and picks a random size and life
 * within the min/max fields. update removes expired particles and then steps the rest. draw queues
 * one textured quad per live particle, sized from the texture, and submit_gl sends them shifted by
 * draw_offset.
 */
package com.belbevan.charcol;

import javax.microedition.khronos.opengles.GL10;

public class ch_particle_manager {
	
	private ch_global global;
	private int max_particles;
	public ch_particle[] particles;
	/**
	 * Live particles fill indices 0 to nb_particles-1, and the rest are spare objects kept for
	 * reuse.
	 */
	public int nb_particles;
	private ch_texture_drawer_draw_texture td;
	public int life_length_min, life_length_max;
	public float start_size_min, start_size_max, end_size_min, end_size_max;
	public ch_color start_color, end_color;
	public ch_point draw_offset;

	public ch_particle_manager(int max_nb_particles, ch_global g) {
		global = g;
		max_particles = max_nb_particles;
		particles = new ch_particle[max_particles];
		for(int i=0; i<max_particles; i++) {
			particles[i] = new ch_particle(this);
		}
		nb_particles = 0;
		td = new ch_texture_drawer_draw_texture(max_particles,global);
		
		start_color = new ch_color();
		end_color = new ch_color();
		draw_offset = new ch_point();
	}
	
	public void set_texture(ch_texture t) {
		td.set_texture(t);
	}
	
	/**
	 * Returns null when the pool is full. Velocity and gravity are not reset, so a reused slot
	 * keeps its old values unless the caller sets them.
	 */
	public ch_particle emmit(float x, float y) {
		if(nb_particles<max_particles) {
			particles[nb_particles].age = 0;
			particles[nb_particles].pos.set(x,y);
			particles[nb_particles].start_size = start_size_min+(float) ((start_size_max-start_size_min)*Math.random());
			particles[nb_particles].end_size = end_size_min+(float) ((end_size_max-end_size_min)*Math.random());
			particles[nb_particles].life_length = life_length_min+(int) ((life_length_max-life_length_min)*Math.random());
			particles[nb_particles].color.set(start_color);
			nb_particles++;
			return particles[nb_particles-1];
		} else return null;
	}
	
	public void update(float time_factor) {
		//kill this particle if it's number of updates has been used up
		for(int i=0; i<nb_particles; i++) {
			if(particles[i].age>=particles[i].life_length) {
				ch_particle p = particles[i];
				// Swaps the dead particle with the last live one and steps i back, so the moved
				// particle is also checked. Particle order is not kept.
				particles[i] = particles[nb_particles-1];
				particles[nb_particles-1] = p;
				nb_particles--;
				i--;
			}
		}
		
		for(int i=0; i<nb_particles; i++) {
			particles[i].update(time_factor);
		}
	}
	
	public void draw() {
		td.clear_draws();
		for(int i=0; i<nb_particles; i++) {
			td.color.set(particles[i].color);
			td.add_draw(particles[i].pos.x-particles[i].size*td.get_texture_width()/2, particles[i].pos.y-particles[i].size*td.get_texture_height()/2,
					particles[i].size*td.get_texture_width(), particles[i].size*td.get_texture_height());
		}
	}
	
	public void submit_gl(GL10 gl) {
		gl.glPushMatrix();
		gl.glTranslatef(draw_offset.x, draw_offset.y, 0);
		td.submit_gl(gl);
		gl.glPopMatrix();
	}
	
	public void clear() {
		nb_particles = 0;
	}
}
