/*
 * Boots the game client and hosts the services it calls at run time. onCreate loads a native
 * runtime, shows a logo and runs doInit. doInit checks the network, sets up crash reporting and
 * the channel, and then calls initGameRes. initGameRes either copies the bundled resources into
 * the resource directory on a background HandlerThread, or goes straight to InitRender. InitRender
 * loads the native libraries, passes the resource paths to native code and creates the render
 * surface and the web view. Channel and SDK lifecycle callbacks are gated on mGLView.
 * Save-to-album requests store strSharePath so that the permission callbacks can finish them.
 */
package com.Tq.CQ2ClientAndroid;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.Tq.C3Engine.C3Activity;
import com.Tq.C3Engine.Cocos2dxHelper;
import com.Tq.C3Engine.RelayNative;
import com.Tq.C3Engine.SoHelper;
import com.c3.browser.C3JniWebView;
import com.nd.tool.share.NdShare;
import com.nd.tool.share.ShareCallback;
import com.nd.tool.share.model.Share;
import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class CQ2ClientActivity extends C3Activity {
	/**
	 * Set only in onCreate and never cleared, so Instance() is null before the first onCreate and
	 * still returns the last created activity after it is destroyed.
	 */
	private static CQ2ClientActivity mInstance = null;
	public static  CQ2ClientActivity Instance(){
		return mInstance;
	}
	
	/**
	 * Becomes true only when every library in loadJNILib loads without throwing; InitRender stops
	 * before any native setup while it is false.
	 */
	private boolean mLoadJNILib = false;
	/**
	 * Created only when resources must be copied; InitRender and onDestroy both quit it when it is
	 * non-null.
	 */
	private android.os.HandlerThread mResCopyThread = null;
	private PlayAssetDelivery playAssetDelivery = new PlayAssetDelivery();
	
	public static final int REQUEST_CODE_WEBVIEW = 10086;
    public static final int REQUEST_SHARE_CODE = 1024;
	/**
	 * Asset folder that AssetHelper copies into the resource directory on API 24 and above.
	 */
	public static final String mAssetRealPath = "ConquerRes";

	private C3JniWebView mC3WebView = null;
    private RelativeLayout mViewLayout = null;
    private ImageView mLogoImg = null;
	private ImageView mBgImg = null;
    private java.util.Timer mTimer = null;
    private ProgressBar  mLoadBar = null;
    private TextView  mTipsText = null;
	private TextView  mPerText = null;

	/**
	 * Holds the image path across a permission or settings round-trip, so
	 * onRequestPermissionsResult or onActivityResult can still save it after the user answers.
	 */
	private String strSharePath = "";

	/**
	 * Last computed copy percentage, 0 to 100; updateLoadView redraws this value even while the
	 * total copy size is still unknown.
	 */
	private int mProgressVal = 0;
	/**
	 * Percentage at which the tip last changed, so several 100 ms ticks landing on the same
	 * multiple of 20 swap the tip only once.
	 */
	private int mLastChange = 0;
	/**
	 * Tip string resources; updateLoadView picks one with a random number modulo the array length.
	 */
	private int[] mAryTips = {R.string.resouce_extract0, R.string.resouce_extract1, R.string.resouce_extract2,
			R.string.resouce_extract3};
    
	/**
	 * The view intent is wrapped in a chooser, so the user picks an app each time; when no app can
	 * handle it, the failure is sent through BaseCode.logToHttp instead of being thrown.
	 */
	public void openUrl(String url) {
		Intent it = new Intent();
		it.setAction(Intent.ACTION_VIEW);
		it.setData(Uri.parse(url));
		try {
			startActivity(Intent.createChooser(it,"Select A Browser"));
		} catch (ActivityNotFoundException e) {
			BaseCode.logToHttp("OpenMyUrl Error!!!");
		}
	}
	/**
	 * NEW_TASK with CLEAR_TASK starts a fresh task holding a new instance of this activity;
	 * exitApp then finishes this task and kills the current process.
	 */
	public void restartApp(){
	    try{
	    	Intent intent = new Intent(getApplicationContext(), CQ2ClientActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	       	startActivity(intent);
	       	exitApp();
	    }catch(Exception ex ){
	    	ex.printStackTrace();
	    }
	}
	/**
	 * The name is resolved under the resource directory, and a missing file returns silently.
	 * After the installer starts, this process is killed at once, so code following the call in
	 * the caller never runs.
	 */
	public void installApk(String file){
		File apkFile = new File(mStrResAbsolutePath, file);
		if (!apkFile.exists()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		// A file:// URI would be refused from API 24, so the installer reads the file through the app's provider.
		intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", apkFile),"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(intent);
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	/**
	 * finishAffinity closes every activity of this task before the process is killed; System.exit
	 * runs only if either call throws.
	 */
	public void exitApp() {
		try{
			finishAffinity();
			android.os.Process.killProcess(android.os.Process.myPid());	
		}catch(Exception ex){
			System.exit(0);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Loaded before super.onCreate, so the library is already in the process when the base
		// activity sets itself up.
		System.loadLibrary("private-runtime");
		super.onCreate(savedInstanceState);

		// Must be set before doInit, because the copy runnable in initGameRes reaches this
		// activity through Instance().
		mInstance = this;

		//读取资源
		doInit();

		NdShare.init(this);
		
		UnionGameSDK.onAppCreate(this.getApplication());
		UnionGameSDK.onCreate(this, savedInstanceState);
		// Added last through addContentView with MATCH_PARENT on both axes, so this black view
		// covers the whole window above the views placed before it.
		View shield = new View(this);
		shield.setBackgroundColor(Color.BLACK);
		shield.setId(0x00C0FFEE);
		shield.setTag("LegendsStartupShield");
		addContentView(shield, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(newBase);

		// Forwarded after super, so the SDK gets the same base context the activity was attached
		// with.
		UnionGameSDK.onAppAttachBaseContext(newBase);
	}

	/**
	 * The logo goes up first so it is visible even when the network check fails. With no network,
	 * nothing else starts, and both buttons of that dialog exit the app.
	 */
	private void doInit() {
		mLogoImg = new ImageView(this);
		mLogoImg.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.logo));
		mLogoImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mFrameLayout.addView(mLogoImg);

		if(!BaseCode.isNetworkConnected(this)){
			onHintBox(ON_HINT_NOT_NETWORK);
			return;
		}
		// The channel code comes from the device language, with Arabic checked before Spanish and
		// EN as the fallback; the same code feeds crash reporting and ChannelAdapter.
		String sBuglyChannel = "";
		if (isArabic()) {
			sBuglyChannel = "AR";
		} else if (isSpanish()) {
			sBuglyChannel = "SP";
		} else {
			sBuglyChannel = "EN";
		}
		// Crash reporting is set up for every package except the single one IsBaseApk matches.
		if(!IsBaseApk()){
			//bugly上报通道
			CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
			CrashReport.setAppChannel(this, sBuglyChannel);
		}

		ChannelAdapter.init(this, sBuglyChannel);

		// First loading event; SendOperatorEvent adds the app version and the 32 or 64-bit flag
		// only for this code.
		SendOperatorEvent("Loading_ActiveDevice000000");

		initGameRes();
	}

	/**
	 * Returns without rendering when the base activity has no resource path. Resources are copied
	 * when no installed version is recorded, or when the recorded one compares lower than the APK
	 * version, ignoring case. For example, a recorded "1.0.1" against an APK "1.0.2" compares to
	 * -1, so the copy runs.
	 */
	private void initGameRes() {
		if(mStrResAbsolutePath == null){
			return;
		}

		final String strPackPath = getPackageResourcePath();
		final String strApkVersion = C3LocationUtils.GetApkVersion();
		final String dstVersion = C3LocationUtils.GetDstVersion(mStrResAbsolutePath);
		if(dstVersion ==null || (dstVersion !=null && dstVersion.compareToIgnoreCase(strApkVersion)<0)){
			mResCopyThread =
					new android.os.HandlerThread("resCopy", android.os.Process.THREAD_PRIORITY_BACKGROUND);
			mResCopyThread.start();
			// Only a fresh install, with no recorded version, sends InitResources; an upgrade
			// skips that event.
			if(dstVersion == null){
				SendOperatorEvent("Loading_InitResources");
			}
			Handler handler = new Handler(mResCopyThread.getLooper());
			// Runs on the background thread. Old native libraries are removed, the library version
			// code is written and the resource directory is wiped. The directory is then refilled
			// through CheckVersion from the APK path below API 24, and from the asset folder from
			// API 24 on. The result reaches the activity through sendMessage rather than a direct
			// call from this thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					SendOperatorEvent("Loading_FirstCopyStart");
					// Starts true; if a NameNotFoundException is thrown before it is reassigned,
					// message 3 is still sent.
					boolean bSuc = true;
					try {
						C3LocationUtils.deleteOldSO();
						C3LocationUtils.writeSOVersionCode(mStrResAbsolutePath);
						// The whole directory is deleted before the copy, so no file from an older
						// resource version stays behind.
						AssetHelper.deleteFileOrDir(new File(mStrResAbsolutePath));
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
							bSuc = C3LocationUtils.CheckVersion(strPackPath, mStrResAbsolutePath, strApkVersion);
						}else{
							bSuc = AssetHelper.copyAssetFiles(Instance(), mAssetRealPath, mStrResAbsolutePath, true);
							SendOperatorEvent(bSuc?"Loading_aab_Success":"Loading_aab_Failed");
						}
					}catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					if(bSuc){
						SendOperatorEvent("Loading_FirstCopySuccess");
					}
					// 3: copy succeeded, 4: copy failed
					sendMessage(bSuc?3:4);
				}
			});
		}else{
			// Resources are current, so only the native libraries are refreshed, when their
			// version code asks for it, and rendering starts at once on the calling thread.
			if(C3LocationUtils.IsSOVersionCodeNeedUpdate(mStrResAbsolutePath)){
				//覆盖so库
				try {
					C3LocationUtils.CopySOFromApkToDst(strPackPath, mStrResAbsolutePath);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
			InitRender();
		}
	}

	/**
	 * True only for one exact package name; every other package counts as a channel build.
	 */
	public boolean IsBaseApk(){
		if ("nd_game.package_nd".equals(getPackageName())) {
			return true;
		}
		return false;
	}
	
    /**
     * The copy thread is quit first because, on that path, its work is done by the time rendering
     * starts. Native libraries must load before any RelayNative call; if they fail, this returns
     * after logging and the logo stays up. The web view is created after the surface because it
     * takes mGLView's browser thread queue.
     */
    public void InitRender(){
    	if(mResCopyThread!=null){
			mResCopyThread.quit();
		}
    	loadJNILib();
    	if(!mLoadJNILib){
    		BaseCode.LogMsg("LoadJNILib Fail!!!");
    		return;
    	}
    	loadJNILibFinish();
    	
    	//bugly上报通道
    	if(!IsBaseApk()){
    		CrashReport.setAppVersion(this,RelayNative.nativeGetClientVersion());
    	}
		RelayNative.nativeChannelCommonSdkOnInit(ChannelAdapter.GetInitResult());
		initC3SurfaceView();
		// Keeps the logo above views added after it until doCloseLogoView removes it.
		if (mLogoImg != null) {
			mLogoImg.bringToFront();
		}
		mC3WebView = new C3JniWebView();
		mC3WebView.WebViewInit(this, mFrameLayout, mGLView.mBrowserThreadQueue, REQUEST_CODE_WEBVIEW, false);

		//play asset delivery
		playAssetDelivery.initAssetPackManager();
    }

	@Override
	protected void onStart() {
		super.onStart();

		// Channel callbacks wait until InitRender has created mGLView; NdShare receives every
		// lifecycle event regardless.
		if (null != mGLView) {
			ChannelAdapter.ChannelonStart();
		}
        NdShare.onStart(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (null != mGLView) {
			ChannelAdapter.ChannelonRestart();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (null != mGLView) {
			ChannelAdapter.ChannelonStop();
		}
        NdShare.onStop(this);
	}

	/**
	 * The Union SDK resume and pause calls are also held back until mGLView exists.
	 */
	protected void onResume(){
		super.onResume();
		if (null != mGLView) {
			ChannelAdapter.ChannelonResume();
			UnionGameSDK.onResume(this);
		}
        NdShare.onResume(this);
	}
	
	protected void onPause(){
		super.onPause();
		if (null != mGLView) {
			ChannelAdapter.ChannelonPause();
			UnionGameSDK.onPause(this);
		}
        NdShare.onPause(this);
	}
	
	/**
	 * The base class is destroyed first. All cleanup sits in one try, so the first exception skips
	 * the later steps; the web view call, which throws when InitRender never ran, comes last.
	 */
	protected void onDestroy(){
		super.onDestroy();
		try {

			if(mResCopyThread!=null){
				mResCopyThread.quit();
			}
			if (mTimer != null) {
				mTimer.cancel();
			}
			ChannelAdapter.ChannelonDestroy();
			UnionGameSDK.onDestroy(this);
			mC3WebView.WebViewDestroy();
		} catch (Exception e) {
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		ChannelAdapter.ChannelonNewIntent(intent);

	}

	public static final int ON_HINT_EXIT = 1;
	public static final int ON_HINT_NOT_NETWORK = 2;
	public static final int ON_HINT_SIGN_FAIL = 5;
	
	/**
	 * The dialog cannot be cancelled. OK exits the app for all three known types. Cancel exits for
	 * no-network and sign-fail, but only closes the dialog for ON_HINT_EXIT. An unknown type shows
	 * an empty message, and both buttons just close.
	 */
	public void onHintBox(final int hintType) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.dlg_exit_title));
		builder.setCancelable(false);
		String strHint = "";
		
		switch(hintType){
			case ON_HINT_EXIT:
				strHint = getString(R.string.dlg_exit_message);
				break;
			case ON_HINT_NOT_NETWORK:
				strHint = getString(R.string.dlg_not_network);
				break;
			case ON_HINT_SIGN_FAIL:
				strHint = getString(R.string.sign_fail);
				break;
		}
		builder.setMessage(strHint);
		builder.setPositiveButton(getString(R.string.btn_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(ON_HINT_EXIT == hintType 
								|| ON_HINT_NOT_NETWORK == hintType
								|| ON_HINT_SIGN_FAIL == hintType){	
							exitApp();
						}
					}
				});
		builder.setNegativeButton(getString(R.string.btn_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(ON_HINT_NOT_NETWORK == hintType || ON_HINT_SIGN_FAIL == hintType){
							exitApp();
						}
						dialog.cancel();
					}
				});
		AlertDialog dlg = builder.create();
		// Skipped while the activity is finishing, because showing a dialog on a finishing
		// activity can throw a bad window token error.
		if (!isFinishing()) {
			dlg.show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed and handed to ChannelAdapter.ChannelExit, so the base class
		// never receives it.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			ChannelAdapter.ChannelExit();
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Checks the permission again instead of reading grantResults, and saves the remembered
        // image only if write access is now granted.
        if(requestCode == REQUEST_SHARE_CODE) {
            int hasWriteStoragePermission = ContextCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWriteStoragePermission == PackageManager.PERMISSION_GRANTED ) {
                ShareImgToLocal(strSharePath);
            }
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Web view results go only to the web view and never reach the channel or share SDKs.
		if(REQUEST_CODE_WEBVIEW == requestCode){
			if (mC3WebView != null) {
				mC3WebView.onActivityResult(requestCode, resultCode, data) ;
			}
            return;
		}

		// On API 30 and above the all-files settings screen returns here; the save is tried
		// without checking resultCode or the current storage access.
		if (REQUEST_SHARE_CODE == requestCode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            ShareImgToLocal(strSharePath);
        }

		// Every other result, including the share request, also reaches ChannelAdapter and
		// NdShare.
		ChannelAdapter.ChannelonActivityResult(requestCode, resultCode, data);
        NdShare.onActivityResult(this, requestCode, resultCode, data);
	}

	private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
		if(REQUEST_CODE_WEBVIEW == requestCode){
			if (mC3WebView != null) {
				mC3WebView.onActivityResultAboveL(requestCode, resultCode, data) ;
			}
		}
	}

	/**
	 * Builds a bottom loading band sized from the screen. For example, on 1080x2400 the band is
	 * 1080x400 and the bar is 810x13 with a 100 px bottom margin. The tip sits 200 px up and the
	 * percentage 85 px up, since 2400/28 truncates to 85.
	 */
	private void initLoadView() {
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mViewLayout = new RelativeLayout(this);
		mViewLayout.setLayoutParams(layoutParams);
		mFrameLayout.addView(mViewLayout);

		//半透明背景
		mBgImg = new ImageView(this);
		mBgImg.setBackgroundColor(Color.argb(128, 0, 0, 0));
		RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams(size.x, size.y / 6);
		bgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bgParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		mViewLayout.addView(mBgImg, bgParams);

		//进度条
		mLoadBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		mLoadBar.setIndeterminate(false);
		mLoadBar.setProgressDrawable(getResources().getDrawable(R.drawable.loadbar_style));
		RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(size.x * 3 / 4, 13);
		barParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		barParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		barParams.bottomMargin = size.y / 24;
		mViewLayout.addView(mLoadBar, barParams);

		//提示文字
		mTipsText = new TextView(this);
		mTipsText.setGravity(Gravity.BOTTOM);
		mTipsText.setTextColor(Color.rgb(255, 255, 255));
		mTipsText.setText(getString(R.string.resouce_extract));
		mTipsText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
		RelativeLayout.LayoutParams tipsParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		tipsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		tipsParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		tipsParams.bottomMargin = size.y / 12;
		mViewLayout.addView(mTipsText, tipsParams);

		//百分比文字
		mPerText = new TextView(this);
		mPerText.setGravity(Gravity.BOTTOM);
		mPerText.setTextSize(12.0f);
		mPerText.setTextColor(Color.rgb(255, 255, 255));
		RelativeLayout.LayoutParams perParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		perParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		perParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		perParams.bottomMargin = size.y / 28;
		mViewLayout.addView(mPerText, perParams);

		mProgressVal = 0;
		// 每100毫秒刷新一次进度
		mTimer = new Timer();
		// Runs on the Timer's own thread and only posts message 23 with no first delay, never
		// touching views; hideLoadView or onDestroy cancel it.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				sendMessage(23);
			}
		}, 0, 100);
	}

	/**
	 * Calling this twice adds a second overlay and a second timer, and mTimer then refers only to
	 * the newest one.
	 */
	public void showLoadView() {
		postMessage(new Runnable() {
			@Override
			public void run() {
				initLoadView();
			}
		});
	}

	/**
	 * Reads the counters of C3LocationUtils below API 24 and of AssetHelper from API 24 on,
	 * matching the copy path chosen in initGameRes. A total of 0 keeps the last percentage.
	 */
	public void updateLoadView() {
		long maxSize;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			maxSize = C3LocationUtils.GetMaxCopySize();
		} else {
			maxSize = AssetHelper.GetMaxCopySize();
		}
		if (maxSize != 0) {
			long curSize;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				curSize = C3LocationUtils.GetCurCopySize();
			} else {
				curSize = AssetHelper.GetCurCopySize();
			}
			// The current size is clamped to the total, then rounded up; for example, 3,000 of
			// 7,000 gives 42.86, which becomes 43, and anything over the total gives 100.
			int percent = (int) Math.ceil((curSize > maxSize ? maxSize : curSize) * 100.0f / maxSize);
			mProgressVal = percent;
			// 每20%随机切换一次提示
			if (percent % 20 == 0 && mLastChange != percent) {
				mLastChange = percent;
				if (mAryTips.length > 0) {
					// A value from 0 to 99 modulo the four tips picks any of them.
					int random = (int) (Math.random() * 100);
					if (mTipsText != null) {
						mTipsText.setText(mAryTips[random % mAryTips.length]);
					}
				}
			}
		}
		// These views are null until initLoadView has run, so updates before that change nothing
		// on screen.
		if (mLoadBar != null) {
			mLoadBar.setProgress(mProgressVal);
		}
		if (mPerText != null) {
			mPerText.setText(mProgressVal + "%");
		}
	}

	/**
	 * The overlay is only hidden, not removed; it stays in the frame layout as an invisible view.
	 */
	public void hideLoadView() {
		postMessage(new Runnable() {
			@Override
			public void run() {
				if (mTimer != null) {
					mTimer.cancel();
				}
				if (mViewLayout != null) {
					mViewLayout.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	public String getMyJNILibsPath(){
		// getDir creates this private directory when it is missing, so the path is always usable
		// as a copy target.
		File soPath = this.getDir("myJNILibs", Context.MODE_PRIVATE);
		return soPath.getAbsolutePath();
	}
	
	/**
	 * Loads TqGpt, then the game library, then Tq. The game library is the extracted copy under
	 * lib/<abi> when it exists and copies into the private directory, and that extracted copy is
	 * then deleted. Otherwise an earlier private copy is used, and failing that, the packaged
	 * CQ2ClientEn. Any Throwable leaves mLoadJNILib false.
	 */
	public void loadJNILib() {
		mLoadJNILib = false;
		try {
            System.loadLibrary("TqGpt");
    		String soName = getSoName();
    		File file = null;
    		// Only a reported ABI of exactly 64 selects arm64-v8a; any other value selects
    		// armeabi-v7a.
    		if(isARMv8aSupported()){
    			file = new File(mStrResAbsolutePath + File.separator +"lib"+File.separator+"arm64-v8a" + File.separator + soName);
    		}else{
    			file = new File(mStrResAbsolutePath + File.separator +"lib"+File.separator+ "armeabi-v7a" + File.separator + soName);
    		}

    		File myFile = new File(getMyJNILibsPath()+File.separator+soName);
    		
    		if(file.exists() && C3LocationUtils.copyFile(file.getAbsolutePath(),myFile.getAbsolutePath())){
    			System.load(myFile.getAbsolutePath());
    			//从解压目录中删除so
    			file.delete();
    		}else if(myFile.exists()){
    			System.load(myFile.getAbsolutePath());
    		}else{
    			System.loadLibrary("CQ2ClientEn");
    		}
			System.loadLibrary("Tq");
            mLoadJNILib = true;
		} catch (Throwable e) {
			BaseCode.LogMsg("++++load Exception+++");
			e.printStackTrace();
		}
		BaseCode.LogMsg("===loadJNILib suc===");
	}

	public boolean isLoadJNILib() {
		return mLoadJNILib;
	}

	public void loadJNILibFinish() {
		// The same resource path is passed for both arguments.
		RelayNative.InitResPath(getResPath(), getResPath());
	}
	
	/**
	 * Size in bytes of the library in the installed native library directory, or 0 when that file
	 * is absent.
	 */
	private long GetInstallSoSize() {
		String soPath = getApplicationInfo().nativeLibraryDir
				+ File.separator + getSoName();
		File file = new File(soPath);
		if (file.exists() && file.isFile()) {
			return file.length();
		}
		return 0;
	}
	public boolean isARMv8aSupported() {
		int bit = SoHelper.GetCurrentABI();
		BaseCode.LogMsg("GetCurrentABI:"+Integer.toString(bit));
		return bit == 64;
	}

	///////////////////////////////////////////////////运营打点///////////////////////////////////////////////////
	public void SendOperatorEvent(String strCode){
		String strName = "";
		String strNetMode = Cocos2dxHelper.isWifiNetwork()? "10" : "other";
		String strExtra = String.format("{\"NetMode\":\"%s\"}", strNetMode);
		if(strCode.equals("Loading_ActiveDevice000000")){
			strName = "启动游戏事件";
			int bit = isARMv8aSupported()?64:32;
			strExtra = String.format("{\"NetMode\":\"%s\",\"AppVer\":\"%s\",\"SysBit\":\"%d\"}", strNetMode, C3LocationUtils.GetApkVersion(), bit);
		}else if(strCode.equals("Loading_InitResources")){
			strName = "首次安装初始化资源";
		}else if(strCode.equals("Loading_FirstCopyStart")){
			strName = "开始复制资源";
		}else if(strCode.equals("Loading_FirstCopySuccess")){
			strName = "复制资源成功";
		}else if(strCode.equals("Loading_FirstExtractBegin")){
			strName = "首次解压";
		}else if(strCode.equals("Loading_FirstExtractSuccess")){
			strName = "首包解压成功";
		}else if(strCode.equals("Loading_so_000010")){
			strName = "开始SO加载";
		}else if(strCode.equals("Loading_soSuccess_000011")){
			strName = "so加载完成";
		}else if(strCode.equals("Loading_aab_Success")){
			strName = "aab分包成功";
		}else if(strCode.equals("Loading_aab_Failed")){
			strName = "aab分包失败";

		}
				
		Analytics_customizeEvent("Loading", strCode, strName, strExtra);
		
	}
	
	/**
	 * Packs the four strings into a Bundle under fixed keys and sends it as "onEvent" through
	 * UnionGameSDK; only the returned code is logged.
	 */
	public void Analytics_customizeEvent(String category, String eventCode, String eventName, String extra) {
		Bundle bundle = new Bundle();
		bundle.putString("category", category);
		bundle.putString("eventCode", eventCode);
		bundle.putString("eventName", eventName);
		bundle.putString("extra", extra);
		BaseCode.LogMsg(String.format("Analytics_customizeEvent category:%s code:%s name:%s extra:%s", category, eventCode, eventName, extra));
		UnionGameSDK.sendMessage(this, "onEvent", bundle, new UnionCallback<Void>() {

			@Override
			public void callback(int code, Void data) {
				BaseCode.LogMsg(String.format("UnionGameSDK.sendMessage ret:%d", code));
			}
		});
	}

	/**
	 * Recycles the logo bitmap before removing the view, so its pixel memory is freed now. Nulling
	 * the field makes repeated calls do nothing and makes the bringToFront check in InitRender
	 * skip it.
	 */
	public void doCloseLogoView(){
		if(mLogoImg!=null){
			Drawable oldimg = mLogoImg.getDrawable();
			if(oldimg!=null && oldimg instanceof BitmapDrawable){
				Bitmap bitmap = ((BitmapDrawable)oldimg).getBitmap();
				if(bitmap != null &&!bitmap.isRecycled()){
					bitmap.recycle();
				}
			}
			mFrameLayout.removeView(mLogoImg);
			mLogoImg = null;
		}
	}
	
	/**
	 * Ignored until InitRender has created the web view.
	 */
	public void setDeviceResolution(int width,int height) {
		if(mC3WebView != null) {
			mC3WebView.setDeviceResolution(width, height, true);
		}
	}
	
	public float GetCurrentDeviceRAM() {
		ActivityManager activityManager =
				(ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(info);
		// Total memory in bytes divided by 1024 three times gives GiB; for example, 8,589,934,592
		// bytes returns 8.0.
		return info.totalMem / 1024f /1024f / 1024f;
	}

	/**
	 * Registering a null receiver returns the last sticky battery intent without leaving a
	 * receiver registered. The level is scaled to a percentage, so 45 of a 50 scale gives 90; a
	 * scale of 0 returns the raw level.
	 */
	public int GetCurrentBattery() {
		//开始注册监听广播接收者（隐式意图）
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		//注册完毕的同时，会专门接收一次注册的广播
		Intent intent = getApplication().registerReceiver(null, filter);

		//获取电池电量,当前电量
		int level = intent.getIntExtra("level",0);
		//电池总电量
		int scale = intent.getIntExtra("scale",0);
		//当前电池电量
		if(scale !=0){
			return level*100/scale;
		}
		return level;
	}
	/**
	 * Returns the DCIM path with a trailing slash. If DCIM is missing, it uses a .thumbnails
	 * folder inside it, creating it when needed, and it returns an empty string when storage is
	 * not mounted or that folder cannot be made.
	 */
	private static String GetDCIM(){
		if (!Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			BaseCode.LogMsg("GetDCIM equals");
			return "";
		}
		String subFoder = Environment.getExternalStorageDirectory().getPath() +"/DCIM/";
		File file = new File(subFoder);
		if(!file.exists()) {
			subFoder = Environment.getExternalStorageDirectory().getPath() +"/DCIM/.thumbnails/";
			file = new File(subFoder);
			if(!file.exists()) {
				if(!file.mkdirs()){
					return "";
				}
			}
		}
		return subFoder;
	}
	//截图保存到本地相册
	public boolean ShareImgToLocal(String strImage) {
		String subFoder = GetDCIM();
		BaseCode.LogMsg("ShareImgToLocal subFoder = " + subFoder);
		if(subFoder == "") {
			return false;
		}
		File file = new File(subFoder);
		if(!file.exists()) {
			file.mkdirs();
		}
		String fileName = "CQ-"+ System.currentTimeMillis() + ".jpg";
		try (FileInputStream inputStream = new FileInputStream(strImage)) {
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
			File imageFile = new File(subFoder,fileName);
			if(!imageFile.exists()){
				imageFile.createNewFile();
			}
			try (BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(imageFile))) {
				bitmap.compress(Bitmap.CompressFormat.JPEG,80,outputStream);
				outputStream.flush();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		//手机相册内容变更广播
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		intent.setData(Uri.fromFile(new File(subFoder, fileName)));
		sendBroadcast(intent);

		return true;
	}

	/**
	 * Type 3 with nImage 1 saves to the album, running the permission flow that fits the API
	 * level. Every other combination shares on the UI thread: type 1 uses WhatsApp and any other
	 * type uses Facebook. Both paths return true right away, before saving or sharing finishes.
	 */
	public boolean ShareImage(final String strImage, final String strUrl, final String strTitle, final String strSummy,final int channelTpy, final int nImage){
		// 3: 本地相册
		if(nImage ==1 && channelTpy == 3){
			//本地相册保存图片
			BaseCode.LogMsg("==ShareImage="+strImage);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				if(Environment.isExternalStorageManager()){
					ShareImgToLocal(strImage);
				}else {
					// The path is kept so that onActivityResult can save the image once the
					// settings screen returns.
					strSharePath = strImage;
					Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
					intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
					startActivityForResult(intent, REQUEST_SHARE_CODE);
				}
			} else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				int hasWriteStoragePermission = ContextCompat.checkSelfPermission(getApplicationContext(),
						Manifest.permission.WRITE_EXTERNAL_STORAGE);
				if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
					// Kept for onRequestPermissionsResult, which saves the image if the user
					// grants access.
					strSharePath = strImage;
					// 没有获取 到权限，从新请求，且客户端会弹出对话框
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_SHARE_CODE);
				} else {
					ShareImgToLocal(strImage);
				}
			}else{
				ShareImgToLocal(strImage);
			}
			return true;
		}
		//分享图片
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Share share = Share.FACEBOOK;
                // 1: WhatsApp
                if(channelTpy == 1) {
                    share = Share.WHATSAPP;
                }

                if(nImage == 1) {
					BaseCode.LogMsg("ShareImage path = " + strImage + " nImage = " + nImage);
					// FileProvider throws IllegalArgumentException for a file outside its
					// configured paths, and that exception is not caught here.
					Uri imageUri = FileProvider.getUriForFile(Instance(), Instance().getPackageName() + ".fileProvider", new File(strImage));
					if(imageUri == null){
						BaseCode.LogMsg("Uri is null ======================================================= ");
						return;
					}

                    NdShare.shareImage(Instance(), share, imageUri, new ShareCallback() {
                        @Override
                        public void onSuccess() {
                            //分享成功

                        }

                        @Override
                        public void onError(int errorCode) {
                            //分享失败
                        }

                        @Override
                        public void onCancel() {
                            //分享取消
                        }

                        @Override
                        public void onTerminate() {
                            //分享终止
                        }
                    });
                }else{
					Uri imageUri = Uri.parse("android.resource://com.Tq.CQ2ClientAndroid/drawable/ic_launcher");
                    if(imageUri == null){
						BaseCode.LogMsg("share url Uri is null ======================================================= ");
                        return;
                    }

                    // A URL share sends the title, summary and link together with the fixed
                    // launcher icon resource URI as the image.
                    NdShare.shareURL(Instance(), share, strTitle, strSummy, imageUri, strUrl, new ShareCallback() {
                        @Override
                        public void onSuccess() {
                            //分享成功
                        }

                        @Override
                        public void onError(int errorCode) {
                            //分享失败
                        }

                        @Override
                        public void onCancel() {
                            //分享取消
                        }

                        @Override
                        public void onTerminate() {
                            //分享终止
                        }
                    });
                }
            }
        });

        return true;
	}

	/**
	 * Does nothing until InitRender has created mGLView.
	 */
	public void SetUnLimitFPS(boolean bNeedFPS){
		if (null != mGLView) {
			mGLView.SetUnLimitFPS(bNeedFPS);
		}
	}
	/**
	 * Returns 1 for Arabic, 2 for Spanish and 0 otherwise, checking Arabic first as doInit does.
	 */
	public int GetChannel(){
		if(isArabic()) {
			return 1;
		}
		if(isSpanish()){
			return 2;
		}
		return 0;
	}
	/**
	 * Landscape uses the sensor variant so either landscape side is allowed; the orientation is
	 * set only when it differs from the current request.
	 */
	public void ChangeScreenMode(boolean bPortrait){
		int nMode = getRequestedOrientation();
		if(bPortrait){
			if(nMode !=  ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}else{
			if(nMode != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
		}

	}
	/**
	 * Vibrates for the given milliseconds at the default strength, only on devices that report a
	 * vibrator.
	 */
	public void PlaySystemSound(long milliseconds){
		BaseCode.LogMsg("===================PlaySystemSound==========");
		Vibrator vibrator=(Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			if (vibrator.hasVibrator())
				vibrator.vibrate(milliseconds);
		}
	}
	public void PlaySystemVibrate(long milliseconds,int amplitudes){
		Vibrator vibrator=(Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			if (vibrator.hasVibrator()) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					// createOneShot rejects 0 and values above 255, so the amplitude is clamped:
					// 300 becomes 255, and 0 or -1 become 1.
					VibrationEffect vibrationEffect = VibrationEffect.createOneShot(milliseconds, Math.max(1, Math.min(255, amplitudes)));
					vibrator.vibrate(vibrationEffect);
				} else {
					vibrator.vibrate(milliseconds);
				}
			}
		}
	}
	//drawable assets pack
	public void StartOnDemandPack(String strName) {
		playAssetDelivery.initOnDemand(strName);
	}
	public  boolean isHadAssetsPack(String strName) {
		return playAssetDelivery.isHadAssetsPack(strName);
	}
	public void RestartOnDemandPack(String strName){
		playAssetDelivery.restartDownloadDemand(strName);
	}
	//粘帖板
	public void CopyText(String text) {
		// Replaces the current clipboard content with plain text that has no label.
		ClipboardManager myClipboard;
		myClipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);

		ClipData myClip;
		myClip = ClipData.newPlainText(null, text);
		myClipboard.setPrimaryClip(myClip);
	}
	public void SetNdSdkLang(String lang) {
		BaseCode.LogMsg("SetNdSdkLang:" + lang);
		// Asks the Union SDK to switch language and remember it; code 0 means success, and any
		// other code is logged with its message.
		Intent intent = new Intent("SET_LANGUAGE");
		intent.putExtra("lan", lang);
		intent.putExtra("isRemember", true);
		UnionGameSDK.extraAction(this, intent, new UnionCallback<String>(){
			@Override
			public void callback(int code, String message) {
				if (code == 0) {
					BaseCode.LogMsg("SetNdSdkLang Succ");
				} else {
					BaseCode.LogMsg(String.format("SetNdSdkLang Error:%d Message:%s", code, message == null ? "null" : message));
				}
			}
		});
	}
}
