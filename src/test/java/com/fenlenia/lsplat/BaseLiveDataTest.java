package com.fenlenia.lsplat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import org.robolectric.RuntimeEnvironment;

import com.fenlenia.lsplat.live.browser.AgreementViewModel;
import com.talroria.appbaselib.iml.AppCoreIml;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Replies reach a view model's live data under the reply command given to exec, and only while the
 * live data is observed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseLiveDataTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The reply as AppWorkCore hands it on to the screens.
     */
    private void reply(int requestCmd, int replyCmd, int code, String body) {
        Intent intent = new Intent(BaseLiveData.TO_UI_ACTION);
        intent.putExtra(AppCoreIml.RESPONSE_CMD_KEY, replyCmd);
        intent.putExtra(AppCoreIml.RESPONSE_REAL_CMD_KEY, requestCmd);
        intent.putExtra(AppCoreIml.RESPONSE_CODE_KEY, code);
        intent.putExtra(AppCoreIml.RESPONSE_DATA_KEY, body);
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void repliesAreMatchedByTheirReplyCommand() {
        AppCoreIml.getInstance().init(app, "");
        AgreementViewModel viewModel = new AgreementViewModel();
        final List<BaseModel<String>> values = new ArrayList<>();
        Observer<BaseModel<String>> observer = new Observer<BaseModel<String>>() {
            @Override
            public void onChanged(BaseModel<String> model) {
                values.add(model);
            }
        };
        viewModel.getUrlLiveData().observeForever(observer);

        reply(20003, 20057, 0, "{\"code\":0,\"data\":{\"url\":\"http://127.0.0.1/agreement\"}}");
        reply(20005, 20005, 0, "{\"code\":0,\"data\":{\"url\":\"http://127.0.0.1/other\"}}");

        assertEquals(1, values.size());
        assertEquals(0, values.get(0).getCode());
        assertEquals("http://127.0.0.1/agreement", values.get(0).getValue());

        viewModel.getUrlLiveData().removeObserver(observer);
        reply(20056, 20056, 0, "{\"code\":0,\"data\":{\"url\":\"http://127.0.0.1/privacy\"}}");
        assertEquals(1, values.size());
    }
}
