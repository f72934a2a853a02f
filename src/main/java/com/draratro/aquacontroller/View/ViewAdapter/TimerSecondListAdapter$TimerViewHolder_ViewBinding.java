/*
 * Connects a timer row holder to the views of its inflated row layout, and disconnects them later.
 * The constructor looks up each required view by id in the source view and stores it in a field of
 * the holder. It also gives the row view a click listener that calls the holder's
 * onTimerViewClicked. unbind undoes this by setting those fields to null and removing the
 * listener, and it can run only once per binding.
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

public class TimerSecondListAdapter$TimerViewHolder_ViewBinding implements Unbinder {
    /**
     * The holder being filled. unbind sets this to null, which is how a second unbind call is
     * detected.
     */
    private TimerSecondListAdapter.TimerViewHolder target;

    /**
     * Keeps a reference to the clickable row view so that unbind can remove its listener after the
     * holder's own field has been cleared.
     */
    private View view7f09025f;

    public TimerSecondListAdapter$TimerViewHolder_ViewBinding(final TimerSecondListAdapter.TimerViewHolder target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is not found under source; the string names the field
        // in that error message.
        target.controlsView = Utils.findRequiredView(source, R.id.controls_view, "field 'controlsView'");
        target.chanalImage = Utils.findRequiredViewAsType(source, R.id.group_timer_daily_chanal, "field 'chanalImage'", ImageView.class);
        target.timerStart = Utils.findRequiredViewAsType(source, R.id.group_timer_daily_start, "field 'timerStart'", TextView.class);
        target.timerEnd = Utils.findRequiredViewAsType(source, R.id.group_timer_daily_end, "field 'timerEnd'", TextView.class);
        target.timerEnable = Utils.findRequiredViewAsType(source, R.id.group_timer_daily_enable, "field 'timerEnable'", TextView.class);
        target.timerStartChild = Utils.findRequiredViewAsType(source, R.id.child_timer_start, "field 'timerStartChild'", ImageButton.class);
        target.timerEndChild = Utils.findRequiredViewAsType(source, R.id.child_timer_end, "field 'timerEndChild'", ImageButton.class);
        target.switchTimer = Utils.findRequiredViewAsType(source, R.id.child_timer_swith, "field 'switchTimer'", SwitchCompat.class);
        target.spChannel = Utils.findRequiredViewAsType(source, R.id.spinner_chanal_timer, "field 'spChannel'", Spinner.class);
        // One view fills the holder's view field and also receives clicks, so the error
        // description names both.
        view = Utils.findRequiredView(source, R.id.timer_view, "field 'view' and method 'onTimerViewClicked'");
        target.view = view;
        view7f09025f = view;
        // DebouncingOnClickListener filters out rapid repeated clicks before it forwards a click
        // to the holder.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onTimerViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        // The reference is copied to a local before the field is set to null, so the holder's
        // fields can still be cleared below.
        TimerSecondListAdapter.TimerViewHolder target = this.target;
        // A second unbind call fails here instead of touching fields that are already cleared.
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

        // The listener is removed before the reference is dropped, because the anonymous listener
        // holds the holder.
        view7f09025f.setOnClickListener(null);
        view7f09025f = null;
    }
}
