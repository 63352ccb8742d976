package audio;

/**
 * The window shapes WindowFunction can build. Each value is its position in this list plus one,
 * as WindowTypeMap and WindowFunction.createWindow read it.
 */
public final class WindowType {
	public static final int RECTANGULAR = 1;
	public static final int TRIANGULAR = 2;
	public static final int HANN = 3;
	public static final int HAMMING = 4;
	public static final int BLACKMAN = 5;

	public static int[] values() {
		return new int[]{RECTANGULAR, TRIANGULAR, HANN, HAMMING, BLACKMAN};
	}
}
