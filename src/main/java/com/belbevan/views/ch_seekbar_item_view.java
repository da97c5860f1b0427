/*
 * A block that stacks a large title, a comment line and a seekbar from top to bottom, with
 * placeholder texts until they are set. The seekbar is a public field as well as being reached
 * through set_seekbar_value and get_seekbar_value, so callers can attach listeners or change its
 * range directly.
 */
package com.belbevan.views;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class ch_seekbar_item_view extends LinearLayout {

	TextView text_title;
	TextView text_comment;
	public SeekBar seekbar;
	
	public ch_seekbar_item_view(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		
		LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT , LinearLayout.LayoutParams.WRAP_CONTENT);
		layout_params.weight = 1;
		layout_params.setMargins(5, 5, 5, 5);
		// These params are for this view itself, and weight 1 only has effect when the parent is a
		// LinearLayout.
		setLayoutParams(layout_params);
		text_title = new TextView( context );
		text_title.setTextSize(25.0f);
		text_comment = new TextView( context );
		// Overrides the HORIZONTAL set above before any child is added, so all three children
		// stack vertically.
		setOrientation(VERTICAL);
		addView(text_title);
		addView(text_comment);
		
		seekbar = new SeekBar(context);
		layout_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT , LinearLayout.LayoutParams.WRAP_CONTENT);
		layout_params.setMargins(5, 5, 5, 5);
		layout_params.gravity = Gravity.CENTER;
		seekbar.setLayoutParams(layout_params);
	
		addView(seekbar);
		
		set_title("Title");
		set_comment("Comment");
	}
	
	public void set_title ( String title )
	{
		text_title.setText(title);
	}
	public void set_comment( String comment )
	{
		text_comment.setText(comment);
	}
	/**
	 * SeekBar clamps the value to 0 through its maximum, which is 100 unless changed through the
	 * public field.
	 */
	public void set_seekbar_value( int value )
	{
		seekbar.setProgress(value);
	}
	public int get_seekbar_value( )
	{
		return seekbar.getProgress();
	}


		
}
