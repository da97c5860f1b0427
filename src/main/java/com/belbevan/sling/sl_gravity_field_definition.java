/*
 * Describes one gravity field as a rectangle (top-left corner plus size) or a circle (centre plus
 * radius), with a strength and a direction mode. It copies the field to and from a binary stream
 * or an Android Bundle. Both formats put shape first because its value decides which geometry
 * values follow, so each write method and its read method must keep the same field order.
 */
package com.belbevan.sling;

import android.os.Bundle;

import com.belbevan.charcol.ch_math;
import com.belbevan.charcol.ch_point;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class sl_gravity_field_definition
{

	private static final String SHAPE_KEY = "sl_gravity_field_shape";
	private static final String POS_X_KEY = "sl_gravity_field_pos_x";
	private static final String POS_Y_KEY = "sl_gravity_field_pos_y";
	private static final String DIM_X_KEY = "sl_gravity_field_dim_x";
	private static final String DIM_Y_KEY = "sl_gravity_field_dim_y";
	private static final String RADIUS_KEY = "sl_gravity_field_radius";
	private static final String STRENGTH_KEY = "sl_gravity_field_strength";
	private static final String DIRECTION_MODE_KEY = "sl_gravity_field_direction_mode";

	public static final int SHAPE_RECTANGLE = 0;
	public static final int SHAPE_CIRCLE = 1;
	
	
	/**
	 * The two direction sets reuse the values 0 and 1, so direction_mode alone does not say which
	 * set it belongs to.
	 */
	public static final int DIRECTION_INWARDS = 0;
	public static final int DIRECTION_OUTWARDS = 1;
	
	public static final int DIRECTION_DOWN = 0;
	public static final int DIRECTION_LEFT = 1;
	public static final int DIRECTION_UP = 2;
	public static final int DIRECTION_RIGHT = 3;
	public static final int DIRECTION_TILT = 4;
	
	public int shape;
	public ch_point pos;	//for rectangle top left corner, for circle centre of circle	
	public ch_point dim;
	public float radius;
	
	public float strength;
	public int direction_mode;
	
	public sl_gravity_field_definition()
	{
		pos = new ch_point();
		dim = new ch_point();
	}
	

	public void write_to_file(DataOutputStream fout) throws IOException
	{
		// Little-endian, in the order read_from_file reads.
		fout.writeInt(ch_math.int_swap_endian(shape));
		fout.writeFloat(ch_math.float_swap_endian(pos.x));
		fout.writeFloat(ch_math.float_swap_endian(pos.y));
		// A rectangle stores dim and a circle stores radius; a shape that is neither writes no
		// geometry beyond pos, and read_from_file skips it the same way, so the stream stays
		// aligned.
		if(shape == SHAPE_RECTANGLE)
		{
			fout.writeFloat(ch_math.float_swap_endian(dim.x));
			fout.writeFloat(ch_math.float_swap_endian(dim.y));
		}
		if(shape == SHAPE_CIRCLE)
		{
			fout.writeFloat(ch_math.float_swap_endian(radius));
		}
		fout.writeFloat(ch_math.float_swap_endian(strength));
		fout.writeInt(ch_math.int_swap_endian(direction_mode));
	}
	
	public void read_from_file(DataInputStream fin) throws IOException
	{		
		// DataInputStream reads big-endian, and the swap undoes the one made in write_to_file; a
		// value swapped only once would come back with its bytes reversed.
		shape = ch_math.int_swap_endian(fin.readInt());
		pos.x = ch_math.float_swap_endian(fin.readFloat());
		pos.y = ch_math.float_swap_endian(fin.readFloat());
		if(shape == SHAPE_RECTANGLE)
		{
			dim.x = ch_math.float_swap_endian(fin.readFloat());
			dim.y = ch_math.float_swap_endian(fin.readFloat());
		}
		if(shape == SHAPE_CIRCLE)
		{
			radius = ch_math.float_swap_endian(fin.readFloat());
		}
		strength = ch_math.float_swap_endian(fin.readFloat());
		direction_mode = ch_math.int_swap_endian(fin.readInt());
	}
	
	
	public void write_to_bundle(Bundle bundle)
	{
		bundle.putInt(SHAPE_KEY, shape);
		bundle.putFloat(POS_X_KEY, pos.x);
		bundle.putFloat(POS_Y_KEY, pos.y);
		if(shape == SHAPE_RECTANGLE)
		{
			bundle.putFloat(DIM_X_KEY, dim.x);
			bundle.putFloat(DIM_Y_KEY, dim.y);
		}
		if(shape == SHAPE_CIRCLE)
		{
			bundle.putFloat(RADIUS_KEY, radius);
		}
		
		bundle.putFloat(STRENGTH_KEY, strength);
		bundle.putInt(DIRECTION_MODE_KEY, direction_mode);
	}
	
	public void read_from_bundle(Bundle bundle)
	{		
		// A Bundle returns 0 for a missing key, so a Bundle without these entries yields a
		// rectangle at the origin; geometry not stored for the shape (radius for a rectangle, dim
		// for a circle) keeps its previous value.
		shape = bundle.getInt(SHAPE_KEY);
		pos.x = bundle.getFloat(POS_X_KEY);
		pos.y = bundle.getFloat(POS_Y_KEY);
		if(shape == SHAPE_RECTANGLE)
		{
			dim.x = bundle.getFloat(DIM_X_KEY);
			dim.y =bundle.getFloat(DIM_Y_KEY);
		}
		if(shape == SHAPE_CIRCLE)
		{
			radius = bundle.getFloat(RADIUS_KEY);
		}
		
		strength = bundle.getFloat(STRENGTH_KEY);
		direction_mode = bundle.getInt(DIRECTION_MODE_KEY);
	}
	
}
