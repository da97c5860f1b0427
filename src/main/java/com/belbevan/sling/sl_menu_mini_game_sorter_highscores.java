/*
 * Shows the sorter mini game's five highscores in a six-row table over a city background, with a
 * Back button that switches to the sorter mini game menu. The constructor builds every drawer, the
 * table and the background once. setup() refills the five score lines from the sorter highscore
 * manager, so it must run before the screen is shown. Each frame update() passes input to the
 * table and button, draw() lays out the background and lets the table callbacks place the texts,
 * and submit_gl() then sends the result to OpenGL.
 */
package com.belbevan.sling;

import com.belbevan.charcol.ch_font_drawer;
import com.belbevan.charcol.ch_global;
import com.belbevan.charcol.ch_table;
import com.belbevan.charcol.ch_texture_drawer_draw_texture;

import javax.microedition.khronos.opengles.GL10;

public class sl_menu_mini_game_sorter_highscores
{
	sl_global global;
	
	ch_font_drawer title_fd;
	ch_font_drawer back_fd;
	
	ch_font_drawer[] highscore_texts;
	
	ch_table table;
	int table_type_normal;
	
	sl_button_table back_table;
	
	private float background_size;
	ch_texture_drawer_draw_texture background;
	
	public sl_menu_mini_game_sorter_highscores(sl_global g)
	{
		global = g;
		
		title_fd = new ch_font_drawer(global.texture_manager.im_font_plate,"font_metrics.cfm",11,global);
		title_fd.color.set(1,1,1,1);
		title_fd.h_align = 0;
		title_fd.v_align = 0;
		title_fd.add_draw(0,0,"Highscores");
		
		back_fd = new ch_font_drawer(global.texture_manager.im_font_plate,"font_metrics.cfm",4,global);
		back_fd.color.set(1,1,1,1);
		back_fd.h_align = 0;
		back_fd.v_align = 0;
		back_fd.add_draw(0,0,"Back");
		
		// Row n of the table, for n from 1 to 5, shows highscore_texts[n-1], so index 0 holds the
		// first highscore entry.
		highscore_texts = new ch_font_drawer[5];
		for(int i=0;i<5;++i)
		{
			highscore_texts[i] = new ch_font_drawer(global.texture_manager.im_font_plate_small,"font_metrics_small.cfm",28,global);
			highscore_texts[i].h_align = 0;
			highscore_texts[i].v_align = 0;
			highscore_texts[i].color.set(0.3f,0.3f,0.3f,1);
		}
		
		// Row 0 holds the title and rows 1 to 5 hold the score lines, so get_count and the loops
		// over five drawers must stay in step.
		table = new ch_table(6,290,60,global)
		{
			@Override
			public void on_create() {}
			@Override
			public int get_count() { return 6; }
			@Override
			public int get_type(int itemId) { return table_type_normal; }
			@Override
			public void on_clear_draws()
			{
				title_fd.visible = false;
				
				for(int i=0;i<5;++i)
					highscore_texts[i].visible = false;
			}
			public void on_item_draw(int item_id)
			{
				// get the top position of the item
				float item_y = pos.y + item_height * item_id;
				
				// draw the title on the first item
				if(item_id == 0)
				{
					title_fd.visible = true;
					title_fd.draw_offset.set(pos.x + item_width/2,item_y + item_height/2);
				}
				
				// draw the highscore name and score on the next 5 items
				if(item_id >= 1 && item_id <= 5)
				{
					highscore_texts[item_id-1].visible = true;
					highscore_texts[item_id-1].draw_offset.set(pos.x + item_width/2,item_y + item_height/2);
				}
			}
			@Override
			public void on_submit_gl(GL10 gl)
			{
				title_fd.submit_gl(gl);
				
				for(int i=0;i<5;++i)
				{
					highscore_texts[i].submit_gl(gl);
				}
			}
			@Override
			public boolean is_selectable(int item_id) { return false; }
		};
		
		// get_type reads this field only when rows are drawn, so assigning it after the table is
		// built works as long as nothing draws inside the constructor.
		table_type_normal = table.add_type(	global.texture_manager.im_table_red_top,
											global.texture_manager.im_table_white_middle,
											global.texture_manager.im_table_white_bottom,
											global.texture_manager.im_table_white_single);
		
		table.pos.set(global.view_width/2 - table.item_width/2, 20);
		
		back_table = new sl_button_table(global,"Back")
		{
			public void on_do_click()
			{
				((sl_global)global).menu_manager.perform_mode_change(sl_menu_manager.MENU_SORTER_MINIGAME);
			}
		};
		
		background_size = 512.0f;
		// The square background grows in 512 steps until it is at least 1.5 times the view width
		// and at least the view height; for a 480 by 800 view, 512 is below 720, so the size
		// becomes 1024.
		while(background_size < global.view_width*1.5f || background_size < global.view_height)
			background_size += 512.0f;
		background = new ch_texture_drawer_draw_texture(1,global);
		background.set_texture(global.texture_manager.im_back_city_nights);
	}
	public void setup()
	{
		for(int i=0;i<5;++i)
		{
			highscore_texts[i].clear_draws();
			// A null name marks an empty slot, which shows as a single dash; filled slots read as
			// the name, a dash, then the score.
			if(global.sorter_minigame_manager.highscore_manager.highscores[i].name != null)
				highscore_texts[i].add_draw(0,0,global.sorter_minigame_manager.highscore_manager.highscores[i].name + " - " + global.sorter_minigame_manager.highscore_manager.highscores[i].score);
			else
				highscore_texts[i].add_draw(0,0,"-");
		}
	}
	public void update()
	{
		table.update();
		back_table.update();
	}
	public void draw()
	{
		// The background is cleared and re-added each frame, so it stays one centred quad even
		// after the view size changes.
		background.clear_draws();
		background.add_draw(global.view_width/2-background_size/2,global.view_height/2-background_size/2,background_size,background_size);
		
		table.draw();
		back_table.draw();
	}
	public void submit_gl(GL10 gl)
	{
		// The blend mode is set before any submit, so the background, table and button all draw
		// with it.
		global.set_blend_mode(ch_global.BLEND_ONE,gl);
		background.submit_gl(gl);
		table.submit_gl(gl);
		back_table.submit_gl(gl);
	}
}
