package com.Tq.CQ2ClientAndroid;

import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.AssetPackStatus;

import java.util.Collections;

/**
 * On-demand asset packs through Play's asset delivery. The activity creates this object before it
 * has a Context, so the manager is set up later: at the end of InitRender, or on the first pack
 * call if that comes earlier. Every state change is logged; a failed pack is also sent to the
 * error report.
 */
public class PlayAssetDelivery {
	private AssetPackManager assetPackManager = null;

	private final AssetPackStateUpdateListener stateListener = new AssetPackStateUpdateListener() {
		@Override
		public void onStateUpdate(AssetPackState state) {
			BaseCode.LogMsg(String.format("AssetPack %s status:%d error:%d %d/%d", state.name(), state.status(),
					state.errorCode(), state.bytesDownloaded(), state.totalBytesToDownload()));
			if (state.status() == AssetPackStatus.FAILED) {
				BaseCode.logToHttp(String.format("AssetPack %s failed, error:%d", state.name(), state.errorCode()));
			}
		}
	};

	public void initAssetPackManager() {
		if (assetPackManager == null) {
			assetPackManager = AssetPackManagerFactory.getInstance(CQ2ClientActivity.Instance());
			assetPackManager.registerListener(stateListener);
		}
	}

	/**
	 * Fetches the pack unless it is already installed.
	 */
	public void initOnDemand(String packName) {
		if (isHadAssetsPack(packName)) {
			BaseCode.LogMsg("AssetPack " + packName + " already installed");
			return;
		}
		assetPackManager.fetch(Collections.singletonList(packName));
	}

	/**
	 * True once the pack is installed on the device.
	 */
	public boolean isHadAssetsPack(String packName) {
		initAssetPackManager();
		return assetPackManager.getPackLocation(packName) != null;
	}

	/**
	 * Asks for the pack again, for example after a failed fetch.
	 */
	public void restartDownloadDemand(String packName) {
		initAssetPackManager();
		assetPackManager.fetch(Collections.singletonList(packName));
	}
}
