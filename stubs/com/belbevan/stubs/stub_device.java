/*
 * Frames run only when a test calls frame(), synchronously on the test thread, not on a separate
 * GL thread as GLSurfaceView runs them, and every touch, key or tilt is followed by exactly one
 * such frame.
 */
package com.belbevan.stubs;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.belbevan.charcol.ch_activity;

/**
 * Stand-in for the device that hosts a started activity under Robolectric: its GL thread
 * (surface created, surface changed, one onDrawFrame a frame), its clock (about 16 ms a frame,
 * with the main looper run), its touch screen, its BACK and MENU keys and its orientation sensor.
 */
public class stub_device<A extends ch_activity> {
	public static final int FRAME_MS = 16;
	public final ActivityController<A> controller;
	public final A activity;
	public final stub_gl gl_stub = new stub_gl();
	public final GL10 gl = gl_stub.create();
	public int width = 800, height = 480;
	private final Sensor orientation;
	
	//builds the activity, fits the orientation sensor and starts it (create, start, resume)
	public stub_device(Class<A> activity_class) {
		controller = Robolectric.buildActivity(activity_class);
		activity = controller.get();
		orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE)).addSensor(orientation);
		controller.setup();
	}
	
	//what the GL thread does once the surface is up
	public stub_device<A> surface(int w, int h) {
		width = w;
		height = h;
		// GLSurfaceView passes the EGLConfig it chose here; this stub always passes null.
		activity.global.renderer.onSurfaceCreated(gl, null);
		activity.global.renderer.onSurfaceChanged(gl, w, h);
		return this;
	}
	public stub_device<A> surface() {
		return surface(width, height);
	}
	
	public void frame() {
		activity.global.renderer.onDrawFrame(gl);
		shadowOf(getMainLooper()).idleFor(FRAME_MS, TimeUnit.MILLISECONDS);
	}
	public void frames(int n) {
		for(int i=0;i<n;i++) frame();
	}
	
	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time equals event time for every event, so a drag's MOVE and UP events do not carry
		// the DOWN's time as real touch events do.
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		activity.dispatchTouchEvent(e);
		e.recycle();
		frame();
	}
	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}
	//presses at (x1,y1), moves to (x2,y2) in the given number of steps and lets go there
	public void drag(float x1, float y1, float x2, float y2, int steps) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		for(int i=1;i<=steps;i++) touch(MotionEvent.ACTION_MOVE, x1 + (x2-x1)*i/steps, y1 + (y2-y1)*i/steps);
		touch(MotionEvent.ACTION_UP, x2, y2);
	}
	
	//a key pressed and released, as BACK and MENU reach the activity
	public void key(int key_code) {
		long now = SystemClock.uptimeMillis();
		activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, key_code, 0));
		activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, key_code, 0));
		frame();
	}
	public void back() {
		key(KeyEvent.KEYCODE_BACK);
	}
	public void menu() {
		key(KeyEvent.KEYCODE_MENU);
	}
	
	//azimuth, pitch and roll in degrees, sent to the listeners of the orientation sensor
	public void tilt(float azimuth, float pitch, float roll) {
		shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(orientation, new float[] { azimuth, pitch, roll }).build());
		frame();
	}
}
