package com.belbevan.sling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.belbevan.stubs.stub_device;

/**
 * The start: launches sl_activity on the device stand-in, runs its frames until the main menu is
 * up and prints which screen is showing. Run it with mvn -q test -Dtest=sl_start
 */
@RunWith(RobolectricTestRunner.class)
public class sl_start {
	
	//a started game, its managers built, its textures loaded and its main menu up
	public static stub_device<sl_activity> start_game() {
		stub_device<sl_activity> device = new stub_device<sl_activity>(sl_activity.class).surface();
		sl_global global = (sl_global) device.activity.global;
		// Up to five frames until menu_manager is built, one more frame, up to 100 frames while
		// textures load, then a last frame so the main menu is drawn.
		for(int i=0;i<5&&global.menu_manager==null;i++) device.frame();
		device.frame();
		for(int i=0;i<100&&global.texture_manager.loading_textures;i++) device.frame();
		device.frame();
		return device;
	}
	
	//the name of the screen showing, e.g. "menu MENU_MAIN"
	public static String screen(sl_global global) {
		// A non-zero general_manager.mode means a level is being played. Otherwise the menu is
		// named by the public MENU_ constant whose value equals menu_manager.mode, and a mode
		// matching none of them is shown as its number.
		if(global.general_manager.mode!=0) return "game mode " + global.game_manager.mode + (global.game_manager.paused ? " (paused)" : "");
		for(Field f : sl_menu_manager.class.getFields()) {
			try {
				if(f.getName().startsWith("MENU_")&&f.getInt(null)==global.menu_manager.mode) return "menu " + f.getName();
			} catch (IllegalAccessException e) {}
		}
		return "menu " + global.menu_manager.mode;
	}
	
	@Test public void starts_on_the_main_menu() {
		sl_global global = (sl_global) start_game().activity.global;
		System.out.println("Showing: " + screen(global));
		assertNotNull(global.game_analytics);
		assertNotNull(global.sorter_minigame_manager);
		assertFalse(global.texture_manager.loading_textures);
		assertEquals(0, global.general_manager.mode);
		assertEquals(sl_menu_manager.MENU_MAIN, global.menu_manager.mode);
	}
}
