/*
 * Robolectric tests of the settings side: the activity's preference screen must list the six keys,
 * in this order, with a grey title bar. The package's wallpaper service metadata must name
 * MyWallpaperService and give PreferencesActivity as its settings activity.
 */
package snow.live.wallpaper;

import static org.junit.Assert.assertEquals;

import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceScreen;
import android.service.wallpaper.WallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

	@Test
	public void showsTheSixSettingsUnderAGreyTitle() {
		PreferencesActivity activity = Robolectric.setupActivity(PreferencesActivity.class);
		PreferenceScreen screen = activity.getPreferenceScreen();
		String[] keys = {"ChimeVolume", "listsnow", "listspeed", "touch", "sound", "santa"};
		assertEquals(keys.length, screen.getPreferenceCount());
		for (int i = 0; i < keys.length; i++) {
			assertEquals(keys[i], screen.getPreference(i).getKey());
		}
		// The cast fails the test if the title's background is not a ColorDrawable.
		assertEquals(Color.GRAY,
				((ColorDrawable) activity.findViewById(android.R.id.title).getBackground()).getColor());
	}

	@Test
	public void wallpaperPickerOpensTheSettings() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Resolves the package's own wallpaper service with its metadata, the way a wallpaper
		// picker reads it; the WallpaperInfo constructor throws if that metadata can't be parsed,
		// which fails the test.
		Intent intent = new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(context.getPackageName());
		WallpaperInfo info = new WallpaperInfo(context,
				context.getPackageManager().resolveService(intent, PackageManager.GET_META_DATA));
		assertEquals(MyWallpaperService.class.getName(), info.getServiceName());
		assertEquals(PreferencesActivity.class.getName(), info.getSettingsActivity());
	}
}
