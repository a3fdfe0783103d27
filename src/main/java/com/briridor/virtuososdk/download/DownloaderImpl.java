package com.briridor.virtuososdk.download;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.briridor.virtuososdk.Common;
import com.briridor.virtuososdk.client.IIdentifier;
import com.briridor.virtuososdk.client.ISegmentedAsset;
import com.briridor.virtuososdk.database.impl.provider.BackplaneSettings;
import com.briridor.virtuososdk.database.impl.provider.Settings;
import com.briridor.virtuososdk.interfaces.toolkit.Assets;
import com.briridor.virtuososdk.interfaces.toolkit.VirtuosoContentBox;
import com.briridor.virtuososdk.internal.interfaces.IDownloadable;
import com.briridor.virtuososdk.internal.interfaces.IEngVAsset;
import com.briridor.virtuososdk.internal.interfaces.IEngVFile;
import com.briridor.virtuososdk.internal.interfaces.IEngVSegmentedFile;
import com.briridor.virtuososdk.internal.interfaces.IEngVirtuosoFileSegment;
import com.briridor.virtuososdk.internal.interfaces.IVirtuosoDownloadEngineStatus;
import com.briridor.virtuososdk.monitor.BatteryMonitor;
import com.briridor.virtuososdk.monitor.CpuMonitor;
import com.briridor.virtuososdk.service.VirtuosoProxyServer;
import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * The download engine. One worker thread takes the next item of the queue from the
 * DownloadProvider, checks that the session is valid (the licence included), that power and storage
 * allow it, and fetches the file, or each segment of a segmented asset, over HTTP; a partial file is
 * resumed with a Range request. It reports to the DownloaderObserver with the reasons and bundle keys
 * that VirtuosoService.DownloadObserver reads: 0 engine status ("download_update_data", a
 * VirtuosoEngineStatus), 1 start, 2 progress, 3 complete (the asset under "download_update_data").
 */
public class DownloaderImpl implements DownloaderInterfaces.IDownloader {

	/** Errors after which an item is no longer tried. */
	public static final Integer MAX_DOWNLOAD_ERRORS = 3;

	/** Where the engine works: its context, authority and the queue it takes items from. */
	public static final class DownloadState {
		public final Context context;
		public final String authority;
		public final Assets queueProvider;

		DownloadState(Context context, String authority, Assets queueProvider) {
			this.context = context;
			this.authority = authority;
			this.queueProvider = queueProvider;
		}
	}

	/** Thrown for an HTTP status of 400 or more. */
	static final class HttpStatusException extends IOException {
		final int status;

		HttpStatusException(int status, String url) {
			super("HTTP " + status + " for " + url);
			this.status = status;
		}
	}

	private final class Throughput implements DownloaderInterfaces.IThroughput {
		long bytes;
		long startMillis = System.currentTimeMillis();

		synchronized void add(long n) {
			bytes += n;
		}

		synchronized void reset() {
			bytes = 0;
			startMillis = System.currentTimeMillis();
		}

		@Override
		public synchronized double mbs() {
			// Clamping to at least 1 ms avoids dividing by zero right after a reset. For example,
			// 2 MiB counted over 500 ms gives 2 / 0.5 = 4.0.
			long millis = Math.max(1, System.currentTimeMillis() - startMillis);
			return (bytes / (1024.0 * 1024.0)) / (millis / 1000.0);
		}
	}

	/**
	 * After a failed session check, the worker takes no item for 20 s unless NewItem clears the
	 * hold.
	 */
	private static final long AUTH_RETRY_MILLIS = 20000;

	final DownloadState state;
	private final DownloaderInterfaces.DownloaderObserver observer;
	private final DownloaderInterfaces.DownloadProvider provider;
	private final BatteryMonitor batteryMonitor;
	private final CpuMonitor cpuMonitor;
	private final Throughput overall = new Throughput();
	private final Throughput windowed = new Throughput();
	private final Throughput current = new Throughput();

	private final Object lock = new Object();
	private Thread worker;
	private boolean wake;
	private boolean running = true;
	private volatile boolean paused;
	private volatile boolean flushing;
	private volatile boolean abort;
	private long holdUntil;
	private volatile int status = Common.EngineStatus.IDLE;
	private volatile Bundle statusExtras = new Bundle();
	private volatile IEngVAsset active;
	private Bundle requestHeaders;
	private int connectTimeout = 30000;
	private int readTimeout = 60000;
	private Bundle testSettings;

	public DownloaderImpl(Context context, String authority, DownloaderInterfaces.DownloaderObserver observer,
			DownloaderInterfaces.DownloadProvider provider, BatteryMonitor batteryMonitor, CpuMonitor cpuMonitor, Assets assets) {
		this.state = new DownloadState(context, authority, assets);
		this.observer = observer;
		this.provider = provider;
		this.batteryMonitor = batteryMonitor;
		this.cpuMonitor = cpuMonitor;
	}

	// The worker

	private void wake() {
		synchronized (lock) {
			wake = true;
			lock.notifyAll();
		}
	}

	private boolean waitForWork() {
		synchronized (lock) {
			// Waits until woken and past any hold. While held it sleeps only the rest of the hold;
			// otherwise it waits until notified. Several wake calls before a pass collapse into
			// one pass.
			while (running && (!wake || System.currentTimeMillis() < holdUntil)) {
				try {
					long wait = holdUntil - System.currentTimeMillis();
					lock.wait(wake && wait > 0 ? wait : 0);
				} catch (InterruptedException e) {
					// An interrupt ends the worker just as cleanup does.
					return false;
				}
			}
			wake = false;
			return running;
		}
	}

	/**
	 * Each pass handles at most one item. Only a finished download wakes the next pass itself. A
	 * blocked or idle pass waits for an outside wake, such as a setting, power or connectivity
	 * change.
	 */
	private void work() {
		while (waitForWork()) {
			try {
				// Nothing is taken from the queue while paused or flushing.
				if (paused || flushing) {
					reportStatus(paused ? Common.EngineStatus.PAUSED : Common.EngineStatus.IDLE, null, -1);
					continue;
				}
				Bundle item = provider.getItemBundle(this);
				Parcelable next = item == null ? null : item.getParcelable("download_file_data");
				// A missing bundle or a parcel that is not an asset counts as an empty queue.
				if (!(next instanceof IEngVAsset)) {
					reportStatus(Common.EngineStatus.IDLE, null, -1);
					continue;
				}
				IEngVAsset asset = (IEngVAsset) next;
				// The licence check stays in force: without a valid session nothing is fetched.
				if (!BackplaneSettings.getInstance(state.context, state.authority).hasValidSession()) {
					synchronized (lock) {
						holdUntil = System.currentTimeMillis() + AUTH_RETRY_MILLIS;
					}
					reportStatus(Common.EngineStatus.AUTH_FAILURE, asset, Common.Notifications.DownloadStopReason.BLOCKED_AUTHENTICATION);
					continue;
				}
				if (!powerStatusOK()) {
					reportStatus(Common.EngineStatus.BLOCKED, asset, Common.Notifications.DownloadStopReason.BLOCKED_BATTERY);
					continue;
				}
				// A missing "max_download_size" defaults to 1, so only an explicit zero or
				// negative value blocks for storage.
				if (item.getDouble("max_download_size", 1) <= 0) {
					reportStatus(Common.EngineStatus.BLOCKED, asset, Common.Notifications.DownloadStopReason.BLOCKED_STORAGE);
					continue;
				}
				download(asset, item);
				wake();
			} catch (RuntimeException e) {
				CnCLogger.Log.e("download engine failure", e);
				reportStatus(Common.EngineStatus.ERROR, active, Common.Notifications.DownloadStopReason.ERROR_UNKNOWN);
			}
		}
	}

	/**
	 * Fetches one queued asset and reports its start, progress and end. The worker calls this once
	 * the session, power and storage checks pass.
	 */
	void download(IEngVAsset asset, Bundle item) {
		// Setting active before the fetch lets Pause, FlushBegin and ItemRemoved raise abort for
		// this item.
		active = asset;
		// An abort raised for an earlier item does not carry over.
		abort = false;
		current.reset();
		asset.setDownloadStatus(Common.AssetStatus.DOWNLOADING);
		observer.downloadUpdate(this, 1, dataBundle(asset));
		reportStatus(Common.EngineStatus.DOWNLOADING, asset, -1);
		int failure;
		if (asset.getType() == Common.AssetIdentifierType.SEGMENTED_ASSET_IDENTIFIER) {
			failure = downloadSegmented((IEngVSegmentedFile) asset, item);
		} else {
			failure = downloadFile((IEngVFile) asset, item);
		}
		active = null;
		// This must come before the failure check, because an aborted fetch returns NO_ERROR and
		// would otherwise be marked complete.
		if (abort) {
			// paused, flushed or removed: the item stays as it is
			asset.setDownloadStatus(Common.AssetStatus.DOWNLOAD_PENDING);
			observer.saveFileState(this, fileBundle(asset), true);
			return;
		}
		if (failure == Common.Notifications.DownloadStopReason.NO_ERROR) {
			asset.setDownloadStatus(Common.AssetStatus.DOWNLOAD_COMPLETE);
			asset.setPending(false);
			observer.downloadUpdate(this, 3, dataBundle(asset));
		} else {
			reportStatus(Common.EngineStatus.ERROR, asset, failure);
		}
	}

	private int downloadFile(IEngVFile file, Bundle item) {
		String path = file.internalFilePath();
		if (TextUtils.isEmpty(path)) {
			file.setDownloadStatus(Common.AssetStatus.DOWNLOAD_FILE_COPY_ERROR);
			return Common.Notifications.DownloadStopReason.ERROR_FILE;
		}
		try {
			// Only a single file resumes; segments and keys are fetched whole.
			long length = fetch(file.getAssetURL(), new File(path), file, true, false, file, item);
			if (abort) return Common.Notifications.DownloadStopReason.NO_ERROR;
			file.setContentLength(length);
			file.setExpectedSize(length);
			SanityChecker checker = new SanityChecker(file, state);
			if (!checker.validateContentLengths(0)) {
				file.setDownloadStatus(Common.AssetStatus.DOWNLOAD_FILE_SIZE_MISMATCH);
				checker.handleInvalidContent(this);
				return Common.Notifications.DownloadStopReason.ERROR_FILE_EXPECTED_SIZE;
			}
			return Common.Notifications.DownloadStopReason.NO_ERROR;
		} catch (HttpStatusException e) {
			file.setDownloadStatus(Common.AssetStatus.DOWNLOAD_REACHABILITY_ERROR);
			return Common.Notifications.DownloadStopReason.BLOCKED_ERROR_HTTP;
		} catch (IOException e) {
			CnCLogger.Log.w("download of " + file.getAssetURL() + " failed", e);
			file.setDownloadStatus(Common.AssetStatus.DOWNLOAD_NETWORK_ERROR);
			return Common.Notifications.DownloadStopReason.BLOCKED_NETWORK;
		}
	}

	private int downloadSegmented(IEngVSegmentedFile file, Bundle item) {
		Context context = state.context;
		int maxErrors = provider.getMaxSegmentErrors();
		Set<Integer> excluded = new HashSet<Integer>();
		file.initDownloadSegmentProvider();
		try {
			IEngVirtuosoFileSegment segment;
			// Segments that failed in this run are passed back as excluded.
			while (!abort && (segment = file.getNextDownloadSegment(context, excluded)) != null) {
				if (TextUtils.isEmpty(segment.internalFilePath())) {
					segment.generateFilePath();
				}
				segment.setDownloadStatus(Common.AssetStatus.DOWNLOADING);
				try {
					long length = fetch(segment.getRemotePath(), new File(segment.internalFilePath()), segment,
							false, segment.isEncryptionSegment(), file, item);
					if (abort) break;
					segment.setContentLength(length);
					segment.setExpectedSize(length);
					segment.setCurrentSize(length);
					segment.markComplete();
					updateSegment(file, segment);
					file.setCurrentSize(file.getCurrentSize() + length);
					int done = file.getCompletedCount(context);
					file.setCompletedCount(done);
					if (segment.getType() == 2) {
						file.setVideoCompletedCount(file.getVideoCompletedCount() + 1);
					}
					if (done > 0) {
						// This extrapolates from the segments done so far. For example, 3 of 100
						// done holding 30,000,000 bytes gives 30,000,000 × 100 / 3 =
						// 1,000,000,000.
						file.setExpectedSize(file.getCurrentSize() * file.getTotalSegments() / done);
					}
				} catch (IOException e) {
					CnCLogger.Log.w("segment " + segment.getRemotePath() + " failed", e);
					segment.setDownloadStatus(Common.AssetStatus.DOWNLOAD_NETWORK_ERROR);
					segment.setStatusCode(e instanceof HttpStatusException ? ((HttpStatusException) e).status : 0);
					updateSegment(file, segment);
					excluded.add(segment.getId());
					// The count is kept on the asset. With a limit of 3, the fourth failure stops
					// it.
					if (file.incrementAndGetSegmentErrorCount() > maxErrors) {
						file.setDownloadStatus(Common.AssetStatus.DOWNLOAD_NETWORK_ERROR);
						return Common.Notifications.DownloadStopReason.ERRORS_MAXED;
					}
				}
				// Progress is reported after every segment, whether it succeeded or failed.
				observer.hlsProgressUpdate(this, fileBundle(file), false);
				Bundle extras = new Bundle();
				extras.putInt("virtuoso_file_id", file.getId());
				extras.putInt("virtuoso_file_count", file.getTotalSegmentsComplete());
				extras.putDouble("virtuoso_file_expected", file.getExpectedSize());
				extras.putDouble("virtuoso_file_current", file.getCurrentSize());
				extras.putInt("virtuoso_file_status", file.getDownloadStatus());
				observer.segmentsComplete(this, extras);
			}
		} finally {
			// This runs on return and on an escaping exception as well.
			file.finalizeDownloadSegmentProvider();
		}
		if (abort) {
			return Common.Notifications.DownloadStopReason.NO_ERROR;
		}
		SanityChecker checker = new SanityChecker(file, state);
		// The checks get the same error allowance as the loop above.
		if (checker.checkCount(maxErrors) && checker.validateContentLengths(maxErrors)) {
			file.setExpectedSize(checker.finalSize());
			file.setCurrentSize(checker.finalSize());
			file.setValidatedFinalSize(checker.finalSize());
			return Common.Notifications.DownloadStopReason.NO_ERROR;
		}
		int result = checker.handleInvalidContent(this);
		file.setDownloadStatus(Common.AssetStatus.DOWNLOAD_FILE_SIZE_MISMATCH);
		return result == 10 ? Common.Notifications.DownloadStopReason.ERROR_FILE_EXPECTED_SIZE : Common.Notifications.DownloadStopReason.ERROR_FILE;
	}

	/**
	 * GETs url into dest and returns its full length. A file that may resume asks for the rest of a
	 * partial file; a key is stored encrypted the way the proxy reads it.
	 */
	private long fetch(String url, File dest, IDownloadable target, boolean resume, boolean key, IEngVAsset asset, Bundle item) throws IOException {
		File dir = dest.getParentFile();
		// The exists check comes first because mkdirs also returns false for a directory that
		// already exists.
		if (dir != null && !dir.exists() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		// Without resume the file is overwritten from the start.
		long existing = resume && dest.exists() ? dest.length() : 0;
		HttpURLConnection connection = CommonUtil.Parser.getConnection(new URL(url));
		connection.setConnectTimeout(connectTimeout);
		connection.setReadTimeout(readTimeout);
		applyHeaders(connection, requestHeaders);
		// Target headers are applied last, so one with the same name replaces the client's.
		applyHeaders(connection, target.getCustomHeaders());
		if (existing > 0) {
			connection.setRequestProperty("Range", "bytes=" + existing + "-");
		}
		try {
			int code = connection.getResponseCode();
			target.setStatusCode(code);
			// A 416 on a range request is taken to mean the partial file is already whole, and its
			// length is returned.
			if (code == 416 && existing > 0) {
				return existing;
			}
			if (code >= 400) {
				throw new HttpStatusException(code, url);
			}
			// Bytes are appended only when the server honoured the range. A 200 carries the whole
			// body, so the file is rewritten.
			boolean append = code == 206 && existing > 0;
			long length = connection.getContentLengthLong();
			// The length of a 206 covers only the rest. For example, 4,000,000 on disk plus
			// 6,000,000 gives 10,000,000. An unknown length leaves total at -1.
			long total = length < 0 ? -1 : length + (append ? existing : 0);
			if (total > 0) {
				target.setContentLength(total);
			}
			InputStream in = connection.getInputStream();
			// A key is read whole, encrypted and written, and throughput counts its raw length.
			if (key) {
				byte[] raw = readAll(in);
				try {
					byte[] stored = VirtuosoProxyServer.encryptKey(state.context, state.authority, raw);
					OutputStream out = new FileOutputStream(dest);
					out.write(stored);
					out.close();
				} catch (Exception e) {
					throw new IOException("cannot store key", e);
				}
				account(raw.length);
				return raw.length;
			}
			long written = append ? existing : 0;
			OutputStream out = new FileOutputStream(dest, append);
			try {
				byte[] buffer = new byte[64 * 1024];
				long lastReport = System.currentTimeMillis();
				int lastPercent = 0;
				long every = item == null ? 1000 : item.getLong("virtuososdk.progressupdate.onMillisecond", 1000);
				int step = item == null ? 10 : Math.max(1, item.getInt("virtuososdk.progressupdate.onPercent", 10));
				int n;
				while ((n = in.read(buffer)) != -1) {
					// The chunk just read is dropped. The file keeps what was written, and a later
					// Range request resumes from there.
					if (abort) {
						break;
					}
					out.write(buffer, 0, n);
					written += n;
					account(n);
					target.setCurrentSize(written);
					// Only a whole file sends progress updates; segmented assets report per
					// segment instead.
					if (target == asset) {
						long now = System.currentTimeMillis();
						// Multiplying before dividing keeps precision, so 250 of 1000 gives 25.
						int percent = total > 0 ? (int) (100 * written / total) : 0;
						// A report is sent when the interval has passed or the percentage has
						// moved by the step. The defaults are 1000 ms and 10 percent.
						if (now - lastReport >= every || percent - lastPercent >= step) {
							lastReport = now;
							lastPercent = percent;
							observer.downloadUpdate(this, 2, dataBundle(asset));
						}
					}
				}
			} finally {
				out.close();
				in.close();
			}
			// With no known length, the bytes written are returned.
			return total > 0 ? total : written;
		} finally {
			connection.disconnect();
		}
	}

	private static void applyHeaders(HttpURLConnection connection, Bundle headers) {
		if (headers == null) return;
		for (String name : headers.keySet()) {
			Object value = headers.get(name);
			if (value != null) {
				connection.setRequestProperty(name, value.toString());
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	private void account(long n) {
		overall.add(n);
		windowed.add(n);
		current.add(n);
	}

	private static Bundle dataBundle(IIdentifier asset) {
		Bundle b = new Bundle();
		b.putParcelable("download_update_data", asset);
		return b;
	}

	private static Bundle fileBundle(IIdentifier asset) {
		Bundle b = new Bundle();
		b.putParcelable("virtuoso_file", asset);
		return b;
	}

	private void reportStatus(int code, IIdentifier file, int failureReason) {
		// Repeated plain statuses, with no file and no reason, are not sent again. Any call with a
		// file or reason is always sent.
		if (code == status && file == null && failureReason < 0) {
			return;
		}
		VirtuosoEngineStatus engineStatus = new VirtuosoEngineStatus();
		engineStatus.setStatus(code);
		if (file != null) {
			engineStatus.extras().putParcelable("virtuoso_file", file);
		}
		if (failureReason >= 0) {
			engineStatus.extras().putInt("failure_reason", failureReason);
		}
		// These are kept so state and status return the last reported values.
		status = code;
		statusExtras = engineStatus.extras();
		Bundle b = new Bundle();
		b.putParcelable("download_update_data", engineStatus);
		observer.downloadUpdate(this, 0, b);
	}

	/** Writes a segment back through its asset; SanityChecker calls it too. */
	public void updateSegment(IEngVSegmentedFile file, IEngVirtuosoFileSegment segment) {
		file.downloaderUpdateSegment(state.context, segment);
	}

	// IDownloader

	@Override
	public int state() {
		return status;
	}

	@Override
	public IVirtuosoDownloadEngineStatus status() {
		VirtuosoEngineStatus s = new VirtuosoEngineStatus();
		s.setStatus(status);
		s.setExtras(statusExtras);
		return s;
	}

	@Override
	public void broadcastStatus() {
		Bundle extras = new Bundle();
		extras.putInt("engineStatus", status);
		CommonUtil.Broadcasts.sendBroadcast(state.authority + ".virtuoso.intent.action.ENGINE_STATUS_UPDATE", extras,
				VirtuosoContentBox.ClientMessageReceiver.class);
	}

	@Override
	public String authority() {
		return state.authority;
	}

	@Override
	public void InitializationComplete() {
		synchronized (lock) {
			// The worker is created once; later calls only wake it.
			if (worker == null) {
				worker = new Thread(new Runnable() {
					@Override
					public void run() {
						work();
					}
				}, "VirtuosoDownloader");
				// As a daemon, the worker does not keep the process alive.
				worker.setDaemon(true);
				worker.start();
			}
		}
		wake();
	}

	@Override
	public void setClientConfiguration(Bundle headers, int connectTimeout, int readTimeout) {
		// Headers are replaced, and null clears them. A timeout of zero or less keeps the previous
		// value.
		requestHeaders = headers;
		if (connectTimeout > 0) this.connectTimeout = connectTimeout;
		if (readTimeout > 0) this.readTimeout = readTimeout;
	}

	@Override
	public void setTestSettings(Bundle testSettings) {
		this.testSettings = testSettings;
	}

	@Override
	public void clearTestSettings() {
		testSettings = null;
	}

	@Override
	public void Resume() {
		paused = false;
		wake();
	}

	@Override
	public void Pause() {
		paused = true;
		// Abort is raised only when an item is in flight.
		abort = active != null;
		wake();
	}

	@Override
	public void RetryOnStorageChange() {
		wake();
	}

	@Override
	public void NewItem() {
		synchronized (lock) {
			// Clearing the hold lets a new item be tried at once after an authentication failure.
			holdUntil = 0;
		}
		wake();
	}

	@Override
	public void ItemRemoved(boolean refreshRequired) {
		IEngVAsset asset = active;
		// Abort is raised only when the active item has left the queue.
		if (asset != null && state.queueProvider.get(asset.getId()) == null) {
			abort = true;
		}
		if (refreshRequired) {
			wake();
		}
	}

	@Override
	public DownloaderInterfaces.IThroughput windowedThroughput() {
		return windowed;
	}

	@Override
	public DownloaderInterfaces.IThroughput overallThroughput() {
		return overall;
	}

	@Override
	public DownloaderInterfaces.IThroughput currentThroughput() {
		return current;
	}

	@Override
	public void FlushBegin() {
		// There is no wake here; the worker notices the flag on its next pass, and FlushEnd wakes
		// it.
		flushing = true;
		abort = active != null;
	}

	@Override
	public void FlushEnd() {
		flushing = false;
		wake();
	}

	@Override
	public void SettingChange(int setting) {
		wake();
	}

	@Override
	public void verifyState() {
		wake();
	}

	@Override
	public void cleanup(DownloaderInterfaces.IDownloaderCleanupObserver cleanupObserver) {
		Thread thread;
		synchronized (lock) {
			// Clearing running under the lock makes waitForWork return false. Abort stops a fetch
			// between reads.
			running = false;
			abort = true;
			lock.notifyAll();
			thread = worker;
		}
		// When called from the worker itself, the join is skipped, because a thread cannot wait
		// for itself. The join is bounded at 5 s.
		if (thread != null && thread != Thread.currentThread()) {
			try {
				thread.join(5000);
			} catch (InterruptedException ignored) {
			}
		}
		if (cleanupObserver != null) {
			cleanupObserver.cleanupComplete();
		}
	}

	@Override
	public void deletionComplete(int phase) {
		wake();
	}

	@Override
	public void BatterySettingChanged() {
		wake();
	}

	@Override
	public boolean powerStatusOK() {
		int threshold = Settings.getInstance(state.context, state.authority).getBatteryThresholdAsInt();
		int level = batteryMonitor.getLevel();
		// A negative threshold always blocks, and 0 turns the check off. Charging at 10 percent or
		// more passes. For example, with threshold 30 and level 25 the device is blocked unless
		// charging.
		if (threshold < 0) return false;
		if (threshold == 0 || (batteryMonitor.isCharging() && level >= 10)) return true;
		return Math.min(100, threshold) <= level;
	}

	@Override
	public void registerExternalSegmentDownload(ISegmentedAsset segment, int size) {
		// Bytes fetched outside the engine still count towards throughput.
		account(size);
	}

	@Override
	public void onConnectivityChange(NetworkInfo netInfo, boolean noConnectivity) {
		// Only regained connectivity wakes the worker.
		if (!noConnectivity) {
			wake();
		}
	}

	@Override
	public void onPowerConnected() {
		wake();
	}

	@Override
	public void onPowerDisconnected() {
		wake();
	}

	@Override
	public void onBatteryLevelChanged(int level) {
		wake();
	}
}
