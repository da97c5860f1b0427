/*
 * Runs a sorting minigame: a column of balls, each marked for the left or right side, slides down
 * the screen, and the player taps the matching arrow button to clear the bottom ball. Each frame,
 * update handles input, the countdown and the lose animation. draw rebuilds the texture batches
 * from ball_types and offset, and submit_gl sends those batches to OpenGL, so draw must run before
 * submit_gl. setup must be called before play, and it starts level 1. While the game manager's
 * paused flag is set, a three-row pause table takes over update and draw, and losing hands control
 * back to the menus.
 */
package com.belbevan.sling;

import com.belbevan.charcol.ch_button;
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

public class sl_sorter_game {
	private static final int DEATH_CAUSE_OUT_OF_LIVES = 0;
	private static final int DEATH_CAUSE_OUT_OF_TIME = 1;
	private static final int DEATH_CAUSE_FREE_VERSION_LIMIT = 2;
	/**
	 * Pixel height of one ball slot; it is also used to size the ball queue and to end the lose
	 * animation.
	 */
	private static final float SEGMENT_HEIGHT = 64;
	
    /**
     * Vertical pixel shift of the whole column, subtracted from every ball's y. While playing it
     * decays toward 0 by a factor of 0.9 per update, so the column eases into its resting place.
     * When a level starts, it is set to view_height, which puts the column above the screen.
     */
    private float offset;
    /**
     * Speed of the lose animation, which grows by 0.5 per update once the game is lost; setup
     * resets it to 0.
     */
    private float offset_speed;
    private float background_fade;
    private int background_id;
    private int target_background_id;
    /**
     * Horizontal distance of each ball from the screen centre; it shrinks as the level rises, so
     * the two sides move closer together.
     */
    private int separation;
    private int death_cause;
    /**
     * Number of real balls still to be drawn from ball_server this level. Once it reaches 0,
     * get_next_ball fills the slots with next-level markers instead.
     */
    private int served_balls_remaining;
	private sl_global global;
	sl_sorter_ball_server ball_server;
	
	int balls_remaining;
	int level;
	int lives;
	float time_remaining;
	
	boolean game_lost;
	
	/**
	 * Number of slots in the ball queue, enough to cover the screen height plus two. For example,
	 * a view height of 800 gives 800/64 = 12.5, truncated to 12, plus 2, so 14 slots.
	 */
	int max_nb_segments;
	ch_texture_drawer_draw_texture left_ball_td;
	ch_texture_drawer_draw_texture right_ball_td;
	ch_texture_drawer_draw_texture life_ball_td;
	ch_texture_drawer_draw_texture left_td;
	ch_texture_drawer_draw_texture right_td;
	ch_texture_drawer_draw_texture back_1;
	ch_texture_drawer_draw_texture back_2;
	
	/**
	 * Queue of ball types for each slot; index 0 is the bottom ball that the buttons act on, and
	 * higher indices sit further up the screen.
	 */
	int ball_types[];
	
	boolean touch_down;
	
	ch_font_drawer font_level;
	ch_font_drawer font_balls_remaining;
	ch_font_drawer font_time_remaining;
	ch_font_drawer font_lives;
	ch_font_drawer font_pause_continue;
	ch_font_drawer font_pause_quit;
	ch_font_drawer font_pause_title;	
	
	ch_string st_level;
	ch_string st_balls_remaining;
	ch_string st_time_remaining;
	ch_string st_lives;
	
	ch_drawing drawing;
	ch_drawing drawing_paused;
	
	private int background_size;
	private ch_particle_manager silver_star_pm;
	private ch_particle_manager red_cross_pm;
	
	sl_minigame_highscore_manager highscore_manager;
	
	ch_button left_button;
	ch_button right_button;
	
	ch_table paused_table;
	
	public sl_sorter_game( sl_global global_ )
	{
		global = global_;
        ball_server = new sl_sorter_ball_server();
        // Every texture batch that draws balls or arrows gets one entry per slot, because draw
        // adds at most one item per slot to each batch.
        max_nb_segments = (int)( global.view_height / SEGMENT_HEIGHT ) + 2;
        left_ball_td = new ch_texture_drawer_draw_texture( max_nb_segments, global );
        left_ball_td.set_texture( global.texture_manager.im_ball_control );
        right_ball_td = new ch_texture_drawer_draw_texture( max_nb_segments, global );
        right_ball_td.set_texture( global.texture_manager.im_ball_active );
        life_ball_td = new ch_texture_drawer_draw_texture( max_nb_segments, global );
        life_ball_td.set_texture( global.texture_manager.im_ball_stationary );
        left_td = new ch_texture_drawer_draw_texture( max_nb_segments, global );
        left_td.set_texture( global.texture_manager.im_left_arrow );
        left_td.color.set( 1, 1, 1, 0.5f );
        right_td = new ch_texture_drawer_draw_texture( max_nb_segments, global );
        right_td.set_texture( global.texture_manager.im_right_arrow );
        right_td.color.set( 1, 1, 1, 0.5f );
        back_1 = new ch_texture_drawer_draw_texture( 1, global );
        back_2 = new ch_texture_drawer_draw_texture( 1, global );
        ball_types = new int[max_nb_segments];
        touch_down = false;
        
        int font_size = 11;
        font_level = new ch_font_drawer( global.texture_manager.im_font_plate_small, "font_metrics_small.cfm", font_size, global );
        font_level.h_align = 1;
        font_size = 15;
        font_balls_remaining = new ch_font_drawer( global.texture_manager.im_font_plate_small, "font_metrics_small.cfm", font_size, global );
        font_balls_remaining.h_align = 2;
        font_size = 8;
        font_time_remaining = new ch_font_drawer( global.texture_manager.im_font_plate_small, "font_metrics_small.cfm", font_size, global );
        font_time_remaining.h_align = 0;
        font_size = 10;
        font_lives = new ch_font_drawer( global.texture_manager.im_font_plate_small, "font_metrics_small.cfm", font_size, global );
        font_lives.h_align = 1;
        
        int fp_size = 8;
        font_pause_continue = new ch_font_drawer( global.texture_manager.im_font_plate, "font_metrics.cfm", fp_size, global );
        font_pause_continue.h_align = 0;
        font_pause_continue.v_align = 0;
        font_pause_continue.color.set( 0.3f, 0.3f, 0.3f, 1.0f );
        fp_size = 4;
        font_pause_quit = new ch_font_drawer( global.texture_manager.im_font_plate, "font_metrics.cfm", fp_size, global );
        font_pause_quit.h_align = 0;
        font_pause_quit.v_align = 0;
        font_pause_quit.color.set( 0.3f, 0.3f, 0.3f, 1.0f );
        fp_size = 6;        
        font_pause_title = new ch_font_drawer( global.texture_manager.im_font_plate, "font_metrics.cfm", fp_size, global );
        font_pause_title.h_align = 0;
        font_pause_title.v_align = 0;
        font_pause_title.color.set( 1.0f, 1.0f, 1.0f, 1.0f );
        
        font_pause_title.add_draw( 0, 0, "Paused" );
        font_pause_continue.add_draw( 0, 0, "Continue" );
        font_pause_quit.add_draw( 0, 0, "Quit" );
        
        st_level = new ch_string( 11 );
        st_level.set( "Level: " );
        st_balls_remaining = new ch_string( 15 );
        st_balls_remaining.set( "Remaining: " );
        st_balls_remaining.nb_decimal_places = 0;
        st_time_remaining = new ch_string( 8 );
        st_time_remaining.nb_decimal_places = 2;
        st_lives = new ch_string( 10 );
        st_lives.set( "Lives: " );
        
        drawing = new ch_drawing( 0, 2, global );
        drawing.color1.set( 0, 0, 0, 0.2f );
        // Dark translucent strip behind the top row of text, which the fonts draw at y 17.
        drawing.add_rectangle( 0, 15, global.view_width, 48, false, false );
        
        drawing_paused = new ch_drawing( 0, 2, global );
        drawing_paused.color1.set( 0, 0, 0, 0.8f );
        drawing_paused.add_rectangle( 0, 0, global.view_width, global.view_height, false, false );
        
        background_size = 512;
        // Grows the background to the smallest multiple of 512 that covers both screen dimensions;
        // for example, a 480 by 800 view gives 1024.
        while( background_size < global.view_height || background_size < global.view_width )
        {
        	background_size += 512;
        }
        
        silver_star_pm = new ch_particle_manager( 100, global );
		silver_star_pm.set_texture( global.texture_manager.im_star_silver );
		silver_star_pm.start_size_min = 0.3f;
		silver_star_pm.start_size_max = 0.5f;
		silver_star_pm.end_size_min = 1.2f;
		silver_star_pm.end_size_max = 1.2f;
		silver_star_pm.start_color.set( 1, 1, 1, 1 );
		silver_star_pm.end_color.set( 1, 1, 1, 0 );
		silver_star_pm.life_length_min = 40;
		silver_star_pm.life_length_max = 60;
        
        red_cross_pm = new ch_particle_manager( 30, global );
		red_cross_pm.set_texture( global.texture_manager.im_gate_teleport_end );
		red_cross_pm.start_size_min = 0.3f;
		red_cross_pm.start_size_max = 0.5f;
		red_cross_pm.end_size_min = 1.2f;
		red_cross_pm.end_size_max = 1.2f;
		red_cross_pm.start_color.set( 1, 1, 1, 1 );
		red_cross_pm.end_color.set( 1, 1, 1, 0 );
		red_cross_pm.life_length_min = 40;
		red_cross_pm.life_length_max = 60;
        
        highscore_manager = new sl_minigame_highscore_manager( "sorter", global );
        
        left_button = new ch_button( global );
        left_button.set_texture( global.texture_manager.im_left_arrow );
        left_button.pos.set( 0, global.view_height - 64 );
        left_button.dim.set( 64, 64 );
        right_button = new ch_button( global );
        right_button.set_texture( global.texture_manager.im_right_arrow );
        right_button.pos.set( global.view_width - 64, global.view_height - 64 );
        right_button.dim.set( 64, 64 );
        
        // Pause menu with three rows: row 0 is a title that cannot be selected, row 1 resumes the
        // game, and row 2 quits to the minigame menu.
        paused_table = new ch_table( 3, 290, 60, global )
        {
        	int normal_type;

        	@Override
            public void on_create()        	
        	{
        		normal_type = add_type_selectable( ((sl_global)global).texture_manager.im_table_gray_top,
												   ((sl_global)global).texture_manager.im_table_white_middle,
												   ((sl_global)global).texture_manager.im_table_white_bottom,
												   ((sl_global)global).texture_manager.im_table_gray_single,
												   ((sl_global)global).texture_manager.im_table_green_top,
												   ((sl_global)global).texture_manager.im_table_green_middle,
												   ((sl_global)global).texture_manager.im_table_green_bottom,
												   ((sl_global)global).texture_manager.im_table_green_single );        		
        	}

        	@Override
            public int get_type( int item_id )
        	{
        		return normal_type;
        	}

        	@Override
            public int get_count()
        	{
        		return 3;
        	}
        	
        	@Override
        	public void on_clear_draws()
        	{
        		// The table hides all three labels before drawing, and on_item_draw shows only the
        		// rows it actually lays out.
        		font_pause_title.visible = false;
                font_pause_continue.visible = false;
                font_pause_quit.visible = false;
        	}
        	
        	@Override
            public boolean is_selectable( int item_id )
        	{
        		return item_id != 0;
        	}
        	
        	@Override
            public void on_item_draw( int item_id )
        	{
        		int y = get_item_y( item_id );
        		if ( item_id == 0 )
        		{
        			font_pause_title.visible = true;
        	        // Centres the label in its row, using the table's x position and the row's y
        	        // position.
        	        font_pause_title.draw_offset.set( pos.x + item_width/2, item_height/2 + y );
        		}
        		if ( item_id == 1 )
        		{
        			font_pause_continue.visible = true;
        	        font_pause_continue.draw_offset.set( pos.x + item_width/2, item_height/2 + y );
        		}
        		if ( item_id == 2 )
        		{
        			font_pause_quit.visible = true;
        	        font_pause_quit.draw_offset.set( pos.x + item_width/2, item_height/2 + y );
        		}
        	}
        	
        	@Override
            public void on_item_selected( int item_id )
        	{
        		if ( item_id == 1 )
        		{
        			((sl_global)global).game_manager.toggle_pause();
        		}
        		if ( item_id == 2 )
        		{
        			((sl_global)global).general_manager.mode = sl_general_manager.MODE_MENU;
        			((sl_global)global).menu_manager.perform_mode_change( sl_menu_manager.MENU_SORTER_MINIGAME );
        		}
        	}
        	
        	@Override
        	public void on_submit_gl( GL10 gl )
            {
                font_pause_title.submit_gl( gl );
                font_pause_continue.submit_gl( gl );
                font_pause_quit.submit_gl( gl );
            }        	
        };
        // Centres the table on screen; this needs item_width and the total height, which are known
        // once the table has been built.
        paused_table.pos.set( global.view_width/2 - paused_table.item_width/2, global.view_height/2 - paused_table.get_total_height()/2 );
        
	}
	
	public void update()
	{
		// While paused, only the pause table gets input; the game state, the timer and the
		// particles are frozen.
		if ( !global.game_manager.paused )
		{
			if ( !game_lost )
			{
				left_button.update();
				right_button.update();
				// Both buttons are checked in the same update, so if both are clicked in one
				// frame, two balls are removed.
				if ( left_button.clicked )
					on_click_left();
				if ( right_button.clicked )
					on_click_right();
				
				// The countdown scales with the level manager's time factor; at a factor of 1,
				// sixty updates remove one unit of time.
				time_remaining -= global.level_manager.time_factor / 60;
				update_time_remaining_text();
				if ( time_remaining <= 0 )
				{
					game_lost = true;
					death_cause = DEATH_CAUSE_OUT_OF_TIME;
				}
				offset *= 0.9f;
			}
			else
			{
				// Once the game is lost, offset grows with an accelerating speed, which carries
				// the column up and off the screen. When it passes view_height plus one slot, the
				// lose handler runs once and switches modes.
				offset += offset_speed;
				offset_speed += 0.5f;
				if ( offset >= global.view_height + SEGMENT_HEIGHT )
                {
					on_game_lose();
                }
			}
			
			silver_star_pm.update( global.level_manager.time_factor );
	        red_cross_pm.update( global.level_manager.time_factor );
		}
		else
		{
			paused_table.update();
		}
	}
	
	public void draw()
	{
		if ( !global.game_manager.paused )
		{
			right_ball_td.clear_draws();
	        left_ball_td.clear_draws();
	        life_ball_td.clear_draws();
	        left_td.clear_draws();
	        right_td.clear_draws();
	        
	        right_button.draw();
	        left_button.draw();
	        
	        // Slot i is drawn i*64 pixels above the bottom row, minus offset. Left balls sit at
	        // minus separation from the centre and right balls at plus separation, and an arrow
	        // drawn over each ball shows its side.
	        for( int i=0; i<max_nb_segments; i++ )
	        {
	        	if ( ball_types[i] == sl_sorter_ball_server.BALL_TYPE_NORMAL_LEFT )
	        	{
	        		left_ball_td.add_draw( global.view_width/2 - 32 - separation, global.view_height - 64 - i*64 - offset );
	        		left_td.add_draw( global.view_width/2 - 16 - separation, global.view_height - 64 + SEGMENT_HEIGHT/4 - i*64 - offset );
	        	}
	        	if ( ball_types[i] == sl_sorter_ball_server.BALL_TYPE_NORMAL_RIGHT )
	        	{
	        		right_ball_td.add_draw( global.view_width/2 - 32 + separation, global.view_height - 64 - i*64 - offset );
	        		right_td.add_draw( global.view_width/2 - 16 + separation, global.view_height - 64 + SEGMENT_HEIGHT/4 - i*64 - offset );
	        	}
	        	if ( ball_types[i] == sl_sorter_ball_server.BALL_TYPE_LIFE_LEFT )
	        	{
	        		life_ball_td.add_draw( global.view_width/2 - 32 - separation, global.view_height - 64 - i*64 - offset );
	        		left_td.add_draw( global.view_width/2 - 16 - separation, global.view_height - 64 + SEGMENT_HEIGHT/4 - i*64 - offset );
	        	}
	        	if ( ball_types[i] == sl_sorter_ball_server.BALL_TYPE_LIFE_RIGHT )
	        	{
	        		life_ball_td.add_draw( global.view_width/2 - 32 + separation, global.view_height - 64 - i*64 - offset );
	        		right_td.add_draw( global.view_width/2 - 16 + separation, global.view_height - 64 + SEGMENT_HEIGHT/4 - i*64 - offset );
	        	}
	        }
	        
	        if ( global.preferences_manager.use_backgrounds )
			{
		        // Maps the level to one of five backgrounds in a cycle: level 1 gives 0, level 5
		        // gives 4, and level 6 gives 0 again.
		        if ( level % 5 == 1 )
					target_background_id = 0;
				else if ( level % 5 == 2 )
					target_background_id = 1;
				else if ( level % 5 == 3 )
					target_background_id = 2;
				else if ( level % 5 == 4 )
					target_background_id = 3;
				else
					target_background_id = 4;
		        
		        // When the target background changes, the fade rises by 0.01 per draw call, so a
		        // crossfade takes 100 frames before background_id takes on the target. If the
		        // target already matches, the fade is cleared.
		        if ( background_id != target_background_id )
		        	background_fade += 0.01f;
		        else
		        	background_fade = 0;
		        if ( background_fade >= 1 )
		        {
		        	background_id = target_background_id;
		        	background_fade = 0;
		        }
				
				// back_1 holds the current background and back_2 the next one in the cycle. back_2
				// is only drawn while fading, using the fade value as its alpha.
				switch( background_id )
				{
				case 0:
					back_1.set_texture( global.texture_manager.im_back_sunshine_hills );
					back_2.set_texture( global.texture_manager.im_back_city_nights );
					break;
				case 1:
					back_1.set_texture( global.texture_manager.im_back_city_nights );
					back_2.set_texture( global.texture_manager.im_back_perilous_dunes );
					break;
				case 2:
					back_1.set_texture( global.texture_manager.im_back_perilous_dunes );
					back_2.set_texture( global.texture_manager.im_back_paradise_island );
					break;
				case 3:
					back_1.set_texture( global.texture_manager.im_back_paradise_island );
					back_2.set_texture( global.texture_manager.im_back_lost_galaxy );
					break;
				case 4:
					back_1.set_texture( global.texture_manager.im_back_lost_galaxy );
					back_2.set_texture( global.texture_manager.im_back_sunshine_hills );
					break;
				default:
					break;
				}
				
				back_1.clear_draws();
				back_1.add_draw( global.view_width/2 - background_size/2, global.view_height/2 - background_size/2, background_size, background_size );
				back_2.clear_draws();
				if ( background_fade > 0 )
				{
					back_2.color.set( 1, 1, 1, background_fade );
					back_2.add_draw( global.view_width/2 - background_size/2, global.view_height/2 - background_size/2, background_size, background_size );
				}
			}
	        
	        silver_star_pm.draw();
	        red_cross_pm.draw();
	        
	        // The pause overlay is hidden during play, so submit_gl can submit it every frame
	        // without showing it.
	        drawing_paused.visible = false;
	        paused_table.visible = false;
		}
		else
		{
			drawing_paused.visible = true;
			paused_table.visible = true;
			paused_table.draw();
		}
	}
	
	public void submit_gl( GL10 gl )
	{
	    // Scene textures use normal blending; the overlays and text that follow switch to
	    // BLEND_ONE.
	    global.set_blend_mode( ch_global.BLEND_NORMAL, gl );
	    if ( global.preferences_manager.use_backgrounds )
	    {
	    	back_1.submit_gl( gl );
	    	back_2.submit_gl( gl );
	    }
	    else
	    {
	    	gl.glClear( GL10.GL_COLOR_BUFFER_BIT );
	    }
        left_button.submit_gl( gl );
        right_button.submit_gl( gl );
        life_ball_td.submit_gl( gl );
        left_ball_td.submit_gl( gl );
        right_ball_td.submit_gl( gl );
        left_td.submit_gl( gl );
        right_td.submit_gl( gl );
        silver_star_pm.submit_gl( gl );
        red_cross_pm.submit_gl( gl );
		
        global.set_blend_mode( ch_global.BLEND_ONE, gl );
        drawing_paused.submit_triangle_gl( gl );
        drawing.submit_triangle_gl( gl );
        
        font_level.submit_gl( gl );
		// The lives, remaining-ball and timer labels are hidden once the game is lost; only the
		// level label stays.
		if ( !game_lost )
        {
        	font_lives.submit_gl( gl );
        	font_balls_remaining.submit_gl( gl );
        	font_time_remaining.submit_gl( gl );
        }
		
        paused_table.submit_gl( gl );
	}
	
	public void setup()
	{
		lives = 3;
        game_lost = false;
        background_id = 0;
        background_fade = 0;
        // time_remaining is set before on_next_level because that method adds to it. For example,
        // 20 plus the level 1 bonus of 5 + 1^0.6 gives 26.
        time_remaining = 20;
        balls_remaining = 0;
        level = 0;
        
        on_next_level();
        // offset_speed is reset after on_next_level has placed the column above the screen, so no
        // lose animation momentum carries over.
        offset_speed = 0;
        
        update_lives_text();
        update_balls_remaining_text();
        update_time_remaining_text();
        update_level_text();
    	
    	silver_star_pm.clear();
    	red_cross_pm.clear();
    	
    	global.game_manager.paused = false;
	}
	
    public void on_click_right()
    {
        // A life ball on the correct side grants a life, and a normal ball on the correct side
        // only gives feedback. Any other bottom ball, including one meant for the left, costs a
        // life. The bottom ball is removed in every case.
        if ( ball_types[0] == sl_sorter_ball_server.BALL_TYPE_LIFE_RIGHT )
        {
            gain_life();
            emmit_particles( global.view_width/2 + separation, global.view_height - 32 );
        }
        else
        {
            if ( ball_types[0] == sl_sorter_ball_server.BALL_TYPE_NORMAL_RIGHT )
            {
            	emmit_particles( global.view_width/2 + separation, global.view_height - 32 );
            }
            else
            {
                lose_life();
                emmit_death_particles( global.view_width/2 + separation, global.view_height - 32 );
            }
        }
        remove_bottom_ball();
    }

    public void on_click_left()
    {
        // Mirrors on_click_right for the left side: a left life ball or a left normal ball counts
        // as correct, and anything else costs a life.
        if ( ball_types[0] == sl_sorter_ball_server.BALL_TYPE_LIFE_LEFT )
        {
        	gain_life();
        	emmit_particles( global.view_width/2 - separation, global.view_height - 32 );
        }
        else
        {
            if ( ball_types[0] == sl_sorter_ball_server.BALL_TYPE_NORMAL_LEFT )
            {
            	emmit_particles( global.view_width/2 - separation, global.view_height - 32 );
            }
            else
            {
                lose_life();
                emmit_death_particles( global.view_width/2 - separation, global.view_height - 32 );
            }
        }
        remove_bottom_ball();
    }
    
    public void on_next_level()
    {
        // Each level serves max(20, level^1.02) balls. Through level 19 this is always 20, since
        // 19^1.02 is about 20.15, which truncates to 20. The separation falls from 31 at level 1
        // to 13 at level 19.
        level++;
        
        balls_remaining = ch_math.max( 20, (int)Math.pow( level, 1.02f ) );
        served_balls_remaining = balls_remaining;
        time_remaining += 5 + Math.pow( level, 0.6f );
        
        separation = ch_math.max( 0, 32 - level );
        
        update_balls_remaining_text();
        update_time_remaining_text();
        update_level_text();

        // Refills every slot, so any leftover next-level markers from the previous level are
        // replaced by balls from the new level.
        for ( int i=0; i<max_nb_segments; i++  )
        {
        	ball_types[i] = get_next_ball();
        }
        
        // Level 20 is the cap: reaching it clamps the level to 20 and ends the game with its own
        // death cause, which the lose animation then reports.
        if ( level >= 20 )
        {
        	level = 20;
        	game_lost = true;
        	death_cause = DEATH_CAUSE_FREE_VERSION_LIMIT;
        }
        offset = global.view_height;
    }
    

	
	public void remove_bottom_ball()
	{
		// Shifting the queue down one slot would make every ball jump 64 pixels; adding 64 to
		// offset keeps them in place, and the decay in update then slides them down smoothly.
		offset += 64;
        balls_remaining--;
        for ( int i=0; i<max_nb_segments-1; i++ )
        {
        	ball_types[i] = ball_types[i+1];
        }
        ball_types[max_nb_segments-1] = get_next_ball();
        update_balls_remaining_text();
        // The level advances only when a next-level marker reaches the bottom slot, which happens
        // after every served ball has been cleared.
        if (ball_types[0] == sl_sorter_ball_server.BALL_TYPE_NEXT_LEVEL )
            on_next_level();
	}
	
	private int get_next_ball()
	{
		int ball_type;
		// The server is only asked for a ball while this level's quota lasts; after that, every
		// new slot gets a next-level marker.
		if ( served_balls_remaining > 0 )
		{
			ball_server.get_next_ball();
			served_balls_remaining--;
			ball_type = ball_server.ball_type;
		}
		else
		{
			ball_type = sl_sorter_ball_server.BALL_TYPE_NEXT_LEVEL;
		}
		return ball_type;
	}
	
	private void emmit_particles( float x, float y )
	{
		if ( global.preferences_manager.use_particles )
		{
			// Tries to emit eight particles; emmit can return null, so each particle is checked
			// before its velocity is set.
			for( int i=0; i<8; i++ )
			{
				ch_particle p = silver_star_pm.emmit( x, y );
				if ( p != null )
				{
					// Random velocity in the range -1 to 1 on each axis, so the stars scatter in
					// all directions.
					p.vel.x = (float)(Math.random() - 0.5) * 2.0f;
					p.vel.y = (float)(Math.random() - 0.5) * 2.0f;
				}
			}
		}
	}
	
	private void emmit_death_particles( float x, float y )
	{
		if ( global.preferences_manager.use_particles )
		{
			for( int i=0; i<8; i++ )
			{
				ch_particle p = red_cross_pm.emmit( x, y );
				if ( p != null )
				{
					p.vel.x = (float)(Math.random() - 0.5) * 2.0f;
					p.vel.y = (float)(Math.random() - 0.5) * 2.0f;
				}
			}
		}
	}
	
	private void update_lives_text()
	{
		// Writes the number after the 7-character prefix "Lives: ". The value is clamped at 0
		// because lives can fall to -1 when the game is lost.
		st_lives.set_offset( ch_math.max( 0, lives ), 7 );
		font_lives.clear_draws();
		font_lives.add_draw( 10, 50, st_lives );
	}
	
    private void update_time_remaining_text()
	{
		st_time_remaining.set( ch_math.max( 0.0f, time_remaining ) );
		font_time_remaining.clear_draws();
        font_time_remaining.add_draw( global.view_width/2, 17, st_time_remaining );
	}
    
    private void update_balls_remaining_text()
	{
		// The count is written after the 11-character prefix "Remaining: ".
		st_balls_remaining.set_offset( balls_remaining, 11 );
		font_balls_remaining.clear_draws();
        font_balls_remaining.add_draw( global.view_width - 10, 17, st_balls_remaining );
	}
    
    private void update_level_text()
	{
		st_level.set_offset( level, 7 );
		font_level.clear_draws();
		font_level.add_draw( 10, 17, st_level );
	}
    
    private void lose_life()
    {
        lives--;
        update_lives_text();
        // The game ends only when lives drop below zero, so with the starting 3 lives the fourth
        // mistake is fatal.
        if (lives < 0)
        {
            game_lost = true;
            death_cause = DEATH_CAUSE_OUT_OF_LIVES;
        }
    }

    private void gain_life()
    {
    	lives++;
    	update_lives_text();
    }
    
    private void on_game_lose()
    {    	
    	// Reports the reached level and the death cause for the current user before leaving the
    	// game screen.
    	global.game_analytics.add_sorter_report( global.save_manager.current_user_id, level, death_cause );
    	
    	global.general_manager.mode = 0;
    	global.menu_manager.mode = 18;
    	global.menu_manager.perform_mode_change( 4 );
    }
}
