/*
 * Connects a SettingsActivity to its inflated layout. bind looks up each required view by id,
 * casts it into the matching activity field, and attaches click listeners that call the activity's
 * handlers for four controls. The returned InnerUnbinder keeps those four clickable views, because
 * the activity has no fields for them. Its unbind later nulls the activity fields and removes the
 * listeners. bind must run before unbind, and a second unbind throws.
 */
package com.ixlevex.keylines.activity;

import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.ixlevex.keylines.R;

public class SettingsActivity$$ViewBinder<T extends com.ixlevex.keylines.activity.SettingsActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails with the description string in its message when the id is absent, so
    // every id looked up here must exist in the activity's layout.
    view = finder.findRequiredView(source, R.id.settings_toolbar, "field 'settingsToolbar'");
    target.settingsToolbar = finder.castView(view, R.id.settings_toolbar, "field 'settingsToolbar'");
    view = finder.findRequiredView(source, R.id.labels_control_switch, "field 'labelsControl'");
    target.labelsControl = finder.castView(view, R.id.labels_control_switch, "field 'labelsControl'");
    view = finder.findRequiredView(source, R.id.increment_size_display, "field 'incrementSizeDisplay'");
    target.incrementSizeDisplay = finder.castView(view, R.id.increment_size_display, "field 'incrementSizeDisplay'");
    view = finder.findRequiredView(source, R.id.label_position_display, "field 'labelPositionDisplay'");
    target.labelPositionDisplay = finder.castView(view, R.id.label_position_display, "field 'labelPositionDisplay'");
    // The checkbox itself is only stored in a field; clicks are wired to its separate container
    // view further down.
    view = finder.findRequiredView(source, R.id.behavioral_testing_checkbox, "field 'behavioralCheckbox'");
    target.behavioralCheckbox = finder.castView(view, R.id.behavioral_testing_checkbox, "field 'behavioralCheckbox'");
    view = finder.findRequiredView(source, R.id.drawing_options_checkbox, "field 'drawingOptionsCheckbox'");
    target.drawingOptionsCheckbox = finder.castView(view, R.id.drawing_options_checkbox, "field 'drawingOptionsCheckbox'");
    view = finder.findRequiredView(source, R.id.settings_collapsing_toolbar, "field 'collapsingToolbarLayout'");
    target.collapsingToolbarLayout = finder.castView(view, R.id.settings_collapsing_toolbar, "field 'collapsingToolbarLayout'");
    view = finder.findRequiredView(source, R.id.settings_scrollview, "field 'settingsScrollView'");
    target.settingsScrollView = finder.castView(view, R.id.settings_scrollview, "field 'settingsScrollView'");
    view = finder.findRequiredView(source, R.id.settings_cardview, "field 'settingsCardView'");
    target.settingsCardView = finder.castView(view, R.id.settings_cardview, "field 'settingsCardView'");
    // Views that only carry a click handler are kept on the unbinder rather than the target, so
    // unbind can detach their listeners later.
    view = finder.findRequiredView(source, R.id.increment_size_control, "method 'onIncrementSizeControlClick'");
    unbinder.incrementSizeControl = view;
    // The clicked view passed to doClick is ignored, because the activity handler takes no
    // arguments.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIncrementSizeControlClick();
      }
    });
    view = finder.findRequiredView(source, R.id.label_position_control, "method 'onLabelPositionControlClick'");
    unbinder.labelPositionControl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLabelPositionControlClick();
      }
    });
    view = finder.findRequiredView(source, R.id.behavioral_testing_checkbox_container, "method 'behavioralTestingCheckboxClick'");
    unbinder.behavioralCheckboxContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.behavioralTestingCheckboxClick();
      }
    });
    view = finder.findRequiredView(source, R.id.labels_control_switch_container, "method 'labelsControlSwitchContainerClick'");
    unbinder.labelsControlContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.labelsControlSwitchContainerClick();
      }
    });
    return unbinder;
  }

  /**
   * Protected factory, so a subclass binder can return its own InnerUnbinder subtype with extra
   * cleanup.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends com.ixlevex.keylines.activity.SettingsActivity> implements Unbinder {
    /**
     * Set to null after the first unbind; that null state is what marks the bindings as already
     * released.
     */
    private T target;

    View incrementSizeControl;

    View labelPositionControl;

    View behavioralCheckboxContainer;

    View labelsControlContainer;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // The public entry clears the target only after the protected unbind has run, so an override
      // still receives a non-null activity.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Undoes bind in two steps: it drops the activity's view references, then detaches the four
     * click listeners so the views no longer reference the target through their anonymous
     * listeners.
     */
    protected void unbind(T target) {
      target.settingsToolbar = null;
      target.labelsControl = null;
      target.incrementSizeDisplay = null;
      target.labelPositionDisplay = null;
      target.behavioralCheckbox = null;
      target.drawingOptionsCheckbox = null;
      target.collapsingToolbarLayout = null;
      target.settingsScrollView = null;
      target.settingsCardView = null;

      incrementSizeControl.setOnClickListener(null);
      labelPositionControl.setOnClickListener(null);
      behavioralCheckboxContainer.setOnClickListener(null);
      labelsControlContainer.setOnClickListener(null);
    }
  }
}
