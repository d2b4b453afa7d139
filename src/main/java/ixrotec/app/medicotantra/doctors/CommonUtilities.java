package ixrotec.app.medicotantra.doctors;

import android.content.Context;
import android.content.Intent;

/**
 * Shared constants and helpers.
 */
public final class CommonUtilities {

    /**
     *  Base URL of the web service.
     **/
    static final String SERVER_URL = "http://clinicservices.example/services/v1/service.asmx";
    
    /**
     * Google API project id registered to use GCM.
     */
    public static final String SENDER_ID = "YOUR_SENDER_ID";

    /**
     * Tag used on log messages.
     */
    static final String TAG = "aCloud";

    /**
     * Intent used to display a message in the screen.
     */
    static final String DISPLAY_MESSAGE_ACTION =
            "ixrotec.app.medicotantra.doctors.DISPLAY_MESSAGE";

    /**
     * Intent's extra that contains the message to be displayed.
     */
    public static final String EXTRA_MESSAGE = "message";

    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    static void displayMessage(Context context, String message) {
        // Sends the text in EXTRA_MESSAGE under DISPLAY_MESSAGE_ACTION. Only this app's receivers
        // registered for this action get it.
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
