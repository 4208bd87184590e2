/*
 * Answers the latest AlertDialog and runs the paused main looper, so each test step sees the
 * effects of a dialog choice before it asserts. Every action ends in idle(), so work posted by the
 * choice, such as dismissal, a new dialog or a toast, has run before the caller continues.
 */
package com.weldania.westjourney;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

/** Works the app's dialogs as a user would. */
final class Ui {
	static AlertDialog dialog() {
		// Each call acts on whichever dialog was shown most recently.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void pick(int item) {
		shadowOf(dialog()).clickOnItem(item);
		idle();
	}

	static void press(int button) {
		dialog().getButton(button).performClick();
		idle();
	}

	/** Types into the latest dialog's text box and presses its positive button. */
	static void enter(String text) {
		// This works only for dialogs whose custom view contains an EditText; otherwise editText
		// returns null and setText throws.
		editText(shadowOf(dialog()).getView()).setText(text);
		press(AlertDialog.BUTTON_POSITIVE);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper for real time, until done or the seconds run out. */
	static void waitFor(BooleanSupplier done, int seconds) throws InterruptedException {
		// The loop checks the condition before each 100 ms sleep, so a condition that is already
		// true returns at once. Running out of time does not fail the test: callers assert
		// afterwards, and waitFor(() -> false, n) simply runs the looper for n seconds.
		for (long end = System.currentTimeMillis() + seconds * 1000L; !done.getAsBoolean()
				&& System.currentTimeMillis() < end;) {
			Thread.sleep(100);
			idle();
		}
	}

	private static EditText editText(View v) {
		// This is a depth-first search that returns the first EditText found.
		if (v instanceof EditText) return (EditText) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				EditText e = editText(((ViewGroup) v).getChildAt(i));
				if (e != null) return e;
			}
		}
		return null;
	}
}
