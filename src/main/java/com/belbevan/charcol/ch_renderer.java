/*
 * Links a GLSurfaceView to the shared global object. When the surface is created it sets fixed 2D
 * GL state and checks the driver for VBO and draw_texture support. On resize it sets a projection
 * measured in pixels. Each frame it calls global.start once, before the first global.step.
 */
package com.belbevan.charcol;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ch_renderer implements GLSurfaceView.Renderer {
	private ch_global global;
	private boolean init;
	public boolean supports_vbo;
	public boolean supports_draw_texture;
	public boolean uses_software_rendering;

	public ch_renderer(ch_global g) {
		global = g;
		init = true;

		uses_software_rendering = false;
    }
    
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
        gl.glClearColor(0.0f, 0.0f, 0.0f, 1);
        gl.glShadeModel(GL10.GL_FLAT);
        gl.glDisable(GL10.GL_DEPTH_TEST);
        
        // A new surface comes with a new context, so the cached client-state flags held in global
        // are cleared to match the disabled GL state.
        global.gl_client_state_vertex = false;
		global.gl_client_state_coord = false;
		global.gl_client_state_color = false;
		global.gl_texture_2d = false;
        
        gl.glDisable(GL10.GL_DITHER);
        gl.glDisable(GL10.GL_LIGHTING);
        gl.glEnable(GL10.GL_BLEND);
        global.gl_blend_mode = -1;
        global.set_blend_mode(ch_global.BLEND_NORMAL, gl);
    	
        gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        
        String extensions = gl.glGetString(GL10.GL_EXTENSIONS);
        String version = gl.glGetString(GL10.GL_VERSION);
        String renderer = gl.glGetString(GL10.GL_RENDERER);
        
        //test for software rendering
        uses_software_rendering = renderer.contains("PixelFlinger");
        
        //test for an OpenGL ES 1.0 device
        boolean isOpenGL10 = version.contains("1.0");
        
        supports_draw_texture = extensions.contains("draw_texture");
        
        // VBOs are turned off for the software renderer, and for version strings containing 1.0
        // unless the extension list names vertex_buffer_object.
        if(uses_software_rendering||(isOpenGL10&&!extensions.contains("vertex_buffer_object")))
        	supports_vbo = false;
        else
        	supports_vbo = true;
        
        on_reload_textures();
    }
    
    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        global.view_width = w;
        global.view_height = h;
        global.view_bottom_clip = 0;
        gl.glViewport(0, 0, global.view_width, global.view_height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Top and bottom are swapped so that y grows downward. This gives screen-pixel coordinates
        // with the origin at the top left; for example, (0, h) is the bottom-left corner.
        gl.glOrthof(0, global.view_width, global.view_height, 0, 0, 1);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        // view_bottom_clip is 0 here, so view_height ends up equal to h. The viewport and
        // projection above also use the full h.
        global.view_height = h-global.view_bottom_clip;
    }
    
    @Override
    public void onDrawFrame(GL10 gl) {
    	// init is true only until the first frame, so start runs once on the GL thread before any
    	// step.
    	if(init) {
    		global.start(gl);
    		init = false;
    	}
    	global.step(gl);
    }
	
	void on_reload_textures() {
		
	}
}
