package com.belbevan.sling;

import android.net.Uri;

import com.belbevan.charcol.ch_date;
import com.belbevan.charcol.ch_utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.apache.http.HttpEntity;

/**
 * Class to hold an analytics data submission to be sent off
 *
 */
public class sl_analytic_data {
	
	// //////////////////////////////////////////////////////////////
	// Types
	// //////////////////////////////////////////////////////////////

	public static final int DONT_REPORT = -1 ;
	/**
	 * These follow the -1/0/1 convention of submit_update_user: -1 fields are left out of the URL,
	 * and sounds_installed 1 and 0 are sent as t and f.
	 */
	public static final int REPORT_FALSE = 0 ;
	public static final int REPORT_TRUE = 1 ;
	
	// //////////////////////////////////////////////////////////////
	// Constants
	// //////////////////////////////////////////////////////////////

	public static final int TYPE_CREATE_USER = 0 ;
	/**
	 * Each stored record starts with this code and read_from_stream picks the layout from it, so
	 * these values must not change.
	 */
	public static final int TYPE_UPDATE_USER = 1 ;
	public static final int TYPE_LEVEL_REPORT = 2 ;
	public static final int TYPE_TAP_ATTACK_REPORT = 3 ;
	public static final int TYPE_FULL_REFERAL_REPORT = 4 ;
	public static final int TYPE_SORTER_REPORT = 5 ;
	
	// //////////////////////////////////////////////////////////////
	// Public Variables
	// //////////////////////////////////////////////////////////////

	/**
	 * What data type is this
	 */
	public int type ;

	/**
	 * The date of a given event
	 */
	public ch_date event_date ;
	
	/**
	 * User name - if in TYPE_CREATE_USER
	 */
	public String user_name ;
	
	/**
	 * The interal user ID - anayltics one is given by the analytics server
	 */
	public int user_internal_id ;
	
	/**
	 * The software version this is reporting from
	 */
	public int version ;
	
	/**
	 * Where or not this user has any sounds installed
	 */
	public int sounds_installed ;
	
	/**
	 * The number of stars the user has
	 */
	public int nb_stars ;

	/**
	 * The level id this is being reported for
	 */
	public int level_id ;
	
	/**
	 * The time taken to complete the level
	 */
	public float time_taken ;
	
	/**
	 * The total number of slings
	 */
	public int nb_slings ;
	
	/**
	 * Total number of gates completed :p
	 */
	public int nb_gates ;
	
	/**
	 * The number of times the user died
	 */
	public int nb_deaths ;
	
	/**
	 * Score for Sorter/Topple Attack Mode
	 */
	public int score ;
	
	/**
	 * The total a streak the user has for toppe attack/sorter	 */
	public int streak ;
	
	/**
	 * Some identification of why the user died in sorter mode
	 */
	public int death_cause ;
	
	// //////////////////////////////////////////////////////////////
	// Private Variables
	// //////////////////////////////////////////////////////////////

	/**
	 * Local reference to the global
	 */
	private sl_global global ;

	// //////////////////////////////////////////////////////////////
	// Public Static Methods
	// //////////////////////////////////////////////////////////////

	/**
	 * Submit a request to create a user to the server
	 * @param user_name The users name (i.e. random two word name)
	 * @param date A date record for when this action was taken
	 * @return The id created to the user on the server, or <0 if there was a problem
	 */
	static public int submit_create_user( String user_name,ch_date date ) {
		
		// Returns the parsed id on success. Returns -1 for no response or unavailable content, -2
		// if the stream can't be opened, and -3 if the body can't be read or parsed.
		int result ;
		
		HttpEntity response ;
		
		// Spaces in the name become underscores before URI encoding, e.g. "Red Fox" is sent as
		// user_name=Red_Fox.
		String url ;
		
		//Create the url
		url = "http://analytics.example/CREATE_USER.php?" ;
		//Add in the user name
		url += "user_name=" + Uri.encode( user_name.replace( " ","_" ) ) ;
		
		//Add the date if we have it
		if ( date != null ) {
			// The date is optional; without it the query holds only user_name.
			url += "&date=" + date.get_mysql_formatted_date( ) ;
		}
				
		//Now send the request and collect the response
		response = ch_utils.http_post( url ) ;

		//Default the result
		result = -1 ;
		
		//No response from the server
		if ( response == null ) {
			return( result ) ;
		}
		
		InputStream is ;
		
		// -3 is set only after getContent succeeds, so any later read or parse failure reports -3.
		try {
			is = response.getContent() ;
			
			//Any problem reading the content from here on
			result = -3 ;
		} catch ( IllegalStateException e ) {
			//Couldn't get the content
			return( result ) ;
		} catch ( IOException e ) {
			//Couldn't open the stream
			return( -2 ) ;
		}
		
		//Collect the user reference id
		try {
			
			// The whole body is read in chunks of up to 65536 chars until read returns -1.
			char[] buffer = new char[ 65536 ];
			
			StringBuilder out = new StringBuilder( ) ;
		    Reader in = new InputStreamReader( is,"UTF-8" ) ;
		    int read ;
		    do {
		      read = in.read( buffer,0,buffer.length ) ;
		      if ( read>0 ) {
		        out.append( buffer,0,read ) ;
		      }
		    } while ( read>=0 );
		    
		    is.close( ) ;
		    
		    // The body must be only a decimal integer: "42" gives 42, while surrounding text or
		    // whitespace throws and leaves -3.
		    result = Integer.valueOf( out.toString( ) ) ;	    
			
		} catch ( Exception e ) {
			//Couldn't read the server response in the form it expects it in
		}
				
		return( result ) ;

	}
	
	/**
	 * Request the update of user details on the server
	 * @param analytic_user_id The id of the user on the system - returned from a create user
	 * @param version The version this was submitted from
	 * @param sounds_installed Where the sounds are installed or not
	 * @param nb_stars The number of stars the user has earned
	 * @param nb_slings The number of slings they've played
	 * @param nb_deaths The number of times the user has died
	 * @param date Date of this submission
	 * @return 1 for success, -1 if there was no response, 2 if there is no analytics user
	 */
	static public int submit_update_user( int analytic_user_id,int version,int sounds_installed,int nb_stars,int nb_slings,int nb_deaths,ch_date date ) {
		
		// Success means any non-null response; the body is never inspected.
		int result ;

		HttpEntity response ;
		
		String url ;
		
		//Check there is an analytics user
		if ( analytic_user_id == -1 ) {
			
			// 2 means nothing was sent because this user has no analytics id.
			result = 2 ;
			
		} else {
		
			//Create the url
			url = "http://analytics.example/UPDATE_USER.php?" ;
			//Add in the user id
			url += "user_id=" + analytic_user_id ;
	
			// Fields equal to -1 are omitted. For example id 7, version 3, sounds_installed 1,
			// nb_stars 10, others -1 and no date gives
			// user_id=7&version=3&sounds_installed=t&nb_stars=10.
			if ( version != DONT_REPORT ) {
				url += "&version=" + version ;
			}
			
			// sounds_installed values other than 0 and 1 add nothing.
			if ( sounds_installed == REPORT_TRUE ) {
				url += "&sounds_installed=t" ;
			}
			
			if ( sounds_installed == REPORT_FALSE ) {
				url += "&sounds_installed=f" ;
			}
	
			if ( nb_slings != DONT_REPORT ) {
				url += "&nb_slings=" + nb_slings ;
			}
			
			if ( nb_deaths != DONT_REPORT ) {
				url += "&nb_deaths=" + nb_deaths ;
			}
	
			if ( nb_stars != DONT_REPORT ) {
				url += "&nb_stars=" + nb_stars ;
			}
			
			//Add the date if we have it
			if ( date != null ) {
				url += "&date=" + date.get_mysql_formatted_date( ) ;
			}
			
			//Now send the request and collect the response
			response = ch_utils.http_post( url ) ;
	
			//If we got a response this worked
			if ( response != null ) {
				
				result = 1 ;
				
			} else {
				
				//If we didn't get a response then this didn't work
				result = -1 ;
				
			}
		
		}
	
		return( result ) ;

	}

	/**
	 * Send a level completion report to the server
	 * @param analytic_user_id The id of the user on the system - returned from a create user
	 * @param level_id The id of the level completed
	 * @param time_taken the total time taken to complete the level
	 * @param nb_slings the total number of slings needed to complete the level
	 * @param nb_gates the total number of gates completed
	 * @param nb_deaths the total number of times the die to complete the level
	 * @param date Date of this submission
	 * @return 1 for success (or no date), -1 if there was a problem
	 */
	static public int submit_level_report( int analytic_user_id,int level_id,float time_taken,int nb_slings,int nb_gates,int nb_deaths,ch_date date ) {
		
		int result ;

		HttpEntity response ;
		
		String url ;
		
		// A null date sends nothing but still returns 1. Otherwise every field is always included,
		// and time uses Java float formatting, e.g. 12.5 becomes time=12.5.
		if ( date == null ) {
			
			result = 1 ;
			
		} else {
		
			//Create the url
			url = "http://analytics.example/LEVEL_REPORT.php?" ;
			//Add in the report data
			url +=
				"user_id=" + analytic_user_id + "&" +
				"level_id=" + level_id + "&" +
				"time=" + time_taken + "&" +
				"nb_slings=" + nb_slings + "&" +
				"nb_gates=" + nb_gates + "&" +
				"nb_deaths=" + nb_deaths + "&" +
				"date=" + date.get_mysql_formatted_date( ) ;
				
			//Now send the request and collect the response
			response = ch_utils.http_post( url ) ;
	
			//If we got a response this worked
			if ( response != null ) {
				
				result = 1 ;
				
			} else {
				
				//If we didn't get a response then this didn't work
				result = -1 ;
				
			}
		
		}
	
		return( result ) ;

	}

	/**
	 * Send a score and streak report for the Topple Attack Mode
	 * @param analytic_user_id The user id - given by the server (or not as the case might be)
	 * @param score The final score the user got (the number they hit)
	 * @param streak The highest streak of hits the user got
	 * @param time The length of time the user went for 
	 * @param date The datetime of the creation of this record
	 * @return -1 for any failure and 1 for a success
	 */
	static public int submit_tap_attack_report( int analytic_user_id,int score,int streak,float time,ch_date date ) {
		
		int result ;

		HttpEntity response ;
		
		String url ;
		
		// As with level reports, a null date skips the request and returns 1; a user id of -1 is
		// still sent as user_id=-1.
		if ( date == null ) {
			
			result = 1 ;
			
		} else {
		
			//Create the url
			url = "http://analytics.example/TAP_ATTACK_REPORT.php?" ;
			//Add in the report data
			url +=
				"user_id=" + analytic_user_id + "&" +
				"score=" + score + "&" +
				"streak=" + streak + "&" +
				"time=" + time + "&" +
				"date=" + date.get_mysql_formatted_date( ) ;
				
			//Now send the request and collect the response
			response = ch_utils.http_post( url ) ;
	
			//If we got a response this worked
			if ( response != null ) {
				
				result = 1 ;
				
			} else {
				
				//If we didn't get a response then this didn't work
				result = -1 ;
				
			}
		
		}
	
		return( result ) ;

	}
	
	/**
	 * Send a sorter report to the server
	 * @param analytic_user_id The id of the user - given by the server if we even have it
	 * @param level The level reached
	 * @param death_cause How the player died
	 * @param date The date this report is sending
	 * @return >0 for OK <0 problem
	 */
	static public int submit_sorter_report( int analytic_user_id,int level,int death_cause,ch_date date ) {
		
		int result ;

		HttpEntity response ;
		
		String url ;
		
		// A null date skips the request and returns 1.
		if ( date == null ) {
			
			result = 1 ;
			
		} else {
		
			//Create the url
			url = "http://analytics.example/SORTER_REPORT.php?" ;
			//Add in the report data
			url +=
				"user_id=" + analytic_user_id + "&" +
				"level=" + level + "&" +
				"death_cause=" + death_cause + "&" +
				"date=" + date.get_mysql_formatted_date( ) ;
				
			//Now send the request and collect the response
			response = ch_utils.http_post( url ) ;
	
			//If we got a response this worked
			if ( response != null ) {
				
				result = 1 ;
				
			} else {
				
				//If we didn't get a response then this didn't work
				result = -1 ;
				
			}
		
		}
	
		return( result ) ;

	}
	
	
	/**
	 * Place the report for a user who clicked the link from the free version to the full version
	 * @param analytic_user_id The analytics id for this user from the server
	 * @param date The date this record was created
	 * @return 1 for success <1 for a problem
	 */
	static public int submit_full_referal_report( int analytic_user_id,ch_date date ) {
		
		int result ;

		HttpEntity response ;
		
		String url ;
		
		// A null date skips the request and returns 1.
		if ( date == null ) {
			
			result = 1 ;
			
		} else {
		
			//Create the url
			url = "http://analytics.example/FULL_REFERAL.php?" ;
			//Add in the report data
			url +=
				"user_id=" + analytic_user_id + "&" +
				"date=" + date.get_mysql_formatted_date( ) ;
				
			//Now send the request and collect the response
			response = ch_utils.http_post( url ) ;
	
			//If we got a response this worked
			if ( response != null ) {
				
				result = 1 ;
				
			} else {
				
				//If we didn't get a response then this didn't work
				result = -1 ;
				
			}
		
		}
	
		return( result ) ;

	}
	
	
	// //////////////////////////////////////////////////////////////
	// Public Methods
	// //////////////////////////////////////////////////////////////

	/**
	 * constructor, default all the variables, etc...
	 */
	public sl_analytic_data( sl_global g ) {
		
		// type -1 matches no type code, so submit returns -10 until a type is set.
		global = g ;
		
		type = -1 ;
		event_date = new ch_date( ) ;
		
	}
		
	/**
	 * Submit the request to the database
	 * @return The result of the submission - the new user id for a create user
	 */
	public int submit( ) {
		
		// Create-user stores a result of 0 or more as the analytics id of the internal user found
		// by name. Negative results leave the stored ids untouched, and unknown types return -10.
		int result ;
		int user_analytics_id ;

		if ( type == TYPE_CREATE_USER ) {
			
			result = submit_create_user( user_name,event_date ) ;
			
			if ( result >= 0 ) {
				
				global.save_manager.id_manager.set_analytics_id( result,
						global.save_manager.id_manager.get_user_internal_id( user_name ) ) ;
				
			}
			
			
		} else if ( type == TYPE_UPDATE_USER ) {

			user_analytics_id = global.save_manager.id_manager.get_user_analytics_id( user_internal_id ) ;
			
			result = submit_update_user( user_analytics_id,version,sounds_installed,nb_stars,nb_slings,nb_deaths,event_date ) ;
			
		} else if ( type == TYPE_LEVEL_REPORT ) {

			user_analytics_id = global.save_manager.id_manager.get_user_analytics_id( user_internal_id ) ;
			
			result = submit_level_report( user_analytics_id,level_id,time_taken,nb_slings,nb_gates,nb_deaths,event_date ) ;
			
		} else if ( type == TYPE_TAP_ATTACK_REPORT ) {
			
			// -1 is sent when no user is loaded; the update and level branches look the id up
			// without checking user_loaded.
			user_analytics_id = -1 ;
			
			if ( global.save_manager.user_loaded ) {
			
				user_analytics_id = global.save_manager.id_manager.get_user_analytics_id( user_internal_id ) ;
				
			}
			
			result = submit_tap_attack_report( user_analytics_id,score,streak,time_taken,event_date ) ;
			
		} else if ( type == TYPE_SORTER_REPORT ) {

			user_analytics_id = -1 ;

			if ( global.save_manager.user_loaded ) {
				
				user_analytics_id = global.save_manager.id_manager.get_user_analytics_id( user_internal_id ) ;
				
			}
			
			// The record's score field is what is sent as the level argument.
			result = submit_sorter_report( user_analytics_id,score,death_cause,event_date ) ;
			
		} else if ( type == TYPE_FULL_REFERAL_REPORT ) {
			
			user_analytics_id = -1 ;
			
			if ( global.save_manager.user_loaded ) {
			
				user_analytics_id = global.save_manager.id_manager.get_user_analytics_id( user_internal_id ) ;
				
			}
			
			result = submit_full_referal_report( user_analytics_id,event_date ) ;
			
		} else {
			
			result = -10 ;
			
		}
				
		return( result ) ;
		
	}
	
	/**
	 * Read packed data from a stream and populate this record from it
	 * @param ds Stream to read from
	 * @return true for success
	 */
	public boolean read_from_stream( DataInputStream ds,int file_version ) {
		
		boolean result ;
		
		int str_length ;
		char[] cstring ;
		
		if ( ds == null ) {
			result = false ;
		} else {
			result = false ;
			try {
				if ( file_version == sl_game_analytics.FILE_VERSION_1 ) {
					
					type = ds.readInt( ) ;
					
					if ( type == TYPE_CREATE_USER ) {

						// The name is read into a fixed 256-char buffer, so the stored length must
						// fit in it. A length of 0 or less leaves user_name unchanged.
						cstring = new char[ 256 ] ;
						str_length = ds.readInt( ) ;
						if ( str_length > 0 ) {
							for ( int j = 0;j < str_length;j++ ) {
								cstring[ j ] = ds.readChar( ) ;
							}
							user_name = new String( cstring,0,str_length ) ;
						}
						
						user_internal_id = ds.readInt( ) ;
						event_date.read_from_stream( ds ) ;

					}
					
					if ( type == TYPE_UPDATE_USER ) {

						
						user_internal_id = ds.readInt( ) ;
						version = ds.readInt( ) ;
						sounds_installed = ds.readInt( ) ;
						nb_stars = ds.readInt( ) ;
						nb_slings = ds.readInt( ) ;
						// Stored in update records even though submit_update_user does not send
						// it.
						nb_gates = ds.readInt( ) ;
						nb_deaths = ds.readInt( ) ;
						
						event_date.read_from_stream( ds ) ;
						
					}
					
					if ( type == TYPE_LEVEL_REPORT ) {
					
						user_internal_id = ds.readInt( ) ;					
						level_id = ds.readInt( ) ;						
						time_taken = ds.readFloat( ) ;
						nb_slings = ds.readInt( ) ;
						nb_gates = ds.readInt( ) ;
						nb_deaths = ds.readInt( ) ;						
						
						event_date.read_from_stream( ds ) ;

					}
					
					if ( type == TYPE_TAP_ATTACK_REPORT ) {
						
						user_internal_id = ds.readInt( ) ;					
						time_taken = ds.readFloat( ) ;
						score = ds.readInt( ) ;
						streak = ds.readInt( ) ;
												
						event_date.read_from_stream( ds ) ;
						
					}
					
					if ( type == TYPE_SORTER_REPORT ) {
						
						user_internal_id = ds.readInt( ) ;					
						score = ds.readInt( ) ;
						death_cause = ds.readInt( ) ;
												
						event_date.read_from_stream( ds ) ;
						
					}
					
					if ( type == TYPE_FULL_REFERAL_REPORT ) {
						
						user_internal_id = ds.readInt( ) ;					
						
						event_date.read_from_stream( ds ) ;
						
					}
					
				}
				
				result = true ;
			} catch ( EOFException e ) {
				
			} catch ( IOException e ) {
				
			}
		}
		return result ;
	}
	
	
	/**
	 * Write the packed data for this record out to a stream
	 * @param ds The stream to write to
	 */
	public void write_to_stream( DataOutputStream ds  ) {

		// Writes the same per-type layout read_from_stream expects. The name is written as an int
		// length and then 2 bytes per char, e.g. "ab" takes 4 + 4 bytes. IO errors are swallowed
		// and can leave a partial record, and a null stream writes nothing.
		int str_length ;
		
		if ( ds != null ) {
			//MAYBE - check for max str_length being too long - dangerous part here....
			try {

				// The type goes first because the reader chooses the layout from it.
				ds.writeInt( type ) ;
				
				if ( type == TYPE_CREATE_USER ) {
					
					str_length = user_name.length( ) ;
					ds.writeInt( user_name.length( ) ) ;
					for ( int j = 0;j < str_length;j++ ) {
						ds.writeChar( user_name.charAt( j ) ) ;
					}					
					
					ds.writeInt( user_internal_id ) ;
					
					event_date.write_to_stream( ds ) ;
					
				}
				
				if ( type == TYPE_UPDATE_USER ) {
					
					ds.writeInt( user_internal_id ) ;
					ds.writeInt( version ) ;
					ds.writeInt( sounds_installed ) ;
					ds.writeInt( nb_stars ) ;
					ds.writeInt( nb_slings ) ;
					ds.writeInt( nb_gates ) ;
					ds.writeInt( nb_deaths ) ;
					
					event_date.write_to_stream( ds ) ;
					
				}
				
				if ( type == TYPE_LEVEL_REPORT ) {
					
					ds.writeInt( user_internal_id ) ;					
					ds.writeInt( level_id ) ;
					ds.writeFloat( time_taken ) ;
					ds.writeInt( nb_slings ) ;
					ds.writeInt( nb_gates ) ;
					ds.writeInt( nb_deaths ) ;
					
					event_date.write_to_stream( ds ) ;
					
				}
				
				if ( type == TYPE_TAP_ATTACK_REPORT ) {
					
					ds.writeInt( user_internal_id ) ;					
					ds.writeFloat( time_taken ) ;
					ds.writeInt( score ) ;
					ds.writeInt( streak ) ;
								
					event_date.write_to_stream( ds ) ;
					
				}
				
				if ( type == TYPE_SORTER_REPORT ) {
					
					ds.writeInt( user_internal_id ) ;					
					ds.writeInt( score ) ;
					ds.writeInt( death_cause ) ;
								
					event_date.write_to_stream( ds ) ;
					
				}
				
				if ( type == TYPE_FULL_REFERAL_REPORT ) {
					
					ds.writeInt( user_internal_id ) ;
								
					event_date.write_to_stream( ds ) ;
					
				}
				

				
			} catch ( IOException e ) {
				//Couldn't write to the stream
			}
		}

	}
	
}
