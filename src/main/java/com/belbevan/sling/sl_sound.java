/*
 * Finds a named sound file, first in the app's internal files directory under sounds, then on
 * mounted external storage. It records where the file was found and its absolute path. get_file
 * rebuilds a File from that record, but only for the external location.
 */
package com.belbevan.sling;

import android.media.MediaPlayer;
import android.os.Environment;

import java.io.File;

/*
  Sound File Locations :: 

 local : /data/data/com.belbevan.sling/files/sounds/

 external : /Android/data/com.belbevan.sling/sounds/

*/
public class sl_sound {

  public static final int STORAGE_UNKNOWN = 0;
  public static final int STORAGE_INTERNAL = 1;
  public static final int STORAGE_EXTERNAL = 2;
  private MediaPlayer mp;
  private sl_global global;
  public String full_file_name;
  String file_name;
  int file_location;
  boolean playing;
  
  public sl_sound( sl_global global_ )
  {
    global = global_;
    file_name = null;
    file_location = STORAGE_UNKNOWN;
  }
  
  File get_file()
  {
    // A File is built only for the external location, and only while storage is mounted; every
    // other case, including internal storage, returns null.
    if ( file_location == STORAGE_EXTERNAL )
    {
      String state = Environment.getExternalStorageState();
      if ( Environment.MEDIA_MOUNTED.equals( state ) )
      {
        File dir = new File( Environment.getExternalStorageDirectory(), "Android/data/com.belbevan.sling/sounds/" );
        return new File( dir, file_name );
      }
    }
    return null;
  }
  
  public void locate_sound( String fname )
  {
    // Internal storage is checked first, so a file present in both places is recorded as internal.
    File f = new File( global.activity.getFilesDir() + "/sounds/", fname );
    if ( f.exists() )
    {
        file_location = STORAGE_INTERNAL;
        file_name = fname;
        full_file_name = f.getAbsolutePath();
    }
    else
    {
        String state = Environment.getExternalStorageState();
        if ( Environment.MEDIA_MOUNTED.equals( state ) )
        {
          File external_file = new File( Environment.getExternalStorageDirectory() + "/Android/data/com.belbevan.sling/sounds/", fname );
          // If the file is found in neither place, location, name and path keep their previous
          // values; on a new object these are STORAGE_UNKNOWN and null.
          if ( external_file.exists() )
          {
            file_location = STORAGE_EXTERNAL;
            file_name = fname;
            full_file_name = external_file.getAbsolutePath();
          }    
        }
    }
  }

}
