package com.evdenor.backgrounderaser.code.ccmodel;

import java.io.Serializable;

/**
 * Serializable state for one bubble: id, text, position, rotation, scale and order.
 */
public class ccBubblePropertyModel implements Serializable {
    /**
     * Fixed serial version so saved instances still deserialize after compatible field changes.
     */
    private static final long serialVersionUID = 6339777989485920188L;
    private long ccbubbleId;
    private String text;
    private float ccxLocation;
    private float ccLocation;
    private float ccdegree;
    private float ccscaling;
    private int ccorder;

    public long getccbubbleId() {
        return this.ccbubbleId;
    }

    public void setccbubbleId(long ccbubbleId) {
        this.ccbubbleId = ccbubbleId;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public float getccxLocation() {
        return this.ccxLocation;
    }

    public void setccxLocation(float ccxLocation) {
        this.ccxLocation = ccxLocation;
    }

    /**
     * ccLocation is read and written as given here; its meaning depends on callers.
     */
    public float getccLocation() {
        return this.ccLocation;
    }

    public void setccLocation(float ccLocation) {
        this.ccLocation = ccLocation;
    }

    public float getccdegree() {
        return this.ccdegree;
    }

    public void setccdegree(float ccdegree) {
        this.ccdegree = ccdegree;
    }

    public float getccscaling() {
        return this.ccscaling;
    }

    public void setccscaling(float ccscaling) {
        this.ccscaling = ccscaling;
    }

    public int getccorder() {
        return this.ccorder;
    }

    public void setccorder(int ccorder) {
        this.ccorder = ccorder;
    }
}
