package com.belbevan.sling;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.belbevan.charcol.ch_activity;

/**
 * The activity used by Sling
 *
 */
public class sl_activity extends ch_activity {

	// //////////////////////////////////////////////////////////////
	// Public Variables
	// //////////////////////////////////////////////////////////////

	/**
	 * handler used for showing on screen messages - needs access to the global area
	 */	
	public Handler handler ;

	// //////////////////////////////////////////////////////////////
	// Protected Variables
	// //////////////////////////////////////////////////////////////

	/**
	 * The on screen messages that can be send to this activity
	 *
	 */
	protected static final int MSG_SEARCH_FOR_FULL_VERSION_TOAST = 0;
    protected static final int MSG_USES_SOFTWARE_RENDERING = 1 ;

    /**
     * The different entries in the context menu - each represents an index into the menu
     *
     */
    protected static final int CONTEXT_MENU_RESTART = 0;
    /**
     * Also serves as the options menu item id, which onMenuItemSelected switches on.
     */
    private static final int CONTEXT_MENU_TUTORIAL = 1;
    
	// //////////////////////////////////////////////////////////////
	// Public Methods
	// //////////////////////////////////////////////////////////////

	@Override
	public void allocate_global( ) {

		global = new sl_global( this,glview ) ;
		
		
        handler = new Handler( ) {
        	public void handleMessage(Message msg) {
        		// The message kind comes from the "Type" int in the message's data bundle, not
        		// from msg.what.
        		switch ( msg.getData().getInt( "Type" ) ) {
        		case MSG_SEARCH_FOR_FULL_VERSION_TOAST: {
        			//Open the market search for the publisher
        			Intent goToMarket = new Intent( Intent.ACTION_VIEW, Uri.parse( "market://search?q=pub:\"Sample Games\"" ) ) ;
        			startActivity( goToMarket ) ;
        			
        			break ;
        		}
                case MSG_USES_SOFTWARE_RENDERING : {
                    
                    // Uses global.activity as the toast context, so the global must be set before
                    // this message arrives.
                    Toast.makeText( global.activity, "Your device does not have hardware rendering - the game may run slowly.", Toast.LENGTH_LONG ).show() ;
                    break ;
                }
        		}
        	}
        } ;

	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	
    	// Group 0 and order 0; the item id CONTEXT_MENU_TUTORIAL is what onMenuItemSelected
    	// matches.
    	menu.add(0, CONTEXT_MENU_TUTORIAL, 0, "Tutorial") ;
    		
        return super.onCreateOptionsMenu(menu);
    	
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	
        // Always true so the menu is shown, and nothing in it is changed before display.
        return true;
    }
    
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
    	
    	boolean result ;
    	
        switch (item.getItemId()) {
        // The tutorial starts through start_level with -1 for both arguments.
        case CONTEXT_MENU_TUTORIAL:
        	
        	((sl_global)global).game_manager.start_level( -1,-1 ) ;
        	
        	result = true;
            break;
        default:
        	// Items not handled here return false, so they are not reported as consumed.
        	result = false ;
        }
        return result;
    
    }

}
