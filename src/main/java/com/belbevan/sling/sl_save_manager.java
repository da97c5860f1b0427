/*
 * Keeps one user's progress (tutorial flags, death and sling totals, and per-level best results)
 * in the app's private files as the user name plus ".sav", and stores the last loaded user's name
 * in "last_user.dat". load_extra_data reads that name and passes it to load_user, which clears the
 * in-memory state, reads the file through read_save_from_stream, and only on success marks the
 * user loaded, has the level manager link the level saves and rewrites last_user.dat through
 * save_options. update_save_file writes the state back in the current format, but only while a
 * user is loaded. Every string is stored as an int length followed by that many chars.
 */
package com.belbevan.sling;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class sl_save_manager {

	/**
	 * Number of used entries; level_saves holds exactly this many, and stays null after load_user
	 * when a file lists zero levels.
	 */
	int nb_level_saves;
	sl_level_save[] level_saves;
	String current_user;
	/**
	 * -1 until load_user asks id_manager for the user's internal id.
	 */
	int current_user_id;
	String current_user_file;
	sl_global global;
	/**
	 * Gates update_save_file and decides whether save_options writes a name or leaves
	 * last_user.dat empty.
	 */
	boolean user_loaded;
	public int nb_total_deaths;
	public int nb_total_slings;
	boolean played_tutorial;
	boolean played_tap_attack_tutorial;
	sl_user_id_manager id_manager;
	
	/**
	 * Stored as the first int of a save file; version 1 files lack the tap-attack tutorial flag.
	 */
	private static final int FILE_VERSION_1 = 0;
	private static final int FILE_VERSION_2 = 1;
	private static final int FILE_VERSION_CURRENT = FILE_VERSION_2;
	
	/**
	 * Starts with no user, and loads id data at once so load_user can look up internal ids.
	 */
	public sl_save_manager(sl_global g)
	{
		global = g;
		current_user = "";
		current_user_id = -1;
		nb_level_saves = 0;
		level_saves = null;
		user_loaded = false;
		played_tutorial = false;
		id_manager = new sl_user_id_manager(global);
		id_manager.load_id_data();
	}
	
	//loads the last user, if the user should be remembered.
	public void load_extra_data()
	{
		// Nothing is loaded unless the remember-user preference is set.
		if(global.preferences_manager.remember_user)
		{
			File f = new File(global.activity.getFilesDir(), "last_user.dat");
			
			// A zero length means a blank name, so the read below loads no user.
			if( !f.exists() )//if it doesnt exist we create a blank file
			{
				FileOutputStream fos;
				
				try
				{
					fos = global.activity.openFileOutput("last_user.dat", Context.MODE_PRIVATE);
				}
				catch(FileNotFoundException e)
				{
					return;
				}
				
				DataOutputStream ds = new DataOutputStream(fos);

				try
				{
					ds.writeInt(0);  //a blank string
					ds.close();
				}
				catch(IOException e)
				{
					return;
				}
				
			}

			FileInputStream fis;
					
			try
			{
				fis = global.activity.openFileInput("last_user.dat");
			}
			catch(FileNotFoundException e)
			{
				return;
			}
					
			DataInputStream ds = new DataInputStream(fis);
					
				try
				{
					char[] cstring = new char[256];
					
					int str_length = 0;
							
					int j;
							
					// A zero length skips loading. An empty file, as save_options writes when no
					// user is loaded, makes readInt throw EOFException, which the catch below
					// ignores.
					str_length = ds.readInt();
							
					if(str_length > 0)
					{
					for(j=0; j<str_length; j++)
						cstring[j] = ds.readChar();
							
					String user = new String(cstring, 0, str_length);
					
					// load_user calls save_options, which rewrites this file with the same name.
					load_user(user);
					}
					
					fis.close();
					
					
				}
				catch(IOException e)
				{
					
				}
			
		}
		
	}

	/**
	 * Rewrites last_user.dat as the loaded user's name length and chars; with no user loaded the
	 * file is left empty.
	 */
	public void save_options()
	{
		FileOutputStream fos;
		
		try
		{
			// The old file is removed first so the new one is written from scratch.
			global.activity.deleteFile("last_user.dat");
			fos = global.activity.openFileOutput("last_user.dat", Context.MODE_PRIVATE);
		}
		catch(FileNotFoundException e)
		{
			return;
		}
		
		DataOutputStream ds = new DataOutputStream(fos);

		try 
		{
			if(user_loaded)
			{
				int str_length, j;
				str_length = current_user.length();
						
				ds.writeInt(current_user.length());
						
				for(j=0; j<str_length; j++)
				{
					ds.writeChar(current_user.charAt(j));
				}
				
			}
			
			
			fos.close();
		} 
		catch(IOException e)
		{
			
		}
	}
	
	//loads in the save data for the user.
	public boolean load_user(String user)
	{
		
		// Cleared before reading, so a failed load leaves user_loaded false and no level saves
		// from a previous user.
		nb_level_saves = 0;
		level_saves = null;
		user_loaded = false;
		
		
		current_user = new String(user);
		current_user_file = new String(user + ".sav");
		// The name and id are set even when the file below is missing, in which case false is
		// returned with no user loaded.
		current_user_id = id_manager.get_user_internal_id(user);
		
		FileInputStream fis;
		
		try
		{
			fis = global.activity.openFileInput(current_user_file);
		}
		catch(FileNotFoundException e)
		{
			return false;
			
		}
		
			
		DataInputStream ds = new DataInputStream(fis);
		
		
		try
		{
			
			
			read_save_from_stream(ds);
			
			
			
			fis.close();
		}
		catch(IOException e)
		{
			return false;
		}
		
		// Reached only after a complete read; the level manager is linked afterwards so it sees
		// the new saves, and save_options records this user as the last one.
		user_loaded = true;
		
		global.level_manager.link_level_saves();
		
		save_options();
		
		return true;
	}

	
	//update the save file.
	public void update_save_file()
	{
		// Does nothing unless a user was loaded successfully.
		if(user_loaded)
		{
			FileOutputStream fos;
			
			try
			{
				global.activity.deleteFile(current_user_file);
				fos = global.activity.openFileOutput(current_user_file, Context.MODE_PRIVATE);
			}
			catch(FileNotFoundException e)
			{
				return;
			}
			
			DataOutputStream ds = new DataOutputStream(fos);

			try 
			{
				write_save_to_stream(ds);
				
				fos.close();
			} 
			catch(IOException e)
			{
				
			}
		}
	}
	
	
	/**
	 * The first int selects the layout: 0 goes to read_as_version_1, 1 to read_as_version_2.
	 */
	private void read_save_from_stream(DataInputStream ds)throws IOException
	{
		int file_version = FILE_VERSION_1;
		
		file_version = ds.readInt();
		
		if(file_version == FILE_VERSION_1)
			read_as_version_1(ds);
		if(file_version == FILE_VERSION_2)
		read_as_version_2(ds);
	}
	
	
	/**
	 * Reads the tutorial flag, death total, sling total and level count, then per level its id
	 * string, completed flag, best time, best gates and best slings; the tap-attack flag is
	 * absent, so it is set false.
	 */
	private void read_as_version_1(DataInputStream ds)throws IOException
	{
		char[] cstring = new char[256];
		
		String s;
		
		int str_length = 0;
		int j = 0;
		
		
		played_tutorial = ds.readBoolean();
		nb_total_deaths = ds.readInt();
		nb_total_slings = ds.readInt();
		nb_level_saves = ds.readInt();
		
		if(nb_level_saves > 0)
		{
			level_saves = new sl_level_save[nb_level_saves];
			
			
			
			
			for(int i=0; i<nb_level_saves; i++)
			{
				level_saves[i] = new sl_level_save();
				
				
				str_length = ds.readInt();
				
				for(j=0; j<str_length; j++)
					cstring[j] = ds.readChar();
				
				s = new String(cstring, 0, str_length);
				level_saves[i].id = new String(s);
				
				level_saves[i].completed = ds.readBoolean();
				level_saves[i].best_time = ds.readFloat();
				level_saves[i].best_nb_gates = ds.readInt();
				level_saves[i].best_nb_slings = ds.readInt();
			}
			
		}
		played_tap_attack_tutorial = false;
	}
	
	/**
	 * Same layout as version 1, with the tap-attack tutorial flag read right after the tutorial
	 * flag.
	 */
	private void read_as_version_2(DataInputStream ds)throws IOException
	{
		char[] cstring = new char[256];
		
		String s;
		
		int str_length = 0;
		int j = 0;
		
		
		played_tutorial = ds.readBoolean();
		played_tap_attack_tutorial = ds.readBoolean();
		nb_total_deaths = ds.readInt();
		nb_total_slings = ds.readInt();
		nb_level_saves = ds.readInt();
		
		if(nb_level_saves > 0)
		{
			level_saves = new sl_level_save[nb_level_saves];
			
			
			
			
			
			for(int i=0; i<nb_level_saves; i++)
			{
				level_saves[i] = new sl_level_save();
				
				
				str_length = ds.readInt();
				
				for(j=0; j<str_length; j++)
					cstring[j] = ds.readChar();
				
				s = new String(cstring, 0, str_length);
				level_saves[i].id = new String(s);
				
				level_saves[i].completed = ds.readBoolean();
				level_saves[i].best_time = ds.readFloat();
				level_saves[i].best_nb_gates = ds.readInt();
				level_saves[i].best_nb_slings = ds.readInt();
			}
			
		}
	}
	
	/**
	 * Always writes the current version, field for field in the order read_as_version_2 reads, so
	 * every entry must have a non-null id.
	 */
	private void write_save_to_stream(DataOutputStream ds)throws IOException
	{
		int str_length = 0;
		
		int j;
		
		ds.writeInt(FILE_VERSION_CURRENT);
		
		ds.writeBoolean(played_tutorial);
		ds.writeBoolean(played_tap_attack_tutorial);
		ds.writeInt(nb_total_deaths);
		ds.writeInt(nb_total_slings);
		
		ds.writeInt(nb_level_saves);
		
		for(int i=0; i<nb_level_saves; i++)
		{
			str_length = level_saves[i].id.length();
			
			ds.writeInt(str_length);
			
			for(j=0; j<str_length; j++)
			{
				ds.writeChar(level_saves[i].id.charAt(j));
			}
				
			ds.writeBoolean(level_saves[i].completed);
			
			ds.writeFloat( level_saves[i].best_time);
			ds.writeInt( level_saves[i].best_nb_gates);
			ds.writeInt( level_saves[i].best_nb_slings);
		}
	}
	
	
	/**
	 * Finds the save with this id by linear search, or appends a new one so the next
	 * update_save_file will store it. The array grows by one each time: with 3 saves and an
	 * unknown id, a length-4 array is built, the count becomes 4 and index 3 is returned. With a
	 * null array and a count of 0 it builds a length-1 array. An empty id returns null and adds
	 * nothing.
	 */
	public sl_level_save get_level_save(String id)
	{
		if( !id.equals("") )
		{
			int i;
			for(i=0; i<nb_level_saves; i++)
			{
				if( level_saves[i].id.equals(id) )
					return level_saves[i];
			}
			
			sl_level_save[] temp = new sl_level_save[nb_level_saves + 1];
			for(i=0; i<nb_level_saves; i++)
			{
				temp[i] = level_saves[i];
			}
			
			temp[nb_level_saves] = new sl_level_save();
			
			temp[nb_level_saves].id = new String(id);
			
			level_saves = temp;
			
			nb_level_saves++;

			return level_saves[nb_level_saves-1];
		}
		
		return null;
	}
	
	
	/**
	 * Static, so it needs only a Context. Writes the current version, two false tutorial flags,
	 * zero deaths, zero slings and a zero level count, which read_as_version_2 reads back as empty
	 * progress.
	 */
	public static void create_user_file(String username, Context context)
	{
		String user = new String(username);
		String user_file = new String(user + ".sav");
		
		FileOutputStream fos;
		
		try
		{
			fos = context.openFileOutput(user_file, Context.MODE_PRIVATE);
		}
		catch(FileNotFoundException e)
		{
			return;
		}
		
		DataOutputStream ds = new DataOutputStream(fos);

		try 
		{
			
			ds.writeInt(FILE_VERSION_CURRENT);
			
			ds.writeBoolean(false);
			ds.writeBoolean(false);
			ds.writeInt(0);
			ds.writeInt(0);
			ds.writeInt(0);
			
			fos.close();
		} 
		catch(IOException e)
		{
			
		}
	}
	
}
