package audio;

/**
 * One is constructed per detectPeak call, from a frequency and a magnitude.
 */
public final class PeakResult {
	public PeakResult(double frequency, double magnitude) {
		
	}
}
