package com.belbevan.charcol;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

// all-in-one gl controller class, bundles up camera, touch event controller, simple sensor event controller(orientation), fps etc.
// reduces some of the work required in setting up an opengl app

public class ch_global {
    
    // called by the renderer when textures must be reloaded, override in subclasses
    protected void on_reload_textures() {}
    
    // The activity the app is called from
    public Activity activity;
    
    // opengl elements that must be dealt with
    public GLSurfaceView view;
    public ch_renderer renderer;
    
    // event listeners
    public ch_touch touch;
    public ch_sensor sensor;
    
    // graphics pipeline object
    public ch_camera camera;
    
    // asset manager, file handling object
    public AssetManager assets;
    
    // gl bound states (save a lot of uneccessary bindings)
    public boolean gl_texture_2d;
    /**
     * These must match the real GL state. If they drift, the skip checks in drawing code leave
     * states wrong.
     */
    public boolean gl_client_state_vertex;
    public boolean gl_client_state_coord;
    public boolean gl_client_state_color;    
    /**
     * set_blend_mode skips the GL call whenever the requested mode equals this value.
     */
    public int gl_blend_mode;                // 0 default
    
    // pixel width and height of the view port
    public int view_width;
    public int view_height;
    
    public int view_bottom_clip;
        
    // fps utilities
    private long start_time;
    private int frame_count;
    
    public float fps;
    
    public long update_time; // total time for updates
    public long draw_time;   // total time for drawing
    public long wait_time;   // total time waiting, not doing anything
    
    public ch_global(Activity act, GLSurfaceView v) {
        activity = act;
        view = v;
        
        // This forwards the renderer's texture-reload hook to this object's overridable
        // on_reload_textures.
        renderer = new ch_renderer(ch_global.this) {
            @Override
            void on_reload_textures() {
                ch_global.this.on_reload_textures();
            }
        };
                
        touch = new ch_touch();
        camera = new ch_camera(this);
        
        // GLSurfaceView allows setRenderer only once, and it must come before its onPause/onResume
        // calls.
        view.setRenderer(renderer);                
        view.setKeepScreenOn(true);
        
        sensor = new ch_sensor(act);
        
        sensor.use_orientation = true;
        
        assets = act.getAssets();
    }
    
    // time to pause activity
    public void on_pause() {
        view.onPause();
        
        sensor.stop_listening();
    }
    
    // time to resume activity
    public void on_resume() {
        view.onResume();
        
        sensor.start_listening();
    }
    
    public void start(GL10 gl) {
        
    }
    
    /**
     * Restarts the fps window so time before start is not counted.
     */
    public void on_start() {
        reset_fps();
    }
    
    // time for each step, including update and draw    
    public void step(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
    }
    
    /**
     * Call once per frame. fps is recomputed once at least one second has passed. Example: 45
     * frames over 1020 ms gives 44.1.
     */
    public void update_fps() {
        long time_taken;
        float update_freq;
        int reset;
        
        reset = 0;
        update_freq = 1.0f; // once per second
        
        frame_count++;
        time_taken = SystemClock.uptimeMillis() - start_time;
        
        if(time_taken >= 1000 / update_freq)
        {
            // update_time and draw_time are cleared here too, so they total only the last
            // measuring window.
            fps = ((float)(frame_count * 1000)) / time_taken;
                        
            reset = 1;
        }
        
        if(reset == 1)
        {
            start_time = SystemClock.uptimeMillis();
            update_time = 0;  // only reset when fps is recorded again
            draw_time = 0;
            frame_count = 0;
        }
    }
    
    public void reset_fps() {
        start_time = SystemClock.uptimeMillis();
    }
    
    // user's finger touches the screen
    public void on_touch(MotionEvent e) {
        // all touch events must get passed here for the control module to work
        touch.deal_with_event(e);    // <-- important
    }
    
    // sensor device makes a reading
    public void on_sensor_changed(SensorEvent event)
    {
        sensor.on_sensor_changed(event);        
    }
    
    // sensor accuracy changes
    public void on_accuracy_changed(Sensor s, int accuracy) {
        sensor.on_accuracy_changed(s, accuracy);
    }
    
    // activity resuming from a sub-activity, usually called by an activity that was expecting data back
    public void on_activity_result(int request_code, int result_code, Intent data) {
        
    }
    
    // back button clicked, return true if this method has dealt with the click or not, false will still go to parent
    public boolean on_back_click() { return false; }
    
    // menu button clicked, return true if this method has dealt with the click or not, false will still go to parent
    public boolean on_menu_click() { return false; }
    
    // called when activity is saving stats
    public void on_activity_save_to_bundle(Bundle b) {
        
    }
    
    // called when activity is resuming with stats
    public void on_activity_restore_from_bundle(Bundle b) {
        
    }
    
    // gl state functions
    public static final int BLEND_NORMAL = 0;
    public static final int BLEND_ONE = 1;
    /**
     * Unknown modes change nothing. A mode equal to gl_blend_mode issues no GL call.
     */
    public void set_blend_mode(int mode, GL10 gl) {
        if(gl_blend_mode != mode)
        {
            switch(mode)
            {
                case BLEND_NORMAL:
                    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
                    gl_blend_mode = BLEND_NORMAL;
                break;            
                // Source colour is added unscaled, which suits colours already multiplied by
                // alpha.
                case BLEND_ONE:
                    gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
                    gl_blend_mode = BLEND_ONE;
                break;
            }
        }
    }
}
