/*
 * Runs a LAN search through the view model and checks the two devices it reports: the first by its
 * id, the second by its type, channel count and port.
 */
package com.fenlenia.lsplat.live.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenlenia.lsplat.work.data.model.LocalDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchLocalViewModelTest {

    @Test
    public void theSearchListsTheDevicesOnTheLan() throws Exception {
        SearchLocalViewModel viewModel = new SearchLocalViewModel();
        viewModel.search();
        List<LocalDevice> found = null;
        // Polls up to 250 times at 20 ms (5 s), idling the main looper so a posted result reaches
        // the live data. If nothing comes, found stays null and the size check throws.
        for (int i = 0; i < 250 && found == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            found = viewModel.getSearchResultLiveData().getValue();
        }
        assertEquals(2, found.size());
        assertEquals("1000000000001", found.get(0).getDeviceId());
        assertEquals("NVR", found.get(1).getDEVICE_TYPE());
        assertEquals(4, found.get(1).getDevChannelNum());
        assertEquals(34568, found.get(1).getDevicePort());
    }
}
