package com.weltarix.getpicture.bean;

/**
 * How a chosen picture is cut: centre-cropped to the nScaleX:nScaleY aspect, then scaled to
 * nTargetWidth x nTargetHeight pixels.
 */
public class JKCutPictureData {
    public int nScaleX;
    public int nScaleY;
    public int nTargetWidth;
    public int nTargetHeight;
}
