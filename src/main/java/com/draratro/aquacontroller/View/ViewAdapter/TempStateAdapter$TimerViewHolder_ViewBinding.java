/*
 * Looks up each view of a temperature row by id and stores it in the matching field of a
 * TempStateAdapter.TimerViewHolder, then wires a tap on the row view to the holder's
 * onTimerViewClicked. The constructor must run before any of the holder's view fields are read.
 * unbind clears every field and the click listener, and it may run only once per instance.
 */
package com.draratro.aquacontroller.View.ViewAdapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draratro.aquacontroller.R;
import com.github.mikephil.charting.charts.LineChart;

public class TempStateAdapter$TimerViewHolder_ViewBinding implements Unbinder {
    private TempStateAdapter.TimerViewHolder target;

    /**
     * Keeps the row view apart from target.view so that unbind can still detach its listener after
     * the holder's fields have been set to null.
     */
    private View view7f09025f;

    public TempStateAdapter$TimerViewHolder_ViewBinding(final TempStateAdapter.TimerViewHolder target, View source) {
        this.target = target;

        View view;
        // Each required lookup throws if the id is absent from source, and the quoted field
        // description goes into the message. A layout missing any of these views therefore fails
        // when the holder is created rather than on first use.
        target.controlsView = Utils.findRequiredView(source, R.id.controls_view, "field 'controlsView'");
        target.chanalImage = Utils.findRequiredViewAsType(source, R.id.group_timer_daily_chanal, "field 'chanalImage'", ImageView.class);
        target.timerStart = Utils.findRequiredViewAsType(source, R.id.group_timer_daily_start, "field 'timerStart'", TextView.class);
        target.timerEnd = Utils.findRequiredViewAsType(source, R.id.group_timer_daily_end, "field 'timerEnd'", TextView.class);
        target.timerEnable = Utils.findRequiredViewAsType(source, R.id.group_timer_daily_enable, "field 'timerEnable'", TextView.class);
        target.timerStartChild = Utils.findRequiredViewAsType(source, R.id.child_timer_start, "field 'timerStartChild'", ImageButton.class);
        target.timerEndChild = Utils.findRequiredViewAsType(source, R.id.child_timer_end, "field 'timerEndChild'", ImageButton.class);
        target.switchTimer = Utils.findRequiredViewAsType(source, R.id.child_timer_swith, "field 'switchTimer'", SwitchCompat.class);
        target.spChannel = Utils.findRequiredViewAsType(source, R.id.spinner_chanal_timer, "field 'spChannel'", Spinner.class);
        target.chartTemp = Utils.findRequiredViewAsType(source, R.id.chartTempList, "field 'chartTemp'", LineChart.class);
        target.chartTempListView = Utils.findRequiredViewAsType(source, R.id.chartTempListView, "field 'chartTempListView'", RelativeLayout.class);
        target.textTemp = Utils.findRequiredViewAsType(source, R.id.textTemp, "field 'textTemp'", TextView.class);
        view = Utils.findRequiredView(source, R.id.timer_view, "field 'view' and method 'onTimerViewClicked'");
        target.view = view;
        view7f09025f = view;
        // The debouncing listener drops a second tap that arrives before the first has been
        // handled. TempStateAdapter.onBindViewHolder replaces this listener with its own on every
        // bind.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onTimerViewClicked();
            }
        });
    }

    @Override
    public void unbind() {
        TempStateAdapter.TimerViewHolder target = this.target;
        // A second call, or any call after the target was cleared, throws instead of passing
        // silently.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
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
        target.chartTemp = null;
        target.chartTempListView = null;
        target.textTemp = null;
        target.view = null;

        // Uses the stored reference because target.view was already set to null above.
        view7f09025f.setOnClickListener(null);
        view7f09025f = null;
    }
}
