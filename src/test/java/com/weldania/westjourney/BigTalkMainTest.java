/*
 * Robolectric tests for the chapter list BigTalk_main: an ad row followed by one row per chapter,
 * search and full reload, reopening the last-read page, list text size, alternating row colours
 * and the exit dialog. Menu items are chosen by calling the activity's own menu callbacks on a
 * RoboMenu, and dialogs are answered through Ui. The "spna" preferences are shared with the page
 * screen, so fn_last and y_last written when a page closes are what the list uses to reopen it.
 */
package com.weldania.westjourney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BigTalkMainTest {

	private static ActivityController<BigTalk_main> launch() {
		return Robolectric.buildActivity(BigTalk_main.class).setup();
	}

	private static BigTalk_main start() {
		return launch().get();
	}

	private static SharedPreferences spna() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("spna", Context.MODE_PRIVATE);
	}

	/** Chooses an item of the list's own options menu. */
	private static void menu(BigTalk_main a, int id) {
		// onCreateOptionsMenu fills this menu, so findItem returns the activity's real item.
		// idle() then lets any dialog the item opens show.
		RoboMenu m = new RoboMenu(a);
		a.onCreateOptionsMenu(m);
		a.onOptionsItemSelected(m.findItem(id));
		Ui.idle();
	}

	private static TextView row(BigTalk_main a, int position) {
		ListView lv = a.getListView();
		// A null convertView makes the adapter build a fresh row, so the row reflects the current
		// size and colour settings.
		return (TextView) lv.getAdapter().getView(position, null, lv);
	}

	@Test
	public void startListsTitlesUnderAdHeader() {
		ActivityController<BigTalk_main> c = launch();
		BigTalk_main a = c.get();
		ListView lv = a.getListView();
		// A count of 4 is the ad header plus three chapters. Each row's text is the file name
		// followed by its title lines.
		assertEquals(4, lv.getCount());
		assertTrue(lv.getAdapter().getView(0, null, lv) instanceof AdView);
		assertEquals("ch01\n第一章\n出门远行\nSetting-Out", lv.getItemAtPosition(1));
		assertEquals("ch03\n第三章\n山中夜话\nNight-on-the-Mountain", lv.getItemAtPosition(3));
		assertEquals("Welcome! Tap a title to read.", ShadowToast.getTextOfLatestToast());
		ImageView icon = a.getWindow().getDecorView()
				.findViewById(a.getResources().getIdentifier("left_icon", "id", "android"));
		// The window's left title icon is set.
		assertNotNull(icon.getDrawable());
		// With no fn_last saved, starting the list opens no page.
		assertNull(shadowOf(a).getNextStartedActivity());
		c.pause().stop().destroy();
	}

	@Test
	public void tappingTitleOpensItsChapter() {
		BigTalk_main a = start();
		ListView lv = a.getListView();
		// Position 2 is ch02, because position 0 is the ad row.
		lv.performItemClick(lv.getChildAt(2), 2, 2);
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(BigTalk_body.class.getName(), it.getComponent().getClassName());
		assertEquals("ch02", it.getStringExtra("filename"));
		assertEquals(0, it.getIntExtra("scrolly", -1));
		BigTalk_body b = Robolectric.buildActivity(BigTalk_body.class, it).setup().get();
		assertTrue(((TextView) b.findViewById(R.id.body)).getText().toString().startsWith("第二天早上"));
	}

	@Test
	public void searchListsMatchesAndLoadAllRestores() {
		BigTalk_main a = start();
		ListView lv = a.getListView();
		menu(a, R.id.mnsearch);
		Ui.enter("   ");
		assertEquals("Cancel", ShadowToast.getTextOfLatestToast());
		// A query of only spaces is cancelled and the list stays unchanged.
		assertEquals(4, lv.getCount());

		menu(a, R.id.mnsearch);
		Ui.enter("RIVER");
		// The match ignores case ("RIVER" finds "River"), and the count of 2 is the ad row plus
		// one match.
		assertEquals(2, lv.getCount());
		assertEquals("ch02\n第二章\n渡河\nRiver-Crossing", lv.getItemAtPosition(1));

		ShadowToast.reset();
		menu(a, R.id.mnsearch);
		Ui.enter("nowhere");
		assertEquals("Cancel", ShadowToast.getTextOfLatestToast());
		// A query with no matches is cancelled and keeps the previous filtered list, not the full
		// one.
		assertEquals(2, lv.getCount());

		menu(a, R.id.mnloadall);
		assertEquals(4, lv.getCount());
		// Load all brings back every chapter and the ad header.
		assertTrue(lv.getAdapter().getView(0, null, lv) instanceof AdView);
	}

	@Test
	public void lastPageReopensAtStartAndFromMenu() {
		BigTalk_main a = start();
		menu(a, R.id.mnlastpos);
		assertNull(shadowOf(a).getNextStartedActivity());

		spna().edit().putString("fn_last", "ch03").putInt("y_last", 120).commit();
		a = start();
		// When fn_last is set, starting the list reopens that page at its saved offset without any
		// tap.
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals("ch03", it.getStringExtra("filename"));
		assertEquals(120, it.getIntExtra("scrolly", 0));
		menu(a, R.id.mnlastpos);
		assertEquals(120, shadowOf(a).getNextStartedActivity().getIntExtra("scrolly", 0));
	}

	@Test
	public void textSizeAcceptsFiveToThreeHundred() {
		BigTalk_main a = start();
		menu(a, R.id.mntxtsize);
		Ui.enter("40");
		assertEquals(40, spna().getInt("list_tv_size", 0));
		assertEquals(40f, row(a, 1).getTextSize(), 0f);
		// Changing the size updates the rows without dropping any of them.
		assertEquals(4, a.getListView().getCount());

		for (String bad : new String[] {"", "4", "301"}) {
			ShadowToast.reset();
			menu(a, R.id.mntxtsize);
			Ui.enter(bad);
			// The range is 5 to 300. Empty input toasts "Cancel" and out-of-range input toasts
			// "Cancel:".
			assertEquals(bad.isEmpty() ? "Cancel" : "Cancel:", ShadowToast.getTextOfLatestToast());
		}
		assertEquals(40, spna().getInt("list_tv_size", 0));
		assertEquals(40f, row(a, 2).getTextSize(), 0f);
	}

	@Test
	public void textColoursRestartListWithAlternatingRows() {
		BigTalk_main a = start();
		assertEquals(Color.CYAN, row(a, 1).getCurrentTextColor());
		// By default the rows alternate, with cyan rows at positions 1 and 3 and green rows at 2.
		assertEquals(Color.GREEN, row(a, 2).getCurrentTextColor());

		menu(a, R.id.mntxtcolor);
		Ui.pick(2);
		// Choosing a colour finishes the list and starts a new BigTalk_main, so the second colour
		// is chosen on a freshly started list.
		assertTrue(a.isFinishing());
		assertEquals(BigTalk_main.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		menu(start(), R.id.mntxtcolor2);
		Ui.pick(7);
		assertEquals(2, spna().getInt("list_tv_color_idx", -1));
		assertEquals(7, spna().getInt("list_tv_color2_idx", -1));

		a = start();
		assertEquals(Color.BLUE, row(a, 1).getCurrentTextColor());
		assertEquals(Color.BLACK, row(a, 2).getCurrentTextColor());
		// Odd rows use the first colour (index 2, BLUE) and even rows the second (index 7, BLACK).
		assertEquals(Color.BLUE, row(a, 3).getCurrentTextColor());
	}

	@Test
	public void exitShowsHelpDialogAndPageResultOkClosesList() {
		BigTalk_main a = start();
		menu(a, R.id.mnexit);
		assertEquals("Exit", Ui.dialog().getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		// The buttons are swapped from what their constants suggest: negative is labelled Exit and
		// positive is labelled Cancel.
		assertEquals("Cancel", Ui.dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText());
		Ui.press(AlertDialog.BUTTON_POSITIVE);
		assertFalse(a.isFinishing());

		ListView lv = a.getListView();
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertFalse(a.isFinishing());
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		// The list finishes only when a page returns RESULT_OK; RESULT_CANCELED keeps it open.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, null);
		assertTrue(a.isFinishing());
	}
}
