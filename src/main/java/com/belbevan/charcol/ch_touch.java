/*
 * Tracks one touch: any action other than ACTION_UP marks it down and stores its coordinates,
 * while ACTION_UP only clears down.
 */
package com.belbevan.charcol;

import android.view.MotionEvent;

public class ch_touch
	{
	public boolean down = false;
	public ch_point pos = new ch_point();
	
	public void deal_with_event(MotionEvent event)
		{
		if (event.getAction() == MotionEvent.ACTION_UP)
			down = false;
		else
			{
			down = true;
			pos.x = event.getX();
			pos.y = event.getY();
			}
		}		
	}
