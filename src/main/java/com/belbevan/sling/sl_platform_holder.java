/*
 * Represents a holder platform as a fixed cup made from three physics walls. The cup has a flat
 * base 66 wide at pos.y + 5 and two slanted sides that rise 13 units over 13 horizontal units, out
 * to pos.x ± 46 at pos.y - 8.
 */
package com.belbevan.sling;

public class sl_platform_holder extends sl_platform
{


	
	sl_wall w1, w2, w3;
	
	public sl_platform_holder(sl_global global)
	{
		super(global);
		type = sl_platform_definition.PLATFORM_HOLDER;
	}
	
	public void draw()
	{
		// The texture is placed 64 left and 16 above the platform position.
		global.platform_manager.td_platform_holder.add_draw(pos.x - 64, pos.y - 16);
	}
	
	/**
	 * Only the definition's position is used. Each call adds three new walls to physics, so it
	 * must run once per placement, after clear_platforms.
	 */
	public void setup_from_definition(sl_platform_definition def)
	{
		pos.set(def.pos);
		w1 = global.physics.add_wall(pos.x - 33, pos.y + 5 , pos.x + 33, pos.y + 5 );
		w1.friction = 0.8f;
		w1.bounce = 0.4f;
		w1.set_platform(this);
		
		w2 = global.physics.add_wall(pos.x - 46, pos.y - 8 , pos.x - 33, pos.y + 5 );
		w2.friction = 0.8f;
		w2.bounce = 0.4f;
		w2.set_platform(this);
		
		w3 = global.physics.add_wall(pos.x + 33, pos.y + 5 , pos.x + 46, pos.y - 8 );
		w3.friction = 0.8f;
		w3.bounce = 0.4f;
		w3.set_platform(this);
	}
}
