/*
 * Reads playback metrics from the JavaScript player and caches the latest snapshot. fetchMetrics
 * evaluates the player's metrics property in the page; its callback parses the returned JSON into
 * a MetricsImpl, stores it, and then hands it to the caller. As a source-change preprocessor,
 * handleNewSource clears the cache, so getMetrics returns null from a source change until the next
 * fetch completes.
 */
package com.valsafen.android.internal.metrics;

import android.webkit.ValueCallback;

import com.google.gson.Gson;
import com.valsafen.android.api.metrics.Metrics;
import com.valsafen.android.api.player.RequestCallback;
import com.valsafen.android.api.source.SourceDescription;
import com.valsafen.android.internal.player.AsyncSourceChangePreProcessor;
import com.valsafen.android.internal.player.JavaScriptPlayer;

import java.util.Timer;

public class MetricsManager implements AsyncSourceChangePreProcessor {

    private final static int METRICS_TIMER_PERIOD = 2000;

    private Timer metricsTimer;
    private MetricsImpl metrics;
    private JavaScriptPlayer player;

    public MetricsManager(JavaScriptPlayer player) {
        this.player = player;
    }

    @Override
    public void handleNewSource(SourceDescription sourceDescription, RequestCallback<SourceDescription> callback) {
        // Discard the metrics of the previous source
        metrics = null;
        // Passes the description on unchanged. Clearing the cache is this preprocessor's only
        // effect.
        callback.handleResult(sourceDescription);
    }

    public void fetchMetrics(RequestCallback<Metrics> callback) {
        // The expression is the player's JavaScript reference plus ".metrics"; for a reference
        // "player" it evaluates "player.metrics", and the result arrives as a JSON string.
        player.getJavaScript().evaluate(player.getJsRef() + ".metrics", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String metricsJson) {
                metrics = new Gson().fromJson(metricsJson, MetricsImpl.class);
                // A null callback is allowed, so the call can be used only to refresh the cached
                // snapshot.
                if (callback != null){
                    callback.handleResult(metrics);
                }
            }
        });
    }

    public MetricsImpl getMetrics() {
        return metrics;
    }
}
