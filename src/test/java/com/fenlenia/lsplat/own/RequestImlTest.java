/*
 * Calls RequestIml.request against a local AccountServer; each call returns its Result, so no
 * waiting is needed. setUp points the HttpAPI roots at the server and initialises Own with a
 * Base64 app key whose btv head holds one entry. tearDown stops the server. The tests cover
 * register, login and groups, a server error and an unknown command, parameters that are not JSON,
 * and the codes for a missing page, a stopped server and no network.
 */
package com.fenlenia.lsplat.own;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Base64;

import com.fenlenia.stub.server.AccountServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/**
 * RequestIml's command map against the replacement server: each command reaches its endpoint with
 * the caller's parameters, and the transport failures come back as their codes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestImlTest {

    private AccountServer server;
    /**
     * JUnit makes a new test instance per test, so each test gets its own RequestIml.
     */
    private final RequestIml requestIml = new RequestIml();

    @Before
    public void setUp() throws Exception {
        server = new AccountServer(0).start();
        String root = server.url() + "/";
        HttpAPI.ROOT_API = root;
        HttpAPI.loginNew = root + "origin/account/login";
        HttpAPI.Aliluya.BASE_API = root + "aliluya/";
        String appKey = Base64.encodeToString("{\"btv\":{\"head\":[{\"pId\":\"1\"}]}}".getBytes(), Base64.NO_WRAP);
        Own.getInstance().init(RuntimeEnvironment.getApplication(), appKey);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Result request(int cmd, String params) throws JSONException {
        return requestIml.request(cmd, params);
    }

    @Test
    public void registerLoginAndGroupsReachTheirEndpoints() throws Exception {
        String account = "user@mail.example";
        assertEquals(0, request(OwnCmd.REQUEST_SEND_REGISTER_EMAIL_CODE, "{\"username\":\"" + account + "\"}").getCode());
        // Needs the code the server kept for the account, so it must follow the send-code request.
        String register = new JSONObject().put("username", account).put("password", "5f933566e6a228758725650790720349")
                .put("code", server.lastCode(account)).put("country", "DE").toString();
        assertEquals(0, request(OwnCmd.REQUEST_REGISTER, register).getCode());

        Result login = request(20001, "{\"user_name\":\"" + account + "\",\"password\":\"5f933566e6a228758725650790720349\",\"save\":1}");
        assertEquals(0, login.getCode());
        // A successful login leaves the user name in the static OwnCmd.ACCOUNT_VALUE.
        assertEquals(account, OwnCmd.ACCOUNT_VALUE);

        assertEquals(0, request(OwnCmd.REQUEST_CREATE_GROUP, "{\"cate_name\":\"Garden\"}").getCode());
        Result groups = request(OwnCmd.REQUEST_GROUP_LIST, "");
        assertEquals(0, groups.getCode());
        // The group created above must appear in the list body; the body is the failure message.
        assertTrue(groups.getResponse(), groups.getResponse().contains("Garden"));
    }

    @Test
    public void serverErrorsAndUnknownCommands() throws Exception {
        Result login = request(20001, "{\"user_name\":\"nobody@mail.example\",\"password\":\"x\"}");
        // An unregistered account makes the server answer with code 4.
        assertEquals(4, login.getCode());
        // HTTP_REQUEST without a url comes back as 10002.
        assertEquals(10002, request(OwnCmd.HTTP_REQUEST, "{}").getCode());
        // An unknown command gives null instead of a Result.
        assertNull(request(20999, ""));
    }

    @Test(expected = JSONException.class)
    public void parametersThatAreNotJsonAreRefused() throws Exception {
        // Empty parameters pass for this command elsewhere, but text that is not JSON throws
        // JSONException instead of returning a code.
        request(OwnCmd.REQUEST_GROUP_LIST, "not json");
    }

    @Test
    public void transportFailuresKeepTheirCodes() throws Exception {
        // A page the running server does not have gives 10004.
        assertEquals(10004, request(OwnCmd.HTTP_REQUEST, "{\"url\":\"" + server.url() + "/no/such/page\"}").getCode());

        server.stop();
        // With the server stopped the connection fails with 10001.
        assertEquals(10001, request(OwnCmd.REQUEST_GROUP_LIST, "").getCode());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With no active network the code is 10007 instead of the 10001 above, so the network
        // check comes before the connection attempt.
        assertEquals(10007, request(OwnCmd.REQUEST_GROUP_LIST, "").getCode());
    }
}
