package com.briridor.virtuososdk.utility;

/**
 * The SDK's default log level, used until the logging preference holds one.
 */
public final class LogConfig {

	/**
	 * Messages below warning level are dropped at this default.
	 */
	public static final CommonUtil.CnCLogLevel LEVEL = CommonUtil.CnCLogLevel.WARN;

	private LogConfig() {
	}
}
