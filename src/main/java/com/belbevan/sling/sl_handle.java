/*
 * A capture point that goes inactive after use and becomes active again once 30 units of level
 * time have passed.
 */
package com.belbevan.sling;

import com.belbevan.charcol.ch_point;

public class sl_handle {	
	
	public static final float CAPTURE_RADIUS = 15.0f;
	
	private static final float RECHARGE_TIME = 30.0f;
	
	private sl_global global;
	
	ch_point pos;
	
	boolean active;
	
	float updates_inactive;
	
	public sl_handle(sl_global g){
		global = g;
		pos = new ch_point();
		active = true;
		updates_inactive = 0;
	}
	
	public void update()
	{
		if(!active)
		{
			// Scaled by time_factor, so with a factor of 1 recharge takes 30 updates.
			updates_inactive += global.level_manager.time_factor;
			if(updates_inactive >= RECHARGE_TIME)
			{
				active = true;
				updates_inactive = 0.0f;
			}
		}
	}
	
	public void draw()
	{
		global.handle_manager.td_handle.add_draw(pos.x-16.0f, pos.y-16.0f);
	}
	
	public void draw_inactive()
	{
		// Fades from alpha 0.6 to 0.1 as recharge proceeds; halfway, at 15, it is 0.35.
		global.handle_manager.td_handle_inactive.color.alpha = 0.6f-0.5f*updates_inactive/RECHARGE_TIME;
		global.handle_manager.td_handle_inactive.add_draw(pos.x-16.0f, pos.y-16.0f);
	}
}
