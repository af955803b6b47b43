/*
 * Inputs for rendering one page to an image: bit flags choose which layers are drawn, and the
 * nested Input carries the page index, target rectangle, DPI, scale, pixel format and flag mask.
 */
package com.dorvador.ofdview.document.cmd;

public class Render {
    /**
     * Each flag takes its own bit, so flags combine with bitwise OR; for example RENDER_CONTENTS |
     * RENDER_SIGNATURES is 0x0005.
     */
    public static final int RENDER_CONTENTS = 0x0001;
    public static final int RENDER_ANNOTATIONS = 0x0002;
    public static final int RENDER_SIGNATURES = 0x0004;

    public static class RenderPage {
        /*输入参数结构体
         * @param PageIndex 页索引
         * @param Rect 图像矩形
         * @param Dpi DPI
         * @param Scale 页面缩放系数
         * @param DIBFormat 图像格式
         * @param RenderFlag 渲染标记
         * */
        public static final class Input {
            private int PageIndex = 1;
            private float Dpi = 96.0f;
            private float Scale = 1.0f;
            private String DIBFormat = "ARGB";
            /**
             * Defaults to all three layers, 0x0001 | 0x0002 | 0x0004 = 0x0007, which the
             * four-argument constructor keeps.
             */
            private int RenderFlag = RENDER_CONTENTS | RENDER_ANNOTATIONS | RENDER_SIGNATURES;
            private float[] Rect;

            /**
             * Leaves RenderFlag at its all-layers default and DIBFormat at "ARGB"; the rect array
             * is stored by reference, so later changes to the caller's array show through.
             */
            public Input(int pageIndex, float[] rect, float dpi, float scale) {
                PageIndex = pageIndex;
                Rect = rect;
                Dpi = dpi;
                Scale = scale;
            }

            public Input(int pageIndex, float[] rect, float dpi, float scale, int renderFlag) {
                PageIndex = pageIndex;
                Rect = rect;
                Dpi = dpi;
                Scale = scale;
                RenderFlag = renderFlag;
            }
        }
    }
}
