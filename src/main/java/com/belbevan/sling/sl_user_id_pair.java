/*
 * Holds one user's name with its internal and analytics ids, and reads or writes it as three ints
 * followed by the name's UTF-16 chars.
 */
package com.belbevan.sling;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class sl_user_id_pair {
	String name;
	int internal_id;
	int analytics_id;
	
	public sl_user_id_pair() {
		name = "";
		internal_id = -1; 
		analytics_id = -1;
	}
	
	public void read_from_stream(DataInputStream ds) {
		try {
			internal_id = ds.readInt();
			analytics_id = ds.readInt();
			final char cstring[] = new char[256];	
			// The length comes after both ids; a length of zero leaves name as "". Storing "ab"
			// takes 4 + 4 + 4 + 2 * 2 = 16 bytes.
			final int str_length = ds.readInt();
			if (str_length > 0) {
				for (int j = 0; j < str_length; j++) {
					cstring[j] = ds.readChar();
				}
				name = new String(cstring,0,str_length);
			}
		} catch (IOException e) {
		}		
	}

	public void write_to_stream(DataOutputStream ds) {
		try {
			ds.writeInt(internal_id);
			ds.writeInt(analytics_id);
			final int str_length = name.length();			
			ds.writeInt(str_length);

			for (int j = 0; j < str_length; j++) {
				ds.writeChar(name.charAt(j));
			}
		} catch (IOException e) {
		}		
	}	
}
