/*
 * Builds the table WindowFunction switches on: slots 1 to 4 map to cases 1 to 4, and slot 0 maps
 * to 5, which has no case and yields the all-ones window.
 */
package audio;

final class WindowTypeMap {

	static final int[] windowTypeOrdinals;

	// each field read fails with NoSuchFieldError if that window type is missing
	static {
		WindowType.values();
		// Five slots, indexed by windowType minus one.
		windowTypeOrdinals = new int[5];
		try {
			int triangular = WindowType.TRIANGULAR;
			windowTypeOrdinals[1] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			int hann = WindowType.HANN;
			windowTypeOrdinals[2] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			int hamming = WindowType.HAMMING;
			windowTypeOrdinals[3] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			int blackman = WindowType.BLACKMAN;
			windowTypeOrdinals[4] = 4;
		} catch (NoSuchFieldError e) {
		}
		try {
			int rectangular = WindowType.RECTANGULAR;
			windowTypeOrdinals[0] = 5;
		} catch (NoSuchFieldError e) {
		}
	}
}
