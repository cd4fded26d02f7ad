package com.motorola.wappushsl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * This class adapter is used to show the received SL messages in the
 * ListActivity.
 */
public class SlUnreadAdapter extends ArrayAdapter<SlElement> {
    /** Layout inflater that is created once and reused for the rendering. */
    private final LayoutInflater mInflater;

    /**
     * Constructs a SlUnreadAdapter instance.
     * 
     * @param context Application context.
     * @param objects List of received SL messages.
     */
    public SlUnreadAdapter(final Context context,
            final ArrayList<SlElement> objects) {
        // Resource id 0 is passed because getView inflates its own layout. The given list is the
        // adapter's backing store.
        super(context, 0, objects);

        mInflater = LayoutInflater.from(context);
    }

    /**
     * Creates text view item to ListView and populate the value of the URL.
     * 
     * @param position ListView item position.
     * @param convertView View to recycle, if not <code>null</code>.
     * @param parent Parent view group.
     * @return View object.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final SlElement sl = getItem(position);

        // If convertView is null, initialize it.
        if (convertView == null) {
            // Recycled views are reused as they are. The layout root must be a TextView, because
            // of the cast below.
            convertView =
                mInflater.inflate(2130903043, parent, false);
        }
        ((TextView)convertView).setText(sl.getUrl());

        return convertView;
    }
}
