/*
 * Stand-in for the filter presets of a GPUImage build that no registry serves (the served
 * gpuimage-library 1.3.0 has no such class): the preset types and the lookup the app calls, each
 * giving one of the served library's filters.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;

/**
 * The filter presets of the edit screen: each type gives a GPUImage filter whose look fits the
 * preset name that FilterPresets gives it.
 */
public class GPUImageFilterPresets {

    public enum FilterType {
        NORMAL, FILTER_1, FILTER_2, FILTER_3, FILTER_4, FILTER_5, FILTER_6, FILTER_7, FILTER_8, FILTER_9,
        FILTER_10, FILTER_11, FILTER_12, FILTER_13, FILTER_14, FILTER_15, FILTER_16, FILTER_17
    }

    public static GPUImageFilter createFilter(FilterType type) {
        switch (type) {
            case FILTER_1: // ambient: light falls off toward the edges
                return new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0f, 0f, 0f}, 0.3f, 0.75f);
            case FILTER_2: // summer: a warmer white balance
                return new GPUImageWhiteBalanceFilter(6500f, 0f);
            case FILTER_3: { // sunset: red midtones, blue taken out
                GPUImageColorBalanceFilter sunset = new GPUImageColorBalanceFilter();
                sunset.setMidtones(new float[]{0.3f, 0.05f, -0.3f});
                return sunset;
            }
            case FILTER_4: // fresh: a little brighter
                return new GPUImageBrightnessFilter(0.1f);
            case FILTER_5: // beautiful: smoothed skin, edges kept
                return new GPUImageBilateralFilter(4f);
            case FILTER_6: // delicious: more contrast
                return new GPUImageContrastFilter(1.3f);
            case FILTER_7: // country: old brown tones
                return new GPUImageSepiaFilter(0.8f);
            case FILTER_8: // soft: a light blur
                return new GPUImageGaussianBlurFilter(0.6f);
            case FILTER_9: // moonlight: blue monochrome
                return new GPUImageMonochromeFilter(0.8f, new float[]{0.4f, 0.5f, 0.9f, 1f});
            case FILTER_10: // romantic: pink, less green
                return new GPUImageRGBFilter(1.0f, 0.85f, 0.92f);
            case FILTER_11: // noir: black and white
                return new GPUImageGrayscaleFilter();
            case FILTER_12: // glamorous: lifted shadows, held highlights
                return new GPUImageHighlightShadowFilter(0.3f, 0.9f);
            case FILTER_13: // dawn: a brighter exposure
                return new GPUImageExposureFilter(0.4f);
            case FILTER_14: // transfer: dark and light mapped to two colours
                return new GPUImageFalseColorFilter(0.1f, 0.1f, 0.4f, 1.0f, 0.85f, 0.55f);
            case FILTER_15: // instant: a faded, hazy print
                return new GPUImageHazeFilter(0.2f, 0f);
            case FILTER_16: // colorful: stronger colours
                return new GPUImageSaturationFilter(1.8f);
            case FILTER_17: // mocha: coffee-brown colour matrix
                return new GPUImageColorMatrixFilter(1.0f, new float[]{
                        0.6f, 0.3f, 0.1f, 0f,
                        0.45f, 0.35f, 0.1f, 0f,
                        0.3f, 0.25f, 0.15f, 0f,
                        0f, 0f, 0f, 1f});
            default:
                return new GPUImageFilter();
        }
    }
}
