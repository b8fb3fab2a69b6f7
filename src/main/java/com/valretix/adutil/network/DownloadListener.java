package com.valretix.adutil.network;

/** Progress of one HttpHelper.rangeDownload, heard on the main thread. */
public interface DownloadListener {

    void onDownloadStarted();

    /** progress runs from 0 to 1; downloadSize is the bytes on disk so far. */
    void onDownloadProcess(double progress, long downloadSize);

    void onDownloadCompleted();

    void onDownloadFailed(String errorMsg);
}
