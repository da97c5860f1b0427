/*
 * Holds a handle's saved position and copies it to and from a little-endian binary stream or a
 * Bundle; sl_handle_manager.add_handle copies this position into a live handle.
 */
package com.belbevan.sling;

import android.os.Bundle;

import com.belbevan.charcol.ch_math;
import com.belbevan.charcol.ch_point;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class sl_handle_definition {
	
	private static final String POS_X_KEY = "sl_handle_definition_pos_x";
	private static final String POS_Y_KEY = "sl_handle_definition_pos_y";
		
	public ch_point pos;
	
	public sl_handle_definition(){
		pos = new ch_point();
	}
	

	public void write_to_file(DataOutputStream fout) throws IOException
	{
		// x is written before y, and read_from_file expects the same order.
		fout.writeFloat(ch_math.float_swap_endian(pos.x));
		fout.writeFloat(ch_math.float_swap_endian(pos.y));
	}
	
	public void read_from_file(DataInputStream fin) throws IOException
	{		
		pos.x = ch_math.float_swap_endian(fin.readFloat());
		pos.y = ch_math.float_swap_endian(fin.readFloat());
	}
	
	public void write_to_bundle(Bundle bundle)
	{
		bundle.putFloat(POS_X_KEY, pos.x);
		bundle.putFloat(POS_Y_KEY, pos.y);
	}
	
	public void read_from_bundle(Bundle bundle)
	{		
		// A missing key reads as 0.
		pos.x = bundle.getFloat(POS_X_KEY);
		pos.y = bundle.getFloat(POS_Y_KEY);
	}
	
}
