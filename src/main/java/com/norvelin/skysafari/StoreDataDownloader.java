/*
 * Downloads a purchased data product into the docs directory as an AsyncTask. onPreExecute
 * resolves the product's URL, derives a final filename and a temporary ".download" name, and
 * checks free space. If space is short it cancels with an alert; otherwise it takes a wake lock
 * and shows a cancelable progress dialog. doInBackground downloads to the temporary name, and
 * onPostExecute renames it, then either unzips it or reloads optional catalogs before notifying
 * the listener. Failure and cancellation both delete the files. listener and productId must be set
 * before execute, because onPreExecute reads them.
 */
package com.norvelin.skysafari;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.os.StatFs;

import com.norvelin.skysafari.gpbl.GPBLManager;

import java.io.File;

public class StoreDataDownloader extends AsyncTask<Void, Void, Boolean> {
  StoreDownloadListener listener;
  String productId;
  private PowerManager.WakeLock wakeLock;
  private SSProgressDialog progressDialog;
  private String dataURL;
  private String filename;
  private String tempFilename;
  /**
   * When no extension is swapped, tempFilename equals filename and the same file is deleted twice.
   */
  private void deleteFiles() {
    File sourceFile = new File(Utility.getDocsDir(),filename);
    sourceFile.delete();
    File tempFile = new File(Utility.getDocsDir(), tempFilename);
    tempFile.delete();
  }
  @Override
  protected Boolean doInBackground(Void... params) {
    File destFile = new File(Utility.getDocsDir(), tempFilename);
    // Clears any earlier partial or complete copy before downloading again.
    deleteFiles();
    if (Utility.downloadURL(dataURL, destFile.getAbsolutePath(), progressDialog)) {
    return true;
    }
    return false;
  }

  @Override
  protected void onCancelled(Boolean success) {
    SkySafariActivity.currentInstance.ignoreBackButton = false;
    // Sets the shared cancel flag in Utility and removes whatever was partly written.
    Utility.cancelDownload = true;
    deleteFiles();
    // wakeLock is still null when onPreExecute cancelled for lack of space, hence the null check.
    if (wakeLock != null && wakeLock.isHeld()) {
      wakeLock.release();
    }
  }

  @Override
  protected void onPostExecute(Boolean success) {
    if (progressDialog != null) {
      progressDialog.dismiss();
      progressDialog = null;
    }
    wakeLock.release();
    SkySafariActivity.currentInstance.ignoreBackButton = false;
    if(success) {
      File finalFile = new File(Utility.getDocsDir(), filename);
      File tempFile = new File(Utility.getDocsDir(), tempFilename);
      tempFile.renameTo(finalFile);
      // The Apollo product is a zip that is unpacked into the docs directory, after which the
      // archive is deleted.
      if(GPBLManager.isApolloMissions(productId)) {
        Utility.unzip(finalFile.getAbsolutePath(), Utility.getDocsDir());
        deleteFiles();
      } else {
        // Each flag is true only for its matching extension SKU, so other products reload the
        // optional catalogs with both flags false.
        boolean includeUCAC5 = productId.equals("com.norvelin.skysafari7pro.ucac5_extension");
        boolean includePGC = productId.equals("com.norvelin.skysafari7pro.pgc_extension");
        SkyChart.readOptionalCatalogs(includeUCAC5, includePGC);
      }
      listener.downloadFinished();
    } else {
      deleteFiles();
      Fragment myFrag = listener.getFragment();
      String title = myFrag.getString(R.string.generic_app_downloadfailure);
      String message = myFrag.getString(R.string.generic_app_unabletodownloadfile);
      Utility.showAlert(myFrag.getActivity(),title, message, null);
    }
  }

  @Override
  protected void onPreExecute() {
    Fragment myFrag = listener.getFragment();
    // Proceed with the download.
    dataURL = GPBLManager.getDownloadURL(productId);
    System.out.println("Downloading data from: " + dataURL);
    // Example: a URL ending in "/stars.skydat" gives filename "stars.skydat" and tempFilename
    // "stars.download". An unrecognised extension makes tempFilename the same as filename.
    filename = Utility.lastPathComponent(dataURL);
    if(filename.endsWith(".skydat")) {
      tempFilename = filename.replace(".skydat", ".download");
    } else if(filename.endsWith(".zip")) {
      tempFilename = filename.replace(".zip", ".download");
    } else {
      tempFilename = filename;
    }
    StatFs mySFS = new StatFs(Utility.getExternalFilesDirFromActivity(SkySafariActivity.currentInstance).getPath());
    // Casting to long before multiplying keeps sizes above 2 GB from overflowing int arithmetic.
    long availableSize = (long) (mySFS.getAvailableBlocks()) * mySFS.getBlockSize();
    long downloadSize = GPBLManager.getDownloadSizeForSKU(productId);
    if (downloadSize > availableSize) {
      this.cancel(true);
      // Integer division rounds down, so 1,572,864,000 bytes is reported as 1500 MB.
      long requiredMB = downloadSize/(1024*1024);
      String title = myFrag.getString(R.string.generic_app_downloadproblem);
      String message = String.format(myFrag.getString(R.string.generic_app_notenoughspacemessage), requiredMB);
      Utility.showAlert(myFrag.getActivity(), title, message, null);
    }else {
      // Prevent the CPU from sleeping while we download...
      PowerManager pm = (PowerManager) myFrag.getActivity().getSystemService(Context.POWER_SERVICE);
      // A screen-dim wake lock keeps the CPU running and the screen dimly lit for the whole
      // download.
      wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "SkySafari Data Download:");
      wakeLock.acquire();
      // Reset to false in both onCancelled and onPostExecute.
      SkySafariActivity.currentInstance.ignoreBackButton = true;
      progressDialog = new SSProgressDialog(myFrag.getActivity());
      progressDialog.handleBack = true;
      progressDialog.setIndeterminate(false);
      progressDialog.setCancelable(true);
      progressDialog.setCanceledOnTouchOutside(false);
      progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
      progressDialog.setTitle(myFrag.getString(R.string.assetupdater_downloadingfiles));
      // Progress runs on a fixed 0–10000 scale, and the numeric text is blanked out.
      long progressMax = 10000;
      progressDialog.setMax((int) progressMax);
      progressDialog.setProgressNumberFormat("");
      // Cancelling the dialog cancels the task, so it ends in onCancelled instead of
      // onPostExecute.
      progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
        public void onCancel(DialogInterface dialogInterface) {
          StoreDataDownloader.this.cancel(true);
        }
      });
      progressDialog.show();
    }
  }
}
