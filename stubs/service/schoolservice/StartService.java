/*
 * JUnit 4 run listener that starts the school's web service stand-in (SchoolService) when a test
 * run starts; surefire registers it, so the tests bring the service up themselves, once per run.
 */
package schoolservice;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class StartService extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        SchoolService.start();
    }
}
