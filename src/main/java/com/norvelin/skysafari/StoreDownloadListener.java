/*
 * Lets StoreDataDownloader reach its host fragment and report a completed download.
 */
package com.norvelin.skysafari;

import android.app.Fragment;

interface StoreDownloadListener {
  Fragment getFragment();
  void downloadFinished();
}
