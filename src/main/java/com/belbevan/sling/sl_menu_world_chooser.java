/*
 * Runs a menu screen that lets the player swipe between five world cards and pick one to play,
 * with a back area in the top-left corner that returns to the main menu. The constructor builds a
 * panel system, two click handlers and every sprite and text drawer, and setup() refills the text
 * that depends on the level manager's star counts. Each frame, update() feeds input to the click
 * handlers, draw() empties the drawers and queues the backgrounds, bars and panel cards, and
 * submit_gl() renders those queues in a fixed layering order. The panel callbacks and draw() share
 * the same drawer fields, so draw() must run before submit_gl() in every frame.
 */
package com.belbevan.sling;

import com.belbevan.charcol.ch_area_click;
import com.belbevan.charcol.ch_drawing;
import com.belbevan.charcol.ch_font_drawer;
import com.belbevan.charcol.ch_global;
import com.belbevan.charcol.ch_math;
import com.belbevan.charcol.ch_panel_system;
import com.belbevan.charcol.ch_texture_drawer_draw_texture;
import com.belbevan.charcol.ch_texture_threepatch_drawer;

import javax.microedition.khronos.opengles.GL10;

public class sl_menu_world_chooser 
{
	/**
	 * Builds every drawer and both click handlers once. Text that never changes, the world names
	 * and the "Get full version" labels, is queued here once; text that depends on stars is queued
	 * later in setup().
	 */
	public sl_menu_world_chooser( sl_global g )
	{
		global = g;

		menu_worlds_panels = new ch_panel_system( 2, global )
		{
			@Override
			public void on_panel_draw(int id, int x) 
			{
				// Cards sink as they slide away from the centre: the Math.abs(x / 5) term adds one
				// pixel of drop for every five pixels of offset in either direction. With
				// view_height 480 and x = 0, (480 + 80) / 2 = 280 and 275 / 2 = 137 in integer
				// division, so y1 = 143 and y2 = 417; at x = 100 or x = -100 both values grow by
				// 20.
				int y1 = ( global.view_height + 80 ) / 2 - WORLD_HOLDER_HEIGHT / 2 + Math.abs( x / 5 );
				int y2 = (global.view_height+80) / 2 + WORLD_HOLDER_HEIGHT / 2 + Math.abs( x / 5 );
				
				// DRAW THE BASE
				world_holder_td.add_draw( panel_width/2 + x - 142, y1 );
				star_full_td.add_draw( panel_width/2 + x - 57, y2 - 49 );
				
				// One case per panel id 0 to 4, matching set_number_of_panels(5). Any other id
				// draws only the holder and star queued above.
				switch ( id )
				{
					case 0:
						// Each font is set visible again on every call because clear_draws() hides
						// them all at the start of draw(), so only panels the system actually
						// draws show their text.
						font_w1_stars.draw_offset.set( panel_width/2 + x - 25, y2 - 35 );
						font_w1_stars.visible = true;
							
						font_w1_name.draw_offset.set( panel_width/2 + x, y1 + 30 );	
						font_w1_name.visible = true;
						
						// DRAW THE THUMBNAIL
						thumb_w1_td.add_draw( panel_width/2 + x - 127, y1 + 55 );
						
						// DRAW IF LOCKED
						if ( global.level_manager.nb_total_stars < global.level_manager.nb_world1_unlock_stars )
						{
							// The star requirement is checked before the full-version flag, so a
							// world that is short of stars shows the star count needed even when
							// it is also not unlockable.
							font_w1_unlock_text.draw_offset.set( panel_width/2 + x - 28, (y1+y2)/2 );
							font_w1_unlock_text.visible = true;
							
							star_full_td.add_draw( panel_width/2 + x - 16, (y1+y2)/2 - 16 );
							
							// The dark box is 260 by 80 pixels, centred on the card's midpoint.
							// Its fill comes from world_select_drawing.color1, which is 60% black,
							// and it is submitted after the thumbnails, so it dims them.
							world_select_drawing.add_rectangle( panel_width/2 + x - 130, ( y1 + y2 ) /2 - 40, panel_width/2 + x + 130, (y1+y2)/2+40, false, false );
							
							padlock_td.add_draw( panel_width/2 + x - 100, ( y1 + y2 ) /2 - 32 );
						}
						else if ( !global.level_manager.world1_unlockable )
						{
							
							// Enough stars but world1_unlockable is false: this shows the "Get
							// full version" label queued in the constructor, with the same dark
							// box and padlock.
							font_w1_unlock_needs_full.draw_offset.set( panel_width/2 + x - 28, (y1+y2)/2 );
							font_w1_unlock_needs_full.visible = true;
							
							world_select_drawing.add_rectangle( panel_width/2 + x - 130, ( y1 + y2 ) /2 - 40, panel_width/2 + x + 130, (y1+y2)/2+40, false, false );
							
							padlock_td.add_draw( panel_width/2 + x - 100, ( y1 + y2 ) /2 - 32 );
						}
						
						break;
					case 1:
						// Cases 1 to 4 repeat the case 0 layout, each with its own world's
						// drawers, star threshold and unlockable flag.
						font_w2_stars.draw_offset.set( panel_width/2 + x - 25, y2 - 35 );
						font_w2_stars.visible = true;
							
						font_w2_name.draw_offset.set( panel_width/2 + x, y1 + 30 );	
						font_w2_name.visible = true;
						
						// DRAW THE THUMBNAIL
						thumb_w2_td.add_draw( panel_width/2 + x - 127, y1 + 55 );
						
						// DRAW IF LOCKED
						if ( global.level_manager.nb_total_stars < global.level_manager.nb_world2_unlock_stars )
						{
							font_w2_unlock_text.draw_offset.set( panel_width/2 + x - 28, (y1+y2)/2 );
							font_w2_unlock_text.visible = true;
							
							star_full_td.add_draw( panel_width/2 + x - 16, (y1+y2)/2 - 16 );
							
							world_select_drawing.add_rectangle( panel_width/2 + x - 127, ( y1 + y2 ) /2 - 40, panel_width/2 + x + 129, (y1+y2)/2+40, false, false );
	
							padlock_td.add_draw( panel_width/2 + x - 100, ( y1 + y2 ) /2 - 32 );
						}
						else if ( !global.level_manager.world2_unlockable )
						{
							
							font_w2_unlock_needs_full.draw_offset.set( panel_width/2 + x - 28, (y1+y2)/2 );
							font_w2_unlock_needs_full.visible = true;
							
							world_select_drawing.add_rectangle( panel_width/2 + x - 130, ( y1 + y2 ) /2 - 40, panel_width/2 + x + 130, (y1+y2)/2+40, false, false );
							
							padlock_td.add_draw( panel_width/2 + x - 100, ( y1 + y2 ) /2 - 32 );
						}
						break;
					case 2:
						font_w3_stars.draw_offset.set( panel_width/2 + x - 25, y2 - 35 );
						font_w3_stars.visible = true;
							
						font_w3_name.draw_offset.set( panel_width/2 + x, y1 + 30 );	
						font_w3_name.visible = true;
						
						// DRAW THE THUMBNAIL
						thumb_w3_td.add_draw( panel_width/2 + x - 127, y1 + 55 );
						
						// DRAW IF LOCKED
						if ( global.level_manager.nb_total_stars < global.level_manager.nb_world3_unlock_stars )
						{
							font_w3_unlock_text.draw_offset.set( panel_width/2 + x - 28, (y1+y2)/2 );
							font_w3_unlock_text.visible = true;
							
							star_full_td.add_draw( panel_width/2 + x - 16, (y1+y2)/2 - 16 );
							
							world_select_drawing.add_rectangle( panel_width/2 + x - 127, ( y1 + y2 ) /2 - 40, panel_width/2 + x + 129, (y1+y2)/2+40, false, false );
	
							padlock_td.add_draw( panel_width/2 + x - 100, ( y1 + y2 ) /2 - 32 );
						}
						else if ( !global.level_manager.world3_unlockable )
						{
							
							font_w3_unlock_needs_full.draw_offset.set( panel_width/2 + x - 28, (y1+y2)/2 );
							font_w3_unlock_needs_full.visible = true;
							
							world_select_drawing.add_rectangle( panel_width/2 + x - 130, ( y1 + y2 ) /2 - 40, panel_width/2 + x + 130, (y1+y2)/2+40, false, false );
							
							padlock_td.add_draw( panel_width/2 + x - 100, ( y1 + y2 ) /2 - 32 );
						}
						break;
					case 3:
						font_w4_stars.draw_offset.set( panel_width/2 + x - 25, y2 - 35 );
						font_w4_stars.visible = true;
							
						font_w4_name.draw_offset.set( panel_width/2 + x, y1 + 30 );	
						font_w4_name.visible = true;
						
						// DRAW THE THUMBNAIL
						thumb_w4_td.add_draw( panel_width/2 + x - 127, y1 + 55 );
						
						// DRAW IF LOCKED
						if ( global.level_manager.nb_total_stars < global.level_manager.nb_world4_unlock_stars )
						{
							font_w4_unlock_text.draw_offset.set( panel_width/2 + x - 28, (y1+y2)/2 );
							font_w4_unlock_text.visible = true;
							
							star_full_td.add_draw( panel_width/2 + x - 16, (y1+y2)/2 - 16 );
							
							world_select_drawing.add_rectangle( panel_width/2 + x - 127, ( y1 + y2 ) /2 - 40, panel_width/2 + x + 129, (y1+y2)/2+40, false, false );
	
							padlock_td.add_draw( panel_width/2 + x - 100, ( y1 + y2 ) /2 - 32 );
						}
						else if ( !global.level_manager.world4_unlockable )
						{
							
							font_w4_unlock_needs_full.draw_offset.set( panel_width/2 + x - 28, (y1+y2)/2 );
							font_w4_unlock_needs_full.visible = true;
							
							world_select_drawing.add_rectangle( panel_width/2 + x - 130, ( y1 + y2 ) /2 - 40, panel_width/2 + x + 130, (y1+y2)/2+40, false, false );
							
							padlock_td.add_draw( panel_width/2 + x - 100, ( y1 + y2 ) /2 - 32 );
						}
						break;
					case 4:
						font_w5_stars.draw_offset.set( panel_width/2 + x - 25, y2 - 35 );
						font_w5_stars.visible = true;
							
						font_w5_name.draw_offset.set( panel_width/2 + x, y1 + 30 );	
						font_w5_name.visible = true;
						
						// DRAW THE THUMBNAIL
						thumb_w5_td.add_draw( panel_width/2 + x - 127, y1 + 55 );
						
						// DRAW IF LOCKED
						if ( global.level_manager.nb_total_stars < global.level_manager.nb_world5_unlock_stars )
						{
							font_w5_unlock_text.draw_offset.set( panel_width/2 + x - 28, (y1+y2)/2 );
							font_w5_unlock_text.visible = true;
							
							star_full_td.add_draw( panel_width/2 + x - 16, (y1+y2)/2 - 16 );
							
							world_select_drawing.add_rectangle( panel_width/2 + x - 127, ( y1 + y2 ) /2 - 40, panel_width/2 + x + 129, (y1+y2)/2+40, false, false );
	
							padlock_td.add_draw( panel_width/2 + x - 100, ( y1 + y2 ) /2 - 32 );
						}
						else if ( !global.level_manager.world5_unlockable )
						{
							
							font_w5_unlock_needs_full.draw_offset.set( panel_width/2 + x - 28, (y1+y2)/2 );
							font_w5_unlock_needs_full.visible = true;
							
							world_select_drawing.add_rectangle( panel_width/2 + x - 130, ( y1 + y2 ) /2 - 40, panel_width/2 + x + 130, (y1+y2)/2+40, false, false );
							
							padlock_td.add_draw( panel_width/2 + x - 100, ( y1 + y2 ) /2 - 32 );
						}
						break;
				}
			}
			
			// Swiping needs nothing extra here. draw() reads the panel system's screen_pos and
			// position_fraction directly to move and cross-fade the backgrounds.
			@Override
			public void on_movement() {}
			
			@Override
			public void on_area_click( int panel_id, int area_id ) 
			{
				// Only the card area registered below is compared; any other area id leaves the
				// click without effect.
				if ( area_id == menu_worlds_select_world_id )
				{
					// a world without enough stars falls through to the next world's check
					switch ( panel_id )
					{
						case 0:
							if ( global.level_manager.nb_total_stars >= global.level_manager.nb_world1_unlock_stars )
							{
								// The world has enough stars, but if it is not unlockable the tap
								// goes to global.get_full_version() and never opens the world.
								if ( global.level_manager.world1_unlockable )
								{
									// The world number is written first because get_world_song
									// reads it back on the next line, and the mode change comes
									// last, once the world and music are set.
									global.menu_manager.menu_current_world_number = 0;
									global.sound_manager.fade_to_sound( global.sound_manager.get_world_song( global.menu_manager.menu_current_world_number ) );
									global.menu_manager.perform_mode_change(2);
									return;
								}
								global.get_full_version();
								return;
							}
						case 1:
							if ( global.level_manager.nb_total_stars >= global.level_manager.nb_world2_unlock_stars )
							{
								if ( global.level_manager.world2_unlockable )
								{
									global.menu_manager.menu_current_world_number = 1;
									global.sound_manager.fade_to_sound( global.sound_manager.get_world_song( global.menu_manager.menu_current_world_number ) );
									global.menu_manager.perform_mode_change(2);
									return;
								}
								global.get_full_version();
								return;
							}
						case 2:
							if ( global.level_manager.nb_total_stars >= global.level_manager.nb_world3_unlock_stars )
							{
								if ( global.level_manager.world3_unlockable )
								{
									global.menu_manager.menu_current_world_number = 2;
									global.sound_manager.fade_to_sound( global.sound_manager.get_world_song( global.menu_manager.menu_current_world_number ) );
									global.menu_manager.perform_mode_change(2);
									return;
								}
								global.get_full_version();
								return;
							}
						case 3:
							if ( global.level_manager.nb_total_stars >= global.level_manager.nb_world4_unlock_stars )
							{
								if ( global.level_manager.world4_unlockable )
								{
									global.menu_manager.menu_current_world_number = 3;
									global.sound_manager.fade_to_sound( global.sound_manager.get_world_song( global.menu_manager.menu_current_world_number ) );
									global.menu_manager.perform_mode_change(2);
									return;
								}
								global.get_full_version();
								return;
							}
							// Panel 3 stops falling through here, so control reaches the world 5
							// check below instead of the case 4 label.
							break;
						case 4:
							break;
						// Panel ids outside 0 to 4 return without doing anything.
						default:
							return;
					}
					
					// Panel 4, and panel 3 when it breaks out, open world 5 only if both
					// conditions hold. This branch has no get_full_version() call, so a failed
					// check leaves the click with no effect.
					if ( global.level_manager.nb_total_stars >= global.level_manager.nb_world5_unlock_stars && global.level_manager.world5_unlockable )
					{
						global.menu_manager.menu_current_world_number = 4;
						global.sound_manager.fade_to_sound( global.sound_manager.get_world_song( global.menu_manager.menu_current_world_number ) );
						global.menu_manager.perform_mode_change(2);
					}
				}
			}
		};
		
		// Five panels, one per world, starting on the first world.
		menu_worlds_panels.set_number_of_panels( 5 );
		menu_worlds_panels.set_current_panel( 0 );
		// The click area matches the holder drawn at x = 0: its left edge is view_width / 2 - 142
		// and its top is y1 without the Math.abs term, 284 by 275 pixels. With view_height 480 the
		// top is 143. The returned id is kept for comparison in on_area_click.
		menu_worlds_select_world_id = menu_worlds_panels.add_click_area( global.view_width/2 - 142, (global.view_height+80)/2 - WORLD_HOLDER_HEIGHT / 2, WORLD_HOLDER_WIDTH, WORLD_HOLDER_HEIGHT );
		
		menu_area_ac = new ch_area_click( 1, global )
		{
			@Override
			protected void on_click(int id) 
			{
				if ( id == menu_area_back_id )
				{
					// Only the back area is registered on this handler, so this is its single
					// action.
					global.menu_manager.perform_mode_change(sl_menu_manager.MENU_MAIN);
				}
			}
		};
		// An 80 by 80 square in the top-left corner, covering the left arrow drawn at (16, 26) in
		// draw().
		menu_area_back_id = menu_area_ac.add_click_area( 0, 0, 80, 80 );
		
		// One background drawer per world. draw() scales each one to main_background_size and
		// blends neighbours by alpha as the panels slide.
		back_w1_td = new ch_texture_drawer_draw_texture( 1, global );
		back_w1_td.set_texture( global.texture_manager.im_back_sunshine_hills );
		
		back_w2_td = new ch_texture_drawer_draw_texture( 1, global );
		back_w2_td.set_texture( global.texture_manager.im_back_city_nights );
		
		back_w3_td = new ch_texture_drawer_draw_texture( 1, global );
		back_w3_td.set_texture( global.texture_manager.im_back_perilous_dunes );
		
		back_w4_td = new ch_texture_drawer_draw_texture( 1, global );
		back_w4_td.set_texture( global.texture_manager.im_back_paradise_island );	
		
		back_w5_td = new ch_texture_drawer_draw_texture( 1, global );
		back_w5_td.set_texture( global.texture_manager.im_back_lost_galaxy );
		
		right_arrow_td = new ch_texture_drawer_draw_texture( 2, global );
		right_arrow_td.set_texture( global.texture_manager.im_right_arrow );
		// Both arrows are drawn at half alpha.
		right_arrow_td.color.set( 1,1,1,0.5f );
		
		left_arrow_td = new ch_texture_drawer_draw_texture( 2, global );
		left_arrow_td.set_texture( global.texture_manager.im_left_arrow );
		left_arrow_td.color.set( 1,1,1,0.5f );
		
		// star_full_td serves every panel: the star under each card's count and the icon beside
		// the stars-needed text, so it is queued several times per frame.
		star_full_td = new ch_texture_drawer_draw_texture( ch_math.max( 15, 5 ), global ); 
		star_full_td.set_texture( global.texture_manager.im_star_full );
		
		menubar_td = new ch_texture_threepatch_drawer( 4, global );
		menubar_td.set_texture( global.texture_manager.im_menu_bar );
		// The two end values are set before constuct_texture_coordinates() runs, so the built
		// coordinates use them.
		menubar_td.left_end = 38;
		menubar_td.right_end= 93;
		menubar_td.constuct_texture_coordinates();
		
		star_td = new ch_texture_drawer_draw_texture( 1, global );
		star_td.set_texture( global.texture_manager.im_star_full );
		
		world_holder_td = new ch_texture_drawer_draw_texture( 5, global );
		world_holder_td.set_texture( global.texture_manager.im_world_holder );
		
		thumb_w1_td = new ch_texture_drawer_draw_texture( 1, global );
		thumb_w1_td.set_texture( global.texture_manager.im_thumb_w1 );
		
		thumb_w2_td = new ch_texture_drawer_draw_texture( 1, global );
		thumb_w2_td.set_texture( global.texture_manager.im_thumb_w2 );
		
		thumb_w3_td = new ch_texture_drawer_draw_texture( 1, global );
		thumb_w3_td.set_texture( global.texture_manager.im_thumb_w3 );
		
		thumb_w4_td = new ch_texture_drawer_draw_texture( 1, global );
		thumb_w4_td.set_texture( global.texture_manager.im_thumb_w4 );
		
		thumb_w5_td = new ch_texture_drawer_draw_texture( 1, global );
		thumb_w5_td.set_texture( global.texture_manager.im_thumb_w5 );
		
		// The star-count fonts start empty; setup() fills them with each world's "earned/possible"
		// text.
		font_w1_stars = new ch_font_drawer( global.texture_manager.im_font_plate, "font_metrics.cfm", 6, global );
		font_w1_stars.color.set(1,1,1,1);
		font_w1_stars.h_align = 1;
		font_w1_stars.v_align = 0;
		
		font_w2_stars = new ch_font_drawer( global.texture_manager.im_font_plate, "font_metrics.cfm", 6, global );
		font_w2_stars.color.set(1,1,1,1);
		font_w2_stars.h_align = 1;
		font_w2_stars.v_align = 0;
		
		font_w3_stars = new ch_font_drawer( global.texture_manager.im_font_plate, "font_metrics.cfm", 6, global );
		font_w3_stars.color.set(1,1,1,1);
		font_w3_stars.h_align = 1;
		font_w3_stars.v_align = 0;
		
		font_w4_stars = new ch_font_drawer( global.texture_manager.im_font_plate, "font_metrics.cfm", 6, global );
		font_w4_stars.color.set(1,1,1,1);
		font_w4_stars.h_align = 1;
		font_w4_stars.v_align = 0;
		
		font_w5_stars = new ch_font_drawer( global.texture_manager.im_font_plate, "font_metrics.cfm", 6, global );
		font_w5_stars.color.set(1,1,1,1);
		font_w5_stars.h_align = 1;
		font_w5_stars.v_align = 0;
		
		font_w1_name = new ch_font_drawer( global.texture_manager.im_font_plate, "font_metrics.cfm", 14, global );
		font_w1_name.color.set(1,1,1,1);
		font_w1_name.h_align = 0;
		font_w1_name.v_align = 0;
		
		font_w2_name = new ch_font_drawer( global.texture_manager.im_font_plate, "font_metrics.cfm", 11, global );
		font_w2_name.color.set(1,1,1,1);
		font_w2_name.h_align = 0;
		font_w2_name.v_align = 0;
		
		font_w3_name = new ch_font_drawer( global.texture_manager.im_font_plate, "font_metrics.cfm", 14, global );
		font_w3_name.color.set(1,1,1,1);
		font_w3_name.h_align = 0;
		font_w3_name.v_align = 0;
			
		font_w4_name = new ch_font_drawer( global.texture_manager.im_font_plate, "font_metrics.cfm", 15, global );
		font_w4_name.color.set(1,1,1,1);
		font_w4_name.h_align = 0;
		font_w4_name.v_align = 0;
		
		font_w5_name = new ch_font_drawer( global.texture_manager.im_font_plate, "font_metrics.cfm", 11, global );
		font_w5_name.color.set(1,1,1,1);
		font_w5_name.h_align = 0;
		font_w5_name.v_align = 0;
		
		// The unlock texts use the small font plate; setup() fills them with the number of stars
		// needed.
		font_w1_unlock_text = new ch_font_drawer( global.texture_manager.im_font_plate_small, "font_metrics_small.cfm", 16, global );
		font_w1_unlock_text.color.set(1,1,1,1);
		font_w1_unlock_text.h_align = 1;
		font_w1_unlock_text.v_align = 0;
		
		font_w2_unlock_text = new ch_font_drawer( global.texture_manager.im_font_plate_small, "font_metrics_small.cfm", 16, global );
		font_w2_unlock_text.color.set(1,1,1,1);
		font_w2_unlock_text.h_align = 1;
		font_w2_unlock_text.v_align = 0;
		
		font_w3_unlock_text = new ch_font_drawer( global.texture_manager.im_font_plate_small, "font_metrics_small.cfm", 16, global );
		font_w3_unlock_text.color.set(1,1,1,1);
		font_w3_unlock_text.h_align = 1;
		font_w3_unlock_text.v_align = 0;
		
		font_w4_unlock_text = new ch_font_drawer( global.texture_manager.im_font_plate_small, "font_metrics_small.cfm", 16, global );
		font_w4_unlock_text.color.set(1,1,1,1);
		font_w4_unlock_text.h_align = 1;
		font_w4_unlock_text.v_align = 0;
		
		font_w5_unlock_text = new ch_font_drawer( global.texture_manager.im_font_plate_small, "font_metrics_small.cfm", 16, global );
		font_w5_unlock_text.color.set(1,1,1,1);
		font_w5_unlock_text.h_align = 1;
		font_w5_unlock_text.v_align = 0;
		
		font_w1_unlock_needs_full = new ch_font_drawer( global.texture_manager.im_font_plate_small, "font_metrics_small.cfm", 16, global );
		font_w1_unlock_needs_full.color.set(1,1,1,1);
		font_w1_unlock_needs_full.h_align = 1;
		font_w1_unlock_needs_full.v_align = 0;
		
		font_w2_unlock_needs_full = new ch_font_drawer( global.texture_manager.im_font_plate_small, "font_metrics_small.cfm", 16, global );
		font_w2_unlock_needs_full.color.set(1,1,1,1);
		font_w2_unlock_needs_full.h_align = 1;
		font_w2_unlock_needs_full.v_align = 0;
		
		font_w3_unlock_needs_full = new ch_font_drawer( global.texture_manager.im_font_plate_small, "font_metrics_small.cfm", 16, global );
		font_w3_unlock_needs_full.color.set(1,1,1,1);
		font_w3_unlock_needs_full.h_align = 1;
		font_w3_unlock_needs_full.v_align = 0;
		
		font_w4_unlock_needs_full = new ch_font_drawer( global.texture_manager.im_font_plate_small, "font_metrics_small.cfm", 16, global );
		font_w4_unlock_needs_full.color.set(1,1,1,1);
		font_w4_unlock_needs_full.h_align = 1;
		font_w4_unlock_needs_full.v_align = 0;
		
		font_w5_unlock_needs_full = new ch_font_drawer( global.texture_manager.im_font_plate_small, "font_metrics_small.cfm", 16, global );
		font_w5_unlock_needs_full.color.set(1,1,1,1);
		font_w5_unlock_needs_full.h_align = 1;
		font_w5_unlock_needs_full.v_align = 0;
		
		font_total_stars = new ch_font_drawer( global.texture_manager.im_font_plate, "font_metrics.cfm", 3, global );
		font_total_stars.color.set(1,1,1,1);
		font_total_stars.h_align = 1;
		font_total_stars.v_align = 0;
		
		padlock_td = new ch_texture_drawer_draw_texture( 5, global );
		padlock_td.set_texture( global.texture_manager.im_padlock );
		
		world_select_drawing = new ch_drawing( 0, 5, global );
		// The fill colour for every lock box queued in on_panel_draw is 60% opaque black.
		world_select_drawing.color1.set( 0,0,0,0.6f );

		// size the background
		main_background_size = 512;
		// Grows in 512-pixel steps until the square is at least 1.5 times the view width and at
		// least the view height. With view_width 800 the target is 1200, so the size goes 512,
		// 1024, 1536 and stops at 1536.
		while ( main_background_size < global.view_width*1.5f || main_background_size < global.view_height )
			main_background_size += 512;
		
		
		// These labels are queued once and never cleared: clear_draws() only toggles their
		// visibility, and on_panel_draw only moves them by setting draw_offset.
		font_w1_name.add_draw( 0f, 0f, "Sunshine Hills" );
		font_w2_name.add_draw( 0f, 0f, "City Nights" );
		font_w3_name.add_draw( 0f, 0f, "Perilous Dunes" );
		font_w4_name.add_draw( 0f, 0f, "Paradise Island" );
		font_w5_name.add_draw( 0f, 0f, "Lost Galaxy" );
		
		font_w1_unlock_needs_full.add_draw( 0f, 0f, "Get full version");
		font_w2_unlock_needs_full.add_draw( 0f, 0f, "Get full version");
		font_w3_unlock_needs_full.add_draw( 0f, 0f, "Get full version");
		font_w4_unlock_needs_full.add_draw( 0f, 0f, "Get full version");
		font_w5_unlock_needs_full.add_draw( 0f, 0f, "Get full version");
	}
	
	public void setup() 
	{
		// The total is rebuilt only here. clear_draws() never touches font_total_stars, so the
		// queued text persists and draw() just repositions it each frame.
		font_total_stars.clear_draws();
		font_total_stars.add_draw( 0f, 0f, String.valueOf(global.level_manager.nb_total_stars) );
		star_full_td.draw_offset.set( 0f, 0f );
		
	
		font_w1_stars.clear_draws();
		font_w2_stars.clear_draws();
		font_w3_stars.clear_draws();
		font_w4_stars.clear_draws();
		font_w5_stars.clear_draws();
		
		// The denominator allows 4 stars per level. For example, 23 stars in a 10-level world
		// shows "23/40". Each font is cleared first so repeated calls to setup() don't stack old
		// strings.
		font_w1_stars.add_draw( 0f, 0f, global.level_manager.nb_world1_stars+"/"+(global.level_manager.nb_world1_levels*4) );
		font_w2_stars.add_draw( 0f, 0f, global.level_manager.nb_world2_stars+"/"+(global.level_manager.nb_world2_levels*4) );
		font_w3_stars.add_draw( 0f, 0f, global.level_manager.nb_world3_stars+"/"+(global.level_manager.nb_world3_levels*4) );
		font_w4_stars.add_draw( 0f, 0f, global.level_manager.nb_world4_stars+"/"+(global.level_manager.nb_world4_levels*4) );
		font_w5_stars.add_draw( 0f, 0f, global.level_manager.nb_world5_stars+"/"+(global.level_manager.nb_world5_levels*4) );
		
		font_w1_unlock_text.clear_draws();
		font_w2_unlock_text.clear_draws();
		font_w3_unlock_text.clear_draws();
		font_w4_unlock_text.clear_draws();
		font_w5_unlock_text.clear_draws();

		// Alignment is switched to 2 for the number at offset 12 and back to 1 for "to unlock" at
		// offset 45. Restoring 1 keeps the value set in the constructor for any later add_draw.
		font_w1_unlock_text.h_align = 2;
		font_w1_unlock_text.add_draw( 12, 0, global.level_manager.nb_world1_unlock_stars + "" );
		font_w1_unlock_text.h_align = 1;
		font_w1_unlock_text.add_draw( 45, 0, "to unlock" );
		
		font_w2_unlock_text.h_align = 2;
		font_w2_unlock_text.add_draw( 12, 0, global.level_manager.nb_world2_unlock_stars + "" );
		font_w2_unlock_text.h_align = 1;
		font_w2_unlock_text.add_draw( 45, 0, "to unlock" );
		
		font_w3_unlock_text.h_align = 2;
		font_w3_unlock_text.add_draw( 12, 0, global.level_manager.nb_world3_unlock_stars + "" );
		font_w3_unlock_text.h_align = 1;
		font_w3_unlock_text.add_draw( 45, 0, "to unlock" );
		
		font_w4_unlock_text.h_align = 2;
		font_w4_unlock_text.add_draw( 12, 0, global.level_manager.nb_world4_unlock_stars + "" );
		font_w4_unlock_text.h_align = 1;
		font_w4_unlock_text.add_draw( 45, 0, "to unlock" );
		
		font_w5_unlock_text.h_align = 2;
		font_w5_unlock_text.add_draw( 12, 0, global.level_manager.nb_world5_unlock_stars + "" );
		font_w5_unlock_text.h_align = 1;
		font_w5_unlock_text.add_draw( 45, 0, "to unlock" );
		
		// The panel system is told its data changed only after all text has been rebuilt.
		menu_worlds_panels.on_data_changed();
		
		// Pending presses on both handlers are dropped, so a touch that began before setup()
		// cannot fire a world or back action.
		menu_worlds_panels.cancel_clicks();
		menu_area_ac.cancel_clicks();
	}

	public void update() 
	{
		// Both click handlers are advanced once per tick, the back area before the panel cards.
		menu_area_ac.update();
		menu_worlds_panels.update();
	}
	
	/**
	 * Empties every sprite and triangle queue and hides every per-world font. Font text is kept
	 * and only its visibility is reset, because on_panel_draw turns on just the fonts of the
	 * panels being drawn.
	 */
	public void clear_draws()
	{
		back_w1_td.clear_draws();
		back_w2_td.clear_draws();
		back_w3_td.clear_draws();
		back_w4_td.clear_draws();
		back_w5_td.clear_draws();
		
		star_td.clear_draws();
		
		thumb_w1_td.clear_draws();
		thumb_w2_td.clear_draws();
		thumb_w3_td.clear_draws();
		thumb_w4_td.clear_draws();
		thumb_w5_td.clear_draws();
		
		world_holder_td.clear_draws();
		
		menubar_td.clear_draws();
		left_arrow_td.clear_draws();
		star_full_td.clear_draws();
		
		padlock_td.clear_draws();
		
		world_select_drawing.clear_triangles();
		
		font_w1_stars.visible = false;
		font_w2_stars.visible = false;
		font_w3_stars.visible = false;
		font_w4_stars.visible = false;
		font_w5_stars.visible = false;
		
		font_w1_name.visible = false;
		font_w2_name.visible = false;
		font_w3_name.visible = false;
		font_w4_name.visible = false;
		font_w5_name.visible = false;
		
		font_w1_unlock_text.visible = false;
		font_w2_unlock_text.visible = false;
		font_w3_unlock_text.visible = false;
		font_w4_unlock_text.visible = false;
		font_w5_unlock_text.visible = false;
		
		font_w1_unlock_needs_full.visible = false;
		font_w2_unlock_needs_full.visible = false;
		font_w3_unlock_needs_full.visible = false;
		font_w4_unlock_needs_full.visible = false;
		font_w5_unlock_needs_full.visible = false;
	}
	
	public void draw()
	{
		// The queues are emptied first because add_draw accumulates; without this, sprites from
		// earlier frames would pile up.
		clear_draws();
	
		// This gives the fractional panel index: 0 on the first world and 4 on the last. For
		// example, screen_pos = 1000 with view_width 800 gives 1.25.
		float back_alpha = menu_worlds_panels.screen_pos / global.view_width;
		
		// Parallax: the oversized background slides left by its excess width times the scroll
		// fraction. With size 1536, view_width 800 and fraction 0.5 this gives -368. bpy centres
		// the square vertically.
		float bpx = -( main_background_size - global.view_width ) * menu_worlds_panels.position_fraction;
		float bpy = global.view_height/2 - main_background_size/2;
		
		// draw alpha backgrounds
		if ( back_alpha < 1 )
		{
			// World 1 is drawn fully opaque while back_alpha is below 1, forming the base the next
			// layer fades over.
			back_w1_td.color.set( 1,1,1,1 );
			back_w1_td.add_draw( bpx, bpy, main_background_size, main_background_size );
		}
		if ( back_alpha > 0 && back_alpha < 2 )
		{
			// Each later layer's alpha is back_alpha minus its index, clamped to 0 to 1. At 1.25
			// world 1 is skipped, world 2 is drawn at alpha 1 and world 3 at 0.25. At exactly 1.0
			// only world 2 is drawn.
			back_w2_td.color.set( 1,1,1, Math.max( 0, Math.min( 1, back_alpha ) ) );
			back_w2_td.add_draw( bpx, bpy, main_background_size, main_background_size );
		}
		if ( back_alpha > 1 && back_alpha < 3 )
		{
			back_w3_td.color.set( 1,1,1, Math.max( 0, Math.min( 1, back_alpha - 1.0f ) ) );
			back_w3_td.add_draw( bpx, bpy, main_background_size, main_background_size );
		}
		if ( back_alpha > 2 && back_alpha < 4 )
		{
			back_w4_td.color.set( 1,1,1, Math.max( 0, Math.min( 1, back_alpha - 2.0f ) ) );
			back_w4_td.add_draw( bpx, bpy, main_background_size, main_background_size );
		}
		if ( back_alpha > 3 )
		{
			back_w5_td.color.set( 1,1,1, Math.max( 0, Math.min( 1, back_alpha - 3.0f ) ) );
			back_w5_td.add_draw( bpx, bpy, main_background_size, main_background_size );
		}	
		
		// The arrow sits inside the 80 by 80 back click area.
		left_arrow_td.add_draw( 16, 26 );
		
		// The left bar starts 80 pixels off-screen and the right one, 200 wide from view_width -
		// 120, runs 80 pixels past the right edge, so only their inner ends show.
		menubar_td.add_draw( -80, 0, 160, 128 );
		menubar_td.add_draw( global.view_width - 120, 0, 200, 128 );

		// The total-stars text and its star icon sit together on the right-hand bar.
		font_total_stars.draw_offset.set( global.view_width-65, 38 );
		star_td.add_draw( global.view_width-100, 25 );
		
		// Panel content is queued last, after the drawers have been emptied above.
		menu_worlds_panels.draw();
	}
	
	public void submit_gl( GL10 gl )
	{
		// The backgrounds use normal blending, so each world layer's alpha cross-fades over the
		// one before it. Everything after them uses BLEND_ONE.
		global.set_blend_mode( ch_global.BLEND_NORMAL, gl );
		back_w1_td.submit_gl(gl);
		back_w2_td.submit_gl(gl);
		back_w3_td.submit_gl(gl);
		back_w4_td.submit_gl(gl);	
		back_w5_td.submit_gl(gl);

		global.set_blend_mode( ch_global.BLEND_ONE, gl );
		
		menubar_td.submit_gl( gl );
		left_arrow_td.submit_gl( gl );
		
		world_holder_td.submit_gl( gl );
		
		thumb_w1_td.submit_gl( gl );
		thumb_w2_td.submit_gl( gl );
		thumb_w3_td.submit_gl( gl );
		thumb_w4_td.submit_gl( gl );
		thumb_w5_td.submit_gl( gl );
		// The lock boxes go after the thumbnails, so they darken them, and before the star, text
		// and padlock drawers, so those stay on top.
		world_select_drawing.submit_triangle_gl( gl );
		
		star_full_td.submit_gl( gl );
		
		font_w1_stars.submit_gl( gl );
		font_w2_stars.submit_gl( gl );
		font_w3_stars.submit_gl( gl );
		font_w4_stars.submit_gl( gl );
		font_w5_stars.submit_gl( gl );
		font_w1_name.submit_gl( gl );
		font_w2_name.submit_gl( gl );
		font_w3_name.submit_gl( gl );
		font_w4_name.submit_gl( gl );
		font_w5_name.submit_gl( gl );
		
		font_w1_unlock_text.submit_gl( gl );
		font_w2_unlock_text.submit_gl( gl );
		font_w3_unlock_text.submit_gl( gl );
		font_w4_unlock_text.submit_gl( gl );
		font_w5_unlock_text.submit_gl( gl );
		
		font_w1_unlock_needs_full.submit_gl( gl );
		font_w2_unlock_needs_full.submit_gl( gl );
		font_w3_unlock_needs_full.submit_gl( gl );
		font_w4_unlock_needs_full.submit_gl( gl );
		font_w5_unlock_needs_full.submit_gl( gl );
		
		// The padlock is submitted after the dark box, so it is not dimmed.
		padlock_td.submit_gl( gl );
		
		font_total_stars.submit_gl( gl );
		star_td.submit_gl(gl);
		
		
		// The panel system submits its own drawing last, on top of everything above.
		menu_worlds_panels.submit_gl( gl );
	}

	private sl_global global;
	
	private ch_panel_system menu_worlds_panels;

	/**
	 * 142 and 137, used in the layout and click area, are half of these dimensions in integer
	 * division.
	 */
	private static final int WORLD_HOLDER_WIDTH = 284;
	private static final int WORLD_HOLDER_HEIGHT = 275;

	/**
	 * The area id returned by add_click_area; on_area_click compares incoming ids against it.
	 */
	private int menu_worlds_select_world_id;
	
	private ch_area_click menu_area_ac;
	private int menu_area_back_id;
	
	private ch_texture_drawer_draw_texture back_w1_td;
	private ch_texture_drawer_draw_texture back_w2_td;
	private ch_texture_drawer_draw_texture back_w3_td;
	private ch_texture_drawer_draw_texture back_w4_td;
	private ch_texture_drawer_draw_texture back_w5_td;
	
	private ch_texture_drawer_draw_texture right_arrow_td;
	private ch_texture_drawer_draw_texture left_arrow_td;
	private ch_texture_drawer_draw_texture star_full_td;
	
	private ch_texture_threepatch_drawer menubar_td;
	private ch_texture_drawer_draw_texture star_td;
	
	private ch_texture_drawer_draw_texture world_holder_td;
	
	private ch_texture_drawer_draw_texture thumb_w1_td;
	private ch_texture_drawer_draw_texture thumb_w2_td;
	private ch_texture_drawer_draw_texture thumb_w3_td;
	private ch_texture_drawer_draw_texture thumb_w4_td;
	private ch_texture_drawer_draw_texture thumb_w5_td;
	
	private ch_font_drawer font_w1_stars;
	private ch_font_drawer font_w2_stars;
	private ch_font_drawer font_w3_stars;
	private ch_font_drawer font_w4_stars;
	private ch_font_drawer font_w5_stars;
	private ch_font_drawer font_w1_name;
	private ch_font_drawer font_w2_name;
	private ch_font_drawer font_w3_name;
	private ch_font_drawer font_w4_name;
	private ch_font_drawer font_w5_name;
	private ch_font_drawer font_w1_unlock_text;
	private ch_font_drawer font_w2_unlock_text;
	private ch_font_drawer font_w3_unlock_text;
	private ch_font_drawer font_w4_unlock_text;
	private ch_font_drawer font_w5_unlock_text;
	private ch_font_drawer font_w1_unlock_needs_full;
	private ch_font_drawer font_w2_unlock_needs_full;
	private ch_font_drawer font_w3_unlock_needs_full;
	private ch_font_drawer font_w4_unlock_needs_full;
	private ch_font_drawer font_w5_unlock_needs_full;
	private ch_font_drawer font_total_stars;
	private ch_texture_drawer_draw_texture padlock_td;
	
	ch_drawing world_select_drawing;
	
	/**
	 * A float so the parallax and centring arithmetic in draw() stays fractional. It is set once
	 * in the constructor from the view size at that time.
	 */
	private float main_background_size;
}
