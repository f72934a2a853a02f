/*
 * Wires the views of one timer row into a TimerViewHolder's fields and routes clicks on the row's
 * timer_view to onTimerViewClicked. unbind later clears those fields and detaches that click
 * listener. The constructor must run first. unbind may run only once: a second call finds target
 * already null and throws.
 */
package com.draratro.aquacontroller.View.ViewAdapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draratro.aquacontroller.R;

public class TimerHoursListAdapter$TimerViewHolder_ViewBinding implements Unbinder {
  private TimerHoursListAdapter.TimerViewHolder target;

  /**
   * Keeps the clicked view so unbind can still detach its listener after target.view has been
   * nulled.
   */
  private View timerViewRef;

  @UiThread
  public TimerHoursListAdapter$TimerViewHolder_ViewBinding(TimerHoursListAdapter.TimerViewHolder target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with an error if the id is absent from source; the quoted text names the
    // field in that error.
    target.controlsView = Utils.findRequiredView(source, R.id.controls_view, "field 'controlsView'");
    target.chanalImage = Utils.findRequiredViewAsType(source, R.id.group_timer_daily_chanal, "field 'chanalImage'", ImageView.class);
    target.timerStart = Utils.findRequiredViewAsType(source, R.id.group_timer_daily_start, "field 'timerStart'", TextView.class);
    target.timerEnd = Utils.findRequiredViewAsType(source, R.id.group_timer_daily_end, "field 'timerEnd'", TextView.class);
    target.timerEnable = Utils.findRequiredViewAsType(source, R.id.group_timer_daily_enable, "field 'timerEnable'", TextView.class);
    target.timerStartChild = Utils.findRequiredViewAsType(source, R.id.child_timer_start, "field 'timerStartChild'", ImageButton.class);
    target.timerEndChild = Utils.findRequiredViewAsType(source, R.id.child_timer_end, "field 'timerEndChild'", ImageButton.class);
    target.switchTimer = Utils.findRequiredViewAsType(source, R.id.child_timer_swith, "field 'switchTimer'", SwitchCompat.class);
    target.spChannel = Utils.findRequiredViewAsType(source, R.id.spinner_chanal_timer, "field 'spChannel'", Spinner.class);
    view = Utils.findRequiredView(source, R.id.timer_view, "field 'view' and method 'onTimerViewClicked'");
    target.view = view;
    timerViewRef = view;
    // The debouncing listener ignores repeat clicks that arrive before the first one is handled,
    // so one tap calls onTimerViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTimerViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TimerHoursListAdapter.TimerViewHolder target = this.target;
    // Because target is nulled right after this check, a second unbind fails here instead of
    // clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.controlsView = null;
    target.chanalImage = null;
    target.timerStart = null;
    target.timerEnd = null;
    target.timerEnable = null;
    target.timerStartChild = null;
    target.timerEndChild = null;
    target.switchTimer = null;
    target.spChannel = null;
    target.view = null;

    // The anonymous listener captures the holder, so removing it lets the old holder be released
    // along with the view.
    timerViewRef.setOnClickListener(null);
    timerViewRef = null;
  }
}
