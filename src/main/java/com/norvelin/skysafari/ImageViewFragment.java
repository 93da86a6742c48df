/*
 * Shows a full-screen image on black and closes itself when the image is tapped. The caller must
 * set uri before the view is created: http and https URIs are fetched by DownloadImageTask into
 * the app cache and shown when it finishes, while any other URI's path is read through
 * Utility.inputStreamForZipResource and decoded immediately.
 */
package com.norvelin.skysafari;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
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

public class ImageViewFragment extends Fragment implements View.OnClickListener {

	ImageView imageView;
	Uri uri;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View retView = inflater.inflate(R.layout.image_view, container, false);

		imageView = (ImageView)retView.findViewById(R.id.imageView_imageView);
		imageView.setBackgroundColor(Color.BLACK);
		
		String scheme = uri.getScheme();
		if (scheme != null && (scheme.equals("http") || scheme.equals("https"))) {
			new DownloadImageTask(uri.toString()).execute();
		} else {
			// Only the path is used here, so the scheme and host of a non-http URI play no part.
			InputStream stream = Utility.inputStreamForZipResource(uri.getPath());
			BitmapDrawable drawable = new BitmapDrawable(stream);
			// The BitmapDrawable constructor decodes from the stream, so the stream can be closed
			// before the drawable is set; close errors are ignored.
			try {
				if (stream != null) {
					stream.close();
				}
			} catch (IOException e) {
			}
			imageView.setImageDrawable(drawable);
		}
		
		imageView.setOnClickListener(this);
		
		return retView;
	}

	public void onClick(View v) {
		CommonFragment.popFragment();
	}

	private class DownloadImageTask extends AsyncTask<Void, Void, Boolean> {
		private String url;
		private ProgressDialog progressDialog;
		private File localFile;
		private boolean canceled;

		public DownloadImageTask(String url) {
			super();
			this.url = url;
			// The file is named after the URL's last path segment, so two URLs ending in the same
			// name share one cache file; the task must be built while the fragment is attached.
			this.localFile = new File(getActivity().getCacheDir(), Uri.parse(url).getLastPathSegment());
		}

		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.imageview_downloadingimage), true,
					true);
			// Canceling only sets the flag; the download keeps running and onPostExecute acts on
			// the flag.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					canceled = true;
				}
			});
		}

		protected Boolean doInBackground(Void... args) {
			return (Utility.downloadURL(url, localFile.getAbsolutePath(), null));
		}

		protected void onPostExecute(Boolean result) {
			if (canceled) {
				// The cancel already dismissed the dialog, so it is not dismissed again on this
				// path.
				CommonFragment.popToFragmentNamed(null);
			} else {
				progressDialog.dismiss();
				if (result) {
					imageView.setImageURI(Uri.fromFile(localFile));
				} else {
					Toast.makeText(getActivity(), R.string.imageview_unabletodownload, Toast.LENGTH_SHORT).show();
					CommonFragment.popToFragmentNamed(null);
				}
			}
		}
	}
}
