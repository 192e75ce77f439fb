/*
 * Runs the main menu: each label is drawn as a bitmap of bold coloured text and shown in an
 * ImageView, and taps are routed by view id. The routes open the level screen, the app's store
 * page, a share chooser, a confirmation dialog for another app's store page, or toggle sound. The
 * sound flag is loaded from preferences into the shared application object in onCreate, and every
 * toggle writes it back under the key "SOUND". The try-app text blinks using a loaded animation.
 */
package com.pelrivex.findthedifference;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import common.BaseActivity;

public class ActivityMenu extends BaseActivity implements View.OnClickListener, Animation.AnimationListener {

	MyApplication app;
	ImageView playButton,soundButton,rateButton,shareButton;
	TextView tryAppView;
	int menuColor;
	/**
	 * Passed to TextView.setTextSize, which treats the value as scaled pixels.
	 */
	int textSize = 40;
	int padding = 0;
	/**
	 * Built in the constructor with ACTION_VIEW; its data is set only in the try-app branch of
	 * onClick, just before the dialog whose YES button starts it.
	 */
	Intent moreAppsIntent;
	
	public ActivityMenu(){
		moreAppsIntent = new Intent(Intent.ACTION_VIEW);
	}

	// Copy the given bitmap into a new ARGB_8888 bitmap
	// and return the copy.
	private Bitmap copyBitmap(Bitmap bitmap) {
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		Bitmap bitmapCopy = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
		// One int per pixel; a stride equal to the width makes getPixels and setPixels copy whole
		// rows, and the result is a separate bitmap that does not share memory with the drawing
		// cache it came from.
		int[] pixels = new int[bitmapWidth * bitmapHeight];
		bitmap.getPixels(pixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
		bitmapCopy.setPixels(pixels, 0, bitmapWidth, 0, 0, bitmapWidth, bitmapHeight);
		return bitmapCopy;
	}

	private void shareApp(){
		String appPackageName = getPackageName(); // package name of the app
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		
		String sAux = getResources().getString(R.string.str_share);
		// The store link for this package is appended directly to the share text.
		sAux = sAux + "https://play.google.com/store/apps/details?id=" + appPackageName;
		
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
		sendIntent.putExtra(Intent.EXTRA_TEXT, sAux);

		startActivity(Intent.createChooser(sendIntent,getResources().getString(R.string.str_share_via)));
	}

	// Render the text into a bitmap and return it
	private Bitmap createTextBitmap(String text, int color, int textSize) {
		TextView tv = new TextView(this);
		tv.setText(text);
		tv.setTextSize(textSize);
		tv.setTextColor(color);
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		tv.setDrawingCacheEnabled(true);
		// Unspecified specs with size 0 let the TextView take its natural text size, and the
		// layout call gives it those bounds so the drawing cache has matching dimensions.
		tv.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		tv.layout(0, 0, tv.getMeasuredWidth(), tv.getMeasuredHeight());
		// The cache is destroyed before it is rebuilt, so the bitmap reflects the text, colour and
		// size just set.
		tv.destroyDrawingCache();
		tv.buildDrawingCache();
		Bitmap bitmap = tv.getDrawingCache();
		return copyBitmap(bitmap);
	}
	
	public void showGoogleAppsDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("Confirm");
		alertDialogBuilder.setMessage("This will take you to Google Apps page. Click Yes to continue.");
		alertDialogBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {
		        	startActivity(moreAppsIntent);
		            dialog.dismiss();
		        }
		    });

		alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {
		        	dialog.dismiss();
		        }
		    });

		// The dialog uses the builder defaults, so back or an outside tap also closes it without
		// opening the link.
		final AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	
	@Override
	public void onClick(View view) {
		
		int viewId = view.getId();

		switch (viewId) {
		case R.id.iv_play:
			Intent myIntent = new Intent(ActivityMenu.this, ActivityLevels.class);
			startActivity(myIntent);
			break;

		case R.id.iv_rateus:
			String appPackageName = getPackageName(); // package name of the app
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
			startActivity(intent);
			break;

		case R.id.iv_share:
			shareApp();
			break;
			
		case R.id.iv_sound:
			// Each toggle flips the flag, stores it and redraws the label with the new text; the
			// commit after the branch writes the preference for both cases.
			if (app.soundEnabled)
			{
				app.soundEnabled = false;
				app.prefsEditor.putBoolean("SOUND", false);
				soundButton.setImageBitmap(createTextBitmap(getResources().getString(R.string.str_menu_sound_off), menuColor, textSize));
			}
			else
			{
				app.soundEnabled = true;
				app.prefsEditor.putBoolean("SOUND", true);
				soundButton.setImageBitmap(createTextBitmap(getResources().getString(R.string.str_menu_sound_on), menuColor, textSize));
			}
			app.prefsEditor.commit();
			break;
			
		case R.id.it_tryapp:
        	// The target is set on every tap, so YES always opens this page.
        	moreAppsIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.findthefrog"));
        	showGoogleAppsDialog();
			break;

		default:
			break;
		}	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_language);

		app = (MyApplication) getApplication();
		// Sound defaults to on when no preference has been saved yet.
		app.soundEnabled = app.prefs.getBoolean("SOUND", true);

		menuColor = getResources().getColor(R.color.colorPinkMenu);

		playButton=findViewById(R.id.iv_play);
		soundButton=findViewById(R.id.iv_sound);
		rateButton=findViewById(R.id.iv_rateus);
		shareButton=findViewById(R.id.iv_share);
		tryAppView=findViewById(R.id.it_tryapp);

		playButton.setImageBitmap (createTextBitmap(getResources().getString(R.string.str_menu_play), menuColor, textSize));
		rateButton.setImageBitmap (createTextBitmap(getResources().getString(R.string.str_menu_rate_us), menuColor, textSize));
		shareButton.setImageBitmap (createTextBitmap(getResources().getString(R.string.str_menu_share), menuColor, textSize));

		playButton.setOnClickListener(this);
		soundButton.setOnClickListener(this);
		rateButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		tryAppView.setOnClickListener(this);

	      // Create the animation.
	      Animation animation = AnimationUtils.loadAnimation(this, R.anim.blink);
	      animation.setAnimationListener(this);
	      tryAppView.startAnimation(animation);

	      // The sound label is picked only after the saved flag has been read, so it matches the
	      // stored setting.
	      if (app.soundEnabled)
	      {
	    	  soundButton.setImageBitmap (createTextBitmap(getResources().getString(R.string.str_menu_sound_on), menuColor, textSize));
	      }
		else
		{
			soundButton.setImageBitmap (createTextBitmap(getResources().getString(R.string.str_menu_sound_off), menuColor, textSize));
		}
	}

	/**
	 * The animation listener callbacks are empty and exist only to satisfy the interface.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
	       
	}
	 	@Override
	public void onAnimationRepeat(Animation animation) {
	       
	}

	@Override
	public void onAnimationStart(Animation animation) {
	       
	}
}
