package com.ixlevex.keylines.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.ixlevex.keylines.R;
import com.ixlevex.keylines.util.KeylineData;
import com.ixlevex.keylines.util.TinyDB;

import java.util.ArrayList;

/**
 * <p/>
 * A fragment that defines the individual view on each page of the grid pager. These fragments carry
 * information such as text that explains what cards are being viewed and what purpose they serve,
 * along with a star for marking the keyline as a favorite.
 */
public class CardFragment extends Fragment implements
        PopupMenu.OnMenuItemClickListener {

    // Card number, used for picking the description and the favorite entry
    int cardNumber;

    // Tiny db for shared preferences
    TinyDB tinyDB;

    // Favorites arraylist for favoriting keylines
    ArrayList<Boolean> favoriteStates;

    // Card fragment info text
    @BindView(R.id.card_fragment_info_text)
    TextView infoText;

    // Card's container
    @BindView(R.id.card_fragment_container)
    CardView cardFragmentContainer;

    // Grid Pager's favorites image
    @BindView(R.id.pager_fav)
    ImageView pagerFav;

    // Butterknife's unbinder
    private Unbinder unbinder;

    // Pager dismissed listener
    OnPagerDismissedListener onPagerDismissedListener;

    // Overriding inflater. Sets card content according to card number
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate view
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.card_fragment, container, false);
        // Get enclosed views
        unbinder = ButterKnife.bind(this, rootView);
        // The activity hears when the pager is dismissed
        onPagerDismissedListener = (OnPagerDismissedListener) getActivity();
        // Long-pressing the card shows its menu, which can hide the pager
        cardFragmentContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                PopupMenu popupMenu = new PopupMenu(getContext(), cardFragmentContainer);
                popupMenu.inflate(R.menu.menu_card);
                popupMenu.setOnMenuItemClickListener(CardFragment.this);
                popupMenu.show();
                return true;
            }
        });
        // Get card number from the fragment arguments
        cardNumber = getArguments().getInt(KeylineData.CARD_NUMBER);
        // Initialize TinyDB for grid pager favs
        tinyDB = new TinyDB(getContext());
        // Get favorites list
        favoriteStates = tinyDB.getListBoolean(KeylineData.KEYLINE_FAVORITES_LIST_KEY);
        // Set favorites image accordingly
        if (favoriteStates.get(cardNumber)) {
            // The favorites list is indexed by card number, so it must hold at least cardNumber +
            // 1 entries or get() throws.
            pagerFav.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_toggle_star));
        } else {
            pagerFav.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_toggle_star_outline));
        }
        // Set text based on card number
        switch (cardNumber) {
            // Card numbers 0 to 7 each map to one description; any other value leaves the text as
            // the layout set it.
            case 0:
                infoText.setText(getResources().getString(R.string.standard_desc));
                break;
            case 1:
                infoText.setText(getResources().getString(R.string.avatar_desc));
                break;
            case 2:
                infoText.setText(getResources().getString(R.string.cards_desc));
                break;
            case 3:
                infoText.setText(getResources().getString(R.string.sidenav_desc));
                break;
            case 4:
                infoText.setText(getResources().getString(R.string.quarters_desc));
                break;
            case 5:
                infoText.setText(getResources().getString(R.string.thirds_desc));
                break;
            case 6:
                infoText.setText(getResources().getString(R.string.typographic_desc));
                break;
            case 7:
                infoText.setText(getResources().getString(R.string.increments_desc));
                break;
        }
        // Return inflated view
        return rootView;
    }

    // Toggle favorite stars
    @OnClick(R.id.pager_fav)
    public void pagerFavClick() {
        // Re-read from storage on each tap rather than using favoriteStates, so changes saved
        // elsewhere since the view was created are not overwritten.
        ArrayList<Boolean> favoriteStatesDynamic = tinyDB.getListBoolean(KeylineData.KEYLINE_FAVORITES_LIST_KEY);
        boolean isStarred = favoriteStatesDynamic.get(cardNumber);
        if (isStarred) {
            favoriteStatesDynamic.set(cardNumber, false);
            pagerFav.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_toggle_star_outline));
        } else {
            favoriteStatesDynamic.set(cardNumber, true);
            pagerFav.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_toggle_star));
        }
        // Save the whole list back under the same key so other screens read the new state.
        tinyDB.putListBoolean(KeylineData.KEYLINE_FAVORITES_LIST_KEY, favoriteStatesDynamic);
        // Prints every stored favorite flag to standard output after each toggle, followed by a
        // divider line.
        for (boolean isCardStarred : favoriteStatesDynamic) {
            System.out.println(isCardStarred);
        }
        System.out.println("---------------------------");
    }

    // Toggle the grid pager on items. Ignore all other selections
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.menu_toggle_pager) {
            onPagerDismissedListener.onPagerDismissed();
            return true;
        }
        // Returning false lets other handlers process the selection.
        return false;
    }

    // Callback for dismissing the grid pager
    public interface OnPagerDismissedListener {
        void onPagerDismissed();
    }

    // Release Butterknife bindings
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbind after the view is gone so the fragment drops its view references; calling this
        // twice throws, since the unbinder clears its target.
        unbinder.unbind();
    }
}
