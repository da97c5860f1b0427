package com.belbevan.sling;

import com.belbevan.charcol.ch_point;

/**
 * Base platform with no drawing and nothing to configure. Subclasses override draw and
 * setup_from_definition.
 */
public class sl_platform {
	
public sl_global global;

// Basic platforms
// platform types will extend this
public ch_point pos;
public int type;

public int nb_collisions;

//----------------------------------------------------------------------------------------------------
public sl_platform(sl_global game){
	global = game;
	pos = new ch_point();
	// Starts at 0, and nothing in this class changes it.
	nb_collisions = 0;
}
//----------------------------------------------------------------------------------------------------
public void draw(){
	// Basic platform is invisible
	// all types drawn differently
}
//----------------------------------------------------------------------------------------------------
public void setup_from_definition(sl_platform_definition def){
	// Basic platform is invisble
	// nothing to config
}
//----------------------------------------------------------------------------------------------------

}
