/*
 * Connects a CardFragment to the views of its inflated layout and later releases them. bind looks
 * up three required views by id, casts each into the matching fragment field and hangs a debounced
 * click listener on the star image that calls pagerFavClick. It then returns an InnerUnbinder
 * holding the fragment and that star view. Calling unbind clears the fields and the listener, and
 * a second call throws.
 */
package com.ixlevex.keylines.fragment;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ixlevex.keylines.R;

public class CardFragment$$ViewBinder<T extends CardFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.card_fragment_info_text, "field 'infoText'");
    target.infoText = finder.castView(view, R.id.card_fragment_info_text, "field 'infoText'");
    // The description names both the field and the click method, so a missing view reports every
    // binding that depended on it.
    view = finder.findRequiredView(source, R.id.pager_fav, "field 'pagerFav' and method 'pagerFavClick'");
    target.pagerFav = finder.castView(view, R.id.pager_fav, "field 'pagerFav'");
    // Kept on the unbinder so the listener can later be removed without reading the fragment's
    // field.
    unbinder.pagerFavView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pagerFavClick();
      }
    });
    view = finder.findRequiredView(source, R.id.card_fragment_container, "field 'cardFragmentContainer'");
    target.cardFragmentContainer = finder.castView(view, R.id.card_fragment_container, "field 'cardFragmentContainer'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends CardFragment> implements Unbinder {
    private T target;

    View pagerFavView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.infoText = null;
      pagerFavView.setOnClickListener(null);
      target.pagerFav = null;
      target.cardFragmentContainer = null;
    }
  }
}
