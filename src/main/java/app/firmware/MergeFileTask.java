/*
 * Runs an image merge on an AsyncTask background thread and reports the result on the main thread.
 * doInBackground takes the first list of source paths and merges with the names given to the
 * constructor, or with each file's own name when none were given. The new file is handed to the
 * media scanner, and its path, or null on any exception, is passed to onPostExecute. That value
 * selects the callback's onSuccess or onFailure.
 */
package app.firmware;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.util.List;

public class MergeFileTask extends AsyncTask<List<String>, Integer, String> {


    private final Context context;
    private final String outputDir;

    /**
     * When set, must hold one name per path passed to execute, in the same order; null selects
     * naming by source file.
     */
    private List<String> fileNames;

    private final Callback callback;


    public MergeFileTask(Context context, String outputDir, Callback callback) {
        this.context = context;
        this.outputDir = outputDir;
        this.callback = callback;
    }

    public MergeFileTask(Context context, String outputDir, List<String> fileNames, Callback callback) {
        this.context = context;
        this.outputDir = outputDir;
        this.fileNames = fileNames;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(List<String>[] params) {
        return buildMergedFile(params);
    }

    /**
     * Only params[0] is merged; any further lists passed to execute are ignored.
     */
    protected String buildMergedFile(List<String>[] params) {
        String log = "doInBackground() called with: params = [" + params + "]";
        try {
            String destFile;
            if (fileNames != null) {
                destFile = FileMerger.mergeFilesWithNames(outputDir, params[0], fileNames);
            } else {
                destFile = FileMerger.mergeFiles2(outputDir, params[0]);
            }
            scanMediaFile(new File(destFile));

            return destFile;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public void scanMediaFile(File toScan) {
        String log = "mediaScan: size" + toScan.length();

        String[] path = new String[]{toScan.getAbsolutePath()};
        // The scan request runs asynchronously; its completion listener only builds a log string
        // and does not affect the value returned.
        MediaScannerConnection.scanFile(context, path, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path2, Uri uri2) {
                String log = "file " + path2 + " was scanned seccessfully: " + uri2;
            }
        });
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String path) {
        deliverResult(path);
    }

    /**
     * Runs on the main thread through onPostExecute, so the callback may touch UI objects.
     */
    protected void deliverResult(String path) {
        super.onPostExecute(path);
        String log = "onPostExecute() called with: path = [" + path + "]";
        if (path != null) {
            callback.onSuccess(path);
        } else {
            // A null path always maps to this fixed message; the exception's own text is not
            // passed on.
            callback.onFailure("Generate file part fail");
        }
    }

    public interface Callback {
        void onFailure(String msg);
        void onSuccess(String msg);
    }

}
