package com.briridor.virtuososdk.monitor;

import com.briridor.virtuososdk.utility.logger.CnCLogger;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A collection of utilities to measure app CPU usage.
 */
@SuppressWarnings({"checkstyle:javadocmethod"})
public final class MonitorUtil {
    private MonitorUtil() { }

    public static final class StatUtil {
        /**
         * Reads the System's stat contents from the file
         * "/proc/stat" and returns a String with those
         * contents. Returns null if there's an error.
         *
         * @return  String containing the contents of /proc/stat file
         */
        public String readSystem() {
            RandomAccessFile reader = null;
            String load;

            try {
                reader = new RandomAccessFile("/proc/stat", "r");
                load = reader.readLine();
            } catch (IOException e) {
                CnCLogger.Log.d("This exception [%s] was gracefully handled and is being logged for tracking purposes.",
                        e.getClass().getCanonicalName());
                load = null;
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        CnCLogger.Log.d("This exception [%s] was gracefully handled and is being logged for tracking purposes.",
                                e.getClass().getCanonicalName());
                    }
                }
            }

            return load;
        }

        /**
         * It sleeps for the amount specified by sleepTime
         * (milliseconds). During that time it takes two
         * measurements (before and after) and then it
         * compares them, returning a float value containing
         * the amount of CPU used by the system during sleepTime.
         * This call blocks for sleepTime milliseconds, so make
         * sure to call it on another thread than the main. If
         * there's some error, -1 is returned.
         *
         * @param   sleepTime time in milliseconds to sleep while
         *          sample the stats.
         *
         * @return  float containing the percentage of CPU used
         *          by the system during that time, or -1 if there
         *          was an error.
         */

        public float syncGetSystemCpuUsage(long sleepTime) {
            String load = readSystem();
            // A failed first read returns -1 at once, before any sleep, so callers never block
            // when /proc/stat cannot be read.
            if (load == null) return -1;
            // An interrupted sleep is only logged; the second sample is still taken, so the
            // measured window may be shorter than sleepTime.
            try { Thread.sleep(sleepTime); } catch (Exception ex) {
                CnCLogger.Log.d("This exception [%s] was gracefully handled and is being logged for tracking purposes.",
                        ex.getClass().getCanonicalName());
            }
            String afterLoad = readSystem();
            if (afterLoad == null) return -1;
            return calcSystemCpuUsage(load, afterLoad);
        }

        /**
         * It uses the data in the beforeStat and afterStat params
         * and returns a float value containing the amount of CPU
         * that was used by the system between the two measurements.
         * If either beforeStat or afterStat is null or if some error
         * occurrs, then -1 is returned.
         *
         * @param   beforeStat    String containing the "/proc/stat" read before the sleep.
         * @param   afterStat     String containing the "/proc/stat" read after to the sleep.
         *
         * @return  float containing the percentage of CPU was used by the system between
         * beforeStat and afterStat measurements.
         */
        public float calcSystemCpuUsage(String beforeStat, String afterStat) {
            if (beforeStat == null || afterStat == null) return -1;

            long idleTime;
            long uptime;
            long prevUptime;
            long prevTotalUptime;

            // Splitting on a single space keeps the empty token after "cpu" (the first line holds
            // two spaces), so index 1 is "" and the counters start at index 2, with idle at index
            // 5.
            String[] beforeLoadStrings = beforeStat.split(" ");
            idleTime = getSystemIdleTime(beforeLoadStrings);
            uptime   = getSystemUptime(beforeLoadStrings);
            String[] afterLoadStrings = afterStat.split(" ");
            // Despite the names, prevUptime holds the idle time and prevTotalUptime the busy time
            // of the later sample; idleTime and uptime hold the earlier one.
            prevUptime = getSystemIdleTime(afterLoadStrings);
            prevTotalUptime = getSystemUptime(afterLoadStrings);

            // Any -1 from the parsers means a field failed to parse, so the whole result is -1.
            if (idleTime < 0 || uptime < 0 || prevUptime < 0 || prevTotalUptime < 0) return -1;
            long afterUptime = prevUptime + prevTotalUptime;
            long beforeUptime = idleTime + uptime;

            float loadPercentage = -1;
            // Both totals must grow between samples; a zero or negative delta would divide by zero
            // or give a negative share, so -1 is returned instead.
            if (afterUptime > beforeUptime && prevTotalUptime >= uptime) {
                // Busy delta over total delta, e.g. busy 1000 to 1300 and idle 4000 to 4700 gives
                // 300 / 1000 = 0.3, then 30 percent.
                loadPercentage = (float)(prevTotalUptime - uptime) / (float)(afterUptime - beforeUptime);
                loadPercentage *= 100;
            }
            return loadPercentage;
        }

        /**
         * It returns the System's idle time from the "loadString"
         * values. If the value can't be parsed, -1 is returned.
         *
         * @param   loadString    String containing the system's stats
         *
         * @return  long with the system's idle time.
         */
        public long getSystemIdleTime(String[] loadString) {
            try {
                // Index 5 is the idle counter only because of the empty token at index 1; a line
                // shorter than six tokens throws ArrayIndexOutOfBoundsException, which is not
                // caught here.
                return Long.parseLong(loadString[5]);
            }
            catch (NumberFormatException ex) {
                CnCLogger.Log.d("This exception [%s] was gracefully handled and is being logged for tracking purposes.",
                        ex.getClass().getCanonicalName());
            }
            return  -1;

        }

        /**
         * It returns the System's uptime from the "loadString"
         * values: the sum of all time values except the idle time.
         * If some value can't be parsed, -1 is returned.
         *
         * @param   loadString    String containing the system's stats
         *
         * @return  long with the system's uptime.
         */
        public long getSystemUptime(String[] loadString) {
            long uptime = 0;
            // Sums every counter from index 2 to the end of the line except idle, so the result
            // depends on how many columns the kernel reports; both samples come from the same
            // kernel, so the columns match.
            for (int i = 2; i < loadString.length; i++) {
                //it starts from 2 because the 0 and 1 are cpu and ""
                try {
                    if (i != 5) // skip idle time
                        uptime += Long.parseLong(loadString[i]);
                }
                catch (NumberFormatException ex) {
                    CnCLogger.Log.d("This exception [%s] was gracefully handled and is being logged for tracking purposes.",
                            ex.getClass().getCanonicalName());
                    // One unparsable field makes the whole sum invalid, so -1 is returned rather
                    // than a partial total.
                    return -1;
                }
            }
            return  uptime;
        }

        /**
         * Reads the CPU stats from the file "/proc/'PID'/stat"
         * and returns a String with those contents.
         * Returns null if there's an error.
         *
         * @return  String containing the contents of /proc/'PID'/stat file
         */
        public String readProcess(int pid) {
            String load;
            RandomAccessFile reader = null;
            try {
                // Only the first line is read; for a process stat file that is the whole record.
                reader = new RandomAccessFile("/proc/" + pid + "/stat", "r");
                load = reader.readLine();
            } catch (IOException e) {
                CnCLogger.Log.d("This exception [%s] was gracefully handled and is being logged for tracking purposes.",
                        e.getClass().getCanonicalName());
                load = null;
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        CnCLogger.Log.d("This exception [%s] was gracefully handled and is being logged for tracking purposes.",
                                e.getClass().getCanonicalName());
                    }
                }
            }

            return load;
        }

        /**
         * Returns a float value containing the amount of CPU
         * that was used by the process (app) between the two
         * measurements, given in afterStat and beforeStat, and the
         * time that has passed between both.
         *
         * @param   beforeStat  String read before the sleep
         * @param   afterStat   String read after the sleep
         * @param   timeDelta   Time for which the
         *          process' stats were measured.
         * @return  float with the amount of CPU that the process
         *          used during 'timeDelta', or -1 on error
         */
        public float calcProcessCpuUsage(String beforeStat, String afterStat, long timeDelta) {
            // Neither argument is null-checked here; a null beforeStat or afterStat throws
            // NullPointerException.
            String[] beforeLoadStrings = beforeStat.split(" ");
            long beforeProcessUptime = getProcessUptime(beforeLoadStrings);


            String[] afterLoadStrings = afterStat.split(" ");
            long afterProcessUptime = getProcessUptime(afterLoadStrings);

            // A counter that went backwards or a zero interval would give a negative or infinite
            // result, so -1 is returned.
            if (beforeProcessUptime < 0 || afterProcessUptime < beforeProcessUptime || timeDelta <= 0.0) return -1;

            long processIdleTime = afterProcessUptime - beforeProcessUptime;

            // Process ticks over the system busy-tick delta supplied by the caller, e.g. 50 ticks
            // over 200 gives 25 percent.
            return processIdleTime * 100.0F / timeDelta;
        }

        /**
         * Returns the process's uptime, the sum of the
         * CPU time values at positions 14 and 15 of the
         * process's stat line.
         *
         * @param   loadString  String containing the CPU stats
         *
         * @return  long with the process's uptime
         */
        public long getProcessUptime(String[] loadString) {
            // Tokens 13 and 14 are read after splitting on spaces, so a process name containing a
            // space shifts these positions; a short line throws rather than returning -1.
            long utime = Long.parseLong(loadString[13]);
            long stime = Long.parseLong(loadString[14]);
            return utime + stime;
        }

        /**
         * Returns the process's idle time, the sum of the
         * time values at positions 16 and 17 of the
         * process's stat line.
         *
         * @param   loadString  String containing the CPU stats
         *
         * @return  long with the process's idle time
         */
        public long getProcessIdleTime(String[] loadString) {
            long waituTime = Long.parseLong(loadString[15]);
            long cutime = Long.parseLong(loadString[16]);
            return waituTime + cutime;
        }


        /**
         * It sleeps for the amount specified by sleepTime
         * (milliseconds). During that time it takes two
         * measurements (before and after) and then it
         * compares them, returning a float value containing
         * the amount of CPU used by the process during sleepTime.
         * This call blocks for sleepTime milliseconds, so make
         * sure to call it on another thread than the main. If
         * there's some error, -1 is returned.
         *
         * @param   pid the process id to measure.
         * @param   sleepTime time in milliseconds to sleep while
         *          sample the stats.
         *
         * @return  float containing the percentage of CPU used
         *          by the process during that time, or -1 if there
         *          was an error.
         */
        public float syncGetProcessCpuUsage(int pid, long sleepTime) {
            String procStats = readProcess(pid);
            String sysStats = readSystem();
            if (procStats == null || sysStats == null) return -1;
            try {
                Thread.sleep(sleepTime);
            }
            catch (Exception ex) {
                CnCLogger.Log.d("This exception [%s] was gracefully handled and is being logged for tracking purposes.",
                        ex.getClass().getCanonicalName());
                // Unlike the system variant, an interrupted sleep here aborts the measurement with
                // -1.
                return -1;
            }
            String afterProcStats = readProcess(pid);
            String afterSysStats = readSystem();
            if (afterProcStats == null || afterSysStats == null) return -1;

            // Get the system uptime delta
            long prevSysUptime = getSystemUptime(sysStats.split(" "));
            long afterSysUptime = getSystemUptime(afterSysStats.split(" "));
            // The timeDelta is the growth of system busy ticks, not wall time, so the result is
            // the process's share of busy CPU rather than of elapsed time.
            prevSysUptime = afterSysUptime - prevSysUptime;
            return calcProcessCpuUsage(procStats,afterProcStats,prevSysUptime);
        }
    }
}
