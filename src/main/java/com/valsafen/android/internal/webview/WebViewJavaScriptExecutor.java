/*
 * Holds back scripts until the page reports that the player exists. Every call posts to the main
 * thread. There, a posted script either runs at once, when pageReady is set, or joins waiting; the
 * created-listener sets the flag and then drains waiting in order. Both paths run on the main
 * looper in posting order, so scripts run in the order they were given.
 */
package com.valsafen.android.internal.webview;

import android.webkit.ValueCallback;

import com.valsafen.android.api.player.DoneCallback;
import com.valsafen.android.internal.util.JavaScriptExecutor;
import com.valsafen.android.internal.utils.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs scripts in the page of a {@link CustomWebView}, on the main thread (where the WebView takes
 * them). Scripts given before the page has created its player wait, in order, until it has.
 */
public class WebViewJavaScriptExecutor implements JavaScriptExecutor {

    private final CustomWebView webView;
    // Only touched on the main thread.
    private boolean pageReady;
    /**
     * Also touched only on the main thread, so no lock guards it.
     */
    private final List<Runnable> waiting = new ArrayList<>();

    public WebViewJavaScriptExecutor(CustomWebView webView) {
        this.webView = webView;
        webView.getWebViewHelper().addValsaFenCreatedListener(new OnLoadStoppedListener() {
            @Override
            public void handleEvent() {
                // Calls from the page's JavaScript interface arrive off the main thread, so the
                // flag and the queue are changed through a post.
                ThreadUtil.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        pageReady = true;
                        for (Runnable script : waiting) {
                            script.run();
                        }
                        // Cleared after the loop. No script can be added meanwhile, because
                        // additions also run on the main thread.
                        waiting.clear();
                    }
                });
            }
        });
    }

    @Override
    public void evaluate(final String script, final ValueCallback<String> callback) {
        final Runnable evaluation = new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(script, callback);
            }
        };
        ThreadUtil.postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (pageReady) {
                    evaluation.run();
                } else {
                    waiting.add(evaluation);
                }
            }
        });
    }

    @Override
    public void execute(String script) {
        execute(script, null);
    }

    @Override
    public void execute(String script, final DoneCallback callback) {
        evaluate(script, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                // The script's result is ignored, and a null callback is allowed.
                if (callback != null) {
                    callback.handleResult();
                }
            }
        });
    }
}
