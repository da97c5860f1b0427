/*
 * Runs one play session of a level and draws its heads-up display, pause menu and end-of-level
 * fade. start_level loads the level, copies the star targets and saved records, resets the
 * counters and then rebuilds the level and camera. After that, update advances either the level
 * timer or the finish fade, and draw rebuilds only the texts whose values changed and sets which
 * pause elements are visible. submit_gl then sends everything to OpenGL, with the fade submitted
 * last. Game objects report events back through done_sling, silver_gate_passed,
 * teleport_gate_passed, save_gate_passed and level_completed, and these change the counters that
 * draw compares against its cached values.
 */
package com.belbevan.sling;

import com.belbevan.charcol.ch_area_click;
import com.belbevan.charcol.ch_drawing;
import com.belbevan.charcol.ch_font_drawer;
import com.belbevan.charcol.ch_global;
import com.belbevan.charcol.ch_particle;
import com.belbevan.charcol.ch_string;
import com.belbevan.charcol.ch_texture_drawer_draw_texture;
import com.belbevan.charcol.ch_texture_threepatch_drawer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Reads and writes the other managers through global. In return, its public counters and callbacks
 * are used by game objects during play.
 */
public class sl_game_manager {

	// To time levels
	public int current_time;
	/**
	 * Compared in draw against current_nb_slings_text_value, so the sling text is rebuilt only
	 * when this count changes.
	 */
	public int current_nb_slings;
	/**
	 * The first sling of a run (count still 0) turns timing on, so the clock starts at the first
	 * shot and not when the level loads. The lifetime total in the save manager is raised on every
	 * sling.
	 */
	public void done_sling(){
		if(current_nb_slings==0) timing = true;
		current_nb_slings++; 
		global.save_manager.nb_total_slings++;}
	/**
	 * Gates the timer in update. It is cleared by the private start_level and by a teleport when
	 * no save gate has been passed.
	 */
	private boolean timing;
	
	// For level finish
	boolean level_finished;
	/**
	 * Counts update calls since level_completed. draw divides it by LEVEL_FINISH_FADE_NB_FRAMES to
	 * get the black screen's alpha, so 30 gives 0.5.
	 */
	private int level_finished_fade;
	/**
	 * Raised by silver_gate_passed. It is reset to 0 only in start_level.
	 */
	public int current_nb_silver_gates;
	/**
	 * With the timer's step of 1000/60 ms per update, 60 updates cover about one second of level
	 * time.
	 */
	private static final int LEVEL_FINISH_FADE_NB_FRAMES = 60;

	// -- STAR and RECORD VALUES
	public int star_nb_slings;
	/**
	 * Copied from the level's save data in start_level. construct_texts treats -1 as no record yet
	 * and shows a dash.
	 */
	public int record_nb_gates;
	public int record_nb_slings;
	/**
	 * Copied from the level setup in start_level and shown in the pause panel's Star column. The
	 * tutorial branch leaves the previous level's values in place.
	 */
	public float star_time;
	public int star_nb_gates;
	public float record_time;
	
	
	
	// MODE
	public int mode;
	 /**
	  * toggle_pause works only while mode holds one of these three values.
	  */
	 public static final int GAME_REAL_LEVEL = 0;
	 public static final int GAME_TAP_MINIGAME = 1;
	/**
	 * True while simulate_sling's loop runs. The shown code clears it in teleport_gate_passed or
	 * once the simulated length passes 20000.
	 */
	private boolean simulated_sling;
	 public static final int GAME_SORTER_MINIGAME = 2;

	
	ch_font_drawer font_time;
	ch_font_drawer font_slings;
	ch_font_drawer font_gates;
	/**
	 * Shared scratch string: draw fills it with the time in seconds (two decimal places) and later
	 * with the sling count.
	 */
	ch_string st_time;
	
	ch_texture_drawer_draw_texture time_icon_td;
	ch_texture_drawer_draw_texture sling_icon_td;
	ch_texture_drawer_draw_texture gate_icon_td;
	
	/**
	 * Translucent strip behind the top texts, built once here and submitted only outside the
	 * tutorial.
	 */
	ch_drawing drawing;
	/**
	 * Cleared on every draw call, and refilled with one full-screen rectangle only while
	 * level_finished is set.
	 */
	ch_drawing drawing_black_screen;
	
	/**
	 * Builds all HUD and pause-menu geometry once, with positions computed from view_width and
	 * view_height as they are at construction. The star, record and world texts are left empty
	 * here and are filled by construct_texts.
	 */
	public sl_game_manager(sl_global g){
		global = g;
		mode = GAME_REAL_LEVEL;
		simulated_sling = false;
		
		global.camera_manager.screen_camera_setup();
		
		font_time = new ch_font_drawer(global.texture_manager.im_font_plate_small,"font_metrics_small.cfm",10,global);
		font_slings = new ch_font_drawer(global.texture_manager.im_font_plate_small,"font_metrics_small.cfm",4,global);
		font_gates = new ch_font_drawer(global.texture_manager.im_font_plate_small,"font_metrics_small.cfm",7,global);
		st_time = new ch_string(10);
		st_time.nb_decimal_places = 2;
		
		time_icon_td = new ch_texture_drawer_draw_texture(1,global);
		time_icon_td.set_texture(global.texture_manager.im_icon_time);
		
		sling_icon_td = new ch_texture_drawer_draw_texture(1,global);
		sling_icon_td.set_texture(global.texture_manager.im_icon_sling);
		
		gate_icon_td = new ch_texture_drawer_draw_texture(1,global);
		gate_icon_td.set_texture(global.texture_manager.im_icon_gate);
		
		drawing = new ch_drawing(0,2,global);
		drawing.color1.set(0,0,0,0.2f);
		drawing.add_rectangle(0,15,global.view_width,48,false,false);
		
		drawing_black_screen = new ch_drawing(0,2,global);
		
		paused = false;
		// Layer 1 dims the whole screen at 0.8 alpha. Layer 2 is a white rectangle around the
		// stats panel, whose last flag differs; submit_gl sends this drawing's lines only outside
		// the tutorial.
		paused_drawing = new ch_drawing(4,2,global);
		paused_drawing.color1.set(0,0,0,0.8f);
		paused_drawing.add_rectangle(0,0,global.view_width,global.view_height,false,false);
		paused_drawing.color1.set(1,1,1,1f);
		paused_drawing.add_rectangle(global.view_width/2-130,160,global.view_width/2+130,280,false,true);
		
		// left_end and right_end must be set before constuct_texture_coordinates, which reads
		// them. The three bars sit at the same spots as the three click areas below.
		paused_menubar_td = new ch_texture_threepatch_drawer(3,global);
		paused_menubar_td.set_texture(global.texture_manager.im_menu_bar);
		paused_menubar_td.left_end = 38;
		paused_menubar_td.right_end = 93;
		paused_menubar_td.constuct_texture_coordinates();
		paused_menubar_td.add_draw(-80,global.view_height-160,230,128);
		paused_menubar_td.add_draw(-80,global.view_height-80,230,128);
		paused_menubar_td.add_draw(global.view_width-100,global.view_height-80,180,128);
		
		// Handlers read the id fields when a click happens, so it is enough that the ids are
		// assigned just after this object is built. Restart reloads the same world and level, and
		// the private start_level clears paused.
		pause_click_area = new ch_area_click(3,global){
			@Override
			protected void on_click(int area_id){
				if(area_id==pause_continue_id)toggle_pause();
				if(area_id==pause_restart_id)start_level(current_world_id,current_level_id);
				if(area_id==pause_quit_id)exit_level();
			}
		};
		
		// Each rectangle covers the visible part of the menu bar drawn at the same y: Continue
		// above Restart at the left edge, and Exit at the bottom right.
		pause_continue_id = pause_click_area.add_click_area(0,global.view_height-160,150,80);
		pause_restart_id = pause_click_area.add_click_area(0,global.view_height-80,150,80);
		pause_quit_id = pause_click_area.add_click_area(global.view_width-100,global.view_height-80,100,80);
			
		paused_time_icon_td = new ch_texture_drawer_draw_texture(1,global);
		paused_time_icon_td.set_texture(global.texture_manager.im_icon_time);
		paused_time_icon_td.add_draw(global.view_width/2-120,189);
		
		paused_sling_icon_td = new ch_texture_drawer_draw_texture(1,global);
		paused_sling_icon_td.set_texture(global.texture_manager.im_icon_sling);
		paused_sling_icon_td.add_draw(global.view_width/2-120,218);
		
		paused_gate_icon_td = new ch_texture_drawer_draw_texture(1,global);
		paused_gate_icon_td.set_texture(global.texture_manager.im_icon_gate);
		paused_gate_icon_td.add_draw(global.view_width/2-120,247);
		
		font_paused = new ch_font_drawer(global.texture_manager.im_font_plate,"font_metrics.cfm",8,global);
		font_paused.h_align = ch_font_drawer.ALIGN_CENTER;
		font_paused.add_draw(0,0,"-Paused-");
		font_paused.draw_offset.set(global.view_width/2,75);
		
		font_paused_continue = new ch_font_drawer(global.texture_manager.im_font_plate,"font_metrics.cfm",8,global);
		font_paused_continue.h_align = ch_font_drawer.ALIGN_CENTER;
		font_paused_continue.v_align = ch_font_drawer.ALIGN_CENTER;
		font_paused_continue.add_draw(0,0,"Continue");
		font_paused_continue.draw_offset.set(72,global.view_height-123);
		
		font_paused_restart = new ch_font_drawer(global.texture_manager.im_font_plate,"font_metrics.cfm",7,global);
		font_paused_restart.h_align = ch_font_drawer.ALIGN_CENTER;
		font_paused_restart.v_align = ch_font_drawer.ALIGN_CENTER;
		font_paused_restart.add_draw(0,0,"Restart");
		font_paused_restart.draw_offset.set(72,global.view_height-43);
		
		font_paused_exit_level = new ch_font_drawer(global.texture_manager.im_font_plate,"font_metrics.cfm",4,global);
		font_paused_exit_level.h_align = ch_font_drawer.ALIGN_CENTER;
		font_paused_exit_level.v_align = ch_font_drawer.ALIGN_CENTER;
		font_paused_exit_level.add_draw(0,0,"Exit");
		font_paused_exit_level.draw_offset.set(global.view_width-45,global.view_height-43);

		// The Record column is centred at view_width/2-30 and the Star column at view_width/2+70.
		// Their rows at 187, 215 and 244 line up with the time, sling and gate icons at 189, 218
		// and 247.
		font_paused_record = new ch_font_drawer(global.texture_manager.im_font_plate_small,"font_metrics_small.cfm",6,global);
		font_paused_record.h_align = ch_font_drawer.ALIGN_CENTER;
		font_paused_record.add_draw(0,0,"Record");
		font_paused_record.draw_offset.set(global.view_width/2+20-50,160);
		
		font_paused_star = new ch_font_drawer(global.texture_manager.im_font_plate_small,"font_metrics_small.cfm",4,global);
		font_paused_star.h_align = ch_font_drawer.ALIGN_CENTER;
		font_paused_star.add_draw(0,0,"Star");
		font_paused_star.draw_offset.set(global.view_width/2+20+50,160);
		
		font_paused_world_level = new ch_font_drawer(global.texture_manager.im_font_plate_small,"font_metrics_small.cfm",20,global);
		font_paused_world_level.h_align = ch_font_drawer.ALIGN_CENTER;
		font_paused_world_level.draw_offset.set(global.view_width/2,130);
		
		font_paused_star_time = new ch_font_drawer(global.texture_manager.im_font_plate_small,"font_metrics_small.cfm",7,global);
		font_paused_star_time.h_align = ch_font_drawer.ALIGN_CENTER;
		font_paused_star_time.draw_offset.set(global.view_width/2+20+50,187);
		
		font_paused_star_slings = new ch_font_drawer(global.texture_manager.im_font_plate_small,"font_metrics_small.cfm",3,global);
		font_paused_star_slings.h_align = ch_font_drawer.ALIGN_CENTER;
		font_paused_star_slings.draw_offset.set(global.view_width/2+20+50,215);
		
		font_paused_star_gates = new ch_font_drawer(global.texture_manager.im_font_plate_small,"font_metrics_small.cfm",3,global);
		font_paused_star_gates.h_align = ch_font_drawer.ALIGN_CENTER;
		font_paused_star_gates.draw_offset.set(global.view_width/2+20+50,244);
		
		font_paused_record_time = new ch_font_drawer(global.texture_manager.im_font_plate_small,"font_metrics_small.cfm",10,global);
		font_paused_record_time.h_align = ch_font_drawer.ALIGN_CENTER;
		font_paused_record_time.draw_offset.set(global.view_width/2+20-50,187);
		
		font_paused_record_slings = new ch_font_drawer(global.texture_manager.im_font_plate_small,"font_metrics_small.cfm",3,global);
		font_paused_record_slings.h_align = ch_font_drawer.ALIGN_CENTER;
		font_paused_record_slings.draw_offset.set(global.view_width/2+20-50,215);
		
		font_paused_record_gates = new ch_font_drawer(global.texture_manager.im_font_plate_small,"font_metrics_small.cfm",3,global);
		font_paused_record_gates.h_align = ch_font_drawer.ALIGN_CENTER;
		font_paused_record_gates.draw_offset.set(global.view_width/2+20-50,244);
	}
	
	// PAUSED
	boolean paused;
	ch_drawing paused_drawing;
	ch_area_click pause_click_area;
	private int pause_continue_id;
	private int pause_restart_id;
	private int pause_quit_id;
	ch_texture_threepatch_drawer paused_menubar_td;
	ch_texture_drawer_draw_texture paused_time_icon_td;
	ch_texture_drawer_draw_texture paused_sling_icon_td;
	ch_texture_drawer_draw_texture paused_gate_icon_td;
	ch_font_drawer font_paused;
	ch_font_drawer font_paused_continue;
	ch_font_drawer font_paused_restart;
	ch_font_drawer font_paused_exit_level;
	ch_font_drawer font_paused_record;
	ch_font_drawer font_paused_star;
	ch_font_drawer font_paused_world_level;
	ch_font_drawer font_paused_star_time;
	ch_font_drawer font_paused_star_slings;
	ch_font_drawer font_paused_star_gates;
	ch_font_drawer font_paused_record_time;
	ch_font_drawer font_paused_record_slings;
	ch_font_drawer font_paused_record_gates;
	
	
	private sl_global global;
	
	/**
	 * Writes the save file before switching to the menu. It is called by the pause menu's Exit
	 * area.
	 */
	protected void exit_level() {
		global.save_manager.update_save_file();
		global.general_manager.go_to_menu_level();
	}
	
	/**
	 * Counts draw calls since the time text was last rebuilt. start_level sets it to the update
	 * frequency so the first draw rebuilds the text at once.
	 */
	private int update_timer_counter;
	
	/**
	 * Advances one step of game time, or only polls the pause menu's click areas while paused.
	 */
	void update(){

		
		if(!paused){
			if(level_finished){
				level_finished_fade++;
				// Once the fade is complete in a real level, the tutorial returns straight to the
				// menu without saving. Any other level saves its results and reports them before
				// going to the level-complete menu. Camera follow stops in every mode.
				if (level_finished_fade >= LEVEL_FINISH_FADE_NB_FRAMES) {
					if(global.game_manager.mode == GAME_REAL_LEVEL){
						
						if(global.level_manager.level_definition == global.level_manager.tutorial)
							global.general_manager.go_to_menu_level();
						else {
							
						// Snapshots the star total before update_save_data runs, so the previous
						// total can be read after it changes.
						global.level_manager.nb_total_stars_prev = global.level_manager.nb_total_stars; 
						
						// Time is passed in seconds, so a current_time of 12500 becomes 12.5.
						global.level_manager.update_save_data(current_world_id, current_level_id,
								current_nb_slings, (float) current_time / 1000, current_nb_silver_gates);
						global.game_analytics.add_update_user(global.save_manager.current_user_id,
								sl_global.VERSION_ID,
								global.sound_manager.sounds_installed,
								global.level_manager.nb_total_stars,
								global.save_manager.nb_total_slings,
								global.save_manager.nb_total_deaths);
						global.game_analytics.add_level_report(
								global.save_manager.current_user_id,
								global.level_manager.level_definition.unique_id_number,
								(float) current_time / 1000, current_nb_slings,
								current_nb_silver_gates, current_nb_deaths);
						
						global.general_manager.go_to_menu_level_complete();
						}
					}
					global.camera_manager.stop_camera_follow();
				}
			}
			else {
				// The compound assignment casts back to int. With time_factor 1, each step
				// computes 0 + 16.67 and keeps 16.
				if(timing) current_time += global.level_manager.time_factor * 1000.0f/60;
			}	
		}
		else {
			pause_click_area.update();
		}
	}
		
	/**
	 * Rebuilds the HUD texts when needed, sets the pause elements' visibility and refills the fade
	 * rectangle.
	 */
	void draw(){ 
		
		global.camera_manager.screen_camera_setup();

		// Update timer text
		if(update_timer_counter>=global.preferences_manager.timer_update_frequency){
			st_time.set(((float)current_time)/1000);
			font_time.clear_draws();
			font_time.add_draw(global.view_width/2-5,17,st_time);
			update_timer_counter = 0;
			// The icon turns yellow while the elapsed seconds are at or below the star time.
			// Either colour is applied only at the next rebuild.
			if((float)current_time/1000<=global.level_manager.level_current_star_time){
				time_icon_td.color.set(1,1,0,1);
			}else{
				time_icon_td.color.set(1,1,1,1);
			}
			time_icon_td.clear_draws();
			time_icon_td.add_draw(global.view_width/2-32,20);
		}
		else update_timer_counter++;
		if(current_nb_slings!=current_nb_slings_text_value){
			st_time.set(current_nb_slings);
			font_slings.clear_draws();
			font_slings.add_draw(42,17,st_time);
			current_nb_slings_text_value = current_nb_slings;
			// Yellow while the slings used are at or under the star count.
			if(current_nb_slings<=global.level_manager.level_current_star_slings){
				sling_icon_td.color.set(1,1,0,1);
			}else{
				sling_icon_td.color.set(1,1,1,1);
			}
			sling_icon_td.clear_draws();
			sling_icon_td.add_draw(15,20);
		}
		if(current_nb_silver_gates!=current_nb_silver_gates_text_value){
			font_gates.clear_draws();
			// Shown as passed/target, for example "2/3".
			font_gates.add_draw(global.view_width-50,17,current_nb_silver_gates+"/"+global.level_manager.level_current_star_gates);
			current_nb_silver_gates_text_value = current_nb_silver_gates;
			// Yellow only when the count exactly equals the star target.
			if(current_nb_silver_gates==global.level_manager.level_current_star_gates){
				gate_icon_td.color.set(1,1,0,1);
			}else{
				gate_icon_td.color.set(1,1,1,1);
			}
			gate_icon_td.clear_draws();
			gate_icon_td.add_draw(global.view_width-80,20);
		}
		
		// The visibility flags are rewritten on every draw, so the pause overlay follows paused
		// one frame after toggle_pause.
		if(paused){
			paused_drawing.visible = true;
			paused_menubar_td.visible = true;
			paused_time_icon_td.visible = true;
			paused_sling_icon_td.visible = true;
			paused_gate_icon_td.visible = true;
			font_paused.visible = true;
			font_paused_world_level.visible = true;
			font_paused_continue.visible = true;
			font_paused_restart.visible = true;
			font_paused_exit_level.visible = true;
			font_paused_star.visible = true;
			font_paused_star_time.visible = true;
			font_paused_star_slings.visible = true;
			font_paused_star_gates.visible = true;
			font_paused_record.visible = true;
			font_paused_record_time.visible = true;
			font_paused_record_slings.visible = true;
			font_paused_record_gates.visible = true;
		}
		else{
			paused_drawing.visible = false;
			paused_menubar_td.visible = false;
			paused_time_icon_td.visible = false;
			paused_sling_icon_td.visible = false;
			paused_gate_icon_td.visible = false;
			font_paused.visible = false;
			font_paused_world_level.visible = false;
			font_paused_continue.visible = false;
			font_paused_restart.visible = false;
			font_paused_exit_level.visible = false;
			font_paused_star.visible = false;
			font_paused_star_time.visible = false;
			font_paused_star_slings.visible = false;
			font_paused_star_gates.visible = false;
			font_paused_record.visible = false;
			font_paused_record_time.visible = false;
			font_paused_record_slings.visible = false;
			font_paused_record_gates.visible = false;
		}
		
		// Clearing first stops fade rectangles from piling up across frames.
		drawing_black_screen.clear_triangles();
		
		if(level_finished){
			// Alpha grows linearly from 0 to 1 over the fade, for example 45/60 = 0.75.
			drawing_black_screen.color1.set(0,0,0,(float)level_finished_fade/LEVEL_FINISH_FADE_NB_FRAMES);
			drawing_black_screen.add_rectangle(0,0,global.view_width,global.view_height,false,false);
		}
	}
	
	/**
	 * Order sets the stacking: the pause overlay first, then the HUD over it, and the fade
	 * rectangle last so it covers everything. In the tutorial only the dim layer, menu bars and
	 * button labels are sent.
	 */
	void submit_gl(GL10 gl){
		global.camera_manager.screen_camera_setup();
		global.camera.gl_screen_setup(gl);
		global.set_blend_mode(ch_global.BLEND_NORMAL,gl);
		paused_drawing.submit_triangle_gl(gl);
		global.set_blend_mode(ch_global.BLEND_ONE,gl);
		paused_menubar_td.submit_gl(gl);
		font_paused_continue.submit_gl(gl);
		font_paused_restart.submit_gl(gl);
		font_paused_exit_level.submit_gl(gl);
		
		// The tutorial has no star or record data, so its stats panel and top HUD are skipped.
		if(global.level_manager.level_definition != global.level_manager.tutorial){
			
			
			paused_time_icon_td.submit_gl(gl);
			paused_sling_icon_td.submit_gl(gl);
			paused_gate_icon_td.submit_gl(gl);
			font_paused.submit_gl(gl);
			font_paused_world_level.submit_gl(gl);
			font_paused_star.submit_gl(gl);
			font_paused_star_time.submit_gl(gl);
			font_paused_star_slings.submit_gl(gl);
			font_paused_star_gates.submit_gl(gl);
			font_paused_record.submit_gl(gl);
			font_paused_record_time.submit_gl(gl);
			font_paused_record_slings.submit_gl(gl);
			font_paused_record_gates.submit_gl(gl);
			paused_drawing.submit_line_gl(gl);
		
			drawing.submit_triangle_gl(gl);
			
			font_time.submit_gl(gl);
			font_slings.submit_gl(gl);
			font_gates.submit_gl(gl);
			
			global.set_blend_mode(ch_global.BLEND_ONE,gl);
			
			time_icon_td.submit_gl(gl);
			sling_icon_td.submit_gl(gl);
			gate_icon_td.submit_gl(gl);
		}
		// Normal blending is set back so the fade's alpha takes effect over the scene.
		global.set_blend_mode(ch_global.BLEND_NORMAL,gl);
		drawing_black_screen.submit_triangle_gl(gl);
	}
		
	/**
	 * A level_id of -1 selects the tutorial as world 0. Any other value looks up the definition by
	 * world and level and refreshes the star targets and records.
	 */
	public void start_level(int world_id, int level_id){
		
		if(level_id == -1) {
			global.level_manager.level_definition = global.level_manager.tutorial;
			current_world_id = 0;
			current_level_id = -1;
		}
		else {
			global.level_manager.level_definition = global.level_manager.level_definitions[global.level_manager.get_level_definition_id(world_id, level_id)];
			current_world_id = world_id;
			current_level_id = level_id;
		
			global.level_manager.level_current_star_time = global.level_manager.level_definition.level_setup.time_star; 
			global.level_manager.level_current_star_gates = global.level_manager.level_definition.level_setup.silver_gate_star; 
			global.level_manager.level_current_star_slings = global.level_manager.level_definition.level_setup.slings_star; 
			
			
			star_time = global.level_manager.level_current_star_time;
			star_nb_slings = global.level_manager.level_current_star_slings;
			star_nb_gates = global.level_manager.level_current_star_gates;
			
			record_time = global.level_manager.level_definition.save_data.best_time;
			record_nb_slings = global.level_manager.level_definition.save_data.best_nb_slings;
			record_nb_gates = global.level_manager.level_definition.save_data.best_nb_gates;

		}
		
		mode = GAME_REAL_LEVEL;
		
		current_nb_slings = 0;
		current_time = 0;
		current_nb_silver_gates = 0;
		current_nb_deaths = 0;
		
		// Must run after the world, level, star and record fields are set, because it reads all of
		// them.
		construct_texts();
		
		global.background_manager.setup_back_ground(current_world_id);
		
		global.gate_manager.save_gate_passed = false;
		
		global.physics.ball.max_sling_speed = 50;
		
		// Makes the first draw call rebuild the time text.
		update_timer_counter = global.preferences_manager.timer_update_frequency;
		
		current_nb_slings_text_value = -1; // TO FORCE TEXT TO UPDATE
		current_nb_silver_gates_text_value = -1; // TO FORCE TEXT TO UPDATE
		
		// Resets are done above, so the level can now be rebuilt with a clean state.
		start_level();
	}
	
		
	/**
	 * Clears the old level setup before building the new one, then resets the camera and switches
	 * the general mode to game. It also clears particle pools and restores the time multiplier
	 * that level_completed lowers to 0.1.
	 */
	private void start_level(){
		
		global.level_manager.clear_level_setup();
		global.level_manager.setup_level();
		
		global.camera_manager.reset_mode();
		global.camera_manager.reset_pos();
		global.camera_manager.reset_zoom();
		global.camera_manager.zoom = 0;

		global.general_manager.mode = sl_general_manager.MODE_GAME;
		paused = false;
		
		// Particle systems
				global.physics.ball.gold_star_particles.clear();
				global.physics.ball.handles_particles.clear();
				global.physics.ball.silver_star_particles.clear();
				global.physics.ball.particle_cloud.clear();
				timing = false;
				level_finished = false;
				global.physics.ball.time_factor_multiplier = 1; 
	}
	
	
	/**
	 * Last values written into the sling and gate texts. A value of -1 never matches a count,
	 * which forces a rebuild.
	 */
	private int current_nb_slings_text_value;
	private int current_nb_silver_gates_text_value;
	/**
	 * Teleports in the current level, passed to the level report when the level finishes.
	 */
	private int current_nb_deaths;
	
	/**
	 * The guard ignores repeat calls, so the fade and particles start only once per run. The ball
	 * slows to a tenth of its speed while the screen fades.
	 */
	public void level_completed(sl_gate_finish g) {
		
		if(!level_finished){
			
			level_finished = true; global.physics.ball.time_factor_multiplier = 0.1f; level_finished_fade=0;
			
			if(global.preferences_manager.use_particles){
				// Five gold particles burst from each end of the gate, with x and y velocities in
				// the range -1.5 to 1.5. emmit can return null, and that particle is then skipped.
				for(int i=0;i<5;i++) {
					ch_particle p = global.physics.ball.gold_star_particles.emmit(g.p1.x,g.p1.y);
					if(p!=null){ p.vel.x=(float)(Math.random()-0.5)*3; p.vel.y=(float)(Math.random()-0.5)*3; }
				}
				for(int i=0;i<5;i++) {
					ch_particle p =global.physics.ball.gold_star_particles.emmit(g.p2.x,g.p2.y);
					if(p!=null){ p.vel.x=(float)(Math.random()-0.5)*3; p.vel.y=(float)(Math.random()-0.5)*3; }
				}
			}
			// Asks the gate manager to redraw, which happens after the finish state has been set.
			global.gate_manager.request_redraw();
		}
	}
	
	/**
	 * Runs the ball's movement steps in a loop within a single call, instead of across frames. The
	 * loop stops when teleport_gate_passed clears the flag or the simulated length exceeds 20000,
	 * which sets the length to -1.
	 */
	public void simulate_sling(float xs,float ys){
		simulated_sling = true;
		global.physics.ball.simulate_sling(xs,ys);
		while(simulated_sling){
			global.physics.ball.update_movement_normal();
			if(global.physics.ball.simulated_length>20000){
				simulated_sling = false;
				global.physics.ball.simulated_length = -1;
			}
		}
		
	}

	/**
	 * Three silver particles leave each end of the gate, with velocities in the range -0.5 to 0.5.
	 */
	public void silver_gate_passed(sl_gate_silver g){
		current_nb_silver_gates++;
		if(global.preferences_manager.use_particles){
			for(int i=0;i<3;i++) {
				ch_particle p = global.physics.ball.silver_star_particles.emmit(g.p1.x,g.p1.y);
				if(p!=null){ p.vel.x=(float)(Math.random()-0.5); p.vel.y=(float)(Math.random()-0.5); }
			}
			for(int i=0;i<3;i++) {
				ch_particle p = global.physics.ball.silver_star_particles.emmit(g.p2.x,g.p2.y);
				if(p!=null){ p.vel.x=(float)(Math.random()-0.5); p.vel.y=(float)(Math.random()-0.5); }
			}
		}
	}

	public int current_world_id;

	public int current_level_id;
	
	/**
	 * Treated as a death. It ends any running simulation and restores the silver gates and ball to
	 * their saved state. Without a save gate it also restarts the timer and sling count, so the
	 * next sling starts timing again.
	 */
	public void teleport_gate_passed() {
		if(simulated_sling){
			simulated_sling = false;
			global.physics.ball.simulated = false;
		}
		
		global.gate_manager.return_silver_gates_to_previous();
		global.physics.ball.return_to_previous_state();
		if(!global.gate_manager.save_gate_passed){
			timing = false;
			current_time = 0;
			current_nb_slings = 0;
		}
		global.save_manager.nb_total_deaths++;
		current_nb_deaths++;
	}
	
	/**
	 * Each pass flips the ball's control flag, so passing twice restores it.
	 */
	public void control_gate_passed() {
		global.physics.ball.control = !global.physics.ball.control;
	}


	/**
	 * Moves the spawn point and snapshots the gates and ball. teleport_gate_passed later restores
	 * these snapshots.
	 */
	public void save_gate_passed(int save_x, int save_y) {
		global.level_manager.ball_init_pos.set(save_x,save_y);
		global.gate_manager.save_silver_gates_state();
		global.physics.ball.save_state();
	}

	/**
	 * Four particles leave the handle in the plus and minus x and y directions at speed 10, each
	 * with gravity of 0.4 pointing back against its motion.
	 */
	public void attached_to_handle(sl_handle h) {
		if(global.preferences_manager.use_particles){
			ch_particle p = global.physics.ball.handles_particles.emmit(h.pos.x,h.pos.y);
			if(p!=null){ p.vel.x=-10; p.vel.y=0; p.gravity.x=0.4f; p.gravity.y=0; } 
			p = global.physics.ball.handles_particles.emmit(h.pos.x,h.pos.y);
			if(p!=null){ p.vel.x=10; p.vel.y=0; p.gravity.x=-0.4f; p.gravity.y=0; } 
			p = global.physics.ball.handles_particles.emmit(h.pos.x,h.pos.y);
			if(p!=null){ p.vel.x=0; p.vel.y=-10; p.gravity.x=0; p.gravity.y=0.4f; } 
			p = global.physics.ball.handles_particles.emmit(h.pos.x,h.pos.y);
			if(p!=null){ p.vel.x=0; p.vel.y=10; p.gravity.x=0; p.gravity.y=-0.4f; } 
		}
	}
	
	/**
	 * Does nothing when mode holds any value other than the three game constants.
	 */
	public void toggle_pause() {

		if(mode == GAME_REAL_LEVEL || mode == GAME_TAP_MINIGAME || mode == GAME_SORTER_MINIGAME){
		if(paused){
			paused = false;
		}
		else{
			paused = true;
		}
		}
	}
	
	/**
	 * Clears and rebuilds the pause panel's level title and its star and record values. The level
	 * number is shown one-based, so level_id 0 appears as 1, and a world id outside 0 to 4 leaves
	 * the title empty.
	 */
	public void construct_texts(){
		font_paused_world_level.clear_draws();
		font_paused_star_time.clear_draws();
		font_paused_star_slings.clear_draws();
		font_paused_star_gates.clear_draws();
		font_paused_record_time.clear_draws();
		font_paused_record_slings.clear_draws();
		font_paused_record_gates.clear_draws();
		
		if(current_world_id == 0) font_paused_world_level.add_draw(0,0, "Sunshine Hills - "+(current_level_id+1));
		if(current_world_id == 1) font_paused_world_level.add_draw(0,0, "City Nights - "+(current_level_id+1));
		if(current_world_id == 2) font_paused_world_level.add_draw(0,0, "Perilous Dunes - "+(current_level_id+1));
		if(current_world_id == 3) font_paused_world_level.add_draw(0,0, "Parardise Island - "+(current_level_id+1));
		if(current_world_id == 4) font_paused_world_level.add_draw(0,0, "Lost Galaxy - "+(current_level_id+1));
		
		// String.format uses the default locale, so the decimal separator follows the device's
		// settings.
		font_paused_star_time.add_draw(0,0,String.format("%.2f", star_time));
		font_paused_star_slings.add_draw(0,0,String.valueOf(star_nb_slings));
		font_paused_star_gates.add_draw(0,0,String.valueOf(star_nb_gates));

		if(record_time != -1) font_paused_record_time.add_draw(0,0,String.format("%.2f", record_time));
		else font_paused_record_time.add_draw(0,0,"-");
		
		if(record_nb_slings != -1) font_paused_record_slings.add_draw(0,0,String.valueOf(record_nb_slings));
		else font_paused_record_slings.add_draw(0,0,"-");
			
		if(record_nb_gates != -1) font_paused_record_gates.add_draw(0,0,String.valueOf(record_nb_gates));
		else font_paused_record_gates.add_draw(0,0,"-");
		
	}

	public void start_level_gravity_squares(int difficulty, int level_id) {
	}

	/**
	 * Switches to the tap minigame without going through start_level, so the level counters and
	 * texts keep their last values.
	 */
	public void start_new_tap_minigame() {
		global.general_manager.mode = sl_general_manager.MODE_GAME;
		mode = GAME_TAP_MINIGAME;
		global.tap_minigame_manager.setup();
		
	}
	
	/**
	 * Same switch as the tap minigame, handing setup to the sorter minigame manager.
	 */
	public void start_new_sorter_minigame() {
		global.general_manager.mode = sl_general_manager.MODE_GAME;
		mode = GAME_SORTER_MINIGAME;
		global.sorter_minigame_manager.setup();
		
	}
	
}
