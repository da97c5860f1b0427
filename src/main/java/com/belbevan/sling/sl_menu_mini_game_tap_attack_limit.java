/*
 * Shows a notice that the free version caps the tap-attack score, using a three-row table: a
 * "Note" title, the wrapped limit message and a selectable full-version row. Selecting that row
 * switches to menu mode 15, and the Ok button switches to mode 7. The font drawers are created
 * after the table, and the table's callbacks read them as fields, so they must exist before the
 * table first draws or submits. Background sizing and the update, draw, submit_gl sequence match
 * the other minigame menus, and setup() has nothing to refresh.
 */
package com.belbevan.sling;

import com.belbevan.charcol.ch_font_drawer;
import com.belbevan.charcol.ch_table;
import com.belbevan.charcol.ch_texture_drawer_draw_texture;

import javax.microedition.khronos.opengles.GL10;

public class sl_menu_mini_game_tap_attack_limit {

sl_global global;

ch_table table;
sl_button_table ok_button;

// Draw items
ch_font_drawer title_fd,message_fd,full_features_fd;

// Background
private float background_size;
ch_texture_drawer_draw_texture background;

//----------------------------------------------------------------------------------------------------
public sl_menu_mini_game_tap_attack_limit(sl_global game)
{
	global = game;
	
	// Ok button
	ok_button = new sl_button_table(global,"Ok")
	{
		public void on_do_click(){
			((sl_global)global).menu_manager.perform_mode_change(7);
		}
	};
	
	// Message Table
	table = new ch_table(3, 290, 60, global)
	{
		// Holds the row style registered in on_create, used for all three rows.
		int type_normal;
		public void on_create()
		{
			// A selectable type takes two texture sets, the second (green) one presumably used for
			// a highlighted row; only row 2 can be selected, so only it can show that set.
			type_normal = add_type_selectable(((sl_global)global).texture_manager.im_table_red_top, ((sl_global)global).texture_manager.im_table_white_middle, ((sl_global)global).texture_manager.im_table_gray_bottom, ((sl_global)global).texture_manager.im_table_gray_single,
							((sl_global)global).texture_manager.im_table_green_top, ((sl_global)global).texture_manager.im_table_green_middle, ((sl_global)global).texture_manager.im_table_green_bottom, ((sl_global)global).texture_manager.im_table_green_single);
		}	
		
		public int get_count()
		{
			return(3);
		}	
		public int get_type(int item_id)
		{
			return(type_normal);
		}
		
		public void on_clear_draws()
		{
			// All three texts are hidden before each pass so only rows drawn in this pass appear.
			title_fd.visible = false;
			message_fd.visible = false;
			full_features_fd.visible = false;
		}
		
		public void on_item_draw(int item_id)
		{
			
			if (item_id == 0)
			{
				title_fd.visible = true;
				// The title is centred vertically in its row, while the two message rows below
				// anchor at a quarter of the row height to leave room for wrapped lines.
				title_fd.draw_offset.set(pos.x+item_width / 2, get_item_y(item_id) + item_height/2 );
			}
				
			if(item_id == 1)
			{
				message_fd.visible = true;
				message_fd.draw_offset.set(pos.x+ item_width / 2, get_item_y(item_id) + item_height/4 );
			}
			if(item_id == 2)
			{
				full_features_fd.visible = true;
				full_features_fd.draw_offset.set(pos.x+ item_width / 2, get_item_y(item_id) + item_height/4 );
			}
			
		}
		
		public void on_item_selected(int item_id)
		{
			// Only the full-version row acts on selection, matching is_selectable below.
			if(item_id == 2)
			{
				((sl_global)global).menu_manager.perform_mode_change(15);
			}
		}
		
		
		public void on_submit_gl(GL10 gl)
		{
			title_fd.submit_gl(gl);
			message_fd.submit_gl(gl);
			full_features_fd.submit_gl(gl);
		}
		
		public boolean is_selectable(int item_id)
		{
			if(item_id == 2)
				return(true);
			else
				return(false);
		}

	};
	
	// Centres the table horizontally, 20 units from the top.
	table.pos.set(global.view_width/2 - table.item_width/2, 20);
	
	// Text stuff
	title_fd = new ch_font_drawer(global.texture_manager.im_font_plate, "font_metrics.cfm", 4,global );
	title_fd.color.set(1,1,1,1);
	title_fd.h_align = 0;
	title_fd.v_align = 0;
	title_fd.add_draw(0,0,"Note");
	
	String message = new String("This free version of the game limits your score to 20000");
	// The drawer is created with the message's length as its third argument, and the text is
	// wrapped at a width of 270.
	message_fd = new ch_font_drawer(global.texture_manager.im_font_plate_small, "font_metrics_small.cfm",message.length(),global );
	message_fd.color.set(0.3f,0.3f,0.3f,1);
	message_fd.h_align = 0;
	message_fd.v_align = 0;
	message_fd.add_draw_multiline(0,0,270,message);
	
	message = new String("Get the full version to remove this limit");
	full_features_fd = new ch_font_drawer(global.texture_manager.im_font_plate_small, "font_metrics_small.cfm",message.length(),global );
	full_features_fd.color.set(1,1,1,1);
	full_features_fd.h_align = 0;
	full_features_fd.v_align = 0;
	// This shorter line wraps at 180, narrower than the message above.
	full_features_fd.add_draw_multiline(0,0,180,message);
	
	// Background
	background_size = 512;
	// Same background sizing as the highscore screen: the size grows in steps of 512 until it
	// covers 1.5 times the view width and the full view height.
	while(background_size < global.view_width*1.5f || background_size < global.view_height)
		background_size += 512;
	
	background = new ch_texture_drawer_draw_texture(1,global);
	background.set_texture(global.texture_manager.im_back_sunshine_hills);
}
//----------------------------------------------------------------------------------------------------
public void setup(){
}
//----------------------------------------------------------------------------------------------------
public void update(){
	table.update();
	ok_button.update();
}
//----------------------------------------------------------------------------------------------------
public void draw(){
	background.clear_draws();
	background.add_draw(global.view_width/2 - background_size/2, global.view_height/2 - background_size/2f, background_size, background_size);
	
	table.draw();
	ok_button.draw();
}
//----------------------------------------------------------------------------------------------------
public void submit_gl(GL10 gl){
	background.submit_gl(gl);
	
	table.submit_gl(gl);
	ok_button.submit_gl(gl);
}

//----------------------------------------------------------------------------------------------------

}
