/*
 * A straight platform backed by a single physics wall. Its length, angle and bounce mode come from
 * a definition and decide both the wall's shape and physics and which texture batch draws it.
 */
package com.belbevan.sling;

public class sl_platform_regular  extends sl_platform
{

	
	sl_wall w;
	/**
	 * Degrees, as update_wall_pos converts with PI/180 before cos and sin.
	 */
	double angle;
	float length;
	float bounce_speed;
	int bounce_mode;
	

	public sl_platform_regular(sl_global global)
	{
		super(global);
		type = sl_platform_definition.PLATFORM_REGULAR;
		bounce_mode = sl_platform_definition.BOUNCE_NORMAL;
	}
	
	/**
	 * The wall starts at the left end, pos.x - length/2, rotated about the centre by angle, and
	 * dim is the vector to the other end. With length 100 and angle 90, dim is about (0, 100).
	 */
	public void update_wall_pos()
	{
		w.pos.set(pos.x - length/2, pos.y);
		w.pos.rotate_about_point(pos.x, pos.y, angle);
		w.dim.x = (float)(length * Math.cos(angle*Math.PI/180));
		w.dim.y = (float)(length * Math.sin(angle*Math.PI/180));
	}
	
	public void draw()
	{
		if (bounce_mode == sl_platform_definition.BOUNCE_NORMAL)
		{
			// Drawn 12 longer than the wall and 16 high, centred on pos.
			global.platform_manager.td_platform_normal.add_draw(pos.x, pos.y, length + 12, 16, (float)angle);
		}
		if (bounce_mode == sl_platform_definition.BOUNCE_BOUNCY)
		{
			global.platform_manager.td_platform_bouncy.add_draw(pos.x, pos.y, length + 12, 16, (float)angle);
		}
		if (bounce_mode == sl_platform_definition.BOUNCE_STICKY)
		{
			global.platform_manager.td_platform_sticky.add_draw(pos.x, pos.y, length + 12, 16, (float)angle);
		}
		if (bounce_mode == sl_platform_definition.BOUNCE_SLIPPY)
		{
			global.platform_manager.td_platform_slippy.add_draw(pos.x, pos.y, length + 12, 16, (float)angle);
		}
	}
	
	/**
	 * Each call adds a new wall. A bounce_mode outside the four constants matches no case, so the
	 * wall keeps whatever friction and bounce add_wall gave it.
	 */
	public void setup_from_definition(sl_platform_definition def)
	{
		pos.set(def.pos);
		length = def.length;
		angle = def.angle;
		bounce_mode = def.bounce_mode;
		bounce_speed = def.bounce_speed;
		
		// The wall is added with zero geometry and placed by update_wall_pos at the end, once
		// length and angle are known.
		w = global.physics.add_wall(0,0,0,0);
		w.set_platform(this);
		switch(bounce_mode)
		{
		case sl_platform_definition.BOUNCE_NORMAL:
			w.friction = 0.5f;
			w.bounce = 0.5f;
			break;
		case sl_platform_definition.BOUNCE_BOUNCY:	
			w.friction = 0.1f;
			w.bounce = 1.0f;
			break;
		case sl_platform_definition.BOUNCE_STICKY:
			w.friction = 0.0f;
			w.bounce = 0.0f;
			break;
		case sl_platform_definition.BOUNCE_SLIPPY:
			w.friction = 1.0f;
			w.bounce = 0.5f;
			break;
		}
		update_wall_pos();
	}
}
