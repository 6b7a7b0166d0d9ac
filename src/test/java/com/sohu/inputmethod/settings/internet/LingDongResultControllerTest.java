/*
 * Checks barcode lookups made through LingDongResultController against a local ContentServer that
 * is started before each test and stopped after it. A Handler on the main looper records only the
 * what code of each message the controller sends it. lookUp starts the request, then spins the
 * main looper until a message has come and the background service no longer holds a request of
 * type 49. It fails if either condition is still unmet after 10 seconds. Each test then checks the
 * single message code and getDimProduct: a product for a known barcode, null for an unknown one,
 * and a third code when the server is stopped.
 */
package com.sohu.inputmethod.settings.internet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.sohu.inputmethod.internet.BackgroundService;
import com.sohu.inputmethod.sogou.Environment;
import com.sohu.inputmethod.sogou.dex.DimProduct;

import contentserver.ContentServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LingDongResultControllerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Integer> messages = new ArrayList<>();
    /**
     * Returning true marks each message handled. The callback only runs when the test idles the
     * main looper, so the list is only touched on the test's thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), message -> {
        messages.add(message.what);
        return true;
    });

    @Before
    public void startServer() throws Exception {
        // Runs before the server starts, so the Environment constants the tests read, such as
        // DIMPRODUCT_UPLOAD_FILE, are set for this application.
        Environment.initialize(app);
        ContentServer.start();
    }

    @After
    public void stopServer() {
        ContentServer.stop();
    }

    /** Looks the barcode up and waits for the message and for the service to let go of it. */
    private LingDongResultController lookUp(String barcode) throws InterruptedException {
        LingDongResultController controller = new LingDongResultController(app, barcode, handler);
        controller.handleRequest();
        long end = System.currentTimeMillis() + 10000;
        // The message can arrive before the service lets go of the request. Waiting for the
        // message alone could leave a request of type 49 behind for the next test.
        while ((messages.isEmpty() || BackgroundService.getInstance(app).findRequest(49) != -1)
                && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            // The request works on other threads and posts back, so the loop must idle the main
            // looper to deliver the message; sleeping alone would never run the handler.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // These asserts fail the test when the 10 seconds ran out, instead of handing back a
        // controller that is still busy.
        assertEquals(-1, BackgroundService.getInstance(app).findRequest(49));
        assertEquals(1, messages.size());
        return controller;
    }

    @Test
    public void knownBarcodeGivesItsProduct() throws Exception {
        LingDongResultController controller = lookUp("6901234567892");
        assertEquals(0x7f0e0014, (int) messages.get(0));
        DimProduct product = controller.getDimProduct();
        assertEquals("6901234567892", product.getBarcode());
        assertEquals("Green tea, 500 ml", product.getName());
        assertNull(product.getError());
        // A successful lookup also leaves this upload directory in place.
        assertTrue(new File(Environment.DIMPRODUCT_UPLOAD_FILE).isDirectory());
    }

    @Test
    public void unknownBarcodeGivesNoProduct() throws Exception {
        LingDongResultController controller = lookUp("1234");
        assertEquals(0x7f0e0013, (int) messages.get(0));
        assertNull(controller.getDimProduct());
    }

    @Test
    public void serverOutOfReachGivesRequestFailed() throws Exception {
        // Stopping the server before the request makes the connection fail. That gives the
        // request-failed code rather than the not-found code of the unknown barcode.
        ContentServer.stop();
        lookUp("6901234567892");
        assertEquals(0x7f0e0015, (int) messages.get(0));
    }
}
