package com.briridor.virtuososdk.utility.logger;

/** 
 * Debug Logging Utility
 * 
 */
public interface ILogger {
	
	
	 /**
     * Do not use, for internal use only.
     * Logs a verbose message to the SDK log.
     * @param message The string representation of the log message.
     * @param values Any parameters referenced in <code>message</code>.
     */
	void v(String message, Object... values);
	
	
	 /**
     * Do not use, for internal use only.
     * Logs a debugging message to the SDK log.
     * @param message The string representation of the log message.
     * @param values Any parameters referenced in <code>message</code>.
     */
	void d(String message, Object... values);
	
    /**
     * Do not use, for internal use only.
     * Logs an informational message to the SDK log.
     * @param message The string representation of the log message.
     * @param values Any parameters referenced in <code>message</code>.
     */
	void i(String message, Object... values);
	
	 /**
     * Do not use, for internal use only.
     * Logs a warning message to the SDK log.
     * @param message The string representation of the log message.
     * @param values Any parameters referenced in <code>message</code>.
     */
	void w(String message, Object... values);
	
    /**
     * Do not use, for internal use only.
     * Logs an error message to the SDK log.
     *
     * @param message The string representation of the log message.
     * @param values Any parameters referenced in <code>message</code>.
     */
	void e(String message, Object... values);

    /**
     * Do not use, for internal use only.
     * Logs a severe error message to the SDK log.
     *
     * @param message The string representation of the log message.
     * @param values Any parameters referenced in <code>message</code>.
     */
	void severe(String message, Object... values);
}
