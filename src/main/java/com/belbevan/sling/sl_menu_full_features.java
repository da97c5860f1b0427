/*
 * Builds a menu with a scaled background, a five-row table and a back button that returns to
 * mode_came_from. Row 0 shows the full-features image, and row 4 is the only selectable row; it
 * shows a "Get Full Version..." label. Selecting row 4 records a referral report for the current
 * user and calls get_full_version. Each frame, draw refills the draw lists, and submit_gl renders
 * them as background, then table, then button. The table's on_clear_draws and on_submit_gl hooks
 * clear and render the image and label drawers along with the table.
 */
package com.belbevan.sling;

import com.belbevan.charcol.ch_font_drawer;
import com.belbevan.charcol.ch_table;
import com.belbevan.charcol.ch_texture_drawer_draw_texture;

import javax.microedition.khronos.opengles.GL10;

public class sl_menu_full_features 
{
	ch_table table;
	sl_global global;
	
	private float background_size;
	
	ch_texture_drawer_draw_texture background_td, full_features_td;
	sl_button_table back_button;
	
	ch_font_drawer get_full_fd;
	
	/**
	 * The caller sets this before the screen is shown, since the back button switches to this
	 * mode.
	 */
	int mode_came_from;
	
	public sl_menu_full_features(sl_global g)
	{
		global = g;
		
		back_button = new sl_button_table(global, "Back")
		{
			public void on_do_click()
			{
				((sl_global)global).menu_manager.perform_mode_change(sl_menu_full_features.this.mode_came_from);
			}
		};
		
		table = new ch_table(5, 290, 60, global)
		{
			int type_normal;
			
			public void on_create()
			{	
				type_normal = add_type_selectable(((sl_global)global).texture_manager.im_table_white_top,
						((sl_global)global).texture_manager.im_table_white_middle,
						((sl_global)global).texture_manager.im_table_gray_bottom,
						((sl_global)global).texture_manager.im_table_white_single,
						
						((sl_global)global).texture_manager.im_table_green_top,
						((sl_global)global).texture_manager.im_table_green_middle,
						((sl_global)global).texture_manager.im_table_green_bottom,
						((sl_global)global).texture_manager.im_table_green_single
				);
			}
			
			public int get_count()
			{
				return 5;
			}
			public int get_type(int item_id)
			{
				return type_normal;
			}
			
			public boolean is_selectable(int item_id)
			{
				// Rows 1 to 3 are plain rows, only drawn with the table textures.
				return item_id == 4;
			}
			
			public void on_item_selected(int item_id)
			{
				if(item_id == 4)
				{
					((sl_global)global).game_analytics.add_full_referal_report(((sl_global)global).save_manager.current_user_id);
					((sl_global)global).get_full_version();
				}
			}
			
			public void on_item_draw(int item_id)
			{
				if(item_id == 0)
					sl_menu_full_features.this.full_features_td.add_draw(pos.x + item_width / 2 - 128, get_item_y(item_id) + 40);
				if(item_id == 4)
				{
					sl_menu_full_features.this.get_full_fd.visible = true;
					// The label text was added once at offset 0, 0, so moving draw_offset each
					// frame places it in the center of row 4.
					sl_menu_full_features.this.get_full_fd.draw_offset.set(pos.x + item_width / 2, get_item_y(item_id) + item_height / 2);
				}
			}

			public void  on_clear_draws()
			{
				sl_menu_full_features.this.full_features_td.clear_draws();
			}
			public void on_submit_gl(GL10 gl) 
			{
				sl_menu_full_features.this.full_features_td.submit_gl(gl);
				sl_menu_full_features.this.get_full_fd.submit_gl(gl);
			}
		};
		
		// Centers the table horizontally and places it 20 units from the edge.
		table.pos.set(global.view_width / 2 - table.item_width / 2, 20);
		
		background_size = 512;
		// Grows in steps of 512 until the square covers 1.5 times the view width and the full
		// height. Example: for an 800 by 480 view the size goes 512, 1024, 1536 and stops at 1536,
		// since 1536 is at least 1200 and at least 480.
		while(background_size < global.view_width * 1.5f || background_size < global.view_height)
			background_size += 512;
		
		background_td = new ch_texture_drawer_draw_texture(1, global);
		background_td.set_texture(global.texture_manager.im_back_perilous_dunes);
		
		full_features_td = new ch_texture_drawer_draw_texture(1, global);
		full_features_td.set_texture(global.texture_manager.im_full_features);
		
		get_full_fd = new ch_font_drawer(global.texture_manager.im_font_plate, "font_metrics.cfm", 19, global);
		get_full_fd.color.set(1, 1, 1, 1);
		get_full_fd.h_align = 0;
		get_full_fd.v_align = 0;
		// Added only here, in the constructor, and never cleared.
		get_full_fd.add_draw(0, 0, "Get Full Version...");
	}

	public void setup()
	{
		
	}
	
	public void update()
	{
		table.update();
		back_button.update();
	}
	
	public void draw()
	{		
		background_td.clear_draws();
		// Draws a square of background_size, centered on the view.
		background_td.add_draw(global.view_width / 2 - background_size / 2, global.view_height / 2 - background_size / 2, background_size, background_size);
		
		table.draw();
		back_button.draw();
	}
	
	public void submit_gl(GL10 gl)
	{
		// The background is submitted first so the table and button render over it.
		background_td.submit_gl(gl);
		table.submit_gl(gl);
		back_button.submit_gl(gl);
	}
}
