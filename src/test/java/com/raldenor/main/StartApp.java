/*
 * The app's start, run by the README's start command (not by the test command): the news feed
 * stand-in with the data file -Dfeed.data (default: the sample), Wi-Fi, the launcher activity in
 * Robolectric until its list is loaded; it prints what the screen shows and writes it to
 * target/screen.png.
 */
package com.raldenor.main;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Html;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends x_appTestBase {
	@Test
	public void start() throws IOException {
		fnLaunch(true);
		fnWaitThumbnails();
		System.out.println("[" + fnStatus() + "]");
		for (int i = 0; i < fnList().getAdapter().getCount(); i++)
			System.out.println(" - " + Html.fromHtml(fnItem(i).Get_Title()));

		View decor = m_act.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		try (FileOutputStream fos = new FileOutputStream("target/screen.png")) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		System.out.println("screen: target/screen.png");
	}
}
