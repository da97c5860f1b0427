package com.belbevan.sling;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Maps user names to internal ids and keeps the table in "user_ids.dat" in the app's private files
 * directory.
 */
public class sl_user_id_manager {
	
	/**
	 * Holds exactly nb_user_ids entries; it is null only while the count is 0, so loops bounded by
	 * nb_user_ids never touch it then.
	 */
	sl_user_id_pair[] user_ids;
	private int nb_user_ids;
	private int unique_internal_id_counter;
	private sl_global global;
	
	public sl_user_id_manager(sl_global g) {
		global = g;
		user_ids = null;
		nb_user_ids = 0;
		unique_internal_id_counter = 0;
	}

	public void load_id_data() {
		final File f = new File(global.activity.getFilesDir(), "user_ids.dat");
		// On first run an empty table (counter 0, no users) is written so later loads find a file.
		if (!f.exists()) {
			// id data doesn't yet exist, create a new file
			user_ids = null;
			nb_user_ids = 0;
			save_id_data();
			return;
		}

		FileInputStream fis;
		try {
			fis = global.activity.openFileInput("user_ids.dat");
		} catch (FileNotFoundException e) {
			return;
		}

		final DataInputStream ds = new DataInputStream(fis);

		try {
			read_user_id_data_from_stream(ds);
			fis.close();
		} catch (IOException e) {
		}
	}
	
	public void save_id_data() {
		FileOutputStream fos;
		try {
			// The old file is deleted first so the new data replaces it rather than following it.
			global.activity.deleteFile("user_ids.dat");
			fos = global.activity.openFileOutput("user_ids.dat",
					Context.MODE_PRIVATE);
		} catch (FileNotFoundException e) {
			return;
		}

		final DataOutputStream ds = new DataOutputStream(fos);
		try {
			write_user_id_data_to_stream(ds);
			fos.close();
		} catch (IOException e) {
		}
	}

	private void read_user_id_data_from_stream(DataInputStream ds) {
		try {
			// File layout is counter, count, then each pair; this order must match
			// write_user_id_data_to_stream.
			unique_internal_id_counter = ds.readInt();
			nb_user_ids = ds.readInt();
			user_ids = new sl_user_id_pair[nb_user_ids];
			for (int i = 0; i < nb_user_ids; i++) {
				user_ids[i] = new sl_user_id_pair();
				user_ids[i].read_from_stream(ds);
			}
		} catch (IOException e) {
		}
	}
	
	private void write_user_id_data_to_stream(DataOutputStream ds) {
		try {
			ds.writeInt(unique_internal_id_counter);
			ds.writeInt(nb_user_ids);
			for (int i = 0; i < nb_user_ids; i++) {
				user_ids[i].write_to_stream(ds);
			}
		} catch (IOException e) {
		}
	}
	
	/**
	 * Returns the value before incrementing: the first call gives 0, the next 1. The counter only
	 * grows and is saved with the table, so ids are not handed out twice.
	 */
	private int get_new_user_internal_id() {
		unique_internal_id_counter += 1;
		return unique_internal_id_counter-1;
	}
	
	public int get_user_internal_id(String username) {
		// Searches pre_existing users for the specified user name.
		// If one is found, the corresponding internal id will be returned.
		// If a new name is supplied a new internal id will be generated and will
		// be returned.
		for (int i=0; i<nb_user_ids; i++) {
			if (user_ids[i].name.equals(username)) {
				// found a pre_existing user ID match
				return user_ids[i].internal_id;
			}
		}
		
		// no match found for the user name, so lets create a new one
		sl_user_id_pair[] temp = new sl_user_id_pair[nb_user_ids+1];
		for (int i=0; i<nb_user_ids; i++) {
			temp[i] = user_ids[i];
		}
		temp[nb_user_ids] = new sl_user_id_pair();
		temp[nb_user_ids].name = new String(username);
		temp[nb_user_ids].internal_id = get_new_user_internal_id();
		user_ids = temp;
		nb_user_ids += 1;
		// Saved at once so the new id and the advanced counter survive a restart.
		save_id_data();
		
		// report the new user to the game analytics
		global.game_analytics.add_create_user(user_ids[nb_user_ids-1].internal_id);
		
		return user_ids[nb_user_ids-1].internal_id;
	}
	
    public int get_user_analytics_id(int user_internal_id) {
            for (int i=0; i<nb_user_ids; i++) {
                    if (user_ids[i].internal_id == user_internal_id) {
                            // found a pre_existing user ID match
                            return user_ids[i].analytics_id;
                    }
            }

            // -1 when no user has that internal id; it is also the analytics id of a user that has
            // not had one set.
            return -1;
    }

    /**
     * An unknown internal id changes nothing and triggers no save.
     */
    public void set_analytics_id(int user_analytics_id, int user_internal_id) {
            for (int i=0; i<nb_user_ids; i++) {
                    if (user_ids[i].internal_id == user_internal_id) {
                            // found a pre_existing user ID match
                            user_ids[i].analytics_id = user_analytics_id;
                            save_id_data();
                            return;
                    }
            }
    }

    public String get_name(int internal_user_id) {
        for (int i=0; i<nb_user_ids; i++) {
                if (user_ids[i].internal_id == internal_user_id) {
                        // found a pre_existing user ID match
                        return new String(user_ids[i].name);
                }
        }

        // Empty string when no user has that internal id.
        return "";
}
}
