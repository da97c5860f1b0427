/*
 * Shows a three-row notice table over a city background: a title, a message wrapped to the row
 * width, and a selectable last row that switches the menu manager to mode 15. An Ok button
 * switches to mode 12. All texts are fixed in the constructor, so setup() does nothing. Each frame
 * update() passes input on, draw() positions the background and lets the table callbacks show and
 * place the three texts, and submit_gl() then draws the background, the table and the button in
 * that order.
 */
package com.belbevan.sling;

import com.belbevan.charcol.ch_font_drawer;
import com.belbevan.charcol.ch_table;
import com.belbevan.charcol.ch_texture_drawer_draw_texture;

import javax.microedition.khronos.opengles.GL10;

public class sl_menu_mini_game_sorter_limit
{
	sl_global global;
	
	sl_button_table ok_button;
	ch_table table;
	
	ch_font_drawer	title_fd;
	ch_font_drawer	message_fd;
	ch_font_drawer 	full_features_fd;
	
	private float background_size;
	ch_texture_drawer_draw_texture background;
	
	public sl_menu_mini_game_sorter_limit(sl_global g)
	{
		global = g;
		
		ok_button = new sl_button_table(global,"Ok")
		{
			public void on_do_click()
			{
				((sl_global)global).menu_manager.perform_mode_change(12);
			}
		};
		
		table = new ch_table(3,290,60,global)
		{
			// This field lives in the anonymous table. on_create sets it, and get_type returns it
			// for every row, so all three rows share one set of textures.
			int type_normal;
			@Override
			public void on_create()
			{
				type_normal = add_type_selectable(	((sl_global)global).texture_manager.im_table_red_top,
													((sl_global)global).texture_manager.im_table_white_middle,
													((sl_global)global).texture_manager.im_table_gray_bottom,
													((sl_global)global).texture_manager.im_table_gray_single,
													((sl_global)global).texture_manager.im_table_green_top,
													((sl_global)global).texture_manager.im_table_green_middle,
													((sl_global)global).texture_manager.im_table_green_bottom,
													((sl_global)global).texture_manager.im_table_green_single);
			}
			@Override
			public int get_count() { return 3; }
			@Override
			public int get_type(int item_id) { return type_normal; }
			@Override
			public void on_clear_draws()
			{
				// All three texts are hidden here and only re-shown for the rows on_item_draw
				// receives, so a row that is not drawn leaves no stray text.
				title_fd.visible = false;
				message_fd.visible = false;
				full_features_fd.visible = false;
			}
			@Override
			public void on_item_draw(int item_id)
			{
				if(item_id == 0)
				{
					title_fd.visible = true;
					title_fd.draw_offset.set(pos.x+item_width/2,get_item_y(item_id)+item_height/2);
				}
				if(item_id == 1)
				{
					message_fd.visible = true;
					// The two wrapped texts are anchored a quarter of the way down their row
					// rather than at the middle used for the single-line title.
					message_fd.draw_offset.set(pos.x+item_width/2,get_item_y(item_id)+item_height/4);
				}
				if(item_id == 2)
				{
					full_features_fd.visible = true;
					full_features_fd.draw_offset.set(pos.x+item_width/2,get_item_y(item_id)+item_height/4);
				}
			}
			@Override
			public void on_submit_gl(GL10 gl)
			{
				title_fd.submit_gl(gl);
				message_fd.submit_gl(gl);
				full_features_fd.submit_gl(gl);
			}
			@Override
			public boolean is_selectable(int item_id) { return item_id == 2; }
			public void on_item_selected(int item_id)
			{
				if(item_id == 2)
					((sl_global)global).menu_manager.perform_mode_change(15);
			}
		};
		
		// a new title font drawer
		title_fd = new ch_font_drawer(global.texture_manager.im_font_plate,"font_metrics.cfm",4,global);
		title_fd.color.set(1,1,1,1);
		title_fd.h_align = 0;
		title_fd.v_align = 0;
		title_fd.add_draw(0,0,"Note");
		
		// a message font drawer
		String message = "This free version of the game limits you to 20 levels";
		// The drawer is sized by the message length, so editing the text keeps the capacity in
		// step. Lines wrap at 270, which is inside the 290 passed as the table width.
		message_fd = new ch_font_drawer(global.texture_manager.im_font_plate_small,"font_metrics_small.cfm",message.length(),global);
		message_fd.color.set(0.3f,0.3f,0.3f,1);
		message_fd.h_align = 0;
		message_fd.v_align = 0;
		message_fd.add_draw_multiline(0,0,270,message);
		
		// the full version message
		message = "Get the full version to remove this limit";
		full_features_fd = new ch_font_drawer(global.texture_manager.im_font_plate_small,"font_metrics_small.cfm",message.length(),global);
		full_features_fd.color.set(1,1,1,1);
		full_features_fd.h_align = 0;
		full_features_fd.v_align = 0;
		// This text wraps at 180 rather than 270, which breaks it into narrower lines than the
		// message above.
		full_features_fd.add_draw_multiline(0,0,180,message);
		
		table.pos.set(global.view_width/2 - table.item_width/2,20);
		
		background_size = 512.0f;
		// This loop uses the same 512-step sizing as the other menu screens; an 800 by 480 view
		// needs 1.5 times 800, which is 1200, so the size stops at 1536.
		while(background_size < global.view_width*1.5f || background_size < global.view_height)
			background_size += 512.0f;
		background = new ch_texture_drawer_draw_texture(1,global);
		background.set_texture(global.texture_manager.im_back_city_nights);
	}
	/**
	 * Nothing depends on saved data here, so there is nothing to refresh on entry.
	 */
	public void setup() {}
	public void update()
	{
		table.update();
		ok_button.update();
	}
	public void draw()
	{
		background.clear_draws();
		background.add_draw(global.view_width/2-background_size/2,global.view_height/2-background_size/2,background_size,background_size);
		
		table.draw();
		ok_button.draw();
	}
	public void submit_gl(GL10 gl)
	{
		// No blend mode is set here, so these draws use whatever mode the GL state already holds.
		background.submit_gl(gl);
		table.submit_gl(gl);
		ok_button.submit_gl(gl);
	}
}
