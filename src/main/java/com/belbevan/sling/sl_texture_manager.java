/*
 * Loads the game's textures a few at a time, one numbered step per call, and shows a loading
 * screen with a progress bar between steps. The constructor creates every ch_texture object and
 * the two drawers for that screen. load_textures resets the step counter and picks the color depth
 * from preferences. Each process_load call, made with the GL context, runs the current step,
 * advances the counter and moves the bar. submit_gl clears the screen and draws the loading image
 * and bar. Step 0 loads the loading art itself, and after step 38 process_load does nothing until
 * load_textures is called again.
 */
package com.belbevan.sling;

import com.belbevan.charcol.ch_drawing;
import com.belbevan.charcol.ch_global;
import com.belbevan.charcol.ch_texture;
import com.belbevan.charcol.ch_texture_drawer_draw_texture;
import com.belbevan.charcol.ch_texture_threepatch_drawer;
import com.belbevan.sling.free.R;

import javax.microedition.khronos.opengles.GL10;

/**
 * Owns every texture object as a public field, plus the small amount of state needed to spread
 * their loading over 39 calls (steps 0 to 38).
 */
public class sl_texture_manager {

	/**
	 * Shared game state passed to every texture and drawer. It also supplies the preference read
	 * in load_textures and the view size used to center the loading screen.
	 */
	private sl_global global;
	
	/**
	 * Built with fixed sizes and a half-transparent white color. The shown code only empties it on
	 * each loading step.
	 */
	private ch_drawing drawing;
	
	//Just used to show loading screen
	public ch_texture im_loading;
	/**
	 * The loading bar and the sling line get a 16 by 16 size before loading. Most other textures
	 * keep whatever size ch_texture starts with.
	 */
	public ch_texture im_loading_bar;	
	public ch_texture im_font_plate;
	public ch_texture im_font_plate_small;
	public ch_texture im_ball_active;
	public ch_texture im_ball_stationary;
	public ch_texture im_ball_control;
	public ch_texture im_ball_red;
	public ch_texture im_back_sunshine_hills;
	public ch_texture im_back_city_nights;
	public ch_texture im_back_perilous_dunes;
	public ch_texture im_back_paradise_island;
	public ch_texture im_back_lost_galaxy;
	public ch_texture im_sun;
	public ch_texture im_cloud;
	public ch_texture im_hill;
	public ch_texture im_mist;
	public ch_texture im_moon;
	public ch_texture im_buildings;
	public ch_texture im_pyramid;
	public ch_texture im_palm_tree;
	public ch_texture im_planet;
	public ch_texture im_platform_holder;
	public ch_texture im_platform_normal;
	public ch_texture im_platform_bouncy;
	public ch_texture im_platform_sticky;
	public ch_texture im_platform_slippy;
	public ch_texture im_gate_silver_end;
	public ch_texture im_gate_finish_end;
	public ch_texture im_gate_boost_end;
	public ch_texture im_gate_teleport_end;
	public ch_texture im_gate_control_end;
	public ch_texture im_gate_save_end;
	public ch_texture im_handle;
	public ch_texture im_handle_inactive;
	public ch_texture im_gravity_field_in;
	public ch_texture im_gravity_field_out;
	public ch_texture im_gravity_field_in_infinate;
	public ch_texture im_gravity_field_out_infinate;
	/**
	 * Holds 72 entries, one per 5 degrees, so index i pairs with the resource named for 5*i
	 * degrees; for example, index 54 is loaded from gravity_field_270. Only the indices named in
	 * steps 23 to 26 are given an image.
	 */
	public ch_texture[] im_gravity_field_arrow;
	public ch_texture im_sling_outline;
	public ch_texture im_control_outline;
	public ch_texture im_sling_line;
	public ch_texture im_sling_button;
	public ch_texture im_zoom_area;
	public ch_texture im_main_menu_sling;
	public ch_texture im_left_arrow;
	public ch_texture im_right_arrow;
	public ch_texture im_world_holder;
	public ch_texture im_star_faint;
	public ch_texture im_star_full;
	public ch_texture im_menu_bar;
	public ch_texture im_thumb_w1;
	public ch_texture im_thumb_w2;
	public ch_texture im_thumb_w3;
	public ch_texture im_thumb_w4;
	public ch_texture im_thumb_w5;
	public ch_texture im_sling_symbol;
	public ch_texture im_start_marker;
	public ch_texture im_icon_sling;
	public ch_texture im_icon_time;
	public ch_texture im_icon_gate;
	public ch_texture im_icon_completed;
	public ch_texture im_particle_point;
	public ch_texture im_particle_puff;
	public ch_texture im_star_silver;
	public ch_texture im_padlock;
	public ch_texture im_table_white_top;
	public ch_texture im_table_white_middle;
	public ch_texture im_table_white_bottom;
	public ch_texture im_table_white_single;
	public ch_texture im_table_green_top;
	public ch_texture im_table_green_middle;
	public ch_texture im_table_green_bottom;
	public ch_texture im_table_green_single;	
	public ch_texture im_table_red_top;
	public ch_texture im_table_red_middle;
	public ch_texture im_table_red_bottom;
	public ch_texture im_table_red_single;
	public ch_texture im_table_gray_top;
	public ch_texture im_table_gray_middle;
	public ch_texture im_table_gray_bottom;
	public ch_texture im_table_gray_single;
	public ch_texture im_full_features;
	
	/**
	 * Draws the loading image centred on the screen. Its position is recomputed on every loading
	 * step.
	 */
	private ch_texture_drawer_draw_texture loading_td;
	/**
	 * Draws the loading bar as three pieces so its width can grow with progress.
	 */
	private ch_texture_threepatch_drawer loading_bar_td;
	
	/**
	 * Package-private flag that gates process_load. It starts false, so nothing loads until
	 * load_textures sets it, and it becomes false again once the counter passes 38.
	 */
	boolean loading_textures;
	/**
	 * Index of the next switch case in process_load. Valid steps run from 0 to 38.
	 */
	private int loading_id;
	
	//Load mode; 0=normal, 1=lower color depth
	public int load_mode;
	
	/**
	 * Only creates objects and sets their sizes; it makes no GL calls. That lets it run before a
	 * GL context exists, while the actual image loading waits for process_load.
	 */
	public sl_texture_manager(sl_global g){
	
		global = g;
		
		// The 4 and 2 are fixed sizing arguments for the drawing; the color has alpha 0.5.
		drawing = new ch_drawing(4,2,global);
		drawing.color1.set(1.0f,1.0f,1.0f,0.5f);
		
		// Created empty here and filled in step 0 by process_preloads, together with the bar and
		// title textures.
		im_loading = new ch_texture(global);
		
		im_loading_bar = new ch_texture(global);
		im_loading_bar.tex_width = 16;
		im_loading_bar.tex_height = 16;
		
		im_font_plate = new ch_texture(global);
		im_font_plate_small = new ch_texture(global);
		im_ball_active = new ch_texture(global);
		im_ball_stationary = new ch_texture(global);
		im_ball_control = new ch_texture(global);
		im_ball_red = new ch_texture(global);
		im_back_sunshine_hills = new ch_texture(global);
		im_back_city_nights = new ch_texture(global);
		im_back_perilous_dunes = new ch_texture(global);
		im_back_paradise_island = new ch_texture(global);
		im_back_lost_galaxy = new ch_texture(global);
		im_sun = new ch_texture(global);
		im_cloud = new ch_texture(global);
		im_hill = new ch_texture(global);
		im_mist = new ch_texture(global);
		im_moon = new ch_texture(global);
		im_buildings = new ch_texture(global);
		im_pyramid = new ch_texture(global);
		im_palm_tree = new ch_texture(global);
		im_planet = new ch_texture(global);
		im_platform_holder = new ch_texture(global);
		im_platform_normal = new ch_texture(global);
		// All four platform textures get a 32 by 16 size before loading, in the same way.
		im_platform_normal.tex_width = 32;
		im_platform_normal.tex_height = 16;
		im_platform_bouncy = new ch_texture(global);
		im_platform_bouncy.tex_width = 32;
		im_platform_bouncy.tex_height = 16;
		im_platform_sticky = new ch_texture(global);
		im_platform_sticky.tex_width = 32;
		im_platform_sticky.tex_height = 16;
		im_platform_slippy = new ch_texture(global);
		im_platform_slippy.tex_width = 32;
		im_platform_slippy.tex_height = 16;
		im_gate_silver_end = new ch_texture(global);
		im_gate_finish_end = new ch_texture(global);
		im_gate_boost_end = new ch_texture(global);
		im_gate_teleport_end = new ch_texture(global);
		im_gate_control_end = new ch_texture(global);
		im_gate_save_end = new ch_texture(global);
		im_handle = new ch_texture(global);
		im_handle_inactive= new ch_texture(global);
		im_gravity_field_in = new ch_texture(global);
		im_gravity_field_out = new ch_texture(global);
		im_gravity_field_in_infinate = new ch_texture(global);
		im_gravity_field_out_infinate = new ch_texture(global);
		
		// Every one of the 72 slots gets an object, even those never loaded, so indexing the array
		// never meets a null entry.
		im_gravity_field_arrow = new ch_texture[72];
		for(int i=0; i<72; i++){
			im_gravity_field_arrow[i] = new ch_texture(global);
		}
		
		im_sling_outline = new ch_texture(global);
		im_control_outline = new ch_texture(global);
		im_sling_line = new ch_texture(global);
		im_sling_line.tex_width = 16;
		im_sling_line.tex_height = 16;
		
		im_sling_button = new ch_texture(global);
		im_zoom_area = new ch_texture(global);
		im_main_menu_sling = new ch_texture(global);
		im_left_arrow = new ch_texture(global);
		im_right_arrow = new ch_texture(global);
		im_world_holder = new ch_texture(global);
		im_star_faint = new ch_texture(global);
		im_star_full = new ch_texture(global);
		im_star_full.tex_width = 32;
		im_star_full.tex_height = 32;
		
		im_menu_bar = new ch_texture(global);
		im_menu_bar.tex_width = 128;
		// The second assignment repeats tex_width; tex_height is not assigned here.
		im_menu_bar.tex_width = 128;
		
		im_thumb_w1 = new ch_texture(global);
		im_thumb_w2 = new ch_texture(global);
		im_thumb_w3 = new ch_texture(global);
		im_thumb_w4 = new ch_texture(global);
		im_thumb_w5 = new ch_texture(global);
		
		im_sling_symbol = new ch_texture(global);
		im_start_marker = new ch_texture(global);
		im_icon_sling = new ch_texture(global);
		im_icon_sling.tex_width = 32;
		im_icon_sling.tex_height = 32;
		im_icon_time = new ch_texture(global);
		im_icon_time.tex_width = 32;
		im_icon_time.tex_height = 32;
		im_icon_gate = new ch_texture(global);
		im_icon_gate.tex_width = 32;
		im_icon_gate.tex_height = 32;
		im_icon_completed = new ch_texture(global);
		im_icon_completed.tex_width = 32;
		im_icon_completed.tex_height = 32;
		
		im_particle_point = new ch_texture(global);
		
		im_particle_puff = new ch_texture(global);
		
		im_star_silver = new ch_texture(global);
		
		im_padlock = new ch_texture(global);
		
		im_table_white_top = new ch_texture(global);
		im_table_white_middle = new ch_texture(global);
		im_table_white_bottom = new ch_texture(global);
		im_table_white_single = new ch_texture(global);
		
		im_table_green_top = new ch_texture(global);
		im_table_green_middle = new ch_texture(global);
		im_table_green_bottom = new ch_texture(global);
		im_table_green_single = new ch_texture(global);
		
		im_table_red_top = new ch_texture(global);
		im_table_red_middle = new ch_texture(global);
		im_table_red_bottom = new ch_texture(global);
		im_table_red_single = new ch_texture(global);
		
		im_table_gray_top = new ch_texture(global);
		im_table_gray_middle = new ch_texture(global);
		im_table_gray_bottom = new ch_texture(global);
		im_table_gray_single = new ch_texture(global);
		
		im_full_features = new ch_texture(global);
		
		// Created with a capacity argument of 1 for its single draw, which is rebuilt on every
		// step with clear_draws and add_draw.
		loading_td = new ch_texture_drawer_draw_texture(1,global);
		loading_td.set_texture(im_loading);
		
		// Like loading_td, it holds one draw and is bound to the 16 by 16 bar texture.
		loading_bar_td = new ch_texture_threepatch_drawer(1,global);
		loading_bar_td.set_texture(im_loading_bar);
		// The end widths of 6 and 10 are assigned before constuct_texture_coordinates is called,
		// so the coordinates it builds can use them. Changing the ends later would need another
		// call.
		loading_bar_td.left_end = 6;
		loading_bar_td.right_end = 10;
		loading_bar_td.constuct_texture_coordinates();
		
	}
	
	/**
	 * Starts or restarts loading: it resets the mode and counter and raises the flag, but loads
	 * nothing itself. The first following process_load call runs step 0.
	 */
	public void load_textures(){
		
		// Reset to 0 first, so a second call after the preference is turned off goes back to
		// normal color depth.
		load_mode = 0;
		
		loading_textures = true;
		loading_id = 0;
		
		// When lower color depth is preferred, load_mode is 1. Every load_texture call below
		// receives this value, so the choice applies to all textures in the run.
		if(global.preferences_manager.use_lower_color_depth == true){
			load_mode = 1;
		}
	}
	
	/**
	 * Runs one step of the loading sequence per call. A caller that calls it once per frame, with
	 * submit_gl drawing each time, shows the bar advancing. Each step must run with a current GL10
	 * context, since every load passes gl through.
	 */
	public void process_load(GL10 gl){
		
		if(loading_textures){
			
			// A step number with no matching case would load nothing, but the counter would still
			// advance. The cases run from 0 to 38 without gaps, so each step loads something.
			switch(loading_id){
			
			// The loading screen art comes first, so the loading image and bar are in place before
			// the first draws are queued after this step.
			case(0):
				process_preloads(gl);
				break;
				
			// Each background is loaded on a step of its own, while smaller sprites are grouped
			// several to a step. This keeps the work done in one call roughly even.
			case(1):
				im_back_sunshine_hills.load_texture(R.drawable.back_sunshine_hills,load_mode,gl);
				break;
				
			case(2):
				im_back_city_nights.load_texture(R.drawable.back_city_nights,load_mode,gl);
				break;
				
			case(3):
				im_back_perilous_dunes.load_texture(R.drawable.back_perilous_dunes,load_mode,gl);
				break;
				
			case(4):
				im_back_paradise_island.load_texture(R.drawable.back_paradise_island,load_mode,gl);
				break;
				
			case(5):
				im_back_lost_galaxy.load_texture(R.drawable.back_lost_galaxy,load_mode,gl);
				break;
				
			// The sun, cloud and hill images are loaded together; the related mist, moon and
			// buildings images come later, in step 28.
			case(6):
				im_sun.load_texture(R.drawable.sun,load_mode,gl);
				im_cloud.load_texture(R.drawable.cloud,load_mode,gl);
				im_hill.load_texture(R.drawable.hill,load_mode,gl);
				break;
				
			case(7):
				im_platform_holder.load_texture(R.drawable.platformholder,load_mode,gl);
				im_platform_normal.load_texture(R.drawable.platformflat,load_mode,gl);
				im_platform_bouncy.load_texture(R.drawable.platformbouncy,load_mode,gl);
				im_platform_sticky.load_texture(R.drawable.platformsticky,load_mode,gl);
				im_platform_slippy.load_texture(R.drawable.platformslippy,load_mode,gl);
				break;
				
			case(8):
				im_gate_silver_end.load_texture(R.drawable.gate_silver_end,load_mode,gl);
				im_gate_finish_end.load_texture(R.drawable.gate_finish_end,load_mode,gl);
				im_gate_boost_end.load_texture(R.drawable.gate_boost_end,load_mode,gl);
				im_gate_teleport_end.load_texture(R.drawable.gate_teleport_end,load_mode,gl);
				im_gate_control_end.load_texture(R.drawable.gate_control_end,load_mode,gl);
				im_gate_save_end.load_texture(R.drawable.gate_save_end,load_mode,gl);
				break;
				
			case(9):
				im_handle.load_texture(R.drawable.handle,load_mode,gl);
				im_handle_inactive.load_texture(R.drawable.handle_inactive,load_mode,gl);
				break;
				
			case(10):
				im_sling_outline.load_texture(R.drawable.sling_outline,load_mode,gl);
				im_control_outline.load_texture(R.drawable.control_outline,load_mode,gl);
				im_sling_line.load_texture(R.drawable.sling_line,load_mode,gl);
				break;
				
			case(11):
				im_sling_button.load_texture(R.drawable.sling_button,load_mode,gl);
				im_zoom_area.load_texture(R.drawable.zoom_button,load_mode,gl);
				break;
				
			case(12):
				im_gravity_field_in.load_texture(R.drawable.gravity_field_in,load_mode,gl);
				im_gravity_field_out.load_texture(R.drawable.gravity_field_out,load_mode,gl);
				break;
				
			case(13):
				im_particle_puff.load_texture(R.drawable.puff,load_mode,gl);
				im_particle_point.load_texture(R.drawable.particle_point,load_mode,gl);
				break;
				
			case(14):
				im_sling_symbol.load_texture(R.drawable.sling_symbol,load_mode,gl);
				break;
				
			case(15):
				im_menu_bar.load_texture(R.drawable.menubar,load_mode,gl);
				break;
				
			case(16):
				im_world_holder.load_texture(R.drawable.world_holder,load_mode,gl);
				break;

			case(17):
				im_font_plate.load_texture(R.drawable.font_plate,load_mode,gl);
				break;
				
			case(18):
				im_font_plate_small.load_texture(R.drawable.font_plate_small,load_mode,gl);
				break;
				
			case(19):
				im_star_faint.load_texture(R.drawable.star_faint,load_mode,gl);
				im_star_full.load_texture(R.drawable.star_full,load_mode,gl);
				im_star_silver.load_texture(R.drawable.star_silver,load_mode,gl);
				break;
				
			case(20):
				im_thumb_w1.load_texture(R.drawable.thumb_w1,load_mode,gl);
				im_thumb_w2.load_texture(R.drawable.thumb_w2,load_mode,gl);
				im_thumb_w3.load_texture(R.drawable.thumb_w3,load_mode,gl);
				im_thumb_w4.load_texture(R.drawable.thumb_w4,load_mode,gl);
				im_thumb_w5.load_texture(R.drawable.thumb_w5,load_mode,gl);
				break;
				
			case(21):
				im_start_marker.load_texture(R.drawable.start_marker,load_mode,gl);
				break;
				
			case(22):
				im_icon_sling.load_texture(R.drawable.sling_icon,load_mode,gl);
				im_icon_time.load_texture(R.drawable.time_icon,load_mode,gl);
				im_icon_gate.load_texture(R.drawable.gate_icon,load_mode,gl);
				im_icon_completed.load_texture(R.drawable.completed_icon,load_mode,gl);
				break;
				
			//Gravity field arrows, one texture per 5 degrees
			case(23):
				im_gravity_field_arrow[0].load_texture(R.drawable.gravity_field_0,load_mode,gl);
				im_gravity_field_arrow[1].load_texture(R.drawable.gravity_field_5,load_mode,gl);
				im_gravity_field_arrow[2].load_texture(R.drawable.gravity_field_10,load_mode,gl);
				im_gravity_field_arrow[3].load_texture(R.drawable.gravity_field_15,load_mode,gl);
				im_gravity_field_arrow[4].load_texture(R.drawable.gravity_field_20,load_mode,gl);
				im_gravity_field_arrow[5].load_texture(R.drawable.gravity_field_25,load_mode,gl);
				im_gravity_field_arrow[6].load_texture(R.drawable.gravity_field_30,load_mode,gl);
				im_gravity_field_arrow[7].load_texture(R.drawable.gravity_field_35,load_mode,gl);
				im_gravity_field_arrow[8].load_texture(R.drawable.gravity_field_40,load_mode,gl);
				im_gravity_field_arrow[9].load_texture(R.drawable.gravity_field_45,load_mode,gl);
				break;
				
			// Besides 50 to 90 degrees (indices 10 to 18), this step also loads index 36, the 180
			// degree arrow.
			case(24):
				im_gravity_field_arrow[10].load_texture(R.drawable.gravity_field_50,load_mode,gl);
				im_gravity_field_arrow[11].load_texture(R.drawable.gravity_field_55,load_mode,gl);
				im_gravity_field_arrow[12].load_texture(R.drawable.gravity_field_60,load_mode,gl);
				im_gravity_field_arrow[13].load_texture(R.drawable.gravity_field_65,load_mode,gl);
				im_gravity_field_arrow[14].load_texture(R.drawable.gravity_field_70,load_mode,gl);
				im_gravity_field_arrow[15].load_texture(R.drawable.gravity_field_75,load_mode,gl);
				im_gravity_field_arrow[16].load_texture(R.drawable.gravity_field_80,load_mode,gl);
				im_gravity_field_arrow[17].load_texture(R.drawable.gravity_field_85,load_mode,gl);
				im_gravity_field_arrow[18].load_texture(R.drawable.gravity_field_90,load_mode,gl);
				im_gravity_field_arrow[36].load_texture(R.drawable.gravity_field_180,load_mode,gl);
				break;
				
			// Starts again at index 54 (270 degrees) and runs to 63 (315 degrees); step 26
			// continues from 64 up to 71 (355 degrees).
			case(25):
				im_gravity_field_arrow[54].load_texture(R.drawable.gravity_field_270,load_mode,gl);
				im_gravity_field_arrow[55].load_texture(R.drawable.gravity_field_275,load_mode,gl);
				im_gravity_field_arrow[56].load_texture(R.drawable.gravity_field_280,load_mode,gl);
				im_gravity_field_arrow[57].load_texture(R.drawable.gravity_field_285,load_mode,gl);
				im_gravity_field_arrow[58].load_texture(R.drawable.gravity_field_290,load_mode,gl);
				im_gravity_field_arrow[59].load_texture(R.drawable.gravity_field_295,load_mode,gl);
				im_gravity_field_arrow[60].load_texture(R.drawable.gravity_field_300,load_mode,gl);
				im_gravity_field_arrow[61].load_texture(R.drawable.gravity_field_305,load_mode,gl);
				im_gravity_field_arrow[62].load_texture(R.drawable.gravity_field_310,load_mode,gl);
				im_gravity_field_arrow[63].load_texture(R.drawable.gravity_field_315,load_mode,gl);
				break;
				
			case(26):
				im_gravity_field_arrow[64].load_texture(R.drawable.gravity_field_320,load_mode,gl);
				im_gravity_field_arrow[65].load_texture(R.drawable.gravity_field_325,load_mode,gl);
				im_gravity_field_arrow[66].load_texture(R.drawable.gravity_field_330,load_mode,gl);
				im_gravity_field_arrow[67].load_texture(R.drawable.gravity_field_335,load_mode,gl);
				im_gravity_field_arrow[68].load_texture(R.drawable.gravity_field_340,load_mode,gl);
				im_gravity_field_arrow[69].load_texture(R.drawable.gravity_field_345,load_mode,gl);
				im_gravity_field_arrow[70].load_texture(R.drawable.gravity_field_350,load_mode,gl);
				im_gravity_field_arrow[71].load_texture(R.drawable.gravity_field_355,load_mode,gl);
				break;
				
			case(27):
				im_right_arrow.load_texture(R.drawable.right_arrow,load_mode,gl);
				im_left_arrow.load_texture(R.drawable.left_arrow,load_mode,gl);
				break;
				
			case(28):
				im_mist.load_texture(R.drawable.cloud_mist,load_mode,gl);
				im_moon.load_texture(R.drawable.moon,load_mode,gl);
				im_buildings.load_texture(R.drawable.building,load_mode,gl);
				break;
				
			case(29):
				im_padlock.load_texture(R.drawable.padlock,load_mode,gl);
				break;
				
			case(30):
				im_pyramid.load_texture(R.drawable.pyramid,load_mode,gl);
				break;
				
			case(31):
				im_palm_tree.load_texture(R.drawable.palm_tree,load_mode,gl);
				break;
				
			case(32):
				im_planet.load_texture(R.drawable.planet,load_mode,gl);
				break;
				
			case(33):
				im_gravity_field_in_infinate.load_texture(R.drawable.gravity_field_in_infinate,load_mode,gl);
				break;
			
			case(34):
				im_gravity_field_out_infinate.load_texture(R.drawable.gravity_field_out_infinate,load_mode,gl);
				break;
				
			case(35):
				im_ball_active.load_texture(R.drawable.ballactive,load_mode,gl);
				im_ball_stationary.load_texture(R.drawable.ballstationary,load_mode,gl);
				im_ball_control.load_texture(R.drawable.ballcontrol,load_mode,gl);
				im_ball_red.load_texture(R.drawable.ballred,load_mode,gl);
				break;
				
			case(36):
				im_table_white_top.load_texture(R.drawable.white_top,load_mode,gl);
				im_table_white_middle.load_texture(R.drawable.white_middle,load_mode,gl);
				im_table_white_bottom.load_texture(R.drawable.white_bottom,load_mode,gl);
				im_table_white_single.load_texture(R.drawable.white_single,load_mode,gl);
				
				im_table_green_top.load_texture(R.drawable.green_top,load_mode,gl);
				im_table_green_middle.load_texture(R.drawable.green_middle,load_mode,gl);
				im_table_green_bottom.load_texture(R.drawable.green_bottom,load_mode,gl);
				im_table_green_single.load_texture(R.drawable.green_single,load_mode,gl);
				break;
				
			case(37):
				im_table_red_top.load_texture(R.drawable.red_top,load_mode,gl);
				im_table_red_middle.load_texture(R.drawable.red_middle,load_mode,gl);
				im_table_red_bottom.load_texture(R.drawable.red_bottom,load_mode,gl);
				im_table_red_single.load_texture(R.drawable.red_single,load_mode,gl);
				
				im_table_gray_top.load_texture(R.drawable.gray_top,load_mode,gl);
				im_table_gray_middle.load_texture(R.drawable.gray_middle,load_mode,gl);
				im_table_gray_bottom.load_texture(R.drawable.gray_bottom,load_mode,gl);
				im_table_gray_single.load_texture(R.drawable.gray_single,load_mode,gl);
				break;
				
			// The final step, 38, matches the limit tested after the switch. Adding a step means
			// raising both that limit and the divisor in the bar width.
			case(38):
				im_full_features.load_texture(R.drawable.full_version_features,load_mode,gl);
				break;
			}
			
			// The counter always advances, even for a step that loaded nothing, so the sequence
			// cannot stall on one step.
			loading_id++;
			
			// Both lists of the drawing are emptied on every step, whether or not loading has
			// finished.
			drawing.clear_lines();
			drawing.clear_triangles();
			
			// The counter has just been incremented, so the flag drops after step 38 has run, when
			// loading_id reaches 39. The draws left from the previous step stay queued.
			if(loading_id > 38){
				loading_textures = false;
			}else{
			
				loading_bar_td.clear_draws();
				// The bar's left edge sits 102 pixels left of centre and 10 below the centre line,
				// and it is 16 high. Its width is 16 plus 184 times the finished fraction,
				// measured against 38. For example, after step 18 loading_id is 19, giving 16 +
				// 184*19/38 = 108. After step 37 it is 38, giving the full 200. The float cast
				// keeps the division from rounding down.
				loading_bar_td.add_draw(global.view_width/2-102,global.view_height/2+10,16+(184*loading_id)/(float)38,16);
				
				loading_td.clear_draws();
				// The image is placed 128 pixels left of the horizontal centre, with its top edge
				// on the vertical centre line. The bar's offset of 102 and its 10 pixel drop place
				// it inside that area.
				loading_td.add_draw(global.view_width/2-128,global.view_height/2);
			}
		}
	}
	
	/**
	 * Draws the loading screen only. It clears the color buffer first, so nothing drawn before it
	 * survives, and it draws the bar after the image so the bar appears on top.
	 */
	public void submit_gl(GL10 gl){
		
		// The blend mode is set before any draw, so both drawers use the BLEND_ONE mode named in
		// ch_global.
		global.set_blend_mode(ch_global.BLEND_ONE,gl);
		
		//clear screen
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		
		loading_td.submit_gl(gl);
		loading_bar_td.submit_gl(gl);
		
	}
	
	/**
	 * Public and called by step 0. It loads the loading image, loading bar and title sling art
	 * using the current load_mode, so load_textures should have set that mode first.
	 */
	public void process_preloads(GL10 gl){
		im_loading.load_texture(R.drawable.loading,load_mode,gl);
		im_loading_bar.load_texture(R.drawable.loading_bar,load_mode,gl);
		im_main_menu_sling.load_texture(R.drawable.sling_title,load_mode,gl);
	}

}
