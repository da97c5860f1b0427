/*
 * Runs the game from the GL render loop. start loads preferences and preload textures and shows a
 * loading image. step allocates every game manager one frame later, then each frame either streams
 * textures or runs the update, draw and submit_gl sequence. Those three methods branch on
 * general_manager.mode and game_manager.mode to pick the menu, real level, tap minigame or sorter
 * minigame, and set up camera_manager before each layer. The public manager fields are the shared
 * state every sl_ class reaches through this object. The back, menu, pause and resume handlers
 * check managers for null because they can run before the allocation frame.
 */
package com.belbevan.sling;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Message;

import com.belbevan.charcol.ch_global;
import com.belbevan.charcol.ch_math;
import com.belbevan.charcol.ch_screen_capture;
import com.belbevan.charcol.ch_texture_drawer_draw_texture;
import com.belbevan.charcol.ch_utils;
import com.belbevan.sling.activities.sl_preferences_activity;
import com.belbevan.sling.activities.sl_users_activity;

import javax.microedition.khronos.opengles.GL10;

public class sl_global extends ch_global 
{	
	//activity request codes
	private final static int USER_SELECT = 0;
	private final static int PREFERENCES = 1;
	
    protected final static int VERSION_BETA = 0;
    protected final static int VERSION_FREE = 1; 
    public final static int VERSION_FULL = 2;
    
    /**
     * The build flavour, set here to the free variant.
     */
    public final static int VERSION = VERSION_FREE; 
    
    public final static int VERSION_0_9_0_B = 0;
    public final static int VERSION_0_9_1_B = 1;
    public final static int VERSION_0_9_2_B = 2;
    public final static int VERSION_1_0_0_FULL = 3;
    public final static int VERSION_1_0_0_FREE = 4;
    
    /**
     * Matches VERSION_1_0_0_FREE in the list above.
     */
    public final static int VERSION_ID = 4;
	
	//preload
	private ch_texture_drawer_draw_texture loading_allocating_td;
	/**
	 * True from start until the frame that allocates the managers; while it is set, step draws
	 * only the loading image.
	 */
	private boolean loading_allocating = false;
	/**
	 * Counts the loading frames already shown; allocation happens once it is above zero.
	 */
	private int loading_allocating_wait;
	
	//minigames and analytics
	public sl_sorter_game sorter_minigame_manager;
	public sl_ta_game tap_minigame_manager;
	public sl_game_analytics game_analytics = null;
	
	//manager
	public sl_texture_manager texture_manager = null;
	public sl_camera_manager camera_manager = null;
	public sl_physics_manager physics = null;
	public sl_menu_manager menu_manager = null;
	public sl_level_manager level_manager = null;
	public sl_platform_manager platform_manager = null;
	public sl_background_manager background_manager = null;
	public sl_game_manager game_manager = null;
	public sl_save_manager save_manager = null;
	public sl_general_manager general_manager = null;
	public sl_gravity_field_manager gravity_field_manager = null;
	public sl_handle_manager handle_manager = null;
	public sl_gate_manager gate_manager = null;
	public sl_preferences preferences_manager = null;
	public sl_sound_manager sound_manager = null;
	/**
	 * Created with this object rather than in step, so it exists whenever the bundle save and
	 * restore calls arrive.
	 */
	private sl_instance_manager instance_manager = new sl_instance_manager(this);
	
	//screen saving
	private ch_screen_capture sc;
	
	/**
	 * Set by on_reload_textures and consumed at the start of the next non-loading step, where a
	 * GL10 is at hand.
	 */
	private boolean reload_textures;
	
    //constructor
    public sl_global(Activity a_activity, GLSurfaceView a_view) 
    {
    	super(a_activity, a_view);
    }

  //________________________________________________// 
     //basic opengl stuff starts here  
     //________________________________________________// 

    public void on_start()
    {
    }
    
    
    public void start(GL10 gl)
    {
    	// Preferences load first, since objects built later read values such as tilt_sensitivity
    	// from preferences_manager.
    	preferences_manager = new sl_preferences(this);
    	preferences_manager.load_preferences();
    	
		//texture stuff
		texture_manager = new sl_texture_manager(this);
		// Preloads are processed here so that the loading image texture used just below already
		// exists.
		texture_manager.process_preloads(gl);
	
		//loading allocations
		loading_allocating = true;
		loading_allocating_wait = 0;
		loading_allocating_td = new ch_texture_drawer_draw_texture(1, this);
		loading_allocating_td.set_texture(texture_manager.im_main_menu_sling);
		
		//screen saving
		sc = new ch_screen_capture(this);
		sc.set_caputure_set("AF");
    }


    public void step(GL10 gl)
    {
    	//loading
    	if (loading_allocating)
    	{
       	    // A loading frame clears the screen and draws only the loading image.
       	    gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
    	 	
    	 	loading_allocating_td.clear_draws();
    	 	loading_allocating_td.add_draw(-128.0f,-64.0f);
    	 	loading_allocating_td.submit_gl(gl);
    		 
    	    //resources, allocated one frame after the loading screen was shown
        	if (loading_allocating_wait > 0)
        	{
		        // texture_manager already exists from start, and constructors such as the gravity
		        // field's read it. On the first loading frame the wait counter is 0, so this block
		        // runs on the second loading frame.
		        sound_manager = new sl_sound_manager(this);
        		camera_manager = new sl_camera_manager(this);
        		background_manager = new sl_background_manager(this);
        		platform_manager = new sl_platform_manager(this);
        		gravity_field_manager = new sl_gravity_field_manager(this);
        		gate_manager = new sl_gate_manager(this);
        		handle_manager = new sl_handle_manager(this);
        		physics = new sl_physics_manager(this);
        		level_manager = new sl_level_manager(this);
        		save_manager = new sl_save_manager(this);
        		menu_manager = new sl_menu_manager(this);
        		general_manager = new sl_general_manager(this);
        		game_manager = new sl_game_manager(this);
        		tap_minigame_manager = new sl_ta_game(this);
        		sorter_minigame_manager = new sl_sorter_game(this);
        		game_analytics = new sl_game_analytics(this);
        		
        		// Extra save data is loaded only once every manager has been built.
        		save_manager.load_extra_data();

        		general_manager.go_to_menu_main();
        		
        		// The activity is told through its handler by a Message whose Bundle carries the
        		// type under the key Type.
        		if (renderer.uses_software_rendering)
        		{
	        		Message msg= new Message();
	                Bundle bundle = new Bundle();
	                bundle.putInt("Type", sl_activity.MSG_USES_SOFTWARE_RENDERING); 
	                msg.setData(bundle);
	                ((sl_activity)activity).handler.sendMessage(msg);
        		}
        		
        		// This is the only place the flag is cleared, so from the next frame on step takes
        		// the game branch.
        		loading_allocating = false;
        	}else
        	{
        		loading_allocating_wait = loading_allocating_wait + 1;
        	}
    	}else
    	{
    		if (reload_textures)
    		{
    			// Starts the texture reload asked for through on_reload_textures. While
    			// texture_manager.loading_textures is true, the branch below advances the load
    			// instead of running the game.
    			texture_manager.load_textures();
    			reload_textures = false;
    		}
    		//update
        	if (texture_manager.loading_textures)
        	{    		 
        		// The game is frozen during texture loading; each frame advances the load and
        		// submits the texture manager's own output.
        		texture_manager.process_load(gl);
        		texture_manager.submit_gl(gl);
        	}  else
        	{
        			// update_time and draw_time add up milliseconds. update and draw are timed
        			// together, and submit_gl is timed on its own.
        			long ut = System.currentTimeMillis();
        			update();
            		draw();
            		update_time += (System.currentTimeMillis() - ut);
            	
            		ut = System.currentTimeMillis();
            		submit_gl(gl);
            		draw_time += (System.currentTimeMillis() - ut);
            	
            		//fps update
            		update_fps();
        	}
    	}//end if textures load
    }
    
    /**
     * Advances one frame of the active screen. Each camera_manager setup call comes before the
     * layers whose update follows it.
     */
    private void update()
    {
    		//sound
    		sound_manager.update();
	    	
			//general: 0 is menu
			if (general_manager.mode == sl_general_manager.MODE_MENU)
			{
				camera_manager.screen_camera_setup();
				menu_manager.update();
			}
			
			//1 is game
			if (general_manager.mode == sl_general_manager.MODE_GAME)
			{
				//level
				if (game_manager.mode == sl_game_manager.GAME_REAL_LEVEL)
				{
					camera_manager.screen_camera_setup();
					game_manager.update();
					// While paused, only game_manager.update runs, so the camera, fields, level,
					// background and physics hold still.
					if (!game_manager.paused)
					{
						camera_manager.update();
						
						camera_manager.screen_camera_setup();
						if (game_manager.mode == sl_game_manager.GAME_REAL_LEVEL)
						{
							gravity_field_manager.update();
						}
			  		
						level_manager.update();
			  		
						camera_manager.background_camera_setup();
						background_manager.update();
			  		
						camera_manager.forground_camera_setup();
						// Physics runs last, after the gravity fields, level and background have
						// updated for this frame.
						physics.update();
					}
				}
			    
				//tap minigame
				if (game_manager.mode == sl_game_manager.GAME_TAP_MINIGAME)
				{
					tap_minigame_manager.update();
				}
				
				//sorter minigame
				if (game_manager.mode == sl_game_manager.GAME_SORTER_MINIGAME)
				{
					sorter_minigame_manager.update();
				}
			}
    }
    
    /**
     * Builds this frame's draw lists. submit_gl later sends them to GL in the same layer order.
     */
    private void draw()
    {
    	 //general: 0 is menu
		if (general_manager.mode == sl_general_manager.MODE_MENU)
		{
			camera_manager.screen_camera_setup();
			menu_manager.draw();
		}
		
		//1 is game
		if (general_manager.mode == sl_general_manager.MODE_GAME)
		{
			//level
			if (game_manager.mode == sl_game_manager.GAME_REAL_LEVEL)
			{
				//smooth the time factor over recent frames, normalised to 60 fps
				level_manager.time_factor = (level_manager.time_factor * physics.ball.time_factor_multiplier * 9.0f + 60.0f / Math.max(30.0f, fps)) / 10.0f;
		  		
		  		// The time factor above keeps 90% of its old value, scaled by the ball's
		  		// multiplier, and adds 10% of 60/fps, with fps floored at 30. At 60 fps a value of
		  		// 1.0 stays 1.0. At 30 fps or below the frame term is 2, so the value moves to 1.1
		  		// and, with a multiplier of 1, settles at 2.0.
		  		camera_manager.background_camera_setup();
		  		background_manager.draw();
		  		
		  		//draw objects
		  		camera_manager.forground_camera_setup();
		  	    //request drawing
		  		gravity_field_manager.request_redraw();
		  		
		  		gravity_field_manager.draw();
		  		platform_manager.draw();
		  		gate_manager.draw();
		  		handle_manager.draw();
		  		level_manager.draw();
		  		
		  		physics.draw_ball();
		  		
		  		// Switches to screen coordinates for the remaining layers.
		  		camera_manager.screen_camera_setup();
		  		game_manager.draw();
		  		camera_manager.draw();
		  		
		  		level_manager.draw_screen();
			}
			
			//tap minigame
			if (game_manager.mode == sl_game_manager.GAME_TAP_MINIGAME)
			{
				// Minigames use the same smoothing but cap growth at 1% per frame. From 1.0 at 30
				// fps the smoothed value is 1.1, so the result is min(1.01, 1.1) = 1.01. Decreases
				// are not capped.
				level_manager.time_factor = ch_math.min(level_manager.time_factor * 1.01f, (level_manager.time_factor * 9.0f + 60.0f / Math.max(30.0f, fps)) / 10.0f);

				tap_minigame_manager.draw();
			}
			
			//sorter minigame
			if (game_manager.mode == sl_game_manager.GAME_SORTER_MINIGAME)
			{
				level_manager.time_factor = ch_math.min(level_manager.time_factor * 1.01f, (level_manager.time_factor * 9.0f + 60.0f / Math.max(30.0f, fps)) / 10.0f);

				sorter_minigame_manager.draw();
			}
		}
    }

	//________________________________________________// 
	 private void submit_gl(GL10 gl)
   	 {
	    	//menu
	    	if (general_manager.mode == sl_general_manager.MODE_MENU)
			{
				 // Only the menu branch clears the colour buffer.
				 gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
	    		 
	    		  camera_manager.screen_camera_setup();
	    		  // camera_manager prepares the camera state and camera then applies it to GL, so
	    		  // each pair has to stay in this order.
	    		  camera.gl_screen_setup(gl);
				  menu_manager.submit_gl(gl);
			}
			
			//game
			if (general_manager.mode == sl_general_manager.MODE_GAME)
			{
				if (game_manager.mode == sl_game_manager.GAME_REAL_LEVEL)
				{ 
					camera_manager.background_camera_setup();
					camera.gl_camera_setup(gl);
					background_manager.submit_gl(gl);
					
					camera_manager.forground_camera_setup();
					camera.gl_camera_setup(gl);
					gravity_field_manager.submit_gl(gl);
					platform_manager.submit_gl(gl);
					gate_manager.submit_gl(gl);
					handle_manager.submit_gl(gl);
					 
					level_manager.submit_gl(gl);
				   		  
					physics.ball.submit_gl(gl);
			    	
	        		// The screen-space layers are submitted after all the world layers.
	        		camera_manager.screen_camera_setup();
	        		camera.gl_screen_setup(gl);
	        			
	        		camera_manager.submit_gl(gl);
	        		game_manager.submit_gl(gl);
	        		level_manager.submit_gl_screen(gl);
				}
				
				if (game_manager.mode == sl_game_manager.GAME_TAP_MINIGAME)
				{
					tap_minigame_manager.submit_gl(gl);
				}
				
				if (game_manager.mode == sl_game_manager.GAME_SORTER_MINIGAME)
				{
					sorter_minigame_manager.submit_gl(gl);
				}
			}
   	 }
	

    
    protected void on_reload_textures()
    {
    	// Only sets the flag; step does the reload where a GL10 is available.
    	reload_textures = true;
    }
    
    
   

    public void on_resume()
    {  
    	super.on_resume();
    	
    	// Null until the allocation frame, so a resume during loading skips sound.
    	if (sound_manager != null)
    	{
    		sound_manager.locate_sounds();
    		
    		// If no saved state can be restored, the sound_m track starts playing instead.
    		if (!sound_manager.restore_state())
    		{
    			sound_manager.set_sound(sound_manager.sound_m);
                sound_manager.play();
    		}
    	}
    }

    
    public void on_pause()
    {
    	super.on_pause();
    	
    	if (game_manager != null)
    	{
    		// A running game is paused so it comes back paused. An already paused game is left
    		// alone, because toggle_pause would unpause it.
    		if (!game_manager.paused)
	    	{
    			game_manager.toggle_pause();
	    	}
    	}
    	
    	if (sound_manager != null)
    	{
    		// The state is saved before free_all so that on_resume can restore it.
    		sound_manager.save_state();
    		sound_manager.free_all();
    	}
    }
    
   
	public void on_activity_result(int request_code, int result_code, Intent data)
	{
		switch (request_code)
		{
		case USER_SELECT:
			//result of users activity
			switch (result_code)
			{
			case Activity.RESULT_OK:
				if (data != null)
				{
					Bundle extra =  data.getExtras();
					if (extra != null)
					{
						String user_name = extra.getString("user_name_key");
						if (user_name != null)
						{
							// If the name is missing, no user is loaded, but the menu still
							// returns to the main screen.
							save_manager.load_user(user_name);
						}
					
						general_manager.go_to_menu_main();
					}
				}
			
				break;
			default:
				// For any other result, such as a cancel, the current user is reloaded if one was
				// loaded; otherwise nothing happens.
				if (save_manager.user_loaded)
				{
					save_manager.load_user(save_manager.current_user);
					general_manager.go_to_menu_main();
				}
				break;
			}
			
			break;
		case PREFERENCES:
			// Preferences are read again whatever the result code was.
			if (preferences_manager != null)
			{
				preferences_manager.load_preferences();
			}
			break;
		}
	}
	
	
	 
	public boolean on_back_click()
	{
		// Stays false until all four managers exist, so before allocation the caller receives
		// false.
		boolean handled = false;
		
		if (general_manager != null && menu_manager != null && sound_manager != null && game_manager != null)
		{
			//menu: go back to the parent menu screen
			if (general_manager.mode == sl_general_manager.MODE_MENU)
			{
				handled = true;
				
				// These are separate ifs, not else-if. Each named target mode is tested above the
				// check that sets it, so a change made here is not matched again lower down even
				// if perform_mode_change updates mode at once.
				if  (menu_manager.mode == sl_menu_manager.MENU_MAIN)
				{
					// Pressing back on the main menu closes the activity.
					activity.finish();
				}
	      		 
				if  (menu_manager.mode == sl_menu_manager.MENU_WORLD_CHOOSER)
				{
					menu_manager.perform_mode_change(sl_menu_manager.MENU_MAIN);
				}
	    		
				if  (menu_manager.mode == sl_menu_manager.MENU_LEVEL_CHOOSER)
				{
					// Leaving the level chooser also fades back to the menu song.
					sound_manager.fade_to_sound(sound_manager.get_menu_song());
					menu_manager.perform_mode_change(sl_menu_manager.MENU_WORLD_CHOOSER);
				}
				
				if  (menu_manager.mode == sl_menu_manager.MENU_LEVEL_COMPLETE)
				{
					menu_manager.perform_mode_change(sl_menu_manager.MENU_LEVEL_CHOOSER);
				}
		      	 
	    		if  (menu_manager.mode == sl_menu_manager.MENU_TAP_ATTACK_MINIGAME)
				{
					menu_manager.perform_mode_change(sl_menu_manager.MENU_MAIN);
				}
				
				if  (menu_manager.mode == sl_menu_manager.MENU_TAP_ATTACK_MINIGAME_HIGHSCORES)
				{
					menu_manager.perform_mode_change(sl_menu_manager.MENU_TAP_ATTACK_MINIGAME);
				}
				
				if  (menu_manager.mode == sl_menu_manager.MENU_TAP_ATTACK_MINIGAME_FINISHED)
				{
					menu_manager.perform_mode_change(sl_menu_manager.MENU_TAP_ATTACK_MINIGAME);
				}
				
				if  (menu_manager.mode == 8)
				{
					menu_manager.perform_mode_change(7);
				}
				
				if  (menu_manager.mode == sl_menu_manager.MENU_TAP_ATTACK_MINIGAME_GUIDE)
				{
					menu_manager.perform_mode_change(sl_menu_manager.MENU_TAP_ATTACK_MINIGAME);
				}
				
				if  (menu_manager.mode == sl_menu_manager.MENU_SORTER_MINIGAME)
				{
					menu_manager.perform_mode_change(sl_menu_manager.MENU_MAIN);
				}
				
				if  (menu_manager.mode == sl_menu_manager.MENU_SORTER_MINIGAME_HIGHSCORES)
				{
					menu_manager.perform_mode_change(sl_menu_manager.MENU_SORTER_MINIGAME);
				}
				
				if  (menu_manager.mode == sl_menu_manager.MENU_SORTER_MINIGAME_FINISHED)
				{
					menu_manager.perform_mode_change(sl_menu_manager.MENU_SORTER_MINIGAME);
				}
				
				if  (menu_manager.mode == 13)
				{
					menu_manager.perform_mode_change(12);
				}
				
				if  (menu_manager.mode == sl_menu_manager.MENU_SORTER_MINIGAME_GUIDE)
				{
					menu_manager.perform_mode_change(sl_menu_manager.MENU_SORTER_MINIGAME);
				}
				
				if  (menu_manager.mode == 15)
				{
					// Returns to whichever mode is held in menu_full_features.mode_came_from.
					menu_manager.perform_mode_change(menu_manager.menu_full_features.mode_came_from);
				}
				
			}   else
			if (general_manager.mode == sl_general_manager.MODE_GAME)
			{
				handled = true;
				
				//level
				if (game_manager.mode == sl_game_manager.GAME_REAL_LEVEL)
				{
					// When paused, a press unpauses the game; when running, a press exits the
					// level.
					if (game_manager.paused)
					{
						game_manager.toggle_pause();
					}else
					{
						game_manager.exit_level();
					}
				}
				
				//tap minigame
				if (game_manager.mode == sl_game_manager.GAME_TAP_MINIGAME)
				{
					if (game_manager.paused)
					{
						game_manager.toggle_pause();
					}else
					{
						// A minigame is left by switching the general mode directly and opening
						// that minigame's menu screen.
						general_manager.mode = sl_general_manager.MODE_MENU;
						menu_manager.perform_mode_change(sl_menu_manager.MENU_TAP_ATTACK_MINIGAME);
					}
				}
				
				//sorter minigame
				if (game_manager.mode == sl_game_manager.GAME_SORTER_MINIGAME)
				{
					if (game_manager.paused)
					{
						game_manager.toggle_pause();
					}else
					{
						general_manager.mode = sl_general_manager.MODE_MENU;
						menu_manager.perform_mode_change(sl_menu_manager.MENU_SORTER_MINIGAME);
					}
				}
			}
		}
		
        return handled;
	}
	
	public boolean on_menu_click()
	{
		//show the app menu
		boolean handled = false;
		
		//make sure we are on the menu screen
        if (general_manager == null || menu_manager == null || game_manager == null)
        {
        	return handled;
        }
        // The options menu opens only on the world chooser. In a game the key toggles pause, and
        // anywhere else it stays unhandled.
        if (general_manager.mode == sl_general_manager.MODE_MENU && menu_manager.mode == sl_menu_manager.MENU_WORLD_CHOOSER)
        {
        	activity.openOptionsMenu();

        	handled = true;
        } else
        if (general_manager.mode == sl_general_manager.MODE_GAME)
        {
        	game_manager.toggle_pause();
        	
        	handled = true;
        }
        
        return handled;
	}
	
	public void on_activity_restore_from_bundle(Bundle bundle)
	{
		// The bundle is read into instance_manager before load_state applies it. Saving runs the
		// same two steps in the reverse order.
		instance_manager.load_from_bundle(bundle);
		instance_manager.load_state();
	}
	
	public void on_activity_save_to_bundle(Bundle bundle)
	{
		instance_manager.save_state();
		instance_manager.save_to_bundle(bundle);
	}
	
   
    public void launch_user_activity()
    {
    	Intent in = new Intent();
        in.setClass(activity, sl_users_activity.class);
        
        // The result comes back through on_activity_result under USER_SELECT.
        activity.startActivityForResult(in,USER_SELECT);
    }
	
    public void launch_preferences_activity()
    {
    	Intent in = new Intent();
        in.setClass(activity, sl_preferences_activity.class);
        
        activity.startActivityForResult(in,PREFERENCES);
    }
    
    
    public void get_full_version()
    {
    	Message msg= new Message();
        Bundle bundle = new Bundle();
        // Asks the activity's handler to act on a message of Type 0.
        bundle.putInt("Type", 0);
        msg.setData(bundle);
        ((sl_activity)activity).handler.sendMessage(msg);
    }
    
    public void give_feedback()
    {
    	// Opens the fixed contact page through ch_utils.
    	ch_utils.launch_website("http://studio.example/contact.html", activity);
    }
}
