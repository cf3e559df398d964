package phone;

import android.app.WallpaperManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the phone's wallpaper (a Robolectric shadow of WallpaperManager, registered in
 * robolectric.properties; Robolectric's own shadow needs classes that SDK 35 lacks): the wallpaper
 * is a plain dark blue.
 */
@Implements(WallpaperManager.class)
public class WallpaperStub {

	@Implementation
	protected Drawable getDrawable() {
		return new ColorDrawable(Color.rgb(26, 35, 126));
	}
}
