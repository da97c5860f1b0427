/*
 * Shows one block of text at a time, chosen by which rectangle holds a tracked point. Text areas
 * are added up to a fixed capacity, and each gets its own font drawer laid out once. set_position
 * followed by update picks the first area containing the point. draw builds a translucent
 * background sized to the tallest text, and submit_gl always sends that background but sends text
 * only while some area is current.
 */
package com.belbevan.sling;

import com.belbevan.charcol.ch_drawing;
import com.belbevan.charcol.ch_font_drawer;
import com.belbevan.charcol.ch_global;
import com.belbevan.charcol.ch_math;
import com.belbevan.charcol.ch_point;
import com.belbevan.charcol.ch_rect;

import javax.microedition.khronos.opengles.GL10;

public class sl_level_narrator 
{
    sl_global global;

    // Text areas
    int max_nb_areas;
    /**
     * Parallel arrays indexed by area number, filled in insertion order up to nb_areas.
     */
    ch_font_drawer [] font_drawers;
    ch_rect [] areas;
    int nb_areas;

    // Position
    ch_point pos;

    // Current area
    int current_area;
    int previous_area;

    // Max text height
    int max_text_height;

    // Drawing
    private ch_drawing drawing;

    public sl_level_narrator(int max_nb_text_areas, sl_global _global)
    {
        global = _global;

        // Set up area arrays
        max_nb_areas = max_nb_text_areas;
        font_drawers = new ch_font_drawer[max_nb_areas];
        areas = new ch_rect[max_nb_areas];
        for (int i=0; i<max_nb_areas; i++)
        {
            areas[i] = new ch_rect();
        }
        nb_areas = 0;

        // Position
        pos = new ch_point();

        // Don't start in any area
        current_area = -1;

        // Set up drawings
        drawing = new ch_drawing(0, 2, global);
        // Black at 40% alpha for the background.
        drawing.color1.set(0.0f, 0.0f, 0.0f, 0.4f);
    }

    /**
     * The rectangle is in the caller's coordinates. The text is laid out once at screen offset
     * (10, 10) with width view_width - 20. Calls past capacity are logged and ignored.
     */
    public void add_text_area(int x, int y, int w, int h, String text)
    {
        if (nb_areas < max_nb_areas)
        {
            // Set up font drawer
            font_drawers[nb_areas] = new ch_font_drawer(global.texture_manager.im_font_plate_small, "font_metrics_small.cfm", text.length(), global);

            // Add text
            max_text_height = (int)ch_math.max(max_text_height, font_drawers[nb_areas].add_draw_multiline(10, 10, global.view_width-20, text));

            // Add area
            areas[nb_areas].set2(x, y, w, h); 

            // Increment number of areas
            nb_areas++;
        }
        else
        {
            sl.l("Too many text areas, increase the max_nb_text_areas argument in the sl_level_narrator constructor");
        }
    }

    /**
     * Resets to -1 each call; the earliest added area that contains pos wins when areas overlap.
     */
    public void update()
    {
        // Current area
        current_area = -1;
        for (int i=0; i<nb_areas; i++) 
        {
            if (areas[i].point_in_area(pos))
            {
                current_area = i; 
                break;
            }
        }
    }

    /**
     * The background is drawn from (5, 5), and its height is max_text_height + 10 so it covers the
     * 10-unit text offset.
     */
    public void draw()
    {
        // Update drawings
        drawing.clear_triangles();

        // Add description background
        drawing.add_rectangle(5.0f, 5.0f, global.view_width-5, max_text_height + 10, false, false);
    }

    public void submit_gl(GL10 gl)
    {
        drawing.submit_triangle_gl(gl);

        // Draw text
        if (current_area >= 0 && current_area < nb_areas)
        {
            // The blend mode is set just before the text is submitted.
            global.set_blend_mode(ch_global.BLEND_ONE, gl);
            font_drawers[ current_area ].submit_gl(gl);
        }
    }

    public void set_position(int x, int y)
    {
        pos.x = x;
        pos.y = y;
    }
}
