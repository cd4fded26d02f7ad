package com.motorola.wappushsl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * This class defines the broadcast receiver for the WAPPUSH (boot) intent. It
 * parses the received SL message and starts SL activity.
 */
public class SlReceiver extends BroadcastReceiver {
    /**
     * Application context.
     */
    private Context mContext;

    /**
     * SL message ID.
     */
    private static int mId = 0;

    /**
     * Parses the received SL broadcast and starts SL activity if there were
     * valid SL message. This method is called from the broadcast intent
     * handler.
     * 
     * @param context Application context.
     * @param intent Received broadcast intent.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.v("WapPushSL",
            "======================================================================");
        Log.v("WapPushSL",
            "SlReceiver::onReceive() Received broadcast intent: " + intent);

        // The context is kept for the helper methods and is only meaningful during this onReceive
        // call.
        mContext = context;

        final String intentaction = intent.getAction();
        final String intenttype = intent.getType();
        if (intentaction == null) {
            Log.v("WapPushSL",
                "SlReceiver::onReceive() - unknown intent???");
        } else if (intentaction
            .equals(Intent.ACTION_BOOT_COMPLETED)) {
            // Boot is tested before the type check because the boot intent carries no MIME type.
            handleBootCompleted(intent);
        } else if (intenttype == null) {
            Log.v("WapPushSL",
                "SlReceiver::onReceive() - unknown intent???");
        } else if ((intentaction
            .equals("android.provider.Telephony.WAP_PUSH_RECEIVED"))
            && (intenttype
                .equals("application/vnd.wap.slc"))) {
            // Only WAP pushes of the SLC MIME type are parsed; all other pushes are logged and
            // dropped.
            handleIncomingSL(intent);
        } else {
            Log.v("WapPushSL",
                "SlReceiver::onReceive() - unknown intent???");
        }
    }

    /**
     * Handles boot up intent.
     * 
     * @param intent Broadcast intent object.
     */
    private void handleBootCompleted(final Intent intent) {
        Log.v("WapPushSL",
            "SlReceiver::handleBootCompleted() start");

        // Start activity to add the SL messages.
        final Intent wapi = new Intent(mContext, Wappushsl.class);
        wapi.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // INTENT_SOURCE tells the activity what launched it: 1 for boot, 2 for a new message, 3
        // for the notification.
        wapi.putExtra("INTENT_SOURCE", 1);
        mContext.startActivity(wapi);
        Log.v("WapPushSL",
            "SlReceiver::handleBootCompleted() done");
    }

    /**
     * Parses the intent data and passes a valid SL message to the activity.
     * 
     * @param intent Broadcast intent object.
     */
    private void handleIncomingSL(final Intent intent) {
        Log.v("WapPushSL",
            "SlReceiver::handleIncomingSL() start");

        // Parse received WBXML PDU.
        final byte[] pdu = intent.getByteArrayExtra("data");
        // A missing "data" extra yields a null PDU, which makes parse throw inside the try below.
        final SlParser parser = new SlParser(pdu);
        SlElement sl = null;
        try {
            // Truncated or malformed PDUs can index past the array, so any exception is treated as
            // an invalid message.
            sl = parser.parse();
        } catch (Exception e) {
            Log.e("WapPushSL",
                "Exception during parsing received message: " + e.toString());
        }

        if (sl == null) {
            Log.i("WapPushSL",
                "Received invalid message - ignored");
            return;
        }

        final String url = sl.getUrl();
        // Rejects URLs that parsed to nothing, for example a scheme-less body with no domain.
        if (url == null || url.length() == 0) {
            Log.i("WapPushSL",
                "Received invalid message - ignored");
            // No new content was valid.
            return;
        }

        final byte action = sl.getAction();

        Log.v("WapPushSL",
            String
                .format(
                    "SlReceiver::handleIncomingSL() received new "
                        + "message (action=%d, url=%s)", action,
                    url));

        // Pass processing to the activity, which handles GUI interation and
        // triggering the user interaction.
        final Intent slIntent = new Intent(mContext, Wappushsl.class);

        slIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        slIntent.putExtra("SL_ACTION", action);
        slIntent.putExtra("SL_URL", url);
        slIntent.putExtra("INTENT_SOURCE", 2);

        // When receiving multiple wappush messages, they might all trigger
        // in the same time window. That might result in only the most recent
        // message being processed/shown to the user. Therefore, we put the ID
        // in the type field. That ensures, that we have a unique intent for
        // each wappush message.
        slIntent.setType(Integer.toString(mId));

        mContext.startActivity(slIntent);
        // mId is static, so ids are unique only while this process lives. After a restart they
        // begin again at 0.
        mId++;

        Log.v("WapPushSL",
            "SlReceiver::handleIncomingSL() done");
    }
}
