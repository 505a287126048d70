package edu.milavia.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import edu.milavia.common.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

	private MemoryCache memoryCache	= new MemoryCache();
	private FileCache fileCache;
	/**
	 * Holds the latest URL requested for each view. Weak keys let views be collected. The map is
	 * synchronized because worker threads read it.
	 */
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private ExecutorService executorService;

	// Default Image size
	private int requiredSize;

	// Indicate given Image size
	private int width;
	private int height;
	
	private enum LoaderType {
		STUD, PROGRESS_BAR
	}
	
	/**
	 * Creates the object for image loader with default size
	 * @param context
	 * @param requiredSize
	 */
	public ImageLoader(Context context, int requiredSize) {
		init(context);
		// Only requiredSize is set here, so width and height stay 0 and decodeFile scales against
		// requiredSize.
		this.requiredSize = requiredSize;
	}

	/**
	 * Creates the object for image loader with different size
	 * @param context
	 * @param width
	 * @param height
	 */
	public ImageLoader(Context context, int width, int height) {
		// requiredSize stays 0 here. decodeFile uses width and height only when both are positive.
		init(context);
		this.width = width;
		this.height = height;
	}

	// Initialize the file cache and Executor service
	private void init(Context context) {
		fileCache = new FileCache(context);
		// At most five downloads run at once, and further requests wait in the queue.
		executorService = Executors.newFixedThreadPool(5);
	}

	/**
	 * Display image on the given image view
	 * @param url
	 * @param imageView
	 * @param studId
	 */
	public void displayImage(String url, ImageView imageView, int studId) {		
		// Recording the URL before anything else makes earlier queued loads for this view see a
		// mismatch and drop their result.
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			queuePhoto(url, imageView, studId);
			// The placeholder shows at once and is replaced only if the load finishes while this
			// view still maps to this URL.
			imageView.setImageResource(studId);
		}		
	}
	
	/**
	 * Display image on the given image view
	 * @param url
	 * @param imageView
	 * @param progressBar
	 */
	public void displayImage(String url, ImageView imageView, ProgressBar progressBar) {
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			progressBar.setVisibility(View.GONE);
			imageView.setImageBitmap(bitmap);
		} else {
			queuePhoto(url, imageView, progressBar);
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Get cache file based on image url
	 * @param url
	 */
	public File getCacheFile(String url){
		return fileCache.getFile(url);
	}
	
	// Store the image task to the submit queue
	private void queuePhoto(String url, ImageView imageView, int studId) {
		
		PhotoToLoad p = new PhotoToLoad(url, imageView);
		executorService.submit(new PhotosLoader(p, studId, LoaderType.STUD));
	}

	private void queuePhoto(String url, ImageView imageView, ProgressBar progressBar) {

		PhotoToLoad p = new PhotoToLoad(url, imageView);
		executorService.submit(new PhotosLoader(p, progressBar, LoaderType.PROGRESS_BAR));
	}

	/**
	 * Decide, the image view is reused or not
	 * @param photoToLoad
	 * @return
	 */
	private boolean imageViewReused(PhotoToLoad photoToLoad) {
		// Counts as reused when the view now maps to another URL or has no entry.
		String tag = imageViews.get(photoToLoad.imageView);
		if (tag == null || !tag.equals(photoToLoad.url)) {
			return true;
		}
		return false;
	}

	/**
	 * Clear memory cache and file cache
	 */
	public void clearCache() {
		memoryCache.clear();
		fileCache.clear();
	}
	
	/**
	 * Gets the requested image width
	 */
	public int getWidth() {
		return width;
	}
	
	/**
	 * Gets the requested image height
	 */
	public int getHeight() {
		return height;
	}

	// Downloads the media file based on Url and stores it in the file cache
	// If media file exists in the file cache then gets it from that location
	private Bitmap getBitmap(String url) {

		// The file cache is tried first. decodeFile returns null when the file does not exist yet.
		File f = fileCache.getFile(url);
		// Gets from location if available
		Bitmap bmp = decodeFile(f);
		if (bmp != null) {
			return bmp;
		}

		// Gets the media file from web server
		try {
			InputStream is;
			OutputStream os;
			HttpURLConnection cn;
			URL imageUrl = new URL(url);
			cn = (HttpURLConnection) imageUrl.openConnection();
			// Connect and read each time out after 30 seconds, and the failure then yields null.
			cn.setConnectTimeout(30000);
			cn.setReadTimeout(30000);
			cn.setInstanceFollowRedirects(true);
			is = cn.getInputStream();
			
			// Stores input stream to output stream for further use
			os = new FileOutputStream(f);
			// The download is written to the cache file and then decoded from it, so both paths
			// scale the same way.
			try {
				Utils.copyStream(is, os);
			} finally {
				os.close();
				is.close();
			}
			bmp = decodeFile(f);
			return bmp;
		
		} catch (Exception ex) {
			return null;
		}
	}

	// Decodes image and scales it to reduce memory consumption
	private Bitmap decodeFile(File f) {
		Bitmap bitmap = null;
		try {
			// Decodes image size
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true; // Reads only the dimensions of an image

			// With inJustDecodeBounds set, no bitmap is returned. Only outWidth and outHeight are
			// filled.
			FileInputStream stream = new FileInputStream(f);
			BitmapFactory.decodeStream(stream, null, opt);
			stream.close();
			int width_tmp = opt.outWidth;
			int height_tmp = opt.outHeight;

			int scale = 1;

			// Halves while both halves still reach the target. Example: 800x600 with target
			// 100x100 gives 400x300 (scale 2), then 200x150 (scale 4), and stops because 75 < 100.
			if (width > 0 && height > 0) {
				while (true) {
					if (width_tmp / 2 < width || height_tmp / 2 < height) {
						break;
					}
					width_tmp /= 2;
					height_tmp /= 2;
					scale *= 2;
				}
			} else { 
				while (true){
					if (width_tmp / 2 < requiredSize || height_tmp / 2 < requiredSize) {
						break;
					}
					width_tmp /= 2;
					height_tmp /= 2;
					scale *= 2;
				}
			}

			// Decodes with inSampleSize option
			BitmapFactory.Options opt1 = new BitmapFactory.Options();
			// A power-of-two sample size, so the decoded bitmap is about 1/scale of each side.
			opt1.inSampleSize = scale;
			stream = new FileInputStream(f);
			bitmap = BitmapFactory.decodeStream(stream, null, opt1);
			stream.close();
		} catch (IOException e) {
			// Not cached yet
		}

		return bitmap;
	}
	
	// Task for the queue
	private class PhotoToLoad {
		public String url;
		public ImageView imageView;

		public PhotoToLoad(String u, ImageView i) {
			url = u;
			imageView = i;
		}
	}

	// Runnable class for load image
	private class PhotosLoader implements Runnable {
		
		private PhotoToLoad photoToLoad;
		private int studId;
		private ProgressBar progressBar;
		private LoaderType type;
		
		PhotosLoader(PhotoToLoad photoToLoad, int studId, LoaderType type) {
			this.photoToLoad = photoToLoad;
			this.studId = studId;
			this.type= type;
		}		
		
		PhotosLoader(PhotoToLoad photoToLoad, ProgressBar progressBar, LoaderType type) {
			this.photoToLoad = photoToLoad;
			this.progressBar = progressBar;
			this.type= type;
		}
		
		@Override
		public void run() {
			// Process only if the image view is not reused
			if (imageViewReused(photoToLoad)){
				return;
			}
						
			Bitmap bmp = getBitmap(photoToLoad.url);
			memoryCache.put(photoToLoad.url, bmp);

			// Checked again because the view may have been bound to another URL during the
			// download.
			if (imageViewReused(photoToLoad)){
				return;
			}

			BitmapDisplayer bd = null;
			switch (type) {
				case STUD:
					bd = new BitmapDisplayer(bmp, photoToLoad, studId, type);
					break;
				case PROGRESS_BAR:
					bd = new BitmapDisplayer(bmp, photoToLoad, progressBar, type);
					break;
			}
			// Set the bitmap image on the image view using current activity
			Activity activity = (Activity) photoToLoad.imageView.getContext();
			activity.runOnUiThread(bd);
		}
	}

	/**
	 * Displayer class to display bitmap at the main UI thread
	 *
	 */
	private class BitmapDisplayer implements Runnable {
		
		private Bitmap bitmap;
		private PhotoToLoad photoToLoad;
		private int studId;
		private ProgressBar progressBar;
		private LoaderType type;
		
		public BitmapDisplayer(Bitmap b, PhotoToLoad p, int studId, LoaderType type) {
			bitmap = b;
			photoToLoad = p;
			this.studId = studId;
			this.type = type;
		}

		public BitmapDisplayer(Bitmap b, PhotoToLoad p, ProgressBar progressBar, LoaderType type) {
			bitmap = b;
			photoToLoad = p;
			this.progressBar = progressBar;
			this.type = type;
		}

		@Override
		public void run() {
			
			// Checked once more on the UI thread, since the view may be rebound between posting
			// and running.
			if (imageViewReused(photoToLoad)) {
				return;
			}

			switch (type) {
				case STUD:
					runStud();
					break;
				case PROGRESS_BAR:
					runProgressBar();
					break;
			}
	 	}

		private void runStud() {
			if (bitmap != null){
				photoToLoad.imageView.setImageBitmap(bitmap);
			} else {
				photoToLoad.imageView.setImageResource(studId);
			}
		}

		private void runProgressBar() {
			if (bitmap != null){
				progressBar.setVisibility(View.GONE);
				photoToLoad.imageView.setImageBitmap(bitmap);
			} else {
				// On failure the progress bar stays visible and the image view is left unchanged.
				progressBar.setVisibility(View.VISIBLE);
			}
		}
	}
}
