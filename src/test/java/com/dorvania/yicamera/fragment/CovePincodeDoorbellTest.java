/*
 * Adds CovePincodeFragment to a bare host activity and enters codes by clicking keypad cells by
 * adapter position. It reads the tip text and the Boolean handed to the close listener, and
 * DoorbellArea shows what the server recorded. The account's pincode is set before sign-in so that
 * the pad checks against it.
 */
package com.dorvania.yicamera.fragment;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.BaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import standin.cloud.CloudServer;
import standin.cloud.DoorbellArea;

/** The home-security pincode pad against the cloud stand-in, the account's pincode being 2580. */
@RunWith(RobolectricTestRunner.class)
public class CovePincodeDoorbellTest {
    private CovePincodeFragment pad;
    /**
     * Stays null until the pad closes, then holds the Boolean passed to the close listener.
     */
    private final AtomicReference<Boolean> result = new AtomicReference<>();

    @Before
    public void signedInWithAPincode() throws Exception {
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        DoorbellArea.setPincode("10001", "2580");
        assertEquals(CloudServer.OK, signIn("ann@example.com", "pw"));
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        pad = new CovePincodeFragment();
        pad.setCloseListener(result::set);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, pad).commitNow();
    }

    /**
     * The keyboard is measured and laid out first, because findViewHolderForAdapterPosition only
     * finds holders for rows that have been laid out.
     */
    private void type(String code) throws InterruptedException {
        RecyclerView keys = pad.requireView().findViewById(R.id.rvKeyboard);
        keys.measure(1080, 1920);
        keys.layout(0, 0, 1080, 1920);
        for (char digit : code.toCharArray()) {
            // Digits 1 to 9 sit at positions 0 to 8 and 0 sits at 10; for example '5' gives 4 and
            // '0' gives 10.
            int position = digit == '0' ? 10 : digit - '1';
            keys.findViewHolderForAdapterPosition(position).itemView.performClick();
        }
    }

    private String tip() {
        return ((TextView) pad.requireView().findViewById(R.id.tvTip)).getText().toString();
    }

    @Test
    public void aWrongPincodeIsRefusedAndCountedTheRightOneDisarms() throws Exception {
        type("1234");
        idleUntil(() -> tip().startsWith("Wrong"));
        assertEquals("Wrong pincode: 1 tries used, 4 left", tip());
        // A wrong code leaves the server's cove status unset, and the pad stays open.
        assertNull(DoorbellArea.coveStatusOf("10001"));
        assertNull(result.get());

        type("2580");
        idleUntil(() -> result.get() != null);
        assertEquals(Boolean.TRUE, result.get());
        // The right code sets the status to 1 and closes the pad with true.
        assertEquals(Integer.valueOf(1), DoorbellArea.coveStatusOf("10001"));
    }

    @Test
    public void theFifthWrongPincodeLocksThePad() throws Exception {
        for (int i = 1; i <= 5; i++) {
            type("1111");
            // Copied into an effectively final local so that the lambda below can capture it.
            int tries = i;
            // The first four attempts show the counted wrong-code tip, and the fifth switches to
            // the lock message.
            idleUntil(() -> tries == 5 ? tip().startsWith("Too many") : tip().startsWith("Wrong pincode: " + tries));
        }
        assertEquals("Too many wrong pincodes: locked for 30 minutes", tip());
        // Once locked, the keypad is hidden.
        assertEquals(View.GONE, pad.requireView().findViewById(R.id.rvKeyboard).getVisibility());
    }
}
