/*
 * Lazily created single instance that owns an 8000 Hz mono 16-bit AudioRecord, a 256-point peak
 * finder and a recording flag. startRecording raises the flag, replaces the results list and
 * starts a RecordingTask, which reads these package-private fields directly while the flag stays
 * true.
 */
package audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.util.ArrayList;

public final class AudioRecorder {
	
	private static AudioRecorder instance = null;
	
	AudioRecord recorder;
	ArrayList results = null;
	int bufferSize = 256;
	boolean recording = false;
	/**
	 * Field initializers run in order, so bufferSize is already 256 here; if it were declared
	 * after this line it would still be 0.
	 */
	SpectrumPeakFinder detector = new SpectrumPeakFinder(this.bufferSize, WindowType.HANN);
	 
	private RecordingTask task;
	
	private AudioRecorder() {
		this(8000, 256);
	}
	
	private AudioRecorder(int sampleRate, int samples) {
		int minBuffer = AudioRecord.getMinBufferSize(8000,
				AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		
		this.recorder = new AudioRecord(MediaRecorder.AudioSource.DEFAULT,
				8000, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, minBuffer);
	}
	
	public static AudioRecorder getInstance() {
	    if (instance == null) {
	        instance = new AudioRecorder();
	    }
	    return instance;
	}
	
	public final void startRecording() {
		this.recording = true;
		this.results = new ArrayList();
		
		this.task = new RecordingTask(this);
		this.task.execute(new Void[]{null, null, null});
	}
	
}
