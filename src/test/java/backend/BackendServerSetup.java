/*
 * Starts the backend server once before each test class and stops it afterwards. Port 0 lets it
 * take any free port, and the system property carries its base URL to the app.
 */
package backend;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * The test classes that run the app against the backend stand-in extend this: one server a test
 * class, on a free port, with the app's base URL pointed at it.
 */
public abstract class BackendServerSetup {
    protected static BackendServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = BackendServer.start(0);
        System.setProperty("photochecker.backend.url", server.getBaseUrl());
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }
}
