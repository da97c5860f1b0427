/*
 * Shows the results screen after a tap attack round: a non-selectable score table holding a title,
 * the score and an optional new-highscore row, above a three-button table to replay, view
 * highscores or go back. The constructor builds every font drawer and both tables once. setup must
 * run each time a round ends, because it records the score in the highscore list and fills in the
 * score text. Each frame, update advances both tables, draw lays out the background and rows, and
 * submit_gl sends them to GL with the background first so it sits behind.
 */
package com.belbevan.sling;

import com.belbevan.charcol.ch_font_drawer;
import com.belbevan.charcol.ch_global;
import com.belbevan.charcol.ch_table;
import com.belbevan.charcol.ch_texture_drawer_draw_texture;

import javax.microedition.khronos.opengles.GL10;

public class sl_menu_mini_game_tap_attack_finished {

	/**
	 * Set by setup when the score earned a place in the highscore list; the score table reads it
	 * to choose between two rows and three.
	 */
	protected boolean new_highscore;

	sl_global global;
	ch_font_drawer title_fd;
	ch_font_drawer score_fd;
	ch_font_drawer new_highscore_fd;
	ch_font_drawer play_again_fd;
	ch_font_drawer highscores_fd;
	ch_font_drawer back_fd;

	/**
	 * Non-selectable panel for the title, score and new-highscore text; its rows come from the
	 * anonymous overrides below.
	 */
	ch_table score_table;
	/**
	 * Style id returned by add_type and given to every row of score_table.
	 */
	int score_table_type_normal;
	ch_table button_table;
	int button_table_type_normal;

	/**
	 * Side length of the square background, a multiple of 512 worked out in the constructor.
	 */
	private float background_size;
	ch_texture_drawer_draw_texture background;

	public sl_menu_mini_game_tap_attack_finished(sl_global game) {

		global = game;

		title_fd = new ch_font_drawer(global.texture_manager.im_font_plate, "font_metrics.cfm", 11, global);
		title_fd.color.set(1.0f, 1.0f, 1.0f, 1.0f);
		title_fd.h_align = 0;
		title_fd.v_align = 0;
		title_fd.add_draw(0.0f, 0.0f, "Tap Attack!");

		score_fd = new ch_font_drawer(global.texture_manager.im_font_plate, "font_metrics.cfm", 11, global);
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

		score_table = new ch_table(3, 290, 60, global) {
			@Override
			public void on_create() {}

			@Override
			public int get_count() {
				// The new-highscore row exists only when setup found a place, so a plain result
				// shows just the title and the score.
				return new_highscore ? 3 : 2;
			}
			@Override
			public int get_type(int item_id) {
				return score_table_type_normal;
			}
			@Override
			public boolean is_selectable(int item_id) {
				return false;
			}
			@Override
			public void on_clear_draws() {
				// Hides every text first, so a row that is no longer drawn leaves no stale text
				// behind, such as the new-highscore row when the count drops to 2.
				title_fd.visible = false;
				score_fd.visible = false;
				new_highscore_fd.visible = false;
			}
			@Override
			public void on_item_draw(int item_id) {
				// Rows stack downward from pos.y and each text is centred in its row; with
				// item_height 60, for example, row 1 centres at pos.y + 90.
				float item_y = pos.y + (item_height * item_id);
				if (item_id == 0) {
					title_fd.visible = true;
					title_fd.draw_offset.set(pos.x + (item_width / 2), item_y + (item_height / 2));
				}
				if (item_id == 1) {
					score_fd.visible = true;
					score_fd.draw_offset.set(pos.x + (item_width / 2), item_y + (item_height / 2));
				}
				if (item_id == 2) {
					new_highscore_fd.visible = true;
					new_highscore_fd.draw_offset.set(pos.x + (item_width / 2), item_y + (item_height / 2));
				}
			}
			@Override
			public void on_submit_gl(GL10 gl) {
				title_fd.submit_gl(gl);
				score_fd.submit_gl(gl);
				new_highscore_fd.submit_gl(gl);
			}
		};
		// The style is registered after the table is built; get_type returns
		// score_table_type_normal, so this id has to be set before the table first draws.
		score_table_type_normal = score_table.add_type(	global.texture_manager.im_table_red_top,
														global.texture_manager.im_table_white_middle,
														global.texture_manager.im_table_white_bottom,
														global.texture_manager.im_table_white_single);
		// Centres the table horizontally and places it 20 units from the top; a view_width of 480
		// and an item_width of 290 give x = 95.
		score_table.pos.set(global.view_width / 2 - score_table.item_width / 2, 20);

		button_table = new ch_table(3, 290, 60, global) {
			@Override
			public void on_create() {}

			@Override
			public int get_count() {
				return 3;
			}
			@Override
			public int get_type(int item_id) {
				return button_table_type_normal;
			}
			@Override
			public boolean is_selectable(int item_id) {
				return true;
			}
			@Override
			public void on_item_selected(int item_id) {
				// Row 0 starts a fresh round, row 1 opens the highscore list and row 2 returns to
				// the tap attack menu.
				if (item_id == 0) {
					((sl_global)global).game_manager.start_new_tap_minigame();
				}
				if (item_id == 1) {
					((sl_global)global).menu_manager.perform_mode_change(sl_menu_manager.MENU_TAP_ATTACK_MINIGAME_HIGHSCORES);
				}
				if (item_id == 2) {
					((sl_global)global).menu_manager.perform_mode_change(sl_menu_manager.MENU_TAP_ATTACK_MINIGAME);
				}
			}
			@Override
			public void on_clear_draws() {
				play_again_fd.visible = false;
				highscores_fd.visible = false;
				back_fd.visible = false;
			}
			@Override
			public void on_item_draw(int item_id) {
				float item_y = pos.y + (item_height * item_id);
				if (item_id == 0) {
					play_again_fd.visible = true;
					play_again_fd.draw_offset.set(pos.x + (item_width / 2), item_y + (item_height / 2));
				}
				if (item_id == 1) {
					highscores_fd.visible = true;
					highscores_fd.draw_offset.set(pos.x + (item_width / 2), item_y + (item_height / 2));
				}
				if (item_id == 2) {
					back_fd.visible = true;
					back_fd.draw_offset.set(pos.x + (item_width / 2), item_y + (item_height / 2));
				}
			}
			@Override
			public void on_submit_gl(GL10 gl) {
				play_again_fd.submit_gl(gl);
				highscores_fd.submit_gl(gl);
				back_fd.submit_gl(gl);
			}
		};
		// Gray images form the plain set and the green images form the second set that
		// add_type_selectable takes.
		button_table_type_normal = button_table.add_type_selectable(	global.texture_manager.im_table_gray_top,
																		global.texture_manager.im_table_gray_middle,
																		global.texture_manager.im_table_gray_bottom,
																		global.texture_manager.im_table_white_single,
																		global.texture_manager.im_table_green_top,
																		global.texture_manager.im_table_green_middle,
																		global.texture_manager.im_table_green_bottom,
																		global.texture_manager.im_table_green_single);
		// Centres horizontally and ends the table 20 units above the bottom of the view, using its
		// full stacked height.
		button_table.pos.set(global.view_width / 2 - score_table.item_width / 2, global.view_height - button_table.get_total_height() - 20);

		//  Calculate dimensions for background image
		background_size = 512.0f;
		// Grows in steps of 512 until the square covers 1.5 times the width and the full height; a
		// 480 by 800 view goes 512, then 1024, which satisfies both.
		while (background_size < global.view_width * 1.5f || background_size < global.view_height)
			background_size += 512.0f;
		background = new ch_texture_drawer_draw_texture(1, global);
		background.set_texture(global.texture_manager.im_back_sunshine_hills);
	}

	public void setup() {
		//  Put score into high score list then set score number and highlight plate if necessary
		sl_minigame_highscore highscore = new sl_minigame_highscore();
		// The new entry pairs this round's score with a new String built from the current user
		// name.
		highscore.score = global.tap_minigame_manager.score;
		highscore.name = new String(global.save_manager.current_user);
		// Gives the 0-based place in the list, or -1 when the score did not qualify.
		int highscore_pos = global.tap_minigame_manager.highscore_manager.try_add_new_score(highscore);
		// clear_draws comes before add_draw so this round's text replaces the previous one rather
		// than being added to it.
		score_fd.clear_draws();
		score_fd.add_draw(0.0f, 0.0f, String.valueOf(global.tap_minigame_manager.score));
		new_highscore_fd.clear_draws();
		// Shows the place 1-based, so index 0 reads as (1); the label is built even for -1, but
		// that row stays hidden because the count is then 2.
		new_highscore_fd.add_draw(0.0f, 0.0f, "New Highscore! (" + String.valueOf(highscore_pos + 1) + ")");
		//  If we didn't have a highscore then clear the new_highscore so we don't draw it
		new_highscore = highscore_pos != -1;
		// The row count depends on new_highscore, so the table is told its data changed.
		score_table.notify_data_changed();
	}

	public void update() {
		score_table.update();
		button_table.update();
	}

	public void draw() {
		// The background quad is rebuilt every frame, centred on the view, so any overflow past
		// the screen splits equally on both sides.
		background.clear_draws();
		background.add_draw(	global.view_width / 2 - background_size / 2,
								global.view_height / 2 - background_size / 2,
								background_size,
								background_size);
		score_table.draw();
		button_table.draw();
	}

	public void submit_gl(GL10 gl) {
		// Blend mode is set once, before the background and both tables are submitted.
		global.set_blend_mode(ch_global.BLEND_ONE, gl);
		background.submit_gl(gl);
		score_table.submit_gl(gl);
		button_table.submit_gl(gl);
	}
}
