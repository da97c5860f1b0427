/*
 * Shows a centered loading image for one frame, then on the next update submits analytics reports
 * if the submit_reports preference is on and switches to a mode picked from mode_came_from. The
 * caller sets mode_came_from and calls setup before entering this screen, then calls update, draw
 * and submit_gl each frame. Modes 17 and 18 also clamp a minigame score or level before choosing
 * between two follow-up modes. Any other mode_came_from value leaves the mode unchanged.
 */
package com.belbevan.sling;

import com.belbevan.charcol.ch_texture_drawer_draw_texture;

import javax.microedition.khronos.opengles.GL10;

public class sl_menu_analytics_submission 
{
	private sl_global global;
	private boolean updated_once;
	
	private ch_texture_drawer_draw_texture loading_td;
	
	public int mode_came_from;
	
	public sl_menu_analytics_submission(sl_global g)
	{
		global = g;
		
		loading_td = new ch_texture_drawer_draw_texture(1, global);
		loading_td.set_texture(global.texture_manager.im_main_menu_sling);
	}
	
	public void setup()
	{
		// Resetting here makes the one-frame delay happen again each time the screen is entered.
		updated_once = false;
	}
	
	public void update()
	{
		// Skip the first update so the loading image is drawn before submitting
		if(updated_once)
		{
			if(global.preferences_manager.submit_reports)
				global.game_analytics.perform_submissions(5000);
			
			if(mode_came_from == 16)
				global.menu_manager.perform_mode_change(3);
			else if(mode_came_from == 17)
			{
				// Example: a score of 25000 is stored as 20000 and leads to mode 8, while 19999
				// leads to mode 7.
				if(global.tap_minigame_manager.score >= 20000)
				{
					global.tap_minigame_manager.score = 20000;
					global.menu_manager.perform_mode_change(8);
				}
				else
					global.menu_manager.perform_mode_change(7);
			}
			else if(mode_came_from == 18)
			{
				if(global.sorter_minigame_manager.level >= 20)
				{
					global.sorter_minigame_manager.level = 20;
					global.menu_manager.perform_mode_change(13);
				}
				else
					global.menu_manager.perform_mode_change(12);
			}
		}
		else
			updated_once = true;
	}
	
	public void draw()
	{
		loading_td.clear_draws();
		// Draws at the view center offset by 128 and 64.
		loading_td.add_draw(global.view_width / 2 - 128, global.view_height / 2 - 64);
	}
	
	public void submit_gl(GL10 gl)
	{
		loading_td.submit_gl(gl);
	}
}
