/*
 * A horizontal row showing an icon followed by text, with an optional blank spacer in front of
 * both. Callers fill it through set_icon and set_text, and turn the spacer on with use_indent.
 */
package com.belbevan.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ch_add_item_view extends LinearLayout {
	
	View filler_view;
	ImageView image_view;
	TextView text_view;

	
	public ch_add_item_view(Context context) {
		super(context);
		setGravity(Gravity.CENTER_VERTICAL);
	
		// Hidden spacer, shown as an indent by use_indent()
		filler_view = new View(context);		
		// Width 32 is in raw pixels, not density-independent units.
		addView(filler_view, new LinearLayout.LayoutParams (32, LayoutParams.WRAP_CONTENT));
		
		image_view = new ImageView(context);
		addView(image_view, new LinearLayout.LayoutParams (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT ) );
		
		text_view = new TextView(context);
		addView(text_view, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		// Starting GONE means the row has no indent until use_indent(true) is called.
		filler_view.setVisibility(View.GONE);
	}
	
	public void set_icon( int drawable_id )
	{
		image_view.setImageResource(drawable_id);
	}
	
	public void set_text( int text_id )
	{
		text_view.setText(text_id);
	}
	
	public void set_text( String str )
	{
		text_view.setText(str);
	}
	
	public void use_indent ( boolean use_indent )
	{
		// INVISIBLE still takes its 32 pixels of width, which is what shifts the icon and text
		// right; GONE takes none.
		if ( use_indent ) {
			filler_view.setVisibility(View.INVISIBLE);
		} else {
			filler_view.setVisibility(View.GONE);
		}
	}

}
