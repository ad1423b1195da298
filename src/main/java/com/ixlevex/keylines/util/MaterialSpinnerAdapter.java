package com.ixlevex.keylines.util;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.ThemedSpinnerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixlevex.keylines.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * <p>
 * A spinner adapter that takes a string array and sets the text values accordingly, using separate
 * layouts for the collapsed spinner and its expanded dropdown rows.
 * </p>
 */
public class MaterialSpinnerAdapter extends ArrayAdapter<String> implements ThemedSpinnerAdapter {

    // Context for view inflation
    Context context;

    // Convert array to list for content manipulation
    List<String> spinnerData = new ArrayList<String>();

    // Helper class from Android
    private final ThemedSpinnerAdapter.Helper dropdownHelper;

    // Constructor for the adapter
    public MaterialSpinnerAdapter(Context context, int textViewResourceId, String[] array) {
        super(context, textViewResourceId, array);
        this.context = context;
        // Arrays.asList wraps the array in a fixed-size list, so adding or removing items throws.
        spinnerData = Arrays.asList(array);
        dropdownHelper = new ThemedSpinnerAdapter.Helper(context);
    }

    // Overriding getCount. Sets spinner size
    @Override
    public int getCount() {
        // The count comes from spinnerData, which holds the same array that was given to super.
        return spinnerData.size();
    }

    // Overriding getDropDownView. Returns expanded dropdown row
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Inflated through the helper so the dropdown rows use the theme set in
        // setDropDownViewTheme.
        View view = dropdownHelper.getDropDownViewInflater().inflate(R.layout.spinner_expanded, parent, false);
        TextView keylineType = (TextView) view.findViewById(R.id.expanded_keyline_type);
        keylineType.setText(spinnerData.get(position));
        return view;
    }

    // Overriding inflater. Returns spinner view with textview
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so layout parameters from the root of the layout file are
        // not applied.
        View view = inflater.inflate(R.layout.spinner_collapsed, null);
        TextView keylineType = (TextView) view.findViewById(R.id.collapsed_keyline_type);
        keylineType.setText(spinnerData.get(position));
        return view;
    }

    // Set dropdown view theme
    @Override
    public void setDropDownViewTheme(Resources.Theme theme) {
        dropdownHelper.setDropDownViewTheme(theme);
    }

    // Get dropdown view theme
    @Override
    public Resources.Theme getDropDownViewTheme() {
        return dropdownHelper.getDropDownViewTheme();
    }
}
