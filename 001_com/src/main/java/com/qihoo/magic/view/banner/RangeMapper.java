package com.qihoo.magic.view.banner;

/**
 * Maps a value of one range linearly onto another: fromMin goes to toMin, fromMax to toMax.
 */
public class RangeMapper {

    private final float fromMin;
    private final float fromMax;
    private final float toMin;
    private final float toMax;

    public RangeMapper(float fromMin, float fromMax, float toMin, float toMax) {
        this.fromMin = fromMin;
        this.fromMax = fromMax;
        this.toMin = toMin;
        this.toMax = toMax;
    }

    public float map(float value) {
        return toMin + (value - fromMin) * (toMax - toMin) / (fromMax - fromMin);
    }
}
