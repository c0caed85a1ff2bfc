/*
 * Checks that SmartLight opens the tool named by the "lightkind" preference. For each of the three
 * kinds it writes the preference, starts a new SmartLight, and compares the action bar title and
 * the visibility of that tool's controls.
 */
package kr.dradavan.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsInEachToolWithItsScreen() {
        Device.setUp(true, true);
        assertTool("0", R.string.tool_flashlight, R.id.button_led, R.id.bar_led, R.id.button_sos);
        assertTool("1", R.string.tool_magnifier, R.id.preview_magnifier, R.id.seekbar_zoom, R.id.button_zoomin, R.id.button_freeze);
        assertTool("2", R.string.tool_mirror, R.id.texture_mirror, R.id.seekbar_bw, R.id.button_flip, R.id.button_effect);
    }

    private static void assertTool(String lightKind, int title, int... controls) {
        // commit writes at once, so the activity started on the next line already reads the new
        // kind.
        Device.prefs().edit().putString("lightkind", lightKind).commit();
        SmartLight smartLight = Device.start(SmartLight.class);

        assertEquals(smartLight.getString(title), smartLight.getSupportActionBar().getTitle());
        for (int id : controls) {
            View control = smartLight.findViewById(id);
            // The resource entry name is the failure message, so a missing or hidden control is
            // named in the report.
            assertTrue(smartLight.getResources().getResourceEntryName(id), control != null && control.getVisibility() == View.VISIBLE);
        }
    }
}
