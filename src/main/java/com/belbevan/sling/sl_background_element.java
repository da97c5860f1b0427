package com.belbevan.sling;

import com.belbevan.charcol.ch_point;
import com.belbevan.charcol.ch_texture_drawer_draw_texture;

/**
 * Class to hold an element/texture and movement data about itself
 *
 */
public class sl_background_element {

	// //////////////////////////////////////////////////////////////
	// Constants
	// //////////////////////////////////////////////////////////////

	public static final int MOVEMENT_BOUNCE = 0 ;
	/**
	 * LOOP wraps back to the start after reaching the end; BOUNCE reverses at each end.
	 */
	public static final int MOVEMENT_LOOP = 1 ;
	
	// //////////////////////////////////////////////////////////////
	// Public Variables
	// //////////////////////////////////////////////////////////////

	/**
	 * A pointer into the texture drawer system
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
	// Package Variables
	// //////////////////////////////////////////////////////////////

	/**
	 * A pointer to global
	 */
	sl_global global ;

	
	// //////////////////////////////////////////////////////////////
	// Methods
	// //////////////////////////////////////////////////////////////

	/**
	 * Default constructor - set up all the pointers etc.
	 */
	public sl_background_element( sl_global g ) {
	
		global = g ;
		
		texture_drawer = null ;

		pos = new ch_point( ) ;
		dim = new ch_point( ) ;
		start_pos = new ch_point( ) ;
		end_pos = new ch_point( ) ;
		
		moving = false ;
		movement_pos = 0 ;
		// The step is scaled by time_factor each update; at factor 1, a speed of 0.01 takes 100
		// updates to go from start_pos to end_pos.
		movement_speed = 0.01f ;
		movement_direction = true ;
		movement_type = MOVEMENT_BOUNCE ;
		
	}
	
	/**
	 * Update the state of everything in this element
	 */
	void update( ) {
		
		if ( moving ) {
			
			if ( movement_type == MOVEMENT_LOOP ) {
				
				if ( movement_direction ) {
					
					movement_pos += movement_speed * global.level_manager.time_factor ;
					// Wraps around: 0.98 + 0.03 = 1.01 becomes 0.01, so the element jumps back
					// near start_pos.
					if ( movement_pos >= 1 ) {
						movement_pos -= 1 ;
					}
					
				} else {

					movement_pos -= movement_speed * global.level_manager.time_factor ;
					if ( movement_pos <= 0 ) {
						movement_pos += 1 ;
					}
					
				}
				
			} else if ( movement_type == MOVEMENT_BOUNCE ) {
			
				if ( movement_direction ) {
					
					movement_pos += movement_speed * global.level_manager.time_factor ;
					if ( movement_pos >= 1 ) {
						// Reflects the overshoot: 0.98 + 0.03 = 1.01 becomes 0.99 and the
						// direction flips. This keeps the value in 0..1 only while a single step
						// is at most 1.
						movement_pos = 2 - movement_pos ;
						movement_direction = false ;
					}
					
				} else {
	
					movement_pos -= movement_speed * global.level_manager.time_factor ;
					if ( movement_pos <= 0 ) {
						movement_pos = -movement_pos ;
						movement_direction = true ;
					}
					
				}
			
			}
			
			// Linear interpolation, so movement_pos 0.5 places the element halfway between
			// start_pos and end_pos.
			pos.x = start_pos.x + movement_pos * ( end_pos.x - start_pos.x ) ;
			pos.y = start_pos.y + movement_pos * ( end_pos.y - start_pos.y ) ;
			
		}
		
	}
	
	/**
	 * 
	 * @param x_offset - any offset to move the texture
	 * @param y_offset - any offset to move the texture
	 * @param sf - the scale factor to multiply the coordinates by before drawing
	 */
	public void draw( float x_offset,float y_offset,float sf ) {
		
		//Only draw if we have something to draw
		if ( texture_drawer != null ) {
			
			//Draw at full colour
			texture_drawer.color.set( 1,1,1,1 ) ;
			
			//Add the textuer to the texture drawer for drawing
			texture_drawer.add_draw( ( pos.x + x_offset )*sf,( pos.y + y_offset )*sf,dim.x*sf,dim.y*sf ) ;

		}
		
	}
	
}
