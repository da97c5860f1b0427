/*
 * Keeps a pool of background elements for one scrolling layer. The constructor creates every slot
 * once and they are reused. add_element copies a definition into the next free slot, update
 * advances each used slot, and draw places each one using an offset taken from the view position.
 * remove_all_elements only resets the count, so later adds overwrite the old slots.
 */
package com.belbevan.sling;

import com.belbevan.charcol.ch_point;

public class sl_background_layer {

	// //////////////////////////////////////////////////////////////
	// Public Variables
	// //////////////////////////////////////////////////////////////

	//The dimensions of the layer - this is what will be displayed
	public ch_point dim ;
	
	
	// //////////////////////////////////////////////////////////////
	// Private Variables
	// //////////////////////////////////////////////////////////////

	private sl_global global ;
	
	private int max_elements ;
	private sl_background_element[] elements ;
	private int nb_elements ;

	
	// //////////////////////////////////////////////////////////////
	// Methods
	// //////////////////////////////////////////////////////////////

	/**
	 * Constructor - set up all the pointers etc.
	 * @param g
	 */
	public sl_background_layer( sl_global g ) {
		
		global = g ;
		
		dim = new ch_point( ) ;
		
		//Reset all the element slots
		max_elements = 20 ;		
		elements = new sl_background_element[ max_elements ] ;
		for ( int i = 0;i < max_elements;i++ ) {
			elements[ i ] = new sl_background_element( global ) ;
		}
		nb_elements = 0 ;
		
	}
	
	public void add_element( sl_background_element_definition def ) {
		
		// The pool holds 20 slots. Once it is full, the new definition is dropped and only the log
		// hook is called.
		if ( nb_elements < max_elements ) {
			
			//Add the element in here
			elements[ nb_elements ].texture_drawer = def.texture_drawer ;
			elements[ nb_elements ].pos.set( def.pos ) ;
			
			// A zero dimension means the texture's own size is used, so def.texture_drawer must
			// not be null in that case.
			if ( def.dim.x == 0 ) {
				elements[ nb_elements ].dim.x = def.texture_drawer.get_texture_width( ) ;
			} else {
				elements[ nb_elements ].dim.x = def.dim.x ;
			}
			
			if ( def.dim.y == 0 ) {
				elements[ nb_elements ].dim.y = def.texture_drawer.get_texture_height( ) ;
			} else {
				elements[ nb_elements ].dim.y = def.dim.y ;
			}
			
			elements[ nb_elements ].moving = def.moving ;
			elements[ nb_elements ].start_pos.set( def.start_pos ) ;
			elements[ nb_elements ].end_pos.set( def.end_pos ) ;
			elements[ nb_elements ].movement_speed = def.movement_speed ;
			elements[ nb_elements ].movement_pos = def.movement_pos ;
			
			elements[ nb_elements ].movement_type = def.movement_type ; 
			elements[ nb_elements ].movement_direction = def.movement_direction ;
			
			
			nb_elements++ ;
			
		} else {

			sl.l("run out of slots in the background layer element arrays - trying to add a new element") ;

		}
		
	}
	
	public void remove_all_elements( ) {
		
		// The element objects are kept. Their old values stay until an add_element call overwrites
		// them.
		nb_elements = 0 ;
		
	}
	
	
	public void update( ) {
		
		for ( int i = 0;i < nb_elements;i++ ) {
			elements[ i ].update( ) ;
		}
		
	}
	
	
	public void draw( float ox,float oy,float sf ) {

		//ox and oy give where within the dimensions of this layer the view sits - used to make things scroll
		
		float x_offset,y_offset ;
		
		// ox runs from 0 to 1 across the layer. For example, with view_width 100 and dim.x 300, ox
		// 0 gives an offset of -50 and ox 1 gives -50-200 = -250. That shifts the view from the
		// layer's left edge to its right edge.
		x_offset = -global.view_width/2 - (dim.x-global.view_width)*ox ;
		y_offset = -global.view_height/2 - (dim.y-global.view_height)*oy ;
		
		for ( int i = 0;i < nb_elements;i++ ) {
			elements[ i ].draw( x_offset,y_offset,sf ) ;
		}
		
	}
	
	
}
