/*
 * Runs a full-screen, non-focusable system overlay that, while the screen is on, repeatedly shows
 * a randomly chosen animated image at a random spot and spends one stored coin per image. onCreate
 * adds the overlay and starts a 500 ms screen poll. The poll starts the image loop (displayImage)
 * when the screen turns on and tears it down when it turns off, with imageLoopStopped as the flag
 * they share. Each image tick either clears the showing image or adds a new one, then reschedules
 * itself. At zero coins it posts a notification leading to MainActivity and stops the service.
 * onDestroy removes the overlay, cancels both loops and exits the process.
 */
package com.dorvinia.virtualanimals;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.Random;

public class TestService extends Service {
WindowManager windowManager;
FrameLayout window;
PowerManager powerManager;
/**
 * Created with no looper argument in onCreate and displayImage, so both runnables run on the main
 * thread and may touch views directly.
 */
Handler imageHandler, screenHandler;
Runnable imageRunnable, screenRunnable;
FrameLayout imageContainer;
ImageView image;
/**
 * Screen size in pixels, read once in onCreate; image size and every spot in translateAnimation
 * are derived from it.
 */
int width, height;
AlphaAnimation fadein, fadeout;
/**
 * Kept in a field so the translate animation's repeat listener can append the fade-out to the set
 * of the current image.
 */
AnimationSet animset;
/**
 * Read by the screen poll and set by it; starts true so the first poll with the screen on launches
 * the image loop.
 */
Boolean imageLoopStopped;
SharedPreferences prefs;
SharedPreferences.Editor editor;

@Override
  	public void onCreate() {
	super.onCreate();	
	// Must be set before screenRunnable.run() below, since the poll unboxes this Boolean and a
	// null value would throw.
	imageLoopStopped = true;
	prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	editor = prefs.edit();
    windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
    DisplayMetrics displaymetrics = new DisplayMetrics();
    windowManager.getDefaultDisplay().getMetrics(displaymetrics);
    height = displaymetrics.heightPixels;
    width = displaymetrics.widthPixels;
    window = new FrameLayout(this);
    
    final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
    		WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, /*System overlay window */
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,   //Never takes key input focus
            PixelFormat.TRANSLUCENT);
    windowManager.addView(window, params);
    
    powerManager = (PowerManager) getSystemService(POWER_SERVICE);

	// Created before the first poll runs, because displayImage adds images to it.
	imageContainer = new FrameLayout(this);

	fadein = new AlphaAnimation(0.0f, 1.0f);
	fadein.setDuration(1000);
	fadein.setRepeatCount(0);

	fadeout = new AlphaAnimation(1.0f, 0.0f);
	fadeout.setDuration(1000);
	fadeout.setRepeatCount(0);
	
	screenHandler = new Handler();
	screenRunnable = new Runnable() {
		public void run() {
			Boolean isScreenOn;
			// isInteractive exists from API 20 on; older versions fall back to isScreenOn.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
			{				
				isScreenOn = powerManager.isInteractive();
			} 
			else 
			{
				isScreenOn = powerManager.isScreenOn();
			}
			if (isScreenOn)
			{
				// The image loop starts once per screen-on period rather than on every 500 ms poll.
				if (imageLoopStopped)
				{
					displayImage();
					imageLoopStopped = false;
				}
			}
			else
			{
				// On screen-off, removes the current image and cancels pending image ticks, so no
				// coins are spent while the screen is off.
				if (imageLoopStopped == false)
				{
					image.clearAnimation();
					imageContainer.removeAllViews();
					imageHandler.removeCallbacks(imageRunnable);
					imageLoopStopped = true;
				}
			}
			// Reschedules every 500 ms for the life of the service, until onDestroy removes the
			// callback.
			screenHandler.postDelayed(this, 500);
		}
	};
	// The first poll runs synchronously, so with the screen on an image may be added to the
	// container before the container is sized and attached to the overlay below.
	screenRunnable.run();
	
	// Full-screen container with no gravity, so children sit at its top-left and translate offsets
	// act as screen positions.
	FrameLayout.LayoutParams myParams = new FrameLayout.LayoutParams(width, height, Gravity.NO_GRAVITY);
	imageContainer.setLayoutParams(myParams);
	window.addView(imageContainer);
	Toast.makeText(getApplicationContext(), getResources().getString(R.string.serviceon).toString(), Toast.LENGTH_LONG).show();
	// Both feedback preferences default to true when never written.
	if (prefs.getBoolean("sound", true))
	{
		sound();
	}
	if (prefs.getBoolean("vib", true))
	{
		vib();
	}
}

/**
 * Builds a new handler and tick on every call; the screen poll calls it once per screen-on period.
 */
private void displayImage() {
	imageHandler = new Handler();
	imageRunnable = new Runnable() {
		public void run() {
			// A balance of 60 is assumed when none has been stored yet.
			int coins = prefs.getInt("coins", 60);
			if (coins > 0)
			{ 
				// Ticks alternate between clearing and adding, so with the default dur of 5 (a
				// tick every 20 s) a new image appears at most every 40 s.
				if (imageContainer.getChildCount() > 0) {
					image.clearAnimation();
					imageContainer.removeAllViews();
				} else {
					// nextInt(4) yields 0 to 3, so one of the four branches always assigns image.
					int randomPack = new Random().nextInt(4);
					if (randomPack == 0)
					{
						image = imageView(R.drawable.girl_anim);
					}
					else if (randomPack == 1)
					{
						image = imageView(R.drawable.girl_anim1);
					}
					else if (randomPack == 2)
					{
						image = imageView(R.drawable.girl_anim2);
					}
					else if (randomPack == 3)
					{
						image = imageView(R.drawable.girl_anim3);
					}
						
					// With false, each child animation keeps its own interpolator instead of
					// sharing the set's.
					animset = new AnimationSet(false);
					
					TranslateAnimation trans_anim = translateAnimation();
					animset.addAnimation(trans_anim);
	
					fadein = new AlphaAnimation(0.0f, 1.0f);
					fadein.setDuration(1000);
					fadein.setRepeatCount(0);
					animset.addAnimation(fadein);
	
					image.startAnimation(animset);
					// Starts the frame animation of the drawable; see animationDrawable for the
					// cast it relies on.
					animationDrawable(image);
					imageContainer.addView(image);
					
					if (coins > 0) 
					{
						// Stores the reduced balance with a synchronous commit and broadcasts it
						// under the COINS_UPDATED action, so listeners can show the new count.
						SharedPreferences.Editor ed = prefs.edit();
						ed.putInt("coins", coins - 1);
						ed.commit();
						Intent i = new Intent("COINS_UPDATED");
						i.putExtra("coins", coins - 1);
						sendBroadcast(i);
					}
				}
			} else {
				// The request code is taken from the current time, so each PendingIntent gets a
				// distinct code; the fixed notification id makes a later notice replace an earlier
				// one.
				Intent intent = new Intent(TestService.this, MainActivity.class);
				PendingIntent pIntent = PendingIntent.getActivity(TestService.this, (int) System.currentTimeMillis(), intent, 0);
	
				Notification n  = new Notification.Builder(TestService.this)
				.setContentTitle(getResources().getString(R.string.app_name).toString())
				.setContentText(getResources().getString(R.string.nocoins).toString())
				.setSubText(getResources().getString(R.string.getfreecoins).toString())
				.setSmallIcon(R.drawable.icon)
				.setContentIntent(pIntent)
				.setAutoCancel(true)
				.setOngoing(true)
				.setPriority(Notification.PRIORITY_HIGH)
				.setDefaults(Notification.DEFAULT_ALL).build();
				
				NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				notificationManager.notify(145558, n);
				// Stopping leads to onDestroy, which cancels pending image ticks and ends the
				// process.
				stopService(new Intent(getApplicationContext(), TestService.class));
			}
			// Delay is 15 s plus dur seconds: with the default dur of 5, that is 15000 + 5000 =
			// 20000 ms.
			imageHandler.postDelayed(this, (15000 + prefs.getInt("dur", 5) * 1000));
		}
	};
	imageRunnable.run();
}

private void sound()
{
	MediaPlayer mMediaPlayer = MediaPlayer.create(this, R.raw.tada);
	mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	// The player releases itself when playback finishes.
	mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			mp.release();
		}
	});
	mMediaPlayer.start();
}

private void vib()
{
	Vibrator v = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
	v.vibrate(500);
}

/**
 * Returns null, so the service can only be started, not bound.
 */
@Override
	public IBinder onBind(Intent intent) {return null;}

@Override
	public void onDestroy() {
	if (window != null) {
	
	windowManager.removeView(window);
	}
	// imageHandler stays null until the screen has been on once, hence the check.
	if (imageHandler != null) {
	imageHandler.removeCallbacks(imageRunnable);
	}
	screenHandler.removeCallbacks(screenRunnable);
	vib();
	super.onDestroy();
	// Terminates the whole app process right after the service is torn down.
	System.exit(0);
}



public ImageView imageView(int id) {
	ImageView img = new ImageView(getApplicationContext());
	// A third of the screen in each dimension, e.g. 1080×1920 gives 360×640.
	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width / 3, height / 3);
	img.setLayoutParams(layoutParams);
	img.setImageResource(id);
	return img;
}

public AnimationDrawable animationDrawable(ImageView imageView) {
	// Throws ClassCastException unless the resource is an AnimationDrawable.
	AnimationDrawable drawable_anim = (AnimationDrawable) (imageView.getDrawable());
	drawable_anim.start();
	return drawable_anim;
}

public TranslateAnimation translateAnimation() {
	TranslateAnimation trans_anim = null;
	// Each of the ten spots has equal from and to values, so the image does not move; it stays at
	// that offset. With 1080×1920, spot 1 gives (720, 1280), the bottom-right corner, and spot 4
	// gives (360, 640), the centre.
	int randomSpot = new Random().nextInt(10);
	if (randomSpot == 0)
	{
		trans_anim = new TranslateAnimation(0, 0, 0, 0);

	} else if (randomSpot == 1)
	{
		trans_anim = new TranslateAnimation(width - width / 3, width - width / 3, height - height / 3, height - height / 3);
	} else if (randomSpot == 2)
	{
		trans_anim = new TranslateAnimation(0, 0, (height - height / 3), height - height / 3);
	} else if (randomSpot == 3)
	{
		trans_anim = new TranslateAnimation(width - width / 3, width - width / 3, 0, 0);
	} else if (randomSpot == 4)
	{
		trans_anim = new TranslateAnimation(width / 2 - width / 3 / 2, width / 2 - width / 3 / 2, height / 2 - height / 3 / 2, height / 2 - height / 3 / 2);
	} else if (randomSpot == 5)
	{
		trans_anim = new TranslateAnimation(width / 2 - width / 3 / 2, width / 2 - width / 3 / 2, 0, 0);
	} else if (randomSpot == 6)
	{
		trans_anim = new TranslateAnimation(width - width / 3, width - width / 3, height / 3 - height / 3 / 2, height / 3 - height / 3 / 2);
	} else if (randomSpot == 7)
	{
		trans_anim = new TranslateAnimation(width / 3 - width / 3 / 2, width / 3 - width / 3 / 2, height - height / 3, height - height / 3);
	} else if (randomSpot == 8) {
		trans_anim = new TranslateAnimation(width - width / 3, width - width / 3, height / 2, height / 2);
	} else if (randomSpot == 9) {
		trans_anim = new TranslateAnimation(width / 5, width / 5, height / 6, height / 6);
	}

	trans_anim.setDuration(14000);
	// Plays twice, 28 s in all, so onAnimationRepeat fires once, after the first 14 s.
	trans_anim.setRepeatCount(1);
	trans_anim.start();
	trans_anim.setAnimationListener(new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation arg0) {
		}

		@Override
		public void onAnimationRepeat(Animation arg0) {
			// On that repeat a fade-out is appended to the running set, and its end listener
			// removes the image.
			fadeout = new AlphaAnimation(1.0f, 0.0f);
			fadeout.setDuration(1000);
			fadeout.setRepeatCount(0);
			animset.addAnimation(fadeout);
			fadeout.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					image.clearAnimation();
					imageContainer.removeAllViews();
				}
			});
		}

		@Override
		public void onAnimationEnd(Animation arg0) {

		}
	});
	return trans_anim;
}

}
