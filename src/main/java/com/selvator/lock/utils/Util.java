package com.selvator.lock.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.Toast;

public class Util {

    public static void toastShow(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void toastShow(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Plays a raw sound resource once. MediaPlayer.create returns null when the sound cannot be
     * opened, and then nothing plays.
     */
    public static void playSoundByMedia(Context context, int rawId) {
        MediaPlayer player = MediaPlayer.create(context, rawId);
        if (player == null) {
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        player.start();
    }
}
