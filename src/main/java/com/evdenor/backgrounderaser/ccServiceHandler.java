package com.evdenor.backgrounderaser;

import com.evdenor.backgrounderaser.code.ccMActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the background list from the server.
 */
public class ccServiceHandler {

    /**
     * The body of the answer, or null when the request fails or the answer is not 200. method 1,
     * the only one the callers pass, is GET.
     */
    public String makeServiceCall(String url, int method) {
        try {
            HttpURLConnection ccconnection = (HttpURLConnection) new URL(url).openConnection();
            // method is not read; every call is a GET.
            ccconnection.setRequestMethod("GET");
            if (ccconnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                ccconnection.disconnect();
                return null;
            }
            InputStream ccinput = ccconnection.getInputStream();
            ByteArrayOutputStream ccbody = new ByteArrayOutputStream();
            // The whole body is held in memory before it is decoded.
            ccMActivity.copyStream(ccinput, ccbody);
            ccinput.close();
            // Decoded as UTF-8 whatever charset the answer declares.
            return ccbody.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}
