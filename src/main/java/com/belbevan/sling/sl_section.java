/*
 * Holds a section's id and height, defaulting to 0 and 300.
 */
package com.belbevan.sling;

public class sl_section {

	public int height;
	public int id;
	
	sl_section()
	{
		id = 0;
		height = 300;
	}
	
}
