/*
 * Shows the tap-attack minigame's highscore screen: a six-row table with a "Highscores" title row
 * above five score rows, a Back button and a scaled background image. The constructor builds every
 * drawer once, and setup() refills the five score texts from the tap minigame's highscore manager,
 * so it has to run before the screen is shown for the list to be current. Each frame, update()
 * passes input to the table and button, draw() sets positions and visibility, and submit_gl()
 * renders the background first, then the table and the button.
 */
package com.belbevan.sling;

import com.belbevan.charcol.ch_font_drawer;
import com.belbevan.charcol.ch_global;
import com.belbevan.charcol.ch_table;
import com.belbevan.charcol.ch_texture_drawer_draw_texture;

import javax.microedition.khronos.opengles.GL10;

public class sl_menu_mini_game_tap_attack_highscores {

sl_global global;

// Draw items
ch_font_drawer title_fd;
ch_font_drawer back_fd;
/**
 * One drawer per stored highscore slot, all in the small gray font; row n of the table shows
 * element n-1.
 */
ch_font_drawer[] highscore_texts;

ch_table table;
int table_type_normal;

// Controls
sl_button_table back_table;

// Background
private float background_size;
ch_texture_drawer_draw_texture background;

//----------------------------------------------------------------------------------------------------
public sl_menu_mini_game_tap_attack_highscores(sl_global game)
{
	global = game;
	
	// Draw items
	title_fd = new ch_font_drawer(global.texture_manager.im_font_plate, "font_metrics.cfm", 11,global );
	title_fd.color.set(1,1,1,1);
	title_fd.h_align = 0;
	title_fd.v_align = 0;
	title_fd.add_draw(0,0,"Highscores");
	
	back_fd = new ch_font_drawer(global.texture_manager.im_font_plate, "font_metrics.cfm", 4,global );
	back_fd.color.set(1,1,1,1);
	back_fd.h_align = 0;
	back_fd.v_align = 0;
	back_fd.add_draw(0,0,"Back");
	
	highscore_texts = new ch_font_drawer[5];
	for(int i=0; i<5; i++)
	{
		highscore_texts[i] = new ch_font_drawer(global.texture_manager.im_font_plate_small, "font_metrics_small.cfm", 33 ,global );
		highscore_texts[i].h_align = 0;
		highscore_texts[i].v_align = 0;
		highscore_texts[i].color.set(0.3f,0.3f,0.3f,1);
	}
	
	// Table
	table = new ch_table(6, 290, 60, global)
	{	
		
		public void on_create(){}
		// Row 0 is the title and rows 1 to 5 are the score lines, so this count must stay one more
		// than the highscore_texts length.
		public int get_count()
		{
			return(6);
		}	
		public int get_type(int item_id)
		{
			// The field is read when the table asks, so it picks up the value add_type returns
			// further down in the constructor.
			return(table_type_normal);
		}
		
		public void on_clear_draws()
		{
			// Everything is hidden first, and on_item_draw makes visible again only the rows the
			// table draws this pass.
			title_fd.visible = false;
			for(int i=0; i<5; i++)
				highscore_texts[i].visible = false;

		}
		public void on_item_draw(int item_id)
		{
			float item_y;
			// Rows are stacked down from pos.y; with pos.y 20 and an item_height of 60, row 2
			// starts at 140 and its text is centred at 170.
			item_y = pos.y + item_height*item_id;
			if(item_id == 0){
				title_fd.visible = true;
				title_fd.draw_offset.set(pos.x+item_width / 2, item_height / 2 + item_y);
			}
			if(item_id >= 1 && item_id <= 5)
			{
				highscore_texts[item_id-1].visible = true;
				highscore_texts[item_id-1].draw_offset.set(pos.x + item_width / 2, item_height / 2 + item_y);
			}
		}
		
		public void on_submit_gl(GL10 gl){
			title_fd.submit_gl(gl);
			for(int i=0; i<5; i++)
			{
				highscore_texts[i].submit_gl(gl);
			}
		}
		
		public boolean is_selectable(int item_id)
		{
			// Returning false for every row means no row reacts to touch; only the Back button
			// does.
			return(false);
		}
		
	};
	table_type_normal = table.add_type(	global.texture_manager.im_table_red_top, global.texture_manager.im_table_white_middle, global.texture_manager.im_table_white_bottom, global.texture_manager.im_table_white_single);

	// Centres the table horizontally and places it 20 units from the top.
	table.pos.set(global.view_width/2 - table.item_width/2, 20);
	
	// Back button
	back_table = new sl_button_table(global,"Back")
	{
		public void on_do_click(){
			((sl_global)global).menu_manager.perform_mode_change(sl_menu_manager.MENU_TAP_ATTACK_MINIGAME);
		}
	};
	
	// Background
	background_size = 512;
	// The square grows in steps of 512 until it is at least 1.5 times the view width and at least
	// the view height; for an 800 by 480 view it goes 512, 1024, 1536 and stops at 1536.
	while(background_size < global.view_width*1.5f || background_size < global.view_height)
		background_size += 512;
	
	background = new ch_texture_drawer_draw_texture(1,global);
	background.set_texture(global.texture_manager.im_back_sunshine_hills);
}
//----------------------------------------------------------------------------------------------------
public void setup(){
	for(int i=0; i<5; i++)
	{
		// Old text is cleared first so repeated setup() calls replace the line instead of stacking
		// text.
		highscore_texts[i].clear_draws();
		// A null name marks an unused slot, which is shown as a single dash rather than a name and
		// score.
		if(global.tap_minigame_manager.highscore_manager.highscores[i].name != null)
		{
			highscore_texts[i].add_draw(0,0, global.tap_minigame_manager.highscore_manager.highscores[i].name + " - " + global.tap_minigame_manager.highscore_manager.highscores[i].score );
		}
		else
		{
			highscore_texts[i].add_draw(0, 0, "-");
		}	
	}
}
//----------------------------------------------------------------------------------------------------
public void update(){
	table.update();
	back_table.update();
}
//----------------------------------------------------------------------------------------------------
public void draw(){
	background.clear_draws();
	// The square is re-centred on the view every frame, so it always covers the screen's middle
	// even though it is larger than the view.
	background.add_draw(global.view_width/2 - background_size/2, global.view_height/2 - background_size/2f, background_size, background_size);
	
	table.draw();
	back_table.draw();
}
//----------------------------------------------------------------------------------------------------
public void submit_gl(GL10 gl){
	// The blend mode is set once here and applies to the background, table and button that follow.
	global.set_blend_mode(ch_global.BLEND_ONE,gl);
	
	background.submit_gl(gl);
	
	table.submit_gl(gl);
	back_table.submit_gl(gl);
}

//----------------------------------------------------------------------------------------------------

}
