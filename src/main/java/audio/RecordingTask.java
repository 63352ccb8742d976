/*
 * Background loop that, while the recorder's flag is set, captures one buffer, scales it, runs
 * peak detection and adds one token to the results per pass.
 */
package audio;

import android.os.AsyncTask;

final class RecordingTask extends AsyncTask {
	
	private AudioRecorder recorder;
	
	RecordingTask(AudioRecorder recorder) {
		this.recorder = recorder;
	}
	
@Override
	protected final Object doInBackground(Object[] params) {
	while (this.recorder.recording) {
		short[] shortData = new short[this.recorder.bufferSize];
		double[] doubleData = new double[this.recorder.bufferSize];
		ConstructorToken token = new ConstructorToken(this.recorder);
		long before = System.currentTimeMillis();
			this.recorder.recorder.startRecording();
			int samples = this.recorder.recorder.read(shortData, 0, this.recorder.bufferSize);
			//.read() blocks until buffer is full
			this.recorder.recorder.stop();
			
			for (int i = 0; i < this.recorder.bufferSize && i < samples; i++) {
				// Scales 16-bit samples to about [-1, 1): -32768 gives -1.0 and 16384 gives 0.5.
				// Slots past a short or failed read stay 0.
				doubleData[i] = shortData[i] / 32768.0;
			}
			
			this.recorder.detector.detectPeak(doubleData);
			long after = System.currentTimeMillis();
			
			this.recorder.results.add(token);
		}
		return null;
}

}
