package com.belbevan.sling;

import com.belbevan.charcol.ch_point;

//Class Documentation
/*
 Description
 Same as the normal sl_gate class, plus a boost speed and direction.
 */

//Class Implementation
public class sl_gate_boost extends sl_gate {

	//VARIABLE
	public ch_point ball_motion;
	public ch_point ball_position;
	public float boost_speed; 
	public float direction;

	//Functions
	public sl_gate_boost( sl_global g ) {

		super( g );

		ball_motion = new ch_point();
		ball_position = new ch_point();
		// The default boost speed of 10 matches the default in sl_gate_definition.
		boost_speed = 10.0f;
	}

	@Override
	//Paint the main parts of it
	public void draw() {

		//Draw ends
		global.gate_manager.td_gate_boost_end.add_draw( p1.x, p1.y, 16, 16, direction + 90.0f );
		// The end caps turn with the boost direction, but the connector is aligned with the p1 to
		// p2 line.
		global.gate_manager.td_gate_boost_end.add_draw( p2.x, p2.y, 16, 16, direction + 90.0f );
		
		//Draw Connector
		global.gate_manager.td_gate_boost_line.add_draw( ( p1.x + p2.x ) / 2, ( p1.y + p2.y ) / 2, p1.distance_to( p2 ), 8, p1.direction_to( p2 ) );    
	}
}
