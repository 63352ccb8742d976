/*
 * Exercises the audio package under Robolectric with synthetic input sampled at 8000 Hz: a
 * spectrum peak finder run on sine buffers, the shape each WindowType selects, and an
 * AudioRecorder fed by a shadowed microphone. The sine helper supplies the peak test's buffers.
 * The recording test fills the fake microphone inline, polls the recorder's shared results list,
 * then clears its recording flag and waits before comparing the number of reads with the number of
 * results.
 */
package audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {
  /**
   * Builds size samples of a sine of amplitude 0.5 at 8000 samples per second, the same rate the
   * bin spacing below assumes.
   */
  private static double[] sine(double hertz, int size) {
    double[] data = new double[size];
    for (int i = 0; i < size; i++)
      data[i] = 0.5 * Math.sin(2 * Math.PI * hertz * i / 8000.0);
    return data;
  }

  @Test
  public void detectPeakFindsTheFrequencyOfASineAndRefusesOtherSizes() {
    SpectrumPeakFinder finder = new SpectrumPeakFinder(256, WindowType.HANN);
    // bins are 8000 / 256 = 31.25 Hz apart
    PeakResult peak = finder.detectPeak(sine(1000, 256));
    // 1000 Hz sits exactly on bin 32 (1000 / 31.25), so the reported frequency must match with
    // zero tolerance; 2000 Hz is likewise bin 64.
    assertEquals(1000.0, peak.frequency, 0.0);
    assertTrue(peak.magnitude > 10);
    assertEquals(2000.0, finder.detectPeak(sine(2000, 256)).frequency, 0.0);
    try {
      // A 128-sample buffer differs from the finder's size of 256, so the call must throw rather
      // than return a peak.
      finder.detectPeak(new double[128]);
      fail();
    } catch (IllegalArgumentException expected) {
    }
  }

  @Test
  public void eachWindowTypePicksItsOwnWindow() {
    // {value at the first sample, value in the middle} of each window over a buffer of ones
    int[] types = {WindowType.RECTANGULAR, WindowType.TRIANGULAR, WindowType.HANN, WindowType.HAMMING, WindowType.BLACKMAN};
    // Index 128 is the middle of 256 samples, where every window is 1; at the first sample
    // rectangular gives 1, Hamming 0.08, and triangular and Blackman 0.
    double[][] expected = {{1, 1}, {0, 1}, {0.5 + 0.5 * Math.cos(Math.PI * 128 / 129), 1}, {0.08, 1}, {0, 1}};
    for (int t = 0; t < types.length; t++) {
      double[] ones = new double[256];
      java.util.Arrays.fill(ones, 1);
      double[] window = new WindowFunction(256, types[t]).apply(ones);
      assertEquals("type " + types[t], expected[t][0], window[0], 1e-6);
      assertEquals("type " + types[t], expected[t][1], window[128], 1e-6);
    }
  }

  @Test
  public void recordingReadsTheMicrophoneAndAddsOneResultPerBuffer() throws Exception {
    final AtomicInteger reads = new AtomicInteger();
    ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
      @Override
      public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
        // Each read fills the whole request with a 440 Hz tone of amplitude 16000 and counts the
        // call, so reads can later be matched to results.
        for (int i = 0; i < sizeInShorts; i++)
          audioData[offsetInShorts + i] = (short) (16000 * Math.sin(2 * Math.PI * 440 * i / 8000.0));
        reads.incrementAndGet();
        return sizeInShorts;
      }
    });
    AudioRecorder recorder = AudioRecorder.getInstance();
    recorder.startRecording();
    // Polls for five results with a 20 s deadline; a timeout surfaces through the assertion after
    // the loop.
    long end = System.currentTimeMillis() + 20000;
    while (recorder.results.size() < 5 && System.currentTimeMillis() < end)
      Thread.sleep(10);
    // Clearing the flag ends the recording loop; the pause lets the last read's result arrive
    // before the counts are compared, since every read must add exactly one result.
    recorder.recording = false;
    Thread.sleep(200);
    assertTrue(recorder.results.size() >= 5);
    assertEquals(reads.get(), recorder.results.size());
  }
}
