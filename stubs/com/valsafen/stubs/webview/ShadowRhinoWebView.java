/*
 * Each page load or destroy bumps generation, and every task posted to the main looper checks it,
 * so scripts, callbacks and timers of an old page never run. A Rhino Context is entered and exited
 * around each evaluation. Java objects reach scripts through toJs, which caches one BridgeObject
 * per object identity until the next scope is built. BridgeMethod runs the first overload whose
 * parameter count matches.
 */
package com.valsafen.stubs.webview;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJSON;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the browser engine behind {@link WebView} (Chromium's WebView, which can't run on
 * a JVM): a Robolectric shadow that runs a page's scripts and evaluated scripts in Mozilla Rhino.
 * <ul>
 * <li>A page (loadUrl of a file/asset URL, or loadDataWithBaseURL) gets a fresh global scope; its
 * &lt;script&gt; elements run in document order on the main looper, inline or from src resolved
 * against the base URL (file:///android_asset/X from the app's assets, else from the class path
 * at assets/X; file:/// paths from disk). A script that throws is logged and the next one runs.</li>
 * <li>Objects given to addJavascriptInterface appear under their alias on the next page load;
 * only their public @JavascriptInterface methods are callable. Calls run synchronously on the
 * script's thread; a returned Java object is handed to the script the same way.</li>
 * <li>evaluateJavascript runs its script on the main looper and calls back there with the
 * JSON-encoded result ("null" for undefined, a function or an error).</li>
 * <li>window, console.log/info/warn/error (to logcat), setTimeout/clearTimeout (main looper).</li>
 * </ul>
 * Register with {@code @Config(shadows = ShadowRhinoWebView.class)}.
 */
@Implements(WebView.class)
public class ShadowRhinoWebView extends ShadowWebView {

    private static final String TAG = "ShadowRhinoWebView";
    private static final Pattern SCRIPT = Pattern.compile("<script\\b([^>]*)>(.*?)</script\\s*>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern SRC = Pattern.compile("\\bsrc\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))",
            Pattern.CASE_INSENSITIVE);
    private static final String ASSET_PREFIX = "file:///android_asset/";

    @RealObject
    private WebView realView;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Object> interfaces = new LinkedHashMap<>();
    private final Map<Object, Scriptable> bridges = new IdentityHashMap<>();
    private ScriptableObject scope;
    // Bumped on each page load and on destroy, so work posted for an old page is dropped.
    private int generation;
    private boolean destroyed;
    private static boolean webContentsDebuggingEnabled;

    /** Whether the engine lets remote debuggers inspect its pages. */
    @Implementation
    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        // Only records the flag; no debugger can attach to the Rhino pages, unlike the real
        // WebView.
        webContentsDebuggingEnabled = enabled;
    }

    public static boolean isWebContentsDebuggingEnabled() {
        return webContentsDebuggingEnabled;
    }

    @Override
    @Implementation
    protected void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
        interfaces.put(name, object);
    }

    @Override
    @Implementation
    protected void removeJavascriptInterface(String name) {
        super.removeJavascriptInterface(name);
        interfaces.remove(name);
    }

    @Override
    @Implementation
    protected void loadUrl(String url) {
        super.loadUrl(url);
        if (url.startsWith("javascript:")) {
            String script = url.substring("javascript:".length());
            final int gen = generation;
            mainHandler.post(() -> {
                if (gen == generation) {
                    run(script, "javascript:");
                }
            });
            return;
        }
        String content = read(url);
        if (content != null) {
            loadPage(url, content);
        }
    }

    @Override
    @Implementation
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        loadPage(baseUrl, data);
    }

    @Override
    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        final int gen = generation;
        mainHandler.post(() -> {
            if (gen != generation) {
                return;
            }
            String json = run(script, "evaluateJavascript");
            if (callback != null) {
                callback.onReceiveValue(json);
            }
        });
    }

    @Override
    @Implementation
    protected void destroy() {
        super.destroy();
        destroyed = true;
        generation++;
        scope = null;
    }

    /** A new page: new globals with the registered interfaces, then its scripts in order. */
    private void loadPage(String baseUrl, String html) {
        final int gen = ++generation;
        final String url = baseUrl == null ? "about:blank" : baseUrl;
        mainHandler.post(() -> {
            if (gen != generation) {
                return;
            }
            scope = newScope(true);
            Matcher m = SCRIPT.matcher(html);
            // Every script element runs, whatever its type attribute says; a browser skips
            // elements whose type is not JavaScript.
            while (m.find() && gen == generation) {
                Matcher src = SRC.matcher(m.group(1));
                if (src.find()) {
                    String ref = src.group(1) != null ? src.group(1) : src.group(2) != null ? src.group(2) : src.group(3);
                    String scriptUrl = resolve(url, ref);
                    String code = read(scriptUrl);
                    if (code != null) {
                        run(code, scriptUrl);
                    }
                } else {
                    run(m.group(2), url);
                }
            }
            WebViewClient client = getWebViewClient();
            if (client != null && gen == generation) {
                client.onPageFinished(realView, url);
            }
        });
    }

    private ScriptableObject newScope(boolean withInterfaces) {
        Context cx = enter();
        try {
            // The globals are only the standard objects, window, console and the two timer
            // functions. Pages get no document, DOM, setInterval, fetch or XMLHttpRequest, all of
            // which a browser provides.
            ScriptableObject global = cx.initStandardObjects();
            ScriptableObject.putProperty(global, "window", global);
            ScriptableObject console = (ScriptableObject) cx.newObject(global);
            for (String level : new String[]{"log", "info", "warn", "error"}) {
                console.defineProperty(level, new ConsoleFunction(level), ScriptableObject.READONLY);
            }
            ScriptableObject.putProperty(global, "console", console);
            ScriptableObject.putProperty(global, "setTimeout", new SetTimeout(global));
            ScriptableObject.putProperty(global, "clearTimeout", new ClearTimeout());
            bridges.clear();
            if (withInterfaces) {
                for (Map.Entry<String, Object> e : interfaces.entrySet()) {
                    ScriptableObject.putProperty(global, e.getKey(), toJs(e.getValue(), global));
                }
            }
            return global;
        } finally {
            Context.exit();
        }
    }

    /** Runs a script in the current page; returns its JSON-encoded value ("null" on error). */
    private String run(String script, String sourceName) {
        if (destroyed) {
            return "null";
        }
        if (scope == null) {
            // about:blank before any page: no interfaces yet, as in a browser
            scope = newScope(false);
        }
        Context cx = enter();
        try {
            Object value = cx.evaluateString(scope, script, sourceName, 1, null);
            if (value instanceof Function || value == Undefined.instance) {
                return "null";
            }
            Object json = NativeJSON.stringify(cx, scope, value, null, null);
            return json instanceof CharSequence ? json.toString() : "null";
        } catch (RhinoException e) {
            Log.e(TAG, "Uncaught " + e.details() + " at " + sourceName + ":" + e.lineNumber() + "\n" + e.getScriptStackTrace());
            return "null";
        } finally {
            Context.exit();
        }
    }

    private static Context enter() {
        Context cx = Context.enter();
        cx.setLanguageVersion(Context.VERSION_ES6);
        cx.setOptimizationLevel(-1);
        return cx;
    }

    private static String resolve(String base, String ref) {
        try {
            String url = URI.create(base).resolve(ref).toString();
            // java.net.URI drops the empty authority of file:///
            return url.startsWith("file:/") && !url.startsWith("file:///") ? "file://" + url.substring(5) : url;
        } catch (IllegalArgumentException e) {
            return ref;
        }
    }

    /** The text at a URL this engine can reach (assets, the class path's assets/, files), else null. */
    private String read(String url) {
        InputStream in = null;
        try {
            if (url.startsWith(ASSET_PREFIX)) {
                String path = url.substring(ASSET_PREFIX.length());
                try {
                    in = realView.getContext().getAssets().open(path);
                } catch (IOException notAnAppAsset) {
                    in = ShadowRhinoWebView.class.getClassLoader().getResourceAsStream("assets/" + path);
                }
            } else if (url.startsWith("file:")) {
                in = new FileInputStream(URI.create(url).getPath());
            }
            if (in == null) {
                Log.e(TAG, "Failed to load resource: " + url);
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException | IllegalArgumentException e) {
            Log.e(TAG, "Failed to load resource: " + url + " (" + e + ")");
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Java to script, the way the engine's bridge hands values over. */
    private Object toJs(Object value, Scriptable global) {
        if (value == null) {
            return null;
        }
        if (value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Character) {
            return value.toString();
        }
        Scriptable bridge = bridges.get(value);
        if (bridge == null) {
            bridge = new BridgeObject(value, global);
            bridges.put(value, bridge);
        }
        return bridge;
    }

    /** A Java object as scripts see it: its @JavascriptInterface methods and nothing else. */
    private final class BridgeObject extends ScriptableObject {
        BridgeObject(Object target, Scriptable global) {
            setParentScope(global);
            setPrototype(ScriptableObject.getObjectPrototype(global));
            Map<String, List<Method>> byName = new LinkedHashMap<>();
            for (Method method : target.getClass().getMethods()) {
                if (method.isAnnotationPresent(JavascriptInterface.class)) {
                    byName.computeIfAbsent(method.getName(), k -> new ArrayList<>()).add(method);
                }
            }
            for (Map.Entry<String, List<Method>> e : byName.entrySet()) {
                defineProperty(e.getKey(), new BridgeMethod(target, e.getValue(), global), READONLY | PERMANENT);
            }
        }

        @Override
        public String getClassName() {
            return "Object";
        }
    }

    private final class BridgeMethod extends BaseFunction {
        private final Object target;
        private final List<Method> overloads;
        private final Scriptable global;

        BridgeMethod(Object target, List<Method> overloads, Scriptable global) {
            this.target = target;
            this.overloads = overloads;
            this.global = global;
        }

        @Override
        public Object call(Context cx, Scriptable callScope, Scriptable thisObj, Object[] args) {
            for (Method method : overloads) {
                Class<?>[] types = method.getParameterTypes();
                if (types.length != args.length) {
                    continue;
                }
                Object[] javaArgs = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    javaArgs[i] = toJava(args[i], types[i]);
                }
                try {
                    // Runs the Java method synchronously on the main looper, within the calling
                    // script's turn. Chromium's WebView runs such calls on a background thread of
                    // the WebView.
                    Object result = method.invoke(target, javaArgs);
                    return method.getReturnType() == void.class ? Undefined.instance : toJs(result, global);
                } catch (InvocationTargetException e) {
                    Log.e(TAG, "Java exception was raised during method invocation", e.getCause());
                    throw Context.reportRuntimeError("Java exception was raised during method invocation");
                } catch (IllegalAccessException e) {
                    throw Context.reportRuntimeError(e.toString());
                }
            }
            throw Context.reportRuntimeError("Method not found");
        }

        private Object toJava(Object arg, Class<?> type) {
            if (arg == null || arg == Undefined.instance) {
                if (!type.isPrimitive()) {
                    return type == String.class && arg == Undefined.instance ? "undefined" : null;
                }
                return type == boolean.class ? Boolean.FALSE : Context.jsToJava(0, type);
            }
            if (type == String.class) {
                return Context.toString(arg);
            }
            return Context.jsToJava(arg, type);
        }
    }

    private static final class ConsoleFunction extends BaseFunction {
        private final String level;

        ConsoleFunction(String level) {
            this.level = level;
        }

        @Override
        public Object call(Context cx, Scriptable callScope, Scriptable thisObj, Object[] args) {
            StringBuilder line = new StringBuilder();
            for (Object arg : args) {
                line.append(line.length() == 0 ? "" : " ").append(Context.toString(arg));
            }
            if (level.equals("error")) {
                Log.e(TAG, line.toString());
            } else if (level.equals("warn")) {
                Log.w(TAG, line.toString());
            } else {
                Log.i(TAG, line.toString());
            }
            return Undefined.instance;
        }
    }

    private final Map<Integer, Runnable> timers = new LinkedHashMap<>();
    private int nextTimer = 1;

    private final class SetTimeout extends BaseFunction {
        private final Scriptable global;

        SetTimeout(Scriptable global) {
            this.global = global;
        }

        @Override
        public Object call(Context cx, Scriptable callScope, Scriptable thisObj, Object[] args) {
            // Only a function is accepted as the handler; browsers also accept a string of code to
            // evaluate.
            final Function fn = (Function) args[0];
            long delay = args.length > 1 ? (long) Context.toNumber(args[1]) : 0;
            final Object[] rest = args.length > 2 ? java.util.Arrays.copyOfRange(args, 2, args.length) : new Object[0];
            final int id = nextTimer++;
            final int gen = generation;
            Runnable task = () -> {
                timers.remove(id);
                if (gen != generation) {
                    return;
                }
                Context c = enter();
                try {
                    fn.call(c, global, global, rest);
                } catch (RhinoException e) {
                    Log.e(TAG, "Uncaught " + e.details() + " in a timer\n" + e.getScriptStackTrace());
                } finally {
                    Context.exit();
                }
            };
            timers.put(id, task);
            mainHandler.postDelayed(task, Math.max(0, delay));
            return id;
        }
    }

    private final class ClearTimeout extends BaseFunction {
        @Override
        public Object call(Context cx, Scriptable callScope, Scriptable thisObj, Object[] args) {
            if (args.length > 0) {
                Runnable task = timers.remove((int) Context.toNumber(args[0]));
                if (task != null) {
                    mainHandler.removeCallbacks(task);
                }
            }
            return Undefined.instance;
        }
    }
}
