package com.belbevan.charcol;

/**
 * Set of rectangular hit areas positioned relative to pos. A click is reported when a touch is
 * released without straying more than movement_cancel_click from where it went down.
 */
public class ch_area_click {
	//rectangle click area handler
	private ch_rect[] click_areas;
	
	private int nb_click_areas;
	private int max_click_areas;
	
	private float click_x, click_y;
	private boolean touch_down, touch_valid;
	private ch_global global;
	
	public float movement_cancel_click;
	public ch_point pos;
	
	public ch_area_click(int max_nb_click_areas, ch_global g) {
		global = g;
		max_click_areas = max_nb_click_areas;
		//create array of areas on screen to check a screen click location against
		click_areas = new ch_rect[max_click_areas];
		//instantiate each click area's class
		for (int i=0;i<max_click_areas;i++) { click_areas[i] = new ch_rect(); }
		nb_click_areas = 0;
		//maximum distance can move before a click is deemed invalid
		movement_cancel_click = 20;
		//position of the whole click area set
		pos = new ch_point();
		touch_down = false;
		touch_valid = false;
	}
	
	/**
	 * Returns the new area's zero-based index, or -1 when all max_click_areas slots are taken.
	 */
	public int add_click_area (int left, int top, int width, int height) {
		//left, top gives top left of the rectangle,
		//width and height define its size in pixels
		int return_id = -1; //error condition (-1) 
		if (nb_click_areas < max_click_areas) {
			click_areas[nb_click_areas].set2(left, top, width, height);
			nb_click_areas++;
			return_id = nb_click_areas - 1;
		} else {
			ch.l("not enough space to add a new click area in ch_area_click - increase max_nb_click_areas in the constructor");
		}
		return return_id;
	}
	
	public void cancel_clicks () {
		touch_valid = false;
		touch_down = false;
	}
	
	/**
	 * Call once per frame. Every area containing the release point gets on_click, in index order,
	 * so overlapping areas all fire.
	 */
	public void update() {
		if (global.touch.down && !touch_down) {
			touch_down = true;
			touch_valid = true;
			click_x = global.touch.pos.x;
			click_y = global.touch.pos.y;
		}
		
		if (touch_down && touch_valid) {
			// Once the touch leaves this radius, the click stays invalid until release, even if
			// the touch comes back.
			if (!global.touch.pos.in_circle(click_x, click_y, movement_cancel_click)) {
				touch_valid = false;
			}
		}
		
		if (!global.touch.down && touch_down) {
			if (touch_valid) {
				// The release point is made relative to pos before the areas are tested. The press
				// point stays in raw touch coordinates.
				click_x = global.touch.pos.x - pos.x;
				click_y = global.touch.pos.y - pos.y;
				for (int i=0;i<nb_click_areas;i++) {
					if (click_areas[i].point_in_area(click_x, click_y)) {
						on_click(i);
					}
				}
				touch_valid = false;
			}
						
			touch_down = false;
		}
	}
	
	protected void on_click(int area_id) {
		//to be overridden by subclasses
	}
}
