/*
 * Runs one find-the-difference level at a time: a level's two images are downloaded, scaled to the
 * first view's size, and a hidden mask bitmap (bmp5) marks each difference pixel red. A tap is
 * tested against the mask; a red region is flood-filled yellow and circled on both visible copies,
 * and five found regions complete the level. Completion records the level, advances levelNum with
 * wrap-around, and posts the load runnable, which uses the preloaded next-level images when both
 * arrived or downloads again otherwise. Repeated wrong taps offer a hint that circles the first
 * unfound difference for three seconds.
 */
package com.pelrivex.findthedifference;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.LinkedList;
import java.util.Queue;

import v1.LevelCompletionHelper;
import v1.WebClient;

public class MainActivityGame extends AppCompatActivity implements View.OnTouchListener{
	
	/**
	 * Size of the scaled overlay copy (bmp2); markDifferences and revealHint scan this range.
	 */
	int height, width;
	private ProgressDialog progressDialog;
	ImageView v1, v2, v4;
	int levelNum;
	
	MyApplication app;
    Bitmap bmp1, bmp2, bmp3, bmp4, bmp5;
    Paint p;
    Canvas c1, c2;
    
    /**
     * Side in pixels of the ring drawn at a found difference; onCreate replaces the default with a
     * value scaled to screen width.
     */
    int ringSize = 100;
    LevelCompletionHelper helper;
    String img1, img2, img1Next, img2Next;
    
    
    /**
     * foundCount counts yellow-filled regions in the current level, and tapWrongCount counts
     * misses toward the hint dialog; setupLevel resets both.
     */
    int foundCount = 0, solvedCount = 0, tapWrongCount = 0;
    
    WebClient webClient;
    
    MediaPlayer mediaTap, mediaHint;
    Handler handler;
    
    int lScreenWidth, lScreenHeight;
    float density;
    
    /**
     * Releases the previous player and creates a new one on each call, so quick taps restart the
     * sound instead of queuing it; any exception is only printed.
     */
    private void playStarSound(){
    	if(!app.soundEnabled) return;
    	
        try{
            if (mediaTap != null) {
                mediaTap.release();
            }

            mediaTap = MediaPlayer.create(this, R.raw.star_sound);
            mediaTap.start();
            
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    
    private void playHintSound(){
    	if(!app.soundEnabled) return;
        try{
            if (mediaHint != null) {
                mediaHint.release();
            }
            
            mediaHint = MediaPlayer.create(this, R.raw.hint);
            mediaHint.start();
 
            
        }catch (Exception e){
            e.printStackTrace();
        }
    }

	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touch coordinates are in the touched view's space and are read straight against bmp5,
		// which has the first view's size.
		int x = (int) event.getX();
		int y = (int) event.getY();

		// bmp5 stays null until the first level has loaded, so earlier taps are ignored.
    	if(event.getAction() == MotionEvent.ACTION_DOWN && bmp5 != null){
    		
            // A tapped pixel that is neither already found (yellow) nor empty belongs to an unfound difference
            if (bmp5.getPixel(x, y) != Color.YELLOW && bmp5.getPixel(x, y) != Color.TRANSPARENT) {
                // Fills only the region connected to the tapped pixel, so each separate red region
                // counts as one found difference.
                floodFill(bmp5, x, y, Color.YELLOW);


                playStarSound();


                Bitmap star = BitmapFactory.decodeResource(this.getResources(), R.drawable.diff_ring);


                // With ringSize 150, the ring is 150×150 and the two lines below shift its corner
                // 75 pixels up and left so it is centred on the tap.
                star = Bitmap.createScaledBitmap(star, ringSize, ringSize, true);


                x = x - (star.getWidth() / 2);
                y = y - (star.getHeight() / 2);


                c1.drawBitmap(star, x, y, p);
                c2.drawBitmap(star, x, y, p);

                // Both views are pointed back at bmp1 and bmp2, which also clears a hint circle
                // that is still showing.
                v1.setImageBitmap(bmp1);
                v1.invalidate();

                v4.setImageBitmap(bmp2);
                v4.invalidate();

                foundCount++;

                // Example: after the fifth region, levelNum 10 of 10 level files becomes 11, which
                // is past the size and wraps to 1.
                if(foundCount >= 5) {
                    helper.onLevelCompleted();
                    app.solvedLevels[solvedCount] = levelNum;
                    solvedCount++;

                    app.markLevelSolved(levelNum);

                    levelNum++;
                    if (levelNum > app.levelFiles.size()) {
                        levelNum = 1;
                    }

                    scheduleLevelLoad();
                }

            }else {
                tapWrongCount++;

                // First miss shows a toast, the fifth shows the help dialog and resets the count,
                // so the sixth miss counts as 1 and shows the toast again.
                if (tapWrongCount == 5) {
                    tapWrongCount = 0;
                    final AlertDialog dialog = new AlertDialog.Builder(this).create();
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setTitle(getResources().getString(R.string.app_name));
                    dialog.setMessage(getResources().getString(R.string.str_ask_help));
                    dialog.setButton(AlertDialog.BUTTON_POSITIVE,
                            getResources().getString(R.string.str_help_yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    revealHint();
                                }
                            });

                    dialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                            getResources().getString(R.string.str_help_no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialog.dismiss();
                                }
                            });

                    dialog.setIcon(R.mipmap.appicon);

                    dialog.show();
                } else if (tapWrongCount == 1) {
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.str_hint), Toast.LENGTH_SHORT).show();
                }


            }
     
    	}
    	// Returning false for ACTION_DOWN means the view gets no further events from this gesture,
    	// so only the press is handled.
    	return false;
	}


    /**
     * Colours one pixel only if it lies inside the bitmap, has not been visited and still has the
     * original colour; true tells the caller to queue the four neighbours.
     */
    private boolean fillPixel(Bitmap b, boolean[][] visited, int x, int y, int or, int nr)
    {
        if(y < 0) return false;
        if(x < 0) return false;
        if(y > b.getHeight() - 1) return false;
        if(x > b.getWidth() - 1) return false;
        if(visited[y][x]) return false;
        if(b.getPixel(x, y) != or) return false;

        b.setPixel(x, y, nr);
        visited[y][x] = true;

        return true;
    }



    /**
     * Alpha and red are kept, so the result is zero only when the input pixel is zero.
     */
    private int swapGreenAndBlue(int pix){
        return Color.argb(Color.alpha(pix), Color.red(pix), Color.blue(pix), Color.green(pix));
    }

    /**
     * Breadth-first, four-way fill replacing the colour at (x, y) with nc across every connected
     * pixel of that colour; the visited grid stops revisits even when nc equals the original
     * colour.
     */
    public void floodFill(Bitmap image, int x, int y, int nc)
    {
        int o = image.getPixel(x, y);

        int h = image.getHeight();
        int w = image.getWidth();

        boolean [][]visited = new boolean [h][w];

        Queue<Point> q = new LinkedList<>();

        q.add(new Point(x,y));

        while(!q.isEmpty())
        {
            Point n = q.remove();

            if(fillPixel(image, visited, n.x, n.y, o, nc))
            {
                q.add(new Point(n.x, n.y - 1));
                q.add(new Point(n.x, n.y + 1));
                q.add(new Point(n.x - 1, n.y));
                q.add(new Point(n.x + 1, n.y));
            }

        }
    }

    /**
     * Full load used for the first level and whenever no complete preload is available; the
     * progress dialog covers the download.
     */
    private class LoadLevelTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }
        @Override
        protected Boolean doInBackground(String... name) {

        	// bmp4 is the base image and bmp3 is the difference overlay; a failure on either shows
        	// the dialog in onPostExecute, on the main thread, and its OK ends the activity.
        	bmp4 = webClient.loadBitmap(img1);
            if(bmp4 == null) {
                return false;
            }

            bmp3 = webClient.loadBitmap(img2);
            if(bmp3 == null) {
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressDialog.dismiss();
            if(result) {
                // Preloading starts before setupLevel so the next level's download runs while this
                // one is played.
                new PreloadLevelTask().execute("START");

                setupLevel();
            } else {
                showNoNetworkDialog();
            }
        }
    }

    /**
     * Next level's base and overlay images, written by PreloadLevelTask's background thread and
     * used by the load runnable only when both are non-null.
     */
    Bitmap bmp1Pre = null, bmp2Pre = null;
    // Downloads the images of the following level in the background
    private class PreloadLevelTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            // Cleared first so a pair from an earlier level is never taken while this download is
            // running.
            bmp1Pre = null;
            bmp2Pre = null;
        }
        @Override
        protected Boolean doInBackground(String... name) {

            bmp1Pre = webClient.loadBitmap(img1Next);
            if(bmp1Pre == null) {
                return false;
            }

            bmp2Pre = webClient.loadBitmap(img2Next);
            if(bmp2Pre == null) {
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if(!result){
                // A partial result is discarded, so the load runnable falls back to a full
                // download.
                bmp1Pre = null;
                bmp2Pre = null;
            }

        }
    }

    /**
     * Its only button dismisses the dialog and finishes the activity.
     */
    private void showNoNetworkDialog(){
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle(getResources().getString(R.string.app_name));

        dialog.setMessage(getResources().getString(R.string.str_chk_internet));
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL,
                getResources().getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        dialog.setIcon(R.mipmap.appicon);

        dialog.show();
    }

    /**
     * levelNum is 1-based while levelFiles is 0-based, so the current files are at levelNum-1 and
     * the next at levelNum. Example with 10 files: level 10 uses index 9 and, because 10 >= 10,
     * the next level wraps to index 0.
     */
    Runnable load = new Runnable() {

        @Override
        public void run() {
            img1 = app.levelFiles.get(levelNum-1) + "_a.jpg";
            img2 = app.levelFiles.get(levelNum-1) + "_diff.png";

            if(levelNum >= app.levelFiles.size()) {
                img1Next = app.levelFiles.get(0) + "_a.jpg";
                img2Next = app.levelFiles.get(0) + "_diff.png";
            }else {
                img1Next = app.levelFiles.get(levelNum) + "_a.jpg";
                img2Next = app.levelFiles.get(levelNum) + "_diff.png";
            }

            // The preloaded pair already belongs to this level, because it was fetched using
            // img1Next and img2Next set on the previous run.
            if(bmp1Pre != null && bmp2Pre != null){
                bmp4 = bmp1Pre;
                bmp3 = bmp2Pre;

                setupLevel();

                new PreloadLevelTask().execute("START");

            } else {
                new LoadLevelTask().execute("START");
            }
        }
    };

    private void scheduleLevelLoad(){
        // The load is still posted after the dialog is shown; LoadLevelTask then fails on its own
        // and shows the dialog in turn.
        if(!app.connectivityChecker.isConnected()){
            showNoNetworkDialog();
        }

        // Stored in the field so onDestroy can remove a load that is still pending.
        handler = new Handler();
        handler.postDelayed(load, 100);
    }

    // Marks every non-transparent pixel of the difference overlay as an unfound difference
    private void markDifferences() {
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Any nonzero overlay pixel becomes red in the mask; pixels left at zero stay
                // transparent and count as misses when tapped.
                if( swapGreenAndBlue(bmp2.getPixel(x, y)) != Color.TRANSPARENT ) {
                    bmp5.setPixel(x, y, Color.RED);
                }
            }
        }
    }

    private void setupLevel(){

        // Clearing bmp5 first makes onTouch ignore taps until the new mask is built at the end of
        // this method.
        bmp2 = bmp5 = null;

        foundCount = 0;
        tapWrongCount = 0;

        p = new Paint();
        p.setColor(Color.RED);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(4);
        p.setAntiAlias(true);

        v1.setImageBitmap(bmp4);
        v2.setImageBitmap(bmp4);
        v4.setImageBitmap(bmp3);

        // The bitmaps are scaled to the first view's width and height, which makes tap coordinates
        // line up with mask pixels.
        bmp4 = Bitmap.createScaledBitmap(bmp4, v1.getWidth(), v1.getHeight(), true);
        bmp1 = bmp4.copy(Bitmap.Config.ARGB_8888, true);

        bmp3 = Bitmap.createScaledBitmap(bmp3, v1.getWidth(), v1.getHeight(), true);
        bmp2 = bmp3.copy(Bitmap.Config.ARGB_8888, true);

        // A new bitmap starts fully transparent, so only the pixels that markDifferences sets are
        // red.
        bmp5 = Bitmap.createBitmap(v1.getWidth(), v1.getHeight(), Bitmap.Config.ARGB_8888);

        c1 = new Canvas(bmp1);
        c2 = new Canvas(bmp2);

        width = bmp2.getWidth();
        height = bmp2.getHeight();

        markDifferences();
    }

    // Circles the first unfound difference for a few seconds
    private void revealHint(){
        // Scans column by column, top to bottom within a column, and stops at the first red pixel;
        // if none remains, the circle is drawn at (0, 0).
        int x0 = 0, y0 = 0;
        boolean flag = true;

        for (int x = 0; x < width && flag; x++) {
            for (int y = 0; y < height; y++) {
                if( bmp5.getPixel(x, y) == Color.RED ){
                    x0 = x;
                    y0 = y;
                    flag = false;
                    break;
                }
            }
        }

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setAntiAlias(true);

        // Circles go on copies so bmp1 and bmp2 stay clean for the restore three seconds later.
        Bitmap bmp2a = Bitmap.createScaledBitmap(bmp1, v1.getWidth(),
                v1.getHeight(), true);
        Bitmap bmp2b = Bitmap.createScaledBitmap(bmp2, v1.getWidth(),
                v1.getHeight(), true);


        bmp2a = bmp2a.copy(Bitmap.Config.ARGB_8888, true);
        bmp2b = bmp2b.copy(Bitmap.Config.ARGB_8888, true);
        Canvas c2a = new Canvas(bmp2a);
        Canvas c2b = new Canvas(bmp2b);

        int f = 150;
        c2a.drawCircle(x0, y0, f, paint);
        c2b.drawCircle(x0, y0, f, paint);

        v1.setImageBitmap(bmp2a);
        v4.setImageBitmap(bmp2b);

        playHintSound();

        Handler hRestore = new Handler();
        hRestore.postDelayed(reStore, 3000);
    }

    /**
     * Puts back the ringed images that the hint replaced; rings found during the hint are kept
     * because they are in bmp1 and bmp2.
     */
    Runnable reStore = new Runnable() {

        @Override
        public void run() {

            v1.setImageBitmap(bmp1);
            v4.setImageBitmap(bmp2);

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game);
        helper = new LevelCompletionHelper(this, this, 5);

        app = (MyApplication) getApplication();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        density = this.getBaseContext().getResources().getDisplayMetrics().density;

        lScreenHeight = metrics.heightPixels;
        lScreenWidth = metrics.widthPixels;

        // Example: a 1080-pixel-wide screen gives 1080 * 100 / 720 = 150.
        ringSize = lScreenWidth * 100 / 720;

        levelNum = getIntent().getIntExtra("LEVEL", 1);

        v1 = findViewById(R.id.iv_1) ;
        v2 = findViewById(R.id.iv_2);
        v4 = findViewById(R.id.iv_diff) ;
        // Only the first and third views take taps; the second shows the base image without a
        // listener.
        v1.setOnTouchListener(this);
        v4.setOnTouchListener(this);


        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getResources().getString(R.string.str_load));
        // Backing out of the progress dialog only closes it; the download goes on and its result
        // is still handled.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);

        mediaTap = MediaPlayer.create(this, R.raw.star_sound);
        mediaHint = MediaPlayer.create(this, R.raw.hint);


        webClient = new WebClient(this);

        scheduleLevelLoad();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops a pending level load from running after the activity is gone.
        handler.removeCallbacks(load);
        if (mediaTap != null) {
            mediaTap.release();
        }
        if (mediaHint != null) {
            mediaHint.release();
        }
    }
}
