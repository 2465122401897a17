/*
 * Drives the main screen. It loads a coin balance and a chosen duration from default preferences,
 * and lets the user start or stop TestService only while the balance is above zero. Every control
 * that changes settings or earns coins (the duration spinner, the daily bonus, a rewarded video)
 * first stops the service if it is running, writes preferences, and in most cases starts it again.
 * A Handler task checks every 2000 ms whether TestService is running and repaints the toggle
 * button, while a broadcast receiver takes balance updates sent by other components. On the first
 * launch a chain of popups walks the user through the toggle, the spinner and the ads button, in
 * that order, before the other controls unlock.
 */
package com.dorvinia.virtualanimals;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.plus.PlusOneButton;
import com.parse.ParseAnalytics;
import com.parse.ParseInstallation;
import com.parse.PushService;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppAd.AdMode;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.video.VideoListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MainActivity extends Activity {
/**
 * View fields are bound once in onCreate; every listener below reads and writes them, so they must
 * be set before any listener can fire.
 */
TextView vgirls,frq_text,coins_text,coins,getcoins,app_name,more,share,rate,popup1,popup2,popup3,popup4;
Button watchads,serviceonoff,dailybonus;
SharedPreferences prefs;
/**
 * Current coin balance, mirrored in the preference key coins with a default of 60; the toggle only
 * starts TestService while it is above zero.
 */
int coin=60;
Typeface ttf,ttf1;
private StartAppAd startAppAd;
Spinner spinner;
String[] paths;
boolean isAppInstalled=false;
SharedPreferences appPreferences;
/**
 * Reposts itself through handler every 2000 ms; it is removed during first-run onboarding and in
 * onDestroy, and restarted when onboarding ends.
 */
Runnable refreshTask;
private static final String APPURL = "https://play.google.com/store/apps/details?id=com.example.virtualanimals";
private static final int PLUS_ONE_REQUEST_CODE = 0;
PlusOneButton mPlusOneButton;
Handler handler;
/**
 * False until the spinner's first onItemSelected call, which comes from restoring the saved
 * position, so that call does not restart the service.
 */
boolean spinnerfirsttime=false;
 /**
  * True while the first-run popup sequence is in progress; the toggle, spinner and ads handlers
  * advance the sequence only while it is set.
  */
 boolean firsttime=false;
 ScrollView scroll;
 /**
  * Takes balance updates broadcast with action COINS_UPDATED; the value in extra coins replaces
  * the in-memory balance and the label, but it is not written to preferences here.
  */
 private BroadcastReceiver coinUpdated = new BroadcastReceiver() {

	        @Override
	        public void onReceive(Context context, Intent intent) {
	              coin=intent.getExtras().getInt("coins");
	              coins.setText(""+coin);
	        }
	    };
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Window features must be requested before setContentView, so the title and fullscreen
	// settings come first.
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
	// The ad SDK is initialised before any ad call; an interstitial is shown and reloaded, and a
	// rewarded video is preloaded so the ads button can show it later.
	StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);
	setContentView(R.layout.activity_main);
	StartAppAd.showSlider(this);
	startAppAd = new StartAppAd(this);
	startAppAd.showAd();
	startAppAd.loadAd();
	startAppAd.loadAd(AdMode.REWARDED_VIDEO);
	// Records the launch, makes this activity the target opened by push notifications, then saves
	// the device's installation record in the background.
	ParseAnalytics.trackAppOpened(getIntent());
	PushService.setDefaultPushCallback(this, MainActivity.class);
	ParseInstallation.getCurrentInstallation().saveInBackground();
	mPlusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);
	app_name=(TextView)findViewById(R.id.app_name);
	vgirls=(TextView)findViewById(R.id.vgirls);
	frq_text=(TextView)findViewById(R.id.frq_text);
	coins_text=(TextView)findViewById(R.id.coins_text);
	coins=(TextView)findViewById(R.id.coins);
	getcoins=(TextView)findViewById(R.id.getcoin_text);
	share=(TextView)findViewById(R.id.share);
	more=(TextView)findViewById(R.id.more);
	rate=(TextView)findViewById(R.id.rate);
	// Label reads the rate string, a space, the app name and a question mark.
	rate.setText(getResources().getString(R.string.rate).toString()+" "+getResources().getString(R.string.app_name).toString()+"?");
	scroll=(ScrollView)findViewById(R.id.scroll);
	popup1=(TextView)findViewById(R.id.popup1);
	popup2=(TextView)findViewById(R.id.popup2);
	popup3=(TextView)findViewById(R.id.popup3);
	popup4=(TextView)findViewById(R.id.popup4);
	serviceonoff=(Button)findViewById(R.id.serviceonoff);
	watchads=(Button)findViewById(R.id.watchads);
	dailybonus=(Button)findViewById(R.id.dailybonus);
	prefs=PreferenceManager.getDefaultSharedPreferences(this);
	ttf=Typeface.createFromAsset(getAssets(), "PARIB___.ttf");
	ttf1=Typeface.createFromAsset(getAssets(), "timeburner_regular.ttf");
	app_name.setTypeface(ttf);
	vgirls.setTypeface(ttf1);
	serviceonoff.setTypeface(ttf1, Typeface.BOLD);
	frq_text.setTypeface(ttf1);
	coins_text.setTypeface(ttf1);
	coins.setTypeface(ttf1);
	getcoins.setTypeface(ttf1);
	watchads.setTypeface(ttf1, Typeface.BOLD);
	dailybonus.setTypeface(ttf1, Typeface.BOLD);
	share.setTypeface(ttf1);
	more.setTypeface(ttf1);
	rate.setTypeface(ttf1);
	popup1.setTypeface(ttf1);
	popup2.setTypeface(ttf1);
	popup3.setTypeface(ttf1);
	popup4.setTypeface(ttf1);
	// Build the initials of the app name
	String source=getResources().getString(R.string.app_name).toString();
	// Each space-separated word contributes its first character, upper-cased, followed by a space,
	// and trim drops the last space; a two-word name such as virtual animals yields V A.
	StringBuffer res = new StringBuffer();  
	String[] strArr = source.split(" ");  
	for (String str : strArr) {  
	char[] stringArray = str.trim().toCharArray();
	stringArray[0] = Character.toUpperCase(stringArray[0]);  
	res.append(stringArray[0]).append(" ");  
	}
	vgirls.setText(res.toString().trim());
	 
	// Spinner element
	 spinner = (Spinner) findViewById(R.id.spinner);
	 // The array's order must match the switch in onItemSelected, where positions 0 to 5 map to
	 // durations 5, 15, 30, 45, 60 and 120.
	 paths = getResources().getStringArray(R.array.spinnerarray);
	 
	 
	// Both overrides restyle the TextView the base adapter returns as bold ttf1 at 15sp, so the
	// closed spinner and its drop-down rows look alike.
	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
			                        android.R.layout.simple_spinner_item, paths ){
			 
			                  @Override
			                  public View getView(int position, View convertView, ViewGroup parent) {
			                      TextView v = (TextView) super.getView(position, convertView, parent);
			                      v.setTypeface(ttf1,Typeface.BOLD);
			                      v.setTextSize(15f);
			                      return v;
			                   }
			 
			                 @Override
			                 public View getDropDownView(int position, View convertView, ViewGroup parent) {
			                        TextView v = (TextView) super.getDropDownView(position, convertView, parent);
			                        v.setTypeface(ttf1,Typeface.BOLD);
			                        v.setTextSize(15f);
			                        return v;
			                    }
			            };
			 

	// Drop down layout style - list view with radio button
	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	
	// attaching data adapter to spinner
	 spinner.setAdapter(adapter);
	 // Restoring the saved position triggers one onItemSelected call, which the listener ignores
	 // through spinnerfirsttime.
	 spinner.setSelection(prefs.getInt("pos", 0));
	 // Balance defaults to 60 when nothing has been saved yet.
	 coin = prefs.getInt("coins", 60);
	 coins.setText(" "+coin);
	 
	 // Initial toggle look: a red turn-off label when TestService is running, a green turn-on
	 // label otherwise; refreshTask repeats this same check.
	 if(isMyServiceRunning())
	{
		serviceonoff.setText(getResources().getString(R.string.turnoff));
		serviceonoff.setBackgroundResource(R.drawable.buttonred);

	}
	 else
	 {
		 serviceonoff.setText(getResources().getString(R.string.turnon));
		 serviceonoff.setBackgroundResource(R.drawable.buttongreen);
		
	 }
	 // Registered here and unregistered in onDestroy, so broadcast updates reach the label only
	 // while this activity exists.
	 registerReceiver(coinUpdated, new IntentFilter("COINS_UPDATED"));
	 handler = new Handler();
     refreshTask = new Runnable() {
         @Override
         public void run() {
        	 // Repaints the toggle from the live service state and hides popup4, the out-of-coins
        	 // notice, then schedules itself again 2000 ms later.
        	 if (isMyServiceRunning()) {
 		        
 		        	serviceonoff.setText(getResources().getString(R.string.turnoff));
 		    		serviceonoff.setBackgroundResource(R.drawable.buttonred);

 		} else {
 		    
 		        	serviceonoff.setText(getResources().getString(R.string.turnon));
 		    		serviceonoff.setBackgroundResource(R.drawable.buttongreen);
 		    		
 		}
          	popup4.setVisibility(View.GONE);
                 
             handler.postDelayed(this, 2000);    
         }
     };         
     // Runs the first pass at once; later passes come from postDelayed.
     refreshTask.run();
     appPreferences = PreferenceManager.getDefaultSharedPreferences(this);
     // Flag is false only on a launch with no saved flag, so the shortcut and onboarding happen
     // once per set of app data.
     isAppInstalled = appPreferences.getBoolean("isAppInstalled", false);
     if (!isAppInstalled) {
         createShortCut(); 
         // Flag is committed before onboarding starts, so a later launch skips both the shortcut
         // and the popups even if onboarding was left unfinished.
         SharedPreferences.Editor editor = appPreferences.edit();
         editor.putBoolean("isAppInstalled", true);
         editor.commit();
         // Polling stops for the length of onboarding; touching popup3 or clicking the ads button
         // restarts it.
         handler.removeCallbacks(refreshTask);
         serviceonoff.setEnabled(true);
         // Only the toggle stays enabled, which makes tapping it the first onboarding step while
         // popup1 is shown.
         spinner.setEnabled(false);
         watchads.setEnabled(false);
         dailybonus.setEnabled(false);
         share.setEnabled(false);
         more.setEnabled(false);
         rate.setEnabled(false);
         popup1.setVisibility(View.VISIBLE);
         firsttime=true;
         // Consuming every touch on the scroll view keeps the page from scrolling while the popups
         // are shown; the listener is cleared when onboarding ends.
         scroll.setOnTouchListener(new View.OnTouchListener() {           
        	    @Override
        	    public boolean onTouch(View v, MotionEvent event) {
        	        return true;
        	    }
        	});
       }
     	
     // Grants the bonus when no date is saved (nodate) or the saved date is before today. Both
     // dates pass through the same dd-MMM-yyyy format, so the time of day is dropped and a second
     // claim on the same day reaches the already-claimed toast.
     dailybonus.setOnClickListener(new OnClickListener() {
 		
 		@Override
 		public void onClick(View v) {
 			try
 			{
 			String saveddate=(prefs.getString("date", "nodate"));
 			if(saveddate.equals("nodate"))
 			{
 				// The service is stopped before the balance changes; the delayed task below starts
 				// it again.
 				Intent service = new Intent(getApplicationContext(), TestService.class);
 		      	  if(stopService(service)){
 		      		stopService(new Intent(getApplicationContext(), TestService.class));
 		      		serviceonoff.setText(getResources().getString(R.string.turnon));
 					serviceonoff.setBackgroundResource(R.drawable.buttongreen);

 		      	   }
 				 Calendar c = Calendar.getInstance();
 		  	      System.out.println("Current time => "+c.getTime());

 		  	      SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
 		  	      String formattedDate = sdf.format(c.getTime());
 			      // Preferences get coin+10 at once, while the in-memory coin is raised in the
 			      // delayed task; with a balance of 60 both end at 70.
 			      SharedPreferences.Editor ed=prefs.edit();
 			      ed.putString("date",formattedDate);
 			      ed.putInt("coins",coin+10);
 			      ed.commit();
 			      Toast.makeText(getApplicationContext(), getResources().getString(R.string.dailybonus_text).toString(), Toast.LENGTH_SHORT).show();
 			      Handler handler = new Handler();
 					// After 2000 ms the balance and label rise by 10. The service is then started
 					// if it is not running and the balance is positive; otherwise popup4 is shown.
 					// If stopService finds the service running, it stays stopped.
 					handler.postDelayed(new Runnable() {
 					  @Override
 					  public void run() {
 						  try
 						  {
 						coin=coin+10;
 						SharedPreferences.Editor ed=prefs.edit();
 						ed.putInt("coins",coin);
 						ed.commit();
 						coins.setText(""+coin);
 						Intent service = new Intent(getApplicationContext(), TestService.class);
 				      	  if(stopService(service)){

 				      	   }
 				      	  else
 				      	  {
 				      		if(coin>0)
 				      		{
 				      			startService(new Intent(getApplicationContext(), TestService.class));
 				      			serviceonoff.setText(getResources().getString(R.string.turnoff));
 				      			serviceonoff.setBackgroundResource(R.drawable.buttonred);

 				      		}
 				      		else
 				      			popup4.setVisibility(View.VISIBLE);
 				      	  }
 				      	 
 				      	  
 						  }
 						  catch(Exception e)
 						  {
 							  e.printStackTrace();
 						  }
 					  }
 					}, 2000);   
 		    
 			}
 			else
 			{
 				Calendar c = Calendar.getInstance();
 		  	      System.out.println("Current time => "+c.getTime());

 		  	      SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
 		  	      String formattedDate = sdf.format(c.getTime());
 		  	      // Formatting and then parsing today's date gives midnight, matching how the
 		  	      // saved date parses.
 		  	      Date currentdate=sdf.parse(formattedDate);
 			      Date previousdate=sdf.parse(saveddate);
 			      // Strictly before: a saved date equal to today, or later than today, falls to
 			      // the already-claimed toast.
 			      if(previousdate.before(currentdate))
 			      {
 			    	 Intent service = new Intent(getApplicationContext(), TestService.class);
 			      	  if(stopService(service)){
 			      		stopService(new Intent(getApplicationContext(), TestService.class));
 			      		serviceonoff.setText(getResources().getString(R.string.turnon));
 						serviceonoff.setBackgroundResource(R.drawable.buttongreen);

 			      	   }
 			    	  SharedPreferences.Editor ed=prefs.edit();
 				      ed.putString("date",formattedDate);
 				      ed.putInt("coins",coin+10);
 				      ed.commit();
 				      Toast.makeText(getApplicationContext(), getResources().getString(R.string.dailybonus_text).toString(), Toast.LENGTH_SHORT).show();
 				      Handler handler = new Handler();
 						handler.postDelayed(new Runnable() {
 						  @Override
 						  public void run() {
 							  try
 							  {
 							coin=coin+10;
 							SharedPreferences.Editor ed=prefs.edit();
 							ed.putInt("coins",coin);
 							ed.commit();
 							coins.setText(""+coin);
 							Intent service = new Intent(getApplicationContext(), TestService.class);
 					      	  if(stopService(service)){

 					      	   }
 					      	  else
 					      	  {
 					      		if(coin>0)
 					      		{
 					      			startService(new Intent(getApplicationContext(), TestService.class));
 					      			serviceonoff.setText(getResources().getString(R.string.turnoff));
 					      			serviceonoff.setBackgroundResource(R.drawable.buttonred);

 					      		}
 					      		else
 					      			popup4.setVisibility(View.VISIBLE);
 					      	  }
 					      	 
 					      	  
 							  }
 							  catch(Exception e)
 							  {
 								  e.printStackTrace();
 							  }
 						  }
 						}, 2000); 
 			      }
 			      else
 				      Toast.makeText(getApplicationContext(), getResources().getString(R.string.dailybonus_claimed).toString(), Toast.LENGTH_SHORT).show();
 			}
 			}
 			catch(ParseException e)
 			{
 				// A saved date that no longer matches the pattern ends here, with no bonus and no
 				// message.
 				e.printStackTrace();
 			}
 				
 			}
 		        });
     // Touching popup2 advances onboarding to popup3, as picking a duration would, and enables the
     // ads button; returning false leaves the touch unconsumed.
     popup2.setOnTouchListener(new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			 popup2.setVisibility(View.GONE);
			
             popup3.setVisibility(View.VISIBLE);
             spinner.setEnabled(false);
             watchads.setEnabled(true);
			return false;
		}
	});
 // Touching popup3 ends onboarding: the scroll block is removed, every control is enabled,
 // firsttime is cleared and polling restarts. The ads button does the same.
 popup3.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				scroll.setOnTouchListener(null);
				 popup3.setVisibility(View.GONE);
		         serviceonoff.setEnabled(true);
		         spinner.setEnabled(true);
		         watchads.setEnabled(true);
		         dailybonus.setEnabled(true);
		         share.setEnabled(true);
		         more.setEnabled(true);
		         rate.setEnabled(true);
		         firsttime=false;
		         refreshTask.run();
				return false;
			}
		});
 serviceonoff.setOnClickListener(new OnClickListener() {
	
	@Override
	public void onClick(View v) {
		// During onboarding the first tap swaps popup1 for popup2 and locks the toggle until the
		// spinner step; the tap still toggles the service below.
		if(firsttime)
		{
			popup1.setVisibility(View.GONE);
			 popup2.setVisibility(View.VISIBLE);
			 serviceonoff.setEnabled(false);
			 spinner.setEnabled(true);
		}
		// stopService returns true only when the service was running, so it doubles as the state
		// check. Running means stop and show turn-on; stopped means start if coins remain, or else
		// show popup4.
		Intent service = new Intent(getApplicationContext(), TestService.class);
  	  if(stopService(service)){
  		stopService(new Intent(getApplicationContext(), TestService.class));
  		serviceonoff.setText(getResources().getString(R.string.turnon));
		serviceonoff.setBackgroundResource(R.drawable.buttongreen);
	

  	   }
  	  else
  	  {
  		if(coin>0)
  		{
  			startService(new Intent(getApplicationContext(), TestService.class));
  			serviceonoff.setText(getResources().getString(R.string.turnoff));
  			serviceonoff.setBackgroundResource(R.drawable.buttonred);

  		}
  		else
  			popup4.setVisibility(View.VISIBLE);
  	  }
	}
});
 spinner.setOnItemSelectedListener(new OnItemSelectedListener()
 {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// The first selection comes from restoring the saved position
			if(spinnerfirsttime==false)
			{
				spinnerfirsttime=true;
			}
			else
			{
				// Picking a duration during onboarding swaps popup2 for popup3.
				if(firsttime)
				{
					popup2.setVisibility(View.GONE);
					 popup3.setVisibility(View.VISIBLE);
					 spinner.setEnabled(false);
					 watchads.setEnabled(true);
				}
				// A running service is stopped before the new duration is saved, and started again
				// below so it uses that duration.
				Intent service = new Intent(getApplicationContext(), TestService.class);
		  	  if(stopService(service)){
		  		stopService(new Intent(getApplicationContext(), TestService.class));
		  		serviceonoff.setText(getResources().getString(R.string.turnon));
				serviceonoff.setBackgroundResource(R.drawable.buttongreen);

		  	   }
		  	  // The position selects a duration stored under dur, and the position is saved under
		  	  // pos for restoring; position 3, for example, stores 45. Positions above 5 store
		  	  // nothing.
		  	  switch(position)
		  	  {
		  	  case 0:
		  		  SharedPreferences.Editor ed=prefs.edit();
			      ed.putInt("dur",5);
			      ed.putInt("pos", 0);
			      ed.commit();
			      break;
		  	  case 1:
		  		  SharedPreferences.Editor ed1=prefs.edit();
			      ed1.putInt("dur",15);
			      ed1.putInt("pos", 1);
			      ed1.commit();
			      break;
		  	  case 2:
		  		  SharedPreferences.Editor ed2=prefs.edit();
			      ed2.putInt("dur",30);
			      ed2.putInt("pos", 2);
			      ed2.commit();
			      break;
		  	  case 3:
		  		  SharedPreferences.Editor ed3=prefs.edit();
			      ed3.putInt("dur",45);
			      ed3.putInt("pos", 3);
			      ed3.commit();
			      break;
		  	  case 4:
		  		  SharedPreferences.Editor ed4=prefs.edit();
			      ed4.putInt("dur",60);
			      ed4.putInt("pos", 4);
			      ed4.commit();
			      break;
		  	  case 5:
		  		  SharedPreferences.Editor ed5=prefs.edit();
			      ed5.putInt("dur",120);
			      ed5.putInt("pos", 5);
			      ed5.commit();
			      break;
		  	  }
		  	 Intent service1 = new Intent(getApplicationContext(), TestService.class);
	      	  // The service was stopped above, so this call normally returns false and the service
	      	  // restarts when coins remain; with 0 coins popup4 appears instead.
	      	  if(stopService(service1)){

	      	   }
	      	  else
	      	  {
	      		if(coin>0)
	      		{
	      			startService(new Intent(getApplicationContext(), TestService.class));
	      			serviceonoff.setText(getResources().getString(R.string.turnoff));
	      			serviceonoff.setBackgroundResource(R.drawable.buttonred);

	      		}
	      		else
	      			popup4.setVisibility(View.VISIBLE);
	      	  }
	      	
			}
		}

		// Nothing to do: the last saved duration stays in force.
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	 
 });

watchads.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicking the ads button during onboarding finishes it the same way a touch on
				// popup3 does.
				if(firsttime)
				{
			         scroll.setOnTouchListener(null);
					 popup3.setVisibility(View.GONE);
			         serviceonoff.setEnabled(true);
			         spinner.setEnabled(true);
			         watchads.setEnabled(true);
			         dailybonus.setEnabled(true);
			         share.setEnabled(true);
			         more.setEnabled(true);
			         rate.setEnabled(true);
			         firsttime=false;
			         refreshTask.run();
				}
				// A running service is stopped before the ad is shown and is not restarted here.
				Intent service = new Intent(getApplicationContext(), TestService.class);
		       	  if(stopService(service)){
		       		stopService(new Intent(getApplicationContext(), TestService.class));
		       		serviceonoff.setText(getResources().getString(R.string.turnon));
					serviceonoff.setBackgroundResource(R.drawable.buttongreen);

		       	   }
	// Without an active connection only a toast is shown; otherwise the ad is shown and another
	// rewarded video starts loading for next time.
	if(isNetworkAvailable())
	{
			  	startAppAd.showAd();
			  	startAppAd.loadAd(AdMode.REWARDED_VIDEO);
	}
	else
	{
		Toast.makeText(getApplicationContext(), getResources().getString(R.string.nointernet).toString(), Toast.LENGTH_LONG).show();
	}
			}
});
// After each completed video the balance rises by 20 after a 3000 ms delay, then is committed and
// shown, so 60 becomes 80. The next rewarded video starts loading at once.
startAppAd.setVideoListener(new VideoListener() {

			@Override
			public void onVideoCompleted() {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
				  @Override
				  public void run() {
					  try
					  {
					coin=coin+20;
					SharedPreferences.Editor ed=prefs.edit();
					ed.putInt("coins",coin);
					ed.commit();
					coins.setText(""+coin);
					  }
					  catch(Exception e)
					  {
						  e.printStackTrace();
					  }
				  }
				}, 3000); 
				startAppAd.loadAd(AdMode.REWARDED_VIDEO);
			}

});

// Shared text is a newline, share_text, a space, the app name, two newlines and then APPURL. Any
// failure, such as no app to receive it, is ignored.
share.setOnClickListener(new OnClickListener() {

	@Override
	public void onClick(View v) {
		try{
			Intent i = new Intent(android.content.Intent.ACTION_SEND);
			i.setType("text/plain"); 
			i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name).toString());
			String sAux = "\n"+getResources().getString(R.string.share_text).toString()+" "+getResources().getString(R.string.app_name).toString()+"\n\n";
			sAux = sAux + APPURL;
			i.putExtra(Intent.EXTRA_TEXT, sAux);
			startActivity(Intent.createChooser(i, getResources().getString(R.string.sharevia).toString()));
			}catch(Exception e){
			}
	}
        });
// Opens the developer's store listing in whatever app handles the URL.
more.setOnClickListener(new OnClickListener() {
	
	@Override
	public void onClick(View v) {
        String url = "https://play.google.com/store/apps/developer?id=Example+Developer";
	   Intent i = new Intent(Intent.ACTION_VIEW);
	   i.setData(Uri.parse(url));
	   startActivity(i);
	}
});
rate.setOnClickListener(new OnClickListener() {

	@Override
	public void onClick(View v) {
		// Yes opens the app's store page; No opens a second dialog that offers to send feedback by
		// email.
		AlertDialog alertDialog = new AlertDialog.Builder(
				MainActivity.this).create();
		 
		// Setting Dialog Title
		alertDialog.setTitle(getResources().getString(R.string.rate_us));
		
		alertDialog.setIcon(R.drawable.icon);
		 
		alertDialog.setMessage(getResources().getString(R.string.rate_msg));
		alertDialog.setButton(getResources().getString(R.string.yes1),new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String url = "https://play.google.com/store/apps/details?id=com.example.virtualanimals";
				   Intent i = new Intent(Intent.ACTION_VIEW);
				   i.setData(Uri.parse(url));
				   startActivity(i);
				dialog.cancel();
			}
		});
 
		// Setting Cancel Button
		alertDialog.setButton2(getResources().getString(R.string.no1),new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AlertDialog alertDialog1 = new AlertDialog.Builder(
						MainActivity.this).create();
				 alertDialog1.setMessage(getResources().getString(R.string.sugg_msg));
				 alertDialog1.setButton(getResources().getString(R.string.yes1),new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Targets the Gmail compose activity directly. If that activity is not
							// installed, startActivity throws ActivityNotFoundException and a
							// toast reports it.
							Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		                    emailIntent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
		                    emailIntent.setData(Uri.parse("mailto:"));
				            emailIntent.setType("text/plain");
				            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@example.com"});
				            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
				            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.email_msg));
				            try{
				                 startActivity(emailIntent);
				            } catch(ActivityNotFoundException e){
				                 Toast.makeText(MainActivity.this, getResources().getString(R.string.email_error), Toast.LENGTH_SHORT).show();
				            }
				            dialog.cancel();
						}
					});
	 
				// Setting Cancel Button
				 alertDialog1.setButton2(getResources().getString(R.string.no1),new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
				// Showing Alert Message
				alertDialog1.show();
				// The first dialog is dismissed once the second one is showing.
				dialog.cancel();
			}
		});
 
		// Showing Alert Message
		alertDialog.show();
	}
});
}


	/**
	 * Scans every running service and compares class names, so the result reflects the real state
	 * rather than any saved flag.
	 */
	private boolean isMyServiceRunning() {
	    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (TestService.class.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
	// is internet available check
			private boolean isNetworkAvailable() {
			    // A missing active network (null) counts as offline, and so does one that is not
			    // connected.
			    ConnectivityManager connectivityManager 
			          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
			}
			/**
			 * Asks the launcher to add a home-screen shortcut with the app name and icon that
			 * opens MainActivity; duplicate false asks it not to add a second one. Called only on
			 * the first launch.
			 */
			public void createShortCut()
			{
				Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
				shortcutintent.putExtra("duplicate", false);
				shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
				 Parcelable icon = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.icon);
				 shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
				 shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(getApplicationContext(), MainActivity.class));
				 sendBroadcast(shortcutintent);
			}
			@Override
			protected void onResume() {
			    super.onResume();
			    // PLUS_ONE_REQUEST_CODE is the request code the button uses when it starts its own
			    // activity.
			    mPlusOneButton.initialize(APPURL, PLUS_ONE_REQUEST_CODE);
			    // Refresh the state of the +1 button each time the activity receives focus.
			}
			@Override
			protected void onDestroy() {
					    // The receiver and the polling task are released before System.exit ends
					    // the whole process.
					    super.onDestroy();
					    unregisterReceiver(coinUpdated);
					    handler.removeCallbacks(refreshTask);
					    System.exit(0);
					}

			 @Override
			 public void onBackPressed() {
				 // Back does not leave directly: a dialog asks first, Yes stops polling and ends
				 // the process, and No only closes the dialog.
				 AlertDialog alertDialog = new AlertDialog.Builder(
							MainActivity.this).create();
					 
					// Setting Dialog Title
					alertDialog.setTitle(getResources().getString(R.string.exit_alert));
					
					alertDialog.setIcon(R.drawable.icon);
					 
					alertDialog.setMessage(getResources().getString(R.string.exit_msg));
					alertDialog.setButton(getResources().getString(R.string.yes),new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
								handler.removeCallbacks(refreshTask);
								System.exit(0);
								  finish();
						}
					});
		 
					// Setting Cancel Button
					alertDialog.setButton2(getResources().getString(R.string.no),new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
		 
					// Showing Alert Message
					alertDialog.show();
			 }

}
