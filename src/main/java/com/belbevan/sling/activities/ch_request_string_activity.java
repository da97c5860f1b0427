/*
 * Shows a single text box with Cancel and OK buttons and hands the typed string back to the
 * calling activity. Callers may pass a title, hint and initial text as extras. The result always
 * goes out through the overridden finish. It defaults to RESULT_CANCELED with an empty bundle and
 * is switched to RESULT_OK with the text only by the OK button.
 */
package com.belbevan.sling.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belbevan.sling.free.R;

public class ch_request_string_activity extends Activity {
	// key under which this activity returns the entered string
	public static final String RETURN_STRING_KEY = "ch_request_string_return_string";

	// keys received by this activity to customise the dialog
	public static final String SET_TITLE_KEY = "ch_request_string_set_title"; 
	public static final String SET_HINT_KEY = "ch_request_string_set_hint";
	public static final String SET_TEXT_KEY = "ch_request_string_initial_text";

    private EditText textbox;
    private Button button_cancel;
    private Button button_ok;
    
    private int result_code;
    private Bundle result_data;

    /** Called when the activity is first created. */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ch_request_string_layout);
		
		textbox = (EditText) findViewById(R.id.EditText01);
		button_cancel = (Button) findViewById(R.id.Button01);
		button_ok = (Button) findViewById(R.id.Button02);

		button_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				return_cancel();
			}
		});
		button_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { 
				return_ok();
			}
		});

		
		// set the parameters from the received extra info
		final Bundle extras = getIntent().getExtras();
		// A missing extras bundle and an extras bundle without a title both fall back to the same
		// default title; hint and text are applied only when supplied.
		if (extras != null)
	    {
			final String title = extras.getString(SET_TITLE_KEY);
			if (title != null) {
				setTitle(title);
			} else {
				setTitle("Supply a string");
			}
			final String hint = extras.getString(SET_HINT_KEY);
			if (hint != null) {
				textbox.setHint(hint);
			}
			final String text = extras.getString(SET_TEXT_KEY);
			if (text != null) {
				textbox.setText(text);
			}

		} else {
				setTitle("Supply a string");
		}
		
		// Set here as defaults so that leaving via Cancel or the back key, which both end in
		// finish, reports a cancel with no string.
		result_code = RESULT_CANCELED;
		result_data = new Bundle();
	}

	@Override
	public void finish() {
		// Packs the result when the activity closes rather than in each button handler, so every
		// exit route sets a result.
		Intent in = new Intent();
		in.putExtras(result_data);
		setResult(result_code, in);
		super.finish();
	}
	
    private void return_cancel() {
		finish();
    }
    
    private void return_ok() {
		result_code = RESULT_OK; 
		result_data.putString(RETURN_STRING_KEY, textbox.getText().toString());
		finish();
	}
}
