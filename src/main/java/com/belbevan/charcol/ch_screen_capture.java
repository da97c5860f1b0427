package com.belbevan.charcol;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public class ch_screen_capture {
	ch_global global;
	Bitmap bitmap;
	int w, h;
	int gl_pixels[];
	int bitmap_pixels[];
	IntBuffer ib;
	int capture_set_counter;
	String capture_set_name;

	public ch_screen_capture(ch_global g) {
		global = g;
		// Buffers and the bitmap are sized once from the view at construction. Later size changes
		// are not picked up.
		w = global.view_width;
		h = global.view_height;
		gl_pixels = new int[w*h];
		bitmap_pixels = new int[w*h];
		ib = IntBuffer.wrap(gl_pixels);
		capture_set_counter = 0;
		capture_set_name = "";
		bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	}
	
	public void set_caputure_set(String name) {
		capture_set_name = new String(name);
	}
	
	public void reset_capture_set_counter() {
		capture_set_counter = 0;
	}
	
	public void capture_screen_to_file(GL10 gl) {
		
		String state = Environment.getExternalStorageState();
        // Returns silently, with no file and no counter change, when external storage is not
        // mounted.
        if (!Environment.MEDIA_MOUNTED.equals(state)) return; //problem accessing sd card
		
		//get dir
		File f = new File(Environment.getExternalStorageDirectory(), "/Android/data/com.belbevan.sling/captures/");
		
		//make directory and child directories
		f.mkdirs();

		//make the file to write to
		File file = new File(f,capture_set_name+capture_set_counter+".png");
		
		//delete any existing file
		file.delete();
		
		//open the file to write to and write png
		try {
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			
			ib.position(0);
			// glReadPixels reads from the bottom-left corner, hence the row flip below.
			gl.glReadPixels(0,0,w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);
			
			//the OpenGL pixel data is upside down and has red and blue swapped compared to an Android bitmap
			for(int i=0, k=0; i<h; i++, k++) {
				for(int j=0; j<w; j++) {
					int pix=gl_pixels[i*w+j];
					// Swaps the red and blue bytes, keeping alpha and green: 0xFF0000FF becomes
					// 0xFFFF0000.
					int pb=(pix>>16)&0xff;
					int pr=(pix<<16)&0x00ff0000;
					// k always equals i, so row i lands on row h-1-i.
					bitmap_pixels[(h-k-1)*w+j]=(pix&0xff00ff00) | pr | pb;
				}
			}
			
			bitmap.setPixels(bitmap_pixels, 0, w, 0, 0, w, h);
			
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
			
			// Advanced only after a successful write, so a failed capture reuses its number.
			capture_set_counter++;
			
		} catch (FileNotFoundException e) {
			//capture failed, ignored
		} catch (IOException e) {
			//capture failed, ignored
		}
	}
	
	
	
}
