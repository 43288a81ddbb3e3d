/*
 * Checks that deleting a recorded tone removes its file in the cache directory and also the .pcm
 * file that carries the same time stamp.
 */
package com.fenlenia.lsplat.live.device;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenlenia.lsplat.work.data.model.AudioMicRecord;
import com.talroria.appbaselib.iml.StringCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RecordAudioViewModelTest {

    @Test
    public void deletingARecordedToneRemovesItsFiles() throws Exception {
        StringCache.getInstance().init(RuntimeEnvironment.getApplication());
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // Both names use the record's time; only the tone's path is set on the record.
        File tone = new File(dir, "1700000000000.g711u");
        File raw = new File(dir, "1700000000000.pcm");
        // Both files must exist first, so the later checks prove they were deleted and not just
        // missing.
        assertTrue(tone.createNewFile() && raw.createNewFile());
        AudioMicRecord record = new AudioMicRecord();
        record.setTime(1700000000000L);
        record.setPath(tone.getPath());

        RecordAudioViewModel viewModel = new RecordAudioViewModel();
        // The record is inserted before it is deleted, as in use.
        viewModel.insertAudioMicRecord(record);
        viewModel.deleteAudioMicRecordItem(record);

        assertFalse(tone.exists());
        assertFalse(raw.exists());
    }
}
