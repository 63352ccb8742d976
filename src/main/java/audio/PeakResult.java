/*
 * Immutable pair of a peak's frequency in Hz and its magnitude.
 */
package audio;

public final class PeakResult {
	public final double frequency;
	public final double magnitude;

	public PeakResult(double frequency, double magnitude) {
		this.frequency = frequency;
		this.magnitude = magnitude;
	}
}
