/*
 * Shows a scrollable list of titles read from an asset file and opens the chosen one in
 * BigTalk_body. Each asset line has its spaces and commas turned into line breaks, and the text
 * before the first break becomes the filename passed on. Row text size and two alternating row
 * colors are stored in the "spna" preferences and copied into fields that the inner adapter reads
 * whenever it draws a row. Menu actions search the titles, reload them all, change the size or
 * colors, or resume the last reading. An OK result from the opened page also closes this list.
 */
package com.weldania.westjourney;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class BigTalk_main extends ListActivity {
	/**
	 * Size handed to setTextSize for every row. It defaults to 32, and the size dialog only stores
	 * values from 5 to 300.
	 */
	private int tv_size;
	/**
	 * Resolved Color ints: tv_color for even adapter positions and tv_color2 for odd ones, both
	 * mapped from stored indices by getColorInt.
	 */
	private int tv_color,tv_color2;
	/**
	 * List scroll offset saved when a row is tapped and restored by fillList. It is narrowed to
	 * short when stored.
	 */
	private short lastPosY=0;
	/**
	 * Current banner header. fillList removes and destroys the old one before adding a new one,
	 * and onDestroy destroys the last.
	 */
	private AdView av;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window w=getWindow();
		// The window feature is requested before loadAllTitles sets the list adapter, because
		// setting the adapter gives the activity its content view and features must be requested
		// before that.
		w.requestFeature(Window.FEATURE_LEFT_ICON);
		
		// The adapter reads tv_size and the colors only when rows are drawn at layout time, so
		// reading preferences after this line still styles the first rows.
		loadAllTitles();//ListView	
		SharedPreferences pref=getApplicationContext().getSharedPreferences("spna",MODE_PRIVATE); 
		tv_size=pref.getInt("list_tv_size",32);
		// Default indices 5 and 1 map to CYAN and GREEN in getColorInt.
		tv_color=getColorInt(pref.getInt("list_tv_color_idx",5));
		tv_color2=getColorInt(pref.getInt("list_tv_color2_idx",1));
	
		w.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.logo48);
		Toast.makeText(getApplicationContext(), getString(R.string.greetings),Toast.LENGTH_LONG).show();
		// When a last file is stored, the body page opens straight away on top of the list.
		continueLastReading();
        }
	
	private void fillList(ArrayList<String> al) {
	  // An empty or null result only shows a toast and keeps whatever adapter is already set.
	  if (al == null || al.size()<1) {
		  Toast.makeText(getApplicationContext(), getString(R.string.cancel),Toast.LENGTH_LONG).show();          
		  return;
	  	}
	ListAdapter lst= new TV_Adapter(this,al);
	ListView lv=getListView();
	lv.scrollTo(0,lastPosY);
	lv.setTextFilterEnabled(true);
	lv.setOnItemClickListener(new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The scroll position is kept so that a later fillList can return to it.
		lastPosY=(short)parent.getScrollY();
		String s=(String) parent.getItemAtPosition(position);
		// For a row built from the line "a01,Title", the text is "a01\nTitle" and the filename
		// opened is "a01".
		goPage(s.substring(0,s.indexOf("\n")),0);
		}
	});
	
	// keep a single ad header in the list
	if(av!=null) {lv.removeHeaderView(av); av.destroy();}
	av = new AdView(this, AdSize.BANNER, getString(R.string.admobid));
	// The header sits at list position 0, ahead of adapter rows. getItemAtPosition maps list
	// positions past it, and refreshList starts at 1 for the same reason.
	lv.addHeaderView(av);
	av.loadAd(new AdRequest());

	setListAdapter(lst);        
	}
	
	/**
	 * Matches case-insensitively on any substring of each raw line, including the first line that
	 * loadAllTitles skips. It returns an empty list when nothing matches, and an asset read error
	 * is rethrown unchecked.
	 */
	private ArrayList<String> getSearchResult(String str) {
		String s = str.toLowerCase();
		ArrayList<String> al = new ArrayList<String>();
		try {
			InputStreamReader isr = new InputStreamReader(getApplicationContext().getAssets().open(getString(R.string.titlelistfile)));
			BufferedReader br = new BufferedReader(isr);
			while (true) {
				String s1 = br.readLine();
				if (s1 == null) break;
				String s11=s1.toLowerCase();
				if (!s11.contains(s)) continue;
				al.add(s1.replaceAll("[ ,]","\n"));
			}
			br.close();
		} catch (IOException e) {throw new RuntimeException(e);}
		return al;
	}
	
	
	private void goPage(String fn, int scrolly) {
		Intent it=new Intent();
		it.setClass(this,BigTalk_body.class);
		it.putExtra("filename", fn);
		it.putExtra("scrolly", scrolly);
		// Request code 0 lets onActivityResult react when the page returns.
		startActivityForResult(it, 0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi=getMenuInflater();
	        mi.inflate(R.menu.menumain, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	        switch (item.getItemId()) {
	        case R.id.mnlastpos:
	        	// Same path as continueLastReading. An empty stored name means nothing is resumed.
	        	String s=pref_get_str("fn_last");
	        	if(!s.equals("")){ 	
	        		int last_y=pref_get("y_last");  
	        		goPage(s,last_y);
	        	}
	        	return true;
	        case R.id.mnsearch:
		dlgInputSearchText();
	        	return true;
	        case R.id.mnloadall:
		loadAllTitles();
	        	return true;
	        case R.id.mntxtsize:
		showDialogTxtsize();
	        	return true;
	        case R.id.mntxtcolor:
		showDialogTxtcolor(true);
	        	return true;
	        case R.id.mntxtcolor2:
		showDialogTxtcolor(false);
	        	return true;
	        case R.id.mnexit:
		// The exit menu item opens the help dialog, whose negative button ends the app.
		showDialogHelp();
	        	return true;
	        	default:
	        		return super.onOptionsItemSelected(item);
	        }
	}

	
	public void showDialogHelp(){
		LayoutInflater li = getLayoutInflater();
		View content =li.inflate(R.layout.help,(ViewGroup)findViewById(R.id.llhelp));
		new AlertDialog.Builder(this).setView(content)
		       .setIcon(R.drawable.applogo)
		       .setTitle(getString(R.string.app_name))
		       .setPositiveButton(getString(R.string.cancel),null)
		       .setNegativeButton(getString(R.string.exit),
		       			new DialogInterface.OnClickListener() {	
		       				public void onClick(DialogInterface dialog, int which) {
		       					finish();			
		       					// finish alone would only close this activity; System.exit then
		       					// ends the whole process.
		       					System.exit(0);
		       			}
		       		})
		       .show();
	
	}	
	
	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
	Intent data) {
	// Only RESULT_OK closes the list. Any other result leaves it showing.
	if(resultCode==RESULT_OK) finish();
	}
	
	
	private void dlgInputSearchText(){
		// Build UI  using<linearLayout> <EditText>
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
			ViewGroup.LayoutParams lpwc = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout ll0 = new LinearLayout(this);
		ll0.setLayoutParams(lpwc);
		final EditText et0 = new EditText(this);
		et0.setInputType(InputType.TYPE_CLASS_TEXT);
		et0.setHint(getString(R.string.search));
		ll0.addView(et0);
		ll.addView(ll0);
	
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.search);
		builder.setView(ll);
		builder.setTitle(getString(R.string.search));
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			String strdesc=et0.getText().toString().trim();
			// Input that is empty after trimming only shows a toast, so no search runs.
			if (strdesc.length()==0){
				Toast.makeText(getApplicationContext(), getString(R.string.cancel),Toast.LENGTH_SHORT).show();
			}
			else{
				ArrayList<String> al = getSearchResult(strdesc);
				fillList(al);
			}
		}});
	
		builder.setNegativeButton(getString(R.string.cancel), null);
		builder.show();	

	}
	
	
	@Override
	public void onDestroy() {
		if(av != null) av.destroy();
		super.onDestroy();
	}

	
	private void loadAllTitles(){
		ArrayList<String> al=new ArrayList<String>();
		try {
			InputStreamReader isr = new InputStreamReader(getApplicationContext().getAssets().open(getString(R.string.titlelistfile)));
			BufferedReader br = new BufferedReader(isr);
			// The first asset line is read and dropped, and lines that are blank after trimming
			// are skipped.
			br.readLine();
			while (true){
				String s1=br.readLine();
				if (s1 == null) break;
				s1=s1.trim();
				if(s1.equals("")) continue;
				al.add(s1.replaceAll("[ ,]","\n"));
			}
			br.close();	
			// al is never null here, so only an empty file returns early without setting an
			// adapter.
			if (al == null || al.size()<1) return;
			fillList(al);
		
		} catch (IOException e) {throw new RuntimeException(e);}
	
	}
	

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);
	    if (hasFocus) {
	        // The slide animation replays every time the window regains focus, for example after a
	        // dialog closes or the page returns.
	        Animation an = AnimationUtils.loadAnimation(this, R.anim.lv_slidedown);
	        getListView().startAnimation(an);
	    }
	}
	

public void showDialogTxtsize(){
	// Get Shared Preference
	SharedPreferences prefs=getSharedPreferences("spna", MODE_PRIVATE);
														
	
	// Build UI  using<linearLayout> <EditText>
	LinearLayout ll = new LinearLayout(this);
	ll.setOrientation(LinearLayout.VERTICAL);
	final EditText	et1=new EditText(this);
	et1.setInputType(InputType.TYPE_CLASS_NUMBER);
	et1.setHint("    (5-300)");
	// The box starts with the stored size, or 32 if none has been saved.
	et1.setText(""+prefs.getInt("list_tv_size", 32));
	ll.addView(et1);
	
	
	// showDialog
	new AlertDialog.Builder(this)
	.setView(ll)
	.setIcon(R.drawable.fontsize)
	.setTitle(getString(R.string.set)+" "+getString(R.string.mntxtsize))
	.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
	public void onClick(DialogInterface dialog, int which) {
		String sv=et1.getText().toString().trim();
		if ( sv.equals("") ) 
			Toast.makeText(getApplicationContext(), getString(R.string.cancel),Toast.LENGTH_SHORT).show();
		else{
			int isize=0;
			// Non-numeric input leaves isize at 0, which the range check below rejects.
			try { isize=Integer.parseInt(sv); } catch (NumberFormatException e) {}
			// Only 5 to 300 inclusive is accepted. Other values, too many digits for an int
			// included, keep the old size.
			if ( isize<5 || isize>300 ) 
				Toast.makeText(getApplicationContext(), getString(R.string.cancel)+":",Toast.LENGTH_SHORT).show();
			else {//ok
				tv_size=isize;
				SharedPreferences.Editor prefs=getSharedPreferences("spna", MODE_PRIVATE).edit();
				prefs.putInt("list_tv_size", isize);
				prefs.commit();
				// The list is rebuilt so every row picks up the new size at once.
				refreshList();
			}	
		}
		
	}})	
	.setNegativeButton(getString(R.string.cancel), null)
	.show();
	
}
	


	// rebuild the adapter from the current items, skipping the ad header at position 0
	private void refreshList() {
		ArrayList<String> al=new ArrayList<String>();
		ListView lv=getListView();
		// It copies the rows currently shown, so a filtered search list stays filtered. With 1
		// header and 40 rows, getCount is 41 and indices 1 to 40 are copied. The header view
		// itself stays in place.
		for(int i=1;i<lv.getCount();i++){
			al.add(lv.getItemAtPosition(i).toString());
		} 
		ListAdapter lst= new TV_Adapter(this,al);
		setListAdapter(lst);        
		}


////////////////////////////////////////////
// Preference helpers
////////////////////////////////////////////

private String pref_get_str(String key) {                                                                      
	SharedPreferences pref=getApplicationContext().getSharedPreferences("spna",MODE_PRIVATE);
	// A missing key yields "", which callers treat as no saved file.
	return pref.getString(key,"");
}	

private int pref_get(String key) {                                                                      
	SharedPreferences pref=getApplicationContext().getSharedPreferences("spna",MODE_PRIVATE);
	// A missing key yields 0, so a page with no saved offset opens at the top.
	return pref.getInt(key, 0);
}	

private void pref_save(String key,int y) {
	// get Preference
	SharedPreferences pref=getApplicationContext().getSharedPreferences("spna",MODE_PRIVATE);
					
	// pref helper.
	SharedPreferences.Editor pe=pref.edit();
	
	// save
	pe.putInt(key,y);
	
	//commit
	pe.commit();
}

private int getColorInt(int idx) {
	  // Any index outside 0 to 8 falls back to RED, the same color as index 0.
	  int i=Color.RED;
	  switch(idx){ //RED,GREEN,BLUE,GRAY,YELLOW,CYAN,MAGENTA,BLACK,WHITE
		  case 0:i=Color.RED;break;
		  case 1:i=Color.GREEN;break;
		  case 2:i=Color.BLUE;break;
		  case 3:i=Color.GRAY;break;
		  case 4:i=Color.YELLOW;break;
		  case 5:i=Color.CYAN;break;
		  case 6:i=Color.MAGENTA;break;
		  case 7:i=Color.BLACK;break;
		  case 8:i=Color.WHITE;break;
		  }
	return i;
	}

private void continueLastReading(){
	// get last file and scroll position ( from Shared Preference )
	String s=pref_get_str("fn_last");
	if(!s.equals("")){ 	
		int last_y=pref_get("y_last");  
		goPage(s,last_y);
	}
	
}

//////////////////////////////////////////////////
// List adapter
//////////////////////////////////////////////////
	private class TV_Adapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<String> DATA;
			
		/**
		 * It keeps a reference to the given list rather than a copy.
		 */
		public TV_Adapter(Context context,ArrayList<String> sa){
		mInflater = LayoutInflater.from(context);
		DATA = sa;
		}

		@Override
		public int getCount() {
			return DATA.size();
		}
		
		@Override
		public Object getItem(int position) {
			return DATA.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			// Recycled rows reuse the ViewHolder cached in the tag, which avoids a findViewById
			// for each draw.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.mylisttxt, null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.listtxt);
				convertView.setTag(holder);
			} else 
				holder = (ViewHolder) convertView.getTag();
			
			// Size and colors are read from the activity fields at draw time, so changes to them
			// appear on the next redraw.
			holder.text.setTextSize(tv_size);
			// Positions are adapter positions with the header excluded, so rows 0, 2, 4 use
			// tv_color and rows 1, 3 use tv_color2.
			if ((position % 2)==0) holder.text.setTextColor(tv_color);
			else holder.text.setTextColor(tv_color2);
			
			holder.text.setText(DATA.get(position));
			return convertView;
		}
		
		class ViewHolder{
		        TextView text;
		}	
	}
	
public void showDialogTxtcolor(final boolean isFirst){
String[] items=getResources().getStringArray(R.array.colorid);	
// Get Shared Preference
SharedPreferences prefs=getSharedPreferences("spna", MODE_PRIVATE);		
int coloridx;
String title;
if(isFirst) {coloridx=prefs.getInt("list_tv_color_idx", 5);title=getString(R.string.mntxtcolor);}
else {coloridx=prefs.getInt("list_tv_color2_idx", 1);title=getString(R.string.mntxtcolor2);}
// The stored choice is wrapped in asterisks. The tapped index goes straight to getColorInt, so
// entry i of the array corresponds to case i there.
items[coloridx]=" * " + items[coloridx] + " * ";

AlertDialog.Builder b=new AlertDialog.Builder(this)
		       .setIcon(R.drawable.fontcolor)
		       .setTitle(title)
		       .setItems(items, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			    	if (isFirst){ tv_color=getColorInt(which);pref_save("list_tv_color_idx",which);}
			    	else {tv_color2=getColorInt(which);pref_save("list_tv_color2_idx",which);}
					// A new instance reloads the titles and colors from preferences, and its
					// onCreate opens the last reading again if one is stored.
					restart_app();
			    	}
			    	})
			   .setNegativeButton(getString(R.string.cancel), null);
b.show();
}


private void restart_app() {
Intent it=new Intent();
it.setClass(getApplicationContext(), BigTalk_main.class);
startActivity(it);
// The current instance finishes, so only the new one remains.
finish();
}



}// end Class //
