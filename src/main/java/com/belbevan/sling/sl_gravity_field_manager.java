/*
 * Forwards gravity field setup and per-frame work to the field list held by global.physics, which
 * owns the fields; each loop visits only the first nb_gravity_fields entries.
 */
package com.belbevan.sling;

import com.belbevan.charcol.ch_global;

import javax.microedition.khronos.opengles.GL10;

public class sl_gravity_field_manager
{
	private boolean update_draw;
	sl_global global;

	public sl_gravity_field_manager(sl_global g)
	{
		global = g;
	}

	public void add_gravity_field(sl_gravity_field_definition gfd)
	{
		global.physics.add_gravity_field(gfd);
	}

	public void clear_gravity_fields()
	{
		global.physics.remove_gravity_fields();

	}

	public void update()
	{
		for(int i = 0; i < global.physics.nb_gravity_fields; ++i)
		{
			global.physics.gravity_fields[i].update();
		}
	}

	public void draw()
	{
		for(int i = 0; i < global.physics.nb_gravity_fields; ++i)
		{
			global.physics.gravity_fields[i].draw();
		}
	}

	public void submit_gl(GL10 gl)
	{
		// The blend mode is set once before the loop, so every field is submitted under normal
		// blending.
		global.set_blend_mode(ch_global.BLEND_NORMAL, gl);
		for(int i = 0; i < global.physics.nb_gravity_fields; ++i)
		{
			global.physics.gravity_fields[i].submit_gl(gl);
		}
	}

	public void request_redraw()
	{
		for(int i = 0; i < global.physics.nb_gravity_fields; ++i)
		{
			global.physics.gravity_fields[i].reqest_redraw();
		}
	}
}
