/*
 * Builds a main menu of three side-by-side panels that the user swipes between: extras and options
 * on the left, play in the centre, user stats on the right. A ch_panel_system subclass routes taps
 * and per-panel drawing, and two ch_table subclasses list the user stats and the extras entries.
 * Each frame the owner calls update, then draw, which queues sprites and text at positions taken
 * from the current scroll, then submit_gl, which renders them. setup must run before the menu is
 * shown so that the user stats text reflects the save data.
 */
package com.belbevan.sling;

import com.belbevan.charcol.ch_font_drawer;
import com.belbevan.charcol.ch_global;
import com.belbevan.charcol.ch_panel_system;
import com.belbevan.charcol.ch_table;
import com.belbevan.charcol.ch_texture_drawer_draw_texture;
import com.belbevan.charcol.ch_texture_threepatch_drawer;

import javax.microedition.khronos.opengles.GL10;

public class sl_menu_main //this menu can scroll left and right to show multiple contents
{
	/**
	 * Shared game state: view size, texture manager, save, level and menu managers, plus the
	 * activity launchers.
	 */
	private sl_global global;
	private ch_panel_system menu_main_panels;
	/**
	 * Ids returned by add_click_area; the same rectangles exist on every panel, and on_area_click
	 * gives each id its meaning for the panel being tapped.
	 */
	private int menu_main_play_id;
	private int menu_main_left_arrow_id;
	private int menu_main_right_arrow_id;
	private int menu_main_change_user_id;
	private int menu_main_options_id;
	
	/**
	 * Panel 2 shows the user stats in user_table; panel 0 shows the extras list in extras_table.
	 */
	private ch_table user_table;
	private ch_table extras_table;
	
	private ch_texture_drawer_draw_texture sling_td;
	private ch_texture_drawer_draw_texture sling_symbol_td;
	private ch_font_drawer font_main_change_user;
	private ch_font_drawer font_main_user_name;
	private ch_font_drawer font_main_user_stars;
	private ch_font_drawer font_main_user_slings;
	private ch_font_drawer font_main_user_deaths;
	private ch_font_drawer font_main_user_levels_completed;
	private ch_font_drawer font_main_extras;
	private ch_font_drawer font_main_play;
	private ch_font_drawer font_main_options;
	private ch_font_drawer font_main_tap_minigame;
	private ch_font_drawer font_main_sorter_minigame;
	private ch_font_drawer font_main_get_full;

	/**
	 * Edge in pixels of the square background, rounded up to a multiple of 512 in the constructor.
	 */
	private int main_background_size;
	private ch_texture_drawer_draw_texture back_1_td;
	private ch_texture_drawer_draw_texture back_2_td;
	private ch_texture_drawer_draw_texture back_3_td;
	private ch_texture_drawer_draw_texture right_arrow_td;
	private ch_texture_drawer_draw_texture left_arrow_td;
	private ch_texture_threepatch_drawer menubar_td;
	
	public sl_menu_main(sl_global g) 
	{
		global = g;

		// Panel 0 reacts only to the right arrow and options areas, panel 1 to play and both
		// arrows, and panel 2 to the left arrow and change user. Other areas are ignored there,
		// even where they overlap the tapped one.
		menu_main_panels = new ch_panel_system(6,global)
		{
			public void on_area_click(int panel_id,int area_id)
			{
				if(panel_id == 0) //options
				{
					if(area_id == menu_main_right_arrow_id)
						go_to_panel(1);
					if(area_id == menu_main_options_id)
						sl_menu_main.this.global.launch_preferences_activity();
				}
				if(panel_id == 1) //main
				{
					if(area_id == menu_main_play_id)
					{
						if(!sl_menu_main.this.global.save_manager.user_loaded)
							sl_menu_main.this.global.launch_user_activity();
						else
						{
							// The flag is set and saved before the tutorial level starts, so the
							// tutorial is offered only on the first press of play.
							if(!sl_menu_main.this.global.save_manager.played_tutorial)
							{
								sl_menu_main.this.global.save_manager.played_tutorial = true;
								sl_menu_main.this.global.save_manager.update_save_file();
								sl_menu_main.this.global.game_manager.start_level(-1, -1);
							}
							else
								sl_menu_main.this.global.menu_manager.perform_mode_change(sl_menu_manager.MENU_WORLD_CHOOSER);
						}
					}
					if(area_id == menu_main_left_arrow_id)
						go_to_panel(0);
					if(area_id == menu_main_right_arrow_id)
						go_to_panel(2);
				}
				if(panel_id == 2) //user
				{
					if(area_id == menu_main_left_arrow_id)
						go_to_panel(1);
					if(area_id == menu_main_change_user_id)
						sl_menu_main.this.global.launch_user_activity();
				}
			}
			// Any scroll movement drops a pending press in the extras list, so a swipe that starts
			// on a row does not select it.
			public void on_movement()
			{
				extras_table.cancel_clicks();
			}
			// x is the panel's current horizontal screen offset; every position here is relative
			// to it, so items slide with the panel.
			public void on_panel_draw(int id, int x)
			{
				if(id == 0) //options
				{
					extras_table.pos.set(panel_width/2 + x - extras_table.item_width/2,20);
					extras_table.draw();
					right_arrow_td.add_draw(panel_width + x - 48,sl_menu_main.this.global.view_height - 85);
					menubar_td.add_draw(x - 80,sl_menu_main.this.global.view_height - 110,250,128);
					font_main_options.draw_offset.set(x + 80,sl_menu_main.this.global.view_height - 110 + 37);
				}
				if(id == 1) //main
				{
					sling_td.add_draw(panel_width/2 + x - 128,30);
					font_main_play.draw_offset.set(panel_width/2 + x,sl_menu_main.this.global.view_height - 70);
					left_arrow_td.add_draw(x + 16,sl_menu_main.this.global.view_height - 85);
					right_arrow_td.add_draw(panel_width + x - 48,sl_menu_main.this.global.view_height - 85);
					menubar_td.add_draw(x - 80,sl_menu_main.this.global.view_height - 110,panel_width + 160,128);
					sling_symbol_td.add_draw(panel_width/2 + x - 64,sl_menu_main.this.global.view_height/2 - 64);
				}
				else if(id == 2) //user
				{
					user_table.pos.set(panel_width/2 + x - user_table.item_width/2,20);
					user_table.draw();
					left_arrow_td.add_draw(x + 16,sl_menu_main.this.global.view_height - 85);
					font_main_change_user.draw_offset.set(panel_width + x - 110,sl_menu_main.this.global.view_height - 110 + 37);
					menubar_td.add_draw(panel_width + x - 220,sl_menu_main.this.global.view_height - 110,300,128);
				}	
			}
			// Forces all three panels to be drawn every frame, so the right arrow gets two draws
			// (panels 0 and 1) and the left arrow two (panels 1 and 2) on each frame.
			protected void calculate_panel_visible_range()
			{
				panel_visible_min = 0;
				panel_visible_max = 2;
			}
			// The tables are driven only through these panel callbacks, so they update and render
			// only through the panel system.
			public void on_update()
			{
				extras_table.update();
				user_table.update();
			}
			public void on_submit_gl(GL10 gl)
			{
				extras_table.submit_gl(gl);
				user_table.submit_gl(gl);
			}
		};
		menu_main_panels.set_number_of_panels(3);
		menu_main_panels.set_current_panel(1);
		// The click areas below are fixed screen rectangles computed from the view size at this
		// moment; they do not follow later size changes.
		menu_main_panels.set_panel_width(0);

		// Play sits at the bottom centre, 140 by 90. Both arrows are 80 by 80 squares at the
		// bottom corners. Change user runs from x 100 to the right edge, and options covers the
		// first 170 pixels.
		menu_main_play_id = menu_main_panels.add_click_area(global.view_width/2 - 70,global.view_height - 110,140,90);
		menu_main_left_arrow_id = menu_main_panels.add_click_area(0,global.view_height - 110,80,80);
		menu_main_right_arrow_id = menu_main_panels.add_click_area(global.view_width - 80,global.view_height - 110,80,80);
		menu_main_change_user_id = menu_main_panels.add_click_area(100,global.view_height - 110,global.view_width - 100,80);
		menu_main_options_id = menu_main_panels.add_click_area(0,global.view_height - 110,170,80);
		

		// Five rows of stats that cannot be selected; the text in each row comes from the font
		// drawers filled by setup.
		user_table = new ch_table(5,290,60,global)
		{
			int type_normal;
			public void on_create()
			{
				type_normal = 
						add_type(((sl_global)global).texture_manager.im_table_red_top,
						((sl_global)global).texture_manager.im_table_white_middle,
						((sl_global)global).texture_manager.im_table_white_bottom,
						((sl_global)global).texture_manager.im_table_white_single); 
			}
			// Hides every row's text first, so only rows that on_item_draw reaches this frame are
			// shown.
			public void on_clear_draws()
			{
				font_main_user_name.visible = false;
				font_main_user_stars.visible = false;
				font_main_user_slings.visible = false;
				font_main_user_deaths.visible = false;
				font_main_user_levels_completed.visible = false;
			}
			// Each row's text is centred in its row. With an item height of 60, row 2 is centred
			// at pos.y + 120 + 30 = pos.y + 150.
			public void on_item_draw(int item_id)
			{
				switch(item_id)
				{
				case 0:
					font_main_user_name.visible = true;
					font_main_user_name.draw_offset.set(pos.x + item_width/2,pos.y + item_height*item_id + item_height/2);
					break;
				case 1:
					font_main_user_stars.visible = true;
					font_main_user_stars.draw_offset.set(pos.x + item_width/2,pos.y + item_height*item_id + item_height/2);
					break;
				case 2:
					font_main_user_slings.visible = true;
					font_main_user_slings.draw_offset.set(pos.x + item_width/2,pos.y + item_height*item_id + item_height/2);
					break;
				case 3:
					font_main_user_deaths.visible = true;
					font_main_user_deaths.draw_offset.set(pos.x + item_width/2,pos.y + item_height*item_id + item_height/2);
					break;
				case 4:
					font_main_user_levels_completed.visible = true;
					font_main_user_levels_completed.draw_offset.set(pos.x + item_width/2,pos.y + item_height*item_id + item_height/2);
					break;
				}
			}
			public int get_count()  { return 5; }
			public int get_type(int item_id) {return type_normal;}
			public boolean is_selectable(int item_id) {return false;}
			public void on_submit_gl(GL10 gl)
			{
				font_main_user_name.submit_gl(gl);	
				font_main_user_stars.submit_gl(gl);
				font_main_user_slings.submit_gl(gl);
				font_main_user_deaths.submit_gl(gl);
				font_main_user_levels_completed.submit_gl(gl);
			}
		};

		// Four rows: row 0 is a header, and rows 1 to 3 open the tap minigame, the sorter minigame
		// and the full version screen.
		extras_table = new ch_table(4,290,60,global)
		{
			int type_normal;
			public void on_create()
			{
				// add_type_selectable takes a second group of four textures beyond the four used
				// for the normal look.
				type_normal = 
						add_type_selectable(((sl_global)global).texture_manager.im_table_red_top,
						((sl_global)global).texture_manager.im_table_gray_middle,
						((sl_global)global).texture_manager.im_table_gray_bottom,
						((sl_global)global).texture_manager.im_table_white_single,
						((sl_global)global).texture_manager.im_table_green_top,
						((sl_global)global).texture_manager.im_table_green_middle,
						((sl_global)global).texture_manager.im_table_green_bottom,
						((sl_global)global).texture_manager.im_table_green_single); 
			}
			public void on_clear_draws()
			{
				font_main_extras.visible = false;
				font_main_tap_minigame.visible = false;
				font_main_sorter_minigame.visible = false;
				font_main_get_full.visible = false;
			}
			public void on_item_draw(int item_id)
			{
				switch(item_id)
				{
				case 0:
					font_main_extras.visible = true;
					font_main_extras.draw_offset.set(pos.x + item_width/2,pos.y + item_height*item_id + item_height/2);
					break;
				case 1:
					font_main_tap_minigame.visible = true;
					font_main_tap_minigame.draw_offset.set(pos.x + item_width/2,pos.y + item_height*item_id + item_height/2);
					break;
				case 2:
					font_main_sorter_minigame.visible = true;
					font_main_sorter_minigame.draw_offset.set(pos.x + item_width/2,pos.y + item_height*item_id + item_height/2);
					break;
				case 3:
					font_main_get_full.visible = true;
					font_main_get_full.draw_offset.set(pos.x + item_width/2,pos.y + item_height*item_id + item_height/2);
					break;
				}
			}
			public int get_count() { return 4; }
			public int get_type(int item_id) {return type_normal;}
			public void on_item_selected(int item_id){
				switch(item_id)
				{
				// Both minigames need a loaded user; without one the user activity is launched
				// instead. The full version screen in case 3 has no such check.
				case 1:
					if(((sl_global)global).save_manager.user_loaded)
						((sl_global)global).save_manager.global.menu_manager.perform_mode_change(sl_menu_manager.MENU_TAP_ATTACK_MINIGAME);
					else
						((sl_global)global).launch_user_activity();
					break;
				case 2:
					if(((sl_global)global).save_manager.user_loaded)
						((sl_global)global).save_manager.global.menu_manager.perform_mode_change(sl_menu_manager.MENU_SORTER_MINIGAME);
					else
						((sl_global)global).launch_user_activity();
					break;
				case 3:
					((sl_global)global).menu_manager.perform_mode_change(sl_menu_manager.MENU_FULL_FEATURES);
					break;
				}	
			}
			// Only the header row is excluded from selection.
			public boolean is_selectable(int item_id) {return item_id == 0 ? false : true;}
			public void on_submit_gl(GL10 gl)
			{
				font_main_extras.submit_gl(gl);	
				font_main_tap_minigame.submit_gl(gl);
				font_main_sorter_minigame.submit_gl(gl);
				font_main_get_full.submit_gl(gl);
			}
		};

		sling_td = new ch_texture_drawer_draw_texture(1,global);
		sling_td.set_texture(global.texture_manager.im_main_menu_sling);

		sling_symbol_td = new ch_texture_drawer_draw_texture(1,global);
		sling_symbol_td.set_texture(global.texture_manager.im_sling_symbol);
		// The sling symbol is drawn at 70% opacity over the background.
		sling_symbol_td.color.set(1.0f,1.0f,1.0f,0.7f);

		// Each static-label drawer gets a count equal to the length of its text added below, such
		// as 11 for "Change User" and 4 for "PLAY". The user-stat drawers get counts and their
		// text from setup.
		font_main_change_user = new ch_font_drawer(global.texture_manager.im_font_plate,"font_metrics.cfm",11,global);
		font_main_change_user.color.set(1.0f,1.0f,1.0f,1.0f);
		font_main_change_user.h_align = 0;
		font_main_change_user.v_align = 0;

		font_main_user_name = new ch_font_drawer(global.texture_manager.im_font_plate,"font_metrics.cfm",20,global);
		font_main_user_name.color.set(1.0f,1.0f,1.0f,1.0f);
		font_main_user_name.h_align = 0;
		font_main_user_name.v_align = 0;

		font_main_user_stars = new ch_font_drawer(global.texture_manager.im_font_plate_small,"font_metrics_small.cfm",16,global);
		font_main_user_stars.color.set(0.3f,0.3f,0.3f,1.0f);
		font_main_user_stars.h_align = 0;
		font_main_user_stars.v_align = 0;

		font_main_user_slings = new ch_font_drawer(global.texture_manager.im_font_plate_small,"font_metrics_small.cfm",15,global);
		font_main_user_slings.color.set(0.3f,0.3f,0.3f,1.0f);
		font_main_user_slings.h_align = 0;
		font_main_user_slings.v_align = 0;

		font_main_user_deaths = new ch_font_drawer(global.texture_manager.im_font_plate_small,"font_metrics_small.cfm",15,global);
		font_main_user_deaths.color.set(0.3f,0.3f,0.3f,1.0f);
		font_main_user_deaths.h_align = 0;
		font_main_user_deaths.v_align = 0;

		font_main_user_levels_completed = new ch_font_drawer(global.texture_manager.im_font_plate_small,"font_metrics_small.cfm",25,global);
		font_main_user_levels_completed.color.set(0.3f,0.3f,0.3f,1.0f);
		font_main_user_levels_completed.h_align = 0;
		font_main_user_levels_completed.v_align = 0;

		font_main_extras = new ch_font_drawer(global.texture_manager.im_font_plate,"font_metrics.cfm",6,global);
		font_main_extras.color.set(1.0f,1.0f,1.0f,1.0f);
		font_main_extras.h_align = 0;
		font_main_extras.v_align = 0;

		font_main_play = new ch_font_drawer(global.texture_manager.im_font_plate,"font_metrics.cfm",4,global);
		font_main_play.color.set(1.0f,1.0f,1.0f,1.0f);
		font_main_play.h_align = 0;
		font_main_play.v_align = 0;

		font_main_options = new ch_font_drawer(global.texture_manager.im_font_plate,"font_metrics.cfm",7,global);
		font_main_options.color.set(1.0f,1.0f,1.0f,1.0f);
		font_main_options.h_align = 0;
		font_main_options.v_align = 0;

		font_main_tap_minigame = new ch_font_drawer(global.texture_manager.im_font_plate,"font_metrics.cfm",11,global);
		font_main_tap_minigame.color.set(1.0f,1.0f,1.0f,1.0f);
		font_main_tap_minigame.h_align = 0;
		font_main_tap_minigame.v_align = 0;

		font_main_sorter_minigame = new ch_font_drawer(global.texture_manager.im_font_plate,"font_metrics.cfm",7,global);
		font_main_sorter_minigame.color.set(1.0f,1.0f,1.0f,1.0f);
		font_main_sorter_minigame.h_align = 0;
		font_main_sorter_minigame.v_align = 0;

		font_main_get_full = new ch_font_drawer(global.texture_manager.im_font_plate,"font_metrics.cfm",16,global);
		font_main_get_full.color.set(1.0f,1.0f,1.0f,1.0f);
		font_main_get_full.h_align = 0;
		font_main_get_full.v_align = 0;

		// Fixed labels are added once here and never cleared; each frame only their offsets and
		// visibility change.
		font_main_change_user.add_draw(0,0, "Change User");
		font_main_extras.add_draw(0,0,"Extras");
		font_main_play.add_draw(0,0,"PLAY");
		font_main_options.add_draw(0,0,"Options");
		font_main_get_full.add_draw(0,0, "Get Full Version");
		font_main_tap_minigame.add_draw(0,0, "Tap Attack!");
		font_main_sorter_minigame.add_draw(0,0, "Sorter!");



		main_background_size = 512;
		// Finds the smallest multiple of 512 that is at least 1.5 times the view width and at
		// least the view height. For an 800 by 480 view: 512 and 1024 are below 1200, so the
		// result is 1536.
		while((main_background_size < global.view_width*1.5f) || (main_background_size < global.view_height))
			main_background_size += 512;
		back_1_td = new ch_texture_drawer_draw_texture(1,global);	
		back_1_td.set_texture(global.texture_manager.im_back_sunshine_hills);

		back_2_td = new ch_texture_drawer_draw_texture(1,global);	
		back_2_td.set_texture(global.texture_manager.im_back_city_nights);

		back_3_td = new ch_texture_drawer_draw_texture(1,global);	
		back_3_td.set_texture(global.texture_manager.im_back_perilous_dunes);


		right_arrow_td = new ch_texture_drawer_draw_texture(2,global);
		right_arrow_td.set_texture(global.texture_manager.im_right_arrow);
		right_arrow_td.color.set(1,1,1,0.5f);

		left_arrow_td = new ch_texture_drawer_draw_texture(2,global);
		left_arrow_td.set_texture(global.texture_manager.im_left_arrow);
		left_arrow_td.color.set(1,1,1,0.5f);

		// The three-patch bar keeps the texture ends at 38 and 93 and stretches the middle.
		// Coordinates must be rebuilt after both ends are set.
		menubar_td = new ch_texture_threepatch_drawer(4,global);
		menubar_td.set_texture(global.texture_manager.im_menu_bar);
		menubar_td.left_end = 38;
		menubar_td.right_end = 93;
		menubar_td.constuct_texture_coordinates();
	}

	/**
	 * Rebuilds the five user-stat strings from the current save and level data, or puts a dash in
	 * each when no user is loaded.
	 */
	public void setup()
	{
		font_main_user_name.clear_draws();
		font_main_user_stars.clear_draws();
		font_main_user_slings.clear_draws();
		font_main_user_deaths.clear_draws();
		font_main_user_levels_completed.clear_draws();
		if(global.save_manager.user_loaded)
		{
			font_main_user_name.add_draw(0,0,global.save_manager.current_user);
			// The star maximum is four per level; with 10 levels and 23 stars the text is "Stars:
			// 23/40".
			font_main_user_stars.add_draw(0,0,"Stars: " + global.level_manager.nb_total_stars + "/" + (global.level_manager.nb_total_levels*4));
			font_main_user_slings.add_draw(0,0,"Slings: " + global.save_manager.nb_total_slings);
			font_main_user_deaths.add_draw(0,0,"Deaths: " + global.save_manager.nb_total_deaths);
			font_main_user_levels_completed.add_draw(0,0,"Levels Completed: " + global.level_manager.nb_levels_completed + "/" + global.level_manager.nb_total_levels);
		}
		else
		{
			font_main_user_name.add_draw(0,0,"-");
			font_main_user_stars.add_draw(0,0,"-");
			font_main_user_slings.add_draw(0,0,"-");
			font_main_user_deaths.add_draw(0,0,"-");
			font_main_user_levels_completed.add_draw(0,0,"-");
		}
		// Drops any press still pending when the menu is entered, so it is not acted on here.
		menu_main_panels.cancel_clicks();
	}
	
	/**
	 * Advances scrolling and tap handling; through on_update this also updates both tables.
	 */
	public void update()
	{
		menu_main_panels.update();
	}
	/**
	 * Empties the sprite queues filled during the previous frame; without this the draws added
	 * each frame would pile up.
	 */
	private void clear_draws()
	{
		back_1_td.clear_draws();
		back_2_td.clear_draws();
		back_3_td.clear_draws();
		left_arrow_td.clear_draws();
		right_arrow_td.clear_draws();
		menubar_td.clear_draws();
		sling_td.clear_draws();
		sling_symbol_td.clear_draws();
	}
	public void draw()
	{
		clear_draws();


		// back_alpha ranges over the scroll in view widths: about 0 on the left panel, 1 on the
		// centre and 2 on the right.
		float back_alpha = menu_main_panels.screen_pos/global.view_width;
		// Parallax: the background slides from x 0 to -(size - view width) across the full scroll.
		// With size 1536 and width 800, halfway gives -368.
		float bpx = -(main_background_size - global.view_width)*menu_main_panels.position_fraction;
		float bpy = (global.view_height)/2 - main_background_size/2;
		back_2_td.color.set(1,1,1,1);
		back_2_td.add_draw(bpx,bpy,main_background_size,main_background_size);
		// back_2 is always drawn fully opaque, and the hills fade in over it to the left. At
		// back_alpha 0.25 back_1 gets alpha 0.75; at exactly 1 only back_2 shows.
		if(back_alpha < 1)
		{
			back_1_td.color.set(1,1,1,Math.max(0,1 - back_alpha));
			back_1_td.add_draw(bpx,bpy,main_background_size,main_background_size);
		}
		// The dunes fade in over back_2 to the right; the alpha is capped at 1 in case the scroll
		// overshoots.
		if(back_alpha > 1)
		{
			back_3_td.color.set(1,1,1,Math.min(1,back_alpha - 1));
			back_3_td.add_draw(bpx,bpy,main_background_size,main_background_size);
		}



		// Runs on_panel_draw for each visible panel, which queues the sprites and moves the text
		// cleared above.
		menu_main_panels.draw();

	}
	/**
	 * Submission order sets layering. back_2 goes first so the fading backgrounds blend over it,
	 * and the sling art follows under normal blending. The bar, arrows, labels and then the tables
	 * go last under BLEND_ONE.
	 */
	public void submit_gl(GL10 gl)
	{
		global.set_blend_mode(ch_global.BLEND_NORMAL, gl);
		back_2_td.submit_gl(gl);
		back_1_td.submit_gl(gl);
		back_3_td.submit_gl(gl);
		sling_td.submit_gl(gl);
		sling_symbol_td.submit_gl(gl);
		
		global.set_blend_mode(ch_global.BLEND_ONE, gl);
		menubar_td.submit_gl(gl);
		right_arrow_td.submit_gl(gl);
		left_arrow_td.submit_gl(gl);
		font_main_play.submit_gl(gl);
		font_main_options.submit_gl(gl);
		font_main_change_user.submit_gl(gl);
		// Renders both tables and their row text through on_submit_gl, on top of everything else.
		menu_main_panels.submit_gl(gl);
	}
}
