// Stand-in for MPAndroidChart 3 (not served by the registries), written from the app's calls.
package com.github.mikephil.charting.utils;

/**
 * Only a parameter type of IValueFormatter here; it carries nothing.
 */
public class ViewPortHandler {
}
