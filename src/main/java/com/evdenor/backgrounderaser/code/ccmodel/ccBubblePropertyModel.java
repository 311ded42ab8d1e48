/*
 * Serializable holder for the placement of one bubble: id, text, x and y position, rotation in
 * degrees, scaling factor and order. There is no validation or derived state; fields keep the Java
 * defaults of zero and null until set.
 */
package com.evdenor.backgrounderaser.code.ccmodel;

import java.io.Serializable;

public class ccBubblePropertyModel implements Serializable {
    /**
     * The fixed id keeps serialized instances readable after changes that do not alter the fields;
     * a change in a field's name or type still changes what stored data maps onto.
     */
    private static final long serialVersionUID = 6339777989485920188L;
    private long ccbubbleId;
    private String text;
    private float ccxLocation;
    private float ccLocation;
    private float ccdegree;
    private float ccscaling;
    private int ccorder;

    public long getBubbleId() {
        return this.ccbubbleId;
    }

    public void setBubbleId(long ccbubbleId) {
        this.ccbubbleId = ccbubbleId;
    }

    public String getText() {
        return this.text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public float getxLocation() {
        return this.ccxLocation;
    }

    public void setxLocation(float ccxLocation) {
        this.ccxLocation = ccxLocation;
    }

    /**
     * The y location, beside ccxLocation; the field keeps its name for instances saved earlier.
     */
    public float getyLocation() {
        return this.ccLocation;
    }

    public void setyLocation(float ccyLocation) {
        this.ccLocation = ccyLocation;
    }

    public float getDegree() {
        return this.ccdegree;
    }

    public void setDegree(float ccdegree) {
        this.ccdegree = ccdegree;
    }

    public float getScaling() {
        return this.ccscaling;
    }

    public void setScaling(float ccscaling) {
        this.ccscaling = ccscaling;
    }

    public int getOrder() {
        return this.ccorder;
    }

    public void setOrder(int ccorder) {
        this.ccorder = ccorder;
    }
}
