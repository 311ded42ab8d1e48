package com.evdenor.backgrounderaser.code.ccbackground;

import org.json.JSONObject;

/**
 * The "photobackgroundeditor" object of the server's answer, shared by the category fragments.
 */
public class data {
    /**
     * Starts null; nothing in this class sets it.
     */
    public static JSONObject jsonObj;
}
