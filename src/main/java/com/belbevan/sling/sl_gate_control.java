package com.belbevan.sling;

//Class Documentation
/*
 Description
 Same as the normal sl_gate class, drawn with the control gate textures.
 */

//Class Implementation
public class sl_gate_control extends sl_gate {

	//Functions
	public sl_gate_control( sl_global g ) {

		super( g );

	}

	@Override
	//Paint the main parts of it
	public void draw() {
		
		//Draw ends
		global.gate_manager.td_gate_control_end.add_draw( p1.x, p1.y, 16, 16, 0 );
		// Control gate ends are never rotated. The connector sits at the midpoint and spans the
		// full gate length.
		global.gate_manager.td_gate_control_end.add_draw( p2.x, p2.y, 16, 16, 0 );
		
		//Draw Connector
		global.gate_manager.td_gate_control_line.add_draw( ( p1.x + p2.x ) / 2, ( p1.y + p2.y ) / 2, p1.distance_to( p2 ), 8, p1.direction_to( p2 ) );    
	}
}
