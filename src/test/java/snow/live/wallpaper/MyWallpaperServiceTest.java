/*
 * Robolectric tests that drive the wallpaper engine through WallpaperHost on a 240x400 Screen and
 * check what it draws and how it reacts to settings, touches, visibility and surface changes. Each
 * test starts from showWallpaper, which binds a fresh service, shows the engine and runs the
 * looper once. Time moves only through the paused main looper: frames advances it and reshow hides
 * and shows the engine. Results are read from the engine's fields, the service's santa position,
 * the Screen's post count and pixel counts on its bitmap.
 */
package snow.live.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyWallpaperServiceTest {
	static final int W = 240, H = 400;

	SharedPreferences prefs;
	MyWallpaperService service;
	WallpaperHost.Screen screen = new WallpaperHost.Screen(W, H);
	MyWallpaperService.MyWallpaperEngine engine;

	@Before
	public void showWallpaper() {
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		service = Robolectric.setupService(MyWallpaperService.class);
		engine = WallpaperHost.show(service, screen);
		// Runs only the tasks already queued, so exactly one frame is posted before each test
		// starts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void frames(int n) {
		// The tests expect one posted frame per 10 ms while visible, so frames(5) takes posted
		// from 1 to 6.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10L * n));
	}

	/**
	 * Tests call this after changing the amount-of-snow setting, and the background test after
	 * swapping backgroundImage, because showing is when those settings are applied.
	 */
	void reshow() {
		engine.onVisibilityChanged(false);
		engine.onVisibilityChanged(true);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Counts exact colour matches over the whole bitmap, so only the colour drawn last on a pixel
	 * counts.
	 */
	int pixels(int color) {
		int count = 0;
		for (int x = 0; x < W; x++) {
			for (int y = 0; y < H; y++) {
				if (screen.bitmap.getPixel(x, y) == color) {
					count++;
				}
			}
		}
		return count;
	}

	@Test
	public void visibleWallpaperDrawsBackgroundAndScatteredSnow() {
		assertEquals(1, screen.posted);
		// The default amount of snow gives 300 flakes; x is accepted up to W + 1.
		assertEquals(300, engine.snowflakes.size());
		for (Snowflakes flake : engine.snowflakes) {
			assertTrue(flake.getX() >= 0 && flake.getX() <= W + 1 && flake.getY() >= 0);
		}
		// No black pixel means the background covered every pixel of the frame.
		assertEquals(0, pixels(Color.BLACK));
		assertTrue(pixels(Color.rgb(30, 58, 95)) > W * H / 2);
		assertTrue(pixels(Color.WHITE) > 0);

		frames(5);
		assertEquals(6, screen.posted);
		// An offset change posts a frame at once, outside the timed frames, so posted goes from 6
		// to 7.
		engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, -100, 0);
		assertEquals(7, screen.posted);
	}

	@Test
	public void flakesPastTheEdgesComeBack() {
		Snowflakes flake = new Snowflakes(engine.snowflakes.get(0).getImage(), W + 1, H + 1, 2f);
		engine.snowflakes.add(flake);
		frames(1);
		// One frame at the default step of 1: x was reset to -65 and then moved right by 1, y
		// reset to -69 and then moved down by 2 * 1.
		assertEquals(-65 + 1, flake.getX());
		assertEquals(-69 + 2, flake.getY());
	}

	@Test
	public void chosenBackgroundLoadsAtOnceAndWhenShown() {
		// Committing the setting replaces backgroundImage at once, with no frame or reshow.
		prefs.edit().putString("ChimeVolume", "4").commit();
		assertEquals(400, engine.backgroundImage.getWidth());
		assertEquals(Color.rgb(10, 20, 50), engine.backgroundImage.getPixel(0, 0));

		// A 1x1 bitmap proves that showing loads the chosen image again instead of keeping the
		// current one.
		engine.backgroundImage = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		reshow();
		assertEquals(400, engine.backgroundImage.getWidth());
		frames(1);
		assertTrue(pixels(Color.rgb(10, 20, 50)) > W * H / 2);

		prefs.edit().putString("ChimeVolume", "2").commit();
		assertEquals(800, engine.backgroundImage.getWidth());
		assertEquals(Color.rgb(36, 104, 84), engine.backgroundImage.getPixel(0, 0));
	}

	@Test
	public void amountOfSnowRebuildsTheLayersWhenShown() {
		// Setting 1 gives 180 flakes and 3 gives 450, against 300 by default, each after a reshow.
		prefs.edit().putString("listsnow", "1").commit();
		reshow();
		assertEquals(180, engine.snowflakes.size());
		prefs.edit().putString("listsnow", "3").commit();
		reshow();
		assertEquals(450, engine.snowflakes.size());
	}

	@Test
	public void speedOfSnowSetsEachFlakesStep() {
		String[] speeds = {"1", "2", "3"};
		// Speeds 1, 2 and 3 give steps 1, 4 and 6; no reshow is used, so the setting applies on
		// the next frame, and y grows by (int)(2.5 * step), e.g. 15 for step 6.
		int[] steps = {1, 4, 6};
		for (int i = 0; i < 3; i++) {
			prefs.edit().putString("listspeed", speeds[i]).commit();
			Snowflakes flake = new Snowflakes(engine.snowflakes.get(0).getImage(), 10, 20, 2.5f);
			engine.snowflakes.add(flake);
			frames(1);
			assertEquals(10 + steps[i], flake.getX());
			assertEquals(20 + (int) (2.5f * steps[i]), flake.getY());
		}
	}

	@Test
	public void santaCrossesTheScreenAndStartsAgain() {
		int red = Color.rgb(220, 20, 20);
		frames(1);
		// Santa is off by default, so no red pixel is drawn.
		assertEquals(0, pixels(red));

		prefs.edit().putBoolean("santa", true).commit();
		service.santaX = 0;
		frames(1);
		assertTrue(pixels(red) > 0);
		// One frame moves santaX by 3 and sets santaY to 50.
		assertEquals(3, service.santaX);
		assertEquals(50, service.santaY);

		service.santaX = W + 101;
		frames(1);
		// Past W + 100, santaX restarts at -600 before the 3-pixel move, and santaY becomes 100.
		assertEquals(-600 + 3, service.santaX);
		assertEquals(100, service.santaY);
	}

	@Test
	public void touchAddsSnowOnlyWhenOn() {
		int before = engine.snowflakes.size();
		WallpaperHost.touch(engine, MotionEvent.ACTION_DOWN, 50, 50);
		// With touch off, a touch adds no flake.
		assertEquals(before, engine.snowflakes.size());

		prefs.edit().putBoolean("touch", true).commit();
		WallpaperHost.touch(engine, MotionEvent.ACTION_DOWN, 50, 50);
		WallpaperHost.touch(engine, MotionEvent.ACTION_MOVE, 60, 60);
		WallpaperHost.touch(engine, MotionEvent.ACTION_UP, 60, 60);
		// Down, move and up together add 9 flakes, each placed within x 1..600 and y 1..400.
		assertEquals(before + 9, engine.snowflakes.size());
		for (Snowflakes flake : engine.snowflakes.subList(before, before + 9)) {
			assertTrue(flake.getX() >= 1 && flake.getX() <= 600 && flake.getY() >= 1 && flake.getY() <= 400);
		}
	}

	@Test
	public void bellsRingTwiceOnFingerDownOnlyWhenOn() {
		WallpaperHost.touch(engine, MotionEvent.ACTION_DOWN, 50, 50);
		// With sound off, no player is created.
		assertEquals(0, WallpaperHost.players.size());

		prefs.edit().putBoolean("sound", true).commit();
		WallpaperHost.touch(engine, MotionEvent.ACTION_DOWN, 50, 50);
		WallpaperHost.touch(engine, MotionEvent.ACTION_UP, 50, 50);
		// Only ACTION_DOWN plays, and it creates two players of the bells resource.
		assertEquals(2, WallpaperHost.players.size());
		for (MediaPlayer player : WallpaperHost.players) {
			assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
			assertEquals(DataSource.toDataSource("android.resource://snow.live.wallpaper/" + R.raw.bells),
					shadowOf(player).getDataSource());
		}
		// The clip is registered as 400 ms in WallpaperHost, so 410 ms lets both finish; END means
		// each player was released.
		frames(41);
		for (MediaPlayer player : WallpaperHost.players) {
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		}
	}

	@Test
	public void hiddenOrDestroyedWallpaperStopsDrawing() {
		engine.onVisibilityChanged(false);
		frames(5);
		// While hidden, no timed frame is posted.
		assertEquals(1, screen.posted);
		engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, -100, 0);
		frames(5);
		// An offset change still posts one frame while hidden, taking posted from 1 to 2.
		assertEquals(2, screen.posted);

		engine.onVisibilityChanged(true);
		frames(5);
		// Showing posts one frame at once and five more over 50 ms: 2 + 1 + 5 = 8.
		assertEquals(8, screen.posted);

		Bitmap background = engine.backgroundImage;
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		frames(5);
		// After the surface is destroyed nothing is posted, the old background is recycled and the
		// field is cleared.
		assertEquals(8, screen.posted);
		assertTrue(background.isRecycled());
		assertNull(engine.backgroundImage);

		engine.onSurfaceCreated(engine.getSurfaceHolder());
		engine.onVisibilityChanged(true);
		frames(5);
		// A new surface and showing again give 8 + 1 + 5 = 14, and the default background is
		// loaded back.
		assertEquals(14, screen.posted);
		assertTrue(pixels(Color.rgb(30, 58, 95)) > W * H / 2);
	}
}
