package com.briridor.virtuososdk.monitor;

import android.os.FileObserver;
import android.text.TextUtils;

import com.briridor.virtuososdk.utility.CommonUtil;
import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.io.File;
import java.util.AbstractMap;
import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

//Keeps monitored directories and their dependant directories in place by watching them
//with file observers and recreating them when they are deleted
public class DirectoryMaintainer
{
	ReentrantLock lock = new ReentrantLock();
	ReentrantLock observerLock = new ReentrantLock();
	
	private ConcurrentHashMap<String, DirectoryObserver> observers;
	
	
	//Singleton
	private static class InstanceHolder 
	{
		/**
		 * The holder class defers construction until the first getInstance call, and class
		 * initialization makes that construction happen only once.
		 */
		public final static DirectoryMaintainer instance = new DirectoryMaintainer();
	}
	
	//for debugging
	private static int instanceCount = 0;
	
	private DirectoryMaintainer()
	{
		instanceCount++;
		CnCLogger.Log.d("Instantiated %s times", instanceCount);
		observers = new ConcurrentHashMap<String, DirectoryObserver>();
	}
	
	public static DirectoryMaintainer getInstance()
	{
		return InstanceHolder.instance;
	}
	
	@SuppressWarnings("unused")
	public boolean addandCreateDirectoryWithDependants(String path, String ... dependantPaths)
	{
		try
		{
			lock.lock();
			// An already monitored path is only logged. The steps below still run, and
			// startObserving replaces its observer.
			if(isMonitored(path))
			{
				CnCLogger.Log.d("The path '%s' already monitored. return true", path);
			}
			
			File f = new File(path);
			
			// A path that does not exist yet passes here and is created below.
			if(f.exists() && !f.isDirectory())
			{
				CnCLogger.Log.d("The path '%s' is not for a directory. return false", path);
				return false;
			}
			
			//create this dir if it does not exist - a failure here is only logged
			if(!ensureDirectory(f))
			{
				CnCLogger.Log.d("Could not create main file path. return false");
			}
			
			// The first dependant that cannot be created stops the call before any observing
			// starts. Dependants created before it are left in place.
			for (int i=0; i<dependantPaths.length; i++) 
			{
				//create the path if it does not exist
				if(!ensureDirectory(new File(dependantPaths[i])))
				{
					CnCLogger.Log.d("Could not create dependant path '%s'. returning false", dependantPaths[i]);
					return false;
				}
			}
			
			//Start a file observer on this to watch out for any directories created or deleted at this location
			startObserving(path, dependantPaths);
		}
		finally
		{
			lock.unlock();
		}

		return true;
	}
	
	public boolean isMonitored(String candidateDir)
	{
		try
		{
			lock.lock();
			//called through AbstractMap so the call does not bind to ConcurrentHashMap.keySet()
			return ((AbstractMap<String, DirectoryObserver>) observers).keySet().contains(candidateDir);
		}
		finally
		{
			lock.unlock();
		}
	}
	
	private boolean ensureDirectory(File f)
	{
		boolean result = true;
		if(!f.exists())
		{
			CnCLogger.Log.d("The path '%s' does not yet exist - creating", f.getAbsolutePath());
			// The exists check covers the case where mkdirs returns false because the directory
			// appeared in the meantime.
			result = (CommonUtil.Directory.mkdirs(f) || f.exists());
			if(!result)
			{
				CnCLogger.Log.d("The path '%s' does not exist after creation - create failed", f.getAbsolutePath());
			}
		}
		return result;
	}
	
	private void startObserving(String root, String ... dependants)
	{
		// put replaces any earlier observer for the same root.
		observers.put(root, new DirectoryObserver(root, dependants));
	}
	
	private class DirectoryObserver extends FileObserver
	{
		ConcurrentHashMap<String, DirectoryObserver> dependants = new ConcurrentHashMap<String, DirectoryObserver>();
		
		AtomicBoolean watching = new AtomicBoolean(false);
		AtomicBoolean verified = new AtomicBoolean(false);
		AtomicInteger eventCount = new AtomicInteger(0);
		ReentrantLock verifyLock = new ReentrantLock();
		
		String path;
		//using a label to make it easier to find out which observer generates the events
		String label = "0";
		
		//private constructor for a dependant observer
		private DirectoryObserver(int index, String directory, String ... moreDependants)
		{
			// Dependants watch only for their own deletion, and their labels read "0_" plus their
			// index. They do not start themselves; the parent's startWatching starts them.
			super(directory, DELETE_SELF);
			path = directory;
			label += "_" + index; 
			for (int i=0; i<moreDependants.length; i++) 
			{
				dependants.put(moreDependants[i], new DirectoryObserver(i, moreDependants[i]));
			}
		}
		
		//Public constructor sets up monitoring plus dependants
		public DirectoryObserver(String directory, String ... initialDependants)
		{
			super(directory, DELETE|DELETE_SELF);
			
			path = directory;
			
			for (int i=0; i<initialDependants.length; i++) 
			{
				dependants.put(initialDependants[i], new DirectoryObserver(i, initialDependants[i]));
			}
			
			verifyAndWatch();
		}
		
		/**
		 * Repeats stop, verify and start while the directory is watched but no longer verified.
		 * It stops once verification fails, since the directory cannot be recreated then.
		 */
		void verifyAndWatch()
		{
			CnCLogger.Log.d("+ %s with path: %s", label, path);
			
			//If we enter here before we have returned from a previous verification we want to block
			try
			{
				
				// Makes a concurrent call, such as one from onEvent, wait until the current round
				// finishes.
				verifyLock.lock();
				//If we fail verification we have problems
				do
				{
					restartWatching();
				}
				while(watching.get() && !verified.get());//if the directory went away after we started watching try again
				if(!watching.get())
					CnCLogger.Log.e("Could not verify %s with path: %s - not watching", label, path);
			}
			finally
			{
				verifyLock.unlock();
			}
			
		}
		
		/**
		 * Order matters: startWatching does nothing unless verifyDependants, which recreates
		 * missing directories, has just set verified.
		 */
		void restartWatching()
		{
			CnCLogger.Log.d("+ %s with path: %s", label, path);
			stopWatching();
			verifyDependants(label);
			startWatching();
			CnCLogger.Log.d("- %s with path: %s", label, path);
		}
		
		@Override
		public void startWatching()
		{
			CnCLogger.Log.d(" %s with path: %s", label, path);
			if(watching.get())
			{
				CnCLogger.Log.d("Already watching %s with path: %s will return NOOP.", label, path);
				return;
			}
			
			if(!verified.get())
			{
				CnCLogger.Log.d("Cannot watch - not verified %s with path: %s will return NOOP.", label, path);
				return;
			}
			
			super.startWatching();
			watching.set(true);
			
			//start watching for all dependants.
			for (Enumeration<DirectoryObserver> dependantEnum = dependants.elements(); dependantEnum.hasMoreElements();) 
			{
				DirectoryObserver observer = dependantEnum.nextElement();
				if(!observer.watching.get() || !observer.verified.get())
					observer.verifyAndWatch();
			}
			
			File f = new File(path);
			// Verified is reset to whether the directory still exists, so a deletion during
			// startup makes verifyAndWatch go round again.
			verified.set(f.exists());
			
			
		}
		
		@Override
		public void stopWatching()
		{
			if(!watching.get())
			{
				CnCLogger.Log.d("Already not watching %s with path: %s will return NOOP.", label, path);
				return;
			}
			
			CnCLogger.Log.d("stopwatching %s with path: %s", label, path);
			super.stopWatching();
			watching.set(false);
			
			for (Enumeration<DirectoryObserver> dependantEnum = dependants.elements(); dependantEnum.hasMoreElements();) {
				dependantEnum.nextElement().stopWatching();
			}
		}

		//return true if verified
		private boolean verifyDependants(String requestor)
		{
			CnCLogger.Log.d("Verification request from %s for %s with path: %s", TextUtils.isEmpty(requestor) ? "null" : requestor , label, path);
			CnCLogger.Log.d("Verifying dependants for: %s", label);
			boolean dependantResult = true;
			//Iterate the dependants and have them do the same.  We should fail verification on our own
			//if any of our dependants fail.  A dependant may fail because of one of it's dependants failing so this
			//should work out.
			for (Enumeration<DirectoryObserver> dependantEnum = dependants.elements(); dependantEnum.hasMoreElements();) 
			{
				DirectoryObserver dependant = dependantEnum.nextElement();
				// Dependants are checked depth first. A failing dependant fails this level, but
				// this directory is still created.
				if(!dependant.verifyDependants(label))
				{
					CnCLogger.Log.e("Verification of dependant %s with path:  %s  FAILED", dependant.label, dependant.path);
					dependantResult = false;
				}
			}
			
			File f = new File(path);
			if(!f.exists())
			{
				CnCLogger.Log.d("path for %s does not exist creating", label);
				boolean result = CommonUtil.Directory.mkdirs(path);
				CnCLogger.Log.d("main path creation returned: %s", result);
				if(!result)
					dependantResult = result;
			}
			
			verified.set(dependantResult);
			
			return dependantResult;
		}

		@Override
		public void onEvent(int event, String path)
		{
			CnCLogger.Log.d("%s Received event %s for %s", label, event, path);
			// Only deletion of the watched directory itself triggers a rebuild. Other events are
			// only logged.
			if(event == FileObserver.DELETE_SELF)
			{
				CnCLogger.Log.d("%s Received a Self Deletion event for %s", label, path);
				verifyAndWatch();
			}
		}
	}
}
