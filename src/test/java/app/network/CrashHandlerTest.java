package app.network;

import static org.junit.Assert.assertTrue;

import com.quadera.android.TestSupport;
import com.quadera.android.activity.Registration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

	@Test
	public void uncaughtExceptionReachesTheCrashCollector() throws Exception {
		final java.util.List<String> crashes = TestSupport.servers().store.crashes;
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		assertTrue(handler instanceof CrashHandler);
		ActivityController<Registration> screen = Robolectric.buildActivity(Registration.class).setup();
		screen.pause().resume();
		screen.pause().stop();

		handler.uncaughtException(Thread.currentThread(), new IllegalStateException("chat list broke"));

		TestSupport.waitFor("the crash report", () -> {
			synchronized (TestSupport.servers().store) {
				return !crashes.isEmpty() && crashes.get(0).contains("chat list broke")
						&& crashes.get(0).contains("java.lang.IllegalStateException");
			}
		});
		assertTrue(crashes.get(0), crashes.get(0).contains("app BACKGROUND"));
	}
}
