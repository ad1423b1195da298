/*
 * Connects MainActivity's views to its fields by resource id, attaches click handlers that call
 * the annotated methods, and returns an unbinder that undoes both. Every lookup uses
 * findRequiredView, so an id missing from the inflated layout makes binding fail instead of
 * leaving a null field. Every click handler is a DebouncingOnClickListener, which drops rapid
 * repeat clicks before calling the target method.
 */
package com.ixlevex.keylines.activity;

import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ixlevex.keylines.R;
import com.ixlevex.keylines.util.ForegroundImageView;

/**
 * Generic over T, so subclasses of MainActivity can be bound by the same code.
 */
public class MainActivity$$ViewBinder<T extends MainActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // Created first so each click view can be recorded on it as soon as it is found.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.main_toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.main_toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.main_container, "field 'mainContainer'");
    target.mainContainer = finder.castView(view, R.id.main_container, "field 'mainContainer'");
    view = finder.findRequiredView(source, R.id.grid_color_display, "field 'gridColorDisplay'");
    target.gridColorDisplay = finder.castView(view, R.id.grid_color_display, "field 'gridColorDisplay'");
    view = finder.findRequiredView(source, R.id.keyline_color_display, "field 'keylineColorDisplay'");
    target.keylineColorDisplay = finder.castView(view, R.id.keyline_color_display, "field 'keylineColorDisplay'");
    view = finder.findRequiredView(source, R.id.first_run_card, "field 'firstRunCard'");
    target.firstRunCard = finder.castView(view, R.id.first_run_card, "field 'firstRunCard'");
    view = finder.findRequiredView(source, R.id.master_control_switch, "field 'masterControl'");
    target.masterControl = finder.castView(view, R.id.master_control_switch, "field 'masterControl'");
    // fabTrigger is both a field and a click source. Its view is kept on the unbinder so the
    // listener can be removed later.
    view = finder.findRequiredView(source, R.id.fabTrigger, "field 'fabTrigger' and method 'onFabClick'");
    target.fabTrigger = finder.castView(view, R.id.fabTrigger, "field 'fabTrigger'");
    unbinder.fabTriggerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFabClick();
      }
    });
    view = finder.findRequiredView(source, R.id.cards_pager, "field 'cardsPager'");
    target.cardsPager = finder.castView(view, R.id.cards_pager, "field 'cardsPager'");
    view = finder.findRequiredView(source, R.id.keyline_type_selector, "field 'keylineTypeSelector'");
    target.keylineTypeSelector = finder.castView(view, R.id.keyline_type_selector, "field 'keylineTypeSelector'");
    view = finder.findRequiredView(source, R.id.whats_new_card, "field 'whatsNewCard'");
    target.whatsNewCard = finder.castView(view, R.id.whats_new_card, "field 'whatsNewCard'");
    view = finder.findRequiredView(source, R.id.poll_card, "field 'pollCard'");
    target.pollCard = finder.castView(view, R.id.poll_card, "field 'pollCard'");
    // These ids are click sources only, with no field. The unbinder keeps their views so unbind
    // can detach the listeners.
    view = finder.findRequiredView(source, R.id.switch_container, "method 'onSwitchContainerClicked'");
    unbinder.switchContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSwitchContainerClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.first_run_confirm, "method 'onFirstRunConfirmClicked'");
    unbinder.firstRunConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFirstRunConfirmClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.whats_new_confirm, "method 'onWhatsNewConfirmClicked'");
    unbinder.whatsNewConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWhatsNewConfirmClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.poll_positive_btn, "method 'pollPositiveClick'");
    unbinder.pollPositiveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pollPositiveClick();
      }
    });
    view = finder.findRequiredView(source, R.id.poll_negative_btn, "method 'pollNegativeClick'");
    unbinder.pollNegativeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pollNegativeClick();
      }
    });
    return unbinder;
  }

  /**
   * Protected factory, so a subclass binder can supply its own unbinder type.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Holds the target and every view that received a click listener, one instance per bind call.
   */
  protected static class InnerUnbinder<T extends MainActivity> implements Unbinder {
    private T target;

    View fabTriggerView;
    View switchContainerView;
    View firstRunConfirmView;
    View whatsNewConfirmView;
    View pollPositiveView;
    View pollNegativeView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind throws, because target is set to null after the first.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Clears every bound field and detaches every listener set in bind, so the views no longer
     * call back into the activity.
     */
    protected void unbind(T target) {
      target.toolbar = null;
      target.mainContainer = null;
      target.gridColorDisplay = null;
      target.keylineColorDisplay = null;
      target.firstRunCard = null;
      target.masterControl = null;
      fabTriggerView.setOnClickListener(null);
      target.fabTrigger = null;
      target.cardsPager = null;
      target.keylineTypeSelector = null;
      target.whatsNewCard = null;
      target.pollCard = null;
      switchContainerView.setOnClickListener(null);
      firstRunConfirmView.setOnClickListener(null);
      whatsNewConfirmView.setOnClickListener(null);
      pollPositiveView.setOnClickListener(null);
      pollNegativeView.setOnClickListener(null);
    }
  }
}
