/*
 * Holds a level's size, ball start point and three star thresholds. They are read from a binary
 * level file and copied to and from an Android Bundle under fixed keys. read_from_file and
 * write_to_bundle keep one field order, which the file format depends on.
 */
package com.belbevan.sling;

import android.os.Bundle;

import com.belbevan.charcol.ch_math;
import com.belbevan.charcol.ch_point;

import java.io.DataInputStream;
import java.io.IOException;

public class sl_level_setup_definition 
{
    // Keys
    public static final String LEVEL_WIDTH_KEY = "sl_level_setup_defintion_level_width";
    public static final String LEVEL_HEIGHT_KEY = "sl_level_setup_defintion_level_height";
    public static final String BALL_START_X_KEY = "sl_level_setup_defintion_ball_start_x";
    public static final String BALL_START_Y_KEY = "sl_level_setup_defintion_ball_start_y";
    public static final String SILVER_GATE_STAR_KEY = "sl_level_setup_defintion_silver_gate_star";
    public static final String TIME_STAR_KEY = "sl_level_setup_defintion_time_star";
    public static final String SLINGS_STAR_KEY = "sl_level_setup_defintion_slings_star";

    // Level dimensions
    public ch_point level_dim;

    // Ball start position
    public ch_point ball_start_pos;

    // Star requirements
    public int silver_gate_star;
    public float time_star;
    public int slings_star;

    public sl_level_setup_definition()
    {
        level_dim = new ch_point();
        ball_start_pos = new ch_point();
    }

    /**
     * Reads seven values in a fixed order: width, height, ball x, ball y, silver gate star, time
     * star (float), slings star. Each value goes through a ch_math swap after DataInputStream's
     * big-endian read.
     */
    public void read_from_file(DataInputStream fin) throws IOException
    {
        level_dim.x = ch_math.int_swap_endian( fin.readInt() );
        level_dim.y = ch_math.int_swap_endian( fin.readInt() );
        ball_start_pos.x = ch_math.int_swap_endian( fin.readInt() );
        ball_start_pos.y = ch_math.int_swap_endian( fin.readInt() );
        silver_gate_star = ch_math.int_swap_endian( fin.readInt() );
        time_star = ch_math.float_swap_endian( fin.readFloat() );
        slings_star = ch_math.int_swap_endian( fin.readInt() );
    }
    
    public void write_to_bundle(Bundle bundle)
    {
        // The casts to int truncate fractional coordinates, e.g. a width of 12.7 is stored as 12.
        bundle.putInt(LEVEL_WIDTH_KEY, (int)level_dim.x);
        bundle.putInt(LEVEL_HEIGHT_KEY, (int)level_dim.y);
        bundle.putInt(BALL_START_X_KEY, (int)ball_start_pos.x);
        bundle.putInt(BALL_START_Y_KEY, (int)ball_start_pos.y);
        bundle.putInt(SILVER_GATE_STAR_KEY, silver_gate_star);
        bundle.putFloat(TIME_STAR_KEY, time_star);
        bundle.putInt(SLINGS_STAR_KEY, slings_star);
    }

    public void read_from_bundle(Bundle bundle)
    {
        // Bundle getters return 0 or 0.0f for missing keys, so a bundle without these entries
        // yields a zero-sized level at the origin.
        level_dim.x = bundle.getInt(LEVEL_WIDTH_KEY);
        level_dim.y = bundle.getInt(LEVEL_HEIGHT_KEY);
        ball_start_pos.x = bundle.getInt(BALL_START_X_KEY);
        ball_start_pos.y = bundle.getInt(BALL_START_Y_KEY);
        silver_gate_star = bundle.getInt(SILVER_GATE_STAR_KEY);
        time_star = bundle.getFloat(TIME_STAR_KEY);
        slings_star = bundle.getInt(SLINGS_STAR_KEY);
    }
}
