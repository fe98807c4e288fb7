/*
 * Downloads an upgrade file behind a progress dialog and reports the saved path back to the web
 * page. execute sets the download URL, and updateshow builds the dialog on the UI thread and
 * starts DownloadFileAsync. Its background loop writes to external storage while it publishes
 * progress in KB. On success it calls the page's uploadFilePath JavaScript function. On failure,
 * errorDialogShow shows a message and answers the callback with OK and 0. Instance fields carry
 * the URL, the dialog and the path between these steps.
 */
package org.apache.cordova.upgradedialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.neusoft.haiyang.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;

public class UpgradeDialog extends CordovaPlugin {

	private static final String SHOWUPGRADEDIALOG = "showUpgradeDialog";
	private static final String TAG = "UpgradeDialog";
	private ProgressDialog mProgressDialog;
	private String upgradeURL;
	private String upgradeFilePath;
	private CallbackContext callbackContext = null;

	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
		try {
			this.callbackContext = callbackContext;
			if (action.equals(SHOWUPGRADEDIALOG)) {
				// The URL is a constant here; args are not read.
				upgradeURL = "http://download.example/mw690/upgrade&690";
				updateshow();
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public synchronized void updateshow() {
		Runnable runnable = new Runnable() {

			@SuppressLint("NewApi")
			@Override
			public void run() {
				mProgressDialog = new ProgressDialog(cordova.getActivity());
				mProgressDialog.setMessage(cordova.getActivity().getString(R.string.updating));
				mProgressDialog.setIndeterminate(false);
				mProgressDialog.setMax(100);
				// Both numbers are shown in KB, matching the values the download loop passes to
				// setMax and setProgress.
				mProgressDialog.setProgressNumberFormat("%1d KB/%2d KB");
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mProgressDialog.setCancelable(false);
				// Pressing a dialog button dismisses the dialog. closeDialogListener only logs,
				// and the download loop treats the dismissed dialog as a cancel.
				mProgressDialog.setButton(ProgressDialog.BUTTON_POSITIVE,
						cordova.getActivity().getString(R.string.dialog_button_cancel), closeDialogListener);
				mProgressDialog.show();
				// Started after show() so that the loop's isShowing check does not read an unshown
				// dialog as cancelled on its first pass.
				new DownloadFileAsync().execute();
			}
		};
		cordova.getActivity().runOnUiThread(runnable);
	}

	class DownloadFileAsync extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.setProgress(0);
		}

		@Override
		protected String doInBackground(String... aurl) {
			int count;
			try {
				if (upgradeURL != null) {
					URL url = new URL(upgradeURL);
					HttpURLConnection conexion = (HttpURLConnection) url.openConnection();
					// The saved file name is taken from this URL from its last "/" onward; a path
					// ending "/a/app.apk" gives "/app.apk", placed at the external storage root.
					upgradeURL = conexion.getURL().toString();
					conexion.connect();
					InputStream input = conexion.getInputStream();
					int lenghtOfFile = conexion.getContentLength();
					Log.e("TAG", "len=" + lenghtOfFile);
					// Max is the length in whole KB, so 2,048,000 bytes gives 2000;
					// getContentLength returns -1 when the length is unknown, which gives a max of
					// 0.
					mProgressDialog.setMax(lenghtOfFile / 1024);
					File savedFile = new File(Environment.getExternalStorageDirectory(),
							upgradeURL.substring(upgradeURL.lastIndexOf("/")));
					Log.e("TAG", savedFile.getPath());
					FileOutputStream output = new FileOutputStream(savedFile);

					long total = 0;
					byte data[] = new byte[1024];

					while ((count = input.read(data)) > 0) {
						// the user pressed cancel: drop the partial download
						if (mProgressDialog.isShowing() == false) {
							output.close();
							input.close();
							conexion.disconnect();
							savedFile.delete();
							return null;
						}
						output.write(data, 0, count);
						total += count;
						// The cast applies to total before the division, so after 5120 bytes in
						// total the loop publishes "5".
						publishProgress("" + (int) (total) / 1024);
						Log.e("TAG", "total" + total + "len1" + count);

					}
					Log.e("TAG", "done");
					input.close();
					conexion.disconnect();
					output.close();
					upgradeFilePath = savedFile.getAbsolutePath();
					cordova.getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Log.i(TAG, "MESSAGE_DOWNLOAD_OK");
							Log.i(TAG, upgradeFilePath);
							// The path is passed as a single-quoted JavaScript string to a
							// function the page must define.
							webView.loadUrl("javascript: uploadFilePath( '" + upgradeFilePath + "' )");
						}
					});
					return null;
				} else {
					// Reached only when upgradeURL is null; the method then returns null, and
					// onPostExecute also dismisses the dialog if it is still showing.
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					errorDialogShow("文件路径异常，请稍后重试");
				}
			} catch (Exception e) {
				Log.e("TAG", "error");
				e.printStackTrace();
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				errorDialogShow("网络连接异常，请稍后重试");
			}

			return null;
		}

		protected void onProgressUpdate(String... progress) {
			// Each value is the KB count sent by publishProgress, parsed back from its string
			// form.
			mProgressDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String unused) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}

	}

	/**
	 * Builds a cancelable alert on the UI thread; both its button and cancelling it send OK with
	 * 0, so the callback gets the same result either way.
	 */
	public synchronized void errorDialogShow(final String msg) {
		Runnable runnable = new Runnable() {

			@Override
			public void run() {

				AlertDialog.Builder dlg = new AlertDialog.Builder(cordova.getActivity());
				dlg.setMessage(msg);
				dlg.setTitle(null);
				dlg.setCancelable(true);

				dlg.setPositiveButton(cordova.getActivity().getString(R.string.dialog_button_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, 0));
							}
						});
				dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, 0));
					}
				});
				dlg.create();
				dlg.show();
			}
		};

		cordova.getActivity().runOnUiThread(runnable);
	}

	/**
	 * Opens the file at updatePath through a view intent built from a file URI, in a new task.
	 */
	public void startUpdateClient(String updatePath) {
		File uriFile = new File(updatePath);
		Uri uriPath = Uri.fromFile(uriFile);
		Intent i = new Intent(Intent.ACTION_VIEW, uriPath);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		cordova.getActivity().startActivity(i);
	}

	final DialogInterface.OnClickListener closeDialogListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Log.e("TAG", "cancel");
		}
	};
}
