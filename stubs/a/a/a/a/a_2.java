// Stand-in for an (obfuscated) FFT library: an in-place real forward FFT of length n, handed on
// to JTransforms' DoubleFFT_1D.realForward (packed layout: a[2k] = Re k, a[2k+1] = Im k, a[1] = Re n/2).
package a.a.a.a;

import org.jtransforms.fft.DoubleFFT_1D;

public class a_2 {

    private final DoubleFFT_1D fft;

    public a_2(int n) {
        this.fft = new DoubleFFT_1D(n);
    }

    /** Transforms the n values of data in place. */
    public void a(double[] data) {
        fft.realForward(data);
    }
}
