/*
 * Records device memory figures from ActivityManager into kilobyte fields, while the Java heap
 * figures are read fresh from Runtime on every call. The constructor runs updateTotals once, and
 * later calls to it refresh the device fields. toString joins both sets into a JSON-like string.
 */
package com.briridor.virtuososdk.monitor;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.briridor.virtuososdk.utility.logger.CnCLogger;

public final class MemoryMonitor
{
    private final  Runtime  runtime;

    /**
     * Large memory class from ActivityManager, in megabytes; stays 0 until an updateTotals call
     * succeeds.
     */
    private  int    totalProcessIndicatorMb = 0;
    /**
     * Device total memory in KB, or -1 below API 16, where MemoryInfo.totalMem is unavailable.
     */
    private  long   processTotal            = 0;
    private  long   processFreeKb           = 0;

    public int getTotalProcessIndicatorMb()
    {
      return totalProcessIndicatorMb;
    }

    public long getProcessTotal()
    {
      return processTotal;
    }

    public long getProcessFreeKb()
    {
      return processFreeKb;
    }

    public long getProcessUsedKb()
    {
      // Device memory in use, worked out as total minus available, from the values stored by the
      // last updateTotals call.
      return getProcessTotal() - getProcessFreeKb();
    }


    public long getRuntimeTotalAvailableKb()
    {
        return Runtime.getRuntime().totalMemory() / 1024;
    }

    public long getRuntimeMaxAvailableKb()
    {
        return Runtime.getRuntime().maxMemory() / 1024;
    }

    public long getRuntimeCurrentAvailableKb()
    {
        final Runtime runtime = Runtime.getRuntime();
        final long maxMemory = runtime.maxMemory();
        // maxMemory returns Long.MAX_VALUE when the heap has no limit, so the current heap size is
        // used instead; for example, 268435456 bytes gives 262144 KB.
        return ( maxMemory == Long.MAX_VALUE ) ? runtime.totalMemory() / 1024 : maxMemory / 1024;
    }

    public long getRuntimeFreeKb()
    {
        return Runtime.getRuntime().freeMemory() / 1024;
    }

    public long getRuntimeUsedKb()
    {
        // Allocated heap minus free heap, with Runtime queried again on each call.
        return getRuntimeTotalAvailableKb() - getRuntimeFreeKb();
    }

    public MemoryMonitor(Context context)
    {
        runtime = Runtime.getRuntime();

        updateTotals(context);
    }

    @Override
    public String toString()
    {
        return
                "{ " +
                ("\"runtimeFreeKb\": " + getRuntimeFreeKb()) + ", " +
                ("\"runtimeAvailableKb\": " + getRuntimeTotalAvailableKb()) + ", " +
                ("\"runtimeMaxKb\": " + getRuntimeMaxAvailableKb()) + ", " +
                ("\"totalMem\": " + getProcessTotal()) + ", " +
                ("\"freeMem\": " + getProcessFreeKb()) + ", " +
                ("\"used\": " + getProcessUsedKb()) + ", " +
                ("\"process maxMb\": " + getTotalProcessIndicatorMb()) + ", " +
                "}";
    }

    public void updateTotals(Context context)
    {
        try
        {

            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);

            totalProcessIndicatorMb = activityManager.getLargeMemoryClass();

            if ( Build.VERSION.SDK_INT < 16 )
            {
                processTotal = -1;
            }
            else
            {
                processTotal = mi.totalMem / 1024;
            }

            processFreeKb = mi.availMem / 1024;
        }
        catch ( Exception e )
        {
            // Any failure, such as a null context, is logged by exception class name only, and
            // fields not yet assigned keep their earlier values.
            CnCLogger.Log.d("This exception [%s] was gracefully handled and is being logged for tracking purposes.",e.getClass().getCanonicalName());
        }
    }
}
