/*
 * Starts the app with no saved sign-in and checks that the Login screen comes up with its three
 * sign-in buttons shown.
 */
package vstc.QWCJS.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void startOpensLoginWithItsThreeSignInChoices() {
		AppDriver driver = new AppDriver();
		String screen = driver.start();
		assertEquals(Login.class, driver.top().getClass());
		assertTrue(screen, driver.top().findViewById(R.id.login_by_sina).isShown());
		assertTrue(driver.top().findViewById(R.id.login_by_qq).isShown());
		assertTrue(driver.top().findViewById(R.id.login_by_vstarcam).isShown());
	}
}
