/*
 * Keeps a fixed pool of 200 handles, of which the first nb_handles are live, draws them through
 * two texture drawers, and attaches the ball to a handle it reaches. Handles are created once and
 * reused, so adding and clearing only move the count.
 */
package com.belbevan.sling;

import com.belbevan.charcol.ch_global;
import com.belbevan.charcol.ch_texture_drawer_standard;

import javax.microedition.khronos.opengles.GL10;

public class sl_handle_manager {
		
	public static final int MAX_HANDLES = 200;
	
	private sl_global global;
	private boolean update_draw;
	
	public ch_texture_drawer_standard td_handle;
	public ch_texture_drawer_standard td_handle_inactive;
	
	public sl_handle[] handles;
	public int nb_handles;

	public sl_handle_manager(sl_global g){
		
		global = g;
		
		handles = new sl_handle[MAX_HANDLES];
		for(int i = 0; i < MAX_HANDLES; ++i)
		{
			handles[i] = new sl_handle(global);
		}
		nb_handles = 0;
		
		update_draw = true;
		
		td_handle = new ch_texture_drawer_standard(MAX_HANDLES, global);
		td_handle_inactive = new ch_texture_drawer_standard(MAX_HANDLES, global);
		td_handle.set_texture(global.texture_manager.im_handle);
		td_handle_inactive.set_texture(global.texture_manager.im_handle_inactive);
		
	}
	
	public void add_handle(sl_handle_definition def){
		
		// When the pool is full, the definition is dropped after logging.
		if(nb_handles < MAX_HANDLES)
		{
			handles[nb_handles].pos.set(def.pos);
			handles[nb_handles].active = true;
			handles[nb_handles].updates_inactive = 0;
			nb_handles ++;
		}
		else
		{
			sl.l("Run out of space to store handles, increase MAX_HANDLES in the handle manager");
		}
	}
	
	public void clear_handles()
	{
		nb_handles = 0;
	}
	
	public void draw()
	{
		// Active images are rebuilt only after request_redraw and cover every live handle, active
		// or not; inactive images are rebuilt each frame because their alpha changes during
		// recharge.
		if(update_draw){
			td_handle.clear_draws();		
			for(int i = 0; i < nb_handles; ++i)
			{
				handles[i].draw();
			}
			update_draw = false;
		}
		
		td_handle_inactive.clear_draws();
		for(int i = 0; i < nb_handles; ++i)
		{
			if(!handles[i].active)	
			{
				handles[i].draw_inactive();
			}
		}	
	}
	
	public void submit_gl(GL10 gl)
	{
		global.set_blend_mode(ch_global.BLEND_NORMAL, gl);
		td_handle.submit_gl(gl);
		// Inactive images are submitted second, so they draw over the active image at the same
		// spot.
		td_handle_inactive.submit_gl(gl);
	}
	
	public void check_for_collisions()
	{		
		int i;
		// Recharge runs before the capture test, so a handle that recharges during this call can
		// capture at once.
		for(i = 0; i < nb_handles; ++i)
		{
			handles[i].update();
		}
		
		for(i = 0; i < nb_handles; ++i)
		{
			if(handles[i].active)
			{
				if(global.physics.ball.pos.in_circle(handles[i].pos.x, handles[i].pos.y, sl_handle.CAPTURE_RADIUS))
				{
					
					global.physics.ball.pos.set(handles[i].pos);
					global.physics.ball.vel.set(0.0f, 0.0f);
					global.physics.ball.moving = false;	
					handles[i].active = false;
					
					global.physics.ball.interrupt_update();
					global.camera_manager.stop_camera_follow();
					global.game_manager.attached_to_handle(handles[i]);
					
					// Only the first active handle within CAPTURE_RADIUS captures: the ball is
					// snapped to its centre and stopped, and that handle goes inactive.
					break;
				}
			}
		}
	}
	
	public void request_redraw()
	{
		update_draw = true;		
	}
	
}
