/*
 * Tracks whether the app is in menu or game mode and routes menu navigation. Each go_to method
 * sets mode to MODE_MENU and then asks the menu manager to switch screens.
 */
package com.belbevan.sling;

public class sl_general_manager {
	
	//------------------------------------------------------------------------------------
	// CONSTANTS
	//------------------------------------------------------------------------------------	
	
	public static final int MODE_MENU = 0;
	public static final int MODE_GAME = 1;
	
	//------------------------------------------------------------------------------------
	// VARIABLES
	//------------------------------------------------------------------------------------	
	
	public int mode;
	/**
	 * Starts null; nothing in this class assigns it afterwards.
	 */
	String custom_level_name;

	private sl_global global;
	
	//------------------------------------------------------------------------------------
	// FUNCTIONS
	//------------------------------------------------------------------------------------	
	
	public sl_general_manager(sl_global g) {
		
		global = g;
		mode = MODE_MENU;
		
		custom_level_name = null;
	}
	
	
	void go_to_menu_main() {
		
		mode = MODE_MENU;
		global.menu_manager.perform_mode_change(sl_menu_manager.MENU_MAIN);
	}
	
	void go_to_menu_world() {
		
		mode = MODE_MENU;
		global.menu_manager.perform_mode_change(sl_menu_manager.MENU_WORLD_CHOOSER);
	}
	
	void go_to_menu_level() {
		mode = MODE_MENU;
		global.menu_manager.perform_mode_change(sl_menu_manager.MENU_LEVEL_CHOOSER);
	}
	
	
	/**
	 * The menu manager's mode is set to MENU_DUMMY_REAL_LEVEL first, so the change to
	 * MENU_ANALYTICS_SUBMISSION is made from that mode rather than from whichever menu was
	 * current.
	 */
	public void go_to_menu_level_complete() {
		mode = MODE_MENU;
		global.menu_manager.mode = sl_menu_manager.MENU_DUMMY_REAL_LEVEL;
		global.menu_manager.perform_mode_change(sl_menu_manager.MENU_ANALYTICS_SUBMISSION);
	}


}
