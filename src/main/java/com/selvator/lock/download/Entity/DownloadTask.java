/*
 * Holds one download's bookkeeping: the URL and save path, the inclusive byte range a worker
 * fetches, how much of that range was already done, the running progress count and total size, and
 * an optional list of sub-tasks. Each of the three constructors fills a different subset of these
 * fields, and the rest stay zero or null until a setter fills them. Downloader builds its task
 * with the range constructor and then sets file size, progress and save path, because that
 * constructor leaves the save path null.
 */
package com.selvator.lock.download.Entity;

public class DownloadTask {
    /**
     * Bytes received so far, read and written through get/setDownloadedProgress; the worker thread
     * adds each chunk's length to it.
     */
    private int mDownloadedValue;
    private int mFileSize;
    /**
     * Start and end are both inclusive: a 1000-byte file is covered by 0 to 999.
     */
    private int mStartPos;
    private int mEndPos;
    private int mThreadID;
    /**
     * Bytes of the range already on disk; added to mStartPos it gives the offset where fetching
     * resumes.
     */
    private int mCompleteSize;

    private String mURL;
    private String mSavePath;

    private int mThreadCount;

    private DownloadTaskList mTaskThreadList;


    /**
     * In a new object mTaskThreadList is always null here, so this creates an empty list and the
     * clear has nothing to remove.
     */
    public DownloadTask(String URL,String savePath,int threadCount){
        if(mTaskThreadList==null)
            mTaskThreadList=new DownloadTaskList();

        mTaskThreadList.clear();

        this.mURL = URL;
        this.mSavePath = savePath;
        this.mThreadCount = threadCount;

    }

    public DownloadTask( int completeSize,int fileSize,String URL, String savePath) {
        this.mDownloadedValue = completeSize;
        this.mFileSize = fileSize;

        this.mURL = URL;
        this.mSavePath = savePath;

    }

    public DownloadTask(int threadID, int startPos, int endPos, int completeSize, String URL) {
        this.mThreadID = threadID;
        this.mStartPos = startPos;
        this.mEndPos = endPos;
        this.mCompleteSize = completeSize;
        this.mURL = URL;
    }

    public int getDownloadedProgress() {
        return mDownloadedValue;
    }

    public void setDownloadedProgress(int completeSize) {
        this.mDownloadedValue = completeSize;
    }

    public int getFileSize() {
        return mFileSize;
    }

    public void setFileSize(int fileSize) {
        this.mFileSize = fileSize;
    }

    public String getURL() {
        return mURL;
    }


    public String getSavePath() {
        return mSavePath;
    }

    public void setSavePath(String savePath) {
        this.mSavePath = savePath;
    }

    public int getThreadCount() {
        return mThreadCount;
    }

    public void setThreadCount(int threadCount) {
        this.mThreadCount = threadCount;
    }

    public int getThreadID() {
        return mThreadID;
    }

    public void setThreadID(int threadID) {
        this.mThreadID = threadID;
    }

    public int getStartPos() {
        return mStartPos;
    }

    public void setStartPos(int startPos)  {
        this.mStartPos = startPos;
    }

    public int getEndPos() {
        return mEndPos;
    }

    public void setEndPos(int endPos) {
        this.mEndPos = endPos;
    }

    public int getCompleteSize() {
        return mCompleteSize;
    }

    /**
     * 获取线程下载任务列表
     */
    public DownloadTaskList getTaskThreadList(){
        // Created on first use, so callers get a list even after setTaskThreadList(null).
        if(mTaskThreadList==null)
            mTaskThreadList=new DownloadTaskList();

        return mTaskThreadList;
    }

    public void setTaskThreadList(DownloadTaskList taskList){
        this.mTaskThreadList=taskList;
    }
    public void setCompleteSize(int completeSize) {
        this.mCompleteSize = completeSize;
    }



}
