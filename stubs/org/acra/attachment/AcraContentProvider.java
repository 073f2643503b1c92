package org.acra.attachment;

import android.net.Uri;
import android.webkit.MimeTypeMap;

/**
 * Stand-in for the crash-report library's attachment provider: only the MIME type of a Uri,
 * looked up from its extension.
 */
public class AcraContentProvider {

    public static String b(Uri uri) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return type == null ? "application/octet-stream" : type;
    }
}
