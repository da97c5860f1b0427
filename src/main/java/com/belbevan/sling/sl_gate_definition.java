/*
 * Holds one gate's type, position, length, angle and boost speed. It reads them from a binary
 * level stream in a fixed order with byte-swapped values, and copies them to and from an Android
 * Bundle under fixed keys. boost_speed is read, written or stored only for GATE_BOOST; for other
 * types it keeps its earlier value.
 */
package com.belbevan.sling;

import android.os.Bundle;

import com.belbevan.charcol.ch_math;
import com.belbevan.charcol.ch_point;

import java.io.DataInputStream;
import java.io.IOException;

//Class Documentation
/*
 Class to hold data for a gate object.
 Used inbetween level design and placement.
 */

//Class Implementation
public class sl_gate_definition {

	//Constants
	public static final int GATE_FINISH = 0;
	public static final int GATE_SILVER = 1;
	public static final int GATE_BOOST = 2;
	public static final int GATE_TELEPORT = 3;
	public static final int GATE_CONTROL = 4;
	public static final int GATE_SAVE = 5;

	//Conversion Constants
	public static final String TYPE_KEY = "sl_gate_definition_type" ;
	/**
	 * Bundle keys; read_from_bundle must use the same keys that write_to_bundle wrote.
	 */
	public static final String POS_X_KEY = "sl_gate_definition_pos_x" ;
	public static final String POS_Y_KEY = "sl_gate_definition_pos_y" ;
	public static final String LENGTH_KEY = "sl_gate_definition_length" ;
	public static final String ANGLE_KEY = "sl_gate_definition_angle" ;
	public static final String BOOST_SPEED_KEY = "sl_gate_definition_boost_speed" ;


	//VARIABLE
	public ch_point pos;
	public int gate_type;
	public float angle;
	public float length;
	public float boost_speed;

	//Functions
	public sl_gate_definition() {

		// Defaults before any read: a silver gate at the origin, length 100, angle 0, boost speed
		// 10.
		pos = new ch_point();
		gate_type = GATE_SILVER;
		angle = 0;
		length = 100;
		boost_speed = 10;
	}

	//Reading from binary level files, values are stored with swapped endianness
	public void read_from_file( DataInputStream fin ) throws IOException {

		// Field order in the stream is type, x, y, length, angle, and then, for boost gates only,
		// the boost speed; each value passes through the endian swap.
		gate_type = ch_math.int_swap_endian( fin.readInt() );
		pos.x = ch_math.float_swap_endian( fin.readFloat() );
		pos.y = ch_math.float_swap_endian( fin.readFloat() );
		length = ch_math.float_swap_endian( fin.readFloat() );
		angle = ch_math.float_swap_endian( fin.readFloat() );
		// For other gate types no sixth value is read, so the next read in the stream starts right
		// after the angle.
		if( gate_type == GATE_BOOST )
			boost_speed = ch_math.float_swap_endian( fin.readFloat() );
	}
	

    public void write_to_bundle( Bundle bundle ) {
    	
    	bundle.putInt( TYPE_KEY, gate_type );
    	bundle.putFloat( POS_X_KEY, pos.x );
    	bundle.putFloat( POS_Y_KEY, pos.y );
    	bundle.putFloat( LENGTH_KEY, length );
    	bundle.putFloat( ANGLE_KEY, angle );
    	
    	// Only boost gates store a speed, matching read_from_bundle.
    	if( gate_type == GATE_BOOST ) {
    		
    		bundle.putFloat( BOOST_SPEED_KEY , boost_speed );
    		
    	}
    }
    
    public void read_from_bundle( Bundle bundle ) {

    	// Bundle getters return 0 for missing keys, so a bundle without these entries yields type
    	// 0 and zero values.
    	gate_type = bundle.getInt( TYPE_KEY );
        pos.x = bundle.getFloat( POS_X_KEY );
        pos.y = bundle.getFloat( POS_Y_KEY );
        length = bundle.getFloat( LENGTH_KEY );
        angle = bundle.getFloat( ANGLE_KEY );
    	// For non-boost types boost_speed is not read and keeps its current value.
    	if( gate_type == GATE_BOOST ) {
    		
    		boost_speed = bundle.getFloat( BOOST_SPEED_KEY );
    		
    	}

    }
    	   

}
