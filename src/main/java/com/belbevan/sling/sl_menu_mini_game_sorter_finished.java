/*
 * Shows the end-of-round screen of the sorter minigame: a non-selectable table with a title, the
 * level reached and, when the score placed on the highscore list, its rank, above a selectable
 * table of three buttons, all over a centred city background. The constructor builds every drawer
 * and both tables once. setup must run each time the screen is entered, because it records the
 * level as a score and rebuilds the level and rank text. update advances both tables, draw queues
 * the background and table geometry, and submit_gl renders the background before the tables.
 */
package com.belbevan.sling;

import com.belbevan.charcol.ch_font_drawer;
import com.belbevan.charcol.ch_global;
import com.belbevan.charcol.ch_table;
import com.belbevan.charcol.ch_texture_drawer_draw_texture;

import javax.microedition.khronos.opengles.GL10;

public class sl_menu_mini_game_sorter_finished
{
	/**
	 * Set by setup when the score placed on the highscore list; score_table's get_count reads it
	 * to decide whether a third row is shown.
	 */
	protected boolean new_highscore; 
	sl_global global;

	ch_font_drawer title_fd;
	ch_font_drawer score_fd;
	ch_font_drawer new_highscore_fd;
	ch_font_drawer play_again_fd;
	ch_font_drawer highscores_fd;
	ch_font_drawer back_fd;

	ch_table score_table;
	/**
	 * Style id returned by add_type after the table is built; get_type hands it out for every
	 * score row.
	 */
	int score_table_type_normal;

	ch_table button_table;
	int button_table_type_normal;

	/**
	 * Side length of the square background, grown in steps of 512 in the constructor.
	 */
	private float background_size;
	ch_texture_drawer_draw_texture background;

	public sl_menu_mini_game_sorter_finished(sl_global game)
	{
		global = game;
		// The third argument equals the label's character count here ("Sorter!" has 7), and the
		// same holds for the other fixed labels.
		title_fd = new ch_font_drawer(global.texture_manager.im_font_plate, "font_metrics.cfm", 7, global);
		title_fd.color.set(1.0f, 1.0f, 1.0f, 1.0f);
		title_fd.h_align = 0;
		title_fd.v_align = 0;
		title_fd.add_draw(0.0f, 0.0f, "Sorter!");

		// No text is added here because the level is known only after a round; setup fills it in.
		score_fd = new ch_font_drawer(global.texture_manager.im_font_plate, "font_metrics.cfm", 12, global);
		score_fd.color.set(0.3f, 0.3f, 0.3f, 1.0f);
		score_fd.h_align = 0;
		score_fd.v_align = 0;

		new_highscore_fd = new ch_font_drawer(global.texture_manager.im_font_plate, "font_metrics.cfm", 18, global);
		new_highscore_fd.h_align = 0;
		new_highscore_fd.v_align = 0;
		new_highscore_fd.color.set(0.7f, 0.3f, 0.3f, 1.0f);

		play_again_fd = new ch_font_drawer(global.texture_manager.im_font_plate, "font_metrics.cfm", 10, global);
		play_again_fd.color.set(1.0f, 1.0f, 1.0f, 1.0f);
		play_again_fd.h_align = 0;
		play_again_fd.v_align = 0;
		play_again_fd.add_draw(0.0f, 0.0f, "Play Again");

		highscores_fd = new ch_font_drawer(global.texture_manager.im_font_plate, "font_metrics.cfm", 10, global);
		highscores_fd.color.set(1.0f, 1.0f, 1.0f, 1.0f);
		highscores_fd.h_align = 0;
		highscores_fd.v_align = 0;
		highscores_fd.add_draw(0.0f, 0.0f, "Highscores");

		back_fd = new ch_font_drawer(global.texture_manager.im_font_plate, "font_metrics.cfm", 4, global);
		back_fd.color.set(1.0f, 1.0f, 1.0f, 1.0f);
		back_fd.h_align = 0;
		back_fd.v_align = 0;
		back_fd.add_draw(0.0f, 0.0f, "Back");


		// Row drawers are hidden in on_clear_draws and made visible only when on_item_draw runs
		// for their row, so a row that get_count leaves out stays hidden.
		score_table = new ch_table(3, 290, 60, global)
		{

			@Override
			public void on_create()
			{
			}

			@Override
			public int get_count()
			{
				// Row 2, the rank line, is counted only after setup has found a new highscore.
				return new_highscore ? 3 : 2;
			}

			@Override
			public int get_type(int itemId)
			{
				return score_table_type_normal;
			}

			@Override
			public void on_clear_draws()
			{
				title_fd.visible = false;
				score_fd.visible = false;
				new_highscore_fd.visible = false;
			}

			@Override
			public void on_item_draw(int item_id)
			{
				// Rows stack from pos.y in item_height steps; with pos.y 20 and an item_height of
				// 60, row 2 starts at 140 and its text centre sits at 170.
				float item_y = pos.y + item_height * item_id;
				if (item_id == 0)
				{
					title_fd.visible = true;
					title_fd.draw_offset.set(pos.x + item_width / 2, item_height / 2 + item_y);
				}
				if (item_id == 1)
				{
					score_fd.visible = true;
					score_fd.draw_offset.set(pos.x + item_width / 2, item_height / 2 + item_y);
				}
				if (item_id == 2)
				{
					new_highscore_fd.visible = true;
					new_highscore_fd.draw_offset.set(pos.x + item_width / 2, item_height / 2 + item_y);
				}
			}

			@Override
			public void on_submit_gl(GL10 gl)
			{
				title_fd.submit_gl(gl);
				score_fd.submit_gl(gl);
				new_highscore_fd.submit_gl(gl);
			}

			@Override
			public boolean is_selectable(int item_id)
			{
				return false;
			}

		}
		;
		score_table_type_normal = score_table.add_type(global.texture_manager.im_table_red_top,
				global.texture_manager.im_table_white_middle, global.texture_manager.im_table_white_bottom,
				global.texture_manager.im_table_white_single);
		// Centres the table horizontally 20 from the top edge; a view_width of 480 and an
		// item_width of 290 give x = 240 - 145 = 95.
		score_table.pos.set((global.view_width / 2 - score_table.item_width / 2), 20);

		button_table = new ch_table(3, 290, 60, global)
		{

			@Override
			public void on_create()
			{
			}

			@Override
			public int get_count()
			{
				return 3;
			}

			@Override
			public int get_type(int itemId)
			{
				return button_table_type_normal;
			}

			@Override
			public void on_clear_draws()
			{
				play_again_fd.visible = false;
				highscores_fd.visible = false;
				back_fd.visible = false;
			}

			@Override
			public void on_item_draw(int item_id)
			{
				float item_y = pos.y + item_height * item_id;
				if (item_id == 0)
				{
					play_again_fd.visible = true;
					play_again_fd.draw_offset.set(pos.x + item_width / 2, item_height / 2 + item_y);
				}
				if (item_id == 1)
				{
					highscores_fd.visible = true;
					highscores_fd.draw_offset.set(pos.x + item_width / 2, item_height / 2 + item_y);
				}
				if (item_id == 2)
				{
					back_fd.visible = true;
					back_fd.draw_offset.set(pos.x + item_width / 2, item_height / 2 + item_y);
				}
			}

			@Override
			public void on_submit_gl(GL10 gl)
			{
				play_again_fd.submit_gl(gl);
				highscores_fd.submit_gl(gl);
				back_fd.submit_gl(gl);
			}

			@Override
			public boolean is_selectable(int item_id)
			{
				return true;
			}

			// Row 0 starts a new sorter round, row 1 opens the sorter highscore menu, and row 2
			// returns to the sorter menu.
			@Override
			public void on_item_selected(int item_id)
			{
				if (item_id == 0)
					((sl_global) global).game_manager.start_new_sorter_minigame();
				if (item_id == 1)
					((sl_global) global).menu_manager.perform_mode_change(sl_menu_manager.MENU_SORTER_MINIGAME_HIGHSCORES);
				if (item_id == 2)
					((sl_global) global).menu_manager.perform_mode_change(sl_menu_manager.MENU_SORTER_MINIGAME);
			}

		}
		;
		button_table_type_normal = button_table.add_type_selectable(global.texture_manager.im_table_gray_top,
				global.texture_manager.im_table_gray_middle, global.texture_manager.im_table_gray_bottom,
				global.texture_manager.im_table_white_single, global.texture_manager.im_table_green_top,
				global.texture_manager.im_table_green_middle, global.texture_manager.im_table_green_bottom,
				global.texture_manager.im_table_green_single);
		// Places the table so its bottom sits 20 above view_height, and reuses score_table's
		// item_width for x so the two columns line up.
		button_table.pos.set((global.view_width / 2 - score_table.item_width / 2),
				global.view_height - button_table.get_total_height() - 20);

		background_size = 512.0f;
		// Grows the square until it is at least 1.5 view widths wide and as tall as the view; for
		// 480x800 it needs 720 and 800, so 512 grows to 1024.
		while (background_size < ((global.view_width) * 1.5f) || background_size < global.view_height)
		{
			background_size += 512f;
		}

		background = new ch_texture_drawer_draw_texture(1, global);
		background.set_texture(global.texture_manager.im_back_city_nights);
	}

	public void setup()
	{
		// The level reached is the score, stored under a copy of the current user name.
		sl_minigame_highscore highscore = new sl_minigame_highscore();
		highscore.score = global.sorter_minigame_manager.level;
		highscore.name = new String(global.save_manager.current_user);
		// A result of -1 means the score did not place; otherwise the text below shows the result
		// plus one, so 0 reads "(1)".
		int highscore_pos = global.sorter_minigame_manager.highscore_manager.try_add_new_score(highscore);
		score_fd.clear_draws();
		score_fd.add_draw(0, 0, "Level " + String.valueOf(global.sorter_minigame_manager.level));
		new_highscore_fd.clear_draws();
		// The rank text is built even when the score did not place, but get_count then leaves its
		// row out.
		new_highscore_fd.add_draw(0, 0, "New Highscore! (" + String.valueOf(highscore_pos + 1) + ")");
		new_highscore = highscore_pos != -1;
		// Lets the score table pick up the changed row count and the new text.
		score_table.notify_data_changed();
	}

	public void update()
	{
		score_table.update();
		button_table.update();
	}

	public void draw()
	{
		// The background is rebuilt each frame, centred on the view, so the oversized square
		// overhangs equally on each side.
		background.clear_draws();
		background.add_draw(global.view_width / 2 - background_size / 2, global.view_height / 2 - background_size / 2,
				background_size, background_size);

		score_table.draw();

		button_table.draw();		
	}

	public void submit_gl(GL10 gl)
	{
		// The blend mode is set before any drawer submits.
		global.set_blend_mode(ch_global.BLEND_ONE, gl);
		
		background.submit_gl(gl);
		score_table.submit_gl(gl);
		button_table.submit_gl(gl);
	}

}
