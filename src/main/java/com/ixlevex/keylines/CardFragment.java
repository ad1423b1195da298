/*
 * Shows one description text in a card: onCreateView inflates the card layout and picks a string
 * resource by the integer stored under "STRING_NUMBER" in the fragment's arguments. Numbers 1 to 8
 * each select one description, and any other number leaves the text view as the layout defines it.
 */
package com.ixlevex.keylines;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class CardFragment extends Fragment {

    TextView mInfoText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the card layout.
        ViewGroup rootView = (ViewGroup) inflater
                .inflate(R.layout.card_fragment, container, false);

        // Show the description matching the requested string number.
        mInfoText = (TextView) rootView.findViewById(R.id.card_fragment_info_text);

        // getArguments() is used directly, so the fragment must be created with an arguments
        // bundle. A missing key reads as 0, which matches no case.
        int mStringNumber = getArguments().getInt("STRING_NUMBER");

        switch (mStringNumber){

            case 1 :
                mInfoText.setText(getResources().getString(R.string.standard_desc));
                break;

            case 2 :
                mInfoText.setText(getResources().getString(R.string.avatar_desc));
                break;

            case 3 :
                mInfoText.setText(getResources().getString(R.string.cards_desc));
                break;

            case 4 :
                mInfoText.setText(getResources().getString(R.string.sidenav_desc));
                break;

            case 5 :
                mInfoText.setText(getResources().getString(R.string.quarters_desc));
                break;

            case 6 :
                mInfoText.setText(getResources().getString(R.string.thirds_desc));
                break;

            case 7 :
                mInfoText.setText(getResources().getString(R.string.typographic_desc));
                break;

            case 8 :
                mInfoText.setText(getResources().getString(R.string.increments_desc));
                break;

        }
        // Returned unattached because inflate was called with attachToRoot false; the fragment
        // manager adds it to the container itself.
        return rootView;
    }
}
