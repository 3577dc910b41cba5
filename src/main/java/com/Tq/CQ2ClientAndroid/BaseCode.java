/*
 * Logging and device-information helpers. LogMsg writes to the Android verbose log under a fixed
 * tag, while logToHttp starts a thread that builds a report of phone model, SDK, storage sizes,
 * app version and client configuration and POSTs it to a fixed error-log server. The network
 * checks query ConnectivityManager, and the storage sizes multiply StatFs block counts by block
 * size.
 */
package com.Tq.CQ2ClientAndroid;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.Tq.C3Engine.RelayNative;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class BaseCode {
	
    private final static String	    MY_LOG_TAG                      = "ConquerOnline";
	/**
	 * Endpoint that sendErrorLogToHttp posts every report to.
	 */
	private final static String 	mLogServerURL                   = "http://errlog.example/azzferrormsg/msg.php";

	public static void LogMsg( String msg )
	{
		Log.v( MY_LOG_TAG, msg );
	}
	
	/**
	 * Returns false when the context is null, the connectivity service is missing, or no network
	 * is active; otherwise whether the active network is available.
	 */
	public static boolean isNetworkConnected( Context context ) {
		
		if ( context != null ) {
			ConnectivityManager conn = ( ConnectivityManager ) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			
			if( conn != null ) {				
				NetworkInfo networkInfo = conn.getActiveNetworkInfo();
				if( networkInfo != null ) {
					return networkInfo.isAvailable() ;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Scans every network by its type name "WIFI" and returns true on the first one that is
	 * connected.
	 */
	public static boolean isWifiActive( Context context ) { 
		
		ConnectivityManager cm = ( ConnectivityManager )context.getApplicationContext().getSystemService( Context.CONNECTIVITY_SERVICE );
		
		if ( cm != null ) {
			NetworkInfo[] networkInfos = cm.getAllNetworkInfo();
			
			if ( networkInfos != null ) {
				for ( int i = 0; i < networkInfos.length; i++) {
					
					if ( networkInfos[i].getTypeName().equals( "WIFI" ) ) {
						if ( networkInfos[i].isConnected() ) {
							return true;
						}
					}
				}
			}
		}

        return false;
    }

    /**
     * Returns 0 when external storage is not mounted; the product is taken in long, e.g. 1,000,000
     * blocks of 4096 bytes gives 4,096,000,000, beyond int range.
     */
    public static long getSDTotalSize() {
    	long SDCardSize = 0; // 用long取代int
    	if (!Environment.getExternalStorageState()
    	                .equals(Environment.MEDIA_MOUNTED)) {
    		return SDCardSize;
    	}
    	File pathFile = Environment.getExternalStorageDirectory();
    	StatFs statfs = new StatFs(pathFile.getPath());
    	long nTotalBlocks = statfs.getBlockCount();
    	long nBlocSize = statfs.getBlockSize();
    	SDCardSize = nTotalBlocks * nBlocSize;
    	return SDCardSize;
    }

    /** 取得剩餘空間 */
    public static long getSDCardAvailableSize() {
    	long SDCardAvailableSize = 0; // 用long取代int
    	if (!Environment.getExternalStorageState()
    	                .equals(Environment.MEDIA_MOUNTED)) {
    		return SDCardAvailableSize;
    	}
    	File pathFile = Environment.getExternalStorageDirectory();
    	StatFs statfs = new StatFs(pathFile.getPath());
    	long nBlocSize = statfs.getBlockSize();
    	// Available blocks count only space usable by the app, so this can be less than the free
    	// total.
    	long nAvailableBlocks = statfs.getAvailableBlocks();
    	SDCardAvailableSize = nAvailableBlocks * nBlocSize;
    	return SDCardAvailableSize;
    }
    
	public static String getOSVersionSDK() {
		return Build.VERSION.SDK;
	}
	
	/**
	 * Builds text such as "phone model:X, SDK version:Y, system version:Z" for the error report.
	 */
	public static String getOSVersion() {
			String strOSVersion = "phone model:" 
			     + android.os.Build.MODEL + ","
			     + " SDK version:" + android.os.Build.VERSION.SDK+ ","
			     + " system version:" + android.os.Build.VERSION.RELEASE;
		return strOSVersion;
	}
    
    /** 取得ROM總容量 */
    public static long getRomTotalSize() {
    	// Measures the internal data partition rather than external storage.
    	File path = Environment.getDataDirectory();
    	StatFs stat = new StatFs(path.getPath());
    	long blockSize = stat.getBlockSize();
    	long totalBlocks = stat.getBlockCount();
    	return blockSize * totalBlocks;
    }

    /** 取得ROM剩餘容量 */
    public static long getRomAvailableSize() {
    	File path = Environment.getDataDirectory();
    	StatFs stat = new StatFs(path.getPath());
    	long blockSize = stat.getBlockSize();
    	long availableBlocks = stat.getAvailableBlocks();
    	return blockSize * availableBlocks;
    }
    
	public static void logToHttp( final String strLog ) {
		// Blank or null messages are dropped; the send runs on a new thread so its network wait
		// does not block the caller.
		if ( strLog != null && strLog.trim().length() != 0 ) {
			new Thread(){

				@Override
				public void run() {
					sendErrorLogToHttp( strLog );
				}
				
			}.start();
		}
	}

	private static void sendErrorLogToHttp( String err ) {
		String strOSVersion = getOSVersion();
		
		// Dividing by 1024 twice gives whole megabytes, truncated, e.g. 5,000,000,000 bytes
		// becomes 4768.
		long sdcardToatlmess = getSDTotalSize() / 1024 / 1024;
		long sdcardavailablemess = getSDCardAvailableSize() / 1024 / 1024;
		long availablemess = getRomAvailableSize() / 1024 / 1024;
		
		strOSVersion += String.format( ", SDCardTotalSize=%dm, SDCardFreeSize=%dm, AvailMem=%dm\n", sdcardToatlmess, sdcardavailablemess, availablemess );
		
		final String ver = CQ2ClientActivity.Instance().getVersionName();
		String msg = strOSVersion + "~" + err;
		
		// The native client version is asked for only when the native library is loaded; otherwise
		// a fixed name is used.
		String strCfgFile = CQ2ClientActivity.Instance().isLoadJNILib() ? RelayNative.nativeGetClientVersion() : "CQ2ClientiPad";
		
		// The body has the form "client=<version>\n<config>&msg=<device info>~<error>", with all
		// values inserted as they are.
		final String content = String.format( "client=%s\n%s&msg=%s",
				ver, strCfgFile, msg );
		
		LogMsg( content );
		
		HttpURLConnection urlConnection = null;
		
		try {
			 URL url = new URL( mLogServerURL );
		     urlConnection = ( HttpURLConnection ) url.openConnection();
		     urlConnection.setRequestProperty ( "Content-Type", "application/x-www-form-urlencoded" );
		     urlConnection.setRequestMethod( "POST" );
		     urlConnection.setUseCaches( false );
		     urlConnection.setDoOutput( true );
		     
		     OutputStream urlOutStream = urlConnection.getOutputStream();
		     OutputStreamWriter out = new OutputStreamWriter( urlOutStream );
		     
		     out.write( content );
		     out.flush();
		     out.close();

		      // Reading the response code waits for the server's reply, which is then logged.
		      LogMsg ("stattus " + urlConnection.getResponseCode());

		     if ( urlConnection != null ) {
		    	 urlConnection.disconnect();
		     }
		     
		} catch ( IOException e ) {
			// A failed send is only printed; the report is not retried.
			e.printStackTrace();
		}
	}
	
}
