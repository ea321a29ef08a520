package com.zenrenex.lrtvisuals.render;

/** ARGB by RGB multiply with integer division; alpha is kept. */
public final class TintMath {
    private TintMath() {
    }

    public static int multiply(int argb, int rgb) {
        int a = (argb >>> 24) & 0xFF;
        // Integer division truncates, so 200 times 128 gives 100. A channel multiplied by 0xFF is
        // unchanged.
        int r = (((argb >>> 16) & 0xFF) * ((rgb >>> 16) & 0xFF)) / 255;
        int g = (((argb >>> 8) & 0xFF) * ((rgb >>> 8) & 0xFF)) / 255;
        int b = ((argb & 0xFF) * (rgb & 0xFF)) / 255;
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
