/*
 * Shows one image on a black background and closes itself when the image is tapped. For an http or
 * https uri, a background task downloads the image into the activity's cache directory and shows
 * it when done. Any other uri is read at once from a zip resource by its path. Both paths read uri
 * in onCreateView, so it must be set before the view is created.
 */
package com.norvelin.skysafari;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ImageWebViewFragment extends Fragment implements View.OnClickListener {

	/**
	 * Must be non-null before onCreateView runs, because its scheme is read there without a check.
	 * Only its scheme, full string and path are used.
	 */
	Uri uri;

	ImageView imageView;

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.image_web_view, container, false);

		imageView = mainView.findViewById(R.id.imageWebView_imageView);
		imageView.setBackgroundColor(0xFF000000);

		String scheme = uri.getScheme();

		// The scheme test is case-sensitive. A uri with no scheme, such as a bare path, takes the
		// zip resource branch.
		if (scheme != null && (scheme.equals("http") || scheme.equals("https"))) {
			new DownloadImageTask(uri.toString()).execute();
		} else {
			// This branch decodes on the calling thread, so the image is shown before the view is
			// returned.
			InputStream imageStream = Utility.inputStreamForZipResource(uri.getPath());
			BitmapDrawable imageDrawable = new BitmapDrawable(imageStream);
			try {
				if (imageStream != null) imageStream.close();
			} catch (IOException e) {
			}
			imageView.setImageDrawable(imageDrawable);
		}

		imageView.setOnClickListener(this);

		return mainView;
	}

	@Override
	public void onClick (View v) {
		// Any tap on the image leaves the viewer, whether or not it has loaded.
		CommonFragment.popFragment();
	}

	/**
	 * Its three callbacks run in order: onPreExecute shows the dialog, doInBackground downloads,
	 * and onPostExecute shows the image or leaves the screen. It uses the outer fragment's
	 * activity, strings and imageView.
	 */
	private class DownloadImageTask extends AsyncTask<Void, Void, Boolean> {
		public DownloadImageTask(String url) {
			super();

			this.url = url;

			// The cache file is named after the URL's last path segment. Two URLs that end in the
			// same segment write to the same file.
			localFile = new File(getActivity().getCacheDir(), Uri.parse(this.url).getLastPathSegment());
		}

		protected void onPreExecute() {
			super.onPreExecute();

			// show a simple progress dialog
			progressDialog = SSProgressDialog.show(getActivity(), null, getString(R.string.imageWebView_downloadingimage), true, true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling only sets this flag and does not stop the download. The result is
					// ignored later, in onPostExecute.
					canceled = true;
				}
			});

		}

		protected Boolean doInBackground(Void... unused) {
			return Utility.downloadURL(url, localFile.getAbsolutePath(), null);
		}

		protected void onPostExecute(Boolean result) {
			if (canceled) {
				// On cancel the dialog is already gone, so this returns before dismiss is called.
				CommonFragment.popToFragmentNamed(null);
				return;
			}

			progressDialog.dismiss();

			// The Boolean from downloadURL is unboxed here. A true result shows the cached file
			// through a file uri.
			if (result) {
				imageView.setImageURI(Uri.fromFile(localFile));
			} else {
				Toast.makeText(getActivity(), R.string.imageWebView_unabletodownload, Toast.LENGTH_SHORT).show();
				CommonFragment.popToFragmentNamed(null);
			}
		}

		private ProgressDialog progressDialog;
		private String url;
		private File localFile;
		private boolean canceled;
	}
}
