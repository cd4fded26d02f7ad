package com.motorola.wappushsl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * Class for activity holding setting dialog. The dialog finishes the activity
 * when it is closed.
 */
public class SlSettingActivity extends Activity {
	/**
	 * Overloaded Activity.onCreate() method. The method is called when the
	 * activity is going to be brought up as visible window.
	 * @param icicle <code>Bundle</code> holding stored state of the activity.
	 */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
		
		// Display the setting dialog.
        Log.v("WapPushSL",
                "SlSettingActivity::onCreate() - calling showDialog()");
        // onCreateDialog ignores the id and always builds the settings dialog.
        showDialog(0);
    }

	/**
	 * Overloaded <code>Activity.onCreateDialog()</code> method. The method is
	 * called when the dialog is to be brought to the foreground. It creates
	 * the {@link SlSettingDialog}.
	 * @param id Dialog id.
	 */
    @Override
    protected Dialog onCreateDialog(int id) {
        Log.v("WapPushSL",
        		"SlSettingActivity::onCreateDialog() - creating dialog");
        return new SlSettingDialog(this, this);
    }

	/**
	 * Reads the UI setting value from preferences.
	 * @param context The application context.
	 * @return String value of the UI setting.
	 */
	public static String getSetting(Context context) {
		final SharedPreferences prefs = 
			PreferenceManager.getDefaultSharedPreferences(context);
		// "save" is returned when the preference was never written.
		final String setting = 
			prefs.getString("pref_user_action", 
							"save");
		Log.v("WapPushSL",
			  "SlSettingActivity::getSetting() current setting =" + setting);
		return setting;
	}

	/**
	 * Reads the UI setting from preferences and maps it to a selection index
	 * in the dialog list of choices.
	 * @param context The application context.
	 * @return int value of the UI setting.
	 */
	public static int getSettingInt(Context context) {
		final String setting = getSetting( context );
		// This must mirror SlSettingDialog.onItemClick: yes is 0, ask is 1, save is 2, no is 3.
		// Any unknown string maps to 2.
		return setting.equals("yes")  ? 0 : 
			   setting.equals("ask")  ? 1 : 
			   setting.equals( "no")  ? 3 : 2;
	}
}
