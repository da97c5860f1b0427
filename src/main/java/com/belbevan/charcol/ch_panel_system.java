package com.belbevan.charcol;

import javax.microedition.khronos.opengles.GL10;

//panel system
//instantiate with the maximum number of panel click areas and a global instance
//override: on_area_click, on_movement, on_panel_draw, on_view_range_changed, on_update, on_submit_gl
public class ch_panel_system {
	private ch_global global;
	private int nb_panels; //number of panels in the list
	protected int panel_width; //width of each panel (in pixels)
	protected int panel_height; //height of each panel (in pixels)
	
	private ch_rect[] panel_click_areas; //array of click areas for the panels
	private int max_click_areas; //maximum number of click areas per panel
	private int nb_panel_click_areas; //number of panel click areas
	
	public float panel_scroll_muliplier;
	private int panel_move_initiation;
	public int current_center_panel; //panel id in the centre
	public float position_fraction; //the position of the panel as a 0->1 fraction
	public int panel_visible_min; //first visible panel on the screen
	public int panel_visible_max; //last visible panel on the screen
	public boolean draw_touch_areas; //for debugging, draws red regions showing the click areas of the centre panel
	private int center_offset_x;
	
	public int screen_target_pos; //target position of the current panel
	private float screen_start_pos; //screen position when the current slide started
	public float screen_pos; //position of the current panel: 0 is first panel fully in centre, panel_width*n is fully centred on nth panel
	private boolean sliding; //true when we're sliding around at the moment
	private boolean touch_down;
	private boolean touch_down_use;
	private ch_point grab_point; //point where the user first grabbed the panel system
	
	private ch_drawing drawing; //debug drawing of touch areas

	public ch_panel_system(int max_panel_click_areas, ch_global g) {
		global = g;
		max_click_areas = max_panel_click_areas; 
		panel_click_areas = new ch_rect[max_click_areas];
		for(int i=0; i<max_click_areas; i++) panel_click_areas[i] = new ch_rect();
		nb_panels = 0;
		panel_width = global.view_width;
		panel_height = global.view_height;
		nb_panel_click_areas = 0;
		panel_scroll_muliplier = 1.0f;
		panel_move_initiation = 20;
		current_center_panel = 0;
		position_fraction = 0;
		panel_visible_min = 0;
		panel_visible_max = 0;
		draw_touch_areas = false;
		center_offset_x = 0;
		
		screen_target_pos = 0;
		screen_start_pos = 0;
		screen_pos = 0;
		sliding = false;
		touch_down = false;
		touch_down_use = false;
		grab_point = new ch_point();
		
		drawing = new ch_drawing(0, max_panel_click_areas*2, global);
		drawing.color1.set(1,0,0,0.5f);
	}
	
	public void set_number_of_panels(int n) {
		nb_panels = n;
		set_current_panel(current_center_panel);
		// Same mapping as in set_current_panel: screen_pos is offset by a margin of
		// view_width*panel_scroll_muliplier at each end.
		position_fraction = (screen_pos+global.view_width*panel_scroll_muliplier)/(nb_panels*panel_width+global.view_width*2*panel_scroll_muliplier);
	}
	
	public void go_to_panel(int id) {
		// With no panels, min(id,-1) is -1, which max then lifts to 0, so id is always at least 0.
		// This only sets the target, and update() eases screen_pos toward it.
		id = Math.max(0,Math.min(id,nb_panels-1));
		screen_target_pos = panel_width*id;
		current_center_panel = id;
	}
	
	/**
	 * Unlike go_to_panel, this jumps at once: screen_pos and the target are set together, so there
	 * is no easing.
	 */
	public void set_current_panel(int id) {
		id = Math.max(0,Math.min(id,nb_panels-1));
		screen_target_pos = panel_width*id;
		screen_pos = panel_width*id;
		current_center_panel = id;
		calculate_panel_visible_range();
		// Example: view 480, panel 480, 3 panels, multiplier 1. Panel 0 gives 480/2400 = 0.2 and
		// panel 2 gives 1440/2400 = 0.6.
		position_fraction = (screen_pos+global.view_width*panel_scroll_muliplier)/(nb_panels*panel_width+global.view_width*2*panel_scroll_muliplier);
	}
	
	//cancel any clicks in progress
	public void cancel_clicks() {
		touch_down = false;
	}
	
	/***********************************************UPDATE**************************************************************/
	
	public void update() {
		//panel system sliding management
		if(global.touch.down&&!touch_down) {
			grab_point.set(global.touch.pos);
			touch_down_use = true; //ok to register clicks
		}
		// After this and the next check, touch_down equals global.touch.down, so a press counts as
		// new only on the first update it is seen.
		touch_down = true;
		if(!global.touch.down&&touch_down) {
			touch_down = false;
		}

		if(sliding) {
			// Moving the finger left (negative dx) raises the target, which brings later panels
			// into the centre.
			screen_target_pos = (int) (screen_start_pos - (global.touch.pos.x - grab_point.x)*panel_scroll_muliplier);
			// Rounds to the nearest panel. With width 480, target 250 gives (250+240)/480 = 1.
			// Integer division truncates toward zero, so the clamps below are still needed.
			current_center_panel = (screen_target_pos+panel_width/2)/panel_width;
			if(current_center_panel<0) current_center_panel = 0;
			if(current_center_panel>nb_panels-1) current_center_panel = nb_panels-1;
		}
		
		if(touch_down_use) {
			// A drag starts only after more than panel_move_initiation px of horizontal travel.
			// Below that, release counts as a click.
			if(!sliding&&Math.abs(global.touch.pos.x - grab_point.x)>panel_move_initiation) {
				sliding = true;
				// The drag starts from the current eased position, not from the target, so there
				// is no jump mid-animation.
				screen_start_pos = screen_pos;
			}
			if(!global.touch.down) { //on touch up if not sliding register a click
				if(!sliding) {
					for(int i=panel_visible_min; i<=panel_visible_max; i++) {
						// Moves the touch into panel i's local space. Panel i is drawn at
						// center_offset_x+panel_width*i-screen_pos.
						float px = (-i*panel_width+screen_pos)+global.touch.pos.x-center_offset_x;
						float py = global.touch.pos.y;
						for(int j=0; j<nb_panel_click_areas; j++) {
							if(panel_click_areas[j].point_in_area(px,py)) {
								on_area_click(i,j);
							}
						}
					}
				} else { //set position on touch up
					current_center_panel = (screen_target_pos+panel_width/2)/panel_width;
					if(current_center_panel<0) current_center_panel = 0;
					if(current_center_panel>nb_panels-1) current_center_panel = nb_panels-1;
					// On release the target snaps to a whole panel, and the easing below finishes
					// the move.
					screen_target_pos = current_center_panel*panel_width;
					sliding = false;
				}
				touch_down_use = false;
			}
		}
		if(screen_pos!=screen_target_pos) {
			if(Math.abs(screen_pos-screen_target_pos)<1) screen_pos = screen_target_pos;
			else screen_pos = (screen_pos*4+screen_target_pos)/5;
			position_fraction = (screen_pos+global.view_width*panel_scroll_muliplier)/(nb_panels*panel_width+global.view_width*2*panel_scroll_muliplier);
			calculate_panel_visible_range();
			on_movement();
		}
		on_update();
	}
	
	/**
	 * Walks outward from current_center_panel while panels overlap the window
	 * [screen_pos-center_offset_x, +view_width]. Panels exactly touching an edge count. The result
	 * is clamped to [0, nb_panels-1], and the listener fires only when the range changes.
	 */
	protected void calculate_panel_visible_range() {
		int old_min = panel_visible_min;
		int old_max = panel_visible_max;
		panel_visible_min = current_center_panel;
		int px = panel_visible_min*panel_width;
		while(px+panel_width>=screen_pos-center_offset_x&&panel_visible_min>=0) {
			panel_visible_min-=1;
			px = panel_visible_min*panel_width;
		}
		panel_visible_min+=1;
		panel_visible_min = Math.max(0,Math.min(panel_visible_min, nb_panels-1));
		panel_visible_max = current_center_panel;
		px = panel_visible_max*panel_width;
		while(px<=screen_pos-center_offset_x+global.view_width&&panel_visible_max<=nb_panels-1) {
			panel_visible_max+=1;
			px = panel_visible_max*panel_width;
		}
		panel_visible_max-=1;
		panel_visible_max = Math.max(0,Math.min(panel_visible_max, nb_panels-1));
		if(panel_visible_min!=old_min||panel_visible_max!=old_max) on_view_range_changed();
	}
	
	/***********************************************DRAW**************************************************************/
	
	public void draw() {
		for(int i=panel_visible_min; i<=panel_visible_max; i++) {
			on_panel_draw(i,(int) (center_offset_x+panel_width*i-screen_pos));
		}
		if(draw_touch_areas) {
			drawing.clear_triangles();
			// Only the centre panel's areas are shown, although clicks are tested on every visible
			// panel.
			int i = current_center_panel;
			int xp = center_offset_x+(int) (panel_width*i-screen_pos);
			for(int j=0; j<nb_panel_click_areas; j++) 
				drawing.add_rectangle(xp+panel_click_areas[j].x1,panel_click_areas[j].y1,xp+panel_click_areas[j].x2,panel_click_areas[j].y2,false,false);
		}
	}
	
	public void submit_gl(GL10 gl) {
		on_submit_gl(gl);
		drawing.submit_triangle_gl(gl);
	}
	
	/***********************************************EVENT OVERRIDES**************************************************************/
	
	public void on_area_click(int panel_id, int area_id) {}
	
	public void on_movement() {} //called when the panel position changes
	
	public void on_panel_draw(int id, int x) {}
	
	public void on_view_range_changed() {} //called to indicate a change in the range of panels that are visible
	
	public void on_data_changed() {}
	
	public void on_update() {}
	
	public void on_submit_gl(GL10 gl) {}
	
	/***********************************************SETTINGS, FIELDS AND PROPERTIES**************************************************************/
	
	public void set_panel_width(int w) {
		if(w<=0) {
			panel_width = global.view_width;
		} else panel_width = w;
		// Centres a narrower panel: view 480 and panel 400 give 40. This stays 0 until a width is
		// set here.
		center_offset_x = (global.view_width-panel_width)/2;
	}
	
	public void set_panel_height(int h) {
		if(h<=0) {
			panel_height = global.view_height;
		} else panel_height = h;
	}
	
	public int get_max_visible_panels() {
		// The +2 covers panels partly shown at both edges: 480/400+2 = 3.
		return global.view_width/panel_width+2;
	}
	
	/***********************************************PANEL CLCK AREAS**************************************************************/
	public int add_click_area(float x, float y, float width, float height) {
		// Returns the new area's index, or -1 once max_click_areas are in use.
		if(nb_panel_click_areas<max_click_areas) {
			panel_click_areas[nb_panel_click_areas].set2(x,y,width,height);
			nb_panel_click_areas++;
			return nb_panel_click_areas-1;
		} else {
			ch.l("panel system: too many panel areas added, increase max_panel_click_areas in the constructor");
			return -1;
		}
	}
	public void clear_click_areas() {
		// The rect objects stay allocated and are overwritten by later adds.
		nb_panel_click_areas = 0;
	}
}
