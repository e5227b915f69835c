// Stand-in for the colour picker library (not served here): only holds the wheel types.
package com.flask.colorpicker;

/**
 * A plain class here, unlike the library's ColorPickerView, which is a View.
 */
public final class ColorPickerView {
    private ColorPickerView() {
    }

    public enum WHEEL_TYPE {
        FLOWER, CIRCLE
    }
}
