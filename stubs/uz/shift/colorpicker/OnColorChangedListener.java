// Stand-in for the line colour picker library's listener (uz.shift.colorpicker, not served).
package uz.shift.colorpicker;

public interface OnColorChangedListener {
    void onColorChanged(int color);
}
