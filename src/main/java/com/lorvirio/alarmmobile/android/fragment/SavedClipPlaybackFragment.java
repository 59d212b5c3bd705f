/*
 * Plays a list of saved video clips, given as event ids in the "CLIP_IDS" argument, one at a time
 * in a VideoView with a MediaController. For the current index, startSelectedClip plays the clip
 * from a local file when one exists. Otherwise it queues a SavedClipRequest, and that request's
 * listener writes the returned bytes to the file and then plays it. Clip completion, the
 * previous/next buttons and download failures all move the index through nextClip or prevClip. An
 * index outside the array finishes the fragment, which is how the sequence ends. The index and
 * playback position are saved in the instance state and restored on recreation.
 */
package com.lorvirio.alarmmobile.android.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.lorvirio.alarmmobile.android.permission.PermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.SavedClipsHistoryPermissionsChecker;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.listener.BaseMainActivityTokenRequestListener;
import com.lorvirio.alarmmobile.android.webservice.request.SavedClipRequest;
import com.lorvirio.alarmmobile.android.webservice.response.SavedClipResponse;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Logger;

public class SavedClipPlaybackFragment extends AlarmFragment
{
    private static final Logger log = Logger.getLogger(SavedClipPlaybackFragment.class.getCanonicalName());

    /**
     * Index into mEventIds of the clip being played or fetched; the download listener reads it
     * when the response arrives to choose the file name it writes.
     */
    private int mCurrentIndex;
    private long[] mEventIds;
    private VideoView mVideo;
    /**
     * Shown together with the progress bar while a clip loads, and hidden once the player reports
     * the clip prepared.
     */
    private View mWhiteFrame;
    private ProgressBar mProgressBar;
    private boolean mFullscreen;

    /**
     * Static, so all instances share it; it holds the app files directory, the same directory
     * openFileOutput writes to, which lets startSelectedClip find clips downloaded on an earlier
     * visit.
     */
    private static String FILE_PATH;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        // Fullscreen only for phone-style landscape: the orientation is landscape and the main
        // activity is not in tablet landscape mode.
        mFullscreen =
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !getMainActivity().isInTabletLandscapeMode();

        View view = inflater.inflate(R.layout.saved_clip_playback_fragment, container, false);
        mVideo = (VideoView) view.findViewById(R.id.saved_clip_playback_video);
        mWhiteFrame = view.findViewById(R.id.saved_clip_playback_white_frame);
        mProgressBar = (ProgressBar) view.findViewById(R.id.saved_clip_playback_progress);
        final MediaController controller = new MediaController(getMainActivity());
        controller.setMediaPlayer(mVideo);
        mVideo.setMediaController(controller);

        Bundle args = getArguments();
        if (args != null)
        {
            mEventIds = args.getLongArray("CLIP_IDS");
        }

        // With no clip ids there is nothing to play, so the fragment finishes at once.
        if (mEventIds == null)
        {
            finishFragment();
        }
        else
        {
            if (savedInstanceState != null)
            {
                // After recreation the same clip resumes at the saved position, in milliseconds,
                // taken from getCurrentPosition in onSaveInstanceState.
                mCurrentIndex = savedInstanceState.getInt("CURRENT_CLIP_INDEX");
                startSelectedClip(savedInstanceState.getInt("CURRENT_CLIP_TIME"));
            }
            else
            {
                mCurrentIndex = 0;
                startSelectedClip(0);
            }
        }

        // Enable previous/next buttons for multiple clips
        if (mEventIds != null && mEventIds.length > 1)
        {
            // The listeners exist only for two or more clips, and each checks its own bound: with
            // 3 clips, next acts from index 0 or 1 and previous from 1 or 2, so the buttons never
            // move the index out of range.
            controller.setPrevNextListeners(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (mCurrentIndex < mEventIds.length - 1)
                    {
                        nextClip();
                    }

                }
            }, new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (mCurrentIndex > 0)
                    {
                        prevClip();
                    }

                }
            });
        }

        FILE_PATH = getMainActivity().getFilesDir().getPath();

        return view;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Playback follows the fragment lifecycle: it pauses when the fragment pauses and starts
        // again in onResume.
        mVideo.pause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        mVideo.start();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putInt("CURRENT_CLIP_INDEX", mCurrentIndex);
        // A position of 0 is stored when there is no VideoView, so the restore path in
        // onCreateView finds a value in both cases.
        if (mVideo != null) outState.putInt("CURRENT_CLIP_TIME", mVideo.getCurrentPosition());
        else outState.putInt("CURRENT_CLIP_TIME", 0);

        super.onSaveInstanceState(outState);
    }

    @Override
    public PermissionsChecker getPermissionsChecker()
    {
        return new SavedClipsHistoryPermissionsChecker();
    }

    @Override
    public int getTitleResource()
    {
        return R.string.menu_video;
    }

    @Override
    public boolean isFullscreen()
    {
        return mFullscreen;
    }

    @SuppressLint("DefaultLocale")
    private String getFilename(long eventId)
    {
        // Builds the clip file name from the event id, e.g. event 42 gives "vid42.mov"; the cache
        // lookup and the download listener both use it, so a written file is found on the next
        // lookup.
        return String.format("vid%d.mov", eventId);
    }

    private void startSelectedClip(int startTime)
    {
        // An index outside 0..length-1 finishes the fragment; nextClip after the last clip reaches
        // this branch.
        if (mCurrentIndex >= 0 && mCurrentIndex < mEventIds.length)
        {
            File videoFile = new File(FILE_PATH, getFilename(mEventIds[mCurrentIndex]));
            // A clip file left by an earlier download plays directly, from startTime.
            if (videoFile.exists())
            {
                playClip(videoFile.getAbsolutePath(), startTime);
            }
            else
            {
                // The download path ignores startTime: the listener always plays the saved file
                // from position 0.
                SavedClipRequest request = new SavedClipRequest(getSelectedCustomerId(), mEventIds[mCurrentIndex]);
                request.setListener(new SavedClipRequestListener(request));
                getApplicationInstance().getRequestProcessor().queueRequest(request);
            }
        }
        else
        {
            finishFragment();
        }
    }

    private void nextClip()
    {
        // No bound check here: with 3 clips, completing index 2 moves to 3, and startSelectedClip
        // then finishes the fragment.
        mCurrentIndex++;
        startSelectedClip(0);
    }

    private void prevClip()
    {
        // From index 0 this gives -1, which finishes the fragment; the previous button avoids that
        // by checking mCurrentIndex > 0 first.
        mCurrentIndex--;
        startSelectedClip(0);
    }

    private void playClip(final String path, final int startTime)
    {
        // Posted to the UI thread because the download listener also calls this after the response
        // arrives, and VideoView has to be driven from the UI thread.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                mVideo.setVideoPath(path);
                // Seeking before start lets a restored clip continue where it was instead of from
                // the beginning.
                mVideo.seekTo(startTime);
                mVideo.requestFocus();
                mVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                {
                    @Override
                    public void onPrepared(MediaPlayer mp)
                    {
                        // The loading covers are removed only once the player is prepared, so they
                        // hide the view until the first frame can show.
                        mWhiteFrame.setVisibility(View.GONE);
                        mProgressBar.setVisibility(View.GONE);
                    }
                });
                mVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                {
                    @Override
                    public void onCompletion(MediaPlayer mp)
                    {
                        // The covers come back before advancing, so they hide the view while the
                        // next clip is read or downloaded.
                        mWhiteFrame.setVisibility(View.VISIBLE);
                        mProgressBar.setVisibility(View.VISIBLE);
                        nextClip();
                    }
                });
                mVideo.start();
            }
        });
    }

    /**
     * Handles the download of one clip; it uses mCurrentIndex as it stands when the response
     * arrives, both for the file name and for advancing.
     */
    private class SavedClipRequestListener extends BaseMainActivityTokenRequestListener<SavedClipResponse>
    {
        public SavedClipRequestListener(SavedClipRequest request)
        {
            super(getApplicationInstance(), getMainActivity(), request);
        }

        @Override
        protected void notifyTokenValid(SavedClipResponse response)
        {
            if (response.getSavedClipFound())
            {
                try
                {
                    String fName = getFilename(mEventIds[mCurrentIndex]);
                    // MODE_PRIVATE writes into the app files directory, the one FILE_PATH names,
                    // so the File built below points at the bytes just written.
                    FileOutputStream os = getMainActivity().openFileOutput(fName, Context.MODE_PRIVATE);
                    os.write(response.getRawBytes());
                    os.close();

                    File videoFile = new File(FILE_PATH, fName);
                    playClip(videoFile.getAbsolutePath(), 0);
                }
                catch (FileNotFoundException e)
                {
                    // If the file cannot be written, an error toast appears and playback skips to
                    // the next clip, which finishes the fragment if this was the last one.
                    log.severe("FileNotFoundException when loading clip");
                    showToastFromBackground(R.string.saved_video_loading_error_message);
                    nextClip();
                }
                catch (IOException e)
                {
                    log.severe("IOException when loading clip");
                    showToastFromBackground(R.string.saved_video_loading_error_message);
                    nextClip();
                }
                catch (NullPointerException e) {}
            }
            else
            {
                // When the server has no clip for this event, a toast says so and the sequence
                // moves on, with the same end-of-list behaviour as a finished clip.
                showToastFromBackground(R.string.saved_video_clip_not_found_message);
                nextClip();
            }
        }

        @Override
        protected void doRequestFinished()
        {

        }

    }
}
