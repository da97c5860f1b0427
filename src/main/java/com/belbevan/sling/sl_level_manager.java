/*
 * Keeps the 75 built-in levels in a single array, in five consecutive blocks of 15 (one block per
 * world). It also holds the level being played and star totals taken from each level's save
 * record. After construction, link_level_saves attaches the save records and computes the totals,
 * and update_save_data merges each finished run into them. To start a level, a caller assigns
 * level_definition and calls setup_level, which copies the level's objects into the global
 * managers, builds four boundary walls and resets the ball. draw rebuilds the boundary lines and
 * start marker only when flagged, and submit_gl sends them to GL. The tutorial text is handled
 * only while level_definition is the same object as the separate tutorial definition.
 */
package com.belbevan.sling;

import com.belbevan.charcol.ch_drawing;
import com.belbevan.charcol.ch_point;
import com.belbevan.charcol.ch_texture_drawer_standard;

import javax.microedition.khronos.opengles.GL10;

public class sl_level_manager
{
    // Global reference and values from global
    private sl_global global;
    public float time_factor;

    // Definitions
    public sl_platform_definition p_def;
    public sl_gravity_field_definition f_def;
    public sl_gate_definition g_def;
    public sl_handle_definition h_def;

    // Level setup
    public ch_point level_dim;
    /**
     * Start point copied by setup_level; setup_ball puts the ball here and draw places the start
     * marker around it.
     */
    public ch_point ball_init_pos;

    // Boundaries
    private sl_wall b_top;
    private sl_wall b_left;
    private sl_wall b_right;
    private sl_wall b_bottom;

    // Star info for each world
    public int nb_world1_levels;
    public int nb_world2_levels;
    public int nb_world3_levels;
    public int nb_world4_levels;
    public int nb_world5_levels;

    /**
     * Star thresholds per world (0, 30, 70, 115, 150) and the unlockable flags are set once in the
     * constructor; this class never compares them with the star counts.
     */
    public int nb_world1_unlock_stars;
    public int nb_world2_unlock_stars;
    public int nb_world3_unlock_stars;
    public int nb_world4_unlock_stars;
    public int nb_world5_unlock_stars;

    public boolean world1_unlockable;
    public boolean world2_unlockable;
    public boolean world3_unlockable;
    public boolean world4_unlockable;
    public boolean world5_unlockable;

    /**
     * Length of level_definitions; world n occupies the block that starts at the sum of the
     * earlier worlds' level counts.
     */
    public int nb_total_levels;

    // Level defintions
    public sl_level_definition [] level_definitions;

    // Drawing
    private ch_drawing drawing;
    /**
     * Dirty flag: draw rebuilds its GL buffers only while it is true and then clears it, so
     * request_redraw is needed after the walls or the start point change.
     */
    private boolean update_drawing;

    // Current level definition
    public sl_level_definition level_definition;

    // Sling start marker
    private ch_texture_drawer_standard sling_outline_td;

    // Current level star information
    public float level_current_star_time;
    public int level_current_star_gates;
    public int level_current_star_slings;

    // Current Star Count 
    public int nb_world1_stars;
    public int nb_world2_stars;
    public int nb_world3_stars;
    public int nb_world4_stars;
    public int nb_world5_stars;
    public int nb_total_stars;
    public int nb_total_stars_prev;

    // Nb completed
    public int nb_levels_completed;

    // Tutorial
    sl_level_definition tutorial;

    // Tutorial intro text
    private sl_level_narrator tutorial_narrator;

    // Level number
    public int level_number;

    /**
     * Builds every level definition, the boundary drawing, the start marker and the tutorial with
     * its narrator; save data is attached later by link_level_saves.
     */
    public sl_level_manager(sl_global _global)
    {
        global = _global;
        time_factor = 1.0f;
        
        level_dim = new ch_point();
        ball_init_pos = new ch_point();

        b_top = null;
        b_left = null;
        b_right = null;
        b_bottom = null;

        // Create level definitions
        nb_world1_levels = 15;
        nb_world2_levels = 15;
        nb_world3_levels = 15;
        nb_world4_levels = 15;
        nb_world5_levels = 15;

        nb_world1_unlock_stars = 0;
        nb_world2_unlock_stars = 30;
        nb_world3_unlock_stars = 70;
        nb_world4_unlock_stars = 115;
        nb_world5_unlock_stars = 150;

        // Only world 1 starts as unlockable.
        world1_unlockable = true;
        world2_unlockable = false;
        world3_unlockable = false;
        world4_unlockable = false;
        world5_unlockable = false;

        // 15 * 5 = 75 slots.
        nb_total_levels = nb_world1_levels + nb_world2_levels + nb_world3_levels + nb_world4_levels + nb_world5_levels;
        level_definitions = new sl_level_definition[nb_total_levels];
        for (int i=0; i<nb_total_levels; i++)
        {
            level_definitions[i] = new sl_level_definition();
        }

        // Level order
        level_definitions[0].load_inbuilt(58, global); 
        level_definitions[1].load_inbuilt(6, global);
        level_definitions[2].load_inbuilt(1, global);
        level_definitions[3].load_inbuilt(59, global);
        level_definitions[4].load_inbuilt(8, global);
        level_definitions[5].load_inbuilt(10, global);
        level_definitions[6].load_inbuilt(24, global);
        level_definitions[7].load_inbuilt(15, global);
        level_definitions[8].load_inbuilt(28, global);
        level_definitions[9].load_inbuilt(2, global);
        level_definitions[10].load_inbuilt(17, global);
        level_definitions[11].load_inbuilt(3, global);
        level_definitions[12].load_inbuilt(22, global); 
        level_definitions[13].load_inbuilt(30, global); 
        level_definitions[14].load_inbuilt(13, global);
        level_definitions[15].load_inbuilt(4, global);
        level_definitions[16].load_inbuilt(12, global);
        level_definitions[17].load_inbuilt(14, global);
        level_definitions[18].load_inbuilt(19, global);
        level_definitions[19].load_inbuilt(20, global);
        level_definitions[20].load_inbuilt(21, global);
        level_definitions[21].load_inbuilt(11, global);
        level_definitions[22].load_inbuilt(23, global);
        level_definitions[23].load_inbuilt(25, global);
        level_definitions[24].load_inbuilt(26, global);
        level_definitions[25].load_inbuilt(29, global);
        level_definitions[26].load_inbuilt(31, global);
        level_definitions[27].load_inbuilt(35, global);
        level_definitions[28].load_inbuilt(36, global);
        level_definitions[29].load_inbuilt(47, global);
        level_definitions[30].load_inbuilt(27, global);
        level_definitions[31].load_inbuilt(32, global);
        level_definitions[32].load_inbuilt(33, global);
        level_definitions[33].load_inbuilt(34, global);
        level_definitions[34].load_inbuilt(5, global);
        level_definitions[35].load_inbuilt(7, global);
        level_definitions[36].load_inbuilt(9, global);
        level_definitions[37].load_inbuilt(16, global);
        level_definitions[38].load_inbuilt(38, global);
        level_definitions[39].load_inbuilt(39, global);
        level_definitions[40].load_inbuilt(40, global);
        level_definitions[41].load_inbuilt(41, global);
        level_definitions[42].load_inbuilt(42, global);
        level_definitions[43].load_inbuilt(43, global);
        level_definitions[44].load_inbuilt(46, global);
        level_definitions[45].load_inbuilt(48, global);
        level_definitions[46].load_inbuilt(44, global);
        level_definitions[47].load_inbuilt(45, global);
        level_definitions[48].load_inbuilt(62, global);
        level_definitions[49].load_inbuilt(61, global);
        level_definitions[50].load_inbuilt(69, global);
        level_definitions[51].load_inbuilt(65, global);
        level_definitions[52].load_inbuilt(51, global);
        level_definitions[53].load_inbuilt(52, global);
        level_definitions[54].load_inbuilt(53, global);
        level_definitions[55].load_inbuilt(54, global);
        level_definitions[56].load_inbuilt(55, global);
        level_definitions[57].load_inbuilt(56, global);
        level_definitions[58].load_inbuilt(57, global);
        level_definitions[59].load_inbuilt(60, global);
        level_definitions[60].load_inbuilt(37, global);
        level_definitions[61].load_inbuilt(18, global);
        level_definitions[62].load_inbuilt(63, global);
        level_definitions[63].load_inbuilt(64, global);
        level_definitions[64].load_inbuilt(70, global);
        level_definitions[65].load_inbuilt(66, global);
        level_definitions[66].load_inbuilt(67, global);
        level_definitions[67].load_inbuilt(68, global);
        level_definitions[68].load_inbuilt(49, global);
        level_definitions[69].load_inbuilt(50, global);
        level_definitions[70].load_inbuilt(71, global);
        level_definitions[71].load_inbuilt(72, global);
        level_definitions[72].load_inbuilt(73, global);
        level_definitions[73].load_inbuilt(74, global);
        level_definitions[74].load_inbuilt(75, global);

        // Set up drawings
        drawing = new ch_drawing(4, 0, global);
        update_drawing = true;

        // Set initial current definition level to dummy level
        level_definition = new sl_level_definition();

        // Sling start marker
        sling_outline_td = new ch_texture_drawer_standard(1, global);
        sling_outline_td.set_texture(global.texture_manager.im_start_marker); 
        // White at 30% alpha, so the start marker shows faintly.
        sling_outline_td.color.set(1.0f, 1.0f, 1.0f, 0.3f);

        // Make tutorial level
        tutorial = new sl_level_definition();
        // The tutorial is loaded by file name rather than by built-in number.
        tutorial.load_inbuilt("tut_001.lev", global);

        // Tutorial intro
        tutorial_narrator = new sl_level_narrator(13, global);
        // The areas are x, y, w, h rectangles in level coordinates, tested against the ball's
        // position, and the first matching area wins. At x 3300 the column is split by height: y
        // 0-200, 200-400, and 670-1000. A ball at (3400, 500) is in none of them, so no text shows
        // there. The same happens between x 5050 and 5300.
        tutorial_narrator.add_text_area(0, 0, 500, 1000, 
                "To sling the ball: Touch down on the screen where the ball is and drag to the desired position. Then release your finger to do the sling! Try to sling the ball up onto the platform on the right."
                );
        tutorial_narrator.add_text_area(500, 0, 500, 1000, 
                "Nice! The button in the bottom left centers the camera in on the ball. You can scroll around the level by sliding your finger on the screen."
                );
        tutorial_narrator.add_text_area(1000, 0, 500, 1000, 
                "You can also zoom in and out using the slider on the right. Zooming out allows you to sling the ball further. Try doing this now to get to the next section."
                );
        tutorial_narrator.add_text_area(1500, 0, 250, 1000, 
                "Notice the arrows in the background that show the direction of gravity. See what happens when the ball goes into the next section."
                );
        tutorial_narrator.add_text_area(1750, 0, 550, 1000, 
                "In this section, the arrows indicate that gravity is going in the upwards direction. In the next section you can control the gravity direction by tilting your device."
                );
        tutorial_narrator.add_text_area(2300, 0, 1000, 1000, 
                "Tilt to change the gravity direction. The blue colour of the platforms means that they are bouncy. Bounce the ball into the next section."
                );
        tutorial_narrator.add_text_area(3300, 0, 500, 200, 
                "The gate ahead is a save gate. Sling the ball through the gate, then you will start from here if you die."
                );
        tutorial_narrator.add_text_area(3300, 200, 750, 200, 
                "Watch out for the red gates! If the ball passes through one of them you will be sent back to the previous save point."
                );
        tutorial_narrator.add_text_area(3300, 670, 750, 330, 
                "These are called silver gates. Collect all the silver gates in a level to get a star. You also get stars for finishing a level within a certain amount of time, and also within a certain number of slings."
                );
        tutorial_narrator.add_text_area(4050, 0, 1000, 1000, 
                "You just passed through a control gate. You now can control the ball! Touch the screen to affect the velocity of the ball."
                );
        tutorial_narrator.add_text_area(5300, 0, 1400, 1000, 
                "Silver platforms have no friction. Notice how the ball slides along them."
                );
        tutorial_narrator.add_text_area(6700, 0, 700, 1000, 
                "Green platforms are sticky. The ball stops immediately when it touches one of these platforms."
                );
        tutorial_narrator.add_text_area(7400, 0, 600, 1000, 
                "The aim in every level is get to the gold finish gate. Sling the ball through the gold gate ahead to finish this level."
                );
    }

    /**
     * Needs the save manager loaded first. Each slot's record is looked up by its level_id, its
     * stars are recomputed, and then the world totals are rebuilt once.
     */
    public void link_level_saves()
    {
        // Link in level saves
        for (int i=0; i<nb_total_levels; i++)
        {
            level_definitions[i].save_data = global.save_manager.get_level_save(level_definitions[i].level_id);
            level_definitions[i].update_stars();
        }

        update_stats();
    }

    /**
     * world_id and level_id are zero-based. A field is replaced when the run is better: fewer
     * slings, a lower time, or more silver gates. A stored -1 means no result yet. Example: a
     * stored best_time of 42.5 is replaced by 40.0 but kept against 50.0. The file is written, and
     * stars and totals recomputed, only when at least one field changed.
     */
    public void update_save_data(int world_id, int level_id, int nb_slings, float time, int nb_silver_gates)
    {
        int id = get_level_definition_id(world_id, level_id);
        // Levels without a linked save record are ignored.
        if (level_definitions[id].save_data != null)
        {
            boolean update_save = false;
            if (!level_definitions[id].save_data.completed)
            {
                level_definitions[id].save_data.completed = true;
                update_save = true;
            }
            // Each test stands alone, so one run can improve some records and leave others, e.g. a
            // faster time with more slings.
            if (level_definitions[id].save_data.best_nb_slings > nb_slings || level_definitions[id].save_data.best_nb_slings == -1)
            {
                level_definitions[id].save_data.best_nb_slings = nb_slings;
                update_save = true;
            }
            if (level_definitions[id].save_data.best_time > time || level_definitions[id].save_data.best_time == -1)
            {
                level_definitions[id].save_data.best_time = time;
                update_save = true;
            }
            if (level_definitions[id].save_data.best_nb_gates < nb_silver_gates || level_definitions[id].save_data.best_nb_gates == -1)
            {
                level_definitions[id].save_data.best_nb_gates = nb_silver_gates;
                update_save = true;
            }

            if (update_save)
            {
                // Save level saves to file
                global.save_manager.update_save_file();

                // Update stars
                level_definitions[id].update_stars();

                // Update stats
                update_stats();
            }
        }
    }

    public void clear_level_setup()
    {
        global.platform_manager.clear_platforms();
        global.gravity_field_manager.clear_gravity_fields();
        global.gate_manager.clear_gates();
        global.handle_manager.clear_handles();
    }

    /**
     * Expects level_definition to be assigned already. level_dim and ball_init_pos are copied
     * before the walls and ball are set up, because those steps read them.
     */
    public void setup_level()
    {
        // Copy level setup
        level_dim.set(level_definition.level_setup.level_dim);
        ball_init_pos.set(level_definition.level_setup.ball_start_pos);

        // Platforms
        for (int i=0; i<level_definition.nb_platforms; i++)
        {
            global.platform_manager.add_platform( level_definition.platform_definitions[i] );
        }

        // Gravity Fields
        for (int i=0; i<level_definition.nb_gravity_fields; i++)
        {
            global.gravity_field_manager.add_gravity_field( level_definition.gravity_field_definitions[i] );
        }

        // Gates
        for (int i=0; i<level_definition.nb_gates; i++)
        {
            global.gate_manager.add_gate(level_definition.gate_definitions[i]);
        }

        // Handles
        for (int i=0; i<level_definition.nb_handles; i++)
        {
            global.handle_manager.add_handle(level_definition.handle_definitions[i]);
        }

        // Set up boundary walls
        setup_boundaries();

        // Set up ball
        setup_ball();

        // Set up star info
        level_current_star_time = level_definition.level_setup.time_star;
        level_current_star_gates = level_definition.level_setup.silver_gate_star;
        level_current_star_slings = level_definition.level_setup.slings_star;

        // Flag for updating
        global.platform_manager.request_redraw();
        global.gravity_field_manager.request_redraw();
        global.gate_manager.request_redraw();
        global.handle_manager.request_redraw();
        global.camera_manager.request_redraw();
        request_redraw();
    }

    void request_redraw()
    {
        update_drawing = true;
    }

    /**
     * Each wall runs from pos to pos + dim, and the four walls trace the level's edge in one loop.
     * For a 2000 x 1000 level: top from (2000,0) to (0,0), left from (0,0) to (0,1000), bottom
     * from (0,1000) to (2000,1000), and right from (2000,1000) to (2000,0).
     */
    public void setup_boundaries()
    {
        // Walls are created with zero geometry and then positioned below from level_dim.
        b_top = global.physics.add_wall(0, 0, 0, 0);
        b_left = global.physics.add_wall(0, 0, 0, 0);
        b_right = global.physics.add_wall(0, 0, 0, 0);
        b_bottom = global.physics.add_wall(0, 0, 0, 0);

        b_top.pos.set(level_dim.x, 0);
        b_top.dim.set(-level_dim.x, 0);
        // All four walls share bounce 0.9 and friction 0.99.
        b_top.bounce = 0.9f;
        b_top.friction = 0.99f;

        b_left.pos.set(0, 0);
        b_left.dim.set(0, level_dim.y);
        b_left.bounce = 0.9f;
        b_left.friction = 0.99f;

        b_right.pos.set(level_dim.x, level_dim.y);
        b_right.dim.set(0, -level_dim.y);
        b_right.bounce = 0.9f;
        b_right.friction = 0.99f;

        b_bottom.pos.set(0, level_dim.y);
        b_bottom.dim.set(level_dim.x, 0);
        b_bottom.bounce = 0.9f;
        b_bottom.friction = 0.99f;
    }

    /**
     * Places the ball at the start point, at rest, with control switched off.
     */
    public void setup_ball()
    {
        global.physics.ball.pos.set(ball_init_pos);
        global.physics.ball.vel.set(0, 0);
        global.physics.ball.moving = false;
        global.physics.ball.control = false;
        global.physics.ball.control_last = false;
    }

    public void update()
    {
        // Only the tutorial moves the narrator. The ball position is cast to int, which truncates,
        // e.g. 3299.8 becomes 3299 and lands just before the area that starts at 3300.
        if (level_definition == tutorial)
        {
            // Tutorial intro
            tutorial_narrator.set_position( (int)global.physics.ball.pos.x, (int)global.physics.ball.pos.y);
            tutorial_narrator.update();
        }
    }

    /**
     * Rebuilds the line and marker buffers only when flagged; submit_gl then keeps sending the
     * last build every frame.
     */
    public void draw()
    {
        if (update_drawing)
        {
            // Update GL buffers
            drawing.clear_lines();
            sling_outline_td.clear_draws();

            // Draw boundaries
            drawing.color1.set(0.0f, 0.0f, 0.0f, 1.0f);
            // Each boundary line runs from pos to pos + dim, matching the wall geometry set in
            // setup_boundaries.
            drawing.add_line(b_top.pos.x, b_top.pos.y, b_top.pos.x+b_top.dim.x, b_top.pos.y+b_top.dim.y, false);
            drawing.add_line(b_left.pos.x, b_left.pos.y, b_left.pos.x+b_left.dim.x, b_left.pos.y+b_left.dim.y, false);
            drawing.add_line(b_right.pos.x, b_right.pos.y, b_right.pos.x+b_right.dim.x, b_right.pos.y+b_right.dim.y, false);
            drawing.add_line(b_bottom.pos.x, b_bottom.pos.y, b_bottom.pos.x+b_bottom.dim.x, b_bottom.pos.y+b_bottom.dim.y, false);

            // Add sling outline
            sling_outline_td.add_draw(ball_init_pos.x-32.0f, ball_init_pos.y-32.0f);

            // Turn off drawing flag
            update_drawing = false;
        }
    }

    /**
     * Screen-space counterpart of draw; it builds the narrator's background only for the tutorial.
     */
    public void draw_screen()
    {
        if (level_definition == tutorial)
        {
            // Tutorial intro
            tutorial_narrator.draw();
        }
    }

    /**
     * Sends the world-space boundary lines and start marker built by the last draw.
     */
    public void submit_gl(GL10 gl)
    {
        drawing.submit_line_gl(gl);
        sling_outline_td.submit_gl(gl);
    }

    public void submit_gl_screen(GL10 gl)
    {
        if (level_definition == tutorial)
        {
            // Tutorial intro
            tutorial_narrator.submit_gl(gl);
        }
    }

    /**
     * Sums stars block by block using the same offsets as get_level_definition_id. For example,
     * world index 2 reads slots 30 to 44.
     */
    private void update_stats()
    {
        // Total stars for each world
        nb_world1_stars = 0;
        for (int i=0; i<nb_world1_levels; i++)
        {
            nb_world1_stars += level_definitions[i].get_nb_stars();
        }
        nb_world2_stars = 0;
        for (int i=0; i<nb_world2_levels; i++)
        {
            nb_world2_stars += level_definitions[nb_world1_levels+i].get_nb_stars();
        }
        nb_world3_stars = 0;
        for (int i=0; i<nb_world3_levels; i++)
        {
            nb_world3_stars += level_definitions[nb_world1_levels+nb_world2_levels+i].get_nb_stars();
        }
        nb_world4_stars = 0;
        for (int i=0; i<nb_world4_levels; i++)
        {
            nb_world4_stars += level_definitions[nb_world1_levels+nb_world2_levels+nb_world3_levels+i].get_nb_stars();
        }
        nb_world5_stars = 0;
        for (int i=0; i<nb_world5_levels; i++)
        {
            nb_world5_stars += level_definitions[nb_world1_levels+nb_world2_levels+nb_world3_levels+nb_world4_levels+i].get_nb_stars();
        }

        // Total stars
        nb_total_stars = nb_world1_stars + nb_world2_stars + nb_world3_stars + nb_world4_stars + nb_world5_stars;

        // Total levels completed
        nb_levels_completed = 0;
        for (int i=0; i<nb_total_levels; i++)
        {
            // Only a level with all 4 stars counts as completed here.
            if (level_definitions[i].get_nb_stars() == 4)
                nb_levels_completed++;
        }
    }

    /**
     * Turns a zero-based world and level into a slot index by adding the sizes of the earlier
     * worlds, e.g. (2, 4) gives 15 + 15 + 4 = 34. level_id is not range-checked, and any world_id
     * outside 0-4 returns slot 0.
     */
    public int get_level_definition_id(int world_id, int level_id)
    {
        switch(world_id)
        {
            case 0:
                break;
            case 1:
                level_id = nb_world1_levels + level_id;
                break;
            case 2:
                level_id = nb_world1_levels + nb_world2_levels + level_id;
                break;
            case 3:
                level_id = nb_world1_levels + nb_world2_levels + nb_world3_levels + level_id;
                break;
            case 4:
                level_id = nb_world1_levels + nb_world2_levels + nb_world3_levels + nb_world4_levels + level_id;
                break;
            default:
                level_id = 0;
                break;
        }
        return level_id;
    }
}
