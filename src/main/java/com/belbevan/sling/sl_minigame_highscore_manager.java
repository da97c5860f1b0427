/*
 * Keeps a fixed table of five highscores for one named minigame, ordered from best to worst, and
 * saves it to a file named after the minigame plus ".sls". The constructor loads any saved file,
 * and try_add_new_score() inserts a qualifying score, shifts lower entries down and saves straight
 * away. The file holds a version int and a count int, followed by each entry's own score and name.
 */
package com.belbevan.sling;

import com.belbevan.charcol.ch_file;

import java.io.IOException;

public class sl_minigame_highscore_manager {

sl_global global;

sl_minigame_highscore[] highscores;
private int nb_highscores;
private String minigame_name;

//----------------------------------------------------------------------------------------------------
public sl_minigame_highscore_manager(String name_of_minigame, sl_global game){
	global = game;
	nb_highscores = 5;
	highscores = new sl_minigame_highscore[nb_highscores];
	minigame_name = new String(name_of_minigame);
	
	// Make highscores
	//  there's are a fixed number
	for(int i=0; i<nb_highscores; i++){
		highscores[i] = new sl_minigame_highscore();
	}
	// Load file info if there is any
	load_from_file();
	
}
//----------------------------------------------------------------------------------------------------
public int try_add_new_score( sl_minigame_highscore new_score ){
	// Sees which highscore it would be
	// if > a score, then put above it
	int id;
	int id2;
	id = -1;
	// Scanning from the bottom up leaves id at the highest slot the new score beats; with scores
	// 100, 80, 60, -1, -1 and a new 70, id ends at 2. A tie does not count as beating, so a new
	// equal score goes below the old one.
	for(int i=nb_highscores-1 ; i>=0 ; i--){
		if(new_score.score > highscores[i].score)
			id = i;
	}
	// If we need to add this new score then
	if(id != -1){
		// Entries from id downward each move one slot lower, and the last entry drops off; in the
		// example, slot 4 takes slot 3's entry and slot 3 takes slot 2's, then slot 2 gets the 70.
		for(id2 = nb_highscores - 1; id2>=id+1; id2--){
			highscores[id2].set(highscores[id2-1]);
		}
		highscores[id].set(new_score);
		save_to_file();
		return(id);
	}
	return(id);
}
//----------------------------------------------------------------------------------------------------
public void save_to_file(){
	ch_file file;
	file = new ch_file();
	file.open_output(minigame_name+".sls",ch_file.MODE_NORMAL,global);
	if(file.dos != null)
	{
		try{
			// Writes a 0 version and the slot count ahead of the entries, which load_from_file
			// reads past.
			file.dos.writeInt(0);  // Version
			file.dos.writeInt(nb_highscores);
			for(int i=0; i<nb_highscores; i++)
				highscores[i].write_to_stream(file.dos);
		}catch( IOException io_ex){
			
		}
	}
	file.close();
}
//----------------------------------------------------------------------------------------------------
public void load_from_file(){
	ch_file file = new ch_file();
	file.open_input(minigame_name+".sls",ch_file.MODE_NORMAL,global);
	if(file.dis != null)
	{
		try{
			file.dis.readInt(); // version
			// The stored count is read but not used; the loop fills this manager's own five slots
			// in order.
			file.dis.readInt(); // nb highscores
			for(int i=0; i<nb_highscores; i++)
				highscores[i].read_from_stream(file.dis);
		}catch (IOException io_ex){
			
		}
	}
	file.close();
}
//----------------------------------------------------------------------------------------------------

}
