/*
 * Binds SubmitActivity's view fields and two click handlers to views found by id, and returns an
 * object that undoes this. bind looks up each required view through the Finder, casts it to the
 * field's type and stores it on the target. The submit and picker buttons also get debouncing
 * click listeners that call sendSubmission and submitAppsClick. Their views are kept on the
 * unbinder so the listeners can be removed later. Unbinding once nulls all eleven bound fields and
 * clears both listeners; a second call throws.
 */
package com.ixlevex.keylines.activity;

import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputEditText;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ixlevex.keylines.R;
import com.github.jorgecastilloprz.FABProgressCircle;

public class SubmitActivity$$ViewBinder<T extends SubmitActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created first so the two button views can be recorded on it while binding
    // proceeds.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The description string is only used in the error raised when the id is not found in the
    // layout, so it names the field that could not be bound.
    view = finder.findRequiredView(source, R.id.submit_layout, "field 'submitLayout'");
    target.submitLayout = finder.castView(view, R.id.submit_layout, "field 'submitLayout'");
    view = finder.findRequiredView(source, R.id.submit_toolbar, "field 'submitToolbar'");
    target.submitToolbar = finder.castView(view, R.id.submit_toolbar, "field 'submitToolbar'");
    view = finder.findRequiredView(source, R.id.submit_collapsing_toolbar, "field 'collapsingToolbarLayout'");
    target.collapsingToolbarLayout = finder.castView(view, R.id.submit_collapsing_toolbar, "field 'collapsingToolbarLayout'");
    view = finder.findRequiredView(source, R.id.submit_form_name, "field 'submitFormName'");
    target.submitFormName = finder.castView(view, R.id.submit_form_name, "field 'submitFormName'");
    view = finder.findRequiredView(source, R.id.submit_form_email, "field 'submitFormEmail'");
    target.submitFormEmail = finder.castView(view, R.id.submit_form_email, "field 'submitFormEmail'");
    view = finder.findRequiredView(source, R.id.list_of_apps_display, "field 'appsDisplay'");
    target.appsDisplay = finder.castView(view, R.id.list_of_apps_display, "field 'appsDisplay'");
    view = finder.findRequiredView(source, R.id.submit_apps_submit_button_progress, "field 'fabProgressCircle'");
    target.fabProgressCircle = finder.castView(view, R.id.submit_apps_submit_button_progress, "field 'fabProgressCircle'");
    view = finder.findRequiredView(source, R.id.submit_scrollview, "field 'submitScrollView'");
    target.submitScrollView = finder.castView(view, R.id.submit_scrollview, "field 'submitScrollView'");
    view = finder.findRequiredView(source, R.id.submit_cardview, "field 'submitCardView'");
    target.submitCardView = finder.castView(view, R.id.submit_cardview, "field 'submitCardView'");
    // One lookup serves both the field and the click handler, which is why the description names
    // both.
    view = finder.findRequiredView(source, R.id.submit_apps_submit_button, "field 'submitAppsButton' and method 'sendSubmission'");
    target.submitAppsButton = finder.castView(view, R.id.submit_apps_submit_button, "field 'submitAppsButton'");
    // Kept on the unbinder so unbind can still reach the view after the target's field has been
    // nulled.
    unbinder.submitAppsButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendSubmission(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.load_apps_progress, "field 'loadAppsProgress'");
    target.loadAppsProgress = finder.castView(view, R.id.load_apps_progress, "field 'loadAppsProgress'");
    // This button has no field on the target; the reference stored on the unbinder is the only one
    // kept.
    view = finder.findRequiredView(source, R.id.submit_apps_picker_button, "method 'submitAppsClick'");
    unbinder.submitAppsPickerButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitAppsClick();
      }
    });
    return unbinder;
  }

  /**
   * Subclasses can override this to return their own InnerUnbinder that clears more state.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends SubmitActivity> implements Unbinder {
    private T target;

    View submitAppsButtonView;

    View submitAppsPickerButtonView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target doubles as the bound flag: it is null after the first unbind, so a repeated call
      // fails here instead of touching views again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * The button views come from the unbinder's own fields rather than the target's, so clearing
     * target.submitAppsButton does not affect listener removal.
     */
    protected void unbind(T target) {
      target.submitLayout = null;
      target.submitToolbar = null;
      target.collapsingToolbarLayout = null;
      target.submitFormName = null;
      target.submitFormEmail = null;
      target.appsDisplay = null;
      target.fabProgressCircle = null;
      target.submitScrollView = null;
      target.submitCardView = null;
      submitAppsButtonView.setOnClickListener(null);
      target.submitAppsButton = null;
      target.loadAppsProgress = null;
      submitAppsPickerButtonView.setOnClickListener(null);
    }
  }
}
