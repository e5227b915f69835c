// Stand-in for the GPU image filter library (not served here): tone curve filter; reads the
// curve points of a tone-curve (.acv) file and keeps them.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.PointF;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GPUImageToneCurveFilter extends GPUImageFilter {
    private PointF[] rgbCompositeControlPoints = straightLine();
    private PointF[] redControlPoints = straightLine();
    private PointF[] greenControlPoints = straightLine();
    private PointF[] blueControlPoints = straightLine();

    public GPUImageToneCurveFilter() {
    }

    /**
     * Reads a big-endian .acv file: version, curve count, then per curve a point count and that
     * many (output, input) pairs on a 0-255 scale. The curves in order are composite, red, green,
     * blue. The points are left unchanged if the stream cannot be read.
     */
    public void setFromCurveFileInputStream(InputStream input) {
        PointF[][] curves;
        try (DataInputStream in = new DataInputStream(input)) {
            in.readShort();
            int curveCount = in.readShort();
            curves = new PointF[curveCount][];
            for (int i = 0; i < curveCount; i++) {
                int pointCount = in.readShort();
                curves[i] = new PointF[pointCount];
                for (int j = 0; j < pointCount; j++) {
                    float output = in.readShort() / 255f;
                    float inputValue = in.readShort() / 255f;
                    curves[i][j] = new PointF(inputValue, output);
                }
            }
        } catch (IOException e) {
            return;
        }
        if (curves.length > 0) {
            rgbCompositeControlPoints = curves[0];
        }
        if (curves.length > 1) {
            redControlPoints = curves[1];
        }
        if (curves.length > 2) {
            greenControlPoints = curves[2];
        }
        if (curves.length > 3) {
            blueControlPoints = curves[3];
        }
    }

    private static PointF[] straightLine() {
        return new PointF[]{new PointF(0f, 0f), new PointF(0.5f, 0.5f), new PointF(1f, 1f)};
    }
}
