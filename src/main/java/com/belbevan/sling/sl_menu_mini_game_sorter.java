/*
 * Builds the sorter mini-game menu screen: a five-row table over a city background, plus a Back
 * button. The table shows the title, the best stored highscore, and Play, Highscores and How To
 * Play buttons. Its anonymous subclass decides per row which text drawer is visible and where it
 * sits. It also routes row selections either to the menu manager or to the game manager, which
 * starts a round. The menu manager calls setup on each entry to refresh the best-score text, and
 * calls update, draw and submit_gl each frame.
 */
package com.belbevan.sling;

import com.belbevan.charcol.ch_font_drawer;
import com.belbevan.charcol.ch_global;
import com.belbevan.charcol.ch_math;
import com.belbevan.charcol.ch_table;
import com.belbevan.charcol.ch_texture_drawer_draw_texture;

import javax.microedition.khronos.opengles.GL10;

public class sl_menu_mini_game_sorter {
	sl_global global;
	
	ch_font_drawer text_title;
	ch_font_drawer text_guide;
	ch_font_drawer text_highscores;
	ch_font_drawer text_best_highscore_name;
	ch_font_drawer text_best_highscore_value;
	ch_font_drawer text_play;
	ch_font_drawer back_fd;
	ch_table table;
	/**
	 * Rows 0 and 1 use table_type_normal and cannot be selected. Rows 2 to 4 use
	 * table_type_button.
	 */
	int table_type_normal;
	int table_type_button;
	
	sl_button_table table_back;
	
	private float background_size;
	ch_texture_drawer_draw_texture background;
	
	public sl_menu_mini_game_sorter(sl_global g){
		global = g;
		text_title = new ch_font_drawer(global.texture_manager.im_font_plate, "font_metrics.cfm", 7, global);
		text_guide = new ch_font_drawer(global.texture_manager.im_font_plate, "font_metrics.cfm", 11, global);
		text_highscores = new ch_font_drawer(global.texture_manager.im_font_plate, "font_metrics.cfm", 10, global);
		text_best_highscore_name = new ch_font_drawer(global.texture_manager.im_font_plate_small, "font_metrics_small.cfm", 28, global);
		text_best_highscore_value = new ch_font_drawer(global.texture_manager.im_font_plate, "font_metrics.cfm", 10, global);
		text_play = new ch_font_drawer(global.texture_manager.im_font_plate, "font_metrics.cfm", 4, global);
		text_title.color.set(1f, 1f, 1f, 1f);
		text_title.h_align = 0;
		text_title.v_align = 0;
		text_title.add_draw(0, 0, "Sorter!");

		text_guide.color.set(1f, 1f, 1f, 1f);
		text_guide.h_align = 0;
		text_guide.v_align = 0;
		text_guide.add_draw(0, 0, "How To Play");

		text_highscores.color.set(1f, 1f, 1f, 1f);
		text_highscores.h_align = 0;
		text_highscores.v_align = 0;
		text_highscores.add_draw(0, 0, "Highscores");
		
		text_best_highscore_name.color.set(0.3f, 0.3f, 0.3f, 1f);
		text_best_highscore_name.h_align = 0;
		text_best_highscore_name.v_align = 0;
		text_best_highscore_value.color.set(0.3f, 0.3f, 0.3f, 1f);
		text_best_highscore_value.h_align = 0;
		text_best_highscore_value.v_align = 0;
		
		text_play.color.set(1f, 1f, 1f, 1f);
		text_play.h_align = 0;
		text_play.v_align = 0;
		text_play.add_draw(0, 0, "Play");
		
		back_fd = new ch_font_drawer(global.texture_manager.im_font_plate, "font_metrics.cfm", 4, global);
		back_fd.color.set(1f, 1f, 1f, 1f);
		back_fd.h_align = 0;
		back_fd.v_align = 0;
		back_fd.add_draw(0, 0, "Back");
		
		// get_count fixes five rows. The row index is the content id in get_type, on_item_draw,
		// is_selectable and on_item_selected, so all four must change together when rows are added
		// or reordered.
		table = new ch_table(5, 290, 60, global) {
			public void on_create() {
			}
			
			public int get_count() {
				return 5;
			}
			
			// The two type fields are read when this is called, not when the table is created.
			// That is why it works even though they are assigned only after the table object
			// exists.
			public int get_type(int item_id) {
				if (item_id == 0 || item_id == 1)
					return table_type_normal;
				else
					return table_type_button;	
			}
			
			// Every drawer is hidden here. Only rows later passed to on_item_draw are made visible
			// again.
			public void on_clear_draws() {
				text_title.visible = false;
				text_guide.visible = false;
				text_highscores.visible = false;
				text_best_highscore_name.visible = false;
				text_best_highscore_value.visible = false;
				text_play.visible = false;
			}
			
			public void on_item_draw(int item_id) {
				// Row n's top edge is pos.y + item_height * n, and its text is centred in the row.
				// With item_height h, row 2 is centred at pos.y + 2h + h/2.
				float item_y = pos.y + item_height * item_id;
				switch (item_id) {
					case 0:
						text_title.visible = true;
						text_title.draw_offset.set(pos.x + (item_width/2), (item_height/2) + item_y);
						break;
					case 1:
						text_best_highscore_name.visible = true;
						// The name and value drawers get the same centre point, and only the name
						// drawer receives text in setup.
						text_best_highscore_name.draw_offset.set(pos.x + (item_width/2), (item_height/2) + item_y);
						text_best_highscore_value.visible = true;
						text_best_highscore_value.draw_offset.set(pos.x + (item_width/2), (item_height/2) + item_y);
						break;
					case 2:
						text_play.visible = true;
						text_play.draw_offset.set(pos.x + (item_width/2), (item_height/2) + item_y);
						break;
					case 3:
						text_highscores.visible = true;
						text_highscores.draw_offset.set(pos.x + (item_width/2), (item_height/2) + item_y);
						break;
					case 4:
						text_guide.visible = true;
						text_guide.draw_offset.set(pos.x + (item_width/2), (item_height/2) + item_y);
						break;
				}
			}
			
			// All six drawers are submitted every time. Which rows actually appear is decided by
			// the visible flags set above.
			public void on_submit_gl(GL10 gl) {
				text_title.submit_gl(gl);
				text_guide.submit_gl(gl);
				text_highscores.submit_gl(gl);
				text_best_highscore_name.submit_gl(gl);
				text_best_highscore_value.submit_gl(gl);
				text_play.submit_gl(gl);
			}
			
			public boolean is_selectable(int item_id) {
				if (item_id == 0 || item_id == 1)
					return false;
				else
					return true;
			}
			
			// Handles only rows 2 to 4, matching is_selectable. Row 2 starts a sorter round
			// through the game manager instead of changing the menu mode.
			public void on_item_selected(int item_id) {
				switch (item_id) {
					case 3:
						((sl_global)global).menu_manager.perform_mode_change(sl_menu_manager.MENU_SORTER_MINIGAME_HIGHSCORES);
						break;
					case 2:
						((sl_global)global).game_manager.start_new_sorter_minigame();
						break;
					case 4:
						((sl_global)global).menu_manager.perform_mode_change(sl_menu_manager.MENU_SORTER_MINIGAME_GUIDE);
						break;
				};
			}
		};
		
		// Types are registered after the table is built. The returned ids are stored in fields
		// that get_type reads later.
		table_type_normal = table.add_type(global.texture_manager.im_table_red_top, 
				global.texture_manager.im_table_white_middle, 
				global.texture_manager.im_table_white_bottom, 
				global.texture_manager.im_table_white_single);
		table_type_button = table.add_type_selectable(
				global.texture_manager.im_table_red_top, 
				global.texture_manager.im_table_gray_middle, 
				global.texture_manager.im_table_gray_bottom, 
				global.texture_manager.im_table_gray_single, 
				
				global.texture_manager.im_table_green_top, 
				global.texture_manager.im_table_green_middle, 
				global.texture_manager.im_table_green_bottom, 
				global.texture_manager.im_table_green_single);
		
		// Centres the table horizontally: x = view_width/2 - item_width/2. For example, a
		// view_width of 800 and an item_width of 300 give x = 250. The y position is fixed at 20.
		table.pos.set((global.view_width/2) - (table.item_width/2), 20);
		
		// The Back button returns to MENU_MAIN through the manager, so menu_main.setup runs first.
		table_back = new sl_button_table(global, "Back") {
			public void on_do_click() {
				((sl_global)global).menu_manager.perform_mode_change(sl_menu_manager.MENU_MAIN);
			}
		};
		
		// grow the background in 512 steps until it covers the view
		background_size = 512f;
		// For an 800 by 480 view, 1.5 times the width is 1200. The size steps 512, 1024, 1536 and
		// stops at 1536, which is at least 1200 and at least 480.
		while (background_size < (global.view_width * 1.5f) || background_size < global.view_height) 
			background_size += 512f;
		background = new ch_texture_drawer_draw_texture(1, global);
		background.set_texture(global.texture_manager.im_back_city_nights);
	}
	/**
	 * Rebuilds the best-score line from highscores[0]. The name is cut to at most 14 characters
	 * and joined with " - " and the score, so a 20-character name keeps its first 14. A null name
	 * shows a single dash. This assumes the highscores array has an entry 0.
	 */
	public void setup(){
		// Cleared before adding, so repeated setup calls do not leave the previous text next to
		// the new one.
		text_best_highscore_name.clear_draws();
		if (global.sorter_minigame_manager.highscore_manager.highscores[0].name != null) {
			text_best_highscore_name.add_draw(0, 0, 
					global.sorter_minigame_manager.highscore_manager.highscores[0].name.substring(0, 
							ch_math.min(global.sorter_minigame_manager.highscore_manager.highscores[0].name.length(), 14)) + " - " +
							global.sorter_minigame_manager.highscore_manager.highscores[0].score);
		} else {
			text_best_highscore_name.add_draw(0, 0, "-");
		}
	}
	public void update(){
		table.update();
		table_back.update();
	}
	public void draw(){
		// The background is re-queued each frame, centred on the view. Its offset is (view_width -
		// size)/2, so 800 and 1536 give -368, putting the overhang off screen on both sides.
		background.clear_draws();
		background.add_draw((global.view_width/2) - (background_size/2), (global.view_height/2) - (background_size/2), background_size, background_size);
		
		table.draw();
		table_back.draw();
	}
	public void submit_gl(GL10 gl){
		// The blend mode is set before any submission, so the background, table and Back button
		// are all drawn with it.
		global.set_blend_mode(ch_global.BLEND_ONE, gl);
		background.submit_gl(gl);
		table.submit_gl(gl);
		table_back.submit_gl(gl);
	}
}
