/*
 * Download code reads an item's type, current size and custom headers through this, and writes
 * back its status code, sizes and content length.
 */
package com.briridor.virtuososdk.internal.interfaces;

import android.os.Bundle;

public interface IDownloadable {

	int getType();
	
	double getCurrentSize();

	void setStatusCode(int newStatusCode);

	void setCurrentSize(double newCurrentSize);

	void setContentLength(double newContentLength);

	void setDownloadStatus(int i);

	void setExpectedSize(double expectedSize);

	Bundle getCustomHeaders();
	
}
