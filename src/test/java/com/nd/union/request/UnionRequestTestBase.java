/*
 * Gives the union request tests their shared session and two helpers. await turns any
 * callback-based request into a blocking call that returns a Result. login obtains a union token
 * for an account so that tests can act as that user. Every test method runs after openSession, so
 * the server is up and init has succeeded.
 */
package com.nd.union.request;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;
import com.nd.union.model.UnionUserInfo;
import com.nd.union.server.UnionServer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.AfterClass;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** Starts the union server stand-in and opens the SDK session as the game does (UnionGameSDK.init). */
public abstract class UnionRequestTestBase {
    protected Application app;

    /**
     * Holds one callback answer. code and data come from the callback arguments; message,
     * resultCode and unionErrorCode are read from the callback's getters at that moment.
     */
    protected static final class Result<T> {
        int code;
        T data;
        String message;
        int resultCode;
        int unionErrorCode;
    }

    @Before
    public void openSession() {
        UnionServer.start();
        app = RuntimeEnvironment.getApplication();
        // Every test depends on init succeeding, so a non-zero code fails the test before its body
        // runs.
        assertEquals(0, this.<Void>await(cb -> UnionGameSDK.init(app, cb)).code);
    }

    @AfterClass
    public static void stopServer() {
        UnionServer.stop();
    }

    /** Runs the request and waits (running the main looper) for its first answer. */
    protected <T> Result<T> await(Consumer<UnionCallback<T>> request) {
        final Result<T> r = new Result<>();
        final CountDownLatch done = new CountDownLatch(1);
        request.accept(new UnionCallback<T>() {
            @Override
            public void callback(int code, T data) {
                // Only the first answer is kept; a later call is ignored so it cannot overwrite
                // the values being asserted.
                if (done.getCount() == 0) return;
                r.code = code;
                r.data = data;
                r.message = getMessage();
                r.resultCode = getResultCode();
                r.unionErrorCode = getUnionErrorCode();
                done.countDown();
            }
        });
        // Waits 15 s at most. Each round drains the main looper, where callbacks posted to the UI
        // thread run, then waits 10 ms on the latch so answers from worker threads are also
        // caught.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (done.getCount() > 0 && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                done.await(10, TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // A final idle runs any work the callback posted before the test inspects shared state.
        shadowOf(Looper.getMainLooper()).idle();
        // If no answer arrived in time, the latch is still 1 and the test fails with the message
        // no answer.
        assertEquals("no answer", 0, done.getCount());
        return r;
    }

    /** The union login after an account login (the account SDK's uid and session token). */
    protected UnionUserInfo login(String accountId) {
        UnionUserInfo user = new UnionUserInfo();
        user.accountId = accountId;
        // The session token is derived from the account id, for example account-session-rita.
        user.token = "account-session-" + accountId;
        user.userFrom = "0";
        // platform comes from the SDK so it matches the keys other tests build from user.platform.
        user.platform = UnionGameSDK.getPlatformId();
        Result<String> r = await(cb -> UnionRequest.requestUnionToken(app, user, null, cb));
        // The failure message goes into the assertion so a refused login shows why it failed.
        assertEquals(r.message, 0, r.code);
        return user;
    }
}
