/*
 * Spinner adapter that shows each item string in one layout for the closed spinner and another for
 * its drop-down list. The text is read by position from the array given to the constructor.
 */
package com.ixlevex.keylines;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MaterialSpinnerAdapter extends ArrayAdapter{

    /**
     * Replaced in the constructor by Arrays.asList, a fixed-size list backed by the caller's
     * array.
     */
    List<String> mSpinnerItems = new ArrayList<String>();
    Context context;

    public MaterialSpinnerAdapter(Context _context, int textViewResourceId, String[] spinnerItems) {
        super(_context, textViewResourceId, spinnerItems);
        context = _context;
        mSpinnerItems = Arrays.asList(spinnerItems);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row= layoutInflater.inflate(R.layout.spinner_expanded, parent, false);
        TextView mTextView = (TextView) row.findViewById(R.id.expanded_view);
        mTextView.setText(mSpinnerItems.get(position));

        return row;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row= layoutInflater.inflate(R.layout.spinner_collapsed, parent, false);
        TextView mTextView = (TextView) row.findViewById(R.id.collapsed_view);
        mTextView.setText(mSpinnerItems.get(position));

        return row;
    }
}
