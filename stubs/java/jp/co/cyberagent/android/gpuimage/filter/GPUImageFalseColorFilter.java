// Stand-in for the GPU image filter library (not served here): false colour filter; keeps its
// two colours.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageFalseColorFilter extends GPUImageFilter {
    private final float[] firstColor;
    private final float[] secondColor;

    public GPUImageFalseColorFilter(float firstRed, float firstGreen, float firstBlue,
                                    float secondRed, float secondGreen, float secondBlue) {
        firstColor = new float[]{firstRed, firstGreen, firstBlue};
        secondColor = new float[]{secondRed, secondGreen, secondBlue};
    }
}
