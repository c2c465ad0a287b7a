/*
 * Keeps two on-disk picture caches, small head icons and larger images, each a directory plus a
 * Vector of Entry records kept roughly oldest first. The first getInstance call builds the
 * directories, reads existing files into the lists, may lower the size limits when little storage
 * is free, and starts one trim thread per cache. addBitmapToDiskCache copies a file in, appends
 * its Entry and subtracts its size from the remaining budget. Once that budget goes negative it
 * starts a trim thread, unless that cache's flag says one is already running. A trim first drops
 * entries beyond the count limit. If the directory is still over its byte limit, it deletes
 * entries larger than 500 KB and older than three days, then the oldest entries until more than a
 * tenth of the limit has been freed.
 */
package com.torvivex.client.util;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.torvivex.client.manager.FileManager;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * @Description 本地图片缓存管理
 * 
 */
public class DiskCacheManager implements Closeable {
	final static boolean TAG = false;

	/**
	 * Not final, because the constructor lowers it when free space is short.
	 */
	long HEADICON_CACHE_MAX_SIZE = 100 * 1024 * 1024; // 小图缓存最大100M
	final int HEADICON_CACHE_MAX_COUNT = 1000; // 小图缓存最大个数
	
	long PIC_CACHE_MAX_SIZE = 200 * 1024 * 1024; // 图片缓存最大200M
	/**
	 * Bytes (512000). Used with the age test in the first size-trimming pass.
	 */
	final long MAX_IMAGE_SIZE = 500 * 1024; // 最大图片差不多是500k，超过就是大杀器了
	final int PIC_CACHE_MAX_COUNT = 1000; // 图片缓存最大个数
	/**
	 * Days. The comparison is strict, so an entry must be at least four whole days older than
	 * curDate.
	 */
	final int MAX_GREATER_THEN = 3; // 超过3天的，删除

	/**
	 * These type codes pick which cache addBitmapToDiskCache records into.
	 */
	public static final int TYPE_HEADICON = 0x00;
	public static final int TYPE_IMAGE = 0x01;

	String HEADICON_FILE_NAME = null;
	String IMAGE_FILE_NAME = null;

	/**
	 * Index 0 is treated as the oldest entry: count trimming removes from there and size trimming
	 * scans from there.
	 */
	Vector<Entry> mPicCacheEnties = new Vector<Entry>();
	Vector<Entry> mHeadIconCacheEnties = new Vector<Entry>();

	static DiskCacheManager _instance = null;

	/**
	 * Remaining bytes before each limit is reached. The trim passes recompute it from the real
	 * directory size, and each add decrements it. Both start at 0 until the first trim runs.
	 */
	long mHeadIconUsableSize = 0;
	long mImageUsableSize = 0;

	/**
	 * True while a trim thread for that cache is running. It is set before start() and cleared at
	 * the end of run().
	 */
	Boolean mIsClearHeadIconCache = false;
	Boolean mIsClearImageCache = false;

	/**
	 * Whole days since the epoch (UTC), fixed when the singleton is created.
	 */
	long curDate;

	class Entry {
		String name;
		/**
		 * Minutes since the epoch, from lastModified.
		 */
		long time; /* mintues */
		long size; /* 包括文件夹的总大小 */
	}

	// 创建缓存目录，读取已有缓存，并按剩余空间调整缓存上限
	private DiskCacheManager() {
		curDate = System.currentTimeMillis() / 1000 / 60 / 60 / 24;
		// Without mounted external storage the directory names stay null, so the trim threads and
		// size checks do nothing.
		if (existSDCard()) {
			HEADICON_FILE_NAME = FileManager.getTorvivexSDDirPath("/pic/headicon");
			IMAGE_FILE_NAME = FileManager.getTorvivexSDDirPath("/pic/image");

			File headIconFile = new File(HEADICON_FILE_NAME);
			if (!headIconFile.exists()) {
				headIconFile.mkdirs();
			}

			File imageFile = new File(IMAGE_FILE_NAME);
			if (!imageFile.exists()) {
				imageFile.mkdirs();
			}

			readHeadIconCache(headIconFile);
			readImageCache(imageFile);

			// 计算容量
			File sd = Environment.getExternalStorageDirectory();
			// Free space in whole megabytes.
			long freeSize = getUsableSpace(sd) / 1024 / 1024;

			// free size < 400M
			if (freeSize < 400) {
				// Example: 300 MB free gives a 30 MB head-icon limit and a 60 MB image limit.
				HEADICON_CACHE_MAX_SIZE = freeSize / 10 * 1024 * 1024;
				PIC_CACHE_MAX_SIZE = freeSize / 5 * 1024 * 1024;
			}
			
			// Trims start at once so files left from earlier runs are checked against the limits
			// and the usable sizes get real values.
			synchronized (mIsClearHeadIconCache) {
				mIsClearHeadIconCache = true;
				new ClearHeadIconCacheThread().start();
			}

			synchronized (mIsClearImageCache) {
				mIsClearImageCache = true;
				new ClearImageCacheThread().start();
			}
		}
	}

	@Override
	public void close() throws IOException {
		// Only the in-memory lists are emptied. The cached files stay on disk.
		mPicCacheEnties.clear();
		mHeadIconCacheEnties.clear();
	}

	/**
	 * The first call does the directory scan and starts both trim threads.
	 */
	public static DiskCacheManager getInstance() {
		if (null == _instance) {
			_instance = new DiskCacheManager();
		}
		return _instance;
	}

	// 枚举出历史缓存图片,方便删除
	private void readHeadIconCache(File path) {
		if (path.exists() && path.isDirectory()) {
			File[] childs = path.listFiles();
			int len = 0;
			if (null != childs) {
				len = childs.length;
			}
			if (0 == len) {
				return;
			} else {
				// listFiles gives no set order. Only the first and last files are compared to
				// choose a direction so the list runs oldest first; files in between are not
				// sorted.
				if (childs[0].lastModified() > childs[len - 1].lastModified()) {
					for (int i = len - 1; i >= 0; i--) {
						File child = childs[i];
						mHeadIconCacheEnties.add(createEntry(child));
					}
				} else {
					for (int i = 0; i < len; i++) {
						File child = childs[i];
						mHeadIconCacheEnties.add(createEntry(child));
					}
				}
			}
		}
	}

	// 枚举出历史缓存图片,方便删除
	private void readImageCache(File path) {
		if (path.exists() && path.isDirectory()) {
			File[] childs = path.listFiles();
			int len = 0;
			if (null != childs) {
				len = childs.length;
			}
			if (0 == len) {
				return;
			} else {
				// Same ordering step as for the head-icon list.
				if (childs[0].lastModified() > childs[len - 1].lastModified()) {
					for (int i = len - 1; i >= 0; i--) {
						File child = childs[i];
						mPicCacheEnties.add(createEntry(child));
					}
				} else {
					for (int i = 0; i < len; i++) {
						File child = childs[i];
						mPicCacheEnties.add(createEntry(child));
					}
				}
			}
		}
	}

	private Entry createEntry(File file) {
		Entry item = new Entry();
		item.name = file.getAbsolutePath();
		item.time = file.lastModified() / 1000 / 60;
		// Recursive total, so a directory counts as the sum of its files.
		item.size = getTotailSize(file);
		return item;
	}

	public boolean addBitmapToDiskCache(String sourceName, String fileName) {
		// Files added without a type go to the image cache.
		return addBitmapToDiskCache(sourceName, fileName, TYPE_IMAGE);
	}

	public boolean addBitmapToDiskCache(String sourceName, String fileName, int type) {
		
		// If the copy fails, nothing is recorded and no budget changes.
		boolean b = FileUtil.copy(sourceName, fileName);
		if (!b) {
			return false;
		}
		long time = System.currentTimeMillis();
		File file = new File(fileName);
		Entry entry = createEntry(file);
		long size = entry.size;
		// A type other than the two constants still copies the file and returns true, but records
		// no entry.
		switch (type) {
		case TYPE_HEADICON:
			mHeadIconCacheEnties.add(entry);
			// Example: 1000 bytes left and a 3000-byte file gives -2000, which starts a trim.
			mHeadIconUsableSize -= size;
			synchronized (mIsClearHeadIconCache) {
				if (mHeadIconUsableSize < 0 && !mIsClearHeadIconCache) {
					mIsClearHeadIconCache = true;
					new ClearHeadIconCacheThread().start();
				}
			}
			break;

		case TYPE_IMAGE:
			mPicCacheEnties.add(entry);
			mImageUsableSize -= size;
			
			synchronized (mIsClearImageCache) {
				if (mImageUsableSize < 0 && !mIsClearImageCache) {
					mIsClearImageCache = true;
					new ClearImageCacheThread().start();
				}
			}
			break;
		}
		return true;
	}

	class ClearHeadIconCacheThread extends Thread {
		public void run() {
			if (null != HEADICON_FILE_NAME) {
				checkHeadIconCache(new File(HEADICON_FILE_NAME));
			}
			// Clearing the flag lets the next add that overruns the budget start a new trim.
			mIsClearHeadIconCache = false;
		}
	};

	class ClearImageCacheThread extends Thread {
		public void run() {
			if (null != IMAGE_FILE_NAME) {
				checkImageCache(new File(IMAGE_FILE_NAME));
			}
			mIsClearImageCache = false;
		}
	};

	private void checkHeadIconCache(File file) {
		// The count pass runs first, so the size pass sees the shorter list.
		checkHeadIconCount();
		checkHeadIconSize(file);
	}

	private void checkImageCache(File file) {
		checkImageCount();
		checkImageSize(file);
	}

	private void checkHeadIconCount() {
		int count = mHeadIconCacheEnties.size();

		// A negative or zero difference skips the loop. 1005 entries remove the five at index 0.
		int more = count - HEADICON_CACHE_MAX_COUNT;
		for (int i = 0; i < more; ++i) {
			Entry e = mHeadIconCacheEnties.remove(0);
			File deleFile = new File(e.name);
			if (deleFile.exists()) {
				deletFile(deleFile);
			}
		}
	}

	private void checkHeadIconSize(File path) {
		if (path.exists()) {
			long deleteTotailSize = 0; // 删除的图片
			long totailSize = getTotailSize(path);
			mHeadIconUsableSize = HEADICON_CACHE_MAX_SIZE - totailSize;
			if (totailSize > HEADICON_CACHE_MAX_SIZE) {
				int len = mHeadIconCacheEnties.size();
				for (int i = 0; i < len; ++i) {
					// Removals shrink the list during the scan. This guard ends the whole method,
					// so the oldest-first pass below is skipped in that case.
					if (i >= mHeadIconCacheEnties.size()) {
						return;
					}
					Entry e = mHeadIconCacheEnties.get(i);
					if (isGreaterThen500K(e) && isBeforeSomeDays(e)) {
						mHeadIconCacheEnties.remove(e);
						File deleFile = new File(e.name);
						if (deleFile.exists()) {
							deleteTotailSize += e.size;
							deletFile(deleFile);
						}
					}
				}

				// The directory is measured again after the big-and-old deletions.
				totailSize = getTotailSize(path);
				if (totailSize > HEADICON_CACHE_MAX_SIZE - deleteTotailSize) {
					// 删除历史最老的
					len = mHeadIconCacheEnties.size();
					for (int i = 0; i < len; ++i) {
						if (i >= mHeadIconCacheEnties.size()) {
							break;
						}
						Entry e = mHeadIconCacheEnties.get(i);
						// Deletion stops once more than a tenth of the limit is freed; with 100 MB
						// that is just over 10 MB. If the list runs out first, the usable size
						// keeps the value from before trimming.
						if (deleteTotailSize > HEADICON_CACHE_MAX_SIZE / 10) {
							mHeadIconUsableSize = HEADICON_CACHE_MAX_SIZE - totailSize + deleteTotailSize;
							return; // 直接返回
						}
						mHeadIconCacheEnties.remove(e);
						File deleFile = new File(e.name);
						if (deleFile.exists()) {
							deletFile(deleFile);
							deleteTotailSize += e.size;
						}
					}
				}
			}
		}
	}

	/**
	 * Same count rule as checkHeadIconCount, for the image list.
	 */
	private void checkImageCount() {
		int count = mPicCacheEnties.size();

		int more = count - PIC_CACHE_MAX_COUNT;
		for (int i = 0; i < more; ++i) {
			Entry e = mPicCacheEnties.remove(0);
			File deleFile = new File(e.name);
			if (deleFile.exists()) {
				deletFile(deleFile);
			}
		}
	}

	/**
	 * Same two-pass trimming as checkHeadIconSize, using the image limit and list.
	 */
	private void checkImageSize(File path) {
		if (path.exists()) {
			long deleteTotailSize = 0; // 删除的图片
			long totailSize = getTotailSize(path);
			mImageUsableSize = PIC_CACHE_MAX_SIZE - totailSize;
			if (totailSize > PIC_CACHE_MAX_SIZE) {
				int len = mPicCacheEnties.size();
				for (int i = 0; i < len; ++i) {
					if (i >= mPicCacheEnties.size()) {
						return;
					}
					Entry e = mPicCacheEnties.get(i);
					if (isGreaterThen500K(e) && isBeforeSomeDays(e)) {
						mPicCacheEnties.remove(e);
						File deleFile = new File(e.name);
						if (deleFile.exists()) {
							deleteTotailSize += e.size;
							deletFile(deleFile);
						}
					}
				}

				totailSize = getTotailSize(path);
				if (totailSize > PIC_CACHE_MAX_SIZE - deleteTotailSize) {

					// 删除历史最老的
					len = mPicCacheEnties.size();
					for (int i = 0; i < len; ++i) {
						if (i >= mPicCacheEnties.size()) {
							break;
						}
						Entry e = mPicCacheEnties.get(i);
						if (deleteTotailSize > PIC_CACHE_MAX_SIZE / 10) {
							mImageUsableSize = PIC_CACHE_MAX_SIZE - totailSize + deleteTotailSize;
							return; // 直接返回
						}

						mPicCacheEnties.remove(e);
						File deleFile = new File(e.name);
						if (deleFile.exists()) {
							deletFile(deleFile);
							deleteTotailSize += e.size;
						}
					}
				}
			}
		}
	}

	private boolean isBeforeSomeDays(Entry entry) {
		// Minutes to whole days, to compare with curDate. A file changed five days ago gives 5 >
		// 3.
		long time = entry.time / 60 / 24;
		long between = curDate - time;
		return between > MAX_GREATER_THEN;
	}

	private boolean isGreaterThen500K(Entry entry) {
		return entry.size > MAX_IMAGE_SIZE;
	}

	private boolean deletFile(File file) {
		boolean b = true;
		if (file.isDirectory()) {
			File[] childs = file.listFiles();
			if (null == childs || 0 == childs.length) {
				b = file.delete();
				return b;
			} else {
				for (File child : childs) {
					// deletFile(child) is called first, so the remaining children are still
					// deleted after one fails. For a directory with children, only the children
					// are removed.
					if (deletFile(child) && b) {
						b = true;
					} else {
						b = false;
					}
				}
				return b;
			}
		} else {
			b = file.delete();
			return b;
		}
	}

	private boolean existSDCard() {
		// MEDIA_MOUNTED means the storage is mounted for reading and writing.
		return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
	}

	@SuppressLint("NewApi")
	public static long getUsableSpace(File path) {
		// On releases after Gingerbread File.getUsableSpace is used; otherwise StatFs available
		// blocks times block size. The long casts keep the product from overflowing int.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			return path.getUsableSpace();
		}
		StatFs stats = new StatFs(path.getPath());
		return (long) stats.getBlockSize() * (long) stats.getAvailableBlocks();
	}

	/**
	 * Sums file lengths recursively; directories themselves add nothing.
	 */
	public static long getTotailSize(File path) {
		if (path.isDirectory()) {
			File[] childs = path.listFiles();
			long size = 0;
			for (File child : childs) {
				size += getTotailSize(child);
			}
			return size;
		} else {
			long size = 0;
			size += path.length();
			return size;
		}
	}
}
