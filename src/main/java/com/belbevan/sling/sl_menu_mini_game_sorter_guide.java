/*
 * Shows the sorter minigame's how-to-play page: an eleven-row non-selectable table of instruction
 * lines and ball icons, held as the only item of an item list, with a Back button and the city
 * background. The constructor builds every drawer. The list's item draw positions the table at the
 * item's y and then updates and draws it, so the table follows the list. update drives the list
 * and the button, draw queues geometry, and submit_gl renders the background, then the list, then
 * the button. setup does nothing because the page has no per-visit state.
 */
package com.belbevan.sling;

import com.belbevan.charcol.ch_font_drawer;
import com.belbevan.charcol.ch_item_list;
import com.belbevan.charcol.ch_table;
import com.belbevan.charcol.ch_texture_drawer_draw_texture;

import javax.microedition.khronos.opengles.GL10;

public class sl_menu_mini_game_sorter_guide
{
	sl_global global;
	ch_font_drawer title_fd;
	ch_font_drawer sort_fd;
	ch_font_drawer arrows_fd;
	ch_font_drawer time_fd;
	ch_font_drawer wrong_pile_fd;
	ch_font_drawer plain_balls_fd;
	ch_font_drawer extra_life_fd;
	ch_font_drawer lives_fd;
	ch_font_drawer aim_fd;
	
	ch_texture_drawer_draw_texture yellow_ball_td;
	ch_texture_drawer_draw_texture orange_ball_td;
	ch_texture_drawer_draw_texture purple_ball_td;

	sl_button_table back_button;
	
	private float background_size;
	ch_table table;
	ch_item_list item_list;
	ch_texture_drawer_draw_texture background;

	public sl_menu_mini_game_sorter_guide(sl_global game)
	{
		global = game;

		// Each drawer receives its own text's length as the third argument, so that argument
		// always follows the string it will draw.
		String text = "How To Play";
		title_fd = new ch_font_drawer(global.texture_manager.im_font_plate, "font_metrics.cfm", text.length(), global);
		title_fd.color.set(1.0f, 1.0f, 1.0f, 1.0f);
		title_fd.h_align = 0;
		title_fd.v_align = 0;
		title_fd.add_draw(0.0f, 0.0f, text);
		
		text = "Sort the balls depending on the arrows shown on them";
		sort_fd = new ch_font_drawer(global.texture_manager.im_font_plate_small, "font_metrics_small.cfm", text.length(), global);
		sort_fd.color.set(0.3f, 0.3f, 0.3f, 1.0f);
		sort_fd.h_align = 0;
		sort_fd.v_align = 0;
		// Multiline layout lets a long sentence span several lines inside one row.
		sort_fd.add_draw_multiline(0, 0, 270, text);
		
		text = "Use the arrows in the screen corners to sort the balls";
		arrows_fd = new ch_font_drawer(global.texture_manager.im_font_plate_small, "font_metrics_small.cfm", text.length(), global);
		arrows_fd.color.set(0.3f, 0.3f, 0.3f, 1.0f);
		arrows_fd.h_align = 0;
		arrows_fd.v_align = 0;
		arrows_fd.add_draw_multiline(0, 0, 270, text);
		
		text = "Sort the balls within the time to progress to the next level";
		time_fd = new ch_font_drawer(global.texture_manager.im_font_plate_small, "font_metrics_small.cfm", text.length(), global);
		time_fd.color.set(0.3f, 0.3f, 0.3f, 1.0f);
		time_fd.h_align = 0;
		time_fd.v_align = 0;
		time_fd.add_draw_multiline(0, 0, 270, text);
		
		text = "If you sort a ball into the wrong pile, you loose a life";
		wrong_pile_fd = new ch_font_drawer(global.texture_manager.im_font_plate_small, "font_metrics_small.cfm", text.length(), global);
		wrong_pile_fd.color.set(0.3f, 0.3f, 0.3f, 1.0f);
		wrong_pile_fd.h_align = 0;
		wrong_pile_fd.v_align = 0;
		wrong_pile_fd.add_draw_multiline(0, 0, 270, text);
		
		text = "Balls that are coloured yellow or orange do nothing special";
		plain_balls_fd = new ch_font_drawer(global.texture_manager.im_font_plate_small, "font_metrics_small.cfm", text.length(), global);
		plain_balls_fd.color.set(0.3f, 0.3f, 0.3f, 1.0f);
		plain_balls_fd.h_align = 0;
		plain_balls_fd.v_align = 0;
		plain_balls_fd.add_draw_multiline(0, 0, 270, text);
		
		text = "Purple Balls give you an extra life";
		extra_life_fd = new ch_font_drawer(global.texture_manager.im_font_plate_small, "font_metrics_small.cfm", text.length(), global);
		extra_life_fd.color.set(0.3f, 0.3f, 0.3f, 1.0f);
		extra_life_fd.h_align = 0;
		extra_life_fd.v_align = 0;
		extra_life_fd.add_draw_multiline(0, 0, 270, text);

		text = "If you run out of lives or time, you loose the game";
		lives_fd = new ch_font_drawer(global.texture_manager.im_font_plate_small, "font_metrics_small.cfm", text.length(), global);
		lives_fd.color.set(0.3f, 0.3f, 0.3f, 1.0f);
		lives_fd.h_align = 0;
		lives_fd.v_align = 0;
		lives_fd.add_draw_multiline(0, 0, 270, text);
		
		text = "Try to get to the highest level possible!";
		aim_fd = new ch_font_drawer(global.texture_manager.im_font_plate_small, "font_metrics_small.cfm", text.length(), global);
		aim_fd.color.set(0.3f, 0.3f, 0.3f, 1.0f);
		aim_fd.h_align = 0;
		aim_fd.v_align = 0;
		aim_fd.add_draw_multiline(0, 0, 270, text);

		// Ball icons for rows 5 and 7; each drawer is cleared and refilled whenever its row is
		// drawn.
		yellow_ball_td = new ch_texture_drawer_draw_texture(1, global);
		yellow_ball_td.set_texture(global.texture_manager.im_ball_active);
		orange_ball_td = new ch_texture_drawer_draw_texture(1, global);
		orange_ball_td.set_texture(global.texture_manager.im_ball_control);
		purple_ball_td = new ch_texture_drawer_draw_texture(1, global);
		purple_ball_td.set_texture(global.texture_manager.im_ball_stationary);

		// Back returns to the sorter menu, the same target as the Back row on the results screen.
		back_button = new sl_button_table(global, "Back")
		{
			@Override
			public void on_do_click()
			{
				((sl_global) global).menu_manager.perform_mode_change(sl_menu_manager.MENU_SORTER_MINIGAME);
			}
		};

		background_size = 512.0f;
		// Same sizing as the results screen: at least 1.5 view widths and the view height, in
		// steps of 512.
		while (background_size < ((global.view_width) * 1.5f) || background_size < global.view_height)
		{
			background_size += 512f;
		}

		// Eleven rows: 0 is the title, 1 to 4 are rules, 5 holds the orange and yellow icons, 6
		// their text, 7 the purple icon, and 8 to 10 more text; get_count returns the same 11.
		table = new ch_table(11, 290, 60, global)
		{
			// Style id registered in on_create and returned for every row.
			int type_normal;
			
			@Override
			public void on_create()
			{				
				type_normal = add_type(((sl_global) global).texture_manager.im_table_red_top,
						((sl_global) global).texture_manager.im_table_white_middle,
						((sl_global) global).texture_manager.im_table_white_bottom,
						((sl_global) global).texture_manager.im_table_white_single);
			}

			// Only text drawers are hidden here; the icon drawers are instead cleared and refilled
			// inside their own rows.
			@Override
			public void on_clear_draws()
			{
				title_fd.visible = false;
				sort_fd.visible = false;
				arrows_fd.visible = false;
				time_fd.visible = false;
				wrong_pile_fd.visible = false;
				plain_balls_fd.visible = false;
				extra_life_fd.visible = false;
				lives_fd.visible = false;
				aim_fd.visible = false;
			}

			@Override
			public int get_type(int itemId)
			{
				return type_normal;
			}

			@Override
			public int get_count()
			{
				return 11;
			}

			@Override
			public void on_item_draw(int item_id)
			{
				switch(item_id)
				{
				case 0:
					title_fd.visible = true;
					title_fd.draw_offset.set(pos.x + item_width / 2,  get_item_y(item_id) + item_height / 2);
					break;
				case 1:
					sort_fd.visible = true;
					// Body text is offset a quarter of a row down instead of the title's half, so
					// multiline text starts higher in its row.
					sort_fd.draw_offset.set(pos.x + item_width / 2,  get_item_y(item_id) + item_height / 4);
					break;
				case 2:
					arrows_fd.visible = true;
					arrows_fd.draw_offset.set(pos.x + item_width / 2,  get_item_y(item_id) + item_height / 4);
					break;
				case 3:
					time_fd.visible = true;
					time_fd.draw_offset.set(pos.x + item_width / 2,  get_item_y(item_id) + item_height / 4);
					break;
				case 4:
					wrong_pile_fd.visible = true;
					wrong_pile_fd.draw_offset.set(pos.x + item_width / 2,  get_item_y(item_id) + item_height / 4);
					break;
				case 5:
					orange_ball_td.clear_draws();
					// Two 32-unit icons sit 30 left and 30 right of the row centre; with pos.x 95
					// and an item_width of 290, orange starts at x 194 and yellow at 254.
					orange_ball_td.add_draw(pos.x + item_width / 2 - 16 - 30, get_item_y(item_id) + item_height / 2 - 16, 32, 32);
					yellow_ball_td.clear_draws();
					yellow_ball_td.add_draw(pos.x + item_width / 2 - 16 + 30, get_item_y(item_id) + item_height / 2 - 16, 32, 32);
					break;
				case 6:
					plain_balls_fd.visible = true;
					plain_balls_fd.draw_offset.set(pos.x + item_width / 2,  get_item_y(item_id) + item_height / 4);
					break;
				case 7:
					purple_ball_td.clear_draws();
					// A single icon, centred by subtracting 16, half of its 32-unit size, on both
					// axes.
					purple_ball_td.add_draw(pos.x + item_width / 2 - 16, get_item_y(item_id) + item_height / 2 - 16, 32, 32);
					break;
				case 8:
					extra_life_fd.visible = true;
					extra_life_fd.draw_offset.set(pos.x + item_width / 2,  get_item_y(item_id) + item_height / 4);
					break;
				case 9:
					lives_fd.visible = true;
					lives_fd.draw_offset.set(pos.x + item_width / 2,  get_item_y(item_id) + item_height / 4);
					break;
				case 10:
					aim_fd.visible = true;
					aim_fd.draw_offset.set(pos.x + item_width / 2,  get_item_y(item_id) + item_height / 4);
					break;
				}
			}

			@Override
			public boolean is_selectable(int item_id)
			{
				return false;
			}

			// Submits every text drawer and all three icon drawers, whichever rows were drawn.
			@Override
			public void on_submit_gl(GL10 gl)
			{
				title_fd.submit_gl(gl);
				sort_fd.submit_gl(gl);
				arrows_fd.submit_gl(gl);
				time_fd.submit_gl(gl);
				wrong_pile_fd.submit_gl(gl);
				plain_balls_fd.submit_gl(gl);
				extra_life_fd.submit_gl(gl);
				lives_fd.submit_gl(gl);
				aim_fd.submit_gl(gl);
				yellow_ball_td.submit_gl(gl);
				orange_ball_td.submit_gl(gl);
				purple_ball_td.submit_gl(gl);
			}
			
		};
		
		// A single item whose height is the whole table plus a 20 margin; on_item_draw centres the
		// table on the view and places it 20 below the item's y.
		item_list = new ch_item_list(global)
		{
			@Override
			public void on_create()
			{
			}

			@Override
			public int get_item_height(int id)
			{
				return table.get_total_height() + 20;
			}

			@Override
			public void on_item_draw(int x, int y, int id)
			{
				table.pos.set(sl_menu_mini_game_sorter_guide.this.global.view_width / 2 - table.item_width/2, y + 20);
				// The table is updated here, after its position changes, because this menu's
				// update() never updates it directly.
				table.update();
				table.draw();
			}

			@Override
			public void on_submit_gl(GL10 gl)
			{
				table.submit_gl(gl);
			}

		};
		// One item holds the entire table; the list spans the full view width and 100 less than
		// the view height.
		item_list.set_number_of_items(1);
		item_list.dim.set(global.view_width, global.view_height - 100);

		background = new ch_texture_drawer_draw_texture(1, global);
		background.set_texture(global.texture_manager.im_back_city_nights);
	}

	/**
	 * Nothing to reset here, since all the text is fixed at construction.
	 */
	public void setup()
	{
	}

	public void update()
	{
		item_list.update();
		back_button.update();
	}

	public void draw()
	{
		// The list is drawn before the background is queued; the background still renders first
		// because submit_gl submits it first.
		item_list.draw();
		
		background.clear_draws();
		background.add_draw(global.view_width / 2 - background_size / 2, global.view_height / 2 - background_size / 2,
				background_size, background_size);

		back_button.draw();
	}

	public void submit_gl(GL10 gl)
	{
		// Submission order sets layering: background, then the list, then the button on top.
		background.submit_gl(gl);
		item_list.submit_gl(gl);
		back_button.submit_gl(gl);
	}
}
