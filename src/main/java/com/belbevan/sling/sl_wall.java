/*
 * Describes a wall by position, dimensions, friction and bounce, optionally linked to a platform
 * whose collision count it increments.
 */
package com.belbevan.sling;

import com.belbevan.charcol.ch_point;

public class sl_wall {
	public ch_point pos;
	public ch_point dim;
	public float friction;
	public float bounce;
	public sl_platform platform;
	
	public sl_wall() {
		pos = new ch_point();
		dim = new ch_point();
		friction = 1.0f;
		bounce = 1.0f;
		platform = null;
	}
	public void set_platform(sl_platform p) {
		platform = p;
	}
	public void collision() {
		// Walls with no platform ignore collisions.
		if (platform != null)
			platform.nb_collisions++;
	}
}
