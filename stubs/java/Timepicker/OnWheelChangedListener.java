// Stand-in for the wheel-picker library's change listener.
package Timepicker;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
