package com.belbevan.charcol;

import javax.microedition.khronos.opengles.GL10;

// generic texture drawing.  It takes in a max number of draws and a texture, and derived classes
// submit the draws to OpenGL.

public abstract class ch_texture_drawer
{
	// global access for the drawer and derived classes
	protected ch_global global;

	// the texture that is drawn, null until set_texture() is called.
	protected ch_texture texture;

	// offset applied to the draws.
	public ch_point draw_offset;

	// whether the drawer is visible.
	public boolean visible;

	/**
	 * nb_draws counts the draws queued since the last clear_draws(); max_draws is the capacity
	 * fixed at construction.
	 */
	protected int nb_draws;
	protected int max_draws;

	public ch_texture_drawer(int max_draw_count, ch_global g)
	{
		global = g;
		texture = null;
		nb_draws = 0;
		max_draws = max_draw_count;
		draw_offset = new ch_point();
		visible = true;
	}

	// WARNING!!!! DO NOT CALL THIS UNLESS YOU KNOW WHAT YOU'RE DOING
	// resets the draw count to zero.
	public void clear_draws()
	{
		nb_draws = 0;
	}

	/**
	 * Only the reference is stored, so the texture may be loaded before or after this call.
	 */
	public void set_texture(ch_texture t)
	{
		texture = t;
	}

	// WARNING!!!! DO NOT CALL THIS UNLESS YOU KNOW WHAT YOU'RE DOING
	// submits whatever we've drawn to OpenGL
	abstract void submit_gl(GL10 gl);
}
