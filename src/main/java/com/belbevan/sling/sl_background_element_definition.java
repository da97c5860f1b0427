package com.belbevan.sling;

import com.belbevan.charcol.ch_point;
import com.belbevan.charcol.ch_texture_drawer_draw_texture;

/**
 * For holding a definition of a background element (Texture and movement data)
 *
 */
public class sl_background_element_definition {

	// //////////////////////////////////////////////////////////////
	// Public Variables
	// //////////////////////////////////////////////////////////////

	/**
	 * Texture drawer to be used for this
	 */
	public ch_texture_drawer_draw_texture texture_drawer ;
	
	//The position and dimensions of the element
	public ch_point pos ;
	public ch_point dim ;

	//Movement variables
	public boolean moving ;
	public ch_point start_pos ;
	public ch_point end_pos ;
	
	public boolean movement_direction ;
	public float movement_pos ;
	public float movement_speed ;
	public int movement_type ;

	
	// //////////////////////////////////////////////////////////////
	// Methods
	// //////////////////////////////////////////////////////////////

	/**
	 * Constructor - allocate all the points
	 */
	public sl_background_element_definition( ) {
		
		// add_element copies these values into a pooled element; there, a dim component of 0 means
		// use the texture's own size.
		pos = new ch_point( ) ;
		dim = new ch_point( ) ;

		start_pos = new ch_point( ) ;
		end_pos = new ch_point( ) ;
		movement_direction = true ;
		
	}
	
	
}
