package ixrotec.app.medicotantra.controls.wheel;

/**
 * Told when the current item of a wheel changes; the values are item indexes.
 */
public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
