/*
 * Shows a text asset, named by the "filename" intent extra, in a scrolling view, and lets the user
 * change its size, colors, auto-scroll step and interval through dialogs opened from the title or
 * the menu key; every such setting is read from and written to one shared-preferences file.
 * onCreate loads the text, applies the saved styles, starts a background thread that posts
 * auto-scroll ticks, and queues a one-time restore scroll and a self-repeating blink message. All
 * view changes run in the main-thread handler, while the flags bAutoScroll and bStop are shared
 * with the tick thread. onDestroy saves the title and scroll position, ends the thread loop and
 * clears queued messages.
 */
package com.weldania.westjourney;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class BigTalk_body extends Activity {

	private AdView av;

	/**
	 * scroll_dy is the pixel step of one auto-scroll tick and scroll_dt the tick interval in ms;
	 * the dialogs change and save both, and the tick thread reads scroll_dt on each loop, so a new
	 * interval applies from the next sleep.
	 */
	private int scroll_dy, scroll_dt;

	/**
	 * When false, the blink leaves the title alone, so it stays INVISIBLE as setTitleVisibility
	 * set it.
	 */
	private boolean bTitleOn = true;
	
	@Override
	public void onDestroy() {
		if (av != null) av.destroy();
		
		// The views still exist after an early finish in onCreate, because setContentView ran
		// before either finish call.
		String fn = ((TextView) findViewById(R.id.authortitle)).getText()
				.toString();
		int y = ((ScrollView) findViewById(R.id.myscrollview)).getScrollY();

		SharedPreferences pref = getApplicationContext().getSharedPreferences(
				getString(R.string.spna), MODE_PRIVATE);
		SharedPreferences.Editor pe = pref.edit();
		pe.putInt("y_last", y);
		pe.putString("fn_last", fn);
		// commit writes synchronously, so the values are stored before the activity is torn down.
		pe.commit();

		// Clearing bAutoScroll first means a tick thread waking from its sleep posts no further
		// scroll before it sees bStop and leaves its loop.
		bAutoScroll = false;
		bStop = true;
		// Drops the pending scroll and blink messages, so the blink stops re-posting itself.
		handler.removeCallbacksAndMessages(null);

		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window w = getWindow();
		// requestFeature must be called before setContentView or Android throws; the icon itself
		// is set at the end of onCreate.
		w.requestFeature(Window.FEATURE_LEFT_ICON);

		setContentView(R.layout.main);

		av = new AdView(this, AdSize.BANNER, getString(R.string.admobid));
		av.loadAd(new AdRequest());
		
		String fn = getIntent().getStringExtra("filename");
		// The return is needed because finish only schedules closing; without it the rest of
		// onCreate would run with no file name.
		if (fn == null || fn.equals("")) {
			finish();
			return;
		}

		TextView tvauthortitle = (TextView) findViewById(R.id.authortitle);
		tvauthortitle.setText(fn);
		tvauthortitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlgMenu();
			}
		});

		// A null result means the asset could not be opened or read, and the activity closes.
		String sbody = myReadAssetsFile(fn);
		if (sbody == null) {
			finish();
			return;
		}

		TextView tv = (TextView) findViewById(R.id.body);

		SharedPreferences pref = getApplicationContext().getSharedPreferences(
				getString(R.string.spna), MODE_PRIVATE);

		// Defaults are 28 sp, color index 4 (yellow) and background index 7 (black), per
		// getColorInt.
		final int tsize = pref.getInt("txtsize", 28);
		final int tcoloridx = pref.getInt("txtcolor", 4);
		final int tbgcoloridx = pref.getInt("bgcolor", 7);

		scroll_dy = pref.getInt(getString(R.string.pk_sdy), 28);
		scroll_dt = pref.getInt(getString(R.string.pk_sdt), 3000);

		tv.setTextColor(getColorInt(tcoloridx));
		// The int overload of setTextSize uses sp units.
		tv.setTextSize(tsize);
		tv.setBackgroundColor(getColorInt(tbgcoloridx));

		tv.setText(sbody);

		ImageButton next = (ImageButton) findViewById(R.id.nextpage);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myScrollDown();
			}
		});

		// Ticks every scroll_dt ms and asks the handler to scroll while auto-scroll is on
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (!bStop) {
					try {
						// Sleeping first means the first tick comes scroll_dt ms after start; an
						// interrupt or other exception is swallowed and the loop goes on. The
						// scroll itself is posted to the handler because views may only be touched
						// on the main thread.
						Thread.sleep(scroll_dt);
						if (bAutoScroll) handler.sendEmptyMessage(ID_autoScroll);
					} catch (Exception e) {
					}
				}
			}
		}).start();

		// The delay lets the restore scroll run after the text has been laid out.
		handler.sendEmptyMessageDelayed(ID_scroll, 2000);
		// Starts the blink cycle, which reposts itself every 3 s until onDestroy removes it.
		handler.sendEmptyMessageDelayed(ID_showNextPageImageButton, 3000);

		w.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.logo48);

	}

	private void myScrollDown() {
		ScrollView sv = (ScrollView) findViewById(R.id.myscrollview);
		// Moves down by one view height; at the bottom nothing changes.
		sv.pageScroll(View.FOCUS_DOWN);
	}

	/**
	 * Opens fn plus ".txt", so "x" reads the asset "x.txt". readLine drops each line ending and a
	 * "\n" is appended, so "\r\n" endings become "\n" and the result always ends with a newline.
	 */
	private String myReadAssetsFile(String fn) {
		StringBuffer sb = new StringBuffer();
		try {
			InputStreamReader isr = new InputStreamReader(getApplicationContext()
					.getAssets().open(fn + ".txt"));
			BufferedReader br = new BufferedReader(isr);
			while (true) {
				String s1 = br.readLine();
				if (s1 == null) {
					break;
				} else {
					sb.append(s1).append("\n");
				}
			}
			br.close();
			return sb.toString();
		} catch (IOException ee) {
		}
		return null;
	}

	/**
	 * Built during field initialization on the main thread, so the handler is bound to the main
	 * looper and each case below may update views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ID_autoScroll:
				autoScroll();
				break;
			case ID_scroll:
				// The extra is added to the current position, which is 0 right after loading, so
				// it acts as an absolute offset; a missing extra or 0 leaves the view at the top.
				int scroll2y = getIntent().getIntExtra("scrolly", 0);
				if (scroll2y != 0) {
					ScrollView myScroll = (ScrollView) findViewById(R.id.myscrollview);
					myScroll.scrollBy(0, scroll2y);
				}
				break;
			case ID_showNextPageImageButton:
				// Blinks the title and the next-page button every 3 seconds
				bNextPageOn = !bNextPageOn;
				ImageButton ib = (ImageButton) findViewById(R.id.nextpage);
				TextView tv = (TextView) findViewById(R.id.authortitle);
				if (bNextPageOn) {
					if (bTitleOn) tv.setVisibility(View.VISIBLE);
					ib.setVisibility(View.VISIBLE);
				} else {
					if (bTitleOn) tv.setVisibility(View.INVISIBLE);
					ib.setVisibility(View.INVISIBLE);
				}
				// Reposting here is what keeps the blink going; removing all messages in onDestroy
				// is the only stop.
				handler.sendEmptyMessageDelayed(ID_showNextPageImageButton, 3000);
				break;
			}
		};
	};

	/**
	 * Written on the main thread and read by the tick thread.
	 */
	private boolean bAutoScroll = false;
	private boolean bNextPageOn = true;
	private boolean bStop = false;

	/**
	 * The ids work out to 9, 4 and 100.
	 */
	private final static int ID = 1;
	private final static int ID_scroll = ID + 8;

	private final static int ID_showNextPageImageButton = ID + 3;
	private final static int ID_autoScroll = ID + 99;

	public void showDialogTxtsize() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		final EditText et1 = new EditText(this);
		// Number input blocks signs and decimals, but the text can still exceed the int range.
		et1.setInputType(InputType.TYPE_CLASS_NUMBER);
		et1.setHint("5-300");
		ll.addView(et1);

		builder.setView(ll);

		builder.setTitle(getString(R.string.set) + " "
				+ getString(R.string.mntxtsize));
		builder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Context ctx = getApplicationContext();
						String sv = et1.getText().toString().trim();
						if (sv.equals("")) {
							Toast.makeText(ctx, getString(R.string.cancel),
									Toast.LENGTH_SHORT).show();
						} else {
							// Unparsable text leaves isize at 0, which fails the range check
							// below.
							int isize = 0;
							try {
								isize = Integer.parseInt(sv);
							} catch (NumberFormatException e) {
							}
							// Sizes from 5 to 300 inclusive are applied and saved. Other values,
							// too many digits for an int included, only show a toast.
							if (isize >= 5 && isize <= 300) {
								TextView tv = (TextView) findViewById(R.id.body);
								tv.setTextSize(isize);

								SharedPreferences.Editor prefs = getSharedPreferences(
										getString(R.string.spna), MODE_PRIVATE).edit();
								prefs.putInt("txtsize", isize);
								prefs.commit();
							} else {
								Toast.makeText(
										ctx,
										getString(R.string.cancel) + ":",
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
		builder.setNegativeButton(getString(R.string.cancel), null);
		builder.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		dlgMenu();
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.mntxtsize:
			showDialogTxtsize();
			break;
		case R.id.mntxtcolor:
			showDialogTxtcolor();
			break;
		case R.id.mnbgcolor:
			showDialogBgcolor();
			break;
		case R.id.mnexit:
			// Opens the help dialog, whose negative button exits.
			dlgHelp();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	public void showDialogBgcolor() {
		String[] items = getResources().getStringArray(R.array.colorid);
		final int coloridx = getSharedPreferences(getString(R.string.spna), MODE_PRIVATE).getInt("bgcolor", 7);
		// A stored index outside 0 to 8 marks entry 8 instead. The chosen position is saved and
		// passed to getColorInt, so the entries of R.array.colorid must stay in the order of
		// getColorInt's cases.
		int i = coloridx > 8 || coloridx < 0 ? 8 : coloridx;
		items[i] = " * " + items[i] + " * ";

		new AlertDialog.Builder(this).setIcon(R.drawable.bgcolor)
				.setTitle(getString(R.string.set) + " " + getString(R.string.mnbgcolor))
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						TextView tv = (TextView) findViewById(R.id.body);
						tv.setBackgroundColor(getColorInt(which));

						SharedPreferences.Editor prefs = getSharedPreferences(
								getString(R.string.spna), MODE_PRIVATE).edit();
						prefs.putInt("bgcolor", which);
						prefs.commit();
					}
				})
				.setNegativeButton(getString(R.string.cancel), null).show();
	}

	public void showDialogTxtcolor() {
		String[] items = getResources().getStringArray(R.array.colorid);
		final int coloridx = getSharedPreferences(getString(R.string.spna), MODE_PRIVATE).getInt("txtcolor", 4);
		// Same marking rule as the background dialog: out-of-range indexes fall back to entry 8.
		int i = coloridx > 8 || coloridx < 0 ? 8 : coloridx;
		items[i] = " * " + items[i] + " * ";

		new AlertDialog.Builder(this).setIcon(R.drawable.fontcolor)
				.setTitle(getString(R.string.set) + " " + getString(R.string.mntxtcolor))
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						TextView tv = (TextView) findViewById(R.id.body);
						tv.setTextColor(getColorInt(which));

						SharedPreferences.Editor prefs = getSharedPreferences(getString(R.string.spna), MODE_PRIVATE).edit();
						prefs.putInt("txtcolor", which);
						prefs.commit();
					}
				})
				.setNegativeButton(getString(R.string.cancel), null).show();
	}

	/**
	 * Maps indexes 0 to 8 to colors; any other index gives red.
	 */
	private int getColorInt(int idx) {
		int c = Color.RED;
		switch (idx) {
		case 0:
			c = Color.RED;
			break;
		case 1:
			c = Color.GREEN;
			break;
		case 2:
			c = Color.BLUE;
			break;
		case 3:
			c = Color.GRAY;
			break;
		case 4:
			c = Color.YELLOW;
			break;
		case 5:
			c = Color.CYAN;
			break;
		case 6:
			c = Color.MAGENTA;
			break;
		case 7:
			c = Color.BLACK;
			break;
		case 8:
			c = Color.WHITE;
			break;
		}
		return c;
	}

	private void dlgHelp() {
		LayoutInflater inflater = getLayoutInflater();
		View content = inflater.inflate(R.layout.help,
				(ViewGroup) findViewById(R.id.llhelp));

		new AlertDialog.Builder(this).setView(content)
				.setIcon(R.drawable.applogo).setTitle(getString(R.string.app_name))
				.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// RESULT_OK lets the calling activity tell this exit apart from a plain
						// finish, which leaves the default RESULT_CANCELED.
						setResult(RESULT_OK, new Intent());
						finish();
					}
				}).show();

		// No handler case exists for this message id
		handler.sendEmptyMessageDelayed(
				99, 
				3000);
	}

	public void dlgMenu() {
		// Each position here must match its case in the click switch below; reordering one without
		// the other runs the wrong action.
		String[] items = new String[10];
		items[0] = getString(R.string.cite);
		items[1] = getString(R.string.mntxtsize);
		items[2] = getString(R.string.mntxtcolor);
		items[3] = getString(R.string.mnbgcolor);
		items[4] = getString(R.string.gobookmark);
		items[5] = getString(R.string.bookmark) + " + " + getString(R.string.exit);
		items[6] = getString(R.string.scrollstaytime);
		items[7] = getString(R.string.scrolldistance);
		// The yes/no labels show the state at the time the dialog opens; toggling takes effect at
		// once and is shown on the next opening.
		items[8] = getString(R.string.autoscroll) + ": " + (bAutoScroll ? getString(R.string.yes) : getString(R.string.no));
		items[9] = getString(R.string.titlevisibility) + ": " + (bTitleOn ? getString(R.string.yes) : getString(R.string.no));

		new AlertDialog.Builder(this).setIcon(R.drawable.applogo)
				.setTitle(getString(R.string.app_name)).setNegativeButton(R.string.cancel, null)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							goSpeakOut();
							break;
						case 1:
							showDialogTxtsize();
							break;
						case 2:
							showDialogTxtcolor();
							break;
						case 3:
							showDialogBgcolor();
							break;
						case 4:
							scroll2Bookmark();
							break;
						case 5:
							// Saves the bookmark before finish so the current scroll position is
							// stored.
							bookmark();
							finish();
							break;
						case 6:
							dlgSetAutoScroll_stayTime();
							break;
						case 7:
							dlgSetAutoScroll_distance();
							break;
						case 8:
							// Only flips the flag; the tick thread already running picks it up on
							// its next wake.
							bAutoScroll = !bAutoScroll;
							break;
						case 9:
							bTitleOn = !bTitleOn;
							setTitleVisibility();
							break;
						}
						dialog.dismiss();
					}
				})
				.setPositiveButton(getString(R.string.goback), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.setNeutralButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dlgHelp();
					}
				}).show();
	}
	
	/**
	 * INVISIBLE hides the title but keeps its space, so the text does not shift.
	 */
	private void setTitleVisibility() {
		if (bTitleOn) {
			((TextView) findViewById(R.id.authortitle)).setVisibility(View.VISIBLE);
		} else {
			((TextView) findViewById(R.id.authortitle)).setVisibility(View.INVISIBLE);
		}
	}

	private void goSpeakOut() {
		String stitle = ((TextView) findViewById(R.id.authortitle)).getText().toString();
		String sbody = ((TextView) findViewById(R.id.body)).getText().toString();
		// Break the text into lines at punctuation for the speech screen
		sbody = sbody.replaceAll("[，。：:,.！!?？“”；;【】「」\"]", "\n").trim();
		Intent it = new Intent();
		it.putExtra("title", stitle);
		it.putExtra("body", sbody);
		it.setClass(getApplicationContext(), TxtSpk_main.class);
		startActivityForResult(it, 0);
	}

	private void autoScroll() {
		ScrollView myScroll = (ScrollView) findViewById(R.id.myscrollview);
		// ScrollView clamps the offset, so ticks past the bottom move nothing.
		myScroll.scrollBy(0, scroll_dy);
	}

	private void bookmark() {
		ScrollView sv = (ScrollView) findViewById(R.id.myscrollview);
		int y = sv.getScrollY();
		// A position of 0 is not saved, so bookmarking at the top keeps any earlier bookmark.
		if (y != 0) pref_save(getString(R.string.pky), y);
	}
	
	private void dlgSetAutoScroll_distance() {
		final SharedPreferences prefs = getSharedPreferences(getString(R.string.spna), MODE_PRIVATE);
		final int ival = prefs.getInt(getString(R.string.pk_sdy), 28);
		
		LinearLayout ll = new LinearLayout(BigTalk_body.this);

		final EditText et = new EditText(BigTalk_body.this);
		et.setInputType(InputType.TYPE_CLASS_NUMBER);
		et.setSingleLine(true);
		et.setText("" + ival);
		et.setHint(getString(R.string.scrolldistance));

		ll.addView(et);

		new AlertDialog.Builder(BigTalk_body.this).setView(ll)
				.setTitle(getString(R.string.set) + " " + getString(R.string.scrolldistance) + ":")
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String s = et.getText().toString().trim();
						// Rejects empty text, a bare "0" and anything starting with "-".
						if (s == null || s.equals("") || s.equals("0") || s.startsWith("-")) {
							Toast.makeText(getApplicationContext(), getString(R.string.cancel), Toast.LENGTH_LONG).show();
							return;
						} else {
							try {
								// Values beyond the int range throw here, show the cancel toast
								// and keep the old step.
								scroll_dy = Integer.parseInt(s);
							} catch (Exception e) {
								Toast.makeText(getApplicationContext(), getString(R.string.cancel), Toast.LENGTH_LONG).show();
								return;
							}
							pref_save(getString(R.string.pk_sdy), scroll_dy);
							
							Toast.makeText(getApplicationContext(), getString(R.string.done), Toast.LENGTH_LONG).show();
						}
					}
				})
				.setNegativeButton(getString(R.string.cancel), null).show();
	}
	
	public void dlgSetAutoScroll_stayTime() {
		String[] items = { "1s", "2s", "3s", "4s", "5s", "6s", "7s", "8s", "9s", "10s", "11s", "12s", "13s", "14s",
				"15s", "16s", "17s", "18s", "19s", "20s" };

		SharedPreferences prefs = getSharedPreferences(getString(R.string.spna), MODE_PRIVATE);
		int fs = prefs.getInt(getString(R.string.pk_sdt), 3000);
		// Converts stored ms to a list index by integer division, e.g. 3000 gives 3 - 1 = 2,
		// marking "3s"; 3500 also gives 2.
		fs = fs / 1000 - 1;
		items[fs] += " *";

		new AlertDialog.Builder(BigTalk_body.this)
				.setTitle(getString(R.string.set) + " " + getString(R.string.scrollstaytime)+":")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Position 0 means 1 s, so picking "5s" (position 4) stores 5000 ms.
						scroll_dt = (which + 1) * 1000;
						pref_save(getString(R.string.pk_sdt), scroll_dt);
						
						Toast.makeText(getApplicationContext(), getString(R.string.done), Toast.LENGTH_LONG).show();
					}
				})
				.setNegativeButton(getString(R.string.cancel), null).show();
	}
	private int pref_get(String key) {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(
				getString(R.string.spna), MODE_PRIVATE);
		// Returns 0 when the key has never been saved.
		return pref.getInt(key, 0);
	}
	
	private void pref_save_str(String key, String y) {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(
				getString(R.string.spna), MODE_PRIVATE);
		SharedPreferences.Editor pe = pref.edit();
		pe.putString(key, y);
		pe.commit();
	}
	
	private void pref_save(String key, final int y) {
		SharedPreferences pref = getApplicationContext().getSharedPreferences(
				getString(R.string.spna), MODE_PRIVATE);

		SharedPreferences.Editor pe = pref.edit();
		pe.putInt(key, y);

		pe.commit();
	}
	
	private void scroll2Bookmark() {
		ScrollView myScroll = (ScrollView) findViewById(R.id.myscrollview);
		// With no saved bookmark the value is 0, which scrolls to the top.
		int y = pref_get(getString(R.string.pky));
		myScroll.scrollTo(0, y);
	}
}
