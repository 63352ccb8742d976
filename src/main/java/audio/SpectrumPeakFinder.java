package audio;

import a.a.a.a.a_2;

/**
 * Finds the largest of size/2 magnitudes in one windowed buffer. The buffers are reused across
 * calls.
 */
public class SpectrumPeakFinder {
	
	private int size;
	private a_2 fft;
	private WindowFunction window;
	
	private double[] complexData;
	private double[] magnitudes;
	private boolean transformed;
		
	public SpectrumPeakFinder(final int size, final int windowType) {
		this.size = size;
		this.fft = new a_2(size);
		this.window = new WindowFunction(size, windowType);
		this.complexData = new double[size];
		// This is half the buffer, because each magnitude reads one interleaved pair: 256 samples
		// give 128 magnitudes.
		this.magnitudes = new double[size / 2];
		this.transformed = false;
	}
	
	private void transform() {
		this.transformed = true;
		this.fft.a(this.complexData);
	}
	
	private void computeMagnitudes() {
		if (!this.transformed) {
			this.transform();
		}
		// Entry i reads slots 2i and 2i+1 as the real and imaginary parts, so i=3 uses slots 6 and
		// 7.
		for (int i = 0; i < this.complexData.length / 2; i++) {
			final double real = this.complexData[2 * i];
			final double imaginary = this.complexData[2 * i + 1];
			this.magnitudes[i] = Math.sqrt(real * real + imaginary * imaginary);
		}
	}
	
	
	/**
	 * Finds the maximum magnitude peak in the transform.
	 * @param soundData sound samples, must be equal in size to the FFT.
	 * @return the peak's frequency and magnitude
	 */
	public final PeakResult detectPeak(final double[] soundData) {
		// The window and buffers were built for exactly this length.
		if (soundData.length != this.size) {
			throw new IllegalArgumentException(
					"Size of sound data buffer is not equal to FFT size");
		}
		
		// The window scales soundData in place, so the caller's array is changed.
		this.complexData = this.window.apply(soundData);
		// transformed stays true after the first call, so this explicit call is what processes
		// each new buffer.
		this.transform();
		this.computeMagnitudes();
		
		// Starting below zero lets the first magnitude always win, so maxIndex is set whenever
		// size is at least 2.
		double maxMagnitude = -1;
		int maxIndex = -1;
		// The recorder samples at 8 kHz, so bin i is i * 8000 / size Hz.
		double binHz = 8000.0 / this.size;
		
		for (int i = 0; i < this.magnitudes.length; i++) {
			if (this.magnitudes[i] > maxMagnitude) {
				maxMagnitude = this.magnitudes[i];
				maxIndex = i;
			}
		}
		
		return new PeakResult(maxIndex * binHz, this.magnitudes[maxIndex]);
	}
}
