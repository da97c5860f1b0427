/*
 * Shows a scrollable how-to-play page for the tap attack game, with a fixed Back button. A 13-row
 * non-selectable table pairs each of four ball icons with its description and ends with the
 * scoring and lives rules. The table is the only item of an item list, which positions it, updates
 * it and draws it from inside its own item callback. The constructor builds all text and icon
 * drawers once and setup does nothing. Each frame, update, draw and submit_gl pass through to the
 * list and the button, and the background is submitted first.
 */
package com.belbevan.sling;

import com.belbevan.charcol.ch_font_drawer;
import com.belbevan.charcol.ch_item_list;
import com.belbevan.charcol.ch_table;
import com.belbevan.charcol.ch_texture_drawer_draw_texture;

import javax.microedition.khronos.opengles.GL10;

public class sl_menu_mini_game_tap_attack_guide {

	sl_global global;
	ch_font_drawer title_fd;
	ch_font_drawer yellow_fd;
	ch_font_drawer orange_fd;
	ch_font_drawer purple_fd;
	ch_font_drawer red_fd;
	ch_font_drawer points_fd;
	ch_font_drawer multiplier_fd;
	ch_font_drawer lives_fd;
	ch_font_drawer aim_fd;
	ch_texture_drawer_draw_texture yellow_ball_td;
	ch_texture_drawer_draw_texture orange_ball_td;
	ch_texture_drawer_draw_texture purple_ball_td;
	ch_texture_drawer_draw_texture red_ball_td;
	sl_button_table back_button;
	private float background_size;
	ch_table table;
	ch_item_list item_list;
	ch_texture_drawer_draw_texture background;

	public sl_menu_mini_game_tap_attack_guide(sl_global game) {

		global = game;

		// Each drawer's count argument is the length of the text it is given.
		String text = "How to play";
		title_fd = new ch_font_drawer(global.texture_manager.im_font_plate, "font_metrics.cfm", text.length(), global);
		title_fd.color.set(1.0f, 1.0f, 1.0f, 1.0f);
		title_fd.h_align = 0;
		title_fd.v_align = 0;
		title_fd.add_draw(0.0f, 0.0f, text);

		text = "Gives you 1 point";
		// Descriptions use the small font and wrap at a width of 270.
		yellow_fd = new ch_font_drawer(global.texture_manager.im_font_plate_small, "font_metrics_small.cfm", text.length(), global);
		yellow_fd.color.set(0.3f, 0.3f, 0.3f, 1.0f);
		yellow_fd.h_align = 0;
		yellow_fd.v_align = 0;
		yellow_fd.add_draw_multiline(0, 0, 270, text);

		text = "Increases the multiplier by one and gives you 20 points";
		orange_fd = new ch_font_drawer(global.texture_manager.im_font_plate_small, "font_metrics_small.cfm", text.length(), global);
		orange_fd.color.set(0.3f, 0.3f, 0.3f, 1.0f);
		orange_fd.h_align = 0;
		orange_fd.v_align = 0;
		orange_fd.add_draw_multiline(0, 0, 270, text);

		text = "Gives you an extra life and gives you 50 points";
		purple_fd = new ch_font_drawer(global.texture_manager.im_font_plate_small, "font_metrics_small.cfm", text.length(), global);
		purple_fd.color.set(0.3f, 0.3f, 0.3f, 1.0f);
		purple_fd.h_align = 0;
		purple_fd.v_align = 0;
		purple_fd.add_draw_multiline(0, 0, 270, text);

		text = "Don't hit these! - they cause you to loose a life";
		red_fd = new ch_font_drawer(global.texture_manager.im_font_plate_small, "font_metrics_small.cfm", text.length(), global);
		red_fd.color.set(0.3f, 0.3f, 0.3f, 1.0f);
		red_fd.h_align = 0;
		red_fd.v_align = 0;
		red_fd.add_draw_multiline(0, 0, 270, text);

		text = "Points are multiplied by 'mult' before being added to the score";
		points_fd = new ch_font_drawer(global.texture_manager.im_font_plate_small, "font_metrics_small.cfm", text.length(), global);
		points_fd.color.set(0.3f, 0.3f, 0.3f, 1.0f);
		points_fd.h_align = 0;
		points_fd.v_align = 0;
		points_fd.add_draw_multiline(0, 0, 270, text);

		text = "Your multiplier increases by 1 if you hit 50 balls in a row";
		multiplier_fd = new ch_font_drawer(global.texture_manager.im_font_plate_small, "font_metrics_small.cfm", text.length(), global);
		multiplier_fd.color.set(0.3f, 0.3f, 0.3f, 1.0f);
		multiplier_fd.h_align = 0;
		multiplier_fd.v_align = 0;
		multiplier_fd.add_draw_multiline(0, 0, 270, text);

		text = "If a non-red ball reaches the bottom, you loose a life";
		lives_fd = new ch_font_drawer(global.texture_manager.im_font_plate_small, "font_metrics_small.cfm", text.length(), global);
		lives_fd.color.set(0.3f, 0.3f, 0.3f, 1.0f);
		lives_fd.h_align = 0;
		lives_fd.v_align = 0;
		lives_fd.add_draw_multiline(0, 0, 270, text);

		text = "Aim: get the highest score!";
		aim_fd = new ch_font_drawer(global.texture_manager.im_font_plate_small, "font_metrics_small.cfm", text.length(), global);
		aim_fd.color.set(0.3f, 0.3f, 0.3f, 1.0f);
		aim_fd.h_align = 0;
		aim_fd.v_align = 0;
		aim_fd.add_draw_multiline(0, 0, 270, text);

		// Each icon drawer holds one quad; its position is set every frame by the table's row
		// draw.
		yellow_ball_td = new ch_texture_drawer_draw_texture(1, global);
		yellow_ball_td.set_texture(global.texture_manager.im_ball_active);

		orange_ball_td = new ch_texture_drawer_draw_texture(1, global);
		orange_ball_td.set_texture(global.texture_manager.im_ball_control);

		purple_ball_td = new ch_texture_drawer_draw_texture(1, global);
		purple_ball_td.set_texture(global.texture_manager.im_ball_stationary);

		red_ball_td = new ch_texture_drawer_draw_texture(1, global);
		red_ball_td.set_texture(global.texture_manager.im_ball_red);

		// Back returns to the tap attack menu.
		back_button =  new sl_button_table(global, "Back") {
			@Override
			public void on_do_click() {
				((sl_global)global).menu_manager.perform_mode_change(sl_menu_manager.MENU_TAP_ATTACK_MINIGAME);
			}
		};

		//  Calculate dimensions for background image
		background_size = 512.0f;
		// Same sizing as the results screen: a 480 by 800 view gives 1024, the first multiple of
		// 512 reaching both 720 and 800.
		while (background_size < global.view_width * 1.5f || background_size < global.view_height)
			background_size += 512.0f;

		// Thirteen rows: the title, then an icon row and a text row for each of the four ball
		// kinds, then four rule lines.
		table = new ch_table(13, 290, 60, global) {
			int type_normal;
			@Override
			public void on_create() {
				// The style id is kept in the anonymous table's own field and returned for every
				// row.
				type_normal = add_type( ((sl_global)global).texture_manager.im_table_red_top,
										((sl_global)global).texture_manager.im_table_white_middle,
										((sl_global)global).texture_manager.im_table_white_bottom,
										((sl_global)global).texture_manager.im_table_white_single);
			}
			@Override
			public void on_clear_draws() {
				// Only text drawers are hidden here; each icon row instead replaces its quad with
				// clear_draws followed by add_draw.
				title_fd.visible = false;
				yellow_fd.visible = false;
				orange_fd.visible = false;
				purple_fd.visible = false;
				red_fd.visible = false;
				points_fd.visible = false;
				multiplier_fd.visible = false;
				lives_fd.visible = false;
				aim_fd.visible = false;
			}
			@Override
			public int get_type(int item_id) {
				return type_normal;
			}
			@Override
			public boolean is_selectable(int item_id) {
				return false;
			}
			@Override
			public int get_count() {
				return 13;
			}
			@Override
			public void on_item_draw(int item_id) {
				// Rows 1, 3, 5 and 7 carry ball icons, and the row after each carries the matching
				// text.
				switch (item_id) {
				case 0:
					title_fd.visible = true;
					title_fd.draw_offset.set(pos.x + (item_width / 2), get_item_y(item_id) + (item_height / 2));
					break;
				case 1:
					yellow_ball_td.clear_draws();
					// The 32-unit icon is centred by subtracting 16 from the row centre on both
					// axes; a centre x of 240 gives a left edge of 224.
					yellow_ball_td.add_draw(pos.x + (item_width / 2) - 16.0f, get_item_y(item_id) + (item_height / 2) - 16, 32.0f, 32.0f);
					break;
				case 2:
					yellow_fd.visible = true;
					yellow_fd.draw_offset.set(pos.x + (item_width / 2), get_item_y(item_id) + (item_height / 2));
					break;
				case 3:
					orange_ball_td.clear_draws();
					orange_ball_td.add_draw(pos.x + (item_width / 2) - 16.0f, get_item_y(item_id) + (item_height / 2) - 16, 32.0f, 32.0f);
					break;
				case 4:
					orange_fd.visible = true;
					// Longer wrapped descriptions anchor at a quarter of the row height, as rows 6
					// to 11 also do, while the short title and aim rows use half.
					orange_fd.draw_offset.set(pos.x + (item_width / 2), get_item_y(item_id) + (item_height / 4));
					break;
				case 5:
					purple_ball_td.clear_draws();
					purple_ball_td.add_draw(pos.x + (item_width / 2) - 16.0f, get_item_y(item_id) + (item_height / 2) - 16, 32.0f, 32.0f);
					break;
				case 6:
					purple_fd.visible = true;
					purple_fd.draw_offset.set(pos.x + (item_width / 2), get_item_y(item_id) + (item_height / 4));
					break;
				case 7:
					red_ball_td.clear_draws();
					red_ball_td.add_draw(pos.x + (item_width / 2) - 16.0f, get_item_y(item_id) + (item_height / 2) - 16, 32.0f, 32.0f);
					break;
				case 8:
					red_fd.visible = true;
					red_fd.draw_offset.set(pos.x + (item_width / 2), get_item_y(item_id) + (item_height / 4));
					break;
				case 9:
					points_fd.visible = true;
					points_fd.draw_offset.set(pos.x + (item_width / 2), get_item_y(item_id) + (item_height / 4));
					break;
				case 10:
					multiplier_fd.visible = true;
					multiplier_fd.draw_offset.set(pos.x + (item_width / 2), get_item_y(item_id) + (item_height / 4));
					break;
				case 11:
					lives_fd.visible = true;
					lives_fd.draw_offset.set(pos.x + (item_width / 2), get_item_y(item_id) + (item_height / 4));
					break;
				case 12:
					aim_fd.visible = true;
					aim_fd.draw_offset.set(pos.x + (item_width / 2), get_item_y(item_id) + (item_height / 2));
					break;
				}
			}
			@Override
			public void on_submit_gl(GL10 gl) {
				// All text is emitted first, then the four icons.
				title_fd.submit_gl(gl);
				yellow_fd.submit_gl(gl);
				orange_fd.submit_gl(gl);
				purple_fd.submit_gl(gl);
				red_fd.submit_gl(gl);
				points_fd.submit_gl(gl);
				multiplier_fd.submit_gl(gl);
				lives_fd.submit_gl(gl);
				aim_fd.submit_gl(gl);

				yellow_ball_td.submit_gl(gl);
				orange_ball_td.submit_gl(gl);
				purple_ball_td.submit_gl(gl);
				red_ball_td.submit_gl(gl);
			}
		};

		// Holds the whole table as one list item, so the list's placement of that item decides
		// where the table sits.
		item_list = new ch_item_list(global) {
			@Override
			public void on_create() {}
			@Override
			public int get_item_height(int id) {
				// The item height is the table's full height plus 20, matching the 20-unit offset
				// used when it is drawn.
				return table.get_total_height() + 20;
			}
			@Override
			public void on_item_draw(int x, int y, int id) {
				// Places the table at the item's y plus 20, centred horizontally, then updates and
				// draws it so its rows follow that position.
				table.pos.set(sl_menu_mini_game_tap_attack_guide.this.global.view_width / 2 - table.item_width / 2, y + 20);
				table.update();
				table.draw();
			}
			@Override
			public void on_submit_gl(GL10 gl) {
				table.submit_gl(gl);
			}
		};
		// The list has exactly one item, the table.
		item_list.set_number_of_items(1);
		// The list area spans the full view width and 100 units less than the view height.
		item_list.dim.set(global.view_width, global.view_height - 100);

		background = new ch_texture_drawer_draw_texture(1, global);
		background.set_texture(global.texture_manager.im_back_sunshine_hills);
	}

	public void setup() {}

	public void update() {
		// The table is not updated here; item_list reaches it through its item draw callback.
		item_list.update();
		back_button.update();
	}

	public void draw() {
		item_list.draw();
		// Rebuilt every frame, centred on the view; submit_gl sends it before the list, so it
		// renders behind.
		background.clear_draws();
		background.add_draw(	global.view_width / 2 - background_size / 2,
								global.view_height / 2 - background_size / 2,
								background_size,
								background_size);
		back_button.draw();
	}

	public void submit_gl(GL10 gl) {
		// Submitted back to front: background, then list, then button.
		background.submit_gl(gl);
		item_list.submit_gl(gl);
		back_button.submit_gl(gl);
	}
}
