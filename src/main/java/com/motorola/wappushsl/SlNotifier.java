package com.motorola.wappushsl;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;

import java.util.ArrayList;

/**
 * This class defines a notifier to inform user that new SL message is received.
 */
public class SlNotifier {

    /**
     * Send notification with the currently stored SL messages. If there are
     * more than one SL message, the message is with dummy text of number of
     * messages. Otherwise, it is the URL in the message.
     * 
     * @param context Application context.
     * @param sls Received SL messages.
     * @param alert If the notification should alert user.
     */
    public static void sendNotification(Context context,
            final ArrayList<SlElement> sls,
            boolean alert) {
        Log.v("WapPushSL", "SlNotifier::sendNotification()");
        final int count = sls.size();
        if (count > 0) {
            // The last element is taken as the newest. It supplies the ticker text and, when it is
            // the only message, the summary.
            final SlElement latestSl = sls.get(count - 1); // Pick the most
                                                            // recent message.
            String title =
                context.getString(2131034126);
            final String summary;
            // Several messages show the count string; exactly one shows its URL.
            if (count > 1) {
                summary =
                    String.format(
                        context.getString(2131034127),
                        count);
            } else {
                summary = latestSl.getUrl();
            }
            // The ticker stays null when alert is false, so an update posts without scrolling text
            // in the status bar.
            SpannableString str = null;
            if (alert) {
                str = new SpannableString(title + ": " + latestSl.getUrl());
                // Only the title prefix is bold; ": url" stays plain.
                str.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            Log.v("WapPushSL",
                "SlNotifier::sendNotification() summary=" + summary);

            final Intent intent = new Intent(context, Wappushsl.class);
            intent.setAction(Intent.ACTION_PICK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("INTENT_SOURCE", 3);
            final PendingIntent pendingIntent =
                PendingIntent.getActivity(context, 0, intent, 0);

            // Assemble the 'New SL message' notification to be displayed in the
            // 'status bar'.
            final Notification notification =
                new Notification(2130837505, str,
                        System.currentTimeMillis());
            notification.setLatestEventInfo(context, title, summary,
                pendingIntent);

            // Set flags and send notification.
            notification.flags |= Notification.FLAG_NO_CLEAR;
            if (alert) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            }
            final NotificationManager nm =
                (NotificationManager)context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed id makes every call replace the one notification instead of adding one per
            // message.
            final int msg_id = 0;
            nm.notify(msg_id, notification);
            Log.v("WapPushSL", "SlNotifier::sendNotification() done");
        }
    }

    /**
     * Cancel all notifications.
     */
    public static void cancelNotification(Context context) {
        Log.v("WapPushSL", "SlNotifier::cancelNotification()");
        final NotificationManager nm =
            (NotificationManager)context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification posted by this application, not only the one with id 0.
        nm.cancelAll();
    }
}
