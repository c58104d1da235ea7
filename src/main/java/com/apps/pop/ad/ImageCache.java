/*
 * A two-level bitmap cache keyed by CacheEntry. In memory, a soft-reference map holds up to
 * maxSize entries; behind it are image files under imageDir and, failing those, downloads from the
 * entry's URL. A priority queue ordered by timestamp tracks use, so the entry with the smallest
 * timestamp is evicted first. Bitmaps that decode successfully from disk or network are put in
 * memory, and getFromMemory refreshes an entry's position in the order.
 */
package com.apps.pop.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;

public class ImageCache {

	/**
	 * This field is static, so each new instance overwrites the directory for every instance.
	 */
	private static String cacheDir;

	private int maxSize = 10;

	/**
	 * Maps each CacheEntry to a SoftReference holding its Bitmap, so under memory pressure the
	 * bitmaps can be cleared while the keys remain.
	 */
	private ConcurrentHashMap softCache = null;

	private PriorityBlockingQueue accessQueue = null;	

	public String imageDir = "";

	public ImageCache(int maxSize,Context context) {
		this.maxSize = maxSize;
		softCache = new ConcurrentHashMap(maxSize);

		// maxSize is only the initial capacity, since the queue itself is unbounded; putInCache
		// enforces the size cap.
		accessQueue = new PriorityBlockingQueue(maxSize,
				new TimestampComparator(this));
		
		// Use the app cache dir when external storage is not writable
		cacheDir = Environment.getExternalStorageDirectory().getPath();
		if (!isExternalStorageMounted())
			cacheDir = context.getCacheDir().getPath();
		imageDir = cacheDir + "/imagecache/";
	}

	/**
	 * Evicts only to make room for a new entry; refreshing one already cached drops nothing.
	 */
	private void putInCache(CacheEntry entry, Bitmap bitmap) {
		// Evict the least recently used entry when full
		if (entry != null && !softCache.containsKey(entry) && accessQueue.size() >= maxSize) {
			// poll takes the head, which is the oldest timestamp. For example, with maxSize 20 and
			// 20 entries cached, adding a 21st first evicts that head.
			CacheEntry temp = (CacheEntry) accessQueue.poll();			
			softCache.remove(temp);
		}
		if (entry == null)
			return;
		if (!softCache.containsKey(entry)) {
			accessQueue.offer(entry);			
			softCache.put(entry, new SoftReference(bitmap));
		} else {			
			// Removes the stored equal entry and offers the passed one with the current time, so
			// the new timestamp places it last in eviction order.
			for (CacheEntry myEntry : (PriorityBlockingQueue<CacheEntry>) accessQueue) {
				if (myEntry.equals(entry)) {
					accessQueue.remove(myEntry);
					entry.setTimestamp(System.currentTimeMillis());
					accessQueue.offer(entry);
				}
			}
		}
	}

	/**
	 * Reads the stream to its end in 1024-byte chunks and returns every byte. A null stream gives
	 * null, a read error is logged and also gives null, and a non-null stream is always closed.
	 */
	public static byte[] readBytes(InputStream inputStream) throws IOException {
		ByteArrayOutputStream byteBuffer = null;
		byte[] result = null;
		try {
			if (inputStream != null) {
				byteBuffer = new ByteArrayOutputStream();
				int bufferSize = 1024;
				byte[] buffer = new byte[bufferSize];
				while (true) {
					int len = inputStream.read(buffer);
					if (len == -1) {
						break;
					}
					byteBuffer.write(buffer, 0, len);
				}
				result = byteBuffer.toByteArray();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null)
				inputStream.close();
			if (byteBuffer != null)
				byteBuffer.close();
		}
		return result;
	}

	/**
	 * A missing file, unreadable data or a failed decode all result in null.
	 */
	public Bitmap loadFromDisk(CacheEntry entry) {
		Bitmap bitmap = null;
		FileInputStream in = null;
		try {
			String key = entry.getKey();
			String nkey = key.substring(key.lastIndexOf("/") + 1);
			File f = new File(imageDir + nkey + "_img");
			if (!f.exists())
				return bitmap;
			in = new FileInputStream(f);
			byte[] data = ImageCache.readBytes(in);
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (bitmap != null)
				putInCache(entry, bitmap);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	public boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		// Writable external storage reports MEDIA_MOUNTED, whereas a read-only mount reports
		// MEDIA_MOUNTED_READ_ONLY and gives false.
		return state.equals(Environment.MEDIA_MOUNTED)
				&& !state.equals(Environment.MEDIA_MOUNTED_READ_ONLY);
	}

	/**
	 * Treats the key as a URL and decodes the downloaded bytes. Every failure, a malformed URL
	 * included, is swallowed and gives null, and nothing is written to disk here.
	 */
	public Bitmap loadFromNetwork(CacheEntry entry) {
		Bitmap bitmap = null;

		URL url = null;
		InputStream in = null;
		byte[] buff = null;
		try {
			url = new URL(entry.getKey());
			// getContent makes a request of its own before the connection below downloads the
			// bytes.
			if (url != null && url.getContent() != null) {
				URLConnection conn = url.openConnection();
				// Sets a 15-second connect timeout; no read timeout is set.
				conn.setConnectTimeout(15000);
				conn.connect();
				in = conn.getInputStream();
				buff = ImageCache.readBytes(in);
				bitmap = BitmapFactory.decodeByteArray(buff, 0, buff.length);
				if (buff!=null && bitmap != null)
					putInCache(entry, bitmap);
			}
		} catch (MalformedURLException e) {
			
		} catch (IOException e) {
			
		} catch (Exception e) {
			
		} finally {

			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					
				}
			}
		}

		return bitmap;
	}

	/**
	 * Returns the cached bitmap and refreshes its timestamp. If the soft reference has been
	 * cleared, the entry is removed from both the map and the queue and null is returned, so the
	 * caller has to load it again.
	 */
	public Bitmap getFromMemory(CacheEntry entry) {
		SoftReference ref = (SoftReference) softCache.get(entry);
		if (ref != null) {
			Bitmap bitmap = (Bitmap) ref.get();
			if (bitmap != null) {
				putInCache(entry, bitmap);
				return bitmap;
			} else {
				softCache.remove(entry);
				accessQueue.remove(entry);
			}
		}
		return null;
	}
}
