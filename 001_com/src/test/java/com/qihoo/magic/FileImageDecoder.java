/*
 * A Robolectric shadow for ImageDecoder that adds the file-descriptor form of nCreate by reading
 * the descriptor as a stream.
 */
package com.qihoo.magic;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

/**
 * The share screens show a plugin's share image from its file; Robolectric's decoder lacks SDK 35's
 * file form. Registered for every run in robolectric.properties.
 */
@Implements(android.graphics.ImageDecoder.class)
public class FileImageDecoder extends ShadowImageDecoder {
    @Implementation
    protected static android.graphics.ImageDecoder nCreate(java.io.FileDescriptor fd, long length,
            boolean preferAnimation, android.graphics.ImageDecoder.Source src) {
        // length and preferAnimation are not used. The descriptor is read through a
        // FileInputStream with a 16 KiB (16384-byte) buffer by the stream form.
        return ImageDecoder_nCreateInputStream(new java.io.FileInputStream(fd), new byte[16 * 1024], src);
    }
}
