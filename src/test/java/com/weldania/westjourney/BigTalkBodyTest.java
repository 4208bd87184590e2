/*
 * Robolectric tests for BigTalk_body, the chapter page, driven the way a user drives it. Each test
 * opens a page through an intent carrying a filename and a scrolly offset, then works the title's
 * menu through Ui and checks the body text, the scroller, the toasts, the started intents and the
 * "spna" preferences. Timed behaviour is run in two ways: the delayed scroll restore and the title
 * blink by advancing the paused main looper, and auto scroll by Ui.waitFor in real time.
 * Preferences outlast each open call within a test, so the order of writes and opens in a test
 * matters.
 */
package com.weldania.westjourney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BigTalkBodyTest {

	/** Opens a page the way the list does. */
	private static ActivityController<BigTalk_body> page(String fn, int scrolly) {
		// These are the same two extras that BigTalkMainTest shows the list sending when a row is
		// tapped. setup() then runs the activity through create, start and resume, so its views
		// are laid out before any assertion.
		Intent it = new Intent().putExtra("filename", fn).putExtra("scrolly", scrolly);
		return Robolectric.buildActivity(BigTalk_body.class, it).setup();
	}

	private static BigTalk_body open(String fn) {
		// An offset of 0 means there is no saved position to restore.
		return page(fn, 0).get();
	}

	private static SharedPreferences spna() {
		// The screen reads its settings from this file and writes them back to it. Tests seed it
		// before opening a page and read it back afterwards.
		return RuntimeEnvironment.getApplication().getSharedPreferences("spna", Context.MODE_PRIVATE);
	}

	private static TextView body(Activity a) {
		return a.findViewById(R.id.body);
	}

	private static ScrollView scroller(Activity a) {
		return a.findViewById(R.id.myscrollview);
	}

	/** Taps the title, which opens the page's menu, and picks an item. */
	private static void menu(BigTalk_body b, int item) {
		// The tests use the menu items in this order: 0 speak, 1 text size, 2 text colour, 3
		// background, 4 go to bookmark, 5 save bookmark, 6 stay time, 7 scroll distance, 8 auto
		// scroll on or off, 9 title visibility.
		b.findViewById(R.id.authortitle).performClick();
		Ui.pick(item);
	}

	@Test
	public void opensChapterWithSavedSettingsOrCloses() {
		BigTalk_body b = open("ch02");
		String text = body(b).getText().toString();
		assertTrue(text.startsWith("第二天早上，他果然看见了一条大河。\n河水又宽又急"));
		assertTrue(text.endsWith("She waved as he climbed the bank, and he waved back.\n"));
		// split drops trailing empty strings, so the final newline adds no line to this count of
		// 17.
		assertEquals(17, text.split("\n").length);
		assertEquals("ch02", ((TextView) b.findViewById(R.id.authortitle)).getText().toString());
		// With empty preferences the page uses size 28, yellow text and a black background.
		assertEquals(28f, body(b).getTextSize(), 0f);
		assertEquals(Color.YELLOW, body(b).getCurrentTextColor());
		assertEquals(Color.BLACK, ((ColorDrawable) body(b).getBackground()).getColor());

		// commit() writes synchronously, so the next open reads these values. Colour index 1 gives
		// GREEN and background index 5 gives CYAN.
		spna().edit().putInt("txtsize", 40).putInt("txtcolor", 1).putInt("bgcolor", 5).commit();
		b = open("ch03");
		assertEquals(40f, body(b).getTextSize(), 0f);
		assertEquals(Color.GREEN, body(b).getCurrentTextColor());
		assertEquals(Color.CYAN, ((ColorDrawable) body(b).getBackground()).getColor());

		// A missing extra, an empty name and a file that does not exist all make the page finish
		// at once.
		assertTrue(Robolectric.buildActivity(BigTalk_body.class).setup().get().isFinishing());
		assertTrue(open("").isFinishing());
		assertTrue(open("nosuch").isFinishing());
	}

	@Test
	public void nextPageScrollsScrollyJumpsAndTitleBlinks() {
		ActivityController<BigTalk_body> c = page("ch01", 200);
		BigTalk_body b = c.get();
		ScrollView sv = scroller(b);
		// The scrolly extra is not applied during setup; it takes effect only once 2 seconds of
		// looper time have passed.
		assertEquals(0, sv.getScrollY());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(200, sv.getScrollY());

		b.findViewById(R.id.nextpage).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		sv.computeScroll(); // Robolectric draws no frames: this is the frame's smooth-scroll step
		// The next-page button moves down by one screen height, for example from 200 to 200 plus
		// the scroller's height.
		assertEquals(200 + sv.getHeight(), sv.getScrollY());

		View title = b.findViewById(R.id.authortitle);
		View next = b.findViewById(R.id.nextpage);
		// About a second later the title and the next button are hidden together, and 3 seconds
		// after that both show again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.INVISIBLE, title.getVisibility());
		assertEquals(View.INVISIBLE, next.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.VISIBLE, title.getVisibility());
		assertEquals(View.VISIBLE, next.getVisibility());

		c.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// The button is still visible after destruction plus 3 seconds, so the blink must not keep
		// toggling it once the screen is gone.
		assertEquals(View.VISIBLE, next.getVisibility());
	}

	@Test
	public void speakOpensReadingWithTextBrokenAtPunctuation() {
		BigTalk_body b = open("ch02");
		// The options-menu key opens the same item list as tapping the title; the negative button
		// dismisses it.
		b.openOptionsMenu();
		Ui.idle();
		assertEquals("Speak", Ui.dialog().getListView().getAdapter().getItem(0).toString());
		Ui.press(AlertDialog.BUTTON_NEGATIVE);

		menu(b, 0);
		Intent it = shadowOf(b).getNextStartedActivity();
		assertEquals(TxtSpk_main.class.getName(), it.getComponent().getClassName());
		assertEquals("ch02", it.getStringExtra("title"));
		String lines = it.getStringExtra("body");
		// The text sent for speech breaks at punctuation. For example "早上，他…大河。\n河水" becomes
		// "早上\n他…大河\n\n河水": the comma becomes a newline, and the full stop followed by the
		// original newline leaves a blank line.
		assertTrue(lines.startsWith("第二天早上\n他果然看见了一条大河\n\n河水又宽又急\n"));
		// An English comma becomes a newline and the following space is kept, which is why " what"
		// starts with a space.
		assertTrue(lines.contains("\nHe sat on a rock and waited\n what else could he do\n"));
		// The text ends without its final full stop or newline.
		assertTrue(lines.endsWith("She waved as he climbed the bank\n and he waved back"));
		// Feeding the same intent to TxtSpk_main shows that the body becomes its text and the
		// title becomes its window title.
		TxtSpk_main s = Robolectric.buildActivity(TxtSpk_main.class, it).setup().get();
		assertEquals(lines, ((TextView) s.findViewById(R.id.spktext)).getText().toString());
		assertEquals("ch02", s.getTitle().toString());
	}

	@Test
	public void textSizeAndColoursApplyAndSave() {
		BigTalk_body b = open("ch01");
		menu(b, 1);
		Ui.enter("60");
		assertEquals(60f, body(b).getTextSize(), 0f);
		for (String bad : new String[] {"", "4", "301", "12345678901"}) {
			ShadowToast.reset();
			menu(b, 1);
			Ui.enter(bad);
			// An empty entry toasts "Cancel". A size outside the accepted range, including the
			// 11-digit value that exceeds int's range, toasts "Cancel:" instead.
			assertEquals(bad.isEmpty() ? "Cancel" : "Cancel:", ShadowToast.getTextOfLatestToast());
		}
		assertEquals(60f, body(b).getTextSize(), 0f);
		assertEquals(60, spna().getInt("txtsize", 0));

		menu(b, 2);
		Ui.pick(2);
		assertEquals(Color.BLUE, body(b).getCurrentTextColor());
		menu(b, 3);
		// The background list marks its current choice with stars; black is the default, at index
		// 7.
		assertEquals(" * Black * ", Ui.dialog().getListView().getAdapter().getItem(7).toString());
		Ui.pick(8);
		assertEquals(Color.WHITE, ((ColorDrawable) body(b).getBackground()).getColor());
		assertEquals(2, spna().getInt("txtcolor", -1));
		// The raw dialog indexes are saved, not the colour values.
		assertEquals(8, spna().getInt("bgcolor", -1));
	}

	@Test
	public void bookmarkSavesNonZeroOffsetAndGoesBack() {
		BigTalk_body b = open("ch01");
		menu(b, 5);
		assertTrue(b.isFinishing());
		// Bookmarking at offset 0 closes the page but stores nothing under "pky".
		assertFalse(spna().contains("pky"));

		b = open("ch01");
		// scrollTo works here because setup has already laid out the scroller.
		scroller(b).scrollTo(0, 300);
		menu(b, 5);
		assertEquals(300, spna().getInt("pky", 0));

		b = open("ch01");
		menu(b, 4);
		// Going to the bookmark moves to the saved 300 at once, with no looper time needed.
		assertEquals(300, scroller(b).getScrollY());
	}

	@Test
	public void autoScrollMovesByDistanceEveryStayTime() throws InterruptedException {
		BigTalk_body b = open("ch01");
		menu(b, 6);
		Ui.pick(0);
		// Stay-time item 0 is saved as 1000 milliseconds.
		assertEquals(1000, spna().getInt("pk_sdt", 0));
		menu(b, 6);
		// Reopening the list marks the current stay time with " *".
		assertEquals("1s *", Ui.dialog().getListView().getAdapter().getItem(0).toString());
		Ui.press(AlertDialog.BUTTON_NEGATIVE);

		for (String bad : new String[] {"", "0", "-5", "abc"}) {
			ShadowToast.reset();
			menu(b, 7);
			Ui.enter(bad);
			// Empty, zero, negative and non-numeric distances all toast plain "Cancel" and save
			// nothing.
			assertEquals("Cancel", ShadowToast.getTextOfLatestToast());
		}
		assertFalse(spna().contains("pk_sdy"));
		menu(b, 7);
		Ui.enter("50");
		assertEquals(50, spna().getInt("pk_sdy", 0));
		assertEquals("Done", ShadowToast.getTextOfLatestToast());

		ScrollView sv = scroller(b);
		menu(b, 8);
		// Auto scroll runs on real time, so the test polls for up to 6 seconds. With a 1-second
		// stay and a distance of 50, the offset moves in steps of 50 and needs at least two steps
		// to reach 100.
		Ui.waitFor(() -> sv.getScrollY() >= 100, 6);
		assertEquals(0, sv.getScrollY() % 50);
		assertTrue(sv.getScrollY() >= 100);

		// A second choice of item 8 stops the scrolling, and the offset then stays put for 2
		// seconds.
		menu(b, 8);
		int y = sv.getScrollY();
		Ui.waitFor(() -> false, 2);
		assertEquals(y, sv.getScrollY());
	}

	@Test
	public void titleVisibilityTurnsOffAndOn() {
		BigTalk_body b = open("ch01");
		View title = b.findViewById(R.id.authortitle);
		menu(b, 9);
		assertEquals(View.INVISIBLE, title.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		// A hidden title stays hidden beyond the blink cycle, and performClick still opens the
		// menu on the invisible view.
		assertEquals(View.INVISIBLE, title.getVisibility());
		title.performClick();
		assertEquals("Title visibility: No", Ui.dialog().getListView().getAdapter().getItem(9).toString());
		Ui.pick(9);
		assertEquals(View.VISIBLE, title.getVisibility());
	}

	@Test
	public void goBackAndExitThroughHelp() {
		BigTalk_body b = open("ch01");
		b.findViewById(R.id.authortitle).performClick();
		// The positive button closes the page with RESULT_CANCELED, which BigTalkMainTest shows
		// leaves the list open.
		Ui.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(b.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(b).getResultCode());

		b = open("ch01");
		b.findViewById(R.id.authortitle).performClick();
		// The neutral button keeps the page open; the negative press after it acts on the latest
		// dialog.
		Ui.press(AlertDialog.BUTTON_NEUTRAL);
		assertFalse(b.isFinishing());
		Ui.press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(b.isFinishing());
		// RESULT_OK here is the result that makes the list finish too, as BigTalkMainTest checks.
		assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
	}

	@Test
	public void leavingSavesFileAndOffsetAsLastRead() {
		ActivityController<BigTalk_body> c = page("ch03", 0);
		scroller(c.get()).scrollTo(0, 120);
		// Leaving the page records its file and offset. The next launch of the list reopens that
		// page with them, which is checked through the intent the list starts.
		c.pause().stop().destroy();
		BigTalk_main list = Robolectric.buildActivity(BigTalk_main.class).setup().get();
		Intent it = shadowOf(list).getNextStartedActivity();
		assertEquals("ch03", it.getStringExtra("filename"));
		assertEquals(120, it.getIntExtra("scrolly", 0));
	}
}
