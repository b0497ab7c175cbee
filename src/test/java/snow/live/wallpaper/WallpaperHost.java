/*
 * Plays the system's part for the wallpaper engine in tests: Screen replaces the surface, show
 * wires a fresh engine to it, and touch feeds it motion events. The static players list is reset
 * on every show and filled by the shadow media player's create listener. run applies -D settings,
 * lets frames run, taps, prints counts and saves the two images.
 */
package snow.live.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import com.android.internal.view.BaseSurfaceHolder;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: stands in for the home screen's wallpaper host, which Robolectric does not have.
 * It binds the service, hands its engine a 1080x1920 screen, shows it for three seconds of
 * frames, taps the middle, and writes target/wallpaper.png and target/settings.png.
 * Settings come as -D properties: mvn -q test -Dtest=WallpaperHost -DChimeVolume=4 -Dsanta=true
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperHost {

	/** The engine's surface: each locked canvas draws into one bitmap, and posts are counted. */
	static class Screen extends Surface {
		final Bitmap bitmap;
		int posted;

		Screen(int width, int height) {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			// Each lock makes a new Canvas over the same bitmap, so every frame draws over the
			// last and tests read the newest frame.
			return new Canvas(bitmap);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			// Nothing is copied on post; the count is the tests' frame counter.
			posted++;
		}
	}

	/** Every player the engine creates. */
	static List<MediaPlayer> players;

	/** Creates and shows an engine on the screen, as the system does. */
	static MyWallpaperService.MyWallpaperEngine show(MyWallpaperService service, Screen screen) {
		players = new ArrayList<>();
		// The listener is static, so each show replaces the last one; it must be set before the
		// engine creates any player.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// The shadow player only accepts data sources with registered media info; 400 ms is the
		// length the shadow plays before completing.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://snow.live.wallpaper/"
				+ R.raw.bells), new ShadowMediaPlayer.MediaInfo(400, 0));
		MyWallpaperService.MyWallpaperEngine engine =
				(MyWallpaperService.MyWallpaperEngine) service.onCreateEngine();
		BaseSurfaceHolder holder = (BaseSurfaceHolder) engine.getSurfaceHolder();
		// The holder gets the Screen directly, since no window service makes a real surface here.
		holder.mSurface = screen;
		// The frame size is how the engine learns the screen's width and height.
		holder.setSurfaceFrameSize(screen.bitmap.getWidth(), screen.bitmap.getHeight());
		// Without this flag the engine's holder refuses to lock a canvas, so nothing would reach
		// the Screen.
		ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
		// onCreate must follow the holder setup and come before showing, which starts drawing.
		engine.onCreate(holder);
		engine.onVisibilityChanged(true);
		return engine;
	}

	static void touch(MyWallpaperService.MyWallpaperEngine engine, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, so each call is a separate event.
		engine.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void run() throws Exception {
		SharedPreferences.Editor settings = PreferenceManager
				.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		// Only settings given as -D properties are written; the rest keep their stored or default
		// values.
		for (String key : new String[] {"ChimeVolume", "listsnow", "listspeed"}) {
			if (System.getProperty(key) != null) {
				settings.putString(key, System.getProperty(key));
			}
		}
		for (String key : new String[] {"santa", "touch", "sound"}) {
			if (System.getProperty(key) != null) {
				// Boolean.parseBoolean gives false for anything but true, ignoring case.
				settings.putBoolean(key, Boolean.parseBoolean(System.getProperty(key)));
			}
		}
		settings.commit();

		Screen screen = new Screen(1080, 1920);
		MyWallpaperService.MyWallpaperEngine engine =
				show(Robolectric.setupService(MyWallpaperService.class), screen);
		// Three seconds are about 300 frames at 10 ms each.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		touch(engine, MotionEvent.ACTION_DOWN, 540, 960);
		touch(engine, MotionEvent.ACTION_UP, 540, 960);
		// One more 10 ms lets a frame draw the flakes the tap added before hiding stops drawing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		engine.onVisibilityChanged(false);

		int onScreen = 0;
		for (Snowflakes flake : engine.snowflakes) {
			// A flake counts only when its position lies inside the 1080x1920 screen.
			if (flake.getX() >= 0 && flake.getX() < 1080 && flake.getY() >= 0 && flake.getY() < 1920) {
				onScreen++;
			}
		}
		System.out.println("frames drawn: " + screen.posted + ", flakes on screen: " + onScreen + " of "
				+ engine.snowflakes.size() + ", players started: " + players.stream()
				.filter(player -> shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED).count());
		save(screen.bitmap, "target/wallpaper.png");

		PreferencesActivity activity = Robolectric.setupActivity(PreferencesActivity.class);
		View window = activity.getWindow().getDecorView();
		// The decor view already has its size from the activity setup, so the bitmap matches the
		// settings window.
		Bitmap settingsScreen = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
				Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(settingsScreen));
		save(settingsScreen, "target/settings.png");
	}

	static void save(Bitmap bitmap, String file) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument is ignored; the target directory must exist
			// or the stream throws.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
