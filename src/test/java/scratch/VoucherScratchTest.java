package scratch;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import com.miui.home.R;
import com.miui.home.ScreenDump;
import com.miui.home.launcher.LauncherStartTest;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-port-xxhdpi")
public class VoucherScratchTest {
    @Test public void voucher() throws Exception {
        ScreenDump.DIR = "/work/review/shots-lead";
        com.xiaomi.xmsf.payment.RechargeActivity a =
                Robolectric.buildActivity(com.xiaomi.xmsf.payment.RechargeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        LauncherStartTest.tap(a, a.findViewById(R.id.voucher));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ScreenDump.dump(a, "voucher");
        View pager = a.findViewById(android.R.id.tabcontent);
        ((android.support.v4.view.ViewPager) pager).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ScreenDump.dump(a, "voucher-exchange");
    }
}
