/*
 * Does the actual fetching, decoding and caching of images for the loader. A download streams the
 * response into a temporary file named from the URL's MD5 hash, records its size, renames it into
 * place and decodes it; reads go first to a map of soft references and then, only when file
 * caching is switched on, to that file. A file is decoded only when its length equals the size
 * recorded for its URL, so a file with no recorded size is not used. Decoding reads the image
 * bounds first and picks an integer subsample factor so the bitmap stays near the requested size.
 */
package com.altavel.adsdk.imagecache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Log;

import com.altavel.adsdk.utils.SDKLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class LoaderImpl {
	private Map<String, SoftReference<Bitmap>> imageCache;
	/**
	 * False by default, so getBitmapFromMemory consults only the memory map until
	 * setCache2File(true) is called.
	 */
	private boolean cache2FileFlag = false;
	private String cachedDir;
	private Map<String, Long> filesizeCache;

	public LoaderImpl(Map<String, SoftReference<Bitmap>> image,
			Map<String, Long> filesize) {
		this.imageCache = image;
		this.filesizeCache = filesize;
	}

	public void setCache2File(boolean flag) {
		this.cache2FileFlag = flag;
	}

	public void setCachedDir(String cacheDir) {
		this.cachedDir = cacheDir;
	}

	/**
	 * 从URL中获取图片二进制数据，保存到指定文件夹中<br/>
	 * 保存位置 cachedDir<br/>
	 * 文件命名规则 getMD5Str(url) <br/>
	 */
	public Bitmap getBitmapFromUrl(String url, boolean cache2Memory,
								   int width, int height) {
		Bitmap bitmap = null;
		InputStream i = null;
		FileOutputStream f = null;
		HttpURLConnection conn = null;
		String fileName = null;
		String filePath = null;
		File deleteFile = null;

		// Only IOException is caught below, turning a bad URL, a timeout or a failed write into a
		// null result; the RuntimeException thrown for a null stream is not caught and reaches the
		// caller.
		try {
			URL u = new URL(url);
			SDKLog.e(getClass().getName(), "lpic_网络请求时保存到本地fileName:"
					+ getMD5Str(url));
			conn = (HttpURLConnection) u.openConnection();
			conn.setConnectTimeout(25000);//此连接时超时时间
			conn.setReadTimeout(25000);//读取超时时间
			SDKLog.e(getClass().getName(), "lpic_ conn.getContentLength()网络请求时获取到文件的大小:" + conn.getContentLength());

			i = conn.getInputStream();
			if (i == null) {
				throw new RuntimeException("stream is null");
			}

			byte[] buf;
			int byteread = 0;

			fileName = getMD5Str(url);
			filePath = cachedDir;

			File desFileDir = new File(filePath);
			if (!desFileDir.exists()) {
				new File(filePath).mkdirs();

			}
			// Writing under a .tmp name first means the final name is only created by the rename
			// after the whole body has been read, so a partly written body is not found under the
			// final name.
			f = new FileOutputStream(filePath + "/" + fileName + ".tmp");

			buf = new byte[1024];
			while ((byteread = i.read(buf)) != -1) {
				f.write(buf, 0, byteread);
			}

			// The channel size is the number of bytes written, i.e. the whole body; it is recorded
			// before the rename so the size check in getBitmapFromFile passes for this file.
			long file_size = f.getChannel().size();
			filesizeCache.put(url, file_size);
			SDKLog.e(getClass().getName(), "lpic_网络缓存到本地getChannel:"
					+ file_size);

			deleteFile = new File(filePath + "/" + fileName + ".tmp");
			if (file_size > 0) {
				if (deleteFile.exists()) {
					// 生成新的文件对象
					File file_obj = new File(filePath + "/" + fileName);
					deleteFile.renameTo(file_obj);
					SDKLog.e(getClass().getName(), "lpic_网络缓存到本地成功:" + file_size);
					// Decodes from the renamed file rather than from the downloaded bytes, which
					// goes through the size check just recorded.
					bitmap = getBitmapFromFile(url, width, height);
					if (cache2Memory) {
						imageCache.put(url, new SoftReference<Bitmap>(bitmap));
					}
				}
			} else {
				if (deleteFile.exists()) {
					deleteFile.delete();
				}
			}

			i.close();
			f.close();

		} catch (IOException e) {
			e.printStackTrace();
			if (deleteFile != null) {
				if (deleteFile.exists()) {
					deleteFile.delete();
				}
			}
			return null;

		} finally {
			if (bitmap != null) {
				System.gc();
			}
			if (conn != null) {
				conn.disconnect();
			}
			try {
				if (i != null) {
					i.close();
				}
				if (f != null) {
					f.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * 此方法只应该从文件中读取
	 */
	public byte[] InputStreamToByte(InputStream in) throws IOException {

		ByteArrayOutputStream bytestream = new ByteArrayOutputStream();

		int ch;

		// Reads one byte at a time until end of stream and does not close the input; the caller
		// owns it.
		while ((ch = in.read()) != -1) {

			bytestream.write(ch);

		}

		byte imgdata[] = bytestream.toByteArray();

		bytestream.close();

		return imgdata;

	}

	public Bitmap loadBitmap(byte[] imgdata, int width, int height) {
		final BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(imgdata, 0, imgdata.length, opt);
		int w = opt.outWidth; // 得到图片的宽，高
		int h = opt.outHeight;
		
		// The smaller of the two limits becomes the target width and the target height follows the
		// image's aspect ratio; e.g. limits 540 by 960 and a 2000 by 1000 image give a 540 by 270
		// target.
		int view_w = width > height ? height : width;
		// 按图片宽高比计算显示高度
		int view_h = Math.round(view_w / ((float) w / h));

		Log.e(getClass().getName(), "lpic view_w:" + view_w + "  view_h:"
				+ view_h);
		opt.inSampleSize = calculateInSampleSize(opt, view_w, view_h);
		Log.e(getClass().getName(), "lpic 缩放比:" + opt.inSampleSize);

		opt.inJustDecodeBounds = false;// 记住要改回false
		Bitmap bitmap = BitmapFactory.decodeByteArray(imgdata, 0,
				imgdata.length, opt);

		return bitmap;
	}

	public Bitmap decodeSampledBitmapFromResource(InputStream in, int reqWidth,
			int reqHeight) {

		// 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, new Rect(0, 0, 0, 0), options);

		// 调用上面定义的方法计算inSampleSize值
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);

		// 使用获取到的inSampleSize值再次解析图片
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeStream(in, new Rect(0, 0, 0, 0), options);
	}

	/**
	 * Starts from the rounded smaller of the two size ratios, then keeps raising it while the
	 * subsampled pixel count exceeds twice the target area. For a 2000 by 1000 image and a 540 by
	 * 270 target both ratios round to 4, and 2,000,000 / 16 = 125,000 is below the cap of 291,600,
	 * so 4 is returned and the bitmap decodes at about 500 by 250.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// 源图片的高度和宽度
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			// 计算出实际宽高和目标宽高的比率
			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
			// 一定都会大于等于目标的宽和高。
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

			final float totalPixels = width * height;

			// Anything more than 2x the requested pixels we'll sample down
			// further.
			final float totalReqPixelsCap = reqWidth * reqHeight * 2;

			// If a ratio rounded to 0, the float division gives infinity, so the loop lifts the
			// factor to at least 1.
			while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
				inSampleSize++;
			}
		}
		return inSampleSize;
	}

	public Bitmap getBitmapFromMemory(String url, int width, int height) {
		Bitmap bitmap = null;
		SDKLog.e(getClass().getName(),
				"lpic imageCache.size:" + imageCache.size());
		// containsKey and get are separate calls, so the lookup is repeated under the map's own
		// lock, and a null reference falls through to the file cache.
		if (imageCache.containsKey(url)) {
			// 如果该图片之前已经下载过了，就直接返回结果。不管是不是null都返回

			synchronized (imageCache) {
				SoftReference<Bitmap> softReference = imageCache.get(url);
				if (softReference != null) {
					bitmap = softReference.get();
					return bitmap;
				}
			}

		}
		if (cache2FileFlag) {
			SDKLog.e(getClass().getName(), "lpic 外部缓存文件读取:" + getMD5Str(url));
			bitmap = getBitmapFromFile(url, width, height);
			if (bitmap != null) {
				// A bitmap read from file is put back into the memory map so the next lookup skips
				// the disk.
				imageCache.put(url, new SoftReference<Bitmap>(bitmap));
			}
		}
		return bitmap;
	}

	/**
	 * 外部缓存提供单独出来的方法
	 */
	Bitmap getBitmapFromFile(String url, int width, int height) {
		Bitmap bitmap = null;

		String fileName = getMD5Str(url);
		// getMD5Str returns null only when MD5 or UTF-8 is unavailable.
		if (fileName == null) {
			return null;
		}
		String filePath = cachedDir + "/" + fileName;

		FileInputStream fis;
		try {
			File f = new File(filePath);
			if (!f.exists()) {
				SDKLog.e(getClass().getName(),
						"lpic getBitmapFromFile-外部缓存文件不存在:" + f.getPath());
				return null;
			}

			fis = new FileInputStream(filePath);
			long file_size = fis.getChannel().size();

			SDKLog.e(getClass().getName(),
					"lpic getBitmapFromFile-getChannel().size()缓存文件的大小:"
							+ file_size);

			// 对比内存缓存中图片文件的大小，来决定是否重新解析图片

			if (!(filesizeCache.containsKey(url) && filesizeCache.get(url) == fis
					.getChannel().size())) {
				// 重新生成bitmap
				SDKLog.e(getClass().getName(), "lpic getBitmapFromFile-文件长度不一致");
			} else {
				// 从缓存文件中获取bitmap
				SDKLog.e(getClass().getName(),
						"lpic getBitmapFromFile-从外部文件缓存中获取bitmap");

				bitmap = loadBitmap(InputStreamToByte(fis), width, height);
			}

			fis.close();

		} catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
		}

		return bitmap;
	}

	/**
	 * Hashes the UTF-8 bytes of the string and writes each of the 16 digest bytes as two lowercase
	 * hex digits, padding single digits with 0 (byte 0x0A becomes 0a), then prefixes i_, giving a
	 * 34-character name.
	 */
	private String getMD5Str(String str) {
		MessageDigest messageDigest = null;

		try {
			messageDigest = MessageDigest.getInstance("MD5");

			messageDigest.reset();

			messageDigest.update(str.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			System.out.println("NoSuchAlgorithmException caught!");
			return null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}

		byte[] byteArray = messageDigest.digest();

		StringBuffer md5StrBuff = new StringBuffer();

		for (int i = 0; i < byteArray.length; i++) {
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
				md5StrBuff.append("0").append(
						Integer.toHexString(0xFF & byteArray[i]));
			else
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
		}
		SDKLog.e(getClass().getName(), "lpic url:" + str + "  MD5:i_"
				+ md5StrBuff.toString());
		return "i_" + md5StrBuff.toString();
	}
}
