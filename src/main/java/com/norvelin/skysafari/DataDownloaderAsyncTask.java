/*
 * Downloads a queued list of URLs into local files one after another on a background thread, and
 * turns byte counts into positions on an optional progress dialog. Callers queue each file with
 * addFile before execute, since the expected sizes summed there are the denominator for progress.
 * doInBackground passes every file to downloadURL, which publishes single-entry maps of target
 * path to bytes read. onProgressUpdate, on the main thread, adds the expected sizes of files
 * queued before that path and scales the sum to the dialog's maximum. The dialog field is never
 * assigned here, and progress is drawn only when it is non-null.
 */
package com.norvelin.skysafari;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Provide infrastructure for download of data from URLs.
 * <p> Includes capability for a progress dialog indicating the status of the download.
 * Can handle multiple files in one download.
 */
abstract class DataDownloaderAsyncTask extends AsyncTask<Void, HashMap<String, Long>, Boolean> {
    private static final String TAG = "DataDownloaderAsyncTask";
    protected SSProgressDialog downloadProgressDialog;

    protected long currentFileLength = 0;
    protected long totalBytesRead = 0;
    protected long totalContentLength = 0;
    protected long lastUpdateTime = 0;
    protected String currentFilePath;

    /**
     * Stays null until the first addFile; doInBackground and onProgressUpdate iterate it, so at
     * least one file must be added before execute.
     */
    private ArrayList<FileDownload> filesToDownload;

    /**
     * One queued download: its source URL, destination file and the byte count expected from it.
     */
    private class FileDownload {
        FileDownload(String sourceURL, File targetFile, long expectedFileSize) {
            this.sourceURL = sourceURL;
            this.targetFile = targetFile;
            this.expectedFileSize = expectedFileSize;
        }

        String sourceURL;
        File targetFile;
        long expectedFileSize;
    }

    /**
     * Must add files and size before starting download task.
     */
    public void addFile(String url, File targetFile, long expectedFileSize) {
        if (filesToDownload == null)
            filesToDownload = new ArrayList<>();
        // The total must end up above zero, because onProgressUpdate divides by it.
        totalContentLength += expectedFileSize;
        FileDownload fileDownload = new FileDownload(url, targetFile, expectedFileSize);
        filesToDownload.add(fileDownload);
    }

    /**
     * Files are fetched in queue order, and a failure does not stop the later ones; the result is
     * true only when every file succeeded, so three files with one failure return false.
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        boolean success = false;
        boolean allFilesSuccess = true;
        int fileCount = 0;

        long currentFileOffset = 0;

        for (FileDownload fileDownload :  filesToDownload) {
            String localFilePath = fileDownload.targetFile.getAbsolutePath();
            long expectedFileSize = fileDownload.expectedFileSize;
            success = downloadURL(fileDownload.sourceURL, localFilePath, currentFileOffset);
            if (success)
                fileCount++;
            // The running offset advances by the expected size whether or not the download worked.
            currentFileOffset += expectedFileSize;
        }

        if (fileCount >= filesToDownload.size())
            allFilesSuccess &= true;
        else
            allFilesSuccess = false;


        return allFilesSuccess;
    }

    /**
     * Reads only the first entry of the first map; a value of 0 marks the start of a file and -1
     * an error.
     */
    @Override
    protected void onProgressUpdate(HashMap<String, Long>... values) {
        long progress = 0;
        // Find current file&length
        if (values.length > 0) {
            HashMap<String, Long> value = values[0];
            for (String filePath : value.keySet()) {
                currentFilePath = filePath;
                Long fileLongProgress = value.get(filePath);
                if (fileLongProgress != null) {
                    progress = fileLongProgress;
                    if (progress == 0) {
                        for (FileDownload fileDownload :  filesToDownload) {
                            // Increment previously downloaded files
                            if (currentFilePath == fileDownload.targetFile.getAbsolutePath()) {
                                totalBytesRead += currentFileLength;
                                currentFileLength = fileDownload.expectedFileSize;
                            }
                        }
                    }
                }
                break;
            }
        }
        if (downloadProgressDialog != null) {
            // Negative values, sent on errors, leave the dialog where it was.
            if (progress >= 0) {
                long offset = 0;
                // offset is the sum of the expected sizes of files queued ahead of the one
                // reported; a path not in the queue sums them all.
                for (FileDownload fileDownload : filesToDownload) {
                    if (fileDownload.targetFile.getAbsolutePath().equals(currentFilePath))
                        break;
                    offset += fileDownload.expectedFileSize;
                }
                // Scales the bytes of earlier files plus the reported bytes against the total of
                // all files. With a max of 100, 5 MB against a 20 MB total gives 25.
                int progressPos = (int)(downloadProgressDialog.getMax() * (offset + progress) / totalContentLength);
                downloadProgressDialog.setProgress(progressPos);
            }
        }
    }

    /**
     * Publishes 0 at the start, byte counts at most once per second, then the final length, or -1
     * on error. Each publish sends its own copy of the map.
     */
    protected boolean downloadURL(String sourceURLstring, String targetFilePath, long fileOffset) {
        boolean result = false;
        HashMap<String, Long> map = new HashMap<>();
        long totalBytes = 0;
        map.put(targetFilePath, totalBytes);
        publishProgress(new HashMap<String, Long>(map));

        InputStream istream = null;
        OutputStream ostream = null;
        URLConnection urlConnection = null;
        try {
            URL url = null;
            // This static setting applies to every HttpURLConnection created later in the process;
            // the instance setting below applies to this connection.
            HttpURLConnection.setFollowRedirects(true);
            url = new URL(sourceURLstring);
            urlConnection = url.openConnection();
            if (urlConnection instanceof HttpURLConnection)
            {
                HttpURLConnection httpConnection = (HttpURLConnection) urlConnection;
                httpConnection.setInstanceFollowRedirects(true);
            }
            // getContentLength gives -1 when the server sends no length; that -1 then becomes the
            // final value published, which onProgressUpdate skips as it does an error.
            long responseLength = urlConnection.getContentLength();
            Log.d(TAG, "Downloading " + responseLength + " bytes");
            int numReadThisSegment;

            // This local shadows the field; starting at 0 makes the first loop pass publish at
            // once.
            long lastUpdateTime = 0;

// read the data
            istream = new BufferedInputStream(urlConnection.getInputStream(), 16384);

            ostream = new FileOutputStream(targetFilePath);

            byte[] octet = new byte[16384];
            // Cancellation is checked before each 16 KB read; a cancel ends the loop, and the code
            // below still closes the file and returns true.
            while (!isCancelled() && ((numReadThisSegment = istream.read(octet, 0, octet.length)) != -1)) {
                if (numReadThisSegment > 0) {
                    totalBytes += numReadThisSegment;
                    ostream.write(octet, 0, numReadThisSegment);
                }
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastUpdateTime > 1000) { // Publish progress at most once per second
                    lastUpdateTime = currentTime;
                    map.put(targetFilePath, totalBytes);
                    publishProgress(new HashMap<String, Long>(map));
                }
            }
            istream.close();

            ostream.flush();
            ostream.close();

            // Sanity check
            File file = new File(targetFilePath);
            long fileSize = file.length();
            // A size mismatch is only logged; the download still counts as a success.
            if (fileSize != responseLength) {
                Log.i(TAG, "Download file: expected length = " + responseLength + "; received length = : " + fileSize);
            }

            result = true;
            map.put(targetFilePath, responseLength);
        } catch (Exception e) {
            map.put(targetFilePath, -1L); // Signal error
            e.printStackTrace();
        } finally {
            // Runs on every path; closing again the streams already closed above has no effect.
            closeQuietly(istream);
            closeQuietly(ostream);
            if (urlConnection instanceof HttpURLConnection)
                ((HttpURLConnection) urlConnection).disconnect();
        }
// Report final state
        publishProgress(new HashMap<String, Long>(map));
        return result;
    }

    /**
     * Skips null, and logs a failed close rather than throwing it, so cleanup in finally cannot
     * replace the method's result.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null)
            return;
        try {
            closeable.close();
        } catch (IOException e) {
            Log.w(TAG, "Close failed", e);
        }
    }

}
