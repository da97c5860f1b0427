/*
 * Runs the menu screen state machine. An integer mode picks which of the sixteen screen objects,
 * all built once in the constructor, gets update, draw and submit_gl each frame. Screens are
 * switched only through perform_mode_change, which resets the screen camera and calls setup on the
 * target screen before storing the new mode. Screens such as the sorter menu call back into
 * perform_mode_change through the shared global object. Construction also starts the fade to the
 * menu song.
 */
package com.belbevan.sling;

import javax.microedition.khronos.opengles.GL10;

public class sl_menu_manager {
	/**
	 * Ids 0 to 15 each map to one screen field below, and the four switches in this class all test
	 * these values.
	 */
	public static final int MENU_MAIN = 0;
	public static final int MENU_WORLD_CHOOSER = 1;
	public static final int MENU_LEVEL_CHOOSER = 2;
	public static final int MENU_LEVEL_COMPLETE = 3;
	public static final int MENU_ANALYTICS_SUBMISSION = 4;
	public static final int MENU_TAP_ATTACK_MINIGAME = 5;
	public static final int MENU_TAP_ATTACK_MINIGAME_HIGHSCORES = 6;
	public static final int MENU_TAP_ATTACK_MINIGAME_FINISHED = 7;
	public static final int MENU_TAP_ATTACK_MINIGAME_LIMIT = 8;
	public static final int MENU_TAP_ATTACK_MINIGAME_GUIDE = 9;
	public static final int MENU_SORTER_MINIGAME = 10;
	public static final int MENU_SORTER_MINIGAME_HIGHSCORES = 11;
	public static final int MENU_SORTER_MINIGAME_FINISHED = 12;
	public static final int MENU_SORTER_MINIGAME_LIMIT = 13;
	public static final int MENU_SORTER_MINIGAME_GUIDE = 14;
	public static final int MENU_FULL_FEATURES = 15;
	/**
	 * The three MENU_DUMMY ids have no case in any switch. With mode set to one of them, update,
	 * draw and submit_gl do nothing, and perform_mode_change only resets the camera before storing
	 * the id.
	 */
	public static final int MENU_DUMMY_REAL_LEVEL = 16;
	public static final int MENU_DUMMY_TAP_ATTACK = 17;
	public static final int MENU_DUMMY_SORTER = 18;
	
	private sl_global global;
	
	/**
	 * The id of the active screen. It is public, but this class writes it only in the constructor
	 * and at the end of perform_mode_change.
	 */
	public int mode;
	/**
	 * Neither read nor written in this class. It is public, so any code holding the manager can
	 * use it.
	 */
	public int menu_current_world_number;
	
	sl_menu_main menu_main;
	sl_menu_world_chooser menu_world_chooser;
	sl_menu_level_chooser menu_level_chooser;
	sl_menu_level_complete menu_level_complete;
	sl_menu_analytics_submission menu_analytics_submission;
	sl_menu_mini_game_tap_attack menu_tap_attack;
	sl_menu_mini_game_tap_attack_highscores menu_tap_attack_highscores;
	sl_menu_mini_game_tap_attack_finished menu_tap_attack_finished;
	sl_menu_mini_game_tap_attack_limit menu_tap_attack_limit;
	sl_menu_mini_game_tap_attack_guide menu_tap_attack_guide;
	sl_menu_mini_game_sorter menu_sorter;
	sl_menu_mini_game_sorter_highscores menu_sorter_highscores;
	sl_menu_mini_game_sorter_finished menu_sorter_finished;
	sl_menu_mini_game_sorter_limit menu_sorter_limit;
	sl_menu_mini_game_sorter_guide menu_sorter_guide;
	sl_menu_full_features menu_full_features;
	
	/**
	 * Mode starts as MENU_MAIN, but no screen's setup is called here, so menu_main first runs
	 * setup only when perform_mode_change is called.
	 */
	public sl_menu_manager(sl_global g){
		global = g;
		mode = MENU_MAIN;
		// The screen camera is set up before any screen object is constructed, the same step
		// perform_mode_change repeats on every switch.
		global.camera_manager.screen_camera_setup();
		
		menu_level_complete = new sl_menu_level_complete(global);
		menu_main = new sl_menu_main(global);
		menu_world_chooser = new sl_menu_world_chooser(global);
		menu_level_chooser = new sl_menu_level_chooser(global);
		menu_analytics_submission = new sl_menu_analytics_submission(global);
		menu_tap_attack = new sl_menu_mini_game_tap_attack(global);
		menu_tap_attack_highscores = new sl_menu_mini_game_tap_attack_highscores(global);
		menu_tap_attack_finished = new sl_menu_mini_game_tap_attack_finished(global);
		menu_tap_attack_limit = new sl_menu_mini_game_tap_attack_limit(global);
		menu_tap_attack_guide = new sl_menu_mini_game_tap_attack_guide(global);
		menu_sorter = new sl_menu_mini_game_sorter(global);
		menu_sorter_highscores = new sl_menu_mini_game_sorter_highscores(global);
		menu_sorter_finished = new sl_menu_mini_game_sorter_finished(global);
		menu_sorter_limit = new sl_menu_mini_game_sorter_limit(global);
		menu_sorter_guide = new sl_menu_mini_game_sorter_guide(global);
		menu_full_features = new sl_menu_full_features(global);
		
		// The music fade happens once per manager construction. Switching between menu screens
		// through perform_mode_change leaves the song alone.
		global.sound_manager.fade_to_sound(global.sound_manager.get_menu_song());
	}
	/**
	 * Only the active screen advances. Inactive screens keep whatever state they had until they
	 * are shown again and their setup runs.
	 */
	public void update(){
		switch(mode){
		case MENU_MAIN:
			menu_main.update();
			break;
		case MENU_WORLD_CHOOSER:
			menu_world_chooser.update();
			break;
		case MENU_LEVEL_CHOOSER:
			menu_level_chooser.update();
			break;
		case MENU_LEVEL_COMPLETE:
			menu_level_complete.update();
			break;
		case MENU_ANALYTICS_SUBMISSION:
			menu_analytics_submission.update();
			break;
		case MENU_TAP_ATTACK_MINIGAME:
			menu_tap_attack.update();
			break;
		case MENU_TAP_ATTACK_MINIGAME_HIGHSCORES:
			menu_tap_attack_highscores.update();
			break;
		case MENU_TAP_ATTACK_MINIGAME_FINISHED:
			menu_tap_attack_finished.update();
			break;
		case MENU_TAP_ATTACK_MINIGAME_LIMIT:
			menu_tap_attack_limit.update();
			break;
		case MENU_TAP_ATTACK_MINIGAME_GUIDE:
			menu_tap_attack_guide.update();
			break;
		case MENU_SORTER_MINIGAME:
			menu_sorter.update();
			break;
		case MENU_SORTER_MINIGAME_HIGHSCORES:
			menu_sorter_highscores.update();
			break;
		case MENU_SORTER_MINIGAME_FINISHED:
			menu_sorter_finished.update();
			break;
		case MENU_SORTER_MINIGAME_LIMIT:
			menu_sorter_limit.update();
			break;
		case MENU_SORTER_MINIGAME_GUIDE:
			menu_sorter_guide.update();
			break;
		case MENU_FULL_FEATURES:
			menu_full_features.update();
			break;
		}
	}
	/**
	 * Dispatches on the same mode as update. A mode change made during update therefore makes the
	 * new screen draw in that same frame, after its setup but before its own first update.
	 */
	public void draw(){
		switch(mode){
		case MENU_MAIN:
			menu_main.draw();
			break;
		case MENU_WORLD_CHOOSER:
			menu_world_chooser.draw();
			break;
		case MENU_LEVEL_CHOOSER:
			menu_level_chooser.draw();
			break;
		case MENU_LEVEL_COMPLETE:
			menu_level_complete.draw();
			break;
		case MENU_ANALYTICS_SUBMISSION:
			menu_analytics_submission.draw();
			break;
		case MENU_TAP_ATTACK_MINIGAME:
			menu_tap_attack.draw();
			break;
		case MENU_TAP_ATTACK_MINIGAME_HIGHSCORES:
			menu_tap_attack_highscores.draw();
			break;
		case MENU_TAP_ATTACK_MINIGAME_FINISHED:
			menu_tap_attack_finished.draw();
			break;
		case MENU_TAP_ATTACK_MINIGAME_LIMIT:
			menu_tap_attack_limit.draw();
			break;
		case MENU_TAP_ATTACK_MINIGAME_GUIDE:
			menu_tap_attack_guide.draw();
			break;
		case MENU_SORTER_MINIGAME:
			menu_sorter.draw();
			break;
		case MENU_SORTER_MINIGAME_HIGHSCORES:
			menu_sorter_highscores.draw();
			break;
		case MENU_SORTER_MINIGAME_FINISHED:
			menu_sorter_finished.draw();
			break;
		case MENU_SORTER_MINIGAME_LIMIT:
			menu_sorter_limit.draw();
			break;
		case MENU_SORTER_MINIGAME_GUIDE:
			menu_sorter_guide.draw();
			break;
		case MENU_FULL_FEATURES:
			menu_full_features.draw();
			break;
		}
	}
	/**
	 * Passes the GL10 context to the active screen only. An id without a case renders nothing.
	 */
	public void submit_gl(GL10 gl){	
		switch(mode){
		case MENU_MAIN:
			menu_main.submit_gl(gl);
			break;
		case MENU_WORLD_CHOOSER:
			menu_world_chooser.submit_gl(gl);
			break;
		case MENU_LEVEL_CHOOSER:
			menu_level_chooser.submit_gl(gl);
			break;
		case MENU_LEVEL_COMPLETE:
			menu_level_complete.submit_gl(gl);
			break;
		case MENU_ANALYTICS_SUBMISSION:
			menu_analytics_submission.submit_gl(gl);
			break;
		case MENU_TAP_ATTACK_MINIGAME:
			menu_tap_attack.submit_gl(gl);
			break;
		case MENU_TAP_ATTACK_MINIGAME_HIGHSCORES:
			menu_tap_attack_highscores.submit_gl(gl);
			break;
		case MENU_TAP_ATTACK_MINIGAME_FINISHED:
			menu_tap_attack_finished.submit_gl(gl);
			break;
		case MENU_TAP_ATTACK_MINIGAME_LIMIT:
			menu_tap_attack_limit.submit_gl(gl);
			break;
		case MENU_TAP_ATTACK_MINIGAME_GUIDE:
			menu_tap_attack_guide.submit_gl(gl);
			break;
		case MENU_SORTER_MINIGAME:
			menu_sorter.submit_gl(gl);
			break;
		case MENU_SORTER_MINIGAME_HIGHSCORES:
			menu_sorter_highscores.submit_gl(gl);
			break;
		case MENU_SORTER_MINIGAME_FINISHED:
			menu_sorter_finished.submit_gl(gl);
			break;
		case MENU_SORTER_MINIGAME_LIMIT:
			menu_sorter_limit.submit_gl(gl);
			break;
		case MENU_SORTER_MINIGAME_GUIDE:
			menu_sorter_guide.submit_gl(gl);
			break;
		case MENU_FULL_FEATURES:
			menu_full_features.submit_gl(gl);
			break;
		}
	}

	/**
	 * The switch runs while mode still holds the old screen id, and new_mode is stored last. That
	 * order lets two cases record where the user came from: going from MENU_SORTER_MINIGAME (10)
	 * to MENU_FULL_FEATURES sets menu_full_features.mode_came_from to 10. Asking for the current
	 * mode again reruns that screen's setup.
	 */
	public void perform_mode_change(int new_mode){
		global.camera_manager.screen_camera_setup();
		switch(new_mode){
		case MENU_MAIN:
			menu_main.setup();
			break;
		case MENU_WORLD_CHOOSER:
			menu_world_chooser.setup();
			break;
		case MENU_LEVEL_CHOOSER:
			menu_level_chooser.setup();
			break;
		case MENU_LEVEL_COMPLETE:
			menu_level_complete.setup();
			break;
		case MENU_ANALYTICS_SUBMISSION:
			menu_analytics_submission.setup();
			// Assigned after setup, so setup cannot see this visit's origin. During setup the
			// field still holds the value left by the previous visit.
			menu_analytics_submission.mode_came_from = mode;
			break;
		case MENU_TAP_ATTACK_MINIGAME:
			menu_tap_attack.setup();
			break;
		case MENU_TAP_ATTACK_MINIGAME_HIGHSCORES:
			menu_tap_attack_highscores.setup();
			break;
		case MENU_TAP_ATTACK_MINIGAME_FINISHED:
			menu_tap_attack_finished.setup();
			break;
		case MENU_TAP_ATTACK_MINIGAME_LIMIT:
			menu_tap_attack_limit.setup();
			break;
		case MENU_TAP_ATTACK_MINIGAME_GUIDE:
			menu_tap_attack_guide.setup();
			break;
		case MENU_SORTER_MINIGAME:
			menu_sorter.setup();
			break;
		case MENU_SORTER_MINIGAME_HIGHSCORES:
			menu_sorter_highscores.setup();
			break;
		case MENU_SORTER_MINIGAME_FINISHED:
			menu_sorter_finished.setup();
			break;
		case MENU_SORTER_MINIGAME_LIMIT:
			menu_sorter_limit.setup();
			break;
		case MENU_SORTER_MINIGAME_GUIDE:
			menu_sorter_guide.setup();
			break;
		case MENU_FULL_FEATURES:
			menu_full_features.setup();
			// Same pattern as the analytics case. Returning from the full features screen depends
			// on this value being the previous id.
			menu_full_features.mode_came_from = mode;
			break;
		}
		// Must stay after the switch. Moving it above would make both mode_came_from assignments
		// record the target id instead of the previous one.
		mode = new_mode;
	}
}
