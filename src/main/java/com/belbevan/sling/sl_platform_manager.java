/*
 * Owns fixed pools of regular and holder platform objects plus one batched drawer per platform
 * look. It hands out pool slots as level definitions are added. add_platform fills the next free
 * slot, which creates that platform's physics walls. clear_platforms only resets the counts and
 * removes every physics wall, so pool objects are reused rather than freed. Drawing has two
 * stages. draw rebuilds the drawers' lists, but only after request_redraw. submit_gl then sends
 * whatever is currently batched to OpenGL every time, which keeps static platforms from being
 * rebuilt each frame.
 */
package com.belbevan.sling;

import com.belbevan.charcol.ch_global;
import com.belbevan.charcol.ch_texture_drawer_standard;
import com.belbevan.charcol.ch_texture_threepatch_drawer;

import javax.microedition.khronos.opengles.GL10;

public class sl_platform_manager
{

	
	
	/**
	 * Pool sizes and drawer capacities. A level with more platforms of one kind than this drops
	 * the extras with a log message.
	 */
	public static final int MAX_REGULAR_PLATFORMS = 50;
	public static final int MAX_HOLDER_PLATFORMS = 50;
	
	sl_global global;	
	sl_platform_regular[] platforms_regular;
	int nb_regular_platforms;
	sl_platform_holder[] platforms_holder;
	int nb_holder_platforms;	
	
	
	/**
	 * Starts false, so nothing is batched until request_redraw is called after the platforms are
	 * set up.
	 */
	boolean update_draw;
	
	public ch_texture_threepatch_drawer td_platform_normal;
	public ch_texture_threepatch_drawer td_platform_bouncy;
	public ch_texture_threepatch_drawer td_platform_sticky;
	public ch_texture_threepatch_drawer td_platform_slippy;
	public ch_texture_drawer_standard td_platform_holder;
	
	
	public sl_platform_manager(sl_global global)
	{
		this.global = global;
		// All pool objects are created up front, so add_platform never allocates.
		platforms_regular = new sl_platform_regular[MAX_REGULAR_PLATFORMS];
		for (int i=0; i<MAX_REGULAR_PLATFORMS; i++)
		{
			platforms_regular[i] = new sl_platform_regular(global);
		}
		nb_regular_platforms = 0;
		
		platforms_holder = new sl_platform_holder[MAX_HOLDER_PLATFORMS];
		for (int i=0; i<MAX_HOLDER_PLATFORMS; i++)
		{
			platforms_holder[i] = new sl_platform_holder(global);
		}
		nb_holder_platforms = 0;
		
		update_draw = false;
		
		td_platform_normal = new ch_texture_threepatch_drawer(MAX_REGULAR_PLATFORMS, global);
		td_platform_bouncy = new ch_texture_threepatch_drawer(MAX_REGULAR_PLATFORMS, global);
		td_platform_sticky = new ch_texture_threepatch_drawer(MAX_REGULAR_PLATFORMS, global);
		td_platform_slippy = new ch_texture_threepatch_drawer(MAX_REGULAR_PLATFORMS, global);
		td_platform_holder = new ch_texture_drawer_standard(MAX_HOLDER_PLATFORMS, global);		
		
		td_platform_normal.set_texture(global.texture_manager.im_platform_normal);
		td_platform_bouncy.set_texture(global.texture_manager.im_platform_bouncy);
		td_platform_sticky.set_texture(global.texture_manager.im_platform_sticky);
		td_platform_slippy.set_texture(global.texture_manager.im_platform_slippy);
		td_platform_holder.set_texture(global.texture_manager.im_platform_holder);
	
		// Every three-patch drawer uses the same end sizes, 10 and 20, and texture coordinates are
		// built only after these are set.
		td_platform_normal.left_end = 10;
		td_platform_normal.right_end = 20;	
		td_platform_bouncy.left_end = 10;
		td_platform_bouncy.right_end = 20;	
		td_platform_sticky.left_end = 10;
		td_platform_sticky.right_end = 20;
		td_platform_slippy.left_end = 10;
		td_platform_slippy.right_end = 20;
		
		td_platform_normal.constuct_texture_coordinates();
		td_platform_bouncy.constuct_texture_coordinates();
		td_platform_sticky.constuct_texture_coordinates();
		td_platform_slippy.constuct_texture_coordinates();
	}
	
	public void add_platform(sl_platform_definition def)
	{
		// Two separate ifs. A type matching neither constant is silently ignored.
		if (def.type == sl_platform_definition.PLATFORM_REGULAR)
		{
			if (nb_regular_platforms < MAX_REGULAR_PLATFORMS)
			{
				// The slot at index nb_regular_platforms is reconfigured in place, and anything
				// left from before a clear is overwritten.
				platforms_regular[nb_regular_platforms].setup_from_definition(def);
				nb_regular_platforms++;
			}
			else
			{
				sl.l("run out of space to store new regular platforms, increase MAX_REGULAR_PLATFORMS in the platform manager");
			}
		}
		
		if (def.type == sl_platform_definition.PLATFORM_HOLDER)
		{
			if (nb_holder_platforms < MAX_HOLDER_PLATFORMS)
			{
				platforms_holder[nb_holder_platforms].setup_from_definition(def);
				nb_holder_platforms++;
			}
			else
			{
				sl.l("run out of space to store new holder platforms, increase MAX_HOLDER_PLATFORMS in the platform manager");
			}
		}		
	}
	
	
	public void update()
	{
		
	}
	
	public void draw()
	{
		if (update_draw)
		{
			// All five lists are emptied before the platforms append again; otherwise each rebuild
			// would duplicate every platform.
			td_platform_normal.clear_draws();
			td_platform_bouncy.clear_draws();
			td_platform_sticky.clear_draws();
			td_platform_holder.clear_draws();
			td_platform_slippy.clear_draws();
			
			for (int i=0; i<nb_regular_platforms; i++)
			{
				platforms_regular[i].draw();
			}
			for (int i=0; i<nb_holder_platforms; i++)
			{
				platforms_holder[i].draw();
			}
			
			update_draw = false;
		}
	}
	
	public void submit_gl(GL10 gl)
	{
		// Blend mode is set once before the five batches, and submission order fixes which
		// platform kinds draw on top.
		global.set_blend_mode(ch_global.BLEND_NORMAL, gl);
		
		td_platform_normal.submit_gl(gl);
		td_platform_bouncy.submit_gl(gl);
		td_platform_sticky.submit_gl(gl);
		td_platform_slippy.submit_gl(gl);
		td_platform_holder.submit_gl(gl);
		
	}
	
	public void clear_platforms()
	{
		nb_regular_platforms = 0;
		nb_holder_platforms = 0;
		// The counts reset, but the pooled objects keep their stale fields until the next
		// add_platform overwrites them.
		global.physics.remove_walls();
	}
	
	
	public void request_redraw()
	{
		update_draw = true;		
	}
}
