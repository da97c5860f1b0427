/*
 * Describes one platform in a level, either a regular plank or a holder, and moves it to and from
 * a binary stream and an Android Bundle. The fields are plain public data that sl_platform_regular
 * and sl_platform_holder copy when they build their physics walls. All four persistence methods
 * use the same conditional layout. Type and position are always stored. Length, angle and bounce
 * mode are stored only for regular platforms, and bounce speed only when the mode is bouncy. A
 * reader must therefore follow exactly the branch structure the writer used.
 */
package com.belbevan.sling;

import android.os.Bundle;

import com.belbevan.charcol.ch_math;
import com.belbevan.charcol.ch_point;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class sl_platform_definition
{

	
	/**
	 * Values for type, which decides which of the optional fields follow in the stored form.
	 */
	public static final int PLATFORM_REGULAR = 0;
	public static final int PLATFORM_HOLDER = 1;
	
	/**
	 * Values for bounce_mode, which sl_platform_regular maps to wall friction, bounce and texture.
	 */
	public static final int BOUNCE_NORMAL = 0;
	public static final int BOUNCE_BOUNCY = 1;
	public static final int BOUNCE_STICKY = 2;
	public static final int BOUNCE_SLIPPY = 3;
	
	public ch_point pos;
	
	public int type;	
	
	public float length, angle;
	public int bounce_mode;
	public float bounce_speed;
	
	
	/**
	 * Defaults give a regular, normal-bounce platform 100 long lying flat, so a fresh definition
	 * is usable without any further setup.
	 */
	public sl_platform_definition()
	{
		pos = new ch_point();
		type = PLATFORM_REGULAR;
		length = 100;
		angle = 0;
		bounce_mode = BOUNCE_NORMAL;
		bounce_speed = 5;
	}
	
	/**
	 * Copies the position into the new object's own point instead of sharing the reference, so
	 * later edits to the copy's pos leave this one unchanged.
	 */
	public sl_platform_definition duplicate()
	{
		sl_platform_definition temp = new sl_platform_definition();
		temp.type = type;
		temp.pos.set(pos);
		temp.length = length;
		temp.angle = angle;
		temp.bounce_mode = bounce_mode;		
		temp.bounce_speed = bounce_speed;
		return temp;
	}	
	
	/**
	 * Each value goes through a ch_math swap helper before writing, and read_from_file applies the
	 * matching helper after reading, so the two methods must change together.
	 */
	public void write_to_file(DataOutputStream fout) throws IOException
	{
		fout.writeInt(ch_math.int_swap_endian(type));
		fout.writeFloat(ch_math.float_swap_endian(pos.x));
		fout.writeFloat(ch_math.float_swap_endian(pos.y));
		if (type == PLATFORM_REGULAR)
		{
			fout.writeFloat(ch_math.float_swap_endian(length));
			fout.writeFloat(ch_math.float_swap_endian(angle));
			fout.writeInt(ch_math.int_swap_endian(bounce_mode));
			// Bounce speed is written only for bouncy platforms, so a non-bouncy regular record is
			// one float shorter.
			if (bounce_mode == BOUNCE_BOUNCY)
			{
				fout.writeFloat(ch_math.float_swap_endian(bounce_speed));
			}
		}
	}
	/**
	 * Fields that the stored type skips, such as all platform fields for a holder, keep whatever
	 * value this object already had rather than being reset.
	 */
	public void read_from_file(DataInputStream fin) throws IOException
	{
		type = ch_math.int_swap_endian(fin.readInt());
		pos.x = ch_math.float_swap_endian(fin.readFloat());
		pos.y = ch_math.float_swap_endian(fin.readFloat());
		if (type == PLATFORM_REGULAR)
		{
			length = ch_math.float_swap_endian(fin.readFloat());
			angle = ch_math.float_swap_endian(fin.readFloat());
			bounce_mode = ch_math.int_swap_endian(fin.readInt());
			if (bounce_mode == BOUNCE_BOUNCY)
			{
				bounce_speed = ch_math.float_swap_endian(fin.readFloat());
			}
		}
	}
	
	private static final String TYPE_KEY = "sl_platform_definition_type";
	
	private static final String POS_X_KEY = "sl_platform_definition_pos_x";
	private static final String POS_Y_KEY = "sl_platform_definition_pos_y";
	private static final String LENGTH_KEY = "sl_platform_definition_length";
	private static final String ANGLE_KEY = "sl_platform_definition_angle";
	private static final String BOUNCE_MODE_KEY = "sl_platform_definition_bounce_mode";
	private static final String BOUNCE_SPEED_KEY = "sl_platform_definition_bounce_speed";
	
	/**
	 * Keys are fixed strings, so a Bundle holds at most one platform definition; writing a second
	 * one overwrites the first.
	 */
	public void write_to_bundle(Bundle bundle)
	{
		bundle.putInt(TYPE_KEY, type);
		bundle.putFloat(POS_X_KEY, pos.x);
		bundle.putFloat(POS_Y_KEY, pos.y);
		if (type == PLATFORM_REGULAR)
		{
			bundle.putFloat(LENGTH_KEY, length);
			bundle.putFloat(ANGLE_KEY, angle);
			bundle.putInt(BOUNCE_MODE_KEY, bounce_mode);
			if (bounce_mode == BOUNCE_BOUNCY)
			{
				bundle.putFloat(BOUNCE_SPEED_KEY, bounce_speed);
			}
		}
	}
	/**
	 * Bundle.getInt returns 0 for a missing key, and 0 is PLATFORM_REGULAR, so an empty bundle
	 * reads as a regular platform at (0,0) with zero length.
	 */
	public void read_from_bundle(Bundle bundle)
	{
		type = bundle.getInt(TYPE_KEY);
		pos.x = bundle.getFloat(POS_X_KEY);
		pos.y = bundle.getFloat(POS_Y_KEY);
		if (type == PLATFORM_REGULAR)
		{
			length = bundle.getFloat(LENGTH_KEY);
			angle = bundle.getFloat(ANGLE_KEY);
			bounce_mode = bundle.getInt(BOUNCE_MODE_KEY);
			if (bounce_mode == BOUNCE_BOUNCY)
			{
				bounce_speed = bundle.getFloat(BOUNCE_SPEED_KEY);
			}
		}
	}
	
}
