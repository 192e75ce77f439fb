/*
 * Shows the level-selection screen: a progress dialog appears, the level list is downloaded as
 * JSON on a background task, and each entry's image path is appended to the shared application's
 * levelFiles. The number of entries then sizes both the tile grid and app.solvedLevels, and the
 * grid is built as rows of four numbered tiles coloured by each level's status. Tapping a tile
 * starts the game activity with that level number. Coming back to the screen recolours the tiles
 * whose numbers were queued in solvedLevels. A failed connection check, an empty download or bad
 * JSON shows a dialog that closes the activity.
 */
package com.pelrivex.findthedifference;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import v1.WebClient;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLevels extends AppCompatActivity implements View.OnClickListener {

	Handler handler;

	private ProgressDialog loadingDialog;

	TextView[] levelViews;
	/**
	 * Starts at 100, but onPostExecute replaces it with the number of downloaded entries before
	 * the grid is built.
	 */
	int levelCount = 100;
	int screenWidth,screenHeight;
	/**
	 * Set in onCreate: tiles are square with side tileWidth, a quarter of the screen width, and
	 * each row is tileHeight, a fifth of the screen height, tall.
	 */
	int tileWidth,tileHeight;
	float density;
	ScrollView scrollView;
	WebClient httpClient;
	MediaPlayer clickPlayer;
	MyApplication app;
	/**
	 * The system property "levels.url" overrides the default address when it is set.
	 */
	String levelsUrl = System.getProperty("levels.url", "https://game-server.example/fd/getfdlevels.php");

	/**
	 * Runs on the main thread 100 ms after onCreate; levelFiles is cleared first so a new load
	 * does not append to entries from an earlier one.
	 */
	private Runnable loadLevelsRunnable = new Runnable() {
		@Override
		public void run() {

			if (app.connectivityChecker.isConnected())
			{
				app.levelFiles.clear();
				// The argument is ignored; doInBackground always reads levelsUrl.
				new LoadLevelsTask().execute("DUMMY");
			}
			else
			{
				loadingDialog.dismiss();
				showNoInternetDialog();
			}
		}
	};

	private void playClickSound(){
		if (!app.soundEnabled)
		{
			return;
		}
		// The previous player is released before a new one is created, so only one is held at a
		// time; any failure here is printed and ignored, and the level still opens.
		try{
			if(clickPlayer != null){
				clickPlayer.release();
			}
			clickPlayer = MediaPlayer.create(this, R.raw.click2);
			clickPlayer.start();
		}catch(Exception e){e.printStackTrace();}
	}

	private void buildLevelGrid(){

		// Ceiling division by four, e.g. 10 levels: 10 / 4 = 2, and 2 * 4 = 8 < 10, so 3 rows.
		int rowCount = (levelCount / 4);
		if (rowCount * 4 < levelCount)
			rowCount++;

		// A ScrollView holds a single child, so any earlier grid is removed before the new layout
		// is added.
		scrollView.removeAllViews();

		final LinearLayout mainLayout = new LinearLayout(getBaseContext());
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setGravity(Gravity.CENTER);
		scrollView.addView(mainLayout);

		LinearLayout[] rowLayouts = new LinearLayout[rowCount];
		int cellCounter = 0;

		levelViews = new TextView[levelCount];
		for (int i=0;i<rowCount;i++){
	    	
	 		rowLayouts[i] = new LinearLayout(getBaseContext());
	    	rowLayouts[i].setOrientation(LinearLayout.HORIZONTAL);
	        rowLayouts[i].setLayoutParams(new ViewGroup.LayoutParams(screenWidth,tileHeight));
	        mainLayout.addView(rowLayouts[i]);
	        
	        int colCounter  = 0;
	        
	        // cellCounter carries over between rows, so each row takes up to four tiles and the
	        // last may be short, e.g. 10 levels give rows of 4, 4 and 2.
	        while (colCounter < 4 & cellCounter < levelCount){
	        	
	        	int levelno = cellCounter+1;
	        	String status = app.getLevelStatus(levelno);
	        	
	        	levelViews[cellCounter] = new TextView(getBaseContext());
	        	// The 1-based level number becomes the view id, which onClick reads back as the
	        	// level to open.
	        	levelViews[cellCounter].setId(levelno);
	        	if (status.equals("Y"))
	            	levelViews[cellCounter].setBackgroundResource(R.drawable.difffound);
	        	else
	        		levelViews[cellCounter].setBackgroundResource(R.drawable.diffnotfound);

	        	levelViews[cellCounter].setText(String.valueOf(levelno));
	        	levelViews[cellCounter].setTextAppearance(getBaseContext(), R.style.ButtonText);
	        	levelViews[cellCounter].setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
	        	levelViews[cellCounter].setLayoutParams(new ViewGroup.LayoutParams(tileWidth,tileWidth));
	        	rowLayouts[i].addView(levelViews[cellCounter]);
	        	levelViews[cellCounter].setOnClickListener(this);
	        	
	        	colCounter++;
	        	cellCounter++;
	       }
		}		
	}


	private class LoadLevelsTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... urls) {

			// An empty string is the failure signal that onPostExecute checks for.
			String levelsRcvd = "";
			try {
				levelsRcvd = httpClient.download(levelsUrl);

			} catch (IOException e) {
				// An empty result is reported to the user in onPostExecute.
				e.printStackTrace();
			} 

			return levelsRcvd;
		}

		// onPostExecute builds the level grid from the AsyncTask's result.
		@Override
		protected void onPostExecute(String levels) {

			if (levels.equals(""))
			{
				loadingDialog.dismiss();
				showNoInternetDialog();
			}
			else
			{
				try 
				{
					JSONArray resarray = new JSONArray(levels);

					for (int i = 0; i < resarray.length(); i++) {
						JSONObject obj = resarray.getJSONObject(i);
						// Backslashes are stripped from each path before it is stored.
						String orgImagePath = obj.getString("OrgImage").replace("\\", "");
						app.levelFiles.add(orgImagePath);
					} 
				} 
				catch (JSONException e) 
				{
					// Bad JSON is handled like a missing connection, and the return skips building
					// the grid; entries parsed before the error stay in levelFiles.
					e.printStackTrace();
					loadingDialog.dismiss();
					showNoInternetDialog();
					return;
				}

				levelCount = app.levelFiles.size();
				// A fresh all-zero array sized to the level count; refreshLevelColors reads zero
				// as the end of the queued level numbers.
				app.solvedLevels = new int[levelCount];
				buildLevelGrid();
				loadingDialog.dismiss();
			}
		}
	}

	/**
	 * The dialog cannot be dismissed by back or an outside tap; its only button closes it and
	 * finishes this activity.
	 */
	private void showNoInternetDialog(){
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setTitle(getResources().getString(R.string.app_name));
		dialog.setMessage(getResources().getString(R.string.str_chk_internet));
		dialog.setButton(DialogInterface.BUTTON_NEUTRAL,getResources().getString(R.string.str_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				dialog.dismiss();
				finish();
			}
		});

		dialog.setIcon(R.mipmap.appicon);
		dialog.show();
	}

	private void refreshLevelColors(){
		// Reads solvedLevels as a queue of 1-based level numbers that ends at the first zero, and
		// clears each entry it handles, e.g. [3, 7, 0, ...] recolours the tiles at indexes 2 and 6
		// and leaves the array all zero.
		for (int i=0; i<app.solvedLevels.length;i++){

			int lvlnum = app.solvedLevels[i];
			if (lvlnum == 0)
				break;
			String status = app.getLevelStatus(lvlnum);
			if (status.equals("Y"))
				levelViews[lvlnum-1].setBackgroundResource(R.drawable.difffound);
			else
				levelViews[lvlnum-1].setBackgroundResource(R.drawable.diffnotfound);
			app.solvedLevels[i] = 0;
		}
	}

	@Override
	public void onClick(View v) {
		// Connectivity is checked on every tap, and no level opens without it.
		if (!app.connectivityChecker.isConnected())
		{
			showNoInternetDialog();
			return;
		}

		int levnum = v.getId();
		
		playClickSound(); 
        Intent myIntent = new Intent(ActivityLevels.this, MainActivityGame.class);

		myIntent.putExtra("LEVEL", levnum);
	    startActivity(myIntent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

	    super.onCreate(savedInstanceState);

		app = (MyApplication)getApplication();
		scrollView = new ScrollView(getBaseContext());
		scrollView.setBackgroundResource(R.drawable.back);

	    setContentView(scrollView);
	    
	    clickPlayer = MediaPlayer.create(this, R.raw.click2);

	    httpClient = new WebClient(this);
	    DisplayMetrics displayMetrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        
        density = getBaseContext().getResources().getDisplayMetrics().density;

		screenHeight = displayMetrics.heightPixels;
		screenWidth = displayMetrics.widthPixels;

        tileHeight = screenHeight/5;
        tileWidth = screenWidth/4;

		loadingDialog = new ProgressDialog(this);
		loadingDialog.setIndeterminate(true);
		loadingDialog.setMessage(getResources().getString(R.string.str_load));
		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
		handler = new Handler();
		// The load starts 100 ms later through this handler, after onCreate has returned and the
		// progress dialog has been shown.
		handler.postDelayed(loadLevelsRunnable, 100);
	}
	
	@Override
    protected void onDestroy() {
		super.onDestroy();

		if (clickPlayer != null)
		{
			clickPlayer.release();
		}

    }

    @Override
    protected void onPause() {
        super.onPause();

    }
    
    @Override
    protected void onRestart() {
    	super.onRestart();
		// Runs when the activity returns from being stopped, for example after the game screen, so
		// the tiles pick up status changes queued meanwhile.
		refreshLevelColors();
    }
    
    protected void onStop() {
		super.onStop();
		
		// The player is released whenever the activity stops, as well as in onDestroy.
		if (clickPlayer != null)
		{
			clickPlayer.release();
		}
  	}
	
}
