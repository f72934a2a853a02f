/*
 * Static checks on DeviceInfo that decide which device features the views may show, plus a helper
 * that renders text into a bitmap. The version check compares the version string the device
 * reports with the AQ_V2_ESP32 enum name. Temperature display needs a non-empty firmware string
 * and, for each sensor, an entry in the statistics map.
 */
package com.draratro.aquacontroller.View.ViewHelper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.draratro.aquacontroller.Controller.DataHelper.ProtocolHelper;
import com.draratro.aquacontroller.Model.DataModel.DeviceInfo;
import com.draratro.aquacontroller.Model.DataModel.DeviceTempStats;

public class Helpers {

    /**
     * Version of the connected controller, such as AQ_V2_ESP32.
     */
    public static String DeviceVersion = "";

    public static boolean IsVersionV2(DeviceInfo deviceInfo) {
        // The constant's name is the receiver of equals, so a null version gives false instead of
        // throwing.
        return ProtocolHelper.DEVICE_TYPE_ENUM.AQ_V2_ESP32.toString().equals(deviceInfo.getVersion());
    }

    /**
     * Older firmware sends no firmware version and no temperature statistics.
     */
    public static boolean IsCanShowTempStatistics(DeviceInfo deviceInfo) {
        return deviceInfo.getFirm() != null && !deviceInfo.getFirm().isEmpty();
    }

    public static boolean IsCanShowSensorTemp(DeviceInfo deviceInfo, DeviceTempStats stats, int sensor) {
        // The null check on stats must come before SensorStats() is called, and the && stops at
        // the first false check.
        return IsCanShowTempStatistics(deviceInfo) && stats != null && stats.SensorStats().containsKey(sensor);
    }

    public static Bitmap textAsBitmap(String text, int textSize, int textColor) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.LEFT);
        // Paint ascent is negative, so negating it puts the top of the text at y = 0.
        float baseline = -paint.ascent();
        // Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 12.6 becomes 13.
        int width = (int) (paint.measureText(text) + 0.5f);
        int height = (int) (baseline + paint.descent() + 0.5f);
        // Bitmap.createBitmap rejects a width or height of 0, which an empty string would give, so
        // each is at least 1.
        Bitmap image = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawText(text, 0, baseline, paint);
        return image;
    }
}
