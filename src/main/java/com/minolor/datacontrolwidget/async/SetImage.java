/*
 * Loads a drawable resource off the UI thread, then shows it in an ImageView with a fade in from
 * transparent. The constructor starts an AsyncTask on the serial executor. Its background step
 * resolves the resource id through the application context, and its UI-thread step passes the
 * result to setTransitionBitmapDrawable. The view is held only through a weak reference, so if it
 * has been collected before loading ends, nothing is shown.
 */
package com.minolor.datacontrolwidget.async;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

// Set image to ImageView faded in
public class SetImage {
	/**
	 * Passed to startTransition, so the fade from transparent to the image lasts half a second.
	 */
	public static final int FADE_IN_TIME = 500; // msec

	public SetImage(ImageView iView, int idRes) {
		if (iView != null) {
			SetImageTask task = new SetImageTask(iView);
			// A null view starts no task; on the serial executor, several loads run one after
			// another in the order they were submitted.
			task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, idRes);
		}
	}

	// Set ImageView drawable resources faded in.
	private class SetImageTask extends AsyncTask<Integer, Void, Drawable> {
		private WeakReference<ImageView> imageViewReference;
		private Context context;

		public SetImageTask(ImageView iView) {
			imageViewReference = new WeakReference<ImageView>(iView);
			context = iView.getContext().getApplicationContext();
		}

		@Override
		protected Drawable doInBackground(Integer... params) {
			Drawable drw = null;
			try {
				// Any exception while resolving the id leaves drw null, and onPostExecute then
				// leaves the view unchanged.
				drw = context.getResources().getDrawable(params[0]);
			} catch (Exception e) {
			}

			return drw;
		}

		// Once loaded, display the new image
		@Override
		protected void onPostExecute(Drawable drw) {
			if (imageViewReference != null) {
				ImageView iView = imageViewReference.get();
				if (iView != null) {
					if (drw != null) {
						setTransitionBitmapDrawable(iView, drw);
					}
				}
			}
		}
	}

	// Sets drawable on the ImageView with fade-in transition effect
	private void setTransitionBitmapDrawable(final ImageView iView, Drawable drw) {
		ColorDrawable colorDrawable = new ColorDrawable(
				Color.TRANSPARENT);
		// Layer 0 is transparent and layer 1 is the loaded image; startTransition cross-fades from
		// layer 0 to layer 1.
		TransitionDrawable transitionDrawable = new TransitionDrawable(
				new Drawable[] { colorDrawable, drw });
		iView.setImageDrawable(colorDrawable);
		iView.setImageDrawable(transitionDrawable);

		transitionDrawable.startTransition(FADE_IN_TIME);
	}
}
