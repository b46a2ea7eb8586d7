package files;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/** Where a written report file is found for the HTML viewer. */
public class ReportFileStore {

    /** A file:// Uri of fileName in folder. */
    public Uri getFileUri(Context context, String folder, String fileName) {
        return Uri.fromFile(new File(folder, fileName));
    }
}
