package smoke;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuildSmokeTest {
    @Test
    public void activityStarts() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        assertNotNull(a.getString(com.brineria.channel_googleplay.R.string.app_name));
        assertNotNull(org.solovyev.android.checkout.Checkout.class);
    }
}
