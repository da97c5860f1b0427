/*
 * A horizontal row with a vertical title-and-comment column on the left and a checkbox on the
 * right, each with 5-pixel margins. The setters write straight into the child views, and the
 * checkbox methods set, read or flip its checked state. The texts show placeholders until they are
 * set.
 */
package com.belbevan.views;

import android.content.Context;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ch_checkbox_item_view extends LinearLayout {

	LinearLayout linearlayout_texts;
	TextView text_title;
	TextView text_comment;
	CheckBox checkbox;
	
	public ch_checkbox_item_view(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		
		LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT , LinearLayout.LayoutParams.WRAP_CONTENT);
		// Weight 1 lets the text column take the width the checkbox does not use, so the checkbox
		// keeps its natural size at the right edge.
		layout_params.weight = 1;
		layout_params.setMargins(5, 5, 5, 5);
		
		linearlayout_texts = new LinearLayout(context) ;
		linearlayout_texts.setLayoutParams(layout_params);
		text_title = new TextView( context );
		// The size is in scaled pixels, the TextView default unit.
		text_title.setTextSize(25.0f);
		text_comment = new TextView( context );
		linearlayout_texts.setOrientation(VERTICAL);
		linearlayout_texts.addView(text_title);
		linearlayout_texts.addView(text_comment);
		
		checkbox = new CheckBox(context);
		layout_params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT , LinearLayout.LayoutParams.WRAP_CONTENT);
		layout_params.setMargins(5, 5, 5, 5);
		layout_params.gravity = Gravity.CENTER;
		checkbox.setLayoutParams(layout_params);
	
		addView(linearlayout_texts);
		addView(checkbox);
		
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
	public void set_checkbox_state( boolean state )
	{
		checkbox.setChecked(state);
	}
	public boolean get_checkbox_state( )
	{
		return checkbox.isChecked();
	}
	/**
	 * Flips the current state, so two calls in a row leave it unchanged.
	 */
	public void toggle_checkbox_state()
	{
		checkbox.toggle();
	}


		
}
