package server;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/** Registered with surefire: starts the stand-in backend once before the test suite runs. */
public class BackendListener extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        BackendServer.start();
    }
}
