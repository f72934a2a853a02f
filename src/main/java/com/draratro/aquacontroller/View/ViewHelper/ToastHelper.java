/*
 * Shows device request results and plain messages to the user as long toasts or snackbars. A
 * TaskResult becomes text through ProtocolHelper.GetMessageToast. The overloads that take no
 * Context use the static context, so Initilized must be called before them.
 */
package com.draratro.aquacontroller.View.ViewHelper;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.draratro.aquacontroller.Controller.DataHelper.ProtocolHelper;
import com.draratro.aquacontroller.Controller.DataHelper.ProtocolHelper.TaskResult;
import com.google.android.material.snackbar.Snackbar;

import java.util.EventObject;

/**
 * Shows request results to the user as toasts and snackbars.
 */
public class ToastHelper {

    /**
     * Set only by Initilized and shared by every overload that takes no Context.
     */
    private static Context context;

    public static void Initilized(Context ctx) {
        context = ctx;
    }

    public static void ToastDeviceLog(Context ctx, TaskResult result) {
        Toast.makeText(ctx, ProtocolHelper.GetMessageToast(ctx, result), Toast.LENGTH_LONG).show();
    }

    public static void ToastDeviceLog(EventObject eventObject) {
        // The event's source must be a TaskResult, or the cast throws ClassCastException.
        ToastDeviceLog(context, (TaskResult) eventObject.getSource());
    }

    public static void ToastDeviceLog(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void SnackBarShow(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).setAction("Action", null).show();
    }

    public static void SnackBarShow(View view, TaskResult result) {
        // Uses the view's own context, so this overload does not depend on Initilized.
        SnackBarShow(view, ProtocolHelper.GetMessageToast(view.getContext(), result));
    }
}
