/*
 * FragmentActivity counterpart of the once-a-second seek bar refresh. A background loop posts a
 * progress tick every 1000 ms. Each tick, on the main thread, copies the media player's duration
 * and current position from MusicService into the bar given to setSeekBar. The loop lives only
 * between onResume and onPause, which share the stopped flag and the task reference with it.
 */
package com.velvirix.musicplayer.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.SeekBar;

import com.velvirix.musicplayer.background.MusicService;

public class SeekProgressFragmentActivity extends FragmentActivity {
    private SeekBar seekBar;
    private boolean stopped = false;
    private ProgressFragmentTask progressTask;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void stopTask() {
        // The flag ends the loop at its next check; cancel(true) also interrupts the one-second
        // sleep, so the loop sees the flag at once instead of after the sleep ends.
        stopped = true;
        try {
            if (progressTask != null) {
                if (progressTask.getStatus() != AsyncTask.Status.FINISHED) {
                    progressTask.cancel(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSeekBar(SeekBar seekBar) {
        this.seekBar = seekBar;
    }

    protected void onPause() {
        super.onPause();
        try {
            stopTask();
        } catch (Exception e) {
        }

    }

    protected void onResume() {
        super.onResume();

        try {
            stopTask();
            stopped = false;
        } catch (Exception e) {
        }
        try {
            progressTask = new ProgressFragmentTask();
            progressTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
        }
    }

    private class ProgressFragmentTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            while (!stopped) {
                // This check is needed besides the flag because onResume clears the shared flag
                // right after stopping. Without it an old loop could keep running next to the new
                // one.
                if (isCancelled())
                    break;
                publishProgress();
                sleepMillis(1000);
            }
            return null;
        }

        protected void onProgressUpdate(Void... result) {
            updateSeekBar(result);
        }

        protected void updateSeekBar(Void... result) {
            try {
                if (seekBar != null && MusicService.getInstance().getMediaPlayer() != null) {
                    seekBar.setMax(MusicService.getInstance().getMediaPlayer().getDuration());
                    seekBar.setProgress(MusicService.getInstance().getMediaPlayer().getCurrentPosition());
                }
            } catch (Exception e) {

            }
        }

        void sleepMillis(int millis) {
            try {
                Thread.sleep(millis);
            } catch (Exception e) {
                // do nothing
            }
        }
    }
}
