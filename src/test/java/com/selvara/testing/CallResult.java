/*
 * Records the outcome of one asynchronous HTTP client call and lets a test thread block until it
 * arrives. Either success callback stores the response and marks success before opening the
 * one-shot latch, while onFailure stores the code and message and opens it. ok() or failure() then
 * waits up to ten seconds and asserts which way the call went.
 */
package com.selvara.testing;

import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.okhttp.base.HttpClientCallbackForAndroid;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A callback of the HTTP clients that a test waits on: ok() for a success, failure() for a failure's code. */
public final class CallResult<T> implements HttpClientCallback<T>, HttpClientCallbackForAndroid<T> {
    private final CountDownLatch done = new CountDownLatch(1);
    private volatile boolean succeeded;
    public volatile T value;
    public volatile Object tag;
    public volatile int code;
    public volatile String message;

    @Override
    public void onSuccess(T response) {
        value = response;
        // This is set before countDown, so a thread released by the latch sees it.
        succeeded = true;
        done.countDown();
    }

    @Override
    public void onSuccess(Object requestTag, T response) {
        tag = requestTag;
        onSuccess(response);
    }

    @Override
    public void onFailure(int statusCode, String errorMessage) {
        code = statusCode;
        message = errorMessage;
        done.countDown();
    }

    private void await() throws InterruptedException {
        assertTrue("the callback was not called", done.await(10, TimeUnit.SECONDS));
    }

    public T ok() throws InterruptedException {
        await();
        // If a failure arrived instead, the assertion message shows the status code and error text
        // that onFailure stored.
        assertTrue("failed: " + code + " " + message, succeeded);
        return value;
    }

    public int failure() throws InterruptedException {
        await();
        assertFalse("succeeded with " + value, succeeded);
        return code;
    }
}
