/*
 * Wraps an app-private file opened for either writing or reading as Data streams, plus static
 * helpers that store a string as an int length followed by its chars. Callers open, use dos or
 * dis, then close; on a failed open the Data stream is not created, so dos or dis keeps its
 * previous value.
 */
package com.belbevan.charcol;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ch_file {
	//constants
	public static final int MODE_NORMAL = Context.MODE_PRIVATE;
	public static final int MODE_APPEND = Context.MODE_APPEND;
	public DataOutputStream dos; //for writing data to file
	public DataInputStream dis; //for reading data from file
	private FileInputStream fis;
	private FileOutputStream fos;

	//constructor
	public ch_file() {
		dos = null;
		dis = null;
		fos = null;
		fis = null;
	}
	
	//open a file for writing
	public void open_output(String file_name, int mode, ch_global global) {
		try {
			// Deleting first means even MODE_APPEND starts from an empty file.
			global.activity.deleteFile(file_name); //delete existing file before writing
			fos = global.activity.openFileOutput(file_name, mode);
		}	catch (FileNotFoundException e) {
			fos = null;
			return;
		}
		dos = new DataOutputStream(fos);
	}

	public void open_input(String file_name, int mode, ch_global global) {
		try {
			fis = global.activity.openFileInput(file_name);
		}	catch (FileNotFoundException e) {
			fis = null;
			return;
		}
		dis = new DataInputStream(fis);
	}

	public void close() {
		try { 
			// Closes the underlying file streams; dos and dis stay set.
			if (fos != null) fos.close(); 
			if (fis != null) fis.close();
		} catch (IOException e) {}
	}

	public static void write_string_to_stream(String text, DataOutputStream d) {
		int str_length;
		if (text == null) {
			str_length = 0;
		} else {
			str_length = text.length();
		}
		try {  
			// Writes the length, then each char as two bytes, e.g. "ab" takes 4 + 4 = 8 bytes;
			// null is written as length 0.
			d.writeInt(str_length);
			for (int j=0;j<str_length;j++) 
				d.writeChar(text.charAt(j));
		} catch (IOException e) {
			ch.l("IOException in write_string_to_stream(.,.)");
		}
	}
	
	public static String read_string_from_stream(DataInputStream d) {
		String s = null;
		int str_length;
		char[] cstring;
		try {
			str_length = d.readInt();
			// Length 0 reads back as null, so an empty string and null are indistinguishable after
			// a round trip; an IOException also yields null.
			if (str_length > 0) { //need to exclude null text strings
				cstring = new char[str_length];
				for (int j=0;j<str_length;j++) 
				{ cstring[j] = d.readChar(); }
				s = new String(cstring, 0, str_length);
			}
		} catch (IOException e) {
			ch.l("IOException in read_string_from_stream(.)");
		}
		return s;
	}
	
}
