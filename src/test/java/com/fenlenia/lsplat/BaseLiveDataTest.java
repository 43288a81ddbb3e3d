/*
 * A Robolectric test that feeds reply intents straight into ResponseReceiver and records every
 * value an AgreementViewModel's URL live data emits. It shows three things: a reply is routed by
 * its reply command, the second extra, and not by the request command; a reply under an unrelated
 * command does not reach this live data; and once the observer is removed, later replies add
 * nothing. The reply helper idles the main looper after each intent, so posted live-data updates
 * arrive before the assertions run.
 */
package com.fenlenia.lsplat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.Observer;

import com.fenlenia.lsplat.live.browser.AgreementViewModel;
import com.fenlenia.lsplat.own.OwnCmd;
import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.iml.ResponseReceiver;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/**
 * Replies reach a view model's live data through ResponseReceiver and AppWorkCore under the reply
 * command given to exec, and only while the live data is observed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseLiveDataTest {

    /**
     * Robolectric's application, shared by the receiver calls and the singletons the test
     * initialises.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A reply as the request modules send it back to ResponseReceiver.
     */
    private void reply(int requestCmd, int replyCmd, int code, String body) {
        // Builds an intent with the action and extra keys ResponseReceiver reads; calling
        // onReceive directly skips broadcast delivery.
        Intent intent = new Intent("com.hs.app.base.lib.action.SEND_RESPONSE");
        intent.putExtra("app_resp_cmd_key", requestCmd);
        intent.putExtra("app_resp_sure_cmd_key", replyCmd);
        intent.putExtra("app_resp_code_key", code);
        intent.putExtra("app_resp_ret_key", body);
        new ResponseReceiver().onReceive(app, intent);
        // Drains the main looper so any value posted to live data reaches observers before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void repliesAreMatchedByTheirReplyCommand() {
        AppCoreIml.getInstance().init(app, "");
        AppWorkCore.getInstance().init(app);
        AgreementViewModel viewModel = new AgreementViewModel();
        final List<BaseModel<String>> values = new ArrayList<>();
        Observer<BaseModel<String>> observer = new Observer<BaseModel<String>>() {
            @Override
            public void onChanged(BaseModel<String> model) {
                values.add(model);
            }
        };
        // observeForever keeps the live data active without a lifecycle owner, so each update
        // reaches the list at once.
        viewModel.getUrlLiveData().observeForever(observer);

        // The request command is the generic HTTP request, while the reply command is the
        // service-agreement one; the single recorded value shows matching is done on the latter.
        reply(OwnCmd.HTTP_REQUEST, OwnCmd.REQUEST_GET_SERVICE_AGREEMENT, 0, "{\"code\":0,\"data\":{\"url\":\"http://127.0.0.1/agreement\"}}");
        // This user-info reply also carries a data.url, but it must not reach this live data.
        reply(OwnCmd.REQUEST_USER_INFO, OwnCmd.REQUEST_USER_INFO, 0, "{\"code\":0,\"data\":{\"url\":\"http://127.0.0.1/other\"}}");

        assertEquals(1, values.size());
        assertEquals(0, values.get(0).getCode());
        // The emitted value is the url field inside the JSON body's data object, with the outer
        // code 0 passed through.
        assertEquals("http://127.0.0.1/agreement", values.get(0).getValue());

        viewModel.getUrlLiveData().removeObserver(observer);
        // Sent after removeObserver; the count staying at one shows nothing reaches the removed
        // observer.
        reply(OwnCmd.REQUEST_GET_PRIVACY_POLICY, OwnCmd.REQUEST_GET_PRIVACY_POLICY, 0, "{\"code\":0,\"data\":{\"url\":\"http://127.0.0.1/privacy\"}}");
        assertEquals(1, values.size());
    }
}
