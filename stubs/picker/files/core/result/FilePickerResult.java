package picker.files.core.result;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for a file-picker library's result: the file named by the result intent's data Uri,
 * as a folder and the names chosen in it.
 */
public class FilePickerResult {
    public int count;
    public String basePath;
    public List<String> names;

    public static FilePickerResult fromIntent(Intent intent) {
        Uri uri = intent.getData();
        if (uri == null || uri.getPath() == null) {
            return null;
        }
        File file = new File(uri.getPath());
        FilePickerResult result = new FilePickerResult();
        result.basePath = file.getParent() + File.separator;
        result.names = Collections.singletonList(file.getName());
        result.count = result.names.size();
        return result;
    }
}
