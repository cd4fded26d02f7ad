/*
 * Checks that SL messages written through one SlDbAdapter persist and read back in insertion
 * order, duplicates included, that delete removes every row matching both action and URL, and that
 * deleteAll empties the store.
 */
package com.motorola.wappushsl;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SlDbAdapterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The stored messages, each as "action url". */
    static List<String> stored(Context context) {
        // Each call opens a new adapter, so reads go through storage and not through state held by
        // the caller's adapter; the other tests reuse this to compare the store as a list.
        final List<String> sls = new ArrayList<String>();
        for (SlElement sl : new SlDbAdapter(context).loadAll()) {
            sls.add(sl.getAction() + " " + sl.getUrl());
        }
        return sls;
    }

    @Test
    public void messagesStayForANewAdapterUntilDeleted() {
        final SlDbAdapter db = new SlDbAdapter(context);
        db.insert(new SlElement((byte)5, "http://a.com/"));
        // The apostrophe checks that quote characters are stored and matched intact.
        db.insert(new SlElement((byte)6, "http://b.com/'x"));
        db.insert(new SlElement((byte)6, "http://b.com/'x"));
        db.insert(new SlElement((byte)5, "http://b.com/'x"));
        assertEquals(List.of("5 http://a.com/", "6 http://b.com/'x", "6 http://b.com/'x",
            "5 http://b.com/'x"), stored(context));

        // Both (6, url) rows go but (5, same url) stays, so the match covers action and URL
        // together.
        db.delete(new SlElement((byte)6, "http://b.com/'x"));
        assertEquals(List.of("5 http://a.com/", "5 http://b.com/'x"), stored(context));

        new SlDbAdapter(context).deleteAll();
        assertEquals(List.of(), stored(context));
    }
}
