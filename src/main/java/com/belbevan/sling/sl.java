package com.belbevan.sling;

//Logging hook - this version does nothing with the message
public class sl {
    
	/**
	 * Every call is a no-op here, so messages passed in are discarded.
	 */
	static public void l( String log_message ) {
		
	}
	
}
