/*
 * Keeps game events in a local binary queue file and uploads them when the device is online. The
 * file holds a version int followed by serialised records. Each add_ method fills one record and
 * appends it by copying the whole file to a temporary file, adding the record, and renaming it
 * back. perform_submissions opens the queue for reading and a fresh temporary file for writing
 * through the shared reading_current_analytics and writing_new_analytics fields. It submits
 * records in order, copies any that were not sent into the temporary file, and swaps that file in.
 * prepare_submission_cycle must run before any read or write, and finish_submission_cycle must
 * close both files before the swap.
 */
package com.belbevan.sling;

import android.os.SystemClock;

import com.belbevan.charcol.ch_date;
import com.belbevan.charcol.ch_file;
import com.belbevan.charcol.ch_utils;

import java.io.File;
import java.io.IOException;

// CLASS IMPLEMENTATION
/*
 * TypeName Description
 * 0        Create User Data 
 * 1        Update User Data
 * 2        Level Completed
 * 3        Tap Attack Report
 * 4        Full Refer
 * 5        Sorter Report
 */

public class sl_game_analytics {

    private sl_global global;
    /**
     * Version read from the queue file's header and passed to each record read; set by both
     * append_analytic_to_file and prepare_reading_analytics_from_file.
     */
    private int current_file_version;

    public sl_game_analytics( sl_global g ) {

        global = g;
        reading_current_analytics = null;
        writing_new_analytics = null;
    }

    public void add_create_user( int internal_user_id ) {

        sl_analytic_data s = new sl_analytic_data(global);
        s.type = sl_analytic_data.TYPE_CREATE_USER;
        // Creation records carry the user's name; the other event types carry only the internal
        // id.
        s.user_name = new String( global.save_manager.id_manager.get_name( internal_user_id ) );
        s.user_internal_id = internal_user_id;
        s.event_date = new ch_date();
        append_analytic_to_file( s );

    }

    public void add_update_user( int internal_user_id, int version, int sounds_installed, int nb_stars, int nb_slings, int nb_deaths) {

        sl_analytic_data s = new sl_analytic_data(global);
        s.type = sl_analytic_data.TYPE_UPDATE_USER;
        s.user_internal_id = internal_user_id;
        s.version = version;
        s.sounds_installed = sounds_installed;
        s.nb_stars = nb_stars;
        s.nb_slings = nb_slings;
        s.nb_deaths = nb_deaths;
        s.event_date = new ch_date();
        append_analytic_to_file( s );
    }

    public void add_level_report( int internal_user_id, int level_id, float time_taken, int nb_slings, int nb_gates, int nb_deaths ) {

        sl_analytic_data s = new sl_analytic_data(global);
        s.type = sl_analytic_data.TYPE_LEVEL_REPORT;
        s.user_internal_id = internal_user_id;
        s.level_id = level_id;
        s.time_taken = time_taken;
        s.nb_slings = nb_slings;
        s.nb_gates = nb_gates;
        s.nb_deaths = nb_deaths;
        s.event_date = new ch_date();
        append_analytic_to_file( s );
    }

    public void add_tap_attack_report( int internal_user_id, int score, int streak, float time ) {

        sl_analytic_data s = new sl_analytic_data(global);
        s.type = sl_analytic_data.TYPE_TAP_ATTACK_REPORT;
        s.user_internal_id = internal_user_id;
        s.time_taken = time;
        s.score = score;
        s.streak = streak;
        s.event_date = new ch_date();
        append_analytic_to_file( s );
    }

    public void add_sorter_report( int internal_user_id, int level, int death_cause ) {

        sl_analytic_data s = new sl_analytic_data(global);
        s.type = sl_analytic_data.TYPE_SORTER_REPORT;
        s.user_internal_id = internal_user_id;
        // Sorter reports reuse the score field to hold the level.
        s.score = level;
        s.death_cause = death_cause;
        s.event_date = new ch_date();
        append_analytic_to_file( s );
    }

    public void add_full_referal_report( int internal_user_id ) {

        sl_analytic_data s = new sl_analytic_data(global);
        s.type = sl_analytic_data.TYPE_FULL_REFERAL_REPORT;
        s.user_internal_id = internal_user_id;
        s.event_date = new ch_date();
        append_analytic_to_file( s );
    }

    /**
     * Nothing happens when the device is offline, and the queue stays as it is.
     */
    public void perform_submissions( int max_time_sending_ms ) {

        if( ch_utils.is_connected_to_internet( global.activity ) ) {

            boolean active = true;
            sl_analytic_data s = null;


            prepare_submission_cycle();

            long t = SystemClock.uptimeMillis();

            while( active ) { 

                s = read_next_analytic_from_file();

                if( s == null ) {//no more
                    active = false;
                } else if( s.submit() < 0 ) {//couldnt be submitted
                    active = false;
                } else if( SystemClock.uptimeMillis() - t > max_time_sending_ms ) {//out of time
                    active = false;
                    // When time runs out the record just sent succeeded, so the next unread record
                    // is fetched and that one starts the kept remainder.
                    s = read_next_analytic_from_file(); 
                }
            }

            //save the remainder that wasnt submitted
            while( s != null ) {

                // Copies the unsent record and each later one until a read returns null.
                write_analytic_to_file( s );
                s = read_next_analytic_from_file();
            }

            // Closes both files and replaces the queue with the remainder, so records already sent
            // are dropped.
            finish_submission_cycle();

        }
    }

    void append_analytic_to_file( sl_analytic_data s ) {

        if( s != null ) {

            ch_file fi = new ch_file();
            fi.open_input( ANALYTICS_CURRENT_FILENAME, ch_file.MODE_NORMAL, global );

            ch_file fo = new ch_file();
            // Any leftover temporary file is deleted first, so the copy starts empty.
            global.activity.deleteFile( ANALYTICS_NEW_FILENAME );
            fo.open_output( ANALYTICS_NEW_FILENAME, ch_file.MODE_NORMAL, global );

            try {

               // The version header is always written first; a write failure is ignored.
               fo.dos.writeInt( FILE_VERSION_1 );
            } catch (IOException e) {

            }

            // If the queue file cannot be opened, the new file holds only the header and the new
            // record.
            if( fi.dis != null ) {
            	
            try {

                current_file_version = fi.dis.readInt();
            } catch (IOException e) {

                // A header that cannot be read is treated as version 1.
                current_file_version = FILE_VERSION_1;//just a default
			}

				sl_analytic_data ad = new sl_analytic_data(global);    
                while( true ) {

                    // Copies every existing record until read_from_stream reports that none is
                    // left.
                    if( ad.read_from_stream( fi.dis, current_file_version ) == false ) break;
                    ad.write_to_stream( fo.dos );
                }
            }

            // The new record is always written last, keeping the queue oldest first.
            s.write_to_stream( fo.dos );

            fi.close();
            fo.close();

            // Removes the old queue and renames the temporary file into its place.
            global.activity.deleteFile( ANALYTICS_CURRENT_FILENAME );
            File temp_name = new File( global.activity.getFilesDir(), ANALYTICS_NEW_FILENAME );
            File proper_name = new File( global.activity.getFilesDir(), ANALYTICS_CURRENT_FILENAME );

            temp_name.renameTo( proper_name );
        }
    }

    void prepare_submission_cycle() {    

        prepare_reading_analytics_from_file();
        prepare_writing_analtyics_to_file();
    }

    void finish_submission_cycle() {    

        finish_reading_analytics_from_file();
        finish_writing_analytics_to_file();

        global.activity.deleteFile( ANALYTICS_CURRENT_FILENAME );
        File temp_name = new File( global.activity.getFilesDir(), ANALYTICS_NEW_FILENAME );
        File proper_name = new File( global.activity.getFilesDir(), ANALYTICS_CURRENT_FILENAME );
        temp_name.renameTo( proper_name );
    }

    void prepare_reading_analytics_from_file() {
    	
        reading_current_analytics = new ch_file();
        reading_current_analytics.open_input( ANALYTICS_CURRENT_FILENAME, ch_file.MODE_NORMAL, global );

        // The header must be consumed before records are read, and it sets current_file_version
        // for them.
        if( reading_current_analytics.dis != null ) {

            try {
                current_file_version = reading_current_analytics.dis.readInt();
            } catch (IOException e) {
            }
        }
    }

    void finish_reading_analytics_from_file() {

        if( reading_current_analytics != null ) {

            reading_current_analytics.close();
            reading_current_analytics = null;
        }
    }

    /**
     * Starts a fresh temporary file for the records that survive a submission cycle.
     */
    void prepare_writing_analtyics_to_file() {
    	
        global.activity.deleteFile( ANALYTICS_NEW_FILENAME );
        writing_new_analytics = new ch_file();
        writing_new_analytics.open_output( ANALYTICS_NEW_FILENAME, ch_file.MODE_NORMAL, global );

        if( writing_new_analytics != null ) {

            try {
                // Writes the same version header as append_analytic_to_file.
                writing_new_analytics.dos.writeInt( FILE_VERSION_1 );
            } catch (IOException e) {

            }
        }
    }

    void finish_writing_analytics_to_file() {

        if( writing_new_analytics != null ) {

            writing_new_analytics.close();
            writing_new_analytics = null;
        }
    }

    /**
     * Does nothing unless a cycle has opened the output stream.
     */
    void write_analytic_to_file( sl_analytic_data s ) {

        if( s != null ) {    

            if( writing_new_analytics != null ) {

                if( writing_new_analytics.dos != null ) {

                    s.write_to_stream( writing_new_analytics.dos );
                }
            }
        }
    }

    /**
     * Returns null when no queue is open, the stream is missing or the read fails; both loops in
     * perform_submissions stop on null.
     */
    sl_analytic_data read_next_analytic_from_file() {
    	
        boolean read_ok;
        sl_analytic_data s = null;

        if( reading_current_analytics != null ) {
            if( reading_current_analytics.dis != null ) {

                s = new sl_analytic_data(global);    
                read_ok = s.read_from_stream( reading_current_analytics.dis, current_file_version );

                if( read_ok == false ) {

                    s = null;
                }
            }
        }

        return s;
    }

    private static final String ANALYTICS_CURRENT_FILENAME = "analytics.dat";
    private static final String ANALYTICS_NEW_FILENAME = "analytics_new.dat";

    ch_file reading_current_analytics;
    ch_file writing_new_analytics;



    public static final int FILE_VERSION_1 = 1;



}
