/*
 * Reads the device orientation sensor into azimuth, pitch and roll. Set use_orientation, then call
 * start_listening to register the activity, which must implement SensorEventListener.
 * stop_listening removes it again. The three values change only when on_sensor_changed is called
 * while running, and otherwise keep their last readings.
 */
package com.belbevan.charcol;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

//class used to read orientation sensor data
public class ch_sensor {
	public float pitch, roll, azimuth;
	private Sensor orientation_sensor;
	private boolean orientation_supported;
	public boolean use_orientation;
	public boolean orientation_running;
	
	Activity activity;
	SensorManager sensor_manager;
	
	public ch_sensor(Activity a) {
		activity = a;
		sensor_manager = (SensorManager)activity.getSystemService(Context.SENSOR_SERVICE);
		use_orientation = false;
		orientation_running = false;
	}
	
	//sets up listener for orientation, the activity must be the SensorEventListener
	public void start_listening() {
		if(use_orientation) {
			orientation_supported = is_orientation_supported();
			if(orientation_supported) {
				List<Sensor> sensors;
	            sensors = sensor_manager.getSensorList(Sensor.TYPE_ORIENTATION);
	            if(sensors.size()>0) {
	                orientation_sensor = sensors.get(0);
	                // orientation_running records whether registration succeeded. It gates both
	                // on_sensor_changed and stop_listening.
	                orientation_running = sensor_manager.registerListener((SensorEventListener)activity, orientation_sensor, SensorManager.SENSOR_DELAY_GAME);
	            }
			}
		}
	}
	
	//disconnect listener
	public void stop_listening() {
		if(orientation_running&&orientation_supported) {
			// Unregistering by listener alone removes the activity from every sensor it was
			// registered with.
			if(sensor_manager!=null&&activity!=null) sensor_manager.unregisterListener((SensorEventListener)activity);
            orientation_running = false;
		}
	}
	
	//not used
	public void on_accuracy_changed(Sensor sensor, int accuracy) {
		
	}
	
	//called to indicate sensor data has changed
	public void on_sensor_changed(SensorEvent event) {
		if(orientation_supported&&orientation_running) {
			// Events from other sensors the activity may listen to are ignored. For this sensor
			// type, values[0], [1] and [2] are azimuth, pitch and roll.
			if(event.sensor == orientation_sensor) {
				azimuth = event.values[0]; 
				pitch = event.values[1];
				roll = event.values[2];
			}
		}
	}
	
	//check to see if orientation supported on this device
	public boolean is_orientation_supported() {
		if(activity!=null) {
		    List<Sensor> sensors = sensor_manager.getSensorList(Sensor.TYPE_ORIENTATION); 
		 
		    if(sensors.size()>0) {  //orientation supported
		    	return true;
		    } else { //orientation not supported
		    	return false;
		    }
		}
		return false;
	}
}
