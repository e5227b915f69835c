// Stand-in for the GPU image filter library (not served here): colour balance filter, no parameters set.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageColorBalanceFilter extends GPUImageFilter {
    public GPUImageColorBalanceFilter() {
    }
}
