package com.ixlevex.keylines.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixlevex.keylines.R;

import java.util.ArrayList;

/**
 * <p/>
 * The choices available for the user to set as a favorite grid lay out. Each row has a name and a
 * star that toggles whether the keyline is a favorite.
 */
public class FavoritesDialogAdapter extends ArrayAdapter<String> {
    // Context for view inflation
    private final Context context;

    // String array for main text
    private final String[] values;

    // Constructor for the adapter
    public FavoritesDialogAdapter(Context context, String[] values) {
        // The resource ID of -1 is never used for inflation because getView inflates its own row
        // layout.
        super(context, -1, values);
        this.context = context;
        this.values = values;
    }

    // Overriding inflater. Returns row with favorite star, handling favorites list accordingly
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Add layout to the dialog
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on each call and convertView is never reused.
        View rowView = inflater.inflate(R.layout.favorites_dialog_row, parent, false);
        TextView textView = (TextView) rowView.findViewById(R.id.favorites_dialog_item);
        final ImageButton favoritedIndicator = (ImageButton) rowView.findViewById(R.id.favorites_dialog_item_indicator);
        textView.setText(values[position]);
        // Get favorites array
        final TinyDB tinyDB = new TinyDB(context);
        // The star shows the list as stored when the row is drawn.
        final ArrayList<Boolean> favoriteStates = tinyDB.getListBoolean(KeylineData.KEYLINE_FAVORITES_LIST_KEY);
        // Set favorites trigger based on favorites list
        if (favoriteStates.get(position)) {
            favoritedIndicator.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_toggle_star));
        } else {
            favoritedIndicator.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_toggle_star_outline));
        }
        // Toggle the favorite state of this row and save it
        favoritedIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the list again, so a change saved from another row since is kept.
                ArrayList<Boolean> savedStates = tinyDB.getListBoolean(KeylineData.KEYLINE_FAVORITES_LIST_KEY);
                if (savedStates.get(position)) {
                    savedStates.set(position, false);
                    favoritedIndicator.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_toggle_star_outline));
                } else {
                    savedStates.set(position, true);
                    favoritedIndicator.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_toggle_star));
                }
                tinyDB.putListBoolean(KeylineData.KEYLINE_FAVORITES_LIST_KEY, savedStates);
            }
        });
        return rowView;
    }

}
