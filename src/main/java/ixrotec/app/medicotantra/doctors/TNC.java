/*
 * Shows the terms and conditions by loading the HTML held in the tnc_txt string resource into a
 * WebView, decoded as UTF-8 with a null base URL.
 */
package ixrotec.app.medicotantra.doctors;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

/**
 * The terms and conditions, shown as HTML.
 */
public class TNC extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tnc);
		WebView webview = (WebView) findViewById(R.id.webview);
		webview.loadDataWithBaseURL(null, getString(R.string.tnc_txt), "text/html", "UTF-8", null);
	}
}
