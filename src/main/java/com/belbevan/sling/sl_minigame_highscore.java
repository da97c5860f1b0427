/*
 * Holds one minigame highscore entry, a score and a player name, and can copy another entry and
 * write or read itself in binary form. A new entry has score -1 and a null name, which screens
 * treat as an empty slot.
 */
package com.belbevan.sling;

import com.belbevan.charcol.ch_file;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class sl_minigame_highscore {
	
int score;
String name;

//----------------------------------------------------------------------------------------------------
public sl_minigame_highscore(){
	// A score of -1 means any zero or positive score outranks this slot when the manager compares
	// scores.
	score = -1;
	name = null;
}
//----------------------------------------------------------------------------------------------------
public void set(sl_minigame_highscore other_highscore )
{
	if(other_highscore != null)
	{
		score = other_highscore.score;
		if(other_highscore.name != null)
			name = new String(other_highscore.name);
		else
			name = null;
	}
}
//----------------------------------------------------------------------------------------------------
public void write_to_stream( DataOutputStream dos ){
	if(dos != null)
	{
		try{
			dos.writeInt(score);
		}catch (IOException io_ex){}
		// The score is written before the name, and read_from_stream reads them in that same
		// order.
		ch_file.write_string_to_stream(name, dos);
	}
}
//----------------------------------------------------------------------------------------------------
public void read_from_stream( DataInputStream dis ){
	if(dis != null)
	{
		try{
			// If reading fails, the score keeps its earlier value and the code still goes on to
			// read the name.
			score = dis.readInt();
		}catch (IOException io_ex){}
		name = ch_file.read_string_from_stream( dis );
	}
}
//----------------------------------------------------------------------------------------------------
}
