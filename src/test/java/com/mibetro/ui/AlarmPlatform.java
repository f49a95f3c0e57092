package com.mibetro.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.mibetro.entities.Camera;
import com.mibetro.entities.Parcelable.DeviceParcelable;

import java.io.File;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import platformstub.PlatformServer;

/** Test support for the alarm and recording screens: the platform stand-in on 127.0.0.1 with a session in the prefs. */
final class AlarmPlatform {
	final PlatformServer server;

	AlarmPlatform() throws Exception {
		server = PlatformServer.start(0, new File("stubs/platform/data/platform.txt"), "127.0.0.1:8554", null);
		RuntimeEnvironment.getApplication().getSharedPreferences("uiState", Context.MODE_PRIVATE).edit()
				.putString("WPUIP", "127.0.0.1:" + server.getPort()).putString("userName", "admin")
				.putString("JSESSIONID", server.openSession("admin")).commit();
	}

	void stop() {
		server.stop();
	}

	/** The intent a camera row's alarm/recording entry starts (camera 1001 = PU01 channel 1). */
	static Intent cameraIntent(String action) {
		Camera c = new Camera();
		c.setId("1001");
		c.setPuid("PU01");
		c.setChannelNo("1");
		c.setName("Main Gate");
		return new Intent(action).putExtra("CAMERA_DETAIL", new DeviceParcelable(c));
	}

	/** Picks date and time through the screen's own picker dialogs (month 1-12). */
	static void pick(Activity screen, int dateId, int timeId, int y, int mo, int d, int h, int mi) {
		screen.findViewById(dateId).performClick();
		DatePickerDialog dd = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dd.updateDate(y, mo - 1, d);
		dd.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		screen.findViewById(timeId).performClick();
		TimePickerDialog td = (TimePickerDialog) ShadowDialog.getLatestDialog();
		td.updateTime(h, mi);
		td.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (worker threads post their results to it). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}
}
