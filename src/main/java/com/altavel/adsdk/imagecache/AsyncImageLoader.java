/*
 * Gives the app one shared image loader that answers from the in-memory and file caches first and
 * falls back to a background download. init must be called before setCache2File, setCachedDir or
 * downloadImage, because it builds the LoaderImpl those calls delegate to and hands it the two
 * static cache maps and the default cache directory. downloadImage keeps each URL in a set while
 * it is being fetched, so a second request for the same URL is dropped until the first finishes,
 * and results arrive through ImageCallback.
 */
package com.altavel.adsdk.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.Display;
import android.view.WindowManager;

import com.altavel.adsdk.utils.SDKLog;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public class AsyncImageLoader {
	// 写静态，使得在应用程序中的任何地方都能访问到缓存的数据
	private static Map<String, SoftReference<Bitmap>> sImageCache;// 图片的缓存
	/**
	 * Keyed by URL, holds the byte count written for each downloaded file; LoaderImpl only decodes
	 * a cached file whose length still equals this entry.
	 */
	private static Map<String, Long> filesizeCache;// 图片文件大小,用于比较判断文件是否完整
	// 正在下载的图片地址
	private Set<String> sDownloadingSet;

	private int show_width;
	private int show_height;
	private Context mContext;

	// 图片加载的具体实现类
	private LoaderImpl impl;

	private AsyncImageLoader() {

	}

	private static AsyncImageLoader instance;

	public static AsyncImageLoader getInstance() {
		if (instance == null) {
			synchronized (AsyncImageLoader.class) {
				if (instance == null) {
					instance = new AsyncImageLoader();
				}
			}
		}
		return instance;
	}

	/**
	 * The two cache maps are created only once and survive later init calls, while the in-progress
	 * set and the loader are rebuilt each time, which also resets any directory or file-cache flag
	 * set earlier.
	 */
	public AsyncImageLoader init(Context context) {
		this.mContext = context;
		sDownloadingSet = Collections.synchronizedSet(new HashSet<String>());
		if (sImageCache == null) {
			sImageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
		}
		if (filesizeCache == null) {
			filesizeCache = Collections.synchronizedMap(new HashMap<String, Long>());
		}

		// 获取屏幕大小,用来缩放图片
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		
	    Display display = wm.getDefaultDisplay();
	    // Half the display width and height become the size limit for decoding; for a 1080 by 1920
	    // screen this is 540 by 960.
	    show_width = display.getWidth()/2;
	    show_height = display.getHeight()/2;
		
		impl = new LoaderImpl(sImageCache, filesizeCache);

		String defaultDir = context.getCacheDir().getAbsolutePath();
		setCachedDir(defaultDir);

		return this;
	}

	/**
	 * 从内存中获取bitmap对象，不新建线程，不进行网络请求操作<br/>
	 * 
	 * @param lpic
	 *            图片的下载地址
	 * @return Bitmap对象
	 */
	public Bitmap getBitmapFromMemory(String lpic){
		if (impl == null) {
			return null;
		}
		return impl.getBitmapFromMemory(lpic, show_width,
				show_height);
	}

	public AsyncImageLoader setCache2File(boolean flag) {
		impl.setCache2File(flag);
		return this;
	}

	/**
	 * 设置外部缓存图片存放的地方。
	 */
	public AsyncImageLoader setCachedDir(String dir) {
		impl.setCachedDir(dir);
		return this;
	}

	public void downloadImage(final String url,
							  final ImageCallback callback) {
		downloadImage(url, true, callback);
	}

	private void downloadImage(final String url,
							   final boolean cache2Memory, final ImageCallback callback) {
		SDKLog.e("AsyncImageLoader", "lpic downloadImage");
		// 如果该图片正在下载，就不能重复下载
		if (!sDownloadingSet.add(url)) {
			SDKLog.e("AsyncImageLoader", "lpic ###该图片正在下载，不能重复下载！");
			return;
		}

		// 先查缓存
		Bitmap bitmap = impl.getBitmapFromMemory(url, show_width,
				show_height);

		if (bitmap != null) {
			SDKLog.e("AsyncImageLoader", "lpic 缓存或sd卡获取文件成功");
			// 缓存中存在,直接返回对象
			if (callback != null) {
				// A cache hit calls back synchronously on the caller's thread; a download calls
				// back later from onPostExecute on the main thread, possibly with a null bitmap.
				callback.onImageLoaded(bitmap, url);
			}
			sDownloadingSet.remove(url);
		} else {
			SDKLog.e("AsyncImageLoader", "lpic 从网络端下载图片");
			// 缓存中不存在，则新建线程获取网络数据
			AsyncTask<String, Void, Bitmap> downAsyncTask = new AsyncTask<String, Void, Bitmap>() {

				@Override
				protected Bitmap doInBackground(String... params) {
					// The URL was marked in progress by the check above. onPostExecute clears it
					// whether the result is a bitmap or null.

					// 如果网络上有图片，就直接返回对象，否则返回null
					SDKLog.e("AsyncImageLoader", "lpic 网络获取图片成功");
					return impl
							.getBitmapFromUrl(
									params[0],
									true, show_width,
									show_height);
				}

				@Override
				protected void onPostExecute(Bitmap bitmap) {
					super.onPostExecute(bitmap);

					if (callback != null) {
						callback.onImageLoaded(bitmap, url);
					}
					sDownloadingSet.remove(url);
				}
			};
			downAsyncTask.executeOnExecutor(Executors.newCachedThreadPool(),
					url);
		}
	}

	public interface ImageCallback {
		public void onImageLoaded(Bitmap bitmap, String imageUrl);
	}

	public void preLoadNextImage(final String nextUrl) {
		// With no callback, the only effect is that a successful download lands in the shared
		// memory cache for a later getBitmapFromMemory or downloadImage.
		downloadImage(nextUrl, null);
	}

}
