/*
 * Builds the Tap Attack mini game menu: a five-row table over a hills background plus a Back
 * button that returns to the main menu. Rows 0 and 1 are plain panels showing the title and the
 * best score. Rows 2 to 4 are buttons that start a game, open the highscores or open the guide.
 * setup() must run before each showing so row 1 reflects the current top entry of the tap
 * highscore manager. Each frame, update(), draw() and submit_gl() run in that order: draw() lets
 * the table callbacks position the texts, and submit_gl() renders them.
 */
package com.belbevan.sling;

import com.belbevan.charcol.ch_font_drawer;
import com.belbevan.charcol.ch_global;
import com.belbevan.charcol.ch_math;
import com.belbevan.charcol.ch_table;
import com.belbevan.charcol.ch_texture_drawer_draw_texture;

import javax.microedition.khronos.opengles.GL10;

public class sl_menu_mini_game_tap_attack
{
	sl_global global;
	
	ch_font_drawer text_title;
	ch_font_drawer text_guide;
	ch_font_drawer text_highscores;
	ch_font_drawer text_best_highscore_name;
	ch_font_drawer text_best_highscore_value;
	ch_font_drawer text_play;
	ch_font_drawer back_fd;
	
	ch_table table;
	int table_type_normal;
	int table_type_button;
	
	sl_button_table table_back;
	
	private float background_size;
	ch_texture_drawer_draw_texture background;
	
	public sl_menu_mini_game_tap_attack(sl_global g)
	{
		global = g;
		
		// The counts passed here match the label lengths: "Tap Attack!" and "How To Play" have 11
		// characters, "Highscores" has 10 and "Play" has 4. The best-score name line gets 28.
		text_title = new ch_font_drawer(global.texture_manager.im_font_plate,"font_metrics.cfm",11,global);
		text_guide = new ch_font_drawer(global.texture_manager.im_font_plate,"font_metrics.cfm",11,global);
		text_highscores = new ch_font_drawer(global.texture_manager.im_font_plate,"font_metrics.cfm",10,global);
		// This drawer is filled only in setup(), because its text changes with the saved scores.
		text_best_highscore_name = new ch_font_drawer(global.texture_manager.im_font_plate_small,"font_metrics_small.cfm",28,global);
		text_best_highscore_value = new ch_font_drawer(global.texture_manager.im_font_plate,"font_metrics.cfm",10,global);
		text_play = new ch_font_drawer(global.texture_manager.im_font_plate,"font_metrics.cfm",4,global);
		
		text_title.color.set(1,1,1,1);
		text_title.h_align = 0;
		text_title.v_align = 0;
		text_title.add_draw(0,0,"Tap Attack!");
		
		text_guide.color.set(1,1,1,1);
		text_guide.h_align = 0;
		text_guide.v_align = 0;
		text_guide.add_draw(0,0,"How To Play");
		
		text_highscores.color.set(1,1,1,1);
		text_highscores.h_align = 0;
		text_highscores.v_align = 0;
		text_highscores.add_draw(0,0,"Highscores");
		
		text_best_highscore_name.color.set(0.3f,0.3f,0.3f,1);
		text_best_highscore_name.h_align = 0;
		text_best_highscore_name.v_align = 0;
		
		text_best_highscore_value.color.set(0.3f,0.3f,0.3f,1);
		text_best_highscore_value.h_align = 0;
		text_best_highscore_value.v_align = 0;
		
		text_play.color.set(1,1,1,1);
		text_play.h_align = 0;
		text_play.v_align = 0;
		text_play.add_draw(0,0,"Play");
		
		back_fd = new ch_font_drawer(global.texture_manager.im_font_plate,"font_metrics.cfm",4,global);
		back_fd.color.set(1,1,1,1);
		back_fd.h_align = 0;
		back_fd.v_align = 0;
		back_fd.add_draw(0,0,"Back");
		
		// The table is built before the type fields are assigned; get_type reads them only while
		// rows are drawn, so that order works.
		table = new ch_table(5,290,60,global)
		{
			public void on_create() {}
			public int get_count() { return 5; }
			// Rows 0 and 1 get the plain type and every later row gets the button type, so adding
			// a row past 4 makes it a button by default.
			public int get_type(int item_id)
			{
				if(item_id == 0)
				{
					return table_type_normal;
				}
				else if(item_id == 1)
				{
					return table_type_normal;
				}
				else
				{
					return table_type_button;
				}
			}
			public void on_clear_draws()
			{
				// Every text is hidden before the table redraws its rows, so only texts whose row
				// is drawn this frame reappear.
				text_title.visible = false;
				text_guide.visible = false;
				text_highscores.visible = false;
				text_best_highscore_name.visible = false;
				text_best_highscore_value.visible = false;
				text_play.visible = false;
			}
			public void on_item_draw(int item_id)
			{
				// get the top position of the item
				float item_y = pos.y + item_height * item_id;
			
				// The rows run top to bottom as title, best score, Play, Highscores, How To Play,
				// which differs from the declaration order of the drawers.
				switch(item_id)
				{
					case 0:
					{
						// draw the title on the first item
						text_title.visible = true;
						text_title.draw_offset.set(pos.x + item_width/2,item_y + item_height/2);
					}break;
					case 1:
					{
						text_best_highscore_name.visible = true;
						// The name drawer and the value drawer share the same centred offset in
						// row 1.
						text_best_highscore_name.draw_offset.set(pos.x + item_width/2,item_y + item_height/2);
						text_best_highscore_value.visible = true;
						text_best_highscore_value.draw_offset.set(pos.x + item_width/2,item_y + item_height/2);
					}break;
					case 2:
					{
						text_play.visible = true;
						text_play.draw_offset.set(pos.x + item_width/2,item_y + item_height/2);
					}break;
					case 3:
					{
						text_highscores.visible = true;
						text_highscores.draw_offset.set(pos.x + item_width/2,item_y + item_height/2);
					}break;
					case 4:
					{
						text_guide.visible = true;
						text_guide.draw_offset.set(pos.x + item_width/2,item_y + item_height/2);
					}break;
				}
			}
			public void on_submit_gl(GL10 gl)
			{
				text_title.submit_gl(gl);
				text_guide.submit_gl(gl);
				text_highscores.submit_gl(gl);
				text_best_highscore_name.submit_gl(gl);
				text_best_highscore_value.submit_gl(gl);
				text_play.submit_gl(gl);
			}
			// Only rows 2 to 4 accept taps, which matches the rows given the button type.
			public boolean is_selectable(int item_id)
			{
				if(item_id == 0 || item_id == 1)
					return false;
				return true;
			}
			public void on_item_selected(int item_id)
			{
				// Row 4 opens the guide, row 3 opens the highscores and row 2 starts a fresh Tap
				// Attack game through the game manager rather than through a menu mode change.
				switch(item_id)
				{
					case 4:
					{
						((sl_global)global).menu_manager.perform_mode_change(sl_menu_manager.MENU_TAP_ATTACK_MINIGAME_GUIDE);
					}break;
					case 3:
					{
						((sl_global)global).menu_manager.perform_mode_change(sl_menu_manager.MENU_TAP_ATTACK_MINIGAME_HIGHSCORES);
					}break;
					case 2:
					{
						((sl_global)global).game_manager.start_new_tap_minigame();
					}break;
					case 1:
					{
						((sl_global)global).menu_manager.perform_mode_change(sl_menu_manager.MENU_TAP_ATTACK_MINIGAME_HIGHSCORES);
					}break;
				}
			}
			
		};
		
		// The plain type uses a red top and white rows, with no selected textures.
		table_type_normal = table.add_type(	global.texture_manager.im_table_red_top,
											global.texture_manager.im_table_white_middle,
											global.texture_manager.im_table_white_bottom,
											global.texture_manager.im_table_white_single);
		
		// The button type adds a second, green set of textures on top of the gray rows for the
		// selectable state.
		table_type_button = table.add_type_selectable(	global.texture_manager.im_table_red_top,
															global.texture_manager.im_table_gray_middle,
															global.texture_manager.im_table_gray_bottom,
															global.texture_manager.im_table_gray_single,
															global.texture_manager.im_table_green_top,
															global.texture_manager.im_table_green_middle,
															global.texture_manager.im_table_green_bottom,
															global.texture_manager.im_table_green_single);
		
		table.pos.set(global.view_width/2 - table.item_width/2, 20);
		
		table_back = new sl_button_table(global,"Back")
		{
			public void on_do_click()
			{
				((sl_global)global).menu_manager.perform_mode_change(sl_menu_manager.MENU_MAIN);
			}
		};
		
		background_size = 512.0f;
		// The 512-step loop sizes this background the same way as the other menu screens; a 480 by
		// 800 view ends at 1024.
		while(background_size < global.view_width*1.5f || background_size < global.view_height)
			background_size += 512.0f;
		background = new ch_texture_drawer_draw_texture(1,global);
		background.set_texture(global.texture_manager.im_back_sunshine_hills);
	}
	public void setup()
	{
		text_best_highscore_name.clear_draws();
		// A null name means there is no first entry yet, which shows as a dash. Otherwise the name
		// is cut to at most 14 characters before the dash and score. A 20-character name keeps its
		// first 14, while a 9-character name is unchanged, because min picks the shorter length.
		if(global.tap_minigame_manager.highscore_manager.highscores[0].name != null)
			text_best_highscore_name.add_draw(0,0,	global.tap_minigame_manager.highscore_manager.highscores[0].name.substring(0,ch_math.min(global.tap_minigame_manager.highscore_manager.highscores[0].name.length(),14)) + " - "
												+ global.tap_minigame_manager.highscore_manager.highscores[0].score);
		else
			text_best_highscore_name.add_draw(0,0,"-");
	}
	public void update()
	{
		table.update();
		table_back.update();
	}
	
	public void draw()
	{
		background.clear_draws();
		background.add_draw(global.view_width/2-background_size/2,global.view_height/2-background_size/2,background_size,background_size);
		
		table.draw();
		table_back.draw();
	}
	
	public void submit_gl(GL10 gl)
	{
		// The blend mode is set once before the three submits, so the background, table and Back
		// button share it.
		global.set_blend_mode(ch_global.BLEND_ONE,gl);
		
		background.submit_gl(gl);
		table.submit_gl(gl);
		table_back.submit_gl(gl);
	}
}
