/*
 * Drives SlReceiver through the broadcast path that the manifest declares and checks which
 * activity it starts. A valid SL push starts Wappushsl with source 2 and the parsed URL and
 * action. Boot completion starts it with source 1. Pushes that fail to parse, or that have another
 * content type, start nothing. The broadcast and push helpers are shared with WappushslTest.
 */
package com.motorola.wappushsl;

import static com.motorola.wappushsl.SlParserTest.pdu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SlReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Delivers the intent as the host does: to each receiver that the manifest resolves. */
    static void broadcast(Application app, Intent intent) throws Exception {
        // Resolution uses the manifest's filters, so an intent that no receiver declares reaches
        // nothing; each match gets a fresh instance from its no-arg constructor.
        final List<ResolveInfo> receivers =
            app.getPackageManager().queryBroadcastReceivers(intent, 0);
        for (ResolveInfo info : receivers) {
            ((BroadcastReceiver)Class.forName(info.activityInfo.name)
                .getDeclaredConstructor().newInstance()).onReceive(app, intent);
        }
    }

    static Intent push(String type, byte[] pdu) {
        // The PDU travels in the "data" extra, and the MIME type sets the content type that the
        // receiver sees.
        return new Intent("android.provider.Telephony.WAP_PUSH_RECEIVED")
            .setType(type).putExtra("data", pdu);
    }

    @Test
    public void pushStartsWappushslWithTheMessage() throws Exception {
        broadcast(app, push("application/vnd.wap.slc", pdu(0x09, "example", 0x85, "a", 0x06)));

        final Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Wappushsl.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("INTENT_SOURCE", 0));
        assertEquals("http://example.com/a", started.getStringExtra("SL_URL"));
        assertEquals(6, started.getByteExtra("SL_ACTION", (byte)0));
    }

    @Test
    public void invalidPushStartsNothing() throws Exception {
        // Dropping the last byte removes the inline string's 0x00 terminator, so the domain never
        // ends.
        final byte[] truncated = pdu(0x09, "example");
        broadcast(app, push("application/vnd.wap.slc",
            Arrays.copyOf(truncated, truncated.length - 1)));
        // A URL that comes out empty also starts nothing.
        broadcast(app, push("application/vnd.wap.slc", pdu(0x08, "", 0x01)));
        // This one bypasses manifest resolution, so nothing starting depends on the receiver
        // itself and not on the filter.
        new SlReceiver().onReceive(app, push("application/vnd.wap.sic", pdu(0x09, "a", 0x05)));

        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void bootCompletedStartsWappushslToRebuildTheNotification() throws Exception {
        broadcast(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        final Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Wappushsl.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("INTENT_SOURCE", 0));
    }
}
