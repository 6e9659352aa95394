/*
 * Records a voice message while the button is held. A press starts a MediaRecorder writing AMR to
 * a new timestamped file in the chat folder. A release stops it and passes the length and path to
 * the listener, while a cancel throws the file away. mRecorder is non-null only while a recording
 * runs, and both the start and finish methods check this.
 */
package com.fenmevio.qh.xmpp.voice;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.lanlavia.lib.utils.FileUtils;

import java.io.File;

/**
 * Press and hold to record a voice message (AMR, into the chat folder); on release the listener
 * gets the length in seconds and the file. A recording that could not be made is dropped.
 */
public class AudioRecorderButton extends Button {

	public interface OnAudioFinishRecorderListener {
		void onFinish(float seconds, String filePath);
	}

	private static final String TEXT_NORMAL = "按住 说话";
	private static final String TEXT_RECORDING = "松开 发送";

	private OnAudioFinishRecorderListener mListener;
	private MediaRecorder mRecorder;
	private String mFilePath;
	private long mStartTime;

	public AudioRecorderButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText(TEXT_NORMAL);
	}

	public void setOnAudioFinishRecorderListener(OnAudioFinishRecorderListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			startRecording();
			break;
		case MotionEvent.ACTION_UP:
			setPressed(false);
			finishRecording(true);
			break;
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			finishRecording(false);
			break;
		default:
			break;
		}
		// Consuming every event, including the first press, keeps the release or cancel coming to
		// this button.
		return true;
	}

	private void startRecording() {
		if (mRecorder != null) {
			return;
		}
		mFilePath = FileUtils.getChatDir() + System.currentTimeMillis() + ".amr";
		mRecorder = new MediaRecorder();
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mFilePath);
			mRecorder.prepare();
			mRecorder.start();
			mStartTime = SystemClock.elapsedRealtime();
			setText(TEXT_RECORDING);
		} catch (Exception e) {
			e.printStackTrace();
			mRecorder.release();
			mRecorder = null;
			new File(mFilePath).delete();
		}
	}

	private void finishRecording(boolean send) {
		setText(TEXT_NORMAL);
		if (mRecorder == null) {
			return;
		}
		// Measured from a successful start; holding for 2500 ms gives 2.5.
		float seconds = (SystemClock.elapsedRealtime() - mStartTime) / 1000f;
		boolean ok = true;
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// stop() fails when nothing was recorded (released right away)
			ok = false;
		}
		mRecorder.release();
		mRecorder = null;
		// The file is deleted on cancel, a failed stop, an empty file or a missing listener.
		if (send && ok && new File(mFilePath).length() > 0 && mListener != null) {
			mListener.onFinish(seconds, mFilePath);
		} else {
			new File(mFilePath).delete();
		}
	}
}
