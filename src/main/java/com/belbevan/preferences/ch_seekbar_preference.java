/*
 * Binds a persisted integer to a SeekBar laid out by R.layout.slider_preferences, with optional
 * title, comment and min/max captions read from the slider_preference styled attributes.
 * onBindView loads the stored value into the bar each time the view is built. onProgressChanged
 * asks the change listener and reverts the bar when it refuses, and onStopTrackingTouch writes the
 * value and notifies. onGetDefaultValue and onSetInitialValue seed storage with the declared
 * default when nothing is restored.
 */
package com.belbevan.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belbevan.charcol.ch_utils;
import com.belbevan.sling.free.R;

/**
 * Integer preference edited with a SeekBar from 0 to max_value. The value is persisted when the
 * user lets go of the bar, and a declared default when nothing is stored yet.
 */
public class ch_seekbar_preference extends Preference implements SeekBar.OnSeekBarChangeListener
	{
	SeekBar bar;
	private static final int max_value = 100;
	private static final int start_value = 50;
	private String title_text;
	private String comment_text;
	private String min_text;
	private String max_text;
	private int progress;

	/**
	 * Leaves the caption texts null, so onBindView skips them, and progress at 0 until a bind
	 * reads the stored value.
	 */
	public ch_seekbar_preference(Context context)
		{
		super(context);
		setLayoutResource(R.layout.slider_preferences);
		}
   
	public ch_seekbar_preference(Context context, AttributeSet attrs, int defStyle) 
		{
		super(context, attrs, defStyle);
		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.slider_preference, defStyle, 0);
		title_text = attributes.getString(R.styleable.slider_preference_title_text);
		comment_text = attributes.getString(R.styleable.slider_preference_comment_text);
		min_text = attributes.getString(R.styleable.slider_preference_min_text);
		max_text = attributes.getString(R.styleable.slider_preference_max_text);
		progress = start_value;
		attributes.recycle();
		setLayoutResource(R.layout.slider_preferences);
		}
	
	public ch_seekbar_preference(Context context, AttributeSet attrs) 
		{
		// Delegates to the three-argument constructor with the platform preference style, which
		// already sets the layout.
		this(context,attrs,android.R.attr.preferenceStyle);
		setLayoutResource(R.layout.slider_preferences);
		}
		  
	@Override
	protected void onBindView (View view) 
		{
		// Read from storage on every bind so a rebuilt view shows the last committed value, or
		// start_value (50) if none is stored.
		progress = get_preference_value();	
		bar = (SeekBar)view.findViewById(R.id.slider);
		bar.setMax(max_value);
		bar.setOnSeekBarChangeListener(this); 
		bar.setProgress(progress);
		if (title_text != null)
			{
			TextView tv = (TextView)view.findViewById(R.id.title);
			tv.setText(title_text);
			}
		if (comment_text != null)
			{
			TextView tv = (TextView)view.findViewById(R.id.comment);
			tv.setText(comment_text);
			}
		if (min_text != null)
			{
			TextView tv = (TextView)view.findViewById(R.id.min);
			tv.setText(min_text);
			}
		if (max_text != null)
			{
			TextView tv = (TextView)view.findViewById(R.id.max);
			tv.setText(max_text);
			}
		}

	/**
	 * A refused change restores both the bar and the field to the old value; before bind, with bar
	 * null, progress keeps the new value even when refused. Nothing is stored here, since saving
	 * waits for onStopTrackingTouch.
	 */
	public void onProgressChanged(SeekBar seek_bar, int new_progress, boolean from_user) 
		{
		int old_value = progress;
		progress = new_progress;
		if (!callChangeListener(progress)) 
			{
			if (bar != null)
				{
				bar.setProgress(old_value);			
				progress = old_value;					
				}							
			}
		     	else if (bar != null)
	     			bar.setProgress(progress);			
		}
		  
	public void onStartTrackingTouch(SeekBar seek_bar) 
		{}

	public void onStopTrackingTouch(SeekBar seek_bar) 
		{
		// Only the value at release is written, so dragging through many positions costs one
		// commit.
		save_preference_value(progress);
		notifyChanged();
		}
		
	@Override
	protected Object onGetDefaultValue(TypedArray ta, int index)
		{
		// A missing default attribute gives start_value; the result is passed through
		// ch_utils.clamp with bounds 0 and max_value.
		int value = ta.getInt(index, start_value);
		return (ch_utils.clamp(value,0,max_value)); 		
		}	
	
	@Override
	protected void onSetInitialValue(boolean restore_value, Object default_value)
		{
		// Writes the default only when there is no stored value to restore; a restored value is
		// picked up later by onBindView.
		if (!restore_value)
			persistInt((Integer)default_value);
		}
	
	private void save_preference_value(int value)
		{
		SharedPreferences.Editor editor = getEditor();					
		editor.putInt(getKey(), value);
	    // commit writes synchronously, so the value is stored before notifyChanged runs.
	    editor.commit();		
		}
	
	private int get_preference_value()
		{
		return(getPersistedInt(start_value));
		}
	}
