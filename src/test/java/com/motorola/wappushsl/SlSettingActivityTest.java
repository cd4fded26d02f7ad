/*
 * Exercises SlSettingActivity, which shows an SlSettingDialog with a four-row list. Picking a row
 * writes pref_user_action to the default shared preferences and finishes the activity. On the next
 * launch the stored value checks the matching row, and cancelling leaves the value unchanged.
 * store writes the preference directly, so that WappushslTest can choose a behaviour without going
 * through the dialog.
 */
package com.motorola.wappushsl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SlSettingActivityTest {
    private ActivityController<SlSettingActivity> controller;

    private ListView start() {
        // setup() runs create, start and resume, so the dialog is already showing when the latest
        // dialog is read.
        controller = Robolectric.buildActivity(SlSettingActivity.class).setup();
        final SlSettingDialog dialog = (SlSettingDialog)ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        final ListView list = findList(dialog.getWindow().getDecorView());
        assertEquals(4, list.getCount());
        return list;
    }

    /** The dialog's list: the root of layout 0x7f030001, which has no id. */
    private static ListView findList(View view) {
        // Depth-first search that returns the first ListView in the view tree, or null if the tree
        // holds none.
        if (view instanceof ListView) {
            return (ListView)view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
                final ListView list = findList(((ViewGroup)view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /** Stores the setting as SlSettingDialog does. */
    static void store(String value) {
        // commit() writes synchronously, so the next getSetting or Wappushsl launch sees the
        // value.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putString("pref_user_action", value).commit();
    }

    private static String setting() {
        return SlSettingActivity.getSetting(RuntimeEnvironment.getApplication());
    }

    @Test
    public void pickStoresTheSettingAndCloses() {
        final ListView list = start();
        // Row 0 stores "yes"; later, row 3 stores "no", and in the second test row 1 matches
        // "ask".
        list.performItemClick(list.getChildAt(0), 0, 0);

        assertEquals("yes", setting());
        assertTrue(controller.get().isFinishing());

        // A second launch reads the stored "yes" back, so row 0 is checked both in the ListView
        // and in its SlPrefListItem view.
        final ListView again = start();
        assertEquals(0, again.getCheckedItemPosition());
        assertTrue(((SlPrefListItem)again.getChildAt(0)).isChecked());
        again.performItemClick(again.getChildAt(3), 3, 3);
        assertEquals("no", setting());
    }

    @Test
    public void currentSettingIsCheckedAndCancelKeepsIt() {
        store("ask");
        final ListView list = start();
        assertEquals(1, list.getCheckedItemPosition());
        assertTrue(((SlPrefListItem)list.getChildAt(1)).isChecked());

        ((AlertDialog)ShadowDialog.getLatestDialog())
            .getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The dialog's button click is dispatched through a handler message, so the main looper is
        // idled before the results are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ask", setting());
        assertTrue(controller.get().isFinishing());
    }
}
