/*
 * Shows the wallpaper settings screen from the wallpaper_settings XML resource and gives the title
 * view a gray background.
 */
package snow.live.wallpaper;

import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceActivity;

public class PreferencesActivity extends PreferenceActivity {
	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    addPreferencesFromResource(R.xml.wallpaper_settings);
	    
	    findViewById(android.R.id.title).setBackgroundColor(Color.GRAY);

	  }
	}
