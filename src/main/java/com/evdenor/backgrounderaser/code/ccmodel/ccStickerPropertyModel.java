package com.evdenor.backgrounderaser.code.ccmodel;

import java.io.Serializable;

/**
 * Serializable state for one sticker: id, text, image URL, position, rotation, scale, order and
 * mirror flag.
 */
public class ccStickerPropertyModel implements Serializable {
    /**
     * Fixed serial version; renaming or removing fields still breaks reading instances written
     * earlier.
     */
    private static final long serialVersionUID = 3800737478616389410L;
    private long ccstickerId;
    private String cctext;
    private float ccxLocation;
    private float ccyLocation;
    private float ccdegree;
    private float ccccscaling;
    private int ccorder;
    private int erhorizonMirror;

    public String getccstickerURL() {
        return ccstickerURL;
    }

    public void setccstickerURL(String ccstickerURL) {
        this.ccstickerURL = ccstickerURL;
    }

    /**
     * Declared after its accessors; field order has no effect on serialization compatibility here.
     */
    private String ccstickerURL;

    /**
     * Stored as an int, not a boolean, so callers decide which values mean mirrored.
     */
    public int geterhorizonMirror() {
        return erhorizonMirror;
    }

    public void seterhorizonMirror(int erhorizonMirror) {
        this.erhorizonMirror = erhorizonMirror;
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

    public float getccxLocation() {
        return this.ccxLocation;
    }

    public void setccxLocation(float ccxLocation) {
        this.ccxLocation = ccxLocation;
    }

    public float getccyLocation() {
        return this.ccyLocation;
    }

    public void setccyLocation(float ccyLocation) {
        this.ccyLocation = ccyLocation;
    }

    public float getccdegree() {
        return this.ccdegree;
    }

    public void setccdegree(float ccdegree) {
        this.ccdegree = ccdegree;
    }

    public float getccccscaling() {
        return this.ccccscaling;
    }

    public void setccccscaling(float ccccscaling) {
        this.ccccscaling = ccccscaling;
    }

    public int getccorder() {
        return this.ccorder;
    }

    public void setccorder(int ccorder) {
        this.ccorder = ccorder;
    }
}
