package fi.caltetra.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fi.caltetra.AppTestSupport;
import fi.caltetra.activity.welcome.MyActivityWelcome;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	@BeforeClass
	public static void startServer() {
		AppTestSupport.server();
	}

	@Test
	public void freshInstallGoesToWelcome() {
		Robolectric.buildActivity(MyActivitySplash.class).setup();
		Intent next = AppTestSupport.nextStarted();
		assertEquals(MyActivityWelcome.class.getName(), next.getComponent().getClassName());
		AppTestSupport.launch(next);
	}
}
