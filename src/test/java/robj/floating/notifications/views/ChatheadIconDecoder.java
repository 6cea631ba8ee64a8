/*
 * A Robolectric shadow of ImageDecoder for SDK 31 and above. It reroutes the native
 * file-descriptor decode to the input-stream decoder, so chat head icon files can load in tests.
 */
package robj.floating.notifications.views;

import android.graphics.ImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

/**
 * Chat head icons are PNG files shown through ImageView.setImageURI. Robolectric's legacy graphics
 * decode a file descriptor only up to SDK 29; this reads it as the stream it is.
 */
@Implements(value = ImageDecoder.class, isInAndroidSdk = false)
public class ChatheadIconDecoder extends ShadowImageDecoder {

    @Implementation(minSdk = 31)
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) {
        // The stream reads from the descriptor's current position to its end, using an 8192-byte
        // buffer.
        return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[8192], src);
    }
}
