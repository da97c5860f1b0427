/*
 * Turns touch input into camera movement, zoom and sling shots, and sets the shared global camera
 * for each drawing layer. Each update call picks a touch mode on the first frame a touch goes down
 * and keeps it until release: a grab on the zoom slider zooms, a grab near the ball aims the
 * sling, and any other grab drags the view, while grabs on the centre button or during follow mode
 * are ignored. Update then eases pos and zoom toward target_pos and target_zoom. draw rebuilds the
 * sprite lists from that state and submit_gl sends them to OpenGL. Both switch global.camera with
 * a setup method first, because coordinate conversion and GL setup read whichever camera was set
 * last.
 */
package com.belbevan.sling;

import com.belbevan.charcol.ch_button;
import com.belbevan.charcol.ch_global;
import com.belbevan.charcol.ch_math;
import com.belbevan.charcol.ch_point;
import com.belbevan.charcol.ch_texture_drawer_standard;
import com.belbevan.charcol.ch_texture_threepatch_drawer;

import javax.microedition.khronos.opengles.GL10;

// CLASS DOCUMENTATION

/*
 DESCRIPTION  
 Controls the camera, in the generic sense, not just the rendering viewport.
 
 This class controls the zoom and position of the camera in the game.
 Accepting touch screen input to do this.
 
 It also provides camera setups for drawing on different layers.
 Ui then game.
 
 Also contains some ui redering controls
 */

//CLASS IMPLEMENTATION
public class sl_camera_manager {

	//CONSTANTS     
	public static final float MIN_ZOOM = 0.2f;
	public static final float MAX_ZOOM = 3.0f;
	/**
	 * MODE_SLING lets the player aim and pan; firing a shot switches to MODE_FOLLOW, which tracks
	 * the ball.
	 */
	public static final int MODE_FOLLOW = 0;
	public static final int MODE_SLING = 1;

	/**
	 * A touch_mode value persists across update calls from touch down until release; TOUCH_UNKNOWN
	 * only blocks the other modes for the rest of that touch.
	 */
	public static final int TOUCH_NONE = 0;
	public static final int TOUCH_SLING = 3;
	public static final int TOUCH_UNKNOWN = 4;
	public static final int TOUCH_MOVE = 1;
	public static final int TOUCH_ZOOM = 2;

	//POINTERS
	private sl_global global;

	//VARIABLES
	private ch_point pos_offset;
	/**
	 * pos_offset holds the camera position where a drag began, or the touch position where a zoom
	 * slide began; grab_offset holds the touch point where a drag began, already multiplied by
	 * scroll_multiplication.
	 */
	private ch_point grab_offset;

	/**
	 * Vector from the touch point to the ball in game units, capped at ten times max_sling_speed;
	 * update and draw both recompute it.
	 */
	ch_point sling_vector;
	int touch_mode;

	public int mode;
	public float zoom;
	public float target_zoom; //target
	/**
	 * Screen y of the slider's centre, which is view_height - 32 at MIN_ZOOM and 32 at MAX_ZOOM.
	 */
	private float zoom_slider_pos;

	public ch_point pos;
	public ch_point target_pos;
	public float scroll_multiplication;
	ch_point game_touch_pos;

	private ch_button centre_button;
	private ch_texture_drawer_standard zoom_area;

	/**
	 * Set by request_redraw; draw rebuilds its lists only while it is set and then clears it.
	 */
	private boolean update_draw;

	private ch_point sling_draw_start;
	private ch_texture_drawer_standard td_sling_outline;
	private ch_texture_drawer_standard td_control_outline;
	private ch_texture_threepatch_drawer td_sling_line;

	public sl_camera_manager(sl_global g) {
		global = g;


		mode = MODE_SLING;

		pos_offset  = new ch_point();
		grab_offset = new ch_point();
		target_pos = new ch_point();
		sling_vector  = new ch_point();

		scroll_multiplication = 1.0f;

		touch_mode = TOUCH_NONE;

		pos  = new ch_point();

		centre_button = new ch_button( global );
		centre_button.image_td.color.set( 1, 1, 1, 0.5f );
		centre_button.set_texture( global.texture_manager.im_sling_button );
		// The centre button is a 64 by 64 square at the left edge with its top at view_height -
		// 64.
		centre_button.pos.set( 0, global.view_height - 64 ); 
		centre_button.dim.set( 64, 64 );

		zoom_area = new ch_texture_drawer_standard( 1, global );

		zoom_area.set_texture(  global.texture_manager.im_zoom_area );

		update_draw = true;

		sling_draw_start = new ch_point();
		td_sling_outline = new ch_texture_drawer_standard( 1, global );
		td_control_outline = new ch_texture_drawer_standard( 1, global );
		td_sling_line = new ch_texture_threepatch_drawer( 1, global ); 
		td_sling_line.set_texture( global.texture_manager.im_sling_line );
		td_sling_line.color.set( 1, 1, 1, 0.3f );
		// The end sizes and the texture must be set before constuct_texture_coordinates builds the
		// three-patch coordinates.
		td_sling_line.left_end = 6;
		td_sling_line.right_end = 8;
		td_sling_line.constuct_texture_coordinates();
		td_sling_outline.set_texture( global.texture_manager.im_sling_outline );
		td_sling_outline.color.set( 1, 1, 1, 0.3f );
		td_control_outline.set_texture( global.texture_manager.im_control_outline );
		td_control_outline.color.set( 1, 1, 1, 0.3f );
	}

	public void reset_zoom() {

		target_zoom = 1;
		// Maps target_zoom linearly onto the slider's travel; with view_height 480 and zoom 1 this
		// gives 448 - 416 * 0.8 / 2.8 ≈ 329.1.
		zoom_slider_pos = global.view_height - 32 - ( (global.view_height - 64) * (target_zoom - MIN_ZOOM ) / ( MAX_ZOOM - MIN_ZOOM ) );
		// Setting zoom directly skips the easing, so the view does not glide from the old zoom.
		zoom = 1; // for convenience
	}

	public void reset_pos() {

		// Setting pos and the target together snaps the view onto the ball instead of easing
		// toward it.
		target_pos.set( global.physics.ball.pos );
		pos.set( target_pos );
	}

	public void reset_mode() {

		mode = MODE_SLING;
	}

	public void update() {

		// a new touch on the zoom slider area starts zooming
		if( global.touch.down)
			if( (touch_mode == TOUCH_NONE) && ( global.touch.pos.in_rectangle( (global.view_width) - 80 , zoom_slider_pos - 32, 80, 128 ) ) ) {

				// This check runs before either mode branch, so the slider works in both modes and
				// claims the touch before sling or drag can; pos_offset stores where the finger
				// started.
				touch_mode = TOUCH_ZOOM;
				pos_offset.set( global.touch.pos );
			}

		if( mode == MODE_FOLLOW ) {

			target_pos.x = global.physics.ball.pos.x;
			target_pos.y = global.physics.ball.pos.y;

			// In follow mode any other touch becomes TOUCH_UNKNOWN and is ignored until release.
			if( ( global.touch.down ) && ( touch_mode == TOUCH_NONE )  )			
				touch_mode = TOUCH_UNKNOWN;
		}
		if( mode == MODE_SLING ) {

			//this button always checks if its in the area
			//and returns a bool if it has been pressed 
			//
			centre_button.update();
			if( centre_button.clicked )
				target_pos.set( global.physics.ball.pos );

			//set here so we can test if touches are in area
			forground_camera_setup();

			// forground_camera_setup has just run, so get_screen_x and get_game_x below convert
			// with the game layer's zoom and position; the tests run in order: centre button, then
			// a 64-pixel circle around the ball on screen, otherwise a drag.
			if( global.touch.down )
				if( touch_mode == TOUCH_NONE ) {

					if( global.touch.pos.in_rectangle( centre_button.pos.x , centre_button.pos.y , centre_button.pos.x + centre_button.dim.x , centre_button.pos.y + centre_button.dim.y ) )
						touch_mode = TOUCH_UNKNOWN;
					else if( global.touch.pos.in_circle(  global.camera.get_screen_x( global.physics.ball.pos.x ) , global.camera.get_screen_y( global.physics.ball.pos.y ), 64 ) )
						touch_mode = TOUCH_SLING;
					else {

						touch_mode = TOUCH_MOVE;
						pos_offset.set( pos );
						// Scaling here by the same scroll_multiplication used in the drag formula
						// keeps the two terms comparable.
						grab_offset.x = ( global.touch.pos.x * scroll_multiplication );
						grab_offset.y = ( global.touch.pos.y * scroll_multiplication );
					}
				}

			if( ( touch_mode == TOUCH_SLING ) ) {

				if( global.touch.down == false )  {//released, so fire the sling

					// The vector points from the finger back to the ball, opposite the pull. With
					// max_sling_speed 5 the cap is 50, so an 80-unit pull is shortened to 50 and
					// perform_sling receives a speed of 5.
					sling_vector.set( global.physics.ball.pos.x - global.camera.get_game_x( global.touch.pos.x ), global.physics.ball.pos.y - global.camera.get_game_y( global.touch.pos.y ) );
					if ( sling_vector.length() > ( global.physics.ball.max_sling_speed * 10 ) ) {

						sling_vector.normalise_self();

						sling_vector.x *= ( global.physics.ball.max_sling_speed * 10 );
						sling_vector.y *= ( global.physics.ball.max_sling_speed * 10 );
					}

					// Dividing by 10 undoes the factor of ten used for the cap, so the result
					// never exceeds max_sling_speed.
					global.physics.ball.perform_sling( sling_vector.x / 10 , sling_vector.y / 10 );
					// notify game manager that a shot has been taken
					global.game_manager.done_sling();
					// Switching to follow mode makes the camera track the ball and turns later
					// touches into TOUCH_UNKNOWN.
					start_camera_follow();
					touch_mode = TOUCH_NONE;
				} else { //the sling is still being held

					// While the sling is held, the capped vector is refreshed each frame; it is
					// not fired.
					sling_vector.set( global.physics.ball.pos.x - global.camera.get_game_x( global.touch.pos.x ), global.physics.ball.pos.y - global.camera.get_game_y( global.touch.pos.y ) );
					if ( sling_vector.length() > ( global.physics.ball.max_sling_speed * 10 ) ) {

						sling_vector.normalise_self();

						sling_vector.x *= ( global.physics.ball.max_sling_speed * 10 );
						sling_vector.y *= ( global.physics.ball.max_sling_speed * 10 );
					}
				}
			}

			if( touch_mode == TOUCH_MOVE ) {

				if( global.touch.down )  {//they are still in the level area

					// The target moves by the drag distance divided by zoom, against the finger: a
					// grab at x 300 dragged to 200 at zoom 2 gives (−200 + 300) / 2 = 50, so the
					// camera moves 50 units right of where it started.
					target_pos.x = pos_offset.x + ( ( (-global.touch.pos.x * scroll_multiplication ) + grab_offset.x ) / zoom );
					target_pos.y = pos_offset.y + ( ( (-global.touch.pos.y * scroll_multiplication ) + grab_offset.y ) / zoom );

					//MAKE SURE WE DONT GO PAST THE MAP
					if( target_pos.x < 0 )
						target_pos.x = 0;

					// With the check above, this keeps the target inside 0 to level_dim on each
					// axis.
					if( target_pos.x > global.level_manager.level_dim.x )
						target_pos.x = global.level_manager.level_dim.x;

					if( target_pos.y < 0 )
						target_pos.y = 0;

					if( target_pos.y > global.level_manager.level_dim.y )
						target_pos.y = global.level_manager.level_dim.y;
				} else {

					touch_mode = TOUCH_NONE;
				}	
			}
		}

		if( touch_mode == TOUCH_ZOOM ) {

			if( global.touch.down == false )  {

				touch_mode = TOUCH_NONE;
				// On release the slider snaps to the position matching the clamped target_zoom,
				// because the finger may have pulled it past either end.
				zoom_slider_pos = global.view_height - 32 - ( (global.view_height - 64) * (target_zoom - MIN_ZOOM ) / ( MAX_ZOOM - MIN_ZOOM ) );
			} else {

				// Inverts the mapping at reset_zoom using the dragged slider position; with
				// view_height 480, slider at 329.1 and a drag up of 100, (229.1 − 448) * 2.8 /
				// −416 + 0.2 ≈ 1.67.
				target_zoom = ( ( ( zoom_slider_pos + global.touch.pos.y ) - pos_offset.y ) - global.view_height + 32 ) * ( MAX_ZOOM - MIN_ZOOM ) / ( 64 - global.view_height ) + MIN_ZOOM;
				if( target_zoom > MAX_ZOOM )
					target_zoom = MAX_ZOOM;

				if( target_zoom < MIN_ZOOM )
					target_zoom = MIN_ZOOM;
			}
		}

		// Ends any remaining mode on release, including TOUCH_UNKNOWN, which nothing else clears.
		if( touch_mode != TOUCH_NONE )
			if( global.touch.down == false )
				touch_mode = TOUCH_NONE;

		if( mode == MODE_SLING ) {

			// Each update closes a quarter of the gap to the target: from 0 toward 100, pos goes
			// to 25, then 43.75.
			pos.x = ( ( pos.x * 3.0f ) + target_pos.x  ) / 4.0f;
			pos.y = ( ( pos.y * 3.0f ) + target_pos.y ) / 4.0f;
			zoom =  ( ( zoom * 3.0f ) + target_zoom ) / 4.0f;
		}

		if( mode == MODE_FOLLOW ) {

			// Follow mode eases more slowly, a sixth of the gap for position and a fifth for zoom.
			pos.x = ( ( pos.x * 5.0f ) + target_pos.x  ) / 6.0f;
			pos.y = ( ( pos.y * 5.0f ) + target_pos.y ) / 6.0f;
			zoom =  ( ( zoom * 4.0f ) + target_zoom ) / 5.0f;
		}

		// Every update marks the draw lists stale.
		request_redraw();
	}

	public void draw() {

		// Only the sprite lists are rebuilt here; submit_gl issues the GL calls.
		if( update_draw ) {

			screen_camera_setup();
			centre_button.draw();

			if( touch_mode == TOUCH_ZOOM ) {

				zoom_area.clear_draws();
				// During a slide the slider follows the finger, clamped between 0 and view_height
				// - 64.
				zoom_area.add_draw(  global.view_width - 32 , ch_math.clamp_to_range( zoom_slider_pos - 32 + global.touch.pos.y - pos_offset.y, 0, global.view_height - 64 ) );

			} else {

				zoom_area.clear_draws();
				zoom_area.add_draw(  global.view_width - 32 , zoom_slider_pos - 32 );
			}

			//outline sling
			forground_camera_setup();

			td_sling_line.clear_draws();
			td_sling_outline.clear_draws();
			td_control_outline.clear_draws();

			// Sling and control outlines are added only in sling mode; otherwise the lists stay
			// empty after the clears above.
			if( mode == MODE_SLING ) {

				float sling_direction ;
				if( touch_mode == TOUCH_SLING ) {

					// The angle from the ball to the finger, plus 90, orients the outline and the
					// line.
					sling_direction = 90 + global.physics.ball.pos.direction_to( global.camera.get_game_x( global.touch.pos.x ), global.camera.get_game_y( global.touch.pos.y ) );
					sling_vector.set( global.physics.ball.pos.x - global.camera.get_game_x( global.touch.pos.x ), global.physics.ball.pos.y - global.camera.get_game_y( global.touch.pos.y ) );
					if ( sling_vector.length() > ( global.physics.ball.max_sling_speed * 10 ) ) {

						sling_vector.normalise_self();

						sling_vector.x *= ( global.physics.ball.max_sling_speed * 10 );
						sling_vector.y *= ( global.physics.ball.max_sling_speed * 10 );
					}	

					td_sling_outline.add_draw( global.physics.ball.pos.x, global.physics.ball.pos.y, sling_direction );

					// The line's start is set 18 units plus half the vector's length from the ball
					// before rotation, then rotated about the ball by sling_direction.
					sling_draw_start.set( global.physics.ball.pos.x + 0.5f, global.physics.ball.pos.y + 18 + ( sling_vector.length() / 2 ) );
					sling_draw_start.rotate_about_point( global.physics.ball.pos.x, global.physics.ball.pos.y, sling_direction );

					td_sling_line.add_draw( sling_draw_start.x, sling_draw_start.y, sling_vector.length() , 16, sling_direction + 90 ); 
				}

				// The control outline is added only while the ball is both under control and
				// moving.
				if( global.physics.ball.control ) {

					if( global.physics.ball.moving ) {

						float control_direction;
						control_direction = 90 + global.physics.ball.pos.direction_to( global.camera.get_game_x( global.touch.pos.x ), global.camera.get_game_y( global.touch.pos.y ) );

						td_control_outline.add_draw( global.physics.ball.pos.x, global.physics.ball.pos.y, control_direction );
					}
				}
			}

			update_draw = false;
		}
	}

	public void submit_gl( GL10 gl ){

		// if ball is moving only allow the control to be drawn
		// otherwise draw sling related things

		if( global.physics.ball.moving == false ) {

			// A ball at rest gets the centre button and the sling sprites; a moving ball gets only
			// the control outline, and only when it is under control.
			global.set_blend_mode( ch_global.BLEND_NORMAL, gl );
			// DRAW JUST THE GAME UI
			screen_camera_setup();

			global.camera.gl_screen_setup( gl );
			centre_button.submit_gl( gl );

			forground_camera_setup();
			global.camera.gl_camera_setup( gl );
			// outline for the ball if we are touching it
			td_sling_outline.submit_gl( gl );
			td_sling_line.submit_gl( gl );

		} else if( global.physics.ball.control ) { 

			global.set_blend_mode( ch_global.BLEND_NORMAL, gl );
			forground_camera_setup();
			global.camera.gl_camera_setup( gl );
			td_control_outline.submit_gl( gl );
		}

		// The zoom slider is drawn last, with BLEND_ONE, on the screen camera in every case.
		global.set_blend_mode( ch_global.BLEND_ONE, gl );
		screen_camera_setup();
		global.camera.gl_screen_setup( gl );
		zoom_area.submit_gl( gl );

	}

	public void request_redraw() {

		update_draw = true;
	}

	/**
	 * Sets the background layer to zoom 1 at the origin.
	 */
	public void background_camera_setup() {

		//SET THE BACKGROUND LAYER CAMERA
		global.camera.zoom = 1;
		global.camera.set_pos(0, 0 );
	}

	public void forground_camera_setup() {

		//SET THE FOREGROUND LAYER CAMERA
		global.camera.zoom = zoom;
		global.camera.set_pos( pos.x , pos.y );
	}

	public void screen_camera_setup( ) {

		//SET THE SCREEN CAMERA
		global.camera.zoom = 1;
		// Centres the camera on the middle of the view at zoom 1; the centre button and the zoom
		// slider are laid out in screen pixels under this setup.
		global.camera.set_pos( global.view_width / 2, global.view_height / 2 );
	}

	public void start_camera_follow( ) {

		// Called when a shot is fired; stop_camera_follow and reset_mode return to sling mode.
		mode = MODE_FOLLOW;
	}

	public void stop_camera_follow( ) {

		mode = MODE_SLING;
	}
}
