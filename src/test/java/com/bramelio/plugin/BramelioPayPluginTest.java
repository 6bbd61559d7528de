/*
 * Tests BramelioPayPlugin end to end against PayGateway, a loopback server whose address is set
 * through the static UrlConfig before each test. pay() runs the plugin with a receiver that writes
 * every callback into the answers list, then waits for the first one. Other tests run tasks
 * directly: InitPluginTask against a MockWebServer with a bad signature, and QueryOrderTask's
 * error parsing and a post to an unreachable address. A base URL a test sets stays in force until
 * the next setUp replaces it.
 */
package com.bramelio.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ai.tc.material.SupportKt;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

import com.bramelio.gateway.PayGateway;
import com.bramelio.plugin.conf.UrlConfig;
import com.bramelio.plugin.conf.flags.BASIC_STATUS_CODE;
import com.bramelio.plugin.conf.flags.BRAMELIO_ERROR_CODE;
import com.bramelio.plugin.core.task.TaskContext;
import com.bramelio.plugin.core.task.dto.TaskMessage;
import com.bramelio.plugin.core.task.net.InitPluginTask;
import com.bramelio.plugin.core.task.net.QueryOrderTask;
import com.bramelio.plugin.manager.route.dto.ResponseParams;
import com.bramelio.plugin.manager.route.impl.ReceivePayResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class BramelioPayPluginTest {
    /**
     * Started in setUp and stopped in tearDown, so each test gets a fresh, empty order set.
     */
    private final PayGateway gateway = new PayGateway();
    private final List<String> answers = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        UrlConfig.setBaseUrl(gateway.start().baseUrl());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    /**
     * Each answer is recorded as "respCode:respMsg", or as "error" for a plugin error. The call
     * waits up to 10000 ms and returns only the first answer.
     */
    private String pay(String orderJson) {
        answers.clear();
        new BramelioPayPlugin(activity).setCallResultReceiver(new ReceivePayResult() {
            public void onBramelioTransResult(ResponseParams args) {
                answers.add(args.respCode + ":" + args.respMsg);
            }

            public void onPluginError(Throwable e) {
                answers.add("error");
            }
        }).pay(orderJson);
        SupportKt.idleUntil(10000L, () -> !answers.isEmpty());
        return answers.get(0);
    }

    @Test
    public void payAnswersUnpaidOrPaidAndClosesProgress() {
        // Order o1 is never marked paid, so the gateway's query reports trade status A003, which
        // becomes "02:未支付". The progress dialog must already be closed by the time the answer
        // arrives.
        assertEquals("02:未支付", pay("{\"mhtOrderNo\":\"o1\",\"mhtOrderAmt\":\"100\"}"));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        assertFalse(progress.isShowing());
        // Marking o2 paid makes the gateway report trade status A001, which becomes "00:支付成功".
        gateway.markPaid("o2");
        assertEquals("00:支付成功", pay("{\"mhtOrderNo\":\"o2\"}"));
    }

    @Test
    public void payAnswersGatewayErrorsTimeoutsAndPluginErrors() {
        // With no order number, the gateway returns "PE004#订单号缺失"; only the text after "#" reaches
        // respMsg, under code 01.
        assertEquals("01:订单号缺失", pay("{\"mhtOrderAmt\":\"100\"}"));
        // A body that is not JSON ends in onPluginError, not a pay result.
        assertEquals("error", pay("not json"));
        // The base URL now points at a loopback port with no gateway, so the call must end in a
        // timeout answer with code 03.
        UrlConfig.setBaseUrl("http://127.0.0.1:1");
        assertEquals("03:网络通讯超时", pay("{\"mhtOrderNo\":\"o3\"}"));
        // The receiver fires only once per pay, even on the timeout path.
        assertEquals(1, answers.size());
    }

    @Test
    public void badSignatureGivesPE011() throws Exception {
        MockWebServer server = new MockWebServer();
        // responseCode A001 with signature "bad" must fail verification: HANDLE_ERROR and PE011,
        // with PE011's own message.
        server.enqueue(new MockResponse().setBody("responseCode=A001&signature=bad"));
        UrlConfig.setBaseUrl(server.url("/").toString());
        TaskMessage message = new InitPluginTask(new TaskContext(activity)).execute("{\"mhtOrderNo\":\"o4\"}");
        assertEquals(BASIC_STATUS_CODE.HANDLE_ERROR, message.status);
        assertEquals("PE011", message.errorCode);
        assertEquals(BRAMELIO_ERROR_CODE.PE011.getErrorMsg(), message.respMsg);
        server.shutdown();
    }

    @Test
    public void errorPairsAreSplitAndFailedPostsTimeOut() {
        QueryOrderTask task = new QueryOrderTask(new TaskContext(activity));
        HashMap<String, String> answer = new HashMap<>();
        // A responseMsg of "PE004#missing" takes its error code from the part before "#". Without
        // "#", the code falls back to responseCode and the whole text becomes the message. With no
        // responseMsg at all, a default message is used.
        answer.put("responseCode", "A002");
        answer.put("responseMsg", "PE004#missing");
        assertEquals("PE004", task.buildErrorMessage(answer).errorCode);
        answer.put("responseMsg", "plain");
        TaskMessage plain = task.buildErrorMessage(answer);
        assertEquals("A002:plain", plain.errorCode + ":" + plain.respMsg);
        answer.remove("responseMsg");
        assertEquals("未知错误", task.buildErrorMessage(answer).respMsg);
        UrlConfig.setBaseUrl("http://127.0.0.1:1");
        // A post that cannot connect gives HANDLE_NET_TIME_OUT with error code PE002.
        TaskMessage timeout = task.execute("mhtOrderNo=o5");
        assertEquals(BASIC_STATUS_CODE.HANDLE_NET_TIME_OUT, timeout.status);
        assertEquals("PE002", timeout.errorCode);
    }
}
