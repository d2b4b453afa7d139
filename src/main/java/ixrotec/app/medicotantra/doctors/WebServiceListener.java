package ixrotec.app.medicotantra.doctors;

import java.util.ArrayList;

/**
 * The listener interface for receiving the result of a web service call.
 */
public interface WebServiceListener {

	/**
	 * On action complete.
	 *
	 * @param result the result
	 */
	public void onActionComplete ( ArrayList<?> result);
}
