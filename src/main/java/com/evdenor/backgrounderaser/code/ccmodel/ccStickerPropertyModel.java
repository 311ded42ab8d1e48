/*
 * Serializable holder for the placement of one sticker: id, text, image URL, x and y position,
 * rotation in degrees, scaling factor, order and an int horizontal-mirror value. Each getter
 * returns the stored field unchanged, with no checks, so callers must keep values in whatever
 * range the drawing code expects.
 */
package com.evdenor.backgrounderaser.code.ccmodel;

import java.io.Serializable;

public class ccStickerPropertyModel implements Serializable {
    /**
     * Keeps the serialized form compatible across edits that leave the fields as they are, since
     * the default id would otherwise be computed from the class shape.
     */
    private static final long serialVersionUID = 3800737478616389410L;
    private long ccstickerId;
    private String cctext;
    private float ccxLocation;
    private float ccyLocation;
    private float ccdegree;
    private float ccccscaling;
    private int ccorder;
    /**
     * Stored as an int with no range check; the class itself gives no meaning to particular
     * values.
     */
    private int erhorizonMirror;

    public String getStickerURL() {
        return ccstickerURL;
    }

    public void setStickerURL(String ccstickerURL) {
        this.ccstickerURL = ccstickerURL;
    }

    /**
     * Declared below its accessors; field position affects neither access nor default
     * serialization, which lists fields by name.
     */
    private String ccstickerURL;

    public int getHorizonMirror() {
        return erhorizonMirror;
    }

    public void setHorizonMirror(int cchorizonMirror) {
        this.erhorizonMirror = cchorizonMirror;
    }

    public long getStickerId() {
        return this.ccstickerId;
    }

    public void setStickerId(long ccstickerId) {
        this.ccstickerId = ccstickerId;
    }

    public String getText() {
        return this.cctext;
    }

    public void setText(String cctext) {
        this.cctext = cctext;
    }

    public float getxLocation() {
        return this.ccxLocation;
    }

    public void setxLocation(float ccxLocation) {
        this.ccxLocation = ccxLocation;
    }

    public float getyLocation() {
        return this.ccyLocation;
    }

    public void setyLocation(float ccyLocation) {
        this.ccyLocation = ccyLocation;
    }

    public float getDegree() {
        return this.ccdegree;
    }

    public void setDegree(float ccdegree) {
        this.ccdegree = ccdegree;
    }

    public float getScaling() {
        return this.ccccscaling;
    }

    public void setScaling(float ccscaling) {
        this.ccccscaling = ccscaling;
    }

    public int getOrder() {
        return this.ccorder;
    }

    public void setOrder(int ccorder) {
        this.ccorder = ccorder;
    }
}
