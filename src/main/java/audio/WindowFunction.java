/*
 * Precomputes a weighting array of the given size, picked by type through WindowTypeMap, and
 * multiplies samples by it.
 */
package audio;

public final class WindowFunction {

    private double[] window;
	private int size;
	private int windowType;

	// sampleSize: size of transform / number of samples
    private double[] createWindow(int sampleSize) {
        double alpha = 0.5;
        float a0 = 0.54f;
        float a1 = 0.46f;
        float a2 = 0.42f;
        float a3 = 0.08f;
    	int N = sampleSize / 2;
        double d;
        double[] sampleValues = new double[sampleSize];

        // windowType is a 1-based index into the five-slot map, so values outside 1..5 throw, and
        // a slot left at 0 falls through to the all-ones default.
        switch (WindowTypeMap.windowTypeOrdinals[windowType-1]) {
            case 1:
            	for (int i = 0; i < sampleSize; i++)
                    sampleValues[i] = 1 - Math.abs(i - N) / (double)N;
                break;
            case 2:
                d = Math.PI/(N + 1);
                // Loops from -N to N-1 fill indexes 0..2N-1, so for an odd size the last entry
                // stays 0.
                for (int i = -N; i < N; i++)
                    sampleValues[i+N] = alpha + ((1 - alpha) * Math.cos(i * d));                    
                break;
            case 3:
                d = Math.PI/N;
                for (int i = -N; i < N; i++)
                    sampleValues[i+N] = a0 + (a1 * Math.cos(i * d));
                break;
            case 4:
                d = Math.PI/N;
                for (int i = -N; i < N; i++)
                    sampleValues[i+N] = a2 + (alpha * Math.cos(i * d)) + (a3 * Math.cos(2 * i * d));
                break;
            default:
                for (int i = 0; i < sampleSize; i++)
                    sampleValues[i] = 1;
        }

        return sampleValues;
    }
	
	
	public WindowFunction(final int size, final int windowType) {
		this.size = size;
		this.windowType = windowType;
		this.window = this.createWindow(size);
	}
	
	public final double[] apply(final double[] data) {
		if (data.length != this.size) {
			throw new IllegalArgumentException(
					"Window is not applicable to this number of samples");
		}
		
		for (int i = 0; i < data.length; i++) {
			// Weights the caller's array in place and returns that same array.
			data[i] *= this.window[i];
		}
		
		return data;
	}
	
}
