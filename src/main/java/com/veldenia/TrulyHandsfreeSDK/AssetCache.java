package com.veldenia.TrulyHandsfreeSDK;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Extracts assets to the application's files directory. This allows
 * the native runtime to reference absolute file locations instead of
 * extracting assets from a zip archive.
 */
public class AssetCache {

	protected Context context;
	protected AssetManager assets;
	/**
	 * Static, so every instance shares the prefix of the most recently constructed one.
	 */
	public static String assetPrefix;

	public AssetCache(Context context, String assetPrefix) {
		this.context = context;
		AssetCache.assetPrefix = assetPrefix;
		this.assets = context.getAssets();
	}

	/**
	 * Cache an asset to the application's files directory
	 * @param assetName relative name of the asset (prefix is prepended internally)
	 * @return Absolute path to the extracted file.
	 */
	public String cacheAsset(String assetName) throws IOException {
		String assetPath = assetPrefix + assetName;
		File f = new File(context.getFilesDir(), assetPath);
		// Reuses a cached copy only if it is strictly newer than the APK file. After an app update
		// replaces the APK, assets are extracted again.
		if (f.exists() && f.isFile() && f.lastModified() > getApkLastModified()) {
			// Found already extracted asset
			return f.getAbsolutePath();
		} else {
			// Unpack file to internal storage
			InputStream is = assets.open(assetPath);
			try {
				// The prefixed asset path may contain folders, which must exist before the file is
				// opened.
				f.getParentFile().mkdirs();
				// Truncates any stale copy left from an older APK.
				FileOutputStream out = new FileOutputStream(f);
				boolean copied = false;
				try {
					copyStream(is,out);
					copied = true;
				} finally {
					try {
						out.close();
					} finally {
						if (!copied)
							f.delete();
					}
				}
			} finally {
				is.close();
			}
			return f.getAbsolutePath();
		}
	}

	private void copyStream(InputStream is, OutputStream out) throws IOException {
		// Copies in 2048-byte chunks. Only a negative read ends the loop; a zero-length read just
		// repeats.
		byte[] buf = new byte[2048];
		for (;;) {
			int bytesRead = is.read(buf);
			if (bytesRead < 0)
				break;
			out.write(buf, 0, bytesRead);
		}
	}

	private long getApkLastModified() {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
			return new File(ai.sourceDir).lastModified();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// The app's own package should always be found, so this is turned into an unchecked
			// exception.
			throw new RuntimeException("Could not determine this package name");
		}
	}


}
