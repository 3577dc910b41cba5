/*
 * Copies a folder tree or single file from the app's packaged assets into a file-system path, or
 * reads one asset into memory. The public copyAssetFiles first walks the asset tree to sum the
 * bytes that will be written into sMaxCopySize, resets sCurCopySize, then walks it again to copy.
 * Each chunk written adds to sCurCopySize, so GetCurCopySize and GetMaxCopySize can be polled for
 * progress. In both walks an asset path whose listing is empty is treated as a file, and any other
 * path as a folder handled child by child.
 */
package com.Tq.CQ2ClientAndroid;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetHelper {
	
	/**
	 * Running byte count of the current copy, reset at the start of each public copyAssetFiles
	 * call and raised by copyAssetFile.
	 */
	private static long					sCurCopySize  = 0;
	/**
	 * Expected total for the current copy, taken from the size pass before copying begins.
	 */
	private static long					sMaxCopySize  = 0;
	
	public static long					GetMaxCopySize() { return sMaxCopySize; }
	public static long					GetCurCopySize() { return sCurCopySize; }
	
	public static byte[] getAssetFileData( Context ctx, String assetPath ) {
		byte[] buffer = null;
		  
		try {
			try ( InputStream is = ctx.getResources().getAssets().open( assetPath, AssetManager.ACCESS_STREAMING )) {
				// The buffer is sized from available(), and readFully then reads exactly that many
				// bytes; any IOException, including a failed open, yields null.
				int size = is.available();

				buffer = new byte[size];
				new DataInputStream( is ).readFully( buffer, 0, size );
				is.close();
			}
		} catch ( IOException e ) {
			BaseCode.LogMsg( "getAssetFileData: " + e );
			return null;
		}
		
		return buffer;
	}

	private static long getCopAssetFilesSize( AssetManager am, String fromAssetPath, String toPath, boolean overwrite ) {
		try {
			String[] list = am.list( fromAssetPath );
			if ( list.length == 0 ) {
				// This is a file; get its size.
				return getCopyAssetFileSize( am, fromAssetPath, toPath, overwrite );
			} else {
				// A separator is added only to non-empty prefixes, so listing the asset root ""
				// gives bare child names, e.g. "" + "data" gives "data" but "fonts" + "/" + "data"
				// gives "fonts/data".
				if (fromAssetPath.length() > 0) fromAssetPath += File.separator;
				if (toPath.length() > 0) toPath += File.separator;
				long sizeSum = 0;
				for (String file : list) {
					sizeSum += getCopAssetFilesSize( am, fromAssetPath + file, toPath + file, overwrite );
				}
				return sizeSum;
			}
		} catch (IOException e) {
			// A listing failure counts that whole subtree as 0 bytes.
			BaseCode.LogMsg( "copyAssetFiles 7: " + e );
			return 0;
		}
	}
	
	private static long getCopyAssetFileSize( AssetManager am, String fromAssetPath, String toPath, boolean overwrite ) {
		File outputFile = new File( toPath );
		// A file that will be kept adds 0, matching copyAssetFile's skip rule, so the total counts
		// only bytes that will be written.
		if (outputFile.isFile() && !overwrite) {
			return 0;
		}
		
		try {
			InputStream in = am.open( fromAssetPath, AssetManager.ACCESS_STREAMING );
			long size = 0;
			if (in != null) {
				// The asset's size is estimated by available() on a fresh stream.
				size = in.available();
			}
			in.close();
			return size;
		} catch (IOException e) {
			BaseCode.LogMsg( "copyAssetFile 6: " + e );
			BaseCode.logToHttp( "getCopyAssetFileSize:" + e );
			return 0;
		}
	}

	public static boolean copyAssetFiles( Context ctx, String fromAssetPath, String toPath, boolean overwrite ) {
		
		CQ2ClientActivity.Instance().showLoadView();
		
	    AssetManager am = ctx.getResources().getAssets();
	   	sCurCopySize = 0;
	   	// The size pass must run before the copy so the total is known while sCurCopySize grows.
	   	sMaxCopySize = getCopAssetFilesSize( am, fromAssetPath, toPath, overwrite );
	    boolean rv = copyAssetFiles( am, fromAssetPath, toPath, overwrite );
	    
	    CQ2ClientActivity.Instance().hideLoadView();
	    
	    return rv;
	}
	
	private static boolean copyAssetFiles( AssetManager am, String fromAssetPath, String toPath, boolean overwrite ) {
		try {
			String[] list = am.list(fromAssetPath);
			if (list.length == 0) {
				// This is a file; copy.
				return copyAssetFile( am, fromAssetPath, toPath, overwrite );
			} else {
				// This is a folder; recurse.
				File fileOrDirectory = new File( toPath );
				// If the target is not already a directory, whatever is there is removed first;
				// deleteFileOrDir returns true when nothing exists.
				if (!fileOrDirectory.isDirectory()) {
					if (!deleteFileOrDir( fileOrDirectory )) {
						BaseCode.LogMsg( "copyAssetFiles 2: Can not delete " + fileOrDirectory.getAbsolutePath() );
						return false;
					}
					if (!fileOrDirectory.mkdirs()) {
						BaseCode.LogMsg( "copyAssetFiles 3: Can not create " + fileOrDirectory.getAbsolutePath() );
						return false;
					}
				}
				
				// The trailing separator is added only if missing, so a path like "a/" does not
				// become "a//".
				if (fromAssetPath.length() > 0 && !fromAssetPath.endsWith(File.separator)) fromAssetPath += File.separator;
				if (toPath.length() > 0 && !toPath.endsWith(File.separator)) toPath += File.separator;
				boolean rv = true;
				for (String file : list) {
					// Using &= keeps copying the remaining children after a failure, and the
					// folder reports false if any child failed.
					rv &= copyAssetFiles( am, fromAssetPath + file, toPath + file, overwrite );
				}
				return rv;
			}
		} catch (IOException e) {
			BaseCode.LogMsg( "copyAssetFiles 1: " + e );
			return false;
		}
	}
	
	/**
	 * A false flag keeps any existing file, and a true flag always deletes and rewrites it.
	 */
	private static boolean copyAssetFile( AssetManager am, String fromAssetPath, String toPath, boolean overwrite ) {
		File outputFile = new File( toPath );
		if (outputFile.isFile() && !overwrite) {
			return true;
		}
		
		// Reached when overwrite is true or no regular file exists, so an existing file or
		// directory at the target is removed first.
		if (!deleteFileOrDir( outputFile )) {
			BaseCode.LogMsg( "copyAssetFile 4: Can not delete " + outputFile.getAbsolutePath() );
			return false;
		}
		
		try {
			try (
				InputStream in = am.open( fromAssetPath, AssetManager.ACCESS_STREAMING );
				// DataInputStream to read in bytes, and FileOutputStream to write them out.
				DataInputStream dis = new DataInputStream(in);
				FileOutputStream os = new FileOutputStream( outputFile );
				DataOutputStream dos = new DataOutputStream(os);) {
				// Now copy the data.
				if( in.available() > 0 ) {
					// Data moves in 1024-byte chunks, and each read count is added to the progress
					// counter, e.g. a 2500-byte asset adds 1024, 1024, then 452.
					byte[] buff = new byte[1024];
			        int read;
			        while( ( read = dis.read( buff, 0, 1024 ) ) != -1 ) {
			        	sCurCopySize += read;
			            dos.write( buff, 0, read );
			            dos.flush();
			        }
			        dis.close();
			        in.close();
			        dos.close();
			        os.close();
					return true;
				}
			}
		}
		catch (IOException e) {
			BaseCode.LogMsg( "copyAssetFile 5: " + e );
			BaseCode.logToHttp( "copyAssetFile" + e );
			return false;
		}
		// Reached when available() is 0; the empty output file already created stays and counts as
		// success.
		return true;
	}
	
	/**
	 * Deletes children before their directory; a missing target counts as success, and if any
	 * child fails the directory itself is not attempted.
	 */
	public static boolean deleteFileOrDir( File target ) {
		if (!target.exists()) return true;
		if (target.isFile()) return target.delete();
		
		boolean rv = true;
		File[] files = target.listFiles();
		// A null listing is treated as empty, and deletion of the directory is still tried.
		if (files != null) {
			for (File file : files) {
				rv &= deleteFileOrDir( file );
			}
		}
		if (!rv) return false;
		
		return target.delete();
	}

}
