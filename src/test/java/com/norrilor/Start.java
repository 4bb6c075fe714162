package com.norrilor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrilor.ui.main.framework.EMBaseActivity;
import com.norrilor.ui.main.screen.HomeScreen;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: the app from its launcher activity to the Home tab, against the
 * shop server stand-in. Prints the texts of the visible screen and writes target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

	@Test
	public void start() throws Exception {
		EMBaseActivity base = launch();
		HomeScreen home = screen(base, HomeScreen.class);
		waitFor(() -> texts(home).size() > 2);
		View window = base.getWindow().getDecorView();
		System.out.println("The app shows (" + server.getUrl() + "):");
		print(window);
		Bitmap bmp = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bmp));
		FileOutputStream out = new FileOutputStream("target/start.png");
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture of the window: target/start.png");
	}

	/** Prints the texts of the text views on the screen, in order. */
	private static void print(View v) {
		if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			print(((ViewGroup) v).getChildAt(i));
		}
	}
}
