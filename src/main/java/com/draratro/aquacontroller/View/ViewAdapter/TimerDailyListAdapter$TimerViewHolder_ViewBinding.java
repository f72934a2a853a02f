/*
 * Binds one timer row. The constructor looks up each view by id in the row, stores it on the
 * holder, and routes clicks on timer_view to the holder's onTimerViewClicked. unbind reverses all
 * of it and can run only once per binding. A missing view, or one of the wrong type, makes the
 * lookup throw with the quoted field name in its message.
 */
package com.draratro.aquacontroller.View.ViewAdapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draratro.aquacontroller.R;

/**
 * Wires the holder's fields and the row click to views in the inflated timer_list_item layout.
 * Written by hand, as the build runs no annotation processor.
 */
public class TimerDailyListAdapter$TimerViewHolder_ViewBinding implements Unbinder {
  private TimerDailyListAdapter.TimerViewHolder target;

  /**
   * Kept so that unbind can still detach the click listener after the holder fields are cleared.
   */
  private View timerViewClickTarget;

  public TimerDailyListAdapter$TimerViewHolder_ViewBinding(
      TimerDailyListAdapter.TimerViewHolder target, View source) {
    this.target = target;

    View view;
    // controlsView is used only as a plain View, so it gets no type check.
    target.controlsView = Utils.findRequiredView(source, R.id.controls_view, "field 'controlsView'");
    target.chanalImage = Utils.findRequiredViewAsType(source, R.id.group_timer_daily_chanal, "field 'chanalImage'", ImageView.class);
    target.timerStart = Utils.findRequiredViewAsType(source, R.id.group_timer_daily_start, "field 'timerStart'", TextView.class);
    target.timerEnd = Utils.findRequiredViewAsType(source, R.id.group_timer_daily_end, "field 'timerEnd'", TextView.class);
    target.timerEnable = Utils.findRequiredViewAsType(source, R.id.group_timer_daily_enable, "field 'timerEnable'", TextView.class);
    target.timerStartChild = Utils.findRequiredViewAsType(source, R.id.child_timer_start, "field 'timerStartChild'", ImageButton.class);
    target.timerEndChild = Utils.findRequiredViewAsType(source, R.id.child_timer_end, "field 'timerEndChild'", ImageButton.class);
    target.switchTimer = Utils.findRequiredViewAsType(source, R.id.child_timer_swith, "field 'switchTimer'", SwitchCompat.class);
    target.spChannel = Utils.findRequiredViewAsType(source, R.id.spinner_chanal_timer, "field 'spChannel'", Spinner.class);
    // One lookup serves both the view field and the click handler, and the text passed names both
    // for the error message.
    view = Utils.findRequiredView(source, R.id.timer_view, "field 'view' and method 'onTimerViewClicked'");
    target.view = view;
    timerViewClickTarget = view;
    // DebouncingOnClickListener ignores further clicks posted in the same frame, so a fast double
    // tap calls onTimerViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTimerViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    TimerDailyListAdapter.TimerViewHolder target = this.target;
    // A second unbind throws instead of clearing the fields twice.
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

    // The anonymous listener holds target, so removing it also drops the row view's reference to
    // the holder.
    timerViewClickTarget.setOnClickListener(null);
    timerViewClickTarget = null;
  }
}
