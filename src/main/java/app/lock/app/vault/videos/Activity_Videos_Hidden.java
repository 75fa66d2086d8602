/*
 * Reuses the images list screen whole and changes only the media type it queries, to the video
 * type.
 */
package app.lock.app.vault.videos;

import app.lock.app.utils.AppConstants;
import app.lock.app.vault.images.Activity_Images_Hidden;

/**
 * Lists the hidden files of a video folder, as the images screen does for image folders.
 */
public class Activity_Videos_Hidden extends Activity_Images_Hidden {

    @Override
    protected String mediaType() {
        return AppConstants.TYPE_VIDEOS;
    }
}
