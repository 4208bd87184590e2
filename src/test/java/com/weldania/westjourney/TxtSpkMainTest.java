/*
 * Robolectric tests for TxtSpk_main, which receives a title and a body of lines from the page's
 * speak item. On opening, the screen starts a voice-data check. Only a passing answer leads to a
 * TextToSpeech engine, which then speaks the non-blank lines one at a time with a toast for each;
 * the shown text shrinks as lines are used, and the screen finishes after the last line. Speech
 * runs on real-time delays, so the tests poll with Ui.waitFor and read the spoken lines back from
 * ShadowTextToSpeech.
 */
package com.weldania.westjourney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.speech.tts.TextToSpeech.Engine;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TxtSpkMainTest {

	/** Opens the speech screen with the extras that the page's speak item sends. */
	private static ActivityController<TxtSpk_main> screen(String body) {
		Intent it = new Intent().putExtra("title", "ch01").putExtra("body", body);
		return Robolectric.buildActivity(TxtSpk_main.class, it).setup();
	}

	private static TxtSpk_main open(String body) {
		return screen(body).get();
	}

	/** The host answers the voice-data check that the screen asks for when it opens. */
	private static void answerVoiceCheck(TxtSpk_main a, int result) {
		// The check is started for a result, and the test sends back the given result code with an
		// empty data intent.
		Intent check = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Engine.ACTION_CHECK_TTS_DATA, check.getAction());
		shadowOf(a).receiveResult(check, result, new Intent());
	}

	private static TextView text(Activity a) {
		return a.findViewById(R.id.spktext);
	}

	@Test
	public void speaksEachLineInTurnThenCloses() throws InterruptedException {
		TxtSpk_main a = open("天还没亮\n\n\nHe counted his steps");
		answerVoiceCheck(a, Engine.CHECK_VOICE_DATA_PASS);
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		Ui.waitFor(() -> tts.getLastSpokenText() != null, 7);
		Ui.idle();
		assertEquals("天还没亮", ShadowToast.getTextOfLatestToast());
		// The first spoken line is announced in a toast before any other line is spoken.
		assertEquals(Arrays.asList("天还没亮"), tts.getSpokenTextList());
		Ui.waitFor(() -> tts.getSpokenTextList().size() > 1, 10);
		Ui.idle();
		// After the first line, the line and one following newline are removed from the text,
		// which leaves "\n\nHe counted his steps". The blank lines in between are never spoken.
		assertEquals("\n\nHe counted his steps", text(a).getText().toString());
		assertEquals("He counted his steps", ShadowToast.getTextOfLatestToast());
		Ui.waitFor(a::isFinishing, 10);
		assertTrue(a.isFinishing());
		assertEquals(Arrays.asList("天还没亮", "He counted his steps"), tts.getSpokenTextList());
	}

	@Test
	public void noVoiceDataOpensInstallAndEmptyOrBlankEndCloses() throws InterruptedException {
		TxtSpk_main a = open("天还没亮");
		answerVoiceCheck(a, Engine.CHECK_VOICE_DATA_FAIL);
		assertEquals(Engine.ACTION_INSTALL_TTS_DATA, shadowOf(a).getNextStartedActivity().getAction());
		// A failed check starts the install action and creates no engine.
		assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());

		TxtSpk_main empty = open("");
		answerVoiceCheck(empty, Engine.CHECK_VOICE_DATA_PASS);
		Ui.waitFor(empty::isFinishing, 7);
		assertTrue(empty.isFinishing());
		// An empty body ends with a "Cancel" toast and the screen closes.
		assertEquals("Cancel", ShadowToast.getTextOfLatestToast());

		TxtSpk_main blankEnd = open("天还没亮\n\n\n\n");
		answerVoiceCheck(blankEnd, Engine.CHECK_VOICE_DATA_PASS);
		// A body that ends in blank lines speaks its first line and then ends with "Cancel", so it
		// is given up to 15 seconds.
		Ui.waitFor(blankEnd::isFinishing, 15);
		assertTrue(blankEnd.isFinishing());
		assertEquals("Cancel", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tappingTextExitsAndStopsReading() throws InterruptedException {
		ActivityController<TxtSpk_main> c = screen("天还没亮");
		TxtSpk_main a = c.get();
		answerVoiceCheck(a, Engine.CHECK_VOICE_DATA_PASS);
		text(a).performClick();
		Ui.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
		// After exiting through the dialog, nothing is spoken even 6 seconds later, and destroying
		// the screen shuts the engine down.
		Ui.waitFor(() -> false, 6);
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		assertNull(tts.getLastSpokenText());
		c.pause().stop().destroy();
		assertTrue(tts.isShutdown());
	}

	@Test
	public void savedSettingsApplyAndColourDialogsSave() {
		// This screen keeps its settings in "spktxt", a file separate from the page's "spna". Here
		// background index 7 gives BLACK.
		RuntimeEnvironment.getApplication().getSharedPreferences("spktxt", Context.MODE_PRIVATE).edit()
				.putInt("txtsize", 40).putInt("txtcolor", 1).putInt("bgcolor", 7).commit();
		TxtSpk_main a = open("天还没亮");
		assertEquals("天还没亮", text(a).getText().toString());
		// A height above 0 shows that the text view was laid out during setup.
		assertTrue(text(a).getHeight() > 0);
		assertEquals("ch01", a.getTitle().toString());
		assertEquals(40f, text(a).getTextSize(), 0f);
		assertEquals(Color.GREEN, text(a).getCurrentTextColor());
		assertEquals(Color.BLACK, ((ColorDrawable) text(a).getBackground()).getColor());

		a.showDialogTxtcolor();
		Ui.pick(2);
		a.showDialogBgcolor();
		Ui.pick(4);
		assertEquals(Color.BLUE, text(a).getCurrentTextColor());
		assertEquals(Color.YELLOW, ((ColorDrawable) text(a).getBackground()).getColor());
		// The colours picked by index (2 for BLUE, 4 for YELLOW) are saved, so the next open uses
		// them.
		a = open("天还没亮");
		assertEquals(Color.BLUE, text(a).getCurrentTextColor());
		assertEquals(Color.YELLOW, ((ColorDrawable) text(a).getBackground()).getColor());
	}
}
