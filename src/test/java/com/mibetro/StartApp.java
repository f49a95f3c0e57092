package com.mibetro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import mediastorestub.MediaStoreStandIn;
import mediastub.MediaServer;
import platformstub.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start program (README): launches the app's launcher activity as the system would, follows it to
 * the first screen a user sees (on a first run Login starts the guide), prints that screen's texts and
 * writes a PNG screenshot of it. Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();

		// ==== Stand-ins the app runs on (stubs/): media store, media server, platform server ====
		MediaStoreStandIn.install(app);
		MediaServer media = new MediaServer(MediaServer.DEFAULT_CLIP, MediaServer.DEFAULT_AMR).start(0, 0);
		PlatformServer platform = PlatformServer.start(0, new File("stubs/platform/data/platform.txt"),
				"127.0.0.1:" + media.getPort(), String.valueOf(media.getPtzPort()));
		System.out.println("Media stand-in: rtsp://127.0.0.1:" + media.getPort() + "/, PTZ on UDP " + media.getPtzPort());
		System.out.println("Platform stand-in: http://127.0.0.1:" + platform.getPort() + "/services/UserSession");
		app.getSharedPreferences("uiState", 0).edit().putString("WPUIP", "127.0.0.1:" + platform.getPort())
				.putString("webSvrPath", "http://127.0.0.1:" + platform.getPort() + "/setup/").commit();
		// ==== end of the stand-ins ====

		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		Activity screen = null;
		while (intent != null) { // an activity that finishes at once hands on to the one it started
			ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
			System.out.println("Starting " + ri.activityInfo.name + " (" + intent.getAction() + ")");
			screen = Robolectric.buildActivity(Class.forName(ri.activityInfo.name).asSubclass(Activity.class), intent)
					.setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			intent = screen.isFinishing() ? shadowOf(screen).getNextStartedActivity() : null;
		}

		View decor = screen.getWindow().getDecorView();
		System.out.println("First screen: " + screen.getClass().getName() + " \"" + screen.getTitle() + "\"");
		printTexts(decor);

		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/start/first-screen.png").getAbsoluteFile();
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot (" + bitmap.getWidth() + "x" + bitmap.getHeight() + "): " + png);
		platform.stop();
		media.stop();
	}

	/** Prints every shown TextView (buttons, check boxes and fields included) in screen order. */
	private static void printTexts(View v) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String text = t.getText().toString();
			if (text.isEmpty() && t.getHint() != null) {
				text = "(" + t.getHint() + ")";
			}
			if (!text.isEmpty() || v instanceof EditText) {
				System.out.println("  [" + v.getClass().getSimpleName() + "] " + text);
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
