/*
 * Exercises the SDK's HTTP client and its access, business and payment repositories against the
 * harness server, without launching the SDK. Each test starts a request whose callback appends one
 * line to the shared got list. The test then waits until the list is not empty and compares that
 * line. Tests that make a second call clear the list first, or the wait would return at once with
 * the old answer.
 */
package com.eltator.gamesdk.net.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eltator.gamesdk.data.source.access.AccessRepository;
import com.eltator.gamesdk.data.source.business.BusinessRepository;
import com.eltator.gamesdk.data.source.payment.PaymentRepository;
import com.eltator.gamesdk.model.vo.Marquee;
import com.eltator.gamesdk.net.model.AnnouncementListBean;
import com.eltator.gamesdk.net.model.CommentHttpResult;
import com.eltator.gamesdk.net.model.LoginInfoBean;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.testsupport.SdkHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The HTTP client and the three repositories against the game-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerLayerTest {

    private final SdkHarness sdk = new SdkHarness();
    /**
     * Callback results recorded as text; awaitAnswer polls this list, so it must be emptied
     * between calls in the same test.
     */
    private final List<String> got = new ArrayList<>();

    @Before
    public void setUp() {
        // These static globals are set before every test because nothing here launches the SDK to
        // fill them.
        TwBaseInfo.gContext = RuntimeEnvironment.getApplication();
        TwBaseInfo.gAppId = "1001";
    }

    @After
    public void tearDown() {
        sdk.close();
    }

    private void awaitAnswer() {
        sdk.await(() -> !got.isEmpty());
    }

    /**
     * Parses the answer as CommentHttpResult; success records "next " plus the session id, and
     * failure records "error " followed by the code and the message.
     */
    private Callback<CommentHttpResult> recording() {
        return new Callback<CommentHttpResult>(CommentHttpResult.class) {
            @Override
            protected void onNext(CommentHttpResult result) {
                got.add("next " + result.getSessionid());
            }

            @Override
            protected void onError(int ret, String msg) {
                got.add("error " + ret + " " + msg);
            }
        };
    }

    @Test
    public void legacyCallsGetTheParsedAnswerOrTheServersError() {
        TwHttpUtils.getInstance().postBASE_URL().addDo("get_login_phone_code")
                .addParams("phone", "13800000001").build().execute(recording());
        awaitAnswer();
        // \w+ needs a non-empty session id made only of word characters.
        assertTrue(got.get(0), got.get(0).matches("next \\w+"));
        // substring(5) drops the five characters of "next ", so "next abc123" leaves "abc123".
        String session = got.get(0).substring(5);

        got.clear();
        // Picks a code that cannot be right: 000000, unless that is the real code, in which case
        // 111111.
        String wrong = "000000".equals(sdk.server.lastCode("13800000001")) ? "111111" : "000000";
        TwHttpUtils.getInstance().postBASE_URL().addDo("check_login_phone_code")
                .addParams("phpsessid", session).addParams("code", wrong).build().execute(recording());
        awaitAnswer();
        // The server's own refusal reaches onError with ret 0 and the server's message.
        assertEquals("error 0 验证码错误", got.get(0));
        // The request log shows that postBASE_URL sent the call to /api/sdk.php with the do name
        // attached.
        assertTrue(sdk.server.requests().contains("/api/sdk.php do=check_login_phone_code"));
    }

    @Test
    public void anUnreachableServerIsAnError() {
        // Points the eltator.server property at port 1 on loopback, where the connection is
        // expected to fail.
        System.setProperty("eltator.server", "http://127.0.0.1:1");
        TwHttpUtils.getInstance().postBASE_URL().addDo("get_login_phone_code")
                .addParams("phone", "13800000001").build().execute(recording());
        awaitAnswer();
        // A failure at the transport level comes back as ret -1, unlike the server refusal above,
        // which comes back as 0.
        assertTrue(got.get(0), got.get(0).startsWith("error -1 "));
    }

    @Test
    public void accessRepositoryLogsInOrPassesOnTheRefusal() {
        sdk.server.addAccount("player01", "secret1", null);
        com.eltator.gamesdk.data.source.access.Contract.LoginCallback cb =
                new com.eltator.gamesdk.data.source.access.Contract.LoginCallback() {
                    @Override
                    public void onLoginSuccess(LoginInfoBean results) {
                        got.add("ok " + results.getData().getUname());
                    }

                    @Override
                    public void onLoginFail(int code, String msg, String url, String params) {
                        got.add("fail " + code);
                    }
                };
        AccessRepository.provide().loginByAccount("player01", "secret1", cb);
        awaitAnswer();
        assertEquals("ok player01", got.get(0));
        got.clear();
        AccessRepository.provide().loginByAccount("player01", "wrong", cb);
        awaitAnswer();
        // A wrong password must produce a failure with a code other than 0, not just any callback.
        assertTrue(got.get(0), got.get(0).startsWith("fail ") && !got.get(0).equals("fail 0"));
    }

    @Test
    public void businessRepositoryLoadsTheAnnouncements() {
        Map<String, Object> notice = new java.util.HashMap<>();
        notice.put("title", "开服公告");
        notice.put("pushTime", "2026-12-01");
        notice.put("url", sdk.server.url() + "/n1.html");
        notice.put("content", "");
        sdk.server.announcements.add(notice);
        BusinessRepository.provide().loadAnnouncement(1, 50,
                new com.eltator.gamesdk.data.source.business.Contract.GetAnnouncementListCallback() {
                    @Override
                    public void onAnnouncementListLoad(AnnouncementListBean bean) {
                        got.add("ok " + bean.getData().get(0).getTitle());
                    }

                    @Override
                    public void onDataNotAvailable(int code, String msg) {
                        got.add("fail " + code + " " + msg);
                    }
                });
        awaitAnswer();
        assertEquals("ok 开服公告", got.get(0));
    }

    @Test
    public void paymentRepositoryLoadsTheMarquee() {
        sdk.server.marqueeTitle = "首充双倍";
        PaymentRepository.provide().loadMarquee(new com.eltator.gamesdk.data.source.payment.Contract.GetMarqueeCallback() {
            @Override
            public void onMarqueeLoaded(Marquee marquee) {
                // A null marquee is recorded as "ok null", so it still ends the wait and fails the
                // assert with a readable value.
                got.add("ok " + (marquee == null ? null : marquee.getTitle()));
            }

            @Override
            public void onDataNotAvailable(int code, String msg) {
                got.add("fail " + code + " " + msg);
            }
        });
        awaitAnswer();
        assertEquals("ok 首充双倍", got.get(0));
    }
}
