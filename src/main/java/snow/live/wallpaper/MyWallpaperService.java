/*
 * Draws an animated winter live wallpaper: a background picked from preferences, falling
 * snowflakes, an optional Santa image that crosses the screen, and touch effects (a bell sound and
 * extra flakes). The engine constructor posts drawRunner. Each draw() locks the canvas, paints one
 * frame and, while visible, posts itself again 10 ms later. Visibility changes stop or restart
 * this loop and reload the background and flake list. The outer-class fields hold state shared
 * with the engine: Santa's position, the assumed screen size and the Santa timer values.
 */
package snow.live.wallpaper;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class MyWallpaperService extends
		WallpaperService {

	private SharedPreferences.OnSharedPreferenceChangeListener prefListener;

	/**
	 * Flakes per layer when "listsnow" is "2". snow() builds three layers, so this gives 300
	 * flakes.
	 */
	private static int NUM_OF_FLAKES = 100;

	/**
	 * Flakes per layer for "listsnow" "1", giving 180 flakes over three layers.
	 */
	private static int low = 60;

	/**
	 * Flakes per layer for "listsnow" "3", giving 450 flakes over three layers.
	 */
	private static int much = 150;

	/**
	 * Start x and y for every flake made by snow(). Because it is below -70, draw() treats such
	 * flakes as unplaced and scatters them at random over the surface.
	 */
	static int SNOW_START = -90;

	/**
	 * Number of flakes added for each handled touch event when the "touch" preference is on.
	 */
	private static int TOUCH_FLAKES = 3;

	boolean checkBoxValue;
	/**
	 * Santa's vertical position. The constructor sets it to 50, and draw() sets it to 100 after
	 * each crossing.
	 */
	int santaY;
	
	/**
	 * The constructor fixes these at 600x400, and nothing here reads them from the surface.
	 * Touch-added flakes are placed within this range.
	 */
	int screenWidth,screenHeight;

	MediaPlayer mPlayer;

	/**
	 * The three values below are passed to each flake's delta() for "listspeed" "2", "1" and "3"
	 * respectively.
	 */
	int speedMedium = 4;

	int speedSlow = 1;

	int speedFast = 6;
	/**
	 * Holds System.currentTimeMillis() from the last frame that reached the Santa branch.
	 */
	long timer = 0;
	long delay = 30000;
	/**
	 * Santa's horizontal position. draw() adds 3 per frame and resets it to -600 once it passes
	 * the right edge plus 100.
	 */
	int santaX;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public Engine onCreateEngine() {
		/* this will be executed on wallpaper load */

		return new MyWallpaperEngine();

	}

	class MyWallpaperEngine extends Engine {

		protected final String TAG = null;

		/**
		 * Created on the thread that builds the engine. drawRunner runs through this handler, so
		 * every frame is drawn on that thread.
		 */
		private final Handler handler = new Handler();

		private final Runnable drawRunner = new Runnable() {
			@Override
			public void run() {
				draw();
			}
		};

		/**
		 * Checked at the end of draw() to decide whether to schedule the next frame.
		 */
		private boolean visible = true;
		SharedPreferences prefs ;

		public Bitmap santaImage = BitmapFactory.decodeResource(getResources(),R.raw.santacl) ;

		public Bitmap backgroundImage;

		ArrayList<Snowflakes> snowflakes;

		/**
		 * Posts the first frame straight away. Later frames are scheduled by draw() itself.
		 */
		MyWallpaperEngine() {
			santaX = -600;
			 santaY = 50;
			 screenWidth = 600;
			 screenHeight = 400;
			 prefs= PreferenceManager.getDefaultSharedPreferences(getBaseContext());

			handler.post(drawRunner);
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {

			super.onCreate(surfaceHolder);

			// By default we don't get touch events, so enable them.
			setTouchEventsEnabled(true);

			 // snow() reads prefs, so it relies on the constructor having set prefs already.
			 snow();
				backgroundImage= BitmapFactory.decodeResource(getResources(),R.raw.winterhouse);
			 // Runs on any preference change. It reads "ChimeVolume" as the background choice "1"
			 // to "6". An unmatched value keeps the current image.
			 prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
					 
					 @Override
					 public void onSharedPreferenceChanged(SharedPreferences prefs,
							 String key) {

						 String chosenBackground = prefs.getString("ChimeVolume",
								 "1");
						 
						 BitmapFactory.Options options = new BitmapFactory.Options();
				    		// A sample size of 2 halves each dimension, a quarter of the pixels.
				    		// Choices "3" to "6" use this; "1" and "2" decode at full size.
				    		options.inSampleSize = 2;
				    		
						 if (chosenBackground.equals("1")) {
							 
							 backgroundImage=		 BitmapFactory.decodeResource(getResources(),R.raw.winterhouse);
							 
						 }

						 else if (chosenBackground.equals("2")) {
							 backgroundImage=		 BitmapFactory.decodeResource(getResources(),R.raw.awesome1);
							 
						 }

						 else if (chosenBackground.equals("3")) {
							 backgroundImage=		 BitmapFactory.decodeResource(getResources(),R.raw.awesome,options);
							 
						 }
						 
						 else if (chosenBackground.equals("4")) {
							 backgroundImage=		 BitmapFactory.decodeResource(getResources(),R.raw.winternight,options);
							 
						 }

						 else if (chosenBackground.equals("5")) {
							 backgroundImage=		 BitmapFactory.decodeResource(getResources(),R.raw.winterthree,options);
							 
						 }

						 else if (chosenBackground.equals("6")) {
							 backgroundImage=		 BitmapFactory.decodeResource(getResources(),R.raw.first21,options);
							 
						 }

					 }

				 };
				 prefs.registerOnSharedPreferenceChangeListener(prefListener);

		}

		/**
		 * Replaces the flake list, which drops any flakes added by touch. It builds three layers;
		 * their last constructor arguments are random floats in [1,5), [1,9) and [1,17). For
		 * example, a random 0.5 in the third layer gives 9.0. A "listsnow" value other than "1",
		 * "2" or "3" leaves the list empty.
		 */
		private void snow() {
			String amount = prefs.getString("listsnow", "2");
			snowflakes = new ArrayList<Snowflakes>();
			int i;
			if (amount.equals("2")) {
				for (i = 0; i < NUM_OF_FLAKES; i++) {
					snowflakes.add(new Snowflakes(BitmapFactory.decodeResource(
							getResources(), R.raw.snowflakemid), 
							SNOW_START,
							SNOW_START, (float) (Math.random() * 4) + 1f));

				}

				for (i = 0; i < NUM_OF_FLAKES; i++) {
					snowflakes.add(new Snowflakes(BitmapFactory.decodeResource(
							getResources(), R.raw.snowflakeback),
							SNOW_START, SNOW_START, (float) (Math.random() * 8) + 1f));

				}

				for (i = 0; i < NUM_OF_FLAKES; i++) {
					snowflakes.add(new Snowflakes(BitmapFactory.decodeResource(
							getResources(), R.raw.snowflakemid),
							SNOW_START, SNOW_START, (float) (Math
									.random() * 16) + 1f));

				}
			} 
			
			else if (amount.equals("1")) {
				for (i = 0; i < low; i++) {
					snowflakes.add(new Snowflakes(BitmapFactory.decodeResource(
							getResources(), R.raw.snowflakemid), 
							SNOW_START,
							SNOW_START, (float) (Math.random() * 4) + 1f));

				}

				for (i = 0; i < low; i++) {
					snowflakes.add(new Snowflakes(BitmapFactory.decodeResource(
							getResources(), R.raw.snowflakeback),
							SNOW_START, SNOW_START, (float) (Math.random() * 8) + 1f));

				}

				for (i = 0; i < low; i++) {
					snowflakes.add(new Snowflakes(BitmapFactory.decodeResource(
							getResources(), R.raw.snowflakemid),
							SNOW_START, SNOW_START, (float) (Math
									.random() * 16) + 1f));

				}
			} else if (amount.equals("3")) {
				for (i = 0; i < much; i++) {
					snowflakes.add(new Snowflakes(BitmapFactory.decodeResource(
							getResources(), R.raw.snowflakemid), 
							SNOW_START,
							SNOW_START, (float) (Math.random() * 4) + 1f));

				}

				for (i = 0; i < much; i++) {
					snowflakes.add(new Snowflakes(BitmapFactory.decodeResource(
							getResources(), R.raw.snowflakeback),
							SNOW_START, SNOW_START, (float) (Math.random() * 8) + 1f));

				}

				for (i = 0; i < much; i++) {
					snowflakes.add(new Snowflakes(BitmapFactory.decodeResource(
							getResources(), R.raw.snowflakemid),
							SNOW_START, SNOW_START, (float) (Math
									.random() * 16) + 1f));

				}
			}
			 prefs.registerOnSharedPreferenceChangeListener(prefListener);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// Clearing visible and removing the callback stop the frame loop. The recycled
			// background is decoded again by background() when the wallpaper next becomes visible.
			this.visible = false;
			handler.removeCallbacks(drawRunner);
			super.onDestroy();
			backgroundImage.recycle();
				backgroundImage=null;
				System.gc();

		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Unregistering the listener stops background reloads after the engine is gone.
			prefs.unregisterOnSharedPreferenceChangeListener(prefListener);
		}

		@Override
		public void onTouchEvent(MotionEvent event) {

			// Both preferences are read again on every event, so setting changes take effect on
			// the next touch.
			boolean moresnow = prefs.getBoolean("touch", false);
		
            if(prefs.getBoolean("sound", false))
            {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Creates and starts two players, so the bell sound plays twice at the same moment;
			// each frees itself when the sound ends.
			for (int i = 0; i < 2; i++) {
			mPlayer= MediaPlayer.create(getBaseContext(), R.raw.bells);
			mPlayer.setOnCompletionListener(MediaPlayer::release);
			mPlayer.setVolume(100, 100);
			mPlayer.start();
			}
			break;

		case MotionEvent.ACTION_UP:
			System.out.println(".................."+screenWidth+"......"+screenHeight);

			 break;
			
		default:
			break;

	}
            }
		// Adds TOUCH_FLAKES flakes on down, up and move events. x falls in [1,601) and y in
		// [1,401) for the fixed 600x400 size. The last argument is an int from 1 to 5: random 0.9
		// gives (int)4.5 + 1 = 5.
		if (moresnow) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				for (int i = 0; i < TOUCH_FLAKES; i++) {
					snowflakes.add(new Snowflakes(BitmapFactory.decodeResource(
							getResources(), R.raw.snowflakeback),(int) (Math.random()*screenWidth+1),(int) (Math.random()*screenHeight+1) ,(int) (Math.random()*5)+1));

				}
				
				break;

			case MotionEvent.ACTION_UP:
				for (int i = 0; i < TOUCH_FLAKES; i++) {
					snowflakes.add(new Snowflakes(BitmapFactory.decodeResource(
							getResources(), R.raw.snowflakeback),(int) (Math.random()*screenWidth+1),(int) (Math.random()*screenHeight+1) ,(int) (Math.random()*5)+1));

				}
				System.out.println(".................."+screenWidth+"......"+screenHeight);

				 break;
				
			case MotionEvent.ACTION_MOVE:
			for (int i = 0; i < TOUCH_FLAKES; i++) {
				snowflakes.add(new Snowflakes(BitmapFactory.decodeResource(
						getResources(), R.raw.snowflakeback),(int) (Math.random()*screenWidth+1),(int) (Math.random()*screenHeight+1) ,(int) (Math.random()*5)+1));

			}
				break;
			default:
				break;

			}
		}

		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			// decide here to draw or not
			this.visible = visible;
			if(!visible)
			{
			// No frame is pending after this, so drawing stops until the wallpaper is visible
			// again.
			handler.removeCallbacks(drawRunner);

			} else {
				// Restarts the loop, then reloads the background and rebuilds the flakes so
				// settings changed while hidden are applied.
				handler.post(drawRunner);
				
				background();
				snow();

			}
		}
		
		/**
		 * Recycles the old bitmap before decoding the new one, so at most one background bitmap is
		 * held. Choices match those of the preference listener. An unmatched value keeps the
		 * current image.
		 */
		private void background() {

				String chosenBackground = prefs.getString("ChimeVolume",
						 "1");
				
				BitmapFactory.Options options = new BitmapFactory.Options();
	    		options.inSampleSize = 2;
	    		
				if (chosenBackground.equals("1")) {
					
					if (backgroundImage != null) backgroundImage.recycle();
					backgroundImage=null;
					backgroundImage= BitmapFactory.decodeResource(getResources(), R.raw.winterhouse);
					
				}

				else if (chosenBackground.equals("2")) {
					
					if (backgroundImage != null) backgroundImage.recycle();
					backgroundImage=null;
					backgroundImage= BitmapFactory.decodeResource(getResources(), R.raw.awesome1);
				
				}

				else if (chosenBackground.equals("3")) {
				
					if (backgroundImage != null) backgroundImage.recycle();
					backgroundImage=null;
					backgroundImage= BitmapFactory.decodeResource(getResources(), R.raw.awesome,options);
					
				}
				
				else if (chosenBackground.equals("4")) {
					
					if (backgroundImage != null) backgroundImage.recycle();
					backgroundImage=null;
					backgroundImage= BitmapFactory.decodeResource(getResources(), R.raw.winternight,options);
					
				}

				else if (chosenBackground.equals("5")) {
					
					if (backgroundImage != null) backgroundImage.recycle();
					backgroundImage=null;
					backgroundImage= BitmapFactory.decodeResource(getResources(), R.raw.winterthree,options);
					
				}

				else if (chosenBackground.equals("6")) {
					
					if (backgroundImage != null) backgroundImage.recycle();
					backgroundImage=null;
					backgroundImage= BitmapFactory.decodeResource(getResources(), R.raw.first21,options);
					
				}
				
				 prefs.registerOnSharedPreferenceChangeListener(prefListener);

		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xStep, float yStep, int xPixels, int yPixels) {
			// Draws an extra frame when the home screen scrolls.
			draw();
		}

		/**
		 * Draws one frame: it wraps flakes that left the surface, scatters unplaced flakes, and
		 * paints the background, the flakes and optionally Santa. It then schedules the next
		 * frame.
		 */
		void draw() {
			SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;
			int i;

			try {

				// lockCanvas can return null when the surface is not ready. Drawing is then
				// skipped, but the next frame is still scheduled.
				c = holder.lockCanvas();

				if (c != null) {

					c.drawColor(Color.BLACK);

					// wrap flakes that left the screen back to the top/left edge
					for (i = 0; i < snowflakes.size(); i++) {
						// A flake past the right edge restarts at x = -65, and one past the bottom
						// restarts at y = -69. Both values are above the -70 scatter threshold, so
						// wrapped flakes are not scattered again.
						if (snowflakes.get(i).getX() > holder.getSurfaceFrame()
								.width()) {
							snowflakes.get(i).setX(
									-65);
						}
						if (snowflakes.get(i).getY() > holder
								.getSurfaceFrame().height()) {
							snowflakes.get(i).setY(
									-69);
						}

					}

					// flakes still at their start position get scattered over the screen
					if (snowflakes.get(1)
							.getX() < -70) {
						for (i = 0; i < snowflakes.size(); i++) {

							snowflakes.get(i).setX(
									(int) (Math
											.random()
											* getSurfaceHolder()
													.getSurfaceFrame()
													.width() + 1));
							snowflakes.get(i).setY(
									(int) (Math
											.random()
											* getSurfaceHolder()
													.getSurfaceFrame()
													.height() + 1));
						}
					}

					// Takes the larger ratio so the image covers the canvas. For example, a
					// 1080x1920 canvas and a 540x1280 image give ratios 2.0 and 1.5, so the scale
					// is 2.0.
					float xScale = (float) c.getWidth() / backgroundImage.getWidth();
					float yScale = (float) c.getHeight() / backgroundImage.getHeight();
					float scale = (xScale > yScale) ? xScale : yScale;
					
					int scaledWidth = (int) (backgroundImage.getWidth() * scale);
					int scaledHeight= (int) (backgroundImage.getHeight() * scale);
					
					Bitmap.createScaledBitmap(backgroundImage, scaledWidth, scaledHeight,true);
					
					Paint filter = new Paint();
					// The background is stretched to the full canvas rectangle, and bitmap
					// filtering smooths the stretch.
					Rect dest = new Rect(0,0, c.getWidth(), c.getHeight());
					filter.setFilterBitmap(true);
					c.drawBitmap(backgroundImage, null, dest, filter);

					// Each flake's delta() is called with the chosen speed before it is drawn. A
					// "listspeed" value other than "1" to "3" leaves the flakes neither moved nor
					// drawn.
					String changespeed = prefs.getString("listspeed", "1");
					if (changespeed.equals("1")) {
						for (i = 0; i < snowflakes.size(); i++) {

							snowflakes.get(i).delta(speedSlow);
							c.drawBitmap(snowflakes.get(i).getImage(), snowflakes
									.get(i).getX(), snowflakes.get(i)
									.getY(), null);

						}
					} else if (changespeed.equals("2")) {
						for (i = 0; i < snowflakes.size(); i++) {
							snowflakes.get(i).delta(speedMedium);
							c.drawBitmap(snowflakes.get(i).getImage(), snowflakes
									.get(i).getX(), snowflakes.get(i)
									.getY(), null);

						}
					} else if (changespeed.equals("3")) {

						for (i = 0; i < snowflakes.size(); i++) {
							snowflakes.get(i).delta(speedFast);
							c.drawBitmap(snowflakes.get(i).getImage(), snowflakes
									.get(i).getX(), snowflakes.get(i)
									.getY(), null);
							
						}
					}
				
					boolean santacl = prefs.getBoolean("santa", false);
				// Santa is drawn at his current position and moves 3 pixels per frame. On a
				// 1080-pixel-wide canvas he returns to x = -600, y = 100 once x exceeds 1180.
				if (santacl) {
				if (delay > 0) {
					delay = 20000; 
					
					c.drawBitmap(santaImage, santaX , santaY, null);					
					
					 int width = c.getWidth();

					if (santaX > width+100) {
						
						// if santa crosses the screen horizontally
						// starts again
						// from left of screen
						santaX = -600;
						santaY = 100;
						
					}
					delay = delay + timer;
				}

				timer = System.currentTimeMillis();

				santaX = santaX + 3;
					}

				}

			} finally {
				if (c != null) {
					try {
						// Posts the frame to the screen. An IllegalArgumentException is only
						// printed, so the loop continues.
						holder.unlockCanvasAndPost(c);

					} catch (IllegalArgumentException exception) {
						exception.printStackTrace();
					}

				}
			}
			// Removing any pending runnable before posting keeps at most one frame queued. This
			// matters because onOffsetsChanged also calls draw().
			handler.removeCallbacks(drawRunner);
			if (visible) {
				handler.postDelayed(drawRunner, 10);
			} else {
				handler.removeCallbacks(drawRunner);

			}
		}
	}
}
