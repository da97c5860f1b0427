package com.belbevan.sling;

import com.belbevan.charcol.ch_math;
import com.belbevan.charcol.ch_point;

//Class Documentation
/*
 Description
 Basic gate, extended by all the other gates
 The basic gate has no drawing of its own
 */

//Class Implementation
public class sl_gate {

	//VARIABLE
	public ch_point p1;
	public ch_point p2;

	//POINTERS
	public sl_global global;

	//Functions
	public sl_gate( sl_global g ) {

		// The gate is the segment from p1 to p2. Subclasses draw their ends and connector from
		// these two points.
		p1 = new ch_point();
		p2 = new ch_point();

		global = g;
	}

	//Returns whether the segment from start to end crosses the line between the two ends of the gate
	public boolean passes_through_gate( float start_pos_x, float start_pos_y, float end_pos_x, float end_pos_y ) {

		return ch_math.line_intersection( p1.x, p1.y, p2.x, p2.y, start_pos_x, start_pos_y, end_pos_x, end_pos_y ); 
	}

	//Paint the main parts of it
	public void draw() {
		
		// the basic gate draws nothing
	}
}
