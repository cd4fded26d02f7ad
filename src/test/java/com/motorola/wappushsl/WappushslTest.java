/*
 * Runs Wappushsl end to end. Each push is broadcast through SlReceiver, the intent it starts
 * launches Wappushsl, and the outcome is read from the SL store, the notification manager, started
 * intents and the latest alert dialog. The pref_user_action setting decides whether a message is
 * stored and notified, opened in a browser, dropped or offered in a dialog. A repeat of a stored
 * URL replaces it only with a higher action. The notification shows one URL or a count and opens
 * the unread list, and a boot rebuilds it silently. The helpers idle the main looper after each
 * step, because dialogs and clicks complete through posted messages.
 */
package com.motorola.wappushsl;

import static com.motorola.wappushsl.SlParserTest.pdu;
import static com.motorola.wappushsl.SlReceiverTest.broadcast;
import static com.motorola.wappushsl.SlReceiverTest.push;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.StyleSpan;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class WappushslTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
        shadowOf((NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE));

    /** A push for the URL goes through SlReceiver, and Wappushsl starts from what it sent. */
    private Wappushsl receive(String url, int action) throws Exception {
        // Token 0x08 adds no prefix, so the URL passes through as given, and the action int
        // becomes the closing token.
        broadcast(app, push("application/vnd.wap.slc", pdu(0x08, url, action)));
        // Takes the intent that SlReceiver queued, so each receive consumes exactly one started
        // activity.
        return start(shadowOf(app).getNextStartedActivity());
    }

    private static Wappushsl start(Intent intent) {
        final Wappushsl activity =
            Robolectric.buildActivity(Wappushsl.class, intent).setup().get();
        // Lets work posted during create run before the caller asserts.
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> stored() {
        return SlDbAdapterTest.stored(app);
    }

    private String browsed() {
        // Pops the next started intent; a browser hand-off is ACTION_VIEW with the URL as its
        // data.
        final Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    private Notification notification() {
        // Reads the notification with id 0; null when none is posted.
        return notifications.getNotification(0);
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void savedByDefaultAndNotified() throws Exception {
        // With no stored setting, the message is saved and notified and the activity finishes.
        final Wappushsl activity = receive("http://a.com/", 0x05);

        assertEquals(List.of("5 http://a.com/"), stored());
        assertEquals("http://a.com/", text(notification()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingNoYesAndCacheActions() throws Exception {
        // Under the default setting, action 7 leaves no row, since the store is still empty at the
        // next check.
        receive("http://cache.com/", 0x07);
        SlSettingActivityTest.store("no");
        // With "no", an action-5 message is dropped as well.
        receive("http://no.com/", 0x05);
        assertEquals(List.of(), stored());

        SlSettingActivityTest.store("yes");
        // With "yes", the URL goes straight to the browser, with no row and no notification.
        assertTrue(receive("http://yes.com/", 0x05).isFinishing());
        assertEquals("http://yes.com/", browsed());
        assertEquals(List.of(), stored());
        assertNull(notification());
    }

    @Test
    public void askDialogOpensSavesOrDiscards() throws Exception {
        SlSettingActivityTest.store("ask");
        // With "ask", the row is stored before the dialog is answered; the positive button opens
        // the URL and removes the row.
        receive("http://open.com/", 0x05);
        assertEquals(List.of("5 http://open.com/"), stored());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("http://open.com/", browsed());
        assertEquals(List.of(), stored());

        receive("http://discard.com/", 0x05);
        // The negative button discards the row.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(List.of(), stored());

        final Wappushsl saved = receive("http://save.com/", 0x05);
        // The neutral button keeps the row, posts the notification and finishes.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(saved.isFinishing());
        assertEquals("http://save.com/", text(notification()));

        final Wappushsl back = receive("http://back.com/", 0x06);
        // Back behaves like neutral: the row stays and no browser is started.
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        idle();
        assertTrue(back.isFinishing());
        assertEquals(List.of("5 http://save.com/", "6 http://back.com/"), stored());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void askDuringACallOnlyStores() throws Exception {
        SlSettingActivityTest.store("ask");
        // An off-hook call makes "ask" skip the dialog and only store.
        shadowOf((TelephonyManager)app.getSystemService(Context.TELEPHONY_SERVICE))
            .setCallState(TelephonyManager.CALL_STATE_OFFHOOK);

        assertTrue(receive("http://a.com/", 0x05).isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(List.of("5 http://a.com/"), stored());
    }

    @Test
    public void repeatReplacesOnlyWithAHigherRank() throws Exception {
        receive("http://a.com/", 0x05);
        // Action 6 replaces the stored action 5 for the same URL, leaving one row.
        receive("http://a.com/", 0x06);
        assertEquals(List.of("6 http://a.com/"), stored());
        SlNotifier.cancelNotification(app);
        // After cancelling, a lower action and then an equal one leave the row unchanged and bring
        // no notification back.
        receive("http://a.com/", 0x05);
        receive("http://a.com/", 0x06);
        assertEquals(List.of("6 http://a.com/"), stored());
        assertNull(notification());
    }

    @Test
    public void notificationTellsOneUrlOrTheCountAndOpensTheList() throws Exception {
        receive("http://a.com/", 0x05);
        // The ticker is "Service message: " plus the URL, with a bold span that ends before the
        // colon.
        final Spanned ticker = (Spanned)notification().tickerText;
        assertEquals("Service message: http://a.com/", ticker.toString());
        final StyleSpan bold = ticker.getSpans(0, ticker.length(), StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        assertEquals("Service message".length(), ticker.getSpanEnd(bold));

        receive("http://b.com/", 0x05);
        // The second message replaces the single notification, whose text becomes the count.
        assertEquals(1, notifications.size());
        assertEquals("2 unread service messages", text(notification()));

        // The content intent is an ACTION_PICK with source 3; starting it lists one row per stored
        // message.
        final Intent pick = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(3, pick.getIntExtra("INTENT_SOURCE", 0));
        start(pick);
        assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount());
    }

    @Test
    public void bootRebuildsTheNotificationWithoutAlert() throws Exception {
        // The row is inserted directly, so only the boot path with source 1 builds the
        // notification.
        new SlDbAdapter(app).insert(new SlElement((byte)5, "http://a.com/"));
        broadcast(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(start(shadowOf(app).getNextStartedActivity()).isFinishing());

        assertEquals("http://a.com/", text(notification()));
        // The rebuilt notification has no ticker.
        assertNull(notification().tickerText);
    }

    private AlertDialog unreadList(String... urls) {
        for (String url : urls) {
            new SlDbAdapter(app).insert(new SlElement((byte)5, url));
        }
        // Posts the notification for everything stored, then follows its content intent to open
        // the unread list.
        SlNotifier.sendNotification(app, new SlDbAdapter(app).loadAll(), true);
        start(shadowOf(notification().contentIntent).getSavedIntent());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void tapOpensAMessageAndRemovesIt() {
        final AlertDialog list = unreadList("http://a.com/", "http://b.com/");
        // Tapping row 1 opens b.com and removes its row, and the notification falls back to the
        // one remaining URL.
        shadowOf(list).clickOnItem(1);
        idle();

        assertEquals("http://b.com/", browsed());
        assertEquals(List.of("5 http://a.com/"), stored());
        assertEquals("http://a.com/", text(notification()));
    }

    @Test
    public void deleteAllAfterConfirmEmptiesTheStore() {
        unreadList("http://a.com/", "http://b.com/");
        // The first positive press deletes nothing, because both rows remain; the second press, on
        // the next dialog, empties the store and clears the notification.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, stored().size());
        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals(List.of(), stored());
        assertEquals(0, notifications.size());
    }

    @Test
    public void longPressDeleteRemovesThatRow() {
        final AlertDialog list = unreadList("http://a.com/", "http://b.com/", "http://c.com/");
        // A long press on row 1 opens a menu dialog; its item 1 and then the positive button
        // remove that row.
        list.getListView().getChildAt(1).performLongClick();
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals(List.of("5 http://a.com/", "5 http://c.com/"), stored());
        // After the delete the old list is closed and a new dialog is showing.
        assertFalse(list.isShowing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void urlThatIsNotWebShowsTheErrorDialog() throws Exception {
        SlSettingActivityTest.store("yes");
        // An ftp URL under "yes" is not opened; an error dialog keeps the activity alive until its
        // positive button finishes it without starting anything.
        final Wappushsl activity = receive("ftp://a.com/", 0x05);
        assertFalse(activity.isFinishing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
