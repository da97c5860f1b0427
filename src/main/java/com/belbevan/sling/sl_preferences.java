/*
 * Holds user settings with built-in defaults and overwrites them from the app's default
 * SharedPreferences when load_preferences runs, which needs global.activity to be set first. Tilt
 * sensitivity and timer frequency are stored as integer slider values and converted here.
 */
package com.belbevan.sling;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class sl_preferences
{
	/**
	 * Not set by the constructor or load_preferences, so it stays false unless other code assigns
	 * it.
	 */
	boolean show_sound_download_dialogue;
	
	private sl_global global;
	
	boolean remember_user;
	float tilt_sensitivity;
	boolean submit_reports;
	boolean use_backgrounds;
	boolean use_simple_backgrounds;
	boolean use_particles;
	float game_speed_factor;
	boolean use_lower_color_depth;
	public int timer_update_frequency;
	boolean use_sounds;
	
	public sl_preferences(sl_global global)
	{
		this.global = global;
		remember_user = true;
		tilt_sensitivity = 1;
		submit_reports = true;
		use_backgrounds = true;
		use_simple_backgrounds = false;
		use_particles = true;
		game_speed_factor = 1;
		use_lower_color_depth = false;
		timer_update_frequency = 0;
		use_sounds = true;
	}
	
	public void load_preferences()
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(global.activity);
		remember_user = sp.getBoolean("sl_pref_remember_user", true);
		
		//map tilt setting to more sensible range
		float ts = sp.getInt("sl_pref_tilt_sensitivity", 50) / 100f;
		submit_reports = sp.getBoolean("sl_pref_submit_reports", true);
		tilt_sensitivity = 2.5f * ts * ts + 1.25f * ts + 0.25f;
		use_backgrounds = sp.getBoolean("sl_pref_use_backgrounds", true);
		use_simple_backgrounds = sp.getBoolean("sl_pref_simple_backgrounds", false);
		use_particles = sp.getBoolean("sl_pref_use_particles", true);
		use_lower_color_depth = sp.getBoolean("sl_pref_use_low_color_depth", false);
		// ts is reused for the raw slider value. Higher values give a smaller
		// timer_update_frequency, from 15 below 5 down to 1 at 75 or more. The default 50 gives 3.
		ts =  sp.getInt("sl_pref_timer_update_frequency", 50);
		if (ts < 5)
		{
			timer_update_frequency = 15;
		}
		else if (ts < 15)
		{
			timer_update_frequency = 10;
		}
		else if (ts < 25)
		{
			timer_update_frequency = 7;
		}
		else if (ts < 35)
		{
			timer_update_frequency = 5;
		}
		else if (ts < 45)
		{
			timer_update_frequency = 4;
		}
		else if (ts < 55)
		{
			timer_update_frequency = 3;
		}
		else if (ts < 75)
		{
			timer_update_frequency = 2;
		}
		else
		{
			timer_update_frequency = 1;
		}
		// The stored default here is false, unlike the constructor's true, so a device with no
		// saved setting ends up with sounds off after loading.
		use_sounds = sp.getBoolean("sl_pref_use_sounds", false);
	}
}
