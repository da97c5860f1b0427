/*
 * Runs an options screen that downloads or removes two sound files and copies save files between
 * app storage and an external folder. Each click opens a chain of dialogs through show_dialog,
 * which asks create_dialog to build each one. The progress steps start a ProgressThread that does
 * the slow work off the main thread. When that work succeeds, the thread posts a Bundle flag to
 * the handler set up in onCreate. The handler then closes the current dialog, refreshes the sound
 * preferences and opens the next dialog. The worker threads fill in fields such as
 * total_file_size, use_internal_storage and the import and export counters, which the dialogs read
 * afterwards.
 */
package com.belbevan.sling.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;

import com.belbevan.charcol.ch_utils;
import com.belbevan.sling.free.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

/**
 * All dialog state lives in fields, so only one chain of dialogs is expected at a time: a new
 * progress step overwrites progress_dialog and its thread field.
 */
public class sl_preferences_activity extends PreferenceActivity
{
	/**
	 * Always equal to this; it lets anonymous listeners and ProgressDialog subclasses reach the
	 * activity, where their own this would point at the inner object.
	 */
	private sl_preferences_activity context;
	
	/**
	 * update_sound_enabled_states is the only code that enables, disables or unticks these two.
	 */
	CheckBoxPreference use_sounds;
	Preference remove_sounds;
	
	/**
	 * Whole megabytes, truncated. The size thread writes it before posting the message that leads
	 * to the download choice dialog, which reads it.
	 */
	private int total_file_size;
	/**
	 * Set by a button of the download choice dialog just before the download dialog is built, then
	 * copied once by the download thread.
	 */
	private boolean use_internal_storage;
	
	/**
	 * Holds only the most recently shown dialog; dismiss_dialog closes this one and no other.
	 */
	private Dialog current_dialog;
	/**
	 * The handler writes max and progress into this on every message. Each progress case assigns
	 * it before starting its thread, so it is set before any message arrives.
	 */
	private ProgressDialog progress_dialog;
	/**
	 * Bound to the main thread. Worker threads reach the UI only by posting messages here.
	 */
	private Handler handler;
	
	// Dialog IDs
	private final static int GETTING_FILE_SIZE = 4;
	/**
	 * These IDs are only switch labels in create_dialog, reached through show_dialog, so they just
	 * need to be distinct.
	 */
	private final static int NO_INTERNET = 3;
	protected final static int DOWNLOAD_SONGS_DIALOGUE = 0;
	protected final static int REMOVE_SONGS_DIALOGUE = 1;
	protected final static int DOWNLOAD_SONGS_PROGRESS = 2;
	private final static int IMPORT_DIALOG = 6;
	private final static int EXPORT_DIALOG = 7;
	private final static int IMPORT_DIALOG_RESULT = 8;
	private final static int EXPORT_DIALOG_RESULT = 9;
	private static final int CONFIRM_DELETE_SOUNDS = 10;
	private static final int REMOVE_SOUNDS_PROGRESS = 11;
	private static final int IMPORT_SAVES_PROGRESS = 12;
	private static final int EXPORT_SAVES_PROGRESS = 13;
	private static final int ABOUT_DIALOG = 5;
	
	/**
	 * Each field is replaced whenever its progress dialog is built. The back-press overrides and
	 * the handler call set_done through the field, which then refers to the thread started with
	 * that dialog.
	 */
	private ProgressThread get_sounds_size_thread;
	private ProgressThread download_sounds_thread;
	private ProgressThread remove_sounds_thread;
	private ProgressThread import_saves_thread;
	private ProgressThread export_saves_thread;
	
	/**
	 * Reset by the OK button and raised by the worker for each file copied without an exception.
	 * The result dialog reads it after the worker has finished.
	 */
	private int nb_imports;
	private int nb_exports;
	
    /**
     * Only wires up the preferences. Every real action starts when a preference is clicked and
     * opens the first dialog of its chain.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	 super.onCreate(savedInstanceState);
    	 
    	 setTitle("Options");
    	    	 
    	 // Get this activity
    	 context = this;
    	 
    	 // No dialog to start with
    	 current_dialog = null;
    	 progress_dialog = null;
    	 
         // Must run before the findPreference calls, which return null for any key missing from
         // this XML. The listener setup below would then throw.
         addPreferencesFromResource(R.xml.sling_preferences);
         
         use_sounds = (CheckBoxPreference)findPreference("sl_pref_use_sounds");
         
         // Handle option to download songs
         Preference download_sounds = findPreference("sl_pref_download_sounds");
         
         download_sounds.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
 		{
 			@Override
 			public boolean onPreferenceClick(Preference preference)
 			{
 				// The download chain starts only with a connection. GETTING_FILE_SIZE also starts
 				// the thread that measures both files.
 				if ( ch_utils.is_connected_to_internet(context) )
 					show_dialog(GETTING_FILE_SIZE); 
 				else
 				{
 					// No internet connection
 					show_dialog(NO_INTERNET);
 					
 				}
 				
 				return true;
 			}
 		});	
    	
         // Handle option to remove songs
         remove_sounds = findPreference("sl_pref_remove_sounds");
    	
         remove_sounds.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
 		{
 			@Override
 			public boolean onPreferenceClick(Preference preference)
 			{
 				// Removal asks for confirmation first; the Yes button opens
 				// REMOVE_SOUNDS_PROGRESS.
 				show_dialog(CONFIRM_DELETE_SOUNDS);
 				
 				return true;
 			}
 		});	
          
         // Handle option to export save files
         Preference export_save_files = findPreference("sl_pref_export_saves");
    	
         export_save_files.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
 		{
 			@Override
 			public boolean onPreferenceClick(Preference preference)
 			{
 				show_dialog(EXPORT_DIALOG);
 				
 				return true;
 			}
 		});	
         
         // Handle option to import save files
         Preference import_save_files = findPreference("sl_pref_import_saves");
    	
         import_save_files.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
 		{
 			@Override
 			public boolean onPreferenceClick(Preference preference)
 			{
 				show_dialog(IMPORT_DIALOG);
 				
 				return true;
 			}
 		});	
         
         // Handle about option
        Preference about_box = findPreference("sl_pref_about");
    	
        about_box.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
 		{
 			@Override
 			public boolean onPreferenceClick(Preference preference)
 			{
 				show_dialog(ABOUT_DIALOG);
 				
 				return true;
 			}
 		});	

        // Must come after use_sounds and remove_sounds are assigned. It reflects whatever sound
        // files already exist when the screen opens.
        update_sound_enabled_states();

        // Set up the dialog handler
        handler = new Handler()
        {
       	 @Override
       	 public void handleMessage(Message msg)
       	 {
       		// Update the progress bar
       		int total = msg.getData().getInt("total");
   	    	int progress = msg.getData().getInt("progress");
   	    	
   	    	progress_dialog.setMax(total);
   	    	progress_dialog.setProgress(progress);
       		 
       		// Each on_end sets exactly one of these flags, so one branch runs per completion
       		// message and plain progress messages run none.
       		if ( msg.getData().getBoolean("dismiss-DOWNLOAD_SONGS_PROGRESS") )
       		{
       			download_sounds_thread.set_done();
       			// Enables "use sounds" only if both downloaded files now exist.
       			update_sound_enabled_states();
       			dismiss_dialog();
       		}
       		
       		if ( msg.getData().getBoolean("dismiss-REMOVE_SOUNDS_PROGRESS") )
       		{
       			remove_sounds_thread.set_done();
       			update_sound_enabled_states();
       			dismiss_dialog();
       			
       			// Shown only after the preferences are refreshed, so the screen behind the message
       			// already matches the files on disk.
       			show_dialog(REMOVE_SONGS_DIALOGUE);
       		}
       		
       		if ( msg.getData().getBoolean("dismiss-GETTING_FILE_SIZE") )
       		{
       			get_sounds_size_thread.set_done();
       			dismiss_dialog();
       			
       			// The choice dialog reads total_file_size, which the size thread wrote before
       			// posting this flag.
       			show_dialog(DOWNLOAD_SONGS_DIALOGUE);       			
       		}
       		
       		if ( msg.getData().getBoolean("dismiss-IMPORT_SAVES_PROGRESS") )
       		{
       			import_saves_thread.set_done();
       			dismiss_dialog();
       			
       			show_dialog(IMPORT_DIALOG_RESULT);
       		}
       		
       		if ( msg.getData().getBoolean("dismiss-EXPORT_SAVES_PROGRESS") )
       		{
       			export_saves_thread.set_done();
       			dismiss_dialog();
       			
       			show_dialog(EXPORT_DIALOG_RESULT);
       		}
       	 }
        };
    }
    
    /**
     * If both downloaded files exist, both preferences are enabled. Otherwise the checkbox is
     * disabled and unticked, and removal stays enabled if any of the six known names exists.
     * Example: only sling-w2.ogg present gives use_sounds disabled and unticked, with
     * remove_sounds enabled.
     */
    private void update_sound_enabled_states()
    {
    	if ( all_sound_files_exist() )
        {
        	use_sounds.setEnabled(true);
        	remove_sounds.setEnabled(true);
        }
        else
        {
        	use_sounds.setEnabled(false);
        	// Unticked as well as disabled, so sounds are never left switched on while a
        	// downloaded file is missing.
        	use_sounds.setChecked(false);
        	
        	if ( some_sound_files_exist() )
        	{
        		remove_sounds.setEnabled(true);
        	}
        	else
        		remove_sounds.setEnabled(false);
        }
    }
    
    /**
     * Builds the dialog and keeps it in current_dialog without closing the previous one. Chains
     * started from an alert button just overwrite the reference, since the button press closes
     * that alert itself. Callers pass one of the dialog ID constants.
     */
    public void show_dialog(int id)
     {
     	current_dialog = create_dialog(id);
     	current_dialog.show();
     }
     
     /**
      * Safe to call twice; the second call sees null and does nothing.
      */
     public void dismiss_dialog()
     {
     	if ( current_dialog != null )
     	{
     		current_dialog.dismiss();
     		current_dialog = null;
     	}
     }
     
     /**
      * Returns a new dialog for the ID. For the progress IDs it also starts the worker thread, so
      * each call has that side effect. Unknown IDs fall through to return null.
      */
     public Dialog create_dialog( int id )
     {
     	AlertDialog alert_dialog;
     	
        switch(id) 
        {   
        	case ABOUT_DIALOG:
        	{
        		alert_dialog = new AlertDialog.Builder(this).create();
            	
        		try
        		{
        			// Looks up this app's own package only to show its version name. If the lookup
        			// fails, the case returns null.
        			PackageInfo pi = context.getPackageManager().getPackageInfo(getPackageName(), 0);
        			
        			 alert_dialog.setTitle("About");
                     alert_dialog.setMessage("Sling (Free Version) \nVersion: "+ pi.versionName + "\nWebsite:\n  studio.example \nEmail:\n  contact@studio.example");
                     // The empty listeners give a button that only closes the dialog, since an
                     // AlertDialog button dismisses it after the listener runs.
                     alert_dialog.setButton(Dialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener()
                     {
             	        public void onClick(DialogInterface dialog, int which)
             	        {

             	        }
             	    });
                     
                     return alert_dialog;
        		}
        		catch (PackageManager.NameNotFoundException e)
        		{
        			return null;
        		}     		
        	}
        
        	case IMPORT_DIALOG:
        	{
        		 alert_dialog = new AlertDialog.Builder(this).create();
                 alert_dialog.setTitle("Import Save Files");
                 alert_dialog.setMessage("The save files will be imported from the external storage (sd card) folder 'Sling/Exported Saves/'. This may overwrite save files that exist on the phone already. Are you sure you want to continue?");
                 alert_dialog.setButton(Dialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener()
                 {
         	        public void onClick(DialogInterface dialog, int which)
         	        {
         	        	 // Reset here, before the progress dialog starts the thread that
         	        	 // increments it, so the count covers only this run.
         	        	 nb_imports = 0;
         	        	 show_dialog(IMPORT_SAVES_PROGRESS);
         	        }
         	    });
                 alert_dialog.setButton(Dialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener()
                 {
         	        public void onClick(DialogInterface dialog, int which)
         	        {

         	        }
         	    });
             
                 return alert_dialog;
        	}
        	
        	case EXPORT_DIALOG:
        	{
        		 alert_dialog = new AlertDialog.Builder(this).create();
                 alert_dialog.setTitle("Export Save Files");
                 alert_dialog.setMessage("The save files will be exported to the external storage (sd card) in the folder 'Sling/Exported Saves/'. This may overwrite save files that already exist in that folder. Are you sure you want to continue?");
                 alert_dialog.setButton(Dialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener()
                 {
         	        public void onClick(DialogInterface dialog, int which)
         	        {
         	        	nb_exports = 0;	
         	        	show_dialog(EXPORT_SAVES_PROGRESS);
         	        }
         	    });
                 alert_dialog.setButton(Dialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener()
                 {
         	        public void onClick(DialogInterface dialog, int which)
         	        {

         	        }
         	    });
             
                 return alert_dialog;
        	}
        
        	// The count is read when the dialog is built, which happens after the handler has the
        	// import thread's completion flag.
        	case IMPORT_DIALOG_RESULT:
        	{
        		 alert_dialog = new AlertDialog.Builder(this).create();
                 alert_dialog.setTitle("Import Complete");
                 alert_dialog.setMessage(nb_imports + " save files imported.");
                 alert_dialog.setButton(Dialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener()
                 {
         	        public void onClick(DialogInterface dialog, int which) 
         	        {

         	        }
         	    });
             
                 return alert_dialog;
        	}
        	
        	case EXPORT_DIALOG_RESULT:
        	{
        		 alert_dialog = new AlertDialog.Builder(this).create();
                 alert_dialog.setTitle("Export Complete");
                 alert_dialog.setMessage(nb_exports + " save files exported.");
                 alert_dialog.setButton(Dialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener()
                 {
         	        public void onClick(DialogInterface dialog, int which) 
         	        {

         	        }
         	    });
             
                 return alert_dialog;
        	}
        	
        	case NO_INTERNET:
        	{
        		// Set up alert dialog
            	alert_dialog = new AlertDialog.Builder(this).create();
            	
                alert_dialog.setTitle("No internet connection");
                alert_dialog.setMessage("You need to be connected to the internet to download the sounds");
                alert_dialog.setButton(Dialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener()
                {
        	        public void onClick(DialogInterface dialog, int which) 
        	        {

        	        }
        	    });
            
                return alert_dialog;
            }
        	
        	case CONFIRM_DELETE_SOUNDS:
        	{
        		// Set up alert dialog
            	alert_dialog = new AlertDialog.Builder(this).create();
            	
                alert_dialog.setTitle("Remove Songs");
                alert_dialog.setMessage("Are you sure you want to delete the sound files? (they can be downloaded again at a later time if wanted)");
                alert_dialog.setButton(Dialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener()
                {
        	        public void onClick(DialogInterface dialog, int which)
        	        {
        	        	show_dialog(REMOVE_SOUNDS_PROGRESS);
        	        }
        	    });
                alert_dialog.setButton(Dialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener()
                {
        	        public void onClick(DialogInterface dialog, int which) 
        	        {

        	        }
        	    });
                
                // Lets the back key close this dialog without choosing; then nothing follows.
                alert_dialog.setCancelable(true);
            
                return alert_dialog;
            }
        	
        	case IMPORT_SAVES_PROGRESS:
            {        		
        		// Back press marks the thread done before the default handling closes the dialog.
        		// The import on_run never checks done, so copying goes on and the result dialog
        		// still appears.
        		progress_dialog = new ProgressDialog(context) {
    	            @Override
    	            public void onBackPressed() {
    	                import_saves_thread.set_done();
    	                super.onBackPressed();
    	            }
    	        };
            	
    	        progress_dialog.setTitle("Importing Save Files");
    	        progress_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        		// Set up import saves thread
        		import_saves_thread = new ProgressThread(handler){
            		
            		@Override
            		public boolean on_run()
                	{
            			// Copy them from the sd card
            			String state = Environment.getExternalStorageState();
                        // Stays null when external storage isn't mounted. The file list then stays
                        // empty, and the result reports 0 imported.
                        File path = null;
                        
                        // Get the external path
                        if (Environment.MEDIA_MOUNTED.equals(state)) 
                        	path = new File(Environment.getExternalStorageDirectory(), "Sling/Exported Saves/");
                        
                        FilenameFilter filter = new FilenameFilter()
                        {
                             public boolean accept(File dir, String name)
                             {
                                 // A case-sensitive suffix test, so only names ending exactly in
                                 // ".sav" are copied.
                                 return name.endsWith(".sav");
                             }
                        };
                        
                        String files[] = null;
                        
                        if ( path != null )
                        	files = path.list(filter);
                        
                        // Nothing to import if the folder is missing or unreadable
                        if ( files == null )
                        	files = new String[0];
                        
                        // Each file is copied on its own. A failed copy is skipped and not
                        // counted, and the loop goes on with the next name.
                        for (int i = 0 ; i < files.length ; i ++)
                        	copy_file_to_internal(files[i]);
                           
            			return true;
                	}   
            		
                 	@Override
                     public void on_end()
                     {
               	       // Build the message to send to the main loop
               	       Message msg = handler.obtainMessage();
               	       Bundle b = new Bundle();
    		          
               	       b.putBoolean("dismiss-IMPORT_SAVES_PROGRESS", true);
    		          
               	       msg.setData(b);
               	       handler.sendMessage(msg);  
    		          
                     }
                	 
                	 // Checks the mount state again for each file, so storage unmounted during the
                	 // loop only makes the remaining copies do nothing.
                	 private void copy_file_to_internal(String filename)
                	 {
                		 String state = Environment.getExternalStorageState();
                		 
                		 File path = null;
                		 
                		// Read the save file from the sdcard
                      	if (Environment.MEDIA_MOUNTED.equals(state))
                      	{
                      		path = new File(Environment.getExternalStorageDirectory(), "Sling/Exported Saves/");
                  		}
                      	
                      	if ( path != null )
                      	{
                      		// Create the exported saves directory
                      		path.mkdirs();
                      		
                      		// Copies in 512-byte chunks, so whole files are never held in memory.
                      		byte[] buf = new byte[512];
                      		int nobr;
                      		FileInputStream fis;
                      		FileOutputStream fos;
                      		
                      		try 
                          	{
                      			File input_file = new File(path, filename);
                      			
                      			// MODE_PRIVATE replaces any save with the same name already in the
                      			// app's files directory, as the import dialog warns.
                      			fos = openFileOutput(filename, Context.MODE_PRIVATE);
                			 	fis = new FileInputStream(input_file);
                			 	nobr = fis.read(buf);
                			 	
                			 	// read returns -1 at end of stream, which ends the loop; with a
                			 	// non-empty buffer it never returns 0.
                			 	while ( nobr > 0 )
                			 	{
                			 		fos.write(buf, 0, nobr);
                       				
                					nobr = fis.read(buf);
                			 	}

                			 	fis.close();
                       		    fos.close();
                       		    // Counted only after both streams close without an exception.
                       		    nb_imports ++;
                         	} 
                			catch (FileNotFoundException e) 
                         	{
                 		
                      		} 
                			catch (IOException e) 
                      		{
                		
                      		}
                      	}
                	 }
            	 };
            	 
            	// Start import thread
   			 	import_saves_thread.start();
            	
            	return progress_dialog;
            } 
        	
        	case EXPORT_SAVES_PROGRESS:
            {        		
        		// As in import, back press sets done, but on_run never checks it, so the export
        		// runs to the end.
        		progress_dialog = new ProgressDialog(context) {
    	            @Override
    	            public void onBackPressed() {
    	                export_saves_thread.set_done();
    	                super.onBackPressed();
    	            }
    	        };
            	
    	        progress_dialog.setTitle("Exporting Save Files");
    	        progress_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        		// Set up export saves thread
        		export_saves_thread = new ProgressThread(handler){
            		
            		@Override
            		public boolean on_run()
                	{
            			// Get all the save files in the app directory
            			File path =	context.getFilesDir();
            			
                        FilenameFilter filter = new FilenameFilter()
                        {
                             public boolean accept(File dir, String name)
                             {
                                 return name.endsWith(".sav");
                             }
                        };
                        
                        // Lists only names ending in ".sav", the same filter import uses.
                        String files[] = path.list(filter);
                        
                        // Each file is copied on its own; one that fails is skipped and not
                        // counted.
                        for (int i = 0 ; i < files.length ; i ++)
                        	copy_file_to_external(files[i]);
                           
            			return true;
                	}   
            		
                 	@Override
                     public void on_end()
                     {
               	       // Build the message to send to the main loop
               	       Message msg = handler.obtainMessage();
               	       Bundle b = new Bundle();
    		          
               	       b.putBoolean("dismiss-EXPORT_SAVES_PROGRESS", true);
    		          
               	       msg.setData(b);
               	       handler.sendMessage(msg);  
    		          
                     }
                	 
                	 private void copy_file_to_external(String filename)
                	 {
                		 String state = Environment.getExternalStorageState();
                		 
                		 File path = null;
                		 
                		// Write the save file to the sdcard
                      	if (Environment.MEDIA_MOUNTED.equals(state))
                      	{
                      		// Stays null when external storage isn't mounted, so nothing is
                      		// written and the result reports 0 exported.
                      		path = new File(Environment.getExternalStorageDirectory(), "Sling/Exported Saves/");
                  		}
                      	
                      	if ( path != null )
                      	{
                      		// Create the exported saves directory
                      		path.mkdirs();
                      		
                      		byte[] buf = new byte[512];
                      		int nobr;
                      		FileInputStream fis;
                      		FileOutputStream fos;
                      		
                      		try 
                          	{
                      			File output_file = new File(path, filename);
                      			
                      			// Opens the file by the bare name listed from getFilesDir, so both
                      			// refer to the same file.
                      			fis = context.openFileInput(filename);
                			 	// Overwrites a file of the same name already in the export folder.
                			 	fos = new FileOutputStream(output_file);
                			 	nobr = fis.read(buf);
                			 	
                			 	while ( nobr > 0 )
                			 	{
                			 		fos.write(buf, 0, nobr);
                       				
                					nobr = fis.read(buf);
                			 	}

                			 	fis.close();
                       		    fos.close();
                       		    nb_exports ++;
                         	} 
                			catch (FileNotFoundException e) 
                         	{
                 		
                      		} 
                			catch (IOException e) 
                      		{
                		
                      		}
                      	}
                	 }
            	 };
            	 
            	// Start export thread
   			 	export_saves_thread.start();
            	
            	return progress_dialog;
            } 
        	
        	case DOWNLOAD_SONGS_PROGRESS:
            {        		
        		// Horizontal style, because this thread reports byte counts against a known total
        		// rather than just spinning.
        		progress_dialog = new ProgressDialog(context) {
    	            @Override
    	            public void onBackPressed() {
    	                download_sounds_thread.set_done();
    	                super.onBackPressed();
    	            }
    	        };
            	
    	        progress_dialog.setTitle("Downloading Sounds");
    	        progress_dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        		// Set up download songs progress output
            	download_sounds_thread = new ProgressThread(handler){
            		
            		@Override
            		public boolean on_run()
                	{
                		// Get each file size
            			int total_size = 0;
            			total_size += get_file_size("http://studio.example/sounds/sling-w1.ogg");
                    
            			// The done checks between network calls let a back press stop before the
            			// next request. Returning false skips on_end, so no completion message is
            			// sent.
            			if ( done )
            				return false;
            			
            			total_size += get_file_size("http://studio.example/sounds/sling-m.ogg");
            			
            			if ( done )
            				return false;
            	    	
            			// Example: 3,000,000 + 1,500,000 bytes gives a maximum of 4,500,000, and
            			// progress counts bytes written from 0.
            			max_progress = total_size;
            	    	progress = 0;
            	    	
            	    	// Output initial progress
                        update_progress();
            			
                        // Read once, so both files go to the same storage even if the field
                        // changes during the download.
                        boolean internal_storage = use_internal_storage;
                        download_file_to_app_storage("http://studio.example/sounds/sling-w1.ogg", "sling-w1.ogg", internal_storage);
            			
                        if ( ! done )
                        	download_file_to_app_storage("http://studio.example/sounds/sling-m.ogg", "sling-m.ogg", internal_storage);
            	    	               	   		
            			// True only when neither download was cancelled. on_end then posts the
            			// flag that refreshes the preferences and closes the dialog.
            			return ! done;
                	}   
            		
                 	@Override
                     public void on_end()
                     {
               	       // Build the message to send to the main loop
               	       Message msg = handler.obtainMessage();
               	       Bundle b = new Bundle();
    		          
               	       b.putBoolean("dismiss-DOWNLOAD_SONGS_PROGRESS", true);
    		          
               	       msg.setData(b);
               	       handler.sendMessage(msg);  
    		          
                     }
                	 
                	 // Posts an update only when progress crosses a multiple of 50,000 bytes or
                	 // reaches the maximum, which limits messages to the main thread. Example:
                	 // 49,000 + 1,024 = 50,024 crosses from block 0 to 1 and posts. 10,000 + 1,024
                	 // stays in block 0 and doesn't.
                	 void increment_progress(int amount)
                	 {    
                		 int old_n = progress / 50000;
                		 
                		 progress += amount;      
                     
                		 int new_n = progress / 50000;
                		 
                         // The equality test makes sure the final byte count is posted even when
                         // the total falls between two 50,000 boundaries, such as 4,510,000.
                         if ( old_n != new_n || progress == max_progress )
                         {
                         	update_progress();
                         }
                	 }
                	 
                	 // Sends the current byte count and total. The handler turns them into setMax
                	 // and setProgress on the main thread.
                	 void update_progress()
                	 {
                   		// Build the message to send to the main loop
    		          	Message msg = handler.obtainMessage();
    		          	Bundle b = new Bundle();
    
    		          	b.putInt("total", max_progress);
    		          	b.putInt("progress", progress);
    		          	
    		          	msg.setData(b);
    		          	handler.sendMessage(msg);  
                	 }
                	 
                	 // Downloads into a sounds folder under either the app files directory or an
                	 // external directory. When external storage isn't mounted, output_file stays
                	 // null and the method returns without downloading or reporting anything.
                	 private void download_file_to_app_storage( String url, String filename, boolean internal_storage)
                	 {
                		URL u;
           			File output_file = null;
           			try
           			{
           				 File dir = null;
           				 
           				 // Internal app storage
           				 if ( internal_storage )
           				 {
           					 dir = new File(getFilesDir() + "/sounds/");
           					 output_file = new File(dir, filename );
           				 }
           				 else
           				 {
           					// External storage
                			String state = Environment.getExternalStorageState();
                			
                			// We can read and write the media
                            if (Environment.MEDIA_MOUNTED.equals(state)) 
                            {
                            	// This is the same external sounds path that sound_file_exists and
                            	// delete_file check.
                            	dir = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.belbevan.sling/sounds/");
                            	output_file = new File(dir, filename);
                            }
           				 }
           				 
                		
                    	// Null only in the unmounted external case; the whole download is skipped
                    	// then.
                    	if ( output_file != null )
                    	{			
               				// Create the sub-directory for sounds
               				dir.mkdirs();
               				
               				// The URL is built and the connection made before the old file is
               				// deleted below, so a bad URL or failed connect leaves an existing
               				// file in place.
               				u = new URL(url);
               				
               				HttpURLConnection urlConnection = (HttpURLConnection) u.openConnection();
           				 	urlConnection.setRequestMethod("GET");
           				 	
           				 	// connect
           				 	urlConnection.connect();
           				 	
           				 	// Delete the old file if we are overwriting it
           				 	output_file.delete();
           				 	
           				 	// Create a new file
           				 	output_file.createNewFile();
           				 	
           				 	// Download the file
           				 	FileOutputStream file_output = new FileOutputStream(output_file);
           		            // Reads the body from the same connection that get_file_size-style
           		            // size requests use only for headers.
           		            InputStream input_stream = urlConnection.getInputStream();
           		             
           		            byte[] buffer = new byte[1024];
           		            int buffer_length = 0;
           		            int downloaded_size = 0;
           		            
           		            // Output progress
           		            while ( (buffer_length = input_stream.read(buffer)) > 0 ) 
           		            {
           		                file_output.write(buffer, 0, buffer_length);
           		                downloaded_size += buffer_length;
           		                // Progress grows by bytes actually written, so the bar reaches
           		                // max_progress only if every byte of both reported sizes arrives.
           		                increment_progress(buffer_length);
           		                
           		                // Checked after each 1024-byte chunk, so a back press stops the
           		                // download within one read.
           		                if ( done )
           		                	break;
           		            }
           		            
           		            // Streams are closed before the cancelled-file deletion below, so the
           		            // file is no longer held open when it is deleted.
           		            file_output.close();
           		            input_stream.close();
           		            urlConnection.disconnect();
           		            
           		            // A cancelled download leaves no partial file
           		            if ( done )
           		            	output_file.delete();
                    	}
           			}
           			catch (MalformedURLException me)
           			{
           				// Only logged. No file has been touched yet, since the URL is parsed
           				// before any delete.
           				Log.i("AppLog", me.toString());
           			}
           			catch (IOException ie)
           			{
           				// Any read, write or connection error lands here, and the partly written
           				// file is deleted.
           				Log.i("AppLog", ie.toString());
           				
           				// Nor does a failed download
           				if ( output_file != null )
           					output_file.delete();
           			}
                	 }
            	 };
            	 
            	// Start download thread
   			 	download_sounds_thread.start();
            	
            	return progress_dialog;
            } 
        	
        	case DOWNLOAD_SONGS_DIALOGUE:
        	{
        		// Set up alert dialog
            	alert_dialog = new AlertDialog.Builder(this).create();
            	
                alert_dialog.setTitle("Download Songs");
                // Shows whole megabytes; sizes under 1 MB in total show as 0.
                alert_dialog.setMessage("Choose where to store the sound files. (This will take up " + total_file_size + "MB of space)");
                
                // Either choice starts the download
                alert_dialog.setButton(Dialog.BUTTON_POSITIVE, "Use Phone Memory", new DialogInterface.OnClickListener()
                {
        	        public void onClick(DialogInterface dialog, int which)
        	        {
        	        	// Records the choice before building the download dialog, whose thread
        	        	// copies it once.
        	        	use_internal_storage = true;
        	        	show_dialog(DOWNLOAD_SONGS_PROGRESS);
        	        }
        	    });
                
                alert_dialog.setButton(Dialog.BUTTON_NEGATIVE, "Use External Memory", new DialogInterface.OnClickListener()
                {
        	        public void onClick(DialogInterface dialog, int which)
        	        {
        	        	use_internal_storage = false;
        	        	show_dialog(DOWNLOAD_SONGS_PROGRESS);
        	        }
        	    });
                
                alert_dialog.setCancelable(true);
            
                return alert_dialog;
            } 
        	
        	case REMOVE_SONGS_DIALOGUE:
        	{
        		// Set up alert dialog
            	alert_dialog = new AlertDialog.Builder(this).create();
            	
                alert_dialog.setTitle("Sounds Removed");
                // Shown after both the internal and, when mounted, the external copies of every
                // known name have been deleted.
                alert_dialog.setMessage("All the sounds have been deleted from the phone memory and external memory");
                alert_dialog.setButton(Dialog.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener()
                {
        	        public void onClick(DialogInterface dialog, int which) 
        	        {

        	        }
        	    });
                
                alert_dialog.setCancelable(true);
            
                return alert_dialog;
            }
        	
        	case GETTING_FILE_SIZE:
        	{        		
        		// Set up download size progress output
        		progress_dialog = new ProgressDialog(context) 
        		{
    	            @Override
    	            public void onBackPressed() 
    	            {
    	                get_sounds_size_thread.set_done();
    	                super.onBackPressed();
    	            }
    	        };
    	    	
    	        progress_dialog.setTitle("Please Wait...");
    	        progress_dialog.setMessage("Calculating download size");
    	        progress_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

           	// Sums both sizes as a float, then divides by 1024*1024 and truncates. Example:
           	// 3,145,728 + 1,572,864 = 4,718,592 bytes gives 4.5, shown as 4. Failed requests add
           	// 0, so two failures show 0 MB.
           	get_sounds_size_thread = new ProgressThread(handler){
           		
           		@Override
           		public boolean on_run()
               	{
               		// Get each file size
           			float total_size = 0;
           			total_size += get_file_size("http://studio.example/sounds/sling-w1.ogg");
                   
           			if ( done )
           				return false;
           			
           			total_size += get_file_size("http://studio.example/sounds/sling-m.ogg");
           	    	           	    	
           			// Set total file size
           			total_file_size = (int)(total_size / (1024 * 1024));

           			return true;
               	}   
           		
                	@Override
                    public void on_end()
                    {
              	       // Build the message to send to the main loop
              	       Message msg = handler.obtainMessage();
              	       Bundle b = new Bundle();
    		          
              	       b.putBoolean("dismiss-GETTING_FILE_SIZE", true);
    		          
              	       msg.setData(b);
              	       handler.sendMessage(msg);  
    		          
                    }
        	};

           	get_sounds_size_thread.start();
           	
           	return progress_dialog;
        } 
        	
        	case REMOVE_SOUNDS_PROGRESS:
            { 
        		// Back press sets done, but on_run never checks it, so every deletion still runs
        		// and the result dialog follows.
        		progress_dialog = new ProgressDialog(context) {
    	            @Override
    	            public void onBackPressed() {
    	                remove_sounds_thread.set_done();
    	                super.onBackPressed();
    	            }
    	        };
            	
    	        progress_dialog.setTitle("Removing Sounds");
    	        progress_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            	
        		remove_sounds_thread = new ProgressThread(handler)
            	{
        		
        		@Override
        		public boolean on_run()
        		{
        			// Deletes six names, not just the two that are downloaded, so any of the other
        			// four left in either location is also removed.
        			delete_file("sling-w1.ogg");
        			delete_file("sling-w2.ogg");
        			delete_file("sling-w3.ogg");
        			delete_file("sling-w4.ogg");
        			delete_file("sling-w5.ogg");
        			delete_file("sling-m.ogg");
    	    	               	   		
        			return true;
        		}   
        		
             	@Override
                 public void on_end()
                 {
           	       // Build the message to send to the main loop
           	       Message msg = handler.obtainMessage();
           	       Bundle b = new Bundle();

           	       b.putBoolean("dismiss-REMOVE_SOUNDS_PROGRESS", true);
    		          
           	       msg.setData(b);
           	       handler.sendMessage(msg);  
    		          
                 }
             	
             	// Deletes the name from the internal sounds folder, then from the external one
             	// when storage is mounted. A missing file makes delete return false and is
             	// otherwise ignored.
             	private void delete_file(String name)
             	{
            		File f = new File(getFilesDir() + "/sounds/", name);
            		
            		if ( f != null )
           				 f.delete();
            		
            		f = null;
           		 
           			String state = Environment.getExternalStorageState();
           		 
           			// We can read and write the media
          		   if (Environment.MEDIA_MOUNTED.equals(state)) 
          		   {                 		
          			   f = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.belbevan.sling/sounds/", name);
          		   }
          		   
          		   if ( f != null )
          		   {
          			   f.delete();
          		   }
             	}
             	};
        		
        		// Start remove sounds thread
        		remove_sounds_thread.start();
        		
        		return progress_dialog;
        	}
        	
    	default:
        	break;
        }
           
       return null;
     }
    
    /**
     * Sends a GET, reads only the Content-Length header and disconnects without reading the body.
     * getContentLength gives -1 when the server sends no length, and any exception makes this
     * return 0.
     */
    private int get_file_size( String url_string )
    {
    	URL url;
    	
		try
		{
			url = new URL(url_string);
			
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");

			// connect
			urlConnection.connect();
			
			int length = urlConnection.getContentLength();
			urlConnection.disconnect();
			return length;
		
		} catch (MalformedURLException e)
		{
		} catch (ProtocolException e)
		{
		} catch (IOException e)
		{
		}
		
		return 0;
    }
    
    /**
     * Checks only the two files the download fetches; these decide whether sounds can be switched
     * on.
     */
    private boolean all_sound_files_exist()
    {
    	if ( sound_file_exists("sling-m.ogg")  == false)
    		return false;
    	
    	if ( sound_file_exists("sling-w1.ogg") == false)
    		return false;
    	
    	return true;
    }
    
    /**
     * Returns true as soon as any of the six names that removal deletes is found, in either
     * location.
     */
    private boolean some_sound_files_exist()
    {
    	if ( sound_file_exists("sling-m.ogg")  == true)
    		return true;
    	
    	if ( sound_file_exists("sling-w1.ogg") == true )
    		return true;
    	
    	if ( sound_file_exists("sling-w2.ogg") == true)
    		return true;
    	
    	if ( sound_file_exists("sling-w3.ogg") == true)
    		return true;
    	
    	if ( sound_file_exists("sling-w4.ogg") == true )
    		return true;
    	
    	if ( sound_file_exists("sling-w5.ogg") == true)
    		return true;
    	
    	return false;
    }
    
    /**
     * A file counts as present in either the internal sounds folder or, when external storage is
     * mounted, the external one. The internal copy is checked first.
     */
    private boolean sound_file_exists(String name)
    {
    	File f = new File(getFilesDir() + "/sounds/", name);
    		
    	// If doesn't exist locally, check on sd
   		if( f.exists() )
   			return true;
   		else
   		{
			String state = Environment.getExternalStorageState();
	
			// We can read and write the media
			if (Environment.MEDIA_MOUNTED.equals(state)) 
			{                 		
				// See if the file exists in external storage
				 f = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.belbevan.sling/sounds/", name);
			
				 if ( f.exists() )
					 return true;
				 else
					 return false;
		    }	
			else
				return false;
   		}
    }
    
    /**
     * A worker whose run calls on_run and then on_end only if on_run returned true. Subclasses put
     * the slow work in on_run and post their completion flag from on_end. done is set from the
     * main thread through set_done, and only the size and download threads poll it.
     */
    private class ProgressThread extends Thread {
    	
    	boolean done;
    	Handler handler;
    	/**
    	 * Byte counts used only by the download thread's progress reporting.
    	 */
    	protected int progress;
    	protected int max_progress;
    	
    	 ProgressThread(Handler handler) {
    		 this.handler = handler;
    		 done = false;
    	 }
    	 
    	 public void set_done()
    	 {
    		 done = true;
    	 }
    	 
    	 public void on_end()
    	 {
    		 
    	 }
    	 
    	 public boolean on_run()
    	 {
    		 return true;
    	 }
    	
    	 /**
    	  * A false result from on_run skips on_end, so no completion message reaches the handler
    	  * for that run.
    	  */
    	 @Override
    	 public void run()
    	 {
    		 if ( on_run() )
    			 on_end();
    	 }
    }
}
