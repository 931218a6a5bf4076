/*
 * Downloads an update apk to update.apk in the app's external files directory and reports progress
 * on screen. onCreate builds the Downloader from the received "url" param, registers this activity
 * as its listener and starts the download on a background thread. down() posts each progress value
 * to the UI thread, where the percentage is computed and completion is checked. When the download
 * is complete, the file is handed to DownLoadCompleteReceiver.install and the screen closes.
 */
package com.selvator.lock.activity.my;

import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raldato.annotation.BindView;
import com.raldato.annotation.SetContentView;
import com.raldato.base.activity.Activity;
import com.selvator.lock.R;
import com.selvator.lock.download.Services.DownloadListener;
import com.selvator.lock.download.Services.Downloader;
import com.selvator.lock.receiver.DownLoadCompleteReceiver;

import java.io.File;

/**
 * Forced update: downloads the "url" param, shows the progress, then opens the installer.
 */
@SetContentView(R.layout.activity_download_manager)
public class DownloadManagerActivity extends Activity implements DownloadListener {
    @BindView(R.id.progressBar)
    private ProgressBar progressBar;
    @BindView(R.id.progressText)
    private TextView progressText;

    private Downloader downloader;
    /**
     * Named in onCreate and read again in down(), which passes its path to the installer.
     */
    private File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("版本更新");
        file = new File(getExternalFilesDir(null), "update.apk");
        // The Downloader gets the source url, the destination path and this activity.
        downloader = new Downloader(getReceiveDataParams().get("url").getStringValue(), file.getAbsolutePath(), this);
        downloader.addDownloadListener(this);
        // download() asks for the file size on the calling thread, so it runs off the main thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    downloader.download();
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressText.setText("下载失败");
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Called on the download thread with the bytes received so far.
     */
    @Override
    public void down(final int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The product is taken as a long before dividing, so a large byte count times 100
                // cannot overflow int: 30,000,000 of 60,000,000 bytes gives 3,000,000,000 /
                // 60,000,000 = 50.
                int percent = (int) (progress * 100L / downloader.FILE_SIZE);
                progressBar.setProgress(percent);
                progressText.setText("正在下载 " + percent + "%");
                // Completion means the received count equals FILE_SIZE exactly. Only then is the
                // installer opened and the screen finished.
                if (progress == downloader.FILE_SIZE) {
                    DownLoadCompleteReceiver.install(DownloadManagerActivity.this, file.getAbsolutePath());
                    finish();
                }
            }
        });
    }
}
