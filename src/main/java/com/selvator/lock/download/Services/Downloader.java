/*
 * Downloads one URL over HTTP into a local file on a background thread and reports byte progress
 * to listeners. download() runs three steps in order: getTargetFileSize reads Content-Length and
 * re-creates the save file at that size, assignDownloadTask builds one task covering bytes 0 to
 * size-1, and downLoad starts a DownloadThread for each task. STATE is shared between callers and
 * the worker: pause() sets PAUSE, which the worker checks after each chunk, and the worker itself
 * sets DOWNLOADED or, on an exception, INIT. FILE_SIZE and Progress are public fields the worker
 * writes and callers can read.
 */
package com.selvator.lock.download.Services;

import android.content.Context;
import android.util.Log;

import com.selvator.lock.download.Entity.DownloadState;
import com.selvator.lock.download.Entity.DownloadTask;
import com.selvator.lock.download.Entity.DownloadTaskList;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

public class Downloader {

    private String tag = "Downloader";

    public String mUrl;
    public String mSavePath;
    private List<DownloadListener> mDownloadListeners;

    private DownloadTaskList mDownloadTaskList;
    /**
     * DOWNLOADING makes a repeated downLoad() call return without starting another worker.
     */
    public DownloadState STATE = DownloadState.INIT;

    /**
     * Total bytes from the server's Content-Length; the worker compares Progress with it to mark
     * completion.
     */
    public int FILE_SIZE = 0;
    /**
     * Latest byte count sent to listeners, copied from the task's progress while its lock is held.
     */
    public int Progress = 0;
    private Context mContext;


    /***************************************
     * 类构造时的初始化
     * @param url 下载文件的URL
     * @param savePath 文件保存路径
     * @param context 上下文
     */
    public Downloader(String url, String savePath, Context context) {
        this.mUrl = url;
        this.mSavePath = savePath;

        // A new instance always starts with this field null, so an empty list is created here.
        if (mDownloadTaskList == null)
            mDownloadTaskList = new DownloadTaskList();

        mDownloadTaskList.clear();
    }

    /**
     * 添加监听接口
     *
     * @param listener
     */
    public void addDownloadListener(DownloadListener listener) {
        // The list is created on first add; until then the worker skips notification entirely.
        if (mDownloadListeners == null)
            mDownloadListeners = new LinkedList<DownloadListener>();

        mDownloadListeners.add(listener);
    }

    public boolean isDownloading() {
        return STATE == DownloadState.DOWNLOADING;
    }

    /**
     * 启动下载
     *
     * @throws Exception
     */
    public void download() throws Exception {
        // The order matters: the task's range needs FILE_SIZE, and the worker writes into the file
        // that getTargetFileSize has just re-created.
        try {
            getTargetFileSize();
            assignDownloadTask();
            downLoad();
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * 暂停下载
     */
    public void pause() {
        // Only sets the flag; the worker sees it after writing its current chunk, then closes its
        // stream, connection and file.
        STATE = DownloadState.PAUSE;
    }

    /**
     * 重置下载状态
     */
    public void reset() {
        // Sets STATE back to INIT without touching a running worker.
        STATE = DownloadState.INIT;
    }

    private boolean isFirst(String URL) {
        return true;
    }


    /**
     * 获取下载文件大小
     *
     * @return
     * @throws Exception
     */
    public int getTargetFileSize() throws Exception {
        HttpURLConnection conn = null;
        URL url = null;
        try {
            url = new URL(mUrl);
            conn = (HttpURLConnection) url.openConnection();
            // identity encoding asks the server not to compress, so Content-Length matches the
            // bytes that end up on disk.
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.setConnectTimeout(5 * 1000);
            conn.setRequestMethod("GET");
            // HttpURLConnection returns -1 here when the header is absent or the length does not
            // fit in an int.
            FILE_SIZE = conn.getContentLength();
            File saveFile = new File(mSavePath);
            // Deleting first means every download() starts from a fresh file; bytes from an
            // earlier run are discarded.
            saveFile.delete();
            RandomAccessFile accessFile = new RandomAccessFile(saveFile, "rwd");
            // Pre-sizing the file lets the worker seek straight to its range's offset.
            accessFile.setLength(FILE_SIZE);
            accessFile.close();
            conn.disconnect();
        } catch (Exception ex) {
            throw ex;

        }
        return FILE_SIZE;
    }

    /**
     * 分配下载任务
     */
    private void assignDownloadTask() throws Exception {
        try {


            int startPos = 0;
            // Inclusive end: with FILE_SIZE 1000 the single task covers bytes 0 to 999.
            int endPos = FILE_SIZE - 1;

            // Thread id 1 and completeSize 0, so the worker's Range header and seek both start at
            // byte 0.
            DownloadTask task = new DownloadTask(1, startPos, endPos, 0, mUrl);
            task.setFileSize(FILE_SIZE);
            task.setDownloadedProgress(0);
            task.setSavePath(mSavePath);
            mDownloadTaskList.clear(); // a new download() starts the file afresh: the earlier task is done with
            mDownloadTaskList.add(task);

        } catch (Exception ex) {
            throw ex;
        }

    }


    /**
     * 下载文件
     *
     * @throws Exception
     */
    private void downLoad() throws Exception {
        try {
            if (mDownloadTaskList != null) {
                if (mDownloadTaskList != null && mDownloadTaskList.size() > 0) {

                    // STATE is set before any thread starts, so a second call made while the
                    // worker runs stops here.
                    if (STATE == DownloadState.DOWNLOADING)
                        return;

                    STATE = DownloadState.DOWNLOADING;

                    for (DownloadTask task : mDownloadTaskList) {
                        DownloadThread thread = new DownloadThread(task, mContext);
                        thread.start();
                    }
                }
            }
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Worker that fetches one task's byte range and writes it into the save file at the matching
     * offset, updating the shared progress and STATE as it goes.
     */
    public class DownloadThread extends Thread {

        private DownloadTask mDownloadTask;

        public DownloadThread(DownloadTask task, Context context) {
            this.mDownloadTask = task;
        }

        @Override
        public void run() {
            HttpURLConnection conn = null;
            URL url = null;

            try {
                url = new URL(mDownloadTask.getURL());
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(5 * 1000);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Accept-Encoding", "identity");
                // Resumes after the completed bytes: start 0, completeSize 0 and end 999 give
                // "bytes=0-999".
                conn.setRequestProperty("Range",
                        "bytes=" + (mDownloadTask.getStartPos() + mDownloadTask.getCompleteSize()) + "-" + mDownloadTask.getEndPos());

                File saveFile = new File(mDownloadTask.getSavePath());
                RandomAccessFile accessFile = new RandomAccessFile(saveFile, "rwd");
                // Seeks to the same offset named in Range so received bytes land in place; mode
                // "rwd" makes each write reach storage synchronously.
                accessFile.seek(mDownloadTask.getStartPos() + mDownloadTask.getCompleteSize());
                InputStream is = conn.getInputStream();
                // Reads in chunks of up to 20 KB; offset is how many bytes this read returned.
                byte[] buffer = new byte[1024 * 20];
                int offset = 0;

                while ((offset = is.read(buffer)) != -1) {

                    accessFile.write(buffer, 0, offset);
                    // Holding the task's lock keeps the read-add-write of progress and the
                    // listener calls from interleaving between threads that share the task.
                    synchronized (mDownloadTask) {
                        mDownloadTask.setDownloadedProgress(mDownloadTask.getDownloadedProgress() + offset);
                        Progress =mDownloadTask.getDownloadedProgress();
                        if (null != mDownloadListeners) {
                            for (DownloadListener listener : mDownloadListeners) {
                                // A listener that throws is ignored, so it cannot stop the
                                // download or the listeners after it.
                                try {
                                    listener.down(Progress);
                                } catch (Exception ex) {
                                }
                            }
                        }
                    }
                    // Pause is checked only after a whole chunk is written and reported, so file
                    // contents and progress agree when the loop stops.
                    if (STATE == DownloadState.PAUSE) {
                        break;
                    }
                    // Completion needs progress to equal FILE_SIZE exactly; the loop still runs
                    // until the stream returns -1.
                    if (Progress == FILE_SIZE) {
                        STATE = DownloadState.DOWNLOADED;
                    }
                }
                is.close();
                conn.disconnect();
                accessFile.close();
            } catch (Exception e) {
                STATE = DownloadState.INIT; // not downloading any more: download() may start it again
                android.util.Log.e(tag, String.valueOf(e.getMessage()));
            }
        }
    }
    public void delete(String url) {
    }

}
