/*
 * A single Robolectric test with native graphics. It fixes the service address in a system
 * property before the first screen is created, and builds the Authentication activity through its
 * lifecycle. It then walks the decor view tree for texts and draws that view into an ARGB bitmap
 * of its laid-out size.
 */
package ixrotec.app.medicotantra.doctors;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import servicestub.MedicoService;

/**
 * Starts the app (README: mvn test -Dtest=StartExample): the service stand-in in-process unless
 * medico.service.url points elsewhere, then the launcher screen, whose texts it prints and whose
 * picture it saves to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

	@Test
	public void start() throws Exception {
		if (System.getProperty("medico.service.url") == null) {
			System.setProperty("medico.service.url", MedicoService.start(0).url());
		}
		System.out.println("Service: " + System.getProperty("medico.service.url"));
		Authentication screen = Robolectric.setupActivity(Authentication.class);
		View root = screen.getWindow().getDecorView();
		printTexts(root);
		// Uses the size the decor view got during setupActivity. A zero width or height would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/start.png");
	}

	/**
	 * Depth-first walk that returns at any view that is not shown, so a hidden subtree prints
	 * nothing. Empty TextViews are skipped, including buttons and edit fields, which extend
	 * TextView.
	 */
	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
