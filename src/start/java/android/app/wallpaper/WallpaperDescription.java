// Host fix, not app code: Robolectric 4.18.1's wallpaper shadow names this Android 16 class in its
// methods, so on SDK 35 WallpaperManager fails to load (NoClassDefFoundError) unless the name exists.
package android.app.wallpaper;

/**
 * Has no members, since only the class name has to resolve.
 */
public class WallpaperDescription {
}
