/*
 * Shows a text passed in through the intent extras "title" and "body" and reads it aloud line by
 * line with the platform text-to-speech engine. A pause comes between lines, and its length is set
 * from saved preferences. onCreate starts a voice-data check, and onActivityResult creates the
 * engine and, after a 5 s wait, runs prepareText4Spk. Each pass starts a worker thread that takes
 * the first non-blank line, queues it for speech, sleeps, then posts message 9 to the handler,
 * which drops that line from stxt and starts the next pass. stxt and idx are shared by the worker
 * threads and the handler, and bStop halts the chain at the start of the next pass.
 */
package com.weldania.westjourney;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.Engine;
import android.text.ClipboardManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class TxtSpk_main extends Activity implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener{
	private TextToSpeech mTts;
	/**
	 * Offset of the newline that ends the current line in stxt, or -1 when that line is the last
	 * one; the worker writes it and the handler reads it for messages 2 and 9.
	 */
	private int idx;
	/**
	 * Checked only when prepareText4Spk starts, so a pass already running still speaks its line
	 * and posts message 9; the chain stops at the following pass.
	 */
	private boolean bStop=false;
	private boolean isWaitingPrevSpkDone;
	/**
	 * Parameter map handed to every speak call; onCreate puts the utterance id in it and onInit
	 * adds the audio stream.
	 */
	private HashMap<String	, String> waitPrev;
	private boolean isSpeaking=false;
	private boolean isNotStoped =false;
	/**
	 * Pause in milliseconds between lines; findViews replaces this default through setDelay.
	 */
	private int delay=3000;
	/**
	 * Text still to be read; it shrinks from the front as each line is spoken.
	 */
	private String stxt="";
	/**
	 * Runs on the thread that built the activity, so worker threads reach the views only through
	 * messages: 1 redraws the text, 2 shows the current line as a toast, 9 moves on to the next
	 * line.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			TextView origText = (TextView) findViewById(R.id.spktext);
			switch (msg.what) {
			case (1):
				if (stxt != null)
					origText.setText(stxt);
				break;
			case (2):
				// With no newline the whole remainder is the line; otherwise only the part before
				// the newline is shown, trimmed.
				if (idx ==-1) {
					Toast.makeText(getApplicationContext(), stxt, Toast.LENGTH_LONG)
					.show();
					
				}
				else
				{
					Toast.makeText(getApplicationContext(), stxt.substring(0,idx).trim(), Toast.LENGTH_LONG)
					.show();
				}
				break;
			case (9):
				// A newline-free line was the last one, so once it has been spoken the activity
				// closes.
				if (idx ==-1) {
					finish();
					return;
				} 
				try
				{
					// Drops the spoken line and its newline; for example, "ab\ncd" with idx 2
					// becomes "cd".
					stxt=stxt.substring(idx+1);
				} catch (Exception e) {
					finish();
					return;
				} 
				origText.setText(stxt);
				// Chains the next pass, which keeps reading going until text runs out or bStop is
				// set.
				prepareText4Spk();
				break;
			
			}
			super.handleMessage(msg);
		}
	};
	@Override
	protected void onPause() {
		super.onPause();
		// bStop is set only once the engine exists; the line being spoken still finishes.
		if(mTts!=null)	bStop=true;		
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		bStop=true;
		// Shuts the engine down and then releases the ad view.
		if(mTts!=null)	mTts.shutdown();
		AdView av = (AdView) findViewById(R.id.adView);
		if(av!=null)			av.destroy();
	}

	private void findViews() {

		// Defaults: delay index 5 gives 5000 ms, size 28, text color index 2 (blue), background
		// index 8 (white).
		SharedPreferences pref = getSharedPreferences("spktxt", MODE_PRIVATE);
		setDelay(pref.getInt("delayidx", 5));
		Intent it = getIntent();
		String stitle=it.getStringExtra("title");
		setTitle(stitle);
		// A missing "body" extra leaves stxt null, and the first pass then shows a toast and
		// finishes.
		stxt=it.getStringExtra("body");
		
		TextView et = (TextView) findViewById(R.id.spktext);
		et.setText(stxt);
		et.setTextSize(pref.getInt("txtsize", 28));
		et.setTextColor(getColorInt(pref.getInt("txtcolor", 2)));
		et.setBackgroundColor(getColorInt(pref.getInt("bgcolor", 8)));
		// Tapping the text opens the exit dialog instead of stopping speech directly.
		et.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				onExit();
			}

		});
		
		
	}
	boolean noSD() {
		return !Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	private void mySpeaks(String ss)
	{
		// Empty lines are not sent. QUEUE_ADD appends to the engine's queue, so a line longer than
		// the pause waits behind the previous one instead of cutting it off.
		if (ss.equals(""))return;
		mTts.speak(ss, TextToSpeech.QUEUE_ADD, waitPrev);
	}
	private void prepareText4Spk() {
		if (bStop) return;

		// idx is -1 here when blank-line skipping reached the last line without finding text, so
		// that case also ends with a toast.
		if (stxt == null || stxt.length() == 0  || idx == -1) {
			Toast.makeText(getApplicationContext(), getString(R.string.cancel), Toast.LENGTH_SHORT)
					.show();
			finish();
			return;
		}

		// Take the next line, skipping up to three blank lines
		new Thread(new Runnable() {
			public void run()
			{
				// Worked on a worker thread so the sleep below never blocks the UI; idx set here
				// is the value the handler later uses.
				idx = stxt.indexOf("\n");
				String ss;
				if (idx == -1)
				{
					ss = stxt;
				}
				else
				{
					try
					{
						ss = stxt.substring(0, idx);
					} catch (Exception e) {
						finish();
						return;
					}  			
				}
				
				// Each blank line is dropped with its newline and the next one tried, three levels
				// deep; for example, "\n\n\nhi\n" yields "hi" after three drops.
				if(ss.trim().length()==0)
				{				
					
					try { 		
						 stxt = stxt.substring(idx + 1);	
					} catch (Exception e) {
						finish();
						return;
					}   
					idx = stxt.indexOf("\n");
					if (idx == -1)
					{
						ss = stxt;
					}
					else
					{
						try
						{
							ss = stxt.substring(0, idx);
						} catch (Exception e) {
							finish();
							return;
						}  			
					}
					
					
					if(ss.trim().length()==0)
					{
						
						try { 		
							 stxt = stxt.substring(idx + 1);	
						} catch (Exception e) {
							finish();
							return;
						}   
						idx = stxt.indexOf("\n");
						if (idx == -1)
						{
							ss = stxt;
						}
						else
						{
							try
							{
								ss = stxt.substring(0, idx);
							} catch (Exception e) {
								finish();
								return;
							}  			
						}
						
						
						if(ss.trim().length()==0)
						{
							
							try { 		
								 stxt = stxt.substring(idx + 1);	
							} catch (Exception e) {
								finish();
								return;
							}   
							idx = stxt.indexOf("\n");
							if (idx == -1)
							{
								ss = stxt;
							}
							else
							{
								try
								{
									ss = stxt.substring(0, idx);
								} catch (Exception e) {
									finish();
									return;
								}  			
							}

						}
					}


				}
				
				// Still blank after three skips; the next pass keeps skipping, and if idx has
				// reached -1 it hits the empty-text check and finishes.
				if(ss.trim().length()==0)
				{
					// The next pass starts on the UI thread, where its toast can show.
					runOnUiThread(new Runnable() { public void run() { prepareText4Spk(); } });
				}
				else
				{
					// The toast shows the same line that is about to be queued.
					handler.sendEmptyMessage(2);
					mySpeaks(ss);
					try
					{
						// The delay setting's pause between lines, counted from when the line is
						// queued rather than from when speech ends.
						Thread.sleep(delay);
						// Sent only after the pause, so the line is removed from stxt only after
						// that wait.
						handler.sendEmptyMessage(9);
					} catch (Exception e) {
						finish();
						return;
					}  
					
				}
			}
		}).start();
		
	}
	
	public void onUtteranceCompleted(String uttId) {
        if (uttId.equals("SpkTxt")) {
        }
    }

	
	/**
	 * The dialog body comes from the help layout. Exit sets bStop before finishing, and Cancel
	 * only closes the dialog, so reading goes on.
	 */
	public void onExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		LayoutInflater mLayoutInf = this.getLayoutInflater();
		View viewspk = mLayoutInf.inflate(R.layout.help, (ViewGroup) findViewById(R.id.llhelp));

		builder.setView(viewspk);
		builder.setIcon(R.drawable.applogo);
		
		builder.setTitle(getString(R.string.app_name));
		builder.setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {

			
			public void onClick(DialogInterface dialog, int whichButton) {
				bStop=true;
				finish();
			}
		});
		builder
				.setNegativeButton(getString(R.string.cancel),
						null);
		builder.show();

	}

	/**
	 * Stores today's date as sYYMMDD(0) under "inda" in the "installdate" preferences; returns
	 * false if the write throws.
	 */
	private boolean setInstalledDate() {
		String sda=sYYMMDD(0);
		boolean ret = true;
		try {
			SharedPreferences pref = getApplicationContext()
			.getSharedPreferences("installdate", 0);
			SharedPreferences.Editor pe = pref.edit();
			pe.putString(	"inda", sda);

			pe.commit();
		} catch (Exception e) {
			ret = false;
		}

		return ret;
	}
	/**
	 * Returns null when nothing has been stored or the read throws.
	 */
	private	String		 	getInstalledDate(){

		String	s=null;
		try
		{
			SharedPreferences	pref=getApplicationContext().getSharedPreferences("installdate",0);
			s=pref.getString("inda",null);
				
		}
		catch(Exception ex)
		{
		}
		return s;
	}

	/**
	 * Resets the reading state and blanks the view; idx becomes 0, not -1.
	 */
	private void cleanScreen() {
		isSpeaking = false;
		isNotStoped =false;
			stxt = "";
			idx=0;
		((TextView) findViewById(R.id.spktext))
				.setText("");

	}
	/**
	 * Maps indexes 0 to 9 onto pauses from 20 s down to 1 s; for example, index 5 gives 5000 ms.
	 * Any other index leaves delay unchanged.
	 */
	private void setDelay(int idx) {
		switch (idx) {
		case (0):
			delay=20000;
			break;
		case (1):
			delay=15000;
			break;
		case (2):
			delay=10000;
			break;
		case (3):
			delay=8000;
			break;
		case (4):
			delay=6000;
			break;
		case (5):
			delay=5000;
			break;
		case (6):
			delay=4000;
			break;
		case (7):
			delay=3000;
			break;
		case (8):
			delay=2000;
			break;
		case (9):
			delay=1000;
			break;
		
		}
		
	}
	/**
	 * The list position becomes the delay index, so item "1" is the 20 s pause and "10" the 1 s
	 * pause. The saved index is read by findViews on the next start.
	 */
	private void dlgPickDelayIdx() {		
		String[] items={"1","2","3","4","5","6","7","8","9","10"};		
		new AlertDialog.Builder(this).setItems(items,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						setDelay(which);
						Context ctx = getApplicationContext();
						SharedPreferences pref = ctx.getSharedPreferences("spktxt", MODE_PRIVATE);
						SharedPreferences.Editor pe = pref.edit();
						pe.putInt("delayidx", which);
						pe.commit();
					}
				}).setNegativeButton(getString(R.string.cancel), null).show();
	}
	
	protected void onActivityResult(int requestCode,
            int resultCode, Intent data) {
		// Request code 1 is the voice-data check sent from onCreate.
		switch (requestCode) {
		case (0): {
			if (resultCode == RESULT_OK) {
				data.getStringExtra("fname");
			}
			break;
		}
		case TTS_STATUS_CHECK_CODE:{
			
            // If the resultCode is 1, the voice data exist and is available.
            if(resultCode == Engine.CHECK_VOICE_DATA_PASS){
                    // Initialization the text to speech engine.
                   mTts = new TextToSpeech(this,this);
                   mTts.setLanguage(Locale.CHINESE);
                   mTts.setSpeechRate(0.8f); 
                   // Speaking starts after a fixed 5 s wait on a worker thread, not from onInit;
                   // the first pass runs on the UI thread, where its toast can show.
                   // onInit also adds the stream parameter to waitPrev, so a line spoken before it
                   // runs uses the default stream.
                   new Thread(new Runnable() {
             			public void run() {
             				try {
									Thread.sleep(5000);
             				runOnUiThread(new Runnable() { public void run() { prepareText4Spk(); } });
             				} catch (Exception e) {
             					finish();
             					return;
             				} 
             			}
             			}).start();
            } else {
                    // Missing data, install it
                    Intent installIntent = new Intent();
                    // Without voice data the installer opens, and reading does not start in this
                    // launch.
                    installIntent.setAction(Engine.ACTION_INSTALL_TTS_DATA);
                    startActivity(installIntent);
            }
		}
		}
        }

	/**
	 * Links the startActivityForResult call in onCreate to its branch in onActivityResult.
	 */
	private static final int TTS_STATUS_CHECK_CODE = 1;

	/**
	 * The status argument is ignored. Putting the alarm stream into waitPrev makes lines queued
	 * from then on play at alarm volume.
	 */
	public void onInit(int arg0) {
		 mTts.setLanguage(Locale.CHINESE); 
		 mTts.setSpeechRate(0.8f); 
		 waitPrev.put(Engine.KEY_PARAM_STREAM,String.valueOf(AudioManager.STREAM_ALARM)); 
	}
	/**
	 * Appends the clipboard text to the displayed text only; stxt is untouched, so pasted text is
	 * not read by the running chain. isSpeaking is cleared and then restored around the edit.
	 */
	private final void myPaste() {
		boolean tmphold = false;
		if (isSpeaking) {
			isSpeaking = false;
			tmphold = true;
		}
		ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		TextView tv = (TextView) findViewById(R.id.spktext);

		String s1 = tv.getText().toString();
		s1 += "\n" + clipboard.getText();
		tv.setText(s1);
		if (tmphold)
			isSpeaking = true;
	}
	
	/**
	 * kind 0 gives a two-digit year followed by zero-padded month and day, 1 gives the four-digit
	 * year, 3 gives the unpadded month, and 9 gives year, month, day, hour, minute and second,
	 * each padded to two digits after the year. Any other kind returns null.
	 */
	public String sYYMMDD(int kind) {

		Date dt = new Date();
		Calendar ca = Calendar.getInstance();
		ca.setTime(dt);

		String s=null;
		switch(kind)
		{
		case(0):
			s=ca.get(Calendar.YEAR)+"";
		// Keeps only the last two digits of the four-digit year.
		s = s.substring(2);
		int MM=ca.get(Calendar.MONTH) + 1;
		s += MM < 10 ? ("0" + MM) : (MM + "");
		int dd=ca.get(Calendar.DAY_OF_MONTH);
		s += dd < 10 ? ("0" + dd) : (dd + "");
		break;
		case(1):
			s= ca.get(Calendar.YEAR)+"" ;
			break;
		case(3):
			MM=ca.get(Calendar.MONTH) + 1;
			s=MM+"";
			break;
		case(9):
			s=ca.get(Calendar.YEAR)+"";
		MM=ca.get(Calendar.MONTH) + 1;
		s += MM < 10 ? ("0" + MM) : (MM + "");
		dd=ca.get(Calendar.DAY_OF_MONTH);
		s += dd < 10 ? ("0" + dd) : (dd + "");
		int hh=ca.get(Calendar.HOUR_OF_DAY);
		s += hh < 10 ? ("0" + hh) : (hh + "");
		int mm=ca.get(Calendar.MINUTE);
		s += mm < 10 ? ("0" + mm) : (mm + "");
		int ss=ca.get(Calendar.SECOND);
		s += ss < 10 ? ("0" + ss) : (ss + "");
			break;
			default:
			}
		return s;
	}
	/**
	 * Indexes 1 to 8 pick a color, and 0 or any other value gives red.
	 */
	private int getColorInt(int idx) {
		int c = Color.RED;
		switch (idx) {
		case (1):
			c = Color.GREEN;
			break;
		case (2):
			c = Color.BLUE;
			break;
		case (3):
			c = Color.GRAY;
			break;
		case (4):
			c = Color.YELLOW;
			break;
		case (5):
			c = Color.CYAN;
			break;
		case (6):
			c = Color.MAGENTA;
			break;
		case (7):
			c = Color.BLACK;
			break;
		case (8):
			c = Color.WHITE;
			break;
		}
		return c;
	}
	public void showDialogBgcolor() {
		String[] items = getResources().getStringArray(R.array.colorid);
		SharedPreferences pref = getSharedPreferences("spktxt", MODE_PRIVATE);
		// A saved index outside 0 to 8 marks item 8, white, as current.
		int coloridx = pref.getInt("bgcolor", 8);
		if (coloridx > 8 || coloridx < 0)
			coloridx = 8;
		items[coloridx] = " * " + items[coloridx] + " * ";
		new AlertDialog.Builder(this)
				.setIcon(R.drawable.bgcolor)
				.setTitle(getString(R.string.set) + " " + getString(R.string.mnbgcolor))
				.setItems(items, new DialogInterface.OnClickListener() {
					// The list position is saved and passed to getColorInt directly, so the
					// colorid array order must match that mapping.
					public void onClick(DialogInterface dialog, int which) {
						TextView tv = (TextView) findViewById(R.id.spktext);
						tv.setBackgroundColor(getColorInt(which));
						SharedPreferences.Editor prefs = getSharedPreferences(
								"spktxt", MODE_PRIVATE).edit();
						prefs.putInt("bgcolor", which);
						prefs.commit();
					}
				}).setNegativeButton(getString(R.string.cancel), null).show();
	}

	public void showDialogTxtcolor() {
		String[] items = getResources().getStringArray(R.array.colorid);
		SharedPreferences pref = getSharedPreferences("spktxt", MODE_PRIVATE);
		// An out-of-range saved index marks item 8 here as well, even though the text color
		// defaults to 2.
		int coloridx = pref.getInt("txtcolor", 2);
		if (coloridx > 8 || coloridx < 0)
			coloridx = 8;
		items[coloridx] = " * " + items[coloridx] + " * ";
		new AlertDialog.Builder(this)
				.setIcon(R.drawable.fontcolor)
				.setTitle(getString(R.string.set) + " " + getString(R.string.mntxtcolor))
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						TextView tv = (TextView) findViewById(R.id.spktext);
						tv.setTextColor(getColorInt(which));
						SharedPreferences.Editor prefs = getSharedPreferences(
								"spktxt", MODE_PRIVATE).edit();
						prefs.putInt("txtcolor", which);
						prefs.commit();
					}
				}).setNegativeButton(getString(R.string.cancel), null).show();
	}
	/**
	 * Returns the smallest value other than -1, or -1 for an empty array or when no value is below
	 * 999999.
	 */
	private int getMinIdx(int[] ids) {
		int min = 999999;
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] != -1 && ids[i] < min) {
				min = ids[i];
			}
		}
		if (min == 999999)
			min = -1;
		return min;
	}

	private void showDialogTxtsize() {

		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);

		SharedPreferences pref = getSharedPreferences("spktxt", MODE_PRIVATE);
		int fs = pref.getInt("txtsize", 28);

		final EditText et1 = new EditText(this);
		et1.setInputType(InputType.TYPE_CLASS_NUMBER);
		// The hint shows the current size next to the allowed range.
		et1.setHint(fs + "    (5-300)");
		ll.addView(et1);
		new AlertDialog.Builder(this)
				.setView(ll)
				.setIcon(R.drawable.fontsize)
				.setTitle(getString(R.string.set) + " " + getString(R.string.mntxtsize))
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Context ctx = getApplicationContext();
								String sv = et1.getText().toString().trim();
								if (sv.equals("")) {
									Toast.makeText(ctx, getString(R.string.cancel),
											Toast.LENGTH_SHORT).show();
									return;
								}
								// A parse failure leaves 0, which the range check then rejects.
								int isize = 0;
								try {
									isize = Integer.parseInt(sv);
								} catch (NumberFormatException e) {
								}
								// Only sizes 5 to 300 are applied and saved. Anything else, too
								// many digits for an int included, just shows a toast.
								if (isize >= 5 && isize <= 300) {
								} else {
									Toast.makeText(ctx,
											getString(R.string.cancel) + ":",
											Toast.LENGTH_SHORT).show();
									return;
								}
								TextView tv = (TextView) findViewById(R.id.spktext);
								tv.setTextSize(isize);

								SharedPreferences.Editor prefs = getSharedPreferences(
										"spktxt", MODE_PRIVATE).edit();
								prefs.putInt("txtsize", isize);
								prefs.commit();
							}
						}).setNegativeButton(getString(R.string.cancel), null).show();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 final Window w = getWindow(); 
		 // The window feature has to be requested before setContentView, or the left icon set
		 // below cannot be used.
		 w.requestFeature(Window.FEATURE_LEFT_ICON); 

		 setContentView(R.layout.txtspkmain);
		 Intent checkIntent = new Intent();
         checkIntent.setAction(Engine.ACTION_CHECK_TTS_DATA);
         // The result comes back only after onCreate returns, so waitPrev is built before the
         // engine can be created and used.
         startActivityForResult(checkIntent, TTS_STATUS_CHECK_CODE);
         
		 
		findViews();
		waitPrev = new HashMap<String, String>();	
		waitPrev.put(Engine.KEY_PARAM_UTTERANCE_ID, "SpkTxt");
		w.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.logo48);
		
		
		// Look up the AdView as a resource and load a request.
		AdView av = (AdView) this.findViewById(R.id.adView);
		// Loads an ad into the layout's ad view, which onDestroy later destroys.
		av.loadAd(new AdRequest());

	}
}
