/*
 * Amount validation that a host's amount screen runs: both isValidAmount forms at the
 * bounds 1 and 99999 and on an empty amount.
 */
package in.melvilix.client;

import android.widget.EditText;

import in.melvilix.client.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class UtilsTest extends SdkTestBase {

    @Test
    public void editTextFormAcceptsOneTo99999AndMarksTheRest() {
        EditText amount = new EditText(app);
        assertFalse(Utils.isValidAmount(amount, "", R.drawable.pin));
        assertEquals("Required", amount.getError().toString());
        assertFalse(Utils.isValidAmount(amount, "0.99", R.drawable.pin));
        assertEquals("Amount cannot be less than INR 1", amount.getError().toString());
        assertFalse(Utils.isValidAmount(amount, "99999.01", R.drawable.pin));
        assertEquals("Amount cannot be greater than INR 99,999", amount.getError().toString());
        amount.setError(null);
        assertTrue(Utils.isValidAmount(amount, "1", R.drawable.pin));
        assertTrue(Utils.isValidAmount(amount, "99999", R.drawable.pin));
        assertNull(amount.getError());
        assertNull(amount.getCompoundDrawables()[2]);
    }

    @Test
    public void contextFormAcceptsOneTo99999AndToastsTheRest() {
        assertFalse(Utils.isValidAmount(app, ""));
        assertEquals("Amount Required", ShadowToast.getTextOfLatestToast());
        assertFalse(Utils.isValidAmount(app, "0.5"));
        assertEquals("Amount cannot be less than INR 1", ShadowToast.getTextOfLatestToast());
        assertFalse(Utils.isValidAmount(app, "100000"));
        assertEquals("Amount cannot be greater than INR 99,999", ShadowToast.getTextOfLatestToast());
        assertTrue(Utils.isValidAmount(app, "1"));
        assertTrue(Utils.isValidAmount(app, "99999"));
    }
}
