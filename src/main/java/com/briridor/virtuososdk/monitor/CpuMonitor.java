package com.briridor.virtuososdk.monitor;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Computes the cpu load values for this device and this process. It also
 * starts a background thread that periodically re-calculates those values.
 * <p>
 * The class allows you to monitor the CPU usage of your app periodically. You can obtain the current system and process usage and refer to thresholds
 * levels.
 * <p>
 * You can also add observers to monitor CPU load in order to respond to changes in the CPU levels when you hit certain thresholds.
 * Observers optionally allow you to check on system load as well as the process load.
 */
public final class CpuMonitor
{
	private static SoftReference<CpuMonitor> instanceRef;

	/**
	 * Bands used by CpuData.update: LOW below 20, NORMAL 20 to below 60, HIGH 60 to below 90,
	 * CRITICAL 90 and above.
	 */
	public static final class Threshold 
	{
		public static final int LOW = 0;   //below 20
		public static final int NORMAL = 1;//20 to below 60
		public static final int HIGH = 2;  //60 to below 90
		public static final int CRITICAL = 3; //90 and above
		
		private Threshold()
		{
			
		}
		
	}
	
	public class CpuData
	{
		private float usage = 0.0f;
		private float peakUsage = 0.0f;
		private int peakThreshold = CpuMonitor.Threshold.LOW;
		private int threshold = CpuMonitor.Threshold.LOW;
		
		public float getUsage()
		{
			return usage;
		}
		
		public int getThreshold()
		{
			return threshold;
		}

		/**
		 * Returns a bit mask: 1 when the threshold band changed, 2 when the usage value changed.
		 * For example, 55 to 65 returns 3, 55 to 58 returns 2, and an unchanged value returns 0.
		 */
		public synchronized int update(float newUsage)
		{
			float old = this.usage;
			this.usage = newUsage;
			int flag = 0;

			int oldThreshold = threshold;
			
			if (newUsage < 20) {
				threshold = CpuMonitor.Threshold.LOW;
			} else if (newUsage < 60) {
				threshold = CpuMonitor.Threshold.NORMAL;
			} else if (newUsage < 90) {
				threshold = CpuMonitor.Threshold.HIGH;
			} else {
				threshold = CpuMonitor.Threshold.CRITICAL;
			}
			
			if (oldThreshold != threshold) {
				flag = flag | 1;
			}
			if (old != usage) {
				flag = flag | 2;
			}
			
			if (this.usage > peakUsage) peakUsage = this.usage;
			// The peak threshold only moves upward. LOW, then HIGH, then NORMAL leaves it at HIGH,
			// and CRITICAL stays until clearPeak or resetPeak.
			switch(peakThreshold) {
			case CpuMonitor.Threshold.LOW:
				peakThreshold = threshold;
				break;
			case CpuMonitor.Threshold.NORMAL:
				if (threshold != CpuMonitor.Threshold.LOW) {
					peakThreshold = threshold;
				}
				break;
			case CpuMonitor.Threshold.HIGH:
				if (threshold == CpuMonitor.Threshold.CRITICAL) {
					peakThreshold = threshold;
				}
				break;
			default:	
			}
			return flag;
		}
		
		public synchronized float getPeakUsage() 
		{
			return peakUsage;
		}
		
		public synchronized int getPeakThreshold()
		{
			return peakThreshold;
		}
		
		public synchronized void clearPeak()
		{
			// clearPeak sets the peak to the current reading, while resetPeak sets it back to zero
			// and LOW.
			peakUsage = usage;
			peakThreshold = threshold;
		}
		
		public synchronized void resetPeak()
		{
			peakUsage = 0;
			peakThreshold = CpuMonitor.Threshold.LOW;
		}
	}
	 
	public class CpuInfo 
	{
		 private CpuData systemData;
		 private CpuData processData;
		 
		 public CpuInfo() 
		 {
			 systemData = new CpuData();
			 processData = new CpuData();
		 }
		 
		 
		public CpuData getSystemInfo()
		{
			return systemData;
		}
		public CpuData getProcessInfo()
		{
			return processData;
		}
		
		
		public synchronized void clearPeakData()
		{
			systemData.clearPeak();
			processData.clearPeak();
		}
		
		public synchronized void resetPeakData()
		{
			systemData.resetPeak();
			processData.resetPeak();
		}
	 }
	
	private HandlerThread monitorThread;
	private boolean monitoring = false; 
	private CpuInfo cpuInfo;
	private List<ICpUObserver> observers = null;
	private int processId;
	/**
	 * Only ever set from true to false in this class, so once monitoring is reported unsupported
	 * it stays that way for this instance.
	 */
	private final AtomicBoolean supported = new AtomicBoolean(true);
	
	public interface ICpUObserver {
		/** 
		 * called after a change in the process load
		 * @param processLoad
		 */
		void processLoadChange(float processLoad);
		void systemLoadChange(float systemLoad);
		void processThresholdChange(int threshold, float load);
		void systemThresholdChange(int threshold, float load);
		/**
		 * If we tried to run and the Cpu monitor wouldnt' run for the current processor/OS
		 * then this will be called and cpu monitoring will stop. 
		 */
		void notSupported();
	}
	
	public static synchronized CpuMonitor instance()
	{
		CpuMonitor instance = null;
		if(instanceRef != null)
			instance = instanceRef.get();
		if(instance == null){
			instance = new CpuMonitor();
			instanceRef = new SoftReference<CpuMonitor>(instance);
		}
		return instance;
	}
	
	private CpuMonitor() 
	{
		observers = new ArrayList<ICpUObserver>();
		cpuInfo = new CpuInfo();
		// The process id is read once, and every sample reads stats for this id.
		processId = android.os.Process.myPid();
	}
	
	/**
	 * When monitoring is unsupported the listener is told at once and is not added. A null
	 * listener still starts monitoring.
	 */
	public synchronized void addObserver(ICpUObserver listener) 
	{
		if(listener != null)
		{
			if(!supported.get())
			{
				listener.notSupported();
				return;
			}
			if(!observers.contains(listener)) {
				observers.add(listener);
			}
		}
		startMonitoring();
	}
	
	public synchronized void removeObserver(ICpUObserver listener) 
	{
		if(listener != null)
			observers.remove(listener);
	}
	
	/**
	 * Informs whether CPU monitoring is supported on this platform/OS.
	 * @return true if CPU monitoring is supported, false otherwise.
	 */
	public boolean supported()
	{
		return supported.get();
	}
	
	private synchronized void notifyChanges(int processChangeFlag, int systemChangeFlag) 
	{
		for (ICpUObserver i : observers) 
		{
			if ((processChangeFlag & 1) == 1) {
				i.processThresholdChange(cpuInfo.processData.threshold, cpuInfo.processData.usage);
			} else if ((processChangeFlag & 2) == 2) {
				i.processLoadChange(cpuInfo.processData.usage);
			}
			
			if ((systemChangeFlag & 1) == 1) {
				i.systemThresholdChange(cpuInfo.systemData.threshold, cpuInfo.systemData.usage);
			} else if ((systemChangeFlag & 2) == 2) {
				i.systemLoadChange(cpuInfo.systemData.usage);
			}
		}
	}
	
	/**
	 * Monitoring stops before observers are told, so the loop exits after its current pass.
	 */
	private synchronized void handleUnsupported()
	{
		stopMonitoring();
		for (ICpUObserver i : observers) 
		{
			i.notSupported();
		}
	}
	
	/**
	 * Starts a background thread that samples system and process CPU usage
	 * and notifies the observers of changes.
	 * @return true if monitoring is running
	 */
	public boolean startMonitoring() 
	{
		//If we reported this as unsupported then we return
		if(!supported.get())
			return false;
		
		// A repeated call while the loop is running returns true and does not start a second
		// thread.
		if(monitoring)
			return monitoring;
		
		monitoring = true;
		
		monitorThread = new HandlerThread("CPU monitoring");
		monitorThread.start();
		
		new Handler(monitorThread.getLooper()).post(new Runnable() 
		{
			//It could be that this fails for some reason - possibly on some OS version/chipset
			//arrangements.  If it does we don't want to risk a crash, so we monitor the number
			//of failed attempts and if we exceed the maximum attempts we inform the registered
			//observers that things are not supported
			int failCount = 0;
			
			@Override
			public void run() 
			{
				while(monitoring) 
				{
					int processFlag = 0;
					int systemFlag = 0;
					MonitorUtil.StatUtil statUtls = new MonitorUtil.StatUtil();
					// Two readings taken one second apart. Usage comes from the difference between
					// them, not from a single reading.
					String cpuInfo = statUtls.readSystem();
					String processInfo = statUtls.readProcess(processId);
					
					try 
					{
						Thread.sleep(1000L);
					} catch (Exception e) {
						CnCLogger.Log.d("This exception has been caught and ignored.  It is logged for tracking purposes.", e);
					}
					
					String cpuInfo2 = statUtls.readSystem();
					String processInfo2 = statUtls.readProcess(processId);
					
					// An empty reading counts as a failure. The fourth failure in a row marks
					// monitoring unsupported, and compareAndSet makes handleUnsupported run only
					// once.
					if(TextUtils.isEmpty(cpuInfo) || TextUtils.isEmpty(cpuInfo2))
					{
						failCount++;
						if(failCount > 3)
						{
							if(supported.compareAndSet(true, false))
							{
								handleUnsupported();
							}
						}
					}
					else
					{
						try
						{
							CnCLogger.Log.d("CPU Stat 1(" + cpuInfo + ") CPU Stat 2(" + cpuInfo2	+ ")");
							// A successful read resets the count, so only consecutive failures
							// lead to the unsupported state.
							failCount = 0;
							 
							
							float systemUsage = statUtls.calcSystemCpuUsage(cpuInfo, cpuInfo2);
							// A negative result skips the update and leaves the previous usage and
							// threshold in place.
							if (systemUsage >= 0)
							{
								systemFlag = CpuMonitor.this.cpuInfo.systemData.update(systemUsage);
							}
							
							// The uptime difference between the two system readings is used as the
							// elapsed period for the process usage calculation.
							long load = statUtls.getSystemUptime(cpuInfo.split(" "));
							long load2 = statUtls.getSystemUptime(cpuInfo2.split(" "));
							
							float processUsage = statUtls.calcProcessCpuUsage(processInfo, processInfo2, load2 - load);
							if (processUsage >= 0)
							{
								processFlag = CpuMonitor.this.cpuInfo.processData.update(processUsage);
							}
							
							// Observers are only called when at least one update reported a
							// change.
							if(processFlag > 0 || systemFlag > 0) {
								notifyChanges(processFlag, systemFlag);
							}
						}
						catch(Exception e)
						{
							failCount++;
							if(failCount > 3)
							{
								if(supported.compareAndSet(true, false))
								{
									handleUnsupported();
								}
							}
						}
						
					}
					
				
					try 
					{
						synchronized (this) 
						{
							// Waits on the Runnable's own monitor. With the one second sample, a
							// pass takes about three seconds. An interrupt ends the loop.
							this.wait(2000L);
						}
						
					} 
					catch (InterruptedException e) 
					{
						CnCLogger.Log.d("This exception was caught and gracefully handled.  It is logged for reporting purposes.", e);
						break;
					}
				}
			}
		});
		
		return monitoring;
		
	}
 
	public void stopMonitoring() 
	{
		if(monitorThread != null)
		{
			monitorThread.quit();
			monitorThread = null;
		}
		monitoring = false;
	}
	
	public void dispose() {
		if (monitoring)
			stopMonitoring();
		observers.clear();
	}
	
 
	public float processUsage() 
	{
		return cpuInfo.processData.usage;
	}
	
	public float systemUsage() {
		return cpuInfo.systemData.usage;
	}
	
	public int processThreshold() {
		return cpuInfo.processData.threshold;
	}
	
	public int systemThreshold() {
		return cpuInfo.systemData.threshold;
	}
	
}
