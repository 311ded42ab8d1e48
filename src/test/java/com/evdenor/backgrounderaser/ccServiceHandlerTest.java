/*
 * Builds an ImageHost on a temporary folder with port 0 and reaches it through getPort. The test
 * checks that makeServiceCall returns the JSON listing for the data path, null for a file that
 * does not exist, and null once the host is stopped.
 */
package com.evdenor.backgrounderaser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;

import imagehost.ImageHost;

@RunWith(RobolectricTestRunner.class)
public class ccServiceHandlerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ImageHost host;

    @Before
    public void setUp() throws IOException {
        // A Rainy folder holding r.jpg is exactly what the expected JSON below lists.
        new File(folder.newFolder("Rainy"), "r.jpg").createNewFile();
        host = new ImageHost(folder.getRoot(), 0);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void answersTheBodyOfA200AndNullOtherwise() {
        String base = "http://127.0.0.1:" + host.getPort();
        ccServiceHandler handler = new ccServiceHandler();
        assertEquals("{\"photobackgroundeditor\": {\"Rainy\": [{\"name\": \"r.jpg\"}]}}",
                handler.makeServiceCall(base + "/editor/getdata.php", 1));
        // A missing file gives an answer other than 200, so the result is null.
        assertNull(handler.makeServiceCall(base + "/editor/img/missing.jpg", 1));

        // Once the host is stopped, the connection fails with an IOException and the handler
        // returns null. tearDown stops the host again afterwards.
        host.stop();
        assertNull(handler.makeServiceCall(base + "/editor/getdata.php", 1));
    }
}
