/*
 * Full-screen activity that hosts a GLSurfaceView and hands its lifecycle, key, sensor and touch
 * callbacks to a ch_global built around that view. onCreate creates the view first and the global
 * second, so the handlers below assume global already exists. Back and menu presses are tracked on
 * key down and acted on at key up, and rapid touch moves are slowed down.
 */
package com.belbevan.charcol;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

public class ch_activity extends Activity implements SensorEventListener {
	protected GLSurfaceView glview;
	//general global class for command centre for the game and some commonly used functions
	public ch_global global;
	private long last_touch_time;
	
	@Override protected void onCreate(Bundle bund) {
		super.onCreate(bund);
        // Window features have to be requested before setContentView, so this runs before the view
        // is attached.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                WindowManager.LayoutParams.FLAG_FULLSCREEN);  //set fullscreen
        //this method triggers the creation of the opengl view
        glview = new GLSurfaceView(this);
        //link the activity with the surface view
        setContentView(glview);
        //create global variable container class
        allocate_global();
	}
	
	public void allocate_global() 
	{
		// Needs glview to be set already, since ch_global receives it here; calling this before
		// onCreate builds the view would pass null.
		global = new ch_global(this, glview);
	}
	
    @Override protected void onActivityResult(int requestCode,int resultCode, Intent data) {
    	//ask global to act on this activity result 
    	global.on_activity_result(requestCode, resultCode, data);
	}
	
    @Override protected void onPause() {
    	super.onPause();
    	global.on_pause();
    }

	@Override protected void onResume() {
		super.onResume();
		global.on_resume();
	 }

	@Override protected void onStart() {
		super.onStart();
    	global.on_start();
	}
	
	@Override public boolean onKeyDown(int key_code, KeyEvent key_event) {
		boolean key_down_handled = true;
	    // Only the first press of back or menu is claimed; startTracking makes isTracking true in
	    // onKeyUp, while held-key repeats and all other keys get the default handling.
	    if (key_code == KeyEvent.KEYCODE_BACK && key_event.getRepeatCount() == 0) {
			key_event.startTracking();
			return true;
		} else if (key_code == KeyEvent.KEYCODE_MENU && key_event.getRepeatCount() == 0) {
			key_event.startTracking();
			return true;
		} else {		    
		    key_down_handled = super.onKeyDown(key_code, key_event);
		}
	    return key_down_handled;
	}
	
	@Override public boolean onKeyUp(int key_code, KeyEvent key_event) {
		boolean key_up_handled = false;
		if (key_code == KeyEvent.KEYCODE_BACK && key_event.isTracking() && !key_event.isCanceled()) {
			key_up_handled = global.on_back_click();
		} else if (key_code == KeyEvent.KEYCODE_MENU && key_event.isTracking() && !key_event.isCanceled()) {
			key_up_handled = global.on_menu_click();
		}
		// When global declines the press, or the key was not tracked, super.onKeyUp applies the
		// platform's default behaviour for that key.
		if (key_up_handled) {
			return true;
		} else {
		    return super.onKeyUp(key_code, key_event);
		}
		
	}

	//SensorEventListener override functions 
	@Override public void onAccuracyChanged(Sensor sensor, int accuracy) {
		global.on_accuracy_changed(sensor, accuracy);
	}

	@Override public void onSensorChanged(SensorEvent event) {
		global.on_sensor_changed(event);
	}

	@Override public boolean onTouchEvent(MotionEvent motion_event) {
		global.on_touch(motion_event);
		
		long current_time = System.currentTimeMillis();
		// Throttles drags: a move within 32 ms of the previous touch event sleeps this thread for
		// 32 ms after global has already seen it, e.g. events at 100 ms and 120 ms differ by 20,
		// so the second sleeps.
		if (motion_event.getAction() == MotionEvent.ACTION_MOVE && current_time - last_touch_time < 32) {
			//add extra delay to limit performance issues with too much processing to handle
			try {
				Thread.sleep(32);
			} catch (InterruptedException e) {
				//do nothing
			}
		}
		// Stores the time read before any sleep, so the next gap is measured from the start of
		// this event.
		last_touch_time = current_time;
		return true; 
	}
}
