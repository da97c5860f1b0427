/*
 * Runs a falling-ball tapping minigame: balls drop down four columns, and the player taps them for
 * points, an extra life or a higher multiplier, while tapping the death type or letting a normal
 * ball pass the bottom costs a life. The falling balls are kept as fixed rows in segment_types and
 * segment_positions and scrolled smoothly by position_offset. update advances the rows and handles
 * taps and scoring; draw turns the rows, the background crossfade and the particles into batched
 * draw lists; submit_gl then sends those lists to OpenGL in layer order. setup must run before
 * each round because it resets rows, score, lives and multipliers and unpauses. While paused,
 * update and draw only drive the pause table.
 */
package com.belbevan.sling;

import com.belbevan.charcol.ch_drawing;
import com.belbevan.charcol.ch_font_drawer;
import com.belbevan.charcol.ch_global;
import com.belbevan.charcol.ch_math;
import com.belbevan.charcol.ch_particle;
import com.belbevan.charcol.ch_particle_manager;
import com.belbevan.charcol.ch_string;
import com.belbevan.charcol.ch_table;
import com.belbevan.charcol.ch_texture_drawer_draw_texture;

import javax.microedition.khronos.opengles.GL10;

public class sl_ta_game {

	/**
	 * Height of one row in pixels; the touch hit radius is half of it, and row y positions are
	 * multiples of it.
	 */
	private static final float SEGMENT_HEIGHT = 64;
	/**
	 * Divisor applied to streak in the fall speed formula, so each 80 streak adds 1 to the speed,
	 * capped at 2.
	 */
	private static final float NB_BALLS_PER_BACKGROUND_CHANGE = 80;
	private static final float NB_BALLS_FOR_TRANSITION = 10;
	
	/**
	 * Codes stored in segment_types; TYPE_NONE marks an empty or already tapped row, and TYPE_LOST
	 * fills new rows once the game is lost.
	 */
	private static final int TYPE_NONE = 0;
	private static final int TYPE_NORMAL = 1;
	private static final int TYPE_LIFE = 2;
	private static final int TYPE_MULTIPLIER = 3;
	private static final int TYPE_DEATH = 4;
	private static final int TYPE_LOST = 5;
	/**
	 * Base points, multiplied in add_points_to_score by streak_multiplier + multiplier.
	 */
	private static final int NORMAL_BALL_POINTS = 1;
	private static final int MULTIPLIER_BALL_POINTS = 20;
	private static final int DEATH_BALL_POINTS = 5;
	private static final int LIFE_BALL_POINTS = 50;
	
	/**
	 * Highest streak seen at a life loss, sent with the game report in on_game_lose.
	 */
	private int best_streak;
	/**
	 * Alpha of back_2 over back_1, from 0 to 1, while background_id moves toward
	 * target_background_id.
	 */
	private float background_fade;
	private int nb_balls_served;
	private int target_background_id;
	
	private int background_size;
	private int background_id;
	private sl_global global;
	/**
	 * Starts at 1 and grows by one per tapped multiplier ball until the next lost life.
	 */
	int multiplier;
	/**
	 * streak/100 in integer division, recomputed on each scoring call.
	 */
	int streak_multiplier;
	float fall_speed;
	int streak;
	int lives;
	boolean game_lost;
	float time;
	
	sl_ta_ball_server ball_server;
	
	/**
	 * How far all rows have slid below their slot, in pixels; at most SEGMENT_HEIGHT after each
	 * update.
	 */
	float position_offset;
	
	int max_nb_segments;
	ch_texture_drawer_draw_texture red_ball_td;
	ch_texture_drawer_draw_texture orange_ball_td;

	ch_texture_drawer_draw_texture yellow_ball_td;
	ch_texture_drawer_draw_texture purple_ball_td;
	
	ch_texture_drawer_draw_texture back_1;
	ch_texture_drawer_draw_texture back_2;
	
	/**
	 * Row 0 is the newest row, one segment above the screen, and the highest index is the bottom
	 * row about to leave.
	 */
	int[] segment_types;
	/**
	 * Column index into stream_pos for the ball in the same row.
	 */
	int[] segment_positions;
	
	private int[] stream_pos;
	
	/**
	 * Whether the current press was already handled, so a held finger taps only once.
	 */
	boolean touch_down;
	
	ch_font_drawer font_score;
	ch_font_drawer font_multiplier;
	ch_font_drawer font_streak;
	ch_font_drawer font_lives;
	
	ch_font_drawer font_pause_continue;
	ch_font_drawer font_pause_quit;
	ch_font_drawer font_pause_title;
	
	ch_string st_score;
	ch_string st_mult;
	ch_string st_streak;
	ch_string st_lives;
	ch_drawing drawing;
	ch_drawing drawing_paused;
	
	private ch_particle_manager silver_star_pm;
	private ch_particle_manager red_cross_pm;
	
	sl_minigame_highscore_manager highscore_manager;
	
	int score;
	
	ch_table paused_table;
	
	public sl_ta_game(sl_global global_ref) {
		global = global_ref;
		
		fall_speed = 1;
		
		ball_server = new sl_ta_ball_server();
		
		position_offset = 0;
		
		// One row per SEGMENT_HEIGHT of screen plus two, covering the hidden top row and the
		// partial row at the bottom; an 800 pixel tall view gives 12 + 2 = 14.
		max_nb_segments = (int)(global.view_height/SEGMENT_HEIGHT)+2;
		
		red_ball_td = new ch_texture_drawer_draw_texture(max_nb_segments, global);
		red_ball_td.set_texture(global.texture_manager.im_ball_red);
		
		orange_ball_td = new ch_texture_drawer_draw_texture(max_nb_segments, global);
		orange_ball_td.set_texture(global.texture_manager.im_ball_control);
		
		yellow_ball_td = new ch_texture_drawer_draw_texture(max_nb_segments, global);
		yellow_ball_td.set_texture(global.texture_manager.im_ball_active);
		
		purple_ball_td = new ch_texture_drawer_draw_texture(max_nb_segments, global);
		purple_ball_td.set_texture(global.texture_manager.im_ball_stationary);
		
		back_1 = new ch_texture_drawer_draw_texture(1, global);
		back_2 = new ch_texture_drawer_draw_texture(1, global);
		
		segment_types = new int[max_nb_segments];
		segment_positions = new int[max_nb_segments];
		
		// X centres of the four columns, 80 pixels apart and symmetric about the view centre.
		stream_pos = new int[4];
		stream_pos[0] = global.view_width/2-120;
		stream_pos[1] = global.view_width/2-40;
		stream_pos[2] = global.view_width/2+40;
		stream_pos[3] = global.view_width/2+120;
		
		touch_down = false;
		
		font_score = new ch_font_drawer(global.texture_manager.im_font_plate_small, "font_metrics_small.cfm", 15, global);
		font_score.h_align = 0;
		
		font_multiplier = new ch_font_drawer(global.texture_manager.im_font_plate_small, "font_metrics_small.cfm", 11, global);
		font_multiplier.h_align = 2;
		
		font_streak = new ch_font_drawer(global.texture_manager.im_font_plate_small, "font_metrics_small.cfm", 15, global);
		font_streak.h_align = 1;
		
		font_lives = new ch_font_drawer(global.texture_manager.im_font_plate_small, "font_metrics_small.cfm", 11, global);
		font_lives.h_align = 1;
		font_lives.v_align = 1;
		
		font_pause_continue = new ch_font_drawer(global.texture_manager.im_font_plate, "font_metrics.cfm", 8, global);
		font_pause_continue.h_align = 0;
		font_pause_continue.v_align = 0;
		font_pause_continue.color.set(0.3f, 0.3f, 0.3f, 1);
		
		font_pause_quit = new ch_font_drawer(global.texture_manager.im_font_plate, "font_metrics.cfm", 4, global);
		font_pause_quit.h_align = 0;
		font_pause_quit.v_align = 0;
		font_pause_quit.color.set(0.3f, 0.3f, 0.3f, 1);

		font_pause_title = new ch_font_drawer(global.texture_manager.im_font_plate, "font_metrics.cfm", 6, global);
		font_pause_title.h_align = 0;
		font_pause_title.v_align = 0;
		font_pause_title.color.set(1, 1, 1, 1);
		font_pause_title.add_draw(0, 0, "Paused");
		
		
		font_pause_continue.add_draw(0, 0, "Continue");
		font_pause_quit.add_draw(0, 0, "Quit");
		
		st_score = new ch_string(10);
		// Each label is a fixed prefix followed by a number written by set_offset after the prefix
		// length.
		st_mult = new ch_string(13);
		st_mult.set("Mult: x");
		st_streak = new ch_string(14);
		st_streak.set("Streak: ");
		st_lives = new ch_string(14);
		st_lives.set("Lives: ");
		
		// Dark translucent strip behind the HUD texts drawn at y 17.
		drawing = new ch_drawing(0, 2, global);
		drawing.color1.set(0, 0, 0, 0.2f);
		drawing.add_rectangle(0, 15, global.view_width, 48, false, false);
		
		drawing_paused = new ch_drawing(0, 2, global);
		drawing_paused.color1.set(0, 0, 0, 0.8f);
		drawing_paused.add_rectangle(0, 0, global.view_width, global.view_height, false, false);
		
		// smallest multiple of 512 that covers the whole view
		background_size = 512;
		while ((background_size < global.view_height)||(background_size < global.view_width)) {
			background_size+=512;
		}
		
		silver_star_pm = new ch_particle_manager(100, global);
		silver_star_pm.set_texture(global.texture_manager.im_star_silver);
		silver_star_pm.start_size_min = 0.3f;
		silver_star_pm.start_size_max = 0.5f;
		silver_star_pm.end_size_min = 1.2f;
		silver_star_pm.end_size_max = 1.2f;
		silver_star_pm.start_color.set(1,1,1,1);
		silver_star_pm.end_color.set(1,1,1,0);
		silver_star_pm.life_length_min = 40;
		silver_star_pm.life_length_max = 60;
		
		red_cross_pm = new ch_particle_manager(30, global);
		red_cross_pm.set_texture(global.texture_manager.im_gate_teleport_end);
		red_cross_pm.start_size_min = 0.3f;
		red_cross_pm.start_size_max = 0.5f;
		red_cross_pm.end_size_min = 1.2f;
		red_cross_pm.end_size_max = 1.2f;
		red_cross_pm.start_color.set(1,1,1,1);
		red_cross_pm.end_color.set(1,1,1,0);
		red_cross_pm.life_length_min = 40;
		red_cross_pm.life_length_max = 60;
		
		highscore_manager = new sl_minigame_highscore_manager("tap_attack", global);
		
		// Three-row pause menu: row 0 is the title and cannot be selected, row 1 resumes, row 2
		// returns to the menu.
		paused_table = new ch_table(3, 290, 60, global) {
			
			int normal_type;
			
			@Override
			public void on_create() {
				normal_type = add_type_selectable
				(
					((sl_global) global).texture_manager.im_table_gray_top,
					((sl_global) global).texture_manager.im_table_white_middle,
					((sl_global) global).texture_manager.im_table_white_bottom,
					((sl_global) global).texture_manager.im_table_gray_single,
					((sl_global) global).texture_manager.im_table_green_top,
					((sl_global) global).texture_manager.im_table_green_middle,
					((sl_global) global).texture_manager.im_table_green_bottom,
					((sl_global) global).texture_manager.im_table_green_single
				);
			}
			
			@Override
			public int get_type(int item_id) {
				return normal_type;
			}
			
			@Override
			public int get_count() {
				return 3;
			}
			
			@Override
			public void on_clear_draws() {
				// Hides all labels so that only rows drawn in this pass show their text.
				font_pause_title.visible = false;
				font_pause_continue.visible = false;
				font_pause_quit.visible = false;
			}
			
			@Override
			public boolean is_selectable(int item_id) {
				return item_id!=0;
			}
			
			@Override
			public void on_item_draw(int item_id) {
				int y = get_item_y(item_id);
				if (item_id == 0) {
					font_pause_title.visible = true;
					font_pause_title.draw_offset.set
					(
						pos.x+item_width/2, 
						item_height/2+y
					);
				}
				
				if (item_id == 1) {
					font_pause_continue.visible = true;
					font_pause_continue.draw_offset.set
					(
						pos.x+item_width/2, 
						item_height/2+y
					);
				}
				
				if (item_id == 2) {
					font_pause_quit.visible = true;
					font_pause_quit.draw_offset.set
					(
						pos.x+item_width/2, 
						item_height/2+y
					);
				}
			}
			
			@Override
			public void on_item_selected(int item_id) {
				if (item_id == 1) {
					((sl_global) global).game_manager.toggle_pause();
				}
				if (item_id == 2) {
					((sl_global) global).general_manager.mode = sl_general_manager.MODE_MENU;
					((sl_global) global).menu_manager.perform_mode_change(sl_menu_manager.MENU_TAP_ATTACK_MINIGAME);
				}
			}
			
			@Override
			public void on_submit_gl(GL10 gl) {
				font_pause_title.submit_gl(gl);
				font_pause_continue.submit_gl(gl);
				font_pause_quit.submit_gl(gl);
			}
		};
		// Centres the table on screen; this depends on item_width and get_total_height, so it runs
		// after the table is built.
		paused_table.pos.set
		(
			global.view_width/2 - paused_table.item_width/2, 
			global.view_height/2 - paused_table.get_total_height()/2
		);
	}
	
	public void update() {
		if (!global.game_manager.paused) {
			// Scrolling scales with time_factor, so the fall speed is in pixels per tick at factor
			// 1.
			position_offset += fall_speed*global.level_manager.time_factor;
			
			// A loop, not an if, so a large step shifts several rows; with offset 60, speed 5 and
			// factor 1 the offset becomes 65, one shift runs, and 1 remains.
			while (position_offset > SEGMENT_HEIGHT) {
				
				// The bottom row is scored before the shift overwrites it.
				on_ball_hit_bottom(segment_types[max_nb_segments-1]);
				
				//move all segments forwards
				for (int i = max_nb_segments-1; i>0; i--) {
					segment_types[i] = segment_types[i-1];
					segment_positions[i] = segment_positions[i-1];
				}
				//add new segment
				if (!game_lost) {
					// The ball server supplies the type and column for the new top row through its
					// ball_type and ball_pos fields.
					ball_server.get_next_ball();
					
					segment_types[0] = ball_server.ball_type;
					segment_positions[0] = ball_server.ball_pos;
				}
				else {
					// After a loss, only TYPE_LOST rows enter, and on_ball_hit_bottom ends the
					// game when the first of them reaches the bottom.
					segment_types[0] = TYPE_LOST;
					segment_positions[0] = 0;
				}
				nb_balls_served++;
				
				position_offset-=SEGMENT_HEIGHT;
			}
			
			if ((global.touch.down)&&(!game_lost)) {
				// Hits are tested only on the frame the press begins.
				if (!touch_down) {
					for (int i = max_nb_segments-1; i>=0; i--) {
						if (segment_types[i]!=TYPE_NONE) {
							// The ball centre is i*64 + position_offset - 32, so row 0 sits one
							// segment above the screen. The hit radius is half a SEGMENT_HEIGHT, the
							// ball's own radius.
							// Scanning from the highest index tests the lowest ball first, and
							// setting i to -1 stops after one hit, so a press removes at most one
							// ball.
							if (global.touch.pos.in_circle(stream_pos[segment_positions[i]], i*SEGMENT_HEIGHT+position_offset-SEGMENT_HEIGHT+SEGMENT_HEIGHT/2, SEGMENT_HEIGHT/2)) {
								on_ball_clicked(segment_types[i], stream_pos[segment_positions[i]], i*SEGMENT_HEIGHT+position_offset-SEGMENT_HEIGHT+SEGMENT_HEIGHT/2);
								segment_types[i] = TYPE_NONE;
								i = -1;
							}
						}
					}
					touch_down = true;
				}
			}
			else {
				touch_down = false;
			}
			
			if (game_lost) {
				// After a loss the speed grows by 0.5 every tick, so the remaining rows and the
				// TYPE_LOST rows clear the screen quickly.
				fall_speed += 0.5f;
			}
			else {
				// Base 3 plus up to 2 from score and up to 2 from streak; score 10000 and streak
				// 40 give 3 + 0.2 + 0.5 = 3.7, which also replaces the value set by setup on the
				// first tick.
				fall_speed = 3 + ch_math.min(2, (score/100000.0f)*2) + ch_math.clamp_to_range((streak/NB_BALLS_PER_BACKGROUND_CHANGE),0,2);
			}
			
			silver_star_pm.update(global.level_manager.time_factor);
			red_cross_pm.update(global.level_manager.time_factor);
			
			// Adds time_factor/60 per tick, so 60 ticks at factor 1 add 1.
			time += (global.level_manager.time_factor / 60);
		}
		else {
			paused_table.update();
		}
	}
	
	public void draw() {
		if (!global.game_manager.paused) {
			red_ball_td.clear_draws();
			orange_ball_td.clear_draws();
			yellow_ball_td.clear_draws();
			purple_ball_td.clear_draws();
			for (int i = 0; i < max_nb_segments; i++) {
				if (segment_types[i] == TYPE_NORMAL) {
					// The X is the column centre minus half a row, and the Y is the row top,
					// matching the hit circle in update.
					yellow_ball_td.add_draw(stream_pos[segment_positions[i]]-SEGMENT_HEIGHT/2, i*SEGMENT_HEIGHT+position_offset-SEGMENT_HEIGHT);
				}
				if (segment_types[i] == TYPE_LIFE) {
					purple_ball_td.add_draw(stream_pos[segment_positions[i]]-SEGMENT_HEIGHT/2, i*SEGMENT_HEIGHT+position_offset-SEGMENT_HEIGHT);
				}
				if (segment_types[i] == TYPE_MULTIPLIER) {
					orange_ball_td.add_draw(stream_pos[segment_positions[i]]-SEGMENT_HEIGHT/2, i*SEGMENT_HEIGHT+position_offset-SEGMENT_HEIGHT);
				}
				if (segment_types[i] == TYPE_DEATH) {
					red_ball_td.add_draw(stream_pos[segment_positions[i]]-SEGMENT_HEIGHT/2, i*SEGMENT_HEIGHT+position_offset-SEGMENT_HEIGHT);
				}
			}
			
			// Backgrounds are chosen from score bands, and a change fades back_2 in over back_1
			// rather than switching at once.
			if (global.preferences_manager.use_backgrounds) {
				//update background
				if (score<5000) {target_background_id = 0;}
				else if (score<15000) {target_background_id = 1;}
				else if (score<30000) {target_background_id = 2;}
				else if (score<50000) {target_background_id = 3;}
				else {target_background_id = 4;}
			
				if (background_id != target_background_id) {
					// Advances 0.01 per draw call, so a full fade takes 100 frames regardless of
					// time_factor.
					background_fade+=0.01f;
				}
				else {
					background_fade = 0;
				}
				
				// When the fade completes, the new background becomes back_1 and the overlay
				// disappears.
				if (background_fade>=1) {
					background_id = target_background_id;
					background_fade = 0;
				}
				
				// back_2 always holds the background after background_id in the cycle, and it is
				// the one faded in.
				switch (background_id) {
				case 0:
					back_1.set_texture(global.texture_manager.im_back_sunshine_hills);
					back_2.set_texture(global.texture_manager.im_back_city_nights);
					break;
				case 1:
					back_1.set_texture(global.texture_manager.im_back_city_nights);
					back_2.set_texture(global.texture_manager.im_back_perilous_dunes);
					break;
				case 2:
					back_1.set_texture(global.texture_manager.im_back_perilous_dunes);
					back_2.set_texture(global.texture_manager.im_back_paradise_island);
					break;
				case 3:
					back_1.set_texture(global.texture_manager.im_back_paradise_island);
					back_2.set_texture(global.texture_manager.im_back_lost_galaxy);
					break;
				case 4:
					back_1.set_texture(global.texture_manager.im_back_lost_galaxy);
					back_2.set_texture(global.texture_manager.im_back_sunshine_hills);
					break;
				}
				
				back_1.clear_draws();			
				// Draws a square of background_size centred on the view so it covers the view on
				// both axes.
				back_1.add_draw(global.view_width/2-background_size/2, global.view_height/2-background_size/2, background_size, background_size);
				
				back_2.clear_draws();
				// back_2 gets draws only during a fade, so it is invisible otherwise.
				if (background_fade>0) {
					back_2.color.set(1,1,1,background_fade);
					back_2.add_draw(global.view_width/2-background_size/2, global.view_height/2-background_size/2, background_size, background_size);
				}
			}
			
			silver_star_pm.draw();
			red_cross_pm.draw();
			
			// The pause overlay and table are hidden here, but the batches from the last unpaused
			// frame stay, so the game stays visible under the pause overlay.
			drawing_paused.visible = false;
			paused_table.visible = false;
		}
		else {
			drawing_paused.visible = true;
			paused_table.visible = true;
			paused_table.draw();
		}
	}

	public void submit_gl(GL10 gl) {
		// Layers are submitted bottom to top: background, balls and particles first, then the
		// overlays under the second blend mode.
		global.set_blend_mode(ch_global.BLEND_NORMAL, gl);
		
		if (global.preferences_manager.use_backgrounds) {
			back_1.submit_gl(gl);
			back_2.submit_gl(gl);
		}
		else {
			// Without backgrounds nothing paints the full view, so the color buffer is cleared
			// instead.
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		}
		
		red_ball_td.submit_gl(gl);
		orange_ball_td.submit_gl(gl);
		yellow_ball_td.submit_gl(gl);
		purple_ball_td.submit_gl(gl);
		
		silver_star_pm.submit_gl(gl);
		red_cross_pm.submit_gl(gl);

		global.set_blend_mode(ch_global.BLEND_ONE, gl);
		
		drawing_paused.submit_triangle_gl(gl);
		drawing.submit_triangle_gl(gl);
		
		font_score.submit_gl(gl);
		// After a loss only the score stays on screen.
		if (!game_lost) {
			font_lives.submit_gl(gl);
			font_multiplier.submit_gl(gl);
			font_streak.submit_gl(gl);
		}
		
		paused_table.submit_gl(gl);
	}

	public void clear_segments() {
		for (int i = 0; i < max_nb_segments; i++) {
			segment_types[i] = TYPE_NONE;
		}
	}

	/**
	 * Resets all per-round state and refreshes every HUD label so the texts match the new values
	 * before the first frame.
	 */
	public void setup() {
		clear_segments();
		// Overwritten by the speed formula on the first unpaused update.
		fall_speed = 4;
		position_offset = 0;
		score = 0;
		multiplier = 1;
		streak_multiplier = 0;
		lives = 3;
		streak = 0;
		nb_balls_served = 0;
		game_lost = false;
		background_id = 0;
		background_fade = 0;
		time = 0;
		best_streak = 0;
		update_multiplier_text();
		update_streak_text();
		update_score_text();
		update_lives_text();
		silver_star_pm.clear();
		red_cross_pm.clear();
		global.game_manager.paused = false;
	}
	
	/**
	 * Called for the row leaving the bottom: a normal ball costs a life, a death ball that was not
	 * tapped gives 5 points, and life and multiplier balls give nothing.
	 */
	private void on_ball_hit_bottom(int type) {
		if (!game_lost) {
			if (type == TYPE_DEATH) {
				add_points_to_score(DEATH_BALL_POINTS);
			}
			if (type == TYPE_NORMAL) {
				lose_life();
			}
		}
		else {
			if (type==TYPE_LOST) {
				on_game_lose();
			}
		}
	}
	
	/**
	 * Points are added before streak grows, so scoring uses the streak from before this tap; the
	 * increment at the end runs for every type, so tapping a death ball leaves streak at 1 after
	 * lose_life reset it.
	 */
	private void on_ball_clicked(int type, float x, float y) {
		
		if (type == TYPE_DEATH) {
			emmit_death_particles(x,y);
			lose_life();
		}
		
		if (type == TYPE_NORMAL) {
			emmit_particles(x,y);
			add_points_to_score(NORMAL_BALL_POINTS);
		}
		
		if (type == TYPE_LIFE) {
			emmit_particles(x,y);
			add_points_to_score(LIFE_BALL_POINTS);
			gain_life();
		}
		
		if (type == TYPE_MULTIPLIER) {
			emmit_particles(x,y);
			multiplier++;
			update_multiplier_text();
			add_points_to_score(MULTIPLIER_BALL_POINTS);
		}
		
		streak++;
		update_streak_text();
	}
	
	/**
	 * Spawns 8 silver stars with random velocity in [-1, 1) on each axis when particles are
	 * enabled; a null result from emmit is skipped.
	 */
	private void emmit_particles(float x, float y) {
		if (global.preferences_manager.use_particles) {
			for (int i = 0; i<8; i++) {
				ch_particle p = silver_star_pm.emmit(x, y);
				if (p != null) {
					p.vel.x = (float)(Math.random()-0.5)*2;
					p.vel.y = (float)(Math.random()-0.5)*2;
				}
			}
		}
	}
	
	private void emmit_death_particles(float x, float y) {
		if (global.preferences_manager.use_particles) {
			for (int i = 0; i<8; i++) {
				ch_particle p = red_cross_pm.emmit(x, y);
				if (p != null) {
					p.vel.x = (float)(Math.random()-0.5)*2;
					p.vel.y = (float)(Math.random()-0.5)*2;
				}
			}
		}
	}

	private void update_multiplier_text() {
		// Writes the combined multiplier after the seven-character prefix "Mult: x", so multiplier
		// 3 with streak 250 shows x5.
		st_mult.set_offset(multiplier+streak_multiplier, 7);
		
		font_multiplier.clear_draws();
		font_multiplier.add_draw(global.view_width-10, 17, st_mult);
	}
	
	private void update_streak_text() {
		st_streak.set_offset(streak, 8);
		
		font_streak.clear_draws();
		font_streak.add_draw(10, 17, st_streak);
	}
	
	private void update_score_text() {
		st_score.set(score);
		
		font_score.clear_draws();
		font_score.add_draw(global.view_width/2, 17, st_score);
	}
	
	private void update_lives_text() {
		st_lives.set_offset(lives, 7);
		
		font_lives.clear_draws();
		font_lives.add_draw(10, global.view_height-17, st_lives);
	}
	
	/**
	 * Records the streak, resets streak and both multipliers, then removes a life; the game is
	 * lost only when lives drops below zero, so the starting 3 lives allow three losses and the
	 * fourth ends the game.
	 */
	private void lose_life() {
		best_streak = ch_math.max(streak, best_streak);
		
		streak = 0;
		multiplier = 1;
		streak_multiplier = 0;
		update_streak_text();
		update_multiplier_text();
		
		lives--;
		update_lives_text();
		
		if (lives<0) {
			game_lost = true;
		}
	}
	
	private void gain_life() {
		lives++;
		update_lives_text();
	}
	
	/**
	 * Sends the round report, then switches the general and menu managers to another mode.
	 */
	private void on_game_lose() {
		global.game_analytics.add_tap_attack_report
		(
			global.save_manager.current_user_id,
			score,
			best_streak,
			time
		);
		
		global.general_manager.mode = 0;
		global.menu_manager.mode = 17;
		global.menu_manager.perform_mode_change(4);
	}
	
	/**
	 * Recomputes streak_multiplier and refreshes its label only when it changes; with streak 250
	 * and multiplier 3 a normal ball adds 1 × (2 + 3) = 5.
	 */
	private void add_points_to_score(int points) {
		int previous_streak_multiplier = streak_multiplier;
		streak_multiplier = streak/100;
		if (previous_streak_multiplier != streak_multiplier) {
			update_multiplier_text();
		}
		score+=points*(streak_multiplier+multiplier);
		if (score>=20000) {
			score = 20000;
			game_lost = true; // reaching the score cap ends the game
		}
		update_score_text();
	}
	
}
