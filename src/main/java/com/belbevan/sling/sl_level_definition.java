/*
 * Holds one level's layout in fixed-size pools of platforms, gravity fields, gates and handles,
 * with a count per pool that marks how many leading slots are live. The editor-style add and
 * remove methods change those counts and reuse the pooled objects rather than allocating new ones.
 * The load methods fill the same pools from a custom level on external storage or from a built-in
 * asset, through read_from_file. Once save_data is attached, update_stars turns the saved records
 * into the four star flags that get_nb_stars counts.
 */
package com.belbevan.sling;

import android.os.Environment;

import com.belbevan.charcol.ch_math;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Each array slot is allocated once in the constructor and kept for the object's lifetime, so only
 * the nb_* counts decide which entries belong to the level.
 */
public class sl_level_definition {
	//----------------------------------------------------------------------------------------
	public static final int MAX_PLATFORMS = 200;
	public static final int MAX_GRAVITY_FIELDS = 100;
	public static final int MAX_GATES = 200;
	public static final int MAX_HANDLES = 200;
	public static final int MAX_GEMS = 200;
	//----------------------------------------------------------------------------------------
	public sl_level_setup_definition level_setup;
	//----------------------------------------------------------------------------------------
	public int nb_platforms;
	/**
	 * Only indices 0 to nb_platforms - 1 are live, and slots past the count keep whatever values
	 * they last held.
	 */
	public sl_platform_definition [] platform_definitions;
	public int nb_gravity_fields;
	public sl_gravity_field_definition [] gravity_field_definitions;
	public int nb_gates;
	public sl_gate_definition [] gate_definitions;
	public int nb_handles;
	public sl_handle_definition [] handle_definitions;
	//----------------------------------------------------------------------------------------
	public String level_id;
	//----------------------------------------------------------------------------------------
	public sl_level_save save_data;
	//----------------------------------------------------------------------------------------
	// Complete level, beat by time, beat by sling, collect all silver gates
	public boolean star_completed;
	public boolean star_time;
	public boolean star_sling;
	public boolean star_gates;
	//----------------------------------------------------------------------------------------
	public int unique_id_number;
    //----------------------------------------------------------------------------------------
	// Construction
	//----------------------------------------------------------------------------------------
	public sl_level_definition () {
		// level_setup must exist before clear_setup runs, because clear_setup writes into its
		// fields.
		level_setup = new sl_level_setup_definition ();
		//------------------------------------
		platform_definitions = new sl_platform_definition [MAX_PLATFORMS];
		for (int i = 0; i < MAX_PLATFORMS; i++) {
			platform_definitions[i] = new sl_platform_definition ();
		}
		gravity_field_definitions = new sl_gravity_field_definition [MAX_GRAVITY_FIELDS];
		for (int i = 0; i < MAX_GRAVITY_FIELDS; i++) {
			gravity_field_definitions[i] = new sl_gravity_field_definition ();
		}
		gate_definitions = new sl_gate_definition [MAX_GATES];
		for (int i = 0; i < MAX_GATES; i++) {
			gate_definitions[i] = new sl_gate_definition ();
		}
		handle_definitions = new sl_handle_definition [MAX_HANDLES];
		for (int i = 0; i < MAX_HANDLES; i++) {
			handle_definitions[i] = new sl_handle_definition ();
		}
		// Resets the counts and the setup defaults, but leaves the pooled objects as they are,
		// since add_* re-initialises a slot whenever it is handed out.
		clear_setup ();
		//------------------------------------
		level_id = "";
    	unique_id_number = -1;
    	
    	save_data = null;
    	
    	star_completed = false;
    	star_time = false;
    	star_sling = false;
    	star_gates = false;
	}
	
	/**
	 * Empties the level by zeroing the counts rather than freeing slots, so a later add reuses the
	 * same objects.
	 */
	public void clear_setup () {
		//------------------------------------
		nb_platforms = 0;
		nb_gravity_fields = 0;
		nb_gates = 0;
		nb_handles = 0;
		//------------------------------------
		level_setup.level_dim.x = 200.0f;
		level_setup.level_dim.y = 200.0f;
		level_setup.ball_start_pos.x = 100.0f;
		level_setup.ball_start_pos.y = 100.0f;
		level_setup.silver_gate_star = 0;
		level_setup.time_star = 0.0f;
		level_setup.slings_star = 0;
		//------------------------------------
		level_id = "";
	}
	//----------------------------------------------------------------------------------------
	// Add, remove fields
	//----------------------------------------------------------------------------------------
	public sl_platform_definition add_platform () {
		// When the pool is full this returns null instead of growing, so callers must check the
		// result.
		if (nb_platforms < MAX_PLATFORMS) {
			// The count is bumped first, so the new element sits at nb_platforms - 1, and its slot
			// is reset to defaults because it may hold data from an earlier use.
			nb_platforms++;
			platform_definitions [nb_platforms - 1].type = sl_platform_definition.PLATFORM_REGULAR;
			platform_definitions [nb_platforms - 1].pos.set (0.0f, 0.0f);
			platform_definitions [nb_platforms - 1].length = 100.0f;
			platform_definitions [nb_platforms - 1].angle = 0.0f;
			platform_definitions [nb_platforms - 1].bounce_mode = sl_platform_definition.BOUNCE_NORMAL;
			platform_definitions [nb_platforms - 1].bounce_speed = 10.0f;
			return platform_definitions [nb_platforms - 1];
		} else {
			return null;
		}
	}

	public sl_gravity_field_definition add_gravity_field () {
		if (nb_gravity_fields < MAX_GRAVITY_FIELDS) {
			nb_gravity_fields++;
			gravity_field_definitions [nb_gravity_fields - 1].shape = sl_gravity_field_definition.SHAPE_RECTANGLE;
			gravity_field_definitions [nb_gravity_fields - 1].pos.set (0.0f, 0.0f);
			gravity_field_definitions [nb_gravity_fields - 1].dim.set (100.0f, 100.0f);
			gravity_field_definitions [nb_gravity_fields - 1].direction_mode = sl_gravity_field_definition.DIRECTION_DOWN;
			gravity_field_definitions [nb_gravity_fields - 1].strength = 0.4f;
			gravity_field_definitions [nb_gravity_fields - 1].radius = 100.0f;
			return gravity_field_definitions [nb_gravity_fields - 1];
		} else {
			return null;
		}
	}

	public sl_gate_definition add_gate () {
		if (nb_gates < MAX_GATES) {
			nb_gates++;
			gate_definitions [nb_gates - 1].gate_type = sl_gate_definition.GATE_FINISH;
			gate_definitions [nb_gates - 1].pos.set (0.0f, 0.0f);
			gate_definitions [nb_gates - 1].length = 100.0f;
			gate_definitions [nb_gates - 1].angle = 0.0f;
			gate_definitions [nb_gates - 1].boost_speed = 10.0f;
			return gate_definitions [nb_gates - 1];
		} else {
			return null;
		}
	}

	/**
	 * Only the position is reset here, so any other fields of a reused handle slot keep their
	 * earlier values.
	 */
	public sl_handle_definition add_handle () {
		if (nb_handles < MAX_HANDLES) {
			nb_handles++;
			handle_definitions [nb_handles - 1].pos.set (0.0f, 0.0f);
			return handle_definitions [nb_handles - 1];
		} else {
			return null;
		}
	}

	/**
	 * Ids at or past the count are ignored, so removing from an empty pool does nothing.
	 */
	public void remove_platform (int id) {
		if (id < nb_platforms) {
			// The removed object is kept and moved to the end instead of being dropped, which
			// keeps every pool slot non-null. For example, removing id 1 of [A,B,C] gives [A,C,B]
			// with a count of 2.
			sl_platform_definition temp = platform_definitions [id];
			for (int i = id; i < nb_platforms - 1; i++) {
				platform_definitions [i] = platform_definitions [i + 1];
			}
			platform_definitions [nb_platforms - 1] = temp;
			nb_platforms--;
		}
	}

	public void remove_gravity_field (int id) {
		if (id < nb_gravity_fields) {
			sl_gravity_field_definition temp = gravity_field_definitions [id];
			for (int i = id; i < nb_gravity_fields - 1; i++) {
				gravity_field_definitions [i] = gravity_field_definitions [i + 1];
			}
			gravity_field_definitions [nb_gravity_fields - 1] = temp;
			nb_gravity_fields--;
		}
	}

	public void remove_gate (int id) {
		if (id < nb_gates) {
			sl_gate_definition temp = gate_definitions [id];
			for (int i = id; i < nb_gates - 1; i++) {
				gate_definitions [i] = gate_definitions [i + 1];
			}
			gate_definitions [nb_gates - 1] = temp;
			nb_gates--;
		}
	}

	public void remove_handle (int id) {
		if (id < nb_handles) {
			sl_handle_definition temp = handle_definitions [id];
			for (int i = id; i < nb_handles - 1; i++) {
				handle_definitions [i] = handle_definitions [i + 1];
			}
			handle_definitions [nb_handles - 1] = temp;
			nb_handles--;
		}
	}
	//----------------------------------------------------------------------------------------
	// File IO
	//----------------------------------------------------------------------------------------
	private static final int SUPPORTED_FILE_VERSION = 1;
	private static final int FILE_VERSION_ONE = 1;
	//----------------------------------------------------------------------------------------
	public void load_from_sd (String file_name) {
		String state = Environment.getExternalStorageState();
		boolean mExternalStorageAvailable;
		if (Environment.MEDIA_MOUNTED.equals(state)) {
		    mExternalStorageAvailable = true;
		} else {
		    mExternalStorageAvailable = false;
		}
		
		if (mExternalStorageAvailable) {
			File path = new File (Environment.getExternalStorageDirectory (), "Sling/Custom levels/");
			File file = new File (path, file_name + ".lev");
	
			FileInputStream in = null;
			DataInputStream fin = null;
			try {
				in = new FileInputStream (file);
				fin = new DataInputStream (in);
				try {
					// The level is cleared before reading, and that also sets level_id to "",
					// which this method never sets again.
					clear_setup ();
					read_from_file (fin);
					// A read error is swallowed, leaving the level partly filled with whatever was
					// read before the failure.
					fin.close ();
				} catch (IOException e) {
					// Something went wrong - failed to read the level.
				}
			} catch (FileNotFoundException e) {
				// Failed to open level file - do nothing.
			}
		}
	}
	//----------------------------------------------------------------------------------------
	public void load_inbuilt (int level_index, sl_global global) {
		// Built-in levels are assets whose names use a zero-padded three-digit index, so index 7
		// opens "ibs_007.lev".
		try {
			String f = new String ();
			f = "ibs_" + String.format ("%03d", level_index) + ".lev";

			DataInputStream ds = new DataInputStream (global.assets.open (f));
			// Unlike load_from_sd this does not clear first, but each count and element is
			// overwritten by the read anyway.
			read_from_file (ds);
			// level_id and unique_id_number are set only after a successful read, so on an
			// IOException both keep their previous values.
			level_id = "ibs_" + String.format ("%03d", level_index) + ".lev";
			unique_id_number = level_index;
			ds.close ();
		} catch (IOException e) {
			// Something went wrong.
		}
	}
	//----------------------------------------------------------------------------------------
	public void load_inbuilt (String asset_file_name, sl_global global) {
		// Same as the indexed overload, except that unique_id_number is left unchanged.
		try {
			DataInputStream ds = new DataInputStream (global.assets.open (asset_file_name));
			read_from_file(ds);
			level_id = new String (asset_file_name);
			ds.close ();
		} catch (IOException e) {
			// Something went wrong.
		}
	}
	//----------------------------------------------------------------------------------------
	public void read_from_file (DataInputStream fin) throws IOException {
		// The stream must hold, in this order, the setup block, then a count followed by that many
		// elements for platforms, gravity fields, gates and handles in turn.
		level_setup.read_from_file(fin);
		
		// read_count keeps each count within its pool size, so the loops below can never index
		// past the preallocated array.
		nb_platforms = read_count (fin, MAX_PLATFORMS);
		for (int i = 0; i < nb_platforms; i++) {
			platform_definitions [i].read_from_file(fin);
		}
		
		nb_gravity_fields = read_count (fin, MAX_GRAVITY_FIELDS);
		for (int i = 0; i < nb_gravity_fields; i++) {
			gravity_field_definitions [i].read_from_file(fin);
		}
		
		nb_gates = read_count (fin, MAX_GATES);
		for (int i = 0; i < nb_gates; i++) {
			gate_definitions [i].read_from_file(fin);
		}
		
		nb_handles = read_count (fin, MAX_HANDLES);
		for (int i = 0; i < nb_handles; i++) {
			handle_definitions [i].read_from_file(fin);
		}
		
		//------------------------------------
    	// Workout how many silver gates there are
    	level_setup.silver_gate_star = 0;
    	for (int i = 0; i < nb_gates; i++) {
    		if (gate_definitions [i].gate_type == sl_gate_definition.GATE_SILVER) {
    			level_setup.silver_gate_star++;
    		}
    	}
	}
	//----------------------------------------------------------------------------------------
	private static int read_count (DataInputStream fin, int max) throws IOException {
		// The raw int is passed through ch_math.int_swap_endian before it is checked, so the range
		// test applies to the converted value.
		int n = ch_math.int_swap_endian (fin.readInt ());
		// A count below zero or above the pool size makes the whole read fail, before any element
		// of that kind is read.
		if (n < 0 || n > max) {
			throw new IOException ("Invalid element count: " + n);
		}
		return n;
	}
	//----------------------------------------------------------------------------------------
	public static void delete_level_file (String file_name) {
		File path = new File (Environment.getExternalStorageDirectory (), "Sling/Custom levels/");
		File file = new File (path, file_name + ".lev");
		// The boolean results of delete here and of renameTo below are ignored, so callers get no
		// signal when either call fails.
		file.delete ();
	}
	//----------------------------------------------------------------------------------------
	public static void rename_level (String old_file_name, String new_file_name) {
		File path = new File (Environment.getExternalStorageDirectory (), "Sling/Custom levels/");
		File old_file = new File (path, old_file_name + ".lev");
		File new_file = new File (path, new_file_name + ".lev");
		old_file.renameTo (new_file);
	}
	//----------------------------------------------------------------------------------------
	public void update_stars () {
		if (save_data == null) {
			star_completed = false;
    		star_time = false;
    		star_sling = false;
    		star_gates = false;
		} else {
			if (save_data.completed) {
				star_completed = true;
			} else {
				star_completed = false;
			}
			// Time and sling stars need the best result at or below the target. For example, a
			// best time of 42.5 against a time_star of 45.0 earns the star.
			if ((save_data.best_time != -1.0f) && (save_data.best_time <= level_setup.time_star)) {
				star_time = true;
			} else {
				star_time = false;
			}
			if ((save_data.best_nb_slings != -1) && (save_data.best_nb_slings <= level_setup.slings_star)) {
				star_sling = true;
			} else {
				star_sling = false;
			}
			// The gates star needs an exact match with the silver-gate count. With 3 silver gates,
			// a best of 3 earns it and 2 does not. With no silver gates, a best of 0 also earns
			// it.
			if ((save_data.best_nb_gates != -1) && (save_data.best_nb_gates == level_setup.silver_gate_star)) {
				star_gates = true;
			} else {
				star_gates = false;
			}
		}
	}
	//----------------------------------------------------------------------------------------
	public int get_nb_stars () {
		int n = 0;
		if (star_completed) n += 1;
		if (star_gates) n += 1;
		if (star_sling) n += 1;
		if (star_time) n += 1;
		return n;
	}
}
