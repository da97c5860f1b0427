/*
 * A full-width label 25 pixels tall on the platform's dark header background, showing a
 * placeholder title until set_title is called.
 */
package com.belbevan.views;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class ch_separator_item_view extends TextView {

	
	public	ch_separator_item_view(Context context) {
		super(context);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundResource(android.R.drawable.dark_header);
		// The height of 25 is raw pixels, so the bar is physically shorter on denser screens.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT , 25);
		setTextColor(getResources().getColorStateList(android.R.color.secondary_text_dark));
		setLayoutParams(params);
		set_title("Title");			
	}
	public void set_title( String title )
	{
		setText(title);
	}

}
