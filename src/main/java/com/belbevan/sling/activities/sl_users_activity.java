/*
 * Lets the user pick, create or delete a user, where each user is a ".sav" file in the app's
 * private files directory. The adaptor lists those file names without the extension, plus one
 * trailing "New User" row. Tapping a name or choosing View returns that name to the caller under
 * RETURN_NAME_KEY. The trailing row or the options menu item opens ch_request_string_activity
 * instead. The name it returns is checked for length, characters and duplicates before
 * sl_save_manager creates the file and the list is reloaded. As in the request dialog, the result
 * is set in finish and defaults to RESULT_CANCELED.
 */
package com.belbevan.sling.activities;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.belbevan.sling.sl_save_manager;
import com.belbevan.views.ch_add_item_view;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;

public class sl_users_activity extends ListActivity {

	/**
	 * Item ids for the long-press menu; CONTEXT_MENU_CREATE shares the value 0 with
	 * CONTEXT_MENU_USE but is used only in the separate options menu, handled by a different
	 * callback.
	 */
	protected static final int CONTEXT_MENU_DELETE = 1;
	private static final int CONTEXT_MENU_CREATE = 0;
	protected static final int CONTEXT_MENU_USE = 0;

	/**
	 * Request code matched in onActivityResult to recognise the reply from the name dialog.
	 */
	private static final int REQUEST_STRING = 0;
	public static final String RETURN_NAME_KEY = "user_name_key";

	/** List adaptor for the users. */
	private sl_users_adaptor adaptor;
	private Bundle result_data;
	int result_code;
		
	private Toast toast_name_invalid;
	private Toast toast_name_used;
	private Toast toast_name_too_long;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Toasts are built once here and reused each time a new name is rejected.
		toast_name_invalid = Toast.makeText(this,
				"User name not valid - Only use characters a-z, A-Z, 0-9",
				Toast.LENGTH_SHORT);
		toast_name_used = Toast.makeText(this, "User name already used",
				Toast.LENGTH_SHORT);
		toast_name_too_long = Toast.makeText(this,
				"The size of the user name must be 20 characters or less",
				Toast.LENGTH_SHORT);

		adaptor = new sl_users_adaptor(this);
		setListAdapter(adaptor);

		result_data = new Bundle();
		result_code = RESULT_CANCELED;

		setTitle("Select the user file to use...");

		getListView().setOnCreateContextMenuListener(
				new View.OnCreateContextMenuListener() {

					@Override
					public void onCreateContextMenu(ContextMenu menu,
							View v,
							ContextMenu.ContextMenuInfo menuInfo) {
						menu.setHeaderTitle("Actions");
						menu.add(0, CONTEXT_MENU_USE, 0, "View");
						menu.add(0, CONTEXT_MENU_DELETE, 1, "Delete");
					}

				});

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final AdapterView.AdapterContextMenuInfo menu_info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		switch (item.getItemId()) {
		case CONTEXT_MENU_USE:
			if (adaptor.filenames != null) {
				// check the selected item is a valid one and not the "Create
				// new"
				// option
				if (menu_info.position >= 0
						&& menu_info.position < (adaptor.getCount() - 1)) {
					// With three users getCount() is 4, so positions 0 to 2 pass and position 3,
					// the "New User" row, is ignored.
					return_user(adaptor.filenames[menu_info.position]);
				}
			}
			return true;
		case CONTEXT_MENU_DELETE:
			if (adaptor.filenames != null) {
				// check the selected item is a valid one and not the "Create new" option
				if (menu_info.position >= 0
						&& menu_info.position < (adaptor.getCount() - 1)) {
					delete_user(adaptor.filenames[menu_info.position]);
				}
			}
			// Reloads the file list even when nothing was deleted; the reload also calls
			// notifyDataSetChanged so a removed row disappears.
			adaptor.get_user_files();
			return true;
		}
		return false;
	}

	public void return_user(String name) {
		result_data.putString(RETURN_NAME_KEY, name);
		result_code = RESULT_OK;
		finish();
	}

	private void delete_user(String user_name) {
		// A user name maps to the file name plus ".sav", the same suffix the adaptor strips when
		// listing.
		final File file = new File(getFilesDir(), user_name + ".sav");
		if (file.exists())
			file.delete();
	}

	@Override
	public void finish() {
		// Every exit path, including the back key, passes through here, so the caller gets
		// RESULT_CANCELED with an empty bundle unless return_user ran first.
		Intent in = new Intent();
		in.putExtras(result_data);
		setResult(result_code, in);
		super.finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, CONTEXT_MENU_CREATE, 0, "New User");
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		if (adaptor.filenames != null) {
			// Position filenames.length is the trailing "New User" row and any smaller position is
			// an existing user; when the listing is null, tapping the single row does nothing.
			if (position == adaptor.filenames.length) {
				// Create a new user
				Intent in = new Intent();
				in.putExtra(ch_request_string_activity.SET_TITLE_KEY,
						"Create New User");
				in.putExtra(ch_request_string_activity.SET_HINT_KEY, "name");
				in.setClass(this, ch_request_string_activity.class);
				startActivityForResult(in, REQUEST_STRING);

			} else {
				return_user(adaptor.filenames[position]);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case CONTEXT_MENU_CREATE:
			// Create a new user
			Intent in = new Intent();
			in.putExtra(ch_request_string_activity.SET_TITLE_KEY,
					"Create New User");
			in.putExtra(ch_request_string_activity.SET_HINT_KEY, "name");
			in.setClass(this, ch_request_string_activity.class);
			startActivityForResult(in, REQUEST_STRING);
			return true;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_STRING) {
			// when the request string activity result is
			// received, create the new user...
			if (resultCode == RESULT_OK) {
				if (data != null) {
					final Bundle extras = data.getExtras();
					if (extras != null) {
						final String username = extras.getString(ch_request_string_activity.RETURN_STRING_KEY);
						boolean filename_ok = true;
						
						// check is name is too long
						if (username.length() > 20) {
							toast_name_too_long.show();
							filename_ok = false;
						}
						
						// check the name is valid
						if (!username_valid(username)) {
							toast_name_invalid.show();
							filename_ok = false;
						} else {
							// check the name is not already taken
							if (adaptor.filenames != null) {
								// Comparison is exact and case-sensitive against the names without
								// ".sav", so "Bob" and "bob" count as different users.
								for (int i = 0; i < adaptor.filenames.length; i++) {
									if (adaptor.filenames[i].equals(username)) {
										toast_name_used.show();
										filename_ok = false;
									}
								}
							}
						} 
						
						if (filename_ok) {
							sl_save_manager.create_user_file(username, this);
							// Reloading from disk picks up the newly written file so it appears in
							// the sorted list.
							adaptor.get_user_files(); // refresh the list
						}
					}
				}
			}
		}
	}

	/**
	 * Returns false for the empty string; otherwise it scans each character and fails on the first
	 * one outside digits, letters and space, so "Ann 2" passes and "Ann_2" fails at the
	 * underscore.
	 */
	public boolean username_valid(String name) {
		// user names can use any character in the range a-z, A-Z or 0-9, or a space
		if (!name.equals("")) {
			for (int i = 0; i < name.length(); i++) {
				final char c = name.charAt(i);
				if (((c >= '0') && (c <= '9')) || ((c >= 'A') && (c <= 'Z'))
						|| ((c >= 'a') && (c <= 'z')) || (c == ' ')) {
					continue;
				}
				// found an invalid character
				return false;
			}
			return true;
		} else {
			return false;
		} 
	}

	/** Adapter listing the user save files. */
	public class sl_users_adaptor extends BaseAdapter {
		private Context context;
		/**
		 * Names without the ".sav" suffix, sorted; null when the files directory is null or
		 * listing it returns null.
		 */
		String[] filenames;

		/** Remember our context so we can use it when constructing views. */
		public sl_users_adaptor(Context c) {
			context = c;
			filenames = null;
			get_user_files();
		}

		/**
		 * One more than the number of users, to make room for the "New User" row; with no listing
		 * only that row is counted.
		 */
		public int getCount() {
			if (filenames == null) {
				return 1;
			} else {
				return filenames.length + 1;
					// add one to allow for the special extra item that will allow the user to create a new user
			}
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses the recycled row view when given one, then shows an add icon on the trailing row
		 * and a gallery icon with the user name on the others.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ch_add_item_view item_view;

			if (convertView == null) {
				item_view = new ch_add_item_view(context);
			} else {
				item_view = (ch_add_item_view) convertView;
			}

			if (filenames != null) {
				if (position == filenames.length) {
					item_view.set_icon(android.R.drawable.ic_menu_add);
					item_view.set_text("New User");
				} else {
					item_view.set_icon(android.R.drawable.ic_menu_gallery);
					item_view.set_text(filenames[position]);
				}
			}
			
			return item_view;
		}
		
		// get a list of user names from the directory
		private void get_user_files() {
			final File path = context.getFilesDir();
			final FilenameFilter filter = new FilenameFilter() {
				public boolean accept(File dir, String filename) {
					return filename.endsWith(".sav");
				}
			};
			if (path == null) {
				filenames = null;
			} else {
				filenames = path.list(filter);
			}
			if (filenames != null) {
				for (int i = 0; i < filenames.length; i++) {
					// strip the ".sav" extension
					filenames[i] = filenames[i].substring(0, filenames[i].length() - 4);
				}
				// Sorted in String natural order, so names starting with an uppercase letter come
				// before lowercase ones.
				Arrays.sort(filenames);
			}
			
			// Tells the list to redraw, which both the constructor call and every refresh after a
			// create or delete rely on.
			notifyDataSetChanged();
		}
	}
}
