package com.belbevan.charcol;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

// the common theme among all things drawn is that they need to get texture info -- this class is
// the texture info needed by all the elements.

public class ch_texture
{
	// specifies default mode, the decoder chooses the bitmap configuration.
	public static final int MODE_ARGB_NO_CHANGE = 0;
	// specify your textures at half quality so it takes less memory
	public static final int MODE_ARGB_4444 = 1;
	// specify your textures at 32-bit quality.  Should only be used if your device supports it.
	public static final int MODE_ARGB_8888 = 2;

	// unique identifier of the texture to OpenGL
	public int gl_id;

	// the height and width of the texture in pixels
	public int tex_height, tex_width;

	// the unique ID you used to instantiate the texture, in your resources
	public int res_id;

	public boolean loaded;

	private ch_global global;

	public ch_texture(ch_global g)
	{
		global = g;
		res_id = -1;
		loaded = false;
	}

	// takes an arbitrary bitmap, possibly non-resource.
	public void load_texture(Bitmap bitmap, GL10 gl)
	{
		int[] textures = new int[1];
		// Have OpenGL generate a texture ID for our texture
		gl.glGenTextures(1, textures, 0);
		// Ask OpenGL to bind the texture ID
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);

		// define base parameters for the texture, like filtering and repeating
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		// No mipmap levels are uploaded, so the minification filter must stay a non-mipmap mode,
		// or the texture is incomplete.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);

		// convert the bitmap to a texture
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);

		// store the dimensions of the texture
		tex_width = bitmap.getWidth();
		tex_height = bitmap.getHeight();

		// set the crop rectangle used by draw texture
		if (global.renderer.supports_draw_texture)
		{
			// The crop starts at the bottom-left with a negative height, which flips the image
			// vertically for draw texture. Example: a 64x32 bitmap gives {0, 32, 64, -32}.
			int[] buffer = {0, bitmap.getHeight(), bitmap.getWidth(), -bitmap.getHeight()};
			((GL11)gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, buffer, 0);
		}

		// Release the texture from OpenGL
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
		// Release the bitmap
		bitmap.recycle();

		// The caller's bitmap has been recycled by now and must not be used again.
		gl_id = textures[0];
		loaded = true;
	}

	// resource_id is your resource id, mode is one of the MODE_ constants.  If you need something
	// else, create the bitmap yourself and use load_texture(bitmap).
	public void load_texture(int resource_id, int mode, GL10 gl)
	{
		res_id = resource_id;
		// The stream is closed in the finally block even when decoding throws.
		InputStream is = global.activity.getResources().openRawResource(resource_id);
		Bitmap bitmap;
		try
		{
			BitmapFactory.Options options;
			switch (mode)
			{
			case (MODE_ARGB_NO_CHANGE):
				bitmap = BitmapFactory.decodeStream(is);
				break;
			case (MODE_ARGB_4444):
				options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_4444;
				bitmap = BitmapFactory.decodeStream(is, null, options);
				break;
			case (MODE_ARGB_8888):
				options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				bitmap = BitmapFactory.decodeStream(is, null, options);
				break;
			default:
				// unknown modes decode with default options
				options = new BitmapFactory.Options();
				bitmap = BitmapFactory.decodeStream(is, null, options);
				break;
			}
		}
		finally
		{
			// Always close
			try
			{
				is.close();
			}
			catch (IOException e)
			{
			}
		}
		load_texture(bitmap, gl);
	}
}
