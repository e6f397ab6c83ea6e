/*
 * Progress callbacks for a download: start, running byte counts, then completion or error.
 */
package com.bradavo.news.images;

public interface NetDownCall {
	    public void StartDown(String msg);
	    public void ConductDown(int currentLength, int totalLength);
	    public void CompleteDown(String fileUrl);
	    public void ErrorDown(String msg);
	}
