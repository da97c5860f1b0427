/*
 * Builds the level-select screen for the currently chosen world: a scrolling list of per-level
 * tables drawn over that world's background, with a back button in the top-left corner. The
 * constructor makes a pool of tables sized to the largest world's level count and wires the list's
 * callbacks so each list item positions, updates and draws the table with the same index. setup()
 * reads the current world number, sets the item count and reloads every table from saved level
 * data, so it must run before the screen is shown for a world. update() feeds input to the back
 * area and the list, draw() queues geometry into batched drawers, and submit_gl() sends those
 * batches to OpenGL in a fixed order with blend-mode switches.
 */
package com.belbevan.sling;

import com.belbevan.charcol.ch_area_click;
import com.belbevan.charcol.ch_font_drawer;
import com.belbevan.charcol.ch_global;
import com.belbevan.charcol.ch_item_list;
import com.belbevan.charcol.ch_math;
import com.belbevan.charcol.ch_string;
import com.belbevan.charcol.ch_table;
import com.belbevan.charcol.ch_texture_drawer_draw_texture;
import com.belbevan.charcol.ch_texture_threepatch_drawer;

import javax.microedition.khronos.opengles.GL10;

public class sl_menu_level_chooser
{
	sl_global global;
	
	/**
	 * Public because each sl_level_table reaches back through the menu manager to read its bounds
	 * for touch checks and to notify it when a table's height changes.
	 */
	public ch_item_list menu_levels_items;
	private ch_area_click menu_area_ac;
	private int menu_area_back_id;
	
	private ch_texture_drawer_draw_texture back_w1_td;
	private ch_texture_drawer_draw_texture back_w2_td;
	private ch_texture_drawer_draw_texture back_w3_td;
	private ch_texture_drawer_draw_texture back_w4_td;
	private ch_texture_drawer_draw_texture back_w5_td;

	private ch_texture_drawer_draw_texture right_arrow_td;
	private ch_texture_drawer_draw_texture left_arrow_td;
	
	private ch_texture_threepatch_drawer menubar_td;
		
	private ch_texture_drawer_draw_texture level_select_completed_icon_td;
	private ch_texture_drawer_draw_texture level_select_time_icon_td;
	private ch_texture_drawer_draw_texture level_select_sling_icon_td;
	private ch_texture_drawer_draw_texture level_select_gate_icon_td;
	
	private ch_font_drawer font_w1_name;
	private ch_font_drawer font_w2_name;
	private ch_font_drawer font_w3_name;
	private ch_font_drawer font_w4_name;
	private ch_font_drawer font_w5_name;
	private ch_font_drawer font_level_numbers;
	private ch_font_drawer font_level_details;
	/**
	 * Side length of the square background image, kept a multiple of 512 and large enough to cover
	 * the view; see the loop at the end of the constructor.
	 */
	private float main_background_size;
	
	/**
	 * Largest level count of the five worlds; also the length of tables, so one table exists for
	 * each level index in any world.
	 */
	int max_nb_items;
	sl_level_table[] tables;
	
	/**
	 * Scratch string shared by every table's setup(); each use sets nb_decimal_places first
	 * because the previous setting carries over between uses.
	 */
	ch_string constructor_string = new ch_string(10);
	
	public sl_menu_level_chooser(sl_global g)
	{
		global = g;
		// Nested max of the five world level counts, e.g. worlds with 20, 15, 25, 10 and 18 levels
		// give 25.
		max_nb_items = ch_math.max(ch_math.max(ch_math.max(ch_math.max(global.level_manager.nb_world1_levels,global.level_manager.nb_world2_levels),global.level_manager.nb_world3_levels),global.level_manager.nb_world4_levels),global.level_manager.nb_world5_levels);
		// Table i always shows level i of whichever world is current, so the same pool is reused
		// when the world changes.
		tables = new sl_level_table[max_nb_items];		
		for(int i = 0; i < max_nb_items; i++)
		{
			tables[i] = new sl_level_table(i,global);
		}
		menu_levels_items = new ch_item_list(global)
		{
			@Override
			public void on_create()
			{				
			}

			@Override
			public void on_item_click(int x, int y, int id)
			{
			}

			@Override
			public void on_predraw(int x, int y) 
			{
				// Hides every table before the list draws; only tables whose items are drawn in
				// on_item_draw are flagged visible again this pass.
				for(int i = 0; i < max_nb_items; i++)
				{
					tables[i].visible = false;
				}
			}

			@Override
			public void on_item_draw(int x, int y, int id)
			{
				// Ignores list ids that have no table in the pool.
				if(id < 0 || id >= max_nb_items)
				{
					return;
				}				
				// The list supplies the item's screen position; the table is moved there before it
				// updates and draws so its rows follow scrolling.
				tables[id].pos.x = x;
				tables[id].pos.y = y;
				tables[id].update();
				tables[id].draw();
				tables[id].visible = true;
			}

			@Override
			public void on_view_range_changed() 
			{
				
			}
			
			@Override
			public int get_item_height(int id)
			{
				// Item height is the table's own height plus 20 px of spacing, e.g. 140 if
				// get_total_height returns 120; it changes when a table expands or collapses,
				// which is why those toggles notify the list.
				return tables[id].get_total_height()+20;
			}
			
			@Override
			public void on_movement()
			{
				// Cancels pending clicks on every table when the list moves, so a touch that
				// turned into scrolling does not finish as a row selection.
				for(int i = 0; i < max_nb_items; i++)
				{
					tables[i].cancel_clicks();
				}
			}
		};		
		// The list starts 80 px below the top and fills the rest of the view height.
		menu_levels_items.pos.y = 80;
		menu_levels_items.dim.y = global.view_height-80;
		// Centres the 290 px wide tables: with a view width of 800 the list starts at 400-145 =
		// 255 and the tables span 255 to 545.
		menu_levels_items.pos.x = (global.view_width/2)-145;
		// A single click area, used only for the back button.
		menu_area_ac = new ch_area_click(1,global)
		{
			@Override
			protected void on_click(int id)
			{
				if(id == menu_area_back_id)
				{
					// Crossfades to the menu song and returns to the world chooser.
					sl_menu_level_chooser.this.global.sound_manager.fade_to_sound(sl_menu_level_chooser.this.global.sound_manager.get_menu_song());
					sl_menu_level_chooser.this.global.menu_manager.perform_mode_change(sl_menu_manager.MENU_WORLD_CHOOSER);
				}
			}
		};
		// 80x80 region at the top-left corner, covering the left arrow drawn at (16,26) in draw().
		menu_area_back_id  = menu_area_ac.add_click_area(0, 0, 80, 80);
		
		// One background drawer per world, each holding a single draw; draw() fills only the
		// current world's.
		back_w1_td = new ch_texture_drawer_draw_texture(1,global);
		back_w1_td.set_texture(global.texture_manager.im_back_sunshine_hills);
		back_w2_td = new ch_texture_drawer_draw_texture(1,global);
		back_w2_td.set_texture(global.texture_manager.im_back_city_nights);
		back_w3_td = new ch_texture_drawer_draw_texture(1,global);
		back_w3_td.set_texture(global.texture_manager.im_back_perilous_dunes);
		back_w4_td = new ch_texture_drawer_draw_texture(1,global);
		back_w4_td.set_texture(global.texture_manager.im_back_paradise_island);
		back_w5_td = new ch_texture_drawer_draw_texture(1,global);
		back_w5_td.set_texture(global.texture_manager.im_back_lost_galaxy);
		
		right_arrow_td = new ch_texture_drawer_draw_texture(2,global);
		right_arrow_td.set_texture(global.texture_manager.im_right_arrow);
		// Both arrows are drawn at half alpha.
		right_arrow_td.color.set(1,1,1,0.5f);
		left_arrow_td = new ch_texture_drawer_draw_texture(2,global);
		left_arrow_td.set_texture(global.texture_manager.im_left_arrow);
		left_arrow_td.color.set(1,1,1,0.5f);
		// Number of 60 px items the list reports it can draw at once; it sizes the shared icon
		// drawers below and, times three characters, the level number font.
		int max_nb_level_items_in_screen_at_once = menu_levels_items.get_max_item_draws(60);
		
		
		// Three-patch menu bar holding up to four draws; left_end and right_end must be set before
		// the texture coordinates are built from them.
		menubar_td = new ch_texture_threepatch_drawer(4,global);
		menubar_td.set_texture(global.texture_manager.im_menu_bar);
		menubar_td.left_end = 38;
		menubar_td.right_end = 93;
		menubar_td.constuct_texture_coordinates();
		
		level_select_completed_icon_td = new ch_texture_drawer_draw_texture(max_nb_level_items_in_screen_at_once,global);
		level_select_completed_icon_td.set_texture(global.texture_manager.im_icon_completed);
		level_select_time_icon_td = new ch_texture_drawer_draw_texture(max_nb_level_items_in_screen_at_once,global);
		level_select_time_icon_td.set_texture(global.texture_manager.im_icon_time);
		level_select_sling_icon_td = new ch_texture_drawer_draw_texture(max_nb_level_items_in_screen_at_once,global);
		level_select_sling_icon_td.set_texture(global.texture_manager.im_icon_sling);
		level_select_gate_icon_td = new ch_texture_drawer_draw_texture(max_nb_level_items_in_screen_at_once,global);
		level_select_gate_icon_td.set_texture(global.texture_manager.im_icon_gate);
		
		// The third argument matches each world name's character count: "Sunshine Hills" and
		// "Perilous Dunes" are 14, "City Nights" and "Lost Galaxy" 11, "Paradise Island" 15.
		font_w1_name = new ch_font_drawer(global.texture_manager.im_font_plate,"font_metrics.cfm",14,global);
		font_w1_name.color.set(1, 1, 1, 1);
		font_w1_name.h_align = 0;
		font_w1_name.v_align = 0;
		font_w2_name = new ch_font_drawer(global.texture_manager.im_font_plate,"font_metrics.cfm",11,global);
		font_w2_name.color.set(1, 1, 1, 1);
		font_w2_name.h_align = 0;
		font_w2_name.v_align = 0;
		font_w3_name = new ch_font_drawer(global.texture_manager.im_font_plate,"font_metrics.cfm",14,global);
		font_w3_name.color.set(1, 1, 1, 1);
		font_w3_name.h_align = 0;
		font_w3_name.v_align = 0;
		font_w4_name = new ch_font_drawer(global.texture_manager.im_font_plate,"font_metrics.cfm",15,global);
		font_w4_name.color.set(1, 1, 1, 1);
		font_w4_name.h_align = 0;
		font_w4_name.v_align = 0;
		font_w5_name = new ch_font_drawer(global.texture_manager.im_font_plate,"font_metrics.cfm",11,global);
		font_w5_name.color.set(1, 1, 1, 1);
		font_w5_name.h_align = 0;
		font_w5_name.v_align = 0;
		font_level_numbers = new ch_font_drawer(global.texture_manager.im_font_plate,"font_metrics.cfm",max_nb_level_items_in_screen_at_once*3,global);
		font_level_numbers.color.set(0.15f,0.15f,0.15f,1);
		font_level_numbers.h_align = 1;
		font_level_numbers.v_align = 0;
		font_level_details = new ch_font_drawer(global.texture_manager.im_font_plate_small,"font_metrics_small.cfm",40,global);
		font_level_details.color.set(1,1,1,1);
		font_level_details.h_align = 1;
		font_level_details.v_align = 0;
		
		// Names are laid out once here at the origin; draw() only moves them with draw_offset and
		// toggles visibility, and clear_draws() hides rather than clears them.
		font_w1_name.add_draw(0, 0, "Sunshine Hills");
		font_w2_name.add_draw(0, 0, "City Nights");
		font_w3_name.add_draw(0, 0, "Perilous Dunes");
		font_w4_name.add_draw(0, 0, "Paradise Island");
		font_w5_name.add_draw(0, 0, "Lost Galaxy");
		
		// Grows in steps of 512 until the square is at least 1.5 times the view width and at least
		// the view height, e.g. 800x480 gives 512, 1024, then 1536, which stops since 1536 >= 1200
		// and >= 480.
		main_background_size = 512;
		while(main_background_size < global.view_width*1.5f || main_background_size < global.view_height)
		{
			main_background_size+=512;
		}
		
	}
	
	public void setup()
	{
		//depending on world, setup the options accordingly.
		switch(global.menu_manager.menu_current_world_number)
		{
			// Every case sets the same white colours and differs only in the level count taken for
			// that world; a world number outside 0 to 4 leaves the previous item count in place.
			case 0:
			{
				level_select_completed_icon_td.color.set(1, 1, 1, 1);
				level_select_time_icon_td.color.set(1, 1, 1, 1);
				level_select_sling_icon_td.color.set(1, 1, 1, 1);
				level_select_gate_icon_td.color.set(1, 1, 1, 1);
				font_level_numbers.color.set(1,1,1,1);
				menu_levels_items.set_number_of_items(global.level_manager.nb_world1_levels);
				break;
			}
			case 1:
			{
				level_select_completed_icon_td.color.set(1, 1, 1, 1);
				level_select_time_icon_td.color.set(1, 1, 1, 1);
				level_select_sling_icon_td.color.set(1, 1, 1, 1);
				level_select_gate_icon_td.color.set(1, 1, 1, 1);
				font_level_numbers.color.set(1,1,1,1);
				menu_levels_items.set_number_of_items(global.level_manager.nb_world2_levels);
				break;
			}
			case 2:
			{
				level_select_completed_icon_td.color.set(1, 1, 1, 1);
				level_select_time_icon_td.color.set(1, 1, 1, 1);
				level_select_sling_icon_td.color.set(1, 1, 1, 1);
				level_select_gate_icon_td.color.set(1, 1, 1, 1);
				font_level_numbers.color.set(1,1,1,1);
				menu_levels_items.set_number_of_items(global.level_manager.nb_world3_levels);
				break;
			}
			case 3:
			{
				level_select_completed_icon_td.color.set(1, 1, 1, 1);
				level_select_time_icon_td.color.set(1, 1, 1, 1);
				level_select_sling_icon_td.color.set(1, 1, 1, 1);
				level_select_gate_icon_td.color.set(1, 1, 1, 1);
				font_level_numbers.color.set(1,1,1,1);
				menu_levels_items.set_number_of_items(global.level_manager.nb_world4_levels);
				break;
			}
			case 4:
			{
				level_select_completed_icon_td.color.set(1, 1, 1, 1);
				level_select_time_icon_td.color.set(1, 1, 1, 1);
				level_select_sling_icon_td.color.set(1, 1, 1, 1);
				level_select_gate_icon_td.color.set(1, 1, 1, 1);
				font_level_numbers.color.set(1,1,1,1);
				menu_levels_items.set_number_of_items(global.level_manager.nb_world5_levels);
				break;
			}
		}
		//setup the tables in this widget list view
		for(int i = 0; i < max_nb_items; i++)
		{
			// Every table in the pool reloads its stats and stars, not only those within the
			// current world's level count.
			tables[i].setup();
		}
		
		// Notifies the list after the tables are reloaded so item heights are measured again, then
		// drops clicks left over from the previous screen on both the list and the back area.
		menu_levels_items.notify_data_changed();
		menu_levels_items.clear_clicks();
		menu_area_ac.cancel_clicks();
	}
		
	public void update()
	{
		menu_area_ac.update();
		menu_levels_items.update();
	}
	
	/**
	 * Empties the per-frame batches; the world name fonts keep their text and are only hidden,
	 * since their text never changes.
	 */
	public void clear_draws()
	{
		back_w1_td.clear_draws();
		back_w2_td.clear_draws();
		back_w3_td.clear_draws();
		back_w4_td.clear_draws();
		back_w5_td.clear_draws();
		menubar_td.clear_draws();
		left_arrow_td.clear_draws();
		font_w1_name.visible = false;
		font_w2_name.visible = false;
		font_w3_name.visible = false;
		font_w4_name.visible = false;
		font_w5_name.visible = false;
	}
	
	public void draw()
	{
		// Clearing first stops draws from piling up across repeated draw() calls.
		clear_draws();
		
		// Centres the background square on the view, e.g. 800x480 with size 1536 gives bpx = -368
		// and bpy = 240-768 = -528.
		float bpx = -(main_background_size-global.view_width)/2;		
		float bpy = (global.view_height/2)-(main_background_size/2.0f);
		//set background depending on world		
		switch(global.menu_manager.menu_current_world_number)
		{
			case 0:
			{
				back_w1_td.color.set(1,1,1,1);
				back_w1_td.add_draw(bpx, bpy, main_background_size, main_background_size);				
				// The world name sits near the right edge at y 38, over the right-hand menu bar
				// drawn below.
				font_w1_name.draw_offset.set(global.view_width-105,38);
				font_w1_name.visible = true;
				break;
			}
			case 1:
			{
				back_w2_td.color.set(1,1,1,1);
				back_w2_td.add_draw(bpx, bpy, main_background_size, main_background_size);
				font_w2_name.draw_offset.set(global.view_width-105,38);
				font_w2_name.visible = true;
				break;
			}
			case 2:
			{
				back_w3_td.color.set(1,1,1,1);
				back_w3_td.add_draw(bpx, bpy, main_background_size, main_background_size);
				font_w3_name.draw_offset.set(global.view_width-105,38);
				font_w3_name.visible = true;
				break;
			}
			case 3:
			{
				back_w4_td.color.set(1,1,1,1);
				back_w4_td.add_draw(bpx, bpy, main_background_size, main_background_size);
				font_w4_name.draw_offset.set(global.view_width-105,38);
				font_w4_name.visible = true;
				break;
			}
			case 4:
			{
				back_w5_td.color.set(1,1,1,1);
				back_w5_td.add_draw(bpx, bpy, main_background_size, main_background_size);
				font_w5_name.draw_offset.set(global.view_width-105,38);
				font_w5_name.visible = true;
				break;
			}
		}
		// Left arrow at (16,26), inside the 80x80 back click area.
		left_arrow_td.add_draw(16, 26);
		
		// The left bar starts 80 px off-screen and the right bar runs 80 px past the right edge,
		// so only one rounded end of each shows.
		menubar_td.add_draw(-80,0,160,128);
		menubar_td.add_draw(global.view_width-220,0,300,128);
		
		// Drawing the list drives the on_predraw and on_item_draw callbacks above, which position
		// and draw the visible tables.
		menu_levels_items.draw();
				
	}
	
	public void submit_gl(GL10 gl)
	{
		// Backgrounds go first with normal blending so they sit under everything; the UI after
		// them uses BLEND_ONE.
		global.set_blend_mode(ch_global.BLEND_NORMAL,gl);
		
		back_w1_td.submit_gl(gl);
		back_w2_td.submit_gl(gl);
		back_w3_td.submit_gl(gl);
		back_w4_td.submit_gl(gl);
		back_w5_td.submit_gl(gl);
		
		global.set_blend_mode(ch_global.BLEND_ONE,gl);
		
		menubar_td.submit_gl(gl);
		left_arrow_td.submit_gl(gl);
		font_w1_name.submit_gl(gl);
		font_w2_name.submit_gl(gl);
		font_w3_name.submit_gl(gl);
		font_w4_name.submit_gl(gl);
		font_w5_name.submit_gl(gl);
		
		// The shared level icons, fonts and all tables are submitted between the list's start and
		// end calls.
		menu_levels_items.start_submit_gl(gl);
		level_select_completed_icon_td.submit_gl(gl);
		level_select_time_icon_td.submit_gl(gl);
		level_select_sling_icon_td.submit_gl(gl);
		level_select_gate_icon_td.submit_gl(gl);
		font_level_numbers.submit_gl(gl);
		font_level_details.submit_gl(gl);
		
		for(int i = 0; i < max_nb_items; i++)
		{
			tables[i].submit_gl(gl);
		}
		menu_levels_items.end_submit_gl(gl);
	}
	
	/**
	 * One level's card as a table of 60 px rows: collapsed it has 2 rows (header, Play), expanded
	 * 6 (header, completed, time, slings, gates, Play). Tapping the header toggles between them
	 * and tapping the last row starts the level.
	 */
	private class sl_level_table extends ch_table
	{
		/**
		 * Shown in place of a best result whose saved value is -1.
		 */
		private final static String NO_VALUE = "-";
		
		/**
		 * Current row count, always 2 (collapsed) or 6 (expanded).
		 */
		int item_count;
		
		int table_type_normal;
		
		int level_id;
		
		//Draws
		ch_texture_drawer_draw_texture star_empty_td;
		ch_texture_drawer_draw_texture star_full_td;
		ch_texture_drawer_draw_texture header_star_empty_td;
		ch_texture_drawer_draw_texture header_star_full_td;
		
		ch_texture_drawer_draw_texture completed_icon_td;
		ch_texture_drawer_draw_texture time_icon_td;
		ch_texture_drawer_draw_texture sling_icon_td;
		ch_texture_drawer_draw_texture gate_icon_td;
		
		ch_font_drawer font_title;
		ch_font_drawer font_time;
		ch_font_drawer font_nb_slings;
		ch_font_drawer font_nb_gates;
		
		ch_font_drawer font_star_time;
		ch_font_drawer font_star_nb_slings;
		ch_font_drawer font_star_nb_gates;
		
		ch_font_drawer font_play;
			
		public sl_level_table(int lev_id, ch_global g)
		{
			// Up to 6 rows, 290 px wide and 60 px tall each; the 290 matches the 145 px half-width
			// used to centre the list.
			super(6,290,60,g);		
			level_id = lev_id;
						
			//construct all draws
			//stars
			star_empty_td = new ch_texture_drawer_draw_texture(4,global);
			// global is cast to sl_global to reach the game's texture manager.
			star_empty_td.set_texture(((sl_global)global).texture_manager.im_star_faint);
			star_full_td = new ch_texture_drawer_draw_texture(4,global);
			star_full_td.set_texture(((sl_global)global).texture_manager.im_star_full);
			header_star_empty_td = new ch_texture_drawer_draw_texture(4,global);
			header_star_empty_td.set_texture(((sl_global)global).texture_manager.im_star_faint);
			header_star_full_td = new ch_texture_drawer_draw_texture(4,global);
			header_star_full_td.set_texture(((sl_global)global).texture_manager.im_star_full);
			//icons
			completed_icon_td = new ch_texture_drawer_draw_texture(1,global);
			completed_icon_td.set_texture(((sl_global)global).texture_manager.im_icon_completed);
			// The four row icons are drawn in dark grey.
			completed_icon_td.color.set(0.3f,0.3f,0.3f,1);
			time_icon_td = new ch_texture_drawer_draw_texture(1,global);
			time_icon_td.set_texture(((sl_global)global).texture_manager.im_icon_time);
			time_icon_td.color.set(0.3f,0.3f,0.3f,1);
			sling_icon_td = new ch_texture_drawer_draw_texture(1,global);
			sling_icon_td.set_texture(((sl_global)global).texture_manager.im_icon_sling);
			sling_icon_td.color.set(0.3f,0.3f,0.3f,1);
			gate_icon_td = new ch_texture_drawer_draw_texture(1,global);
			gate_icon_td.set_texture(((sl_global)global).texture_manager.im_icon_gate);
			gate_icon_td.color.set(0.3f,0.3f,0.3f,1);
			//texts
			font_title = new ch_font_drawer(((sl_global)global).texture_manager.im_font_plate,"font_metrics.cfm",21,global);
			font_title.h_align = 0;
			font_title.v_align = 0;
			font_time = new ch_font_drawer(((sl_global)global).texture_manager.im_font_plate,"font_metrics.cfm",10,global);
			font_time.h_align = 0;
			font_time.v_align = 0;			
			font_time.color.set(0.3f,0.3f,0.3f,1);
			font_nb_slings = new ch_font_drawer(((sl_global)global).texture_manager.im_font_plate,"font_metrics.cfm",5,global);
			font_nb_slings.h_align = 0;
			font_nb_slings.v_align = 0;
			font_nb_slings.color.set(0.3f,0.3f,0.3f,1);
			font_nb_gates = new ch_font_drawer(((sl_global)global).texture_manager.im_font_plate,"font_metrics.cfm",4,global);
			font_nb_gates.h_align = 0;
			font_nb_gates.v_align = 0;
			font_nb_gates.color.set(0.3f,0.3f,0.3f,1);
			font_star_time = new ch_font_drawer(((sl_global)global).texture_manager.im_font_plate,"font_metrics.cfm",8,global);
			font_star_time.h_align = 0;
			font_star_time.v_align = 0;			
			font_star_time.color.set(0.3f,0.3f,0.3f,1);
			font_star_nb_slings = new ch_font_drawer(((sl_global)global).texture_manager.im_font_plate,"font_metrics.cfm",4,global);
			font_star_nb_slings.h_align = 0;
			font_star_nb_slings.v_align = 0;
			font_star_nb_slings.color.set(0.3f,0.3f,0.3f,1);
			font_star_nb_gates = new ch_font_drawer(((sl_global)global).texture_manager.im_font_plate,"font_metrics.cfm",4,global);
			font_star_nb_gates.h_align = 0;
			font_star_nb_gates.v_align = 0;
			font_star_nb_gates.color.set(0.3f,0.3f,0.3f,1);			
			font_play = new ch_font_drawer(((sl_global)global).texture_manager.im_font_plate,"font_metrics.cfm",4,global);
			font_play.h_align = 0;
			font_play.v_align = 0;
			// "Play" is laid out once; on_item_draw only moves it to whichever row is last.
			font_play.add_draw(0,0,"Play");
					
			// Icons sit at row centres, item_height*(2k+1)/2 for row k, shifted up by a few
			// pixels; with 60 px rows the y values are 80, 140, 198 and 257, relative to the table
			// position applied later through draw_offset.
			completed_icon_td.add_draw(20,item_height*3/2-10);
			time_icon_td.add_draw(20,item_height*5/2-10);
			sling_icon_td.add_draw(20,item_height*7/2-12);
			gate_icon_td.add_draw(20,item_height*9/2-13);
						
			// Title is the 1-based level number, so level_id 0 shows "1".
			font_title.add_draw(0,0,String.valueOf(level_id+1));
		}
		
		public sl_level_table(int maxNumberOfItems, int widthOfItem, int heightOfItem,ch_global g)
		{
			super(maxNumberOfItems, widthOfItem, heightOfItem,g);			
		}

		/**
		 * Registers one selectable row type whose normal look uses the gray/white segments and
		 * whose selected look uses the green ones, then starts collapsed.
		 */
		@Override
		public void on_create()
		{
			//construct the table types
			table_type_normal = add_type_selectable
					(
							((sl_global)global).texture_manager.im_table_gray_top,
							((sl_global)global).texture_manager.im_table_white_middle,
							((sl_global)global).texture_manager.im_table_gray_bottom,
							((sl_global)global).texture_manager.im_table_gray_single,
							
							((sl_global)global).texture_manager.im_table_green_top,
							((sl_global)global).texture_manager.im_table_green_middle,
							((sl_global)global).texture_manager.im_table_green_bottom,
							((sl_global)global).texture_manager.im_table_green_single
					);
			
			item_count = 2;
		}
		
		@Override
		public void on_item_selected(int item_id)
		{
			// Ignores selections when the touch lies outside the list's area, so rows scrolled
			// outside it cannot be triggered.
			if(!global.touch.pos.in_rectangle(((sl_global)global).menu_manager.menu_level_chooser.menu_levels_items.pos, ((sl_global)global).menu_manager.menu_level_chooser.menu_levels_items.dim))
			{
				return;
			}
						
			// The last row is Play in both states: row 1 when collapsed, row 5 when expanded.
			if(item_id == item_count-1)
			{
				((sl_global)global).game_manager.start_level(((sl_global)global).menu_manager.menu_current_world_number, level_id);
			}
			// Header tap toggles 2 and 6 rows; both this table and the outer list are notified
			// because the table's height, and so the list's item height, changes.
			if(item_id == 0)
			{				
				if(item_count == 2)
				{
					item_count = 6;
				}
				else
				{
					item_count = 2;
				}
				notify_data_changed();
				((sl_global)global).menu_manager.menu_level_chooser.menu_levels_items.notify_data_changed();
			}
		}

		@Override
		public int get_count()
		{
			return item_count;
		}

		@Override
		public int get_type(int item_id)
		{
			return table_type_normal;
		}

		@Override
		public boolean is_selectable(int item_id)
		{
			// Every row can be selected; selecting a stat row only changes which values
			// on_item_draw shows.
			return true;
		}

		@Override
		public void on_clear_draws() 
		{
			// Hides all of this table's drawers; on_item_draw turns on only those belonging to
			// rows drawn this pass.
			font_title.visible = false;
			font_time.visible = false;
			font_nb_slings.visible = false;
			font_nb_gates.visible = false;
			font_star_time.visible = false;
			font_star_nb_slings.visible = false;
			font_star_nb_gates.visible = false;
			completed_icon_td.visible = false;
			time_icon_td.visible = false;
			sling_icon_td.visible = false;
			gate_icon_td.visible = false;
			star_empty_td.visible = false;
			star_full_td.visible = false;
			header_star_empty_td.visible = false;
			header_star_full_td.visible = false;
			font_play.visible = false;
		}
		
		@Override
		public void on_item_draw(int item_id) 
		{
			// Header row: the title sits 45 px in, centred on row 0. The header's summary stars
			// show only when collapsed, since the expanded rows show their own stars.
			if(item_id == 0)
			{
				font_title.visible = true;
				font_title.draw_offset.set(pos.x+45,pos.y+item_height/2);
				if(item_count == 2)
				{
					header_star_empty_td.visible = true;
					header_star_full_td.visible = true;
					header_star_empty_td.draw_offset.set(pos);
					header_star_full_td.draw_offset.set(pos);
				}
			}
			if(item_count == 6)
			{
				// When one of the stat rows 1 to 4 is selected, the rows show the star targets
				// instead of the best results, e.g. selecting the time row swaps the best time for
				// the time needed for its star.
				if(selected_item == 1 || selected_item == 2 || selected_item == 3 || selected_item == 4)
				{
					if(item_id == 1)
					{
						completed_icon_td.visible = true;
						// Icon and star draws were added in table-local coordinates, so setting
						// draw_offset to the table position moves them with the table.
						completed_icon_td.draw_offset.set(pos);
						star_empty_td.visible = true;
						star_full_td.visible = true;
						star_empty_td.draw_offset.set(pos);
						star_full_td.draw_offset.set(pos);
					}
					if(item_id == 2)
					{
						font_star_time.visible = true;
						// Value text is placed at the table's horizontal middle and the row's
						// vertical centre, e.g. row 2 at 60*5/2 = 150 px down.
						font_star_time.draw_offset.set(pos.x + item_width/2,pos.y+item_height*5/2);
						time_icon_td.visible = true;
						time_icon_td.draw_offset.set(pos);
					}
					if(item_id == 3)
					{
						font_star_nb_slings.visible = true;
						font_star_nb_slings.draw_offset.set(pos.x+item_width/2,pos.y+item_height*7/2);
						sling_icon_td.visible = true;
						sling_icon_td.draw_offset.set(pos);
					}
					if(item_id == 4)
					{
						font_star_nb_gates.visible = true;
						font_star_nb_gates.draw_offset.set(pos.x+item_width/2,pos.y+item_height*9/2);
						gate_icon_td.visible = true;
						gate_icon_td.draw_offset.set(pos);
					}
				}
				else
				{
					if(item_id == 1)
					{
						completed_icon_td.visible = true;
						completed_icon_td.draw_offset.set(pos);
						star_empty_td.visible = true;
						star_full_td.visible = true;
						star_empty_td.draw_offset.set(pos);
						star_full_td.draw_offset.set(pos);
					}
					if(item_id == 2)
					{
						font_time.visible = true;
						font_time.draw_offset.set(pos.x + item_width/2,pos.y+item_height*5/2);
						time_icon_td.visible = true;
						time_icon_td.draw_offset.set(pos);
					}
					if(item_id == 3)
					{
						font_nb_slings.visible = true;
						font_nb_slings.draw_offset.set(pos.x+item_width/2,pos.y+item_height*7/2);
						sling_icon_td.visible = true;
						sling_icon_td.draw_offset.set(pos);
					}
					if(item_id == 4)
					{
						font_nb_gates.visible = true;
						font_nb_gates.draw_offset.set(pos.x+item_width/2,pos.y+item_height*9/2);
						gate_icon_td.visible = true;
						gate_icon_td.draw_offset.set(pos);
					}
				}
				// Play on the last expanded row, centred at 60*11/2 = 330 px down.
				if(item_id == 5)
				{
					font_play.visible = true;
					font_play.draw_offset.set(pos.x+item_width/2,pos.y+item_height*11/2);
				}
			}
			else
			{
				// Collapsed: Play on row 1, centred at 60*3/2 = 90 px down.
				if(item_id == 1)
				{
					font_play.visible = true;
					font_play.draw_offset.set(pos.x+item_width/2,pos.y+item_height*3/2);
				}
			}
		}

		@Override
		public void on_submit_gl(GL10 gl) 
		{
			font_title.submit_gl(gl);
			font_time.submit_gl(gl);
			font_nb_slings.submit_gl(gl);
			font_nb_gates.submit_gl(gl);
			font_star_time.submit_gl(gl);
			font_star_nb_slings.submit_gl(gl);
			font_star_nb_gates.submit_gl(gl);
			
			star_empty_td.submit_gl(gl);
			star_full_td.submit_gl(gl);
			header_star_empty_td.submit_gl(gl);
			header_star_full_td.submit_gl(gl);
			completed_icon_td.submit_gl(gl);
			time_icon_td.submit_gl(gl);
			sling_icon_td.submit_gl(gl);
			gate_icon_td.submit_gl(gl);
			font_play.submit_gl(gl);
		}
		
		/**
		 * Rebuilds the data-dependent text and stars from the current world's level definition;
		 * the title, Play text and row icons keep the draws made in the constructor.
		 */
		public void setup()
		{		
			font_time.clear_draws();
			font_nb_slings.clear_draws();
			font_nb_gates.clear_draws();
			font_star_time.clear_draws();
			font_star_nb_slings.clear_draws();
			font_star_nb_gates.clear_draws();
			star_empty_td.clear_draws();
			star_full_td.clear_draws();
			header_star_empty_td.clear_draws();
			header_star_full_td.clear_draws();
			
			// Looks up this table's level in the current world by its index.
			sl_level_definition ld = ((sl_global)global).level_manager.level_definitions[((sl_global)global).level_manager.get_level_definition_id(((sl_global)global).menu_manager.menu_current_world_number, level_id)];
			// -1 marks a result with no saved value, which shows as NO_VALUE; times use two
			// decimal places and counts none.
			if(ld.save_data.best_time != -1)
			{
				constructor_string.nb_decimal_places = 2;
				constructor_string.set(ld.save_data.best_time);
 				font_time.add_draw(0, 0, constructor_string);
			}
			else
			{
				font_time.add_draw(0, 0, NO_VALUE);
			}
			
			if(ld.save_data.best_nb_slings != -1)
			{
				constructor_string.nb_decimal_places = 0;
				constructor_string.set(ld.save_data.best_nb_slings);
				font_nb_slings.add_draw(0, 0, constructor_string);
			}
			else
			{
				font_nb_slings.add_draw(0, 0, NO_VALUE);
			}
			if(ld.save_data.best_nb_gates != -1)
			{
				constructor_string.nb_decimal_places = 0;
				constructor_string.set(ld.save_data.best_nb_gates);
				font_nb_gates.add_draw(0, 0, constructor_string);
			}
			else
			{
				font_nb_gates.add_draw(0, 0, NO_VALUE);
			}
			// Star targets come from the level setup and are always written, with no -1 check.
			constructor_string.nb_decimal_places = 2;
			constructor_string.set(ld.level_setup.time_star);
			font_star_time.add_draw(0, 0, constructor_string);
			
			constructor_string.nb_decimal_places = 0;
			constructor_string.set(ld.level_setup.slings_star);
			font_star_nb_slings.add_draw(0, 0, constructor_string);
			
			constructor_string.nb_decimal_places = 0;
			constructor_string.set(ld.level_setup.silver_gate_star);
			font_star_nb_gates.add_draw(0, 0, constructor_string);
			
			// Each of the four star flags adds exactly one draw to either the full or the empty
			// drawer, so the two drawers hold four draws between them, within their capacity of 4.
			// Row stars sit at x = 290-16-20 = 254; header stars at x 80, 130, 180 and 230 with y
			// = 30-16 = 14.
			if(ld.star_completed)
			{
				star_full_td.add_draw((item_width-16)-20,item_height*3/2-16);
				header_star_full_td.add_draw(80,item_height/2-16);
			}
			else
			{
				star_empty_td.add_draw((item_width-16)-20,item_height*3/2-16);
				header_star_empty_td.add_draw(80,item_height/2-16);
			}
			if(ld.star_time)
			{
				star_full_td.add_draw((item_width-16)-20, item_height*5/2-16);
				header_star_full_td.add_draw(130,item_height/2-16);
			}
			else
			{
				star_empty_td.add_draw((item_width-16)-20, item_height*5/2-16);
				header_star_empty_td.add_draw(130,item_height/2-16);
			}
			if(ld.star_sling)
			{
				star_full_td.add_draw((item_width-16)-20, item_height*7/2-16);
				header_star_full_td.add_draw(180,item_height/2-16);
			}
			else
			{
				star_empty_td.add_draw((item_width-16)-20, item_height*7/2-16);
				header_star_empty_td.add_draw(180,item_height/2-16);
			}
			if(ld.star_gates)
			{
				star_full_td.add_draw((item_width-16)-20, item_height*9/2-16);
				header_star_full_td.add_draw(230,item_height/2-16);
			}
			else
			{
				star_empty_td.add_draw((item_width-16)-20, item_height*9/2-16);
				header_star_empty_td.add_draw(230,item_height/2-16);
			}
		}
	}
}
