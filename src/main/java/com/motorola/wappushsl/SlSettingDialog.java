/*
 * Shows a single-choice list of user-action settings and saves the chosen one under the
 * "pref_user_action" preference. The constructor keeps the host activity, and onCreate builds the
 * list from two string arrays. It then marks the entry that matches the stored setting and
 * attaches one listener object. That listener handles item clicks, the negative button and
 * cancellation. Each path dismisses the dialog and finishes the host activity, so closing the
 * dialog also closes its activity.
 */
package com.motorola.wappushsl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SlSettingDialog extends AlertDialog {
	/**
	 * Local reference to the parent activity
	 * - used for calling <code> finish() </code> when the dialog is ended
	 * - used for closing the invisible opener "dialog"
	 */
	private Activity mParent;
	
	/**
	 * Holds -1 until onCreate reads the stored setting; after that it is the list position that is
	 * shown as checked, or the position last clicked.
	 */
	private int mSelection = -1;
	
	/**
	 * One instance serves the list, the negative button and the cancel event, so every way out
	 * passes through the same dismiss-and-finish pair.
	 */
	protected class SlSettingDialogListener implements 
			DialogInterface.OnCancelListener,
			DialogInterface.OnClickListener,
			AdapterView.OnItemClickListener   {		
		public void onItemClick (AdapterView <?>  listview, 
                 				 View listitem,
				                 int item,
				                 long id) {
			Log.v("WapPushSL",
					"SlSettingDialog::onItemClick() selected = " 
					+ item );
		
			String prefnew;
			mSelection = item;
			// This must stay the reverse of SlSettingActivity.getSettingInt: 0 maps to "yes", 1 to
			// "ask" and 3 to "no". Any other position maps to "save", so position 2 is stored as
			// "save", which getSettingInt turns back into 2.
			switch (item) {
			case 0:
				prefnew = "yes";
				break;
			case 1:
				prefnew = "ask";
				break;
			case 3:
				prefnew = "no";
				break;
			default:
				prefnew = "save";
			}
			final SharedPreferences prefs = 
				PreferenceManager.getDefaultSharedPreferences(mParent);
			final SharedPreferences.Editor  prefe = prefs.edit();
			prefe.putString("pref_user_action", prefnew);
			// commit writes synchronously, so the new value is stored before the activity is
			// finished below.
			prefe.commit();
			Log.v("WapPushSL",
					"SlSettingActivity::onItemClick() storing new setting = " 
					+ prefnew );
			
			dismiss();
			mParent.finish();
	
	    }
		/**
		 * The button index is not examined, and the stored preference is left unchanged.
		 */
		public void onClick(DialogInterface dialogIFace, int which) {
			Log.v("WapPushSL",
						"SlSettingDialog::onClick() - canceled");
			dismiss();
			mParent.finish();
	    }
	    public void onCancel(DialogInterface dialogIFace) {
			Log.v("WapPushSL", "SlSettingDialog::onCancel() - canceled");
			dismiss();
			mParent.finish();
	    }
	}

	private ListView mListView = null;
	
	protected SlSettingDialog(Context context, Activity parent) {	        
    	super (context);
    	
    	mParent = parent;
	}
	/**
	 * Overloaded AlertDialog.onCreate() method. The method is called when the
	 * dialog is going to be brought up as visible dialog. It is responsible for
	 * initializing the dialog contents.
	 * @param icicle <code>Bundle</code> holding stored state of the activity.
	 */
        protected void onCreate(Bundle icicle) {
            Log.v("WapPushSL",
                                  "SlSettingDialog::onCreate()");
            final SlSettingDialogListener listener
                = new SlSettingDialogListener();
            // Turn the linear layout into a ListView.
            mListView = (ListView) this.getLayoutInflater()
                .inflate(2130903041, null);

            mListView.setAdapter(getSlSettingListAdapter());
            mListView.setOnItemClickListener(listener);
            mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			
			// Set dialog title and icon.
			this.setTitle(2131034131);
			this.setIcon(2130837504);
			
			// Add CANCEL button to the dialog.
			this.setButton (BUTTON_NEGATIVE,
							getContext().getResources().getText
							(2131034123), listener);
			
			// Add a cancel listener.
			this.setOnCancelListener (listener);
			
			// force inverse background
			this.setInverseBackgroundForced(true);
			
			// capture the search-key and simply ignore it
			this.setOnKeyListener(
					new android.content.DialogInterface.OnKeyListener() {
					        public boolean onKey(DialogInterface dialog, 
					        		             int keycode, KeyEvent event) {
								Log.v("WapPushSL",
										"SlSettingDialog::onKey() keycode="
					        			+ keycode);
								// Only the search key is consumed; any other key returns false and
								// gets default dialog handling, such as back leading to onCancel.
								return KeyEvent.KEYCODE_SEARCH == keycode;
					        }});
			
			mSelection = SlSettingActivity.getSettingInt(mParent);
			Log.v("WapPushSL",
			  "SlSettingDialog::onCreate() current settingint =" + mSelection);

            // This only marks a row because the single choice mode was set above; it uses the
            // position that getSettingInt returned.
            mListView.setItemChecked(mSelection,true);

            // The list must be set before super.onCreate, because AlertDialog builds its content
            // from the view, title and buttons that are set by then.
            setView(mListView);
            super.onCreate(icicle);
            Log.v("WapPushSL", "SlSettingDialog::onCreate() done");
        }

		/**
		 * Builds one row per label, and the row position equals the array index that onItemClick
		 * maps. The values array needs at least as many entries as the labels array; a shorter one
		 * makes the loop throw.
		 */
		private ListAdapter getSlSettingListAdapter()
		{
			final String setting_actions[] =
			     getContext().getResources().getStringArray(2130968576);
			final String setting_actions_values[] =
				 getContext().getResources().getStringArray(2130968578);
			final List<Map<String, ?>> theList = new LinkedList<Map<String, ?>>();
			for (int i = 0; i < setting_actions.length; i++) {
				final Map<String, String> map = new HashMap<String,String>();
				map.put("text1", setting_actions[i]);
				map.put("text2", setting_actions_values[i]);
				theList.add(map);
			}

			return new SimpleAdapter(getContext(),
		            theList,
		            2130903042,
		            new String[] { "text1", "text2" },
		            new int[] { android.R.id.text1, android.R.id.text2 });
		}
}
