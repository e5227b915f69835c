// Stand-in for the GPU image filter library (not served here): the base filter, which does nothing.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageFilter {
    public GPUImageFilter() {
    }
}
