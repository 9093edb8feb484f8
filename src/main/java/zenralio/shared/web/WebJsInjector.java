/*
 * Builds JavaScript snippets and runs them in a WebView one at a time. runInjection schedules
 * injectNext through BaseUIUtil.runWhenReady. injectNext evaluates the first script of a mutable
 * list, and the evaluation callback removes that script and schedules the next. Scripts therefore
 * run strictly in order, and the optional completion runnable fires once the list is empty. The
 * builders turn parameter maps into an "$app.option" spread assignment that merges JSON into the
 * page's existing options, or into an "$app.abFeatures.set" call. injectBlobDownload has the page
 * fetch a blob URL and hand it to a "$blobSupport" bridge.
 */
package zenralio.shared.web;

import android.content.Context;
import android.webkit.WebView;

import zenralio.shared.util.BaseUIUtil;
import zenralio.shared.util.MobileTool;

import control.FeatureFlags;

import logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

import app.android.ServiceLocator;

import utils.OptionalValue;
import utils.ScrollLogger;

public abstract class WebJsInjector {
    /**
     * Defines sendToNativeApp in the page. It stringifies its argument, logs it and passes it to
     * $app.sendJSON, so the page must expose a $app object with that method.
     */
    public static final List<String> pageScripts = SingletonListUtil.singletonList (
                                     "javascript:function sendToNativeApp(data) {"
                                    +"var str = JSON.stringify(data); "
                                    +"console.debug('sendToNativeApp data: '+ str); "
                                    +"$app.sendJSON(str); "
                                    +"}"
                                     );
    
    /**
     * The same sendToNativeApp plus nativeHttpRequest, which forwards its argument as a JSON
     * string to $app.nativeHttpRequest.
     */
    public static final List<String> pageScriptsWithParams = PairListUtil.pairList (
            "javascript:function sendToNativeApp(data) {"
                    +"var str = JSON.stringify(data); "
                    +"console.debug('sendToNativeApp data: '+ str); "
                    +"$app.sendJSON(str); "
                    +"}"

            , "javascript:function nativeHttpRequest(data) { "
                    +"$app.nativeHttpRequest(JSON.stringify(data));"
                    +"}"
    );




    public static List<String> getBaseScripts() {
        return pageScripts;
    }

    /**
     * The single script goes into a new mutable list, because injection removes entries as they
     * finish.
     */
    public static void injectScript (final WebView webView, final String js, final OptionalValue<Runnable> runOnInjected, Logger parenLogger)  {
        final ScrollLogger logger = new ScrollLogger(parenLogger,"JSInjector");
        List<String> jsonList = new ArrayList<>();
        jsonList.add(js);
        runInjection(webView, jsonList, runOnInjected, logger);
    }

    public static void injectScripts(final WebView webView, final List<String> jsList,
                              final OptionalValue<Runnable> runOnInjected, Logger parenLogger) {
        ScrollLogger logger = new ScrollLogger(parenLogger,"JSInjector");
        // The caller's list is copied, because injection consumes the list it is given.
        runInjection(webView, new ArrayList<>(jsList), runOnInjected, logger);
    }

    public static void runInjection(final WebView webView,
                              final List<String> jsList,
                              final OptionalValue<Runnable> runOnInjected,
                              final ScrollLogger logger) {

        // Each step is scheduled afresh through runWhenReady, so the next script starts from there
        // rather than inside the previous evaluation callback.
        final Runnable r    = () -> injectNext (jsList, logger, webView, runOnInjected);

        BaseUIUtil.runWhenReady(r);
    }


    public static void injectNext(List<String> jsList, ScrollLogger logger, WebView webView, OptionalValue<Runnable> runOnInjected) {
        // An empty list, including one exhausted by earlier steps, runs the completion runnable if
        // present.
        if (!jsList.isEmpty()) {
            final String injection = jsList.get(0);
            if (logger.logAll()) {
                logger.log(".makeJSinjectionInt injection: " + injection);
            }

            // The next script starts only when this callback fires after evaluation; the returned
            // value is not used.
            webView.evaluateJavascript(injection,  resultDontRemove -> onScriptEvaluated(jsList, injection, webView, runOnInjected, logger, resultDontRemove));


        } else {
            runOnInjected.ifPresent(Runnable::run);
        }

    }

    public static void onScriptEvaluated(List<String> jsList, String injection, WebView webView, OptionalValue<Runnable> runOnInjected, ScrollLogger logger, String resultDontRemove) {
        //finished
        jsList.remove(injection);
        runInjection(webView, jsList, runOnInjected, logger);
    }


    public static Map<String, Object> webAppParamsMap(final WebInjectionSource webInjectionSource) {
        // Falls back to the application context when the source or its activity is null.
        final Context activity = webInjectionSource != null ? webInjectionSource.getActivity() : null;
        return DynamicWebAppParams.asMapOfNameValue(activity != null ? activity : ServiceLocator.getPlatform().getContext().getApplicationContext());
    }

    public static Map<? extends String, Object> defaultFeatureMap() {
        return SingletonMapUtil.singletonMap ("supportsSSOAction", FeatureFlags.supportsSsoAction());
    }

    /**
     * Nested maps become nested JSON objects through recursion. A key whose value is null, or
     * whose put throws JSONException, is logged and left out, and the rest are still encoded.
     */
    public static JSONObject mapToJson (final Map<String,Object> map, Logger parentLogger) {
        final Logger logger = new ScrollLogger(parentLogger, "JSInjector");
        final JSONObject jsonObject = new JSONObject();
            for (String next : map.keySet() ) {
                Object obj = map.get(next);
                if (obj != null ) {
                    try {
                        // Unchecked cast: nested maps are assumed to have String keys.
                        if (obj instanceof Map) {
                            final Map<String, Object> internalMap = (Map<String, Object>) obj;
                            jsonObject.put(next, mapToJson(internalMap, logger));
                        } else {
                            jsonObject.put(next, obj);
                        }
                    } catch (JSONException je) {
                        //unexpected:
                        logger.err(".mapToJSON Error occurred while encoding map to JSON object for key name " + next + ": " + je.getMessage());
                    }
                } else {
                    logger.err(".mapToJSON Error occurred while encoding map to JSON object for key name " + next + ": value is null");
                }
            }
        return jsonObject;
    }

    /**
     * Builds one JS script with all web app params; applying it is up to the caller.
     *  java script:  $app.option = { ...$app.option, ...{json_data} }
     */
    public static String buildAllParamsScript(final WebInjectionSource webInjectionSource,
                                              final Map<String,Object> extraParamsToInject,
                                              final Logger logger) {
        // With putAll, a later map wins on a shared key. So supportsSSOAction overrides a
        // same-named tools flag, and the web app params override both.
        final Map<String, Object> allParams = new HashMap<>();
        // extra params go last, so they override the defaults
        allParams.putAll(toolsFeatureFlags());
        allParams.putAll(defaultFeatureMap());
        allParams.putAll(webAppParamsMap(webInjectionSource));

        if (extraParamsToInject != null) {
            allParams.putAll(extraParamsToInject);
        }

        return optionsScript(allParams, logger);
    }


    public static Map<String, Object> toolsFeatureFlags() {
        return MobileTool.getToolsFeatureFlags();
    }

    /**
     * Keys become their paramName strings. Collectors.toMap throws IllegalStateException if two
     * keys give the same name, and NullPointerException for a null value.
     */
    public static String mapToJsonString (final Map<DynamicWebAppParams,Object> map, Logger parenLogger) {
        return optionsScript(
                map.entrySet().stream()
                        .collect(Collectors.toMap(entry -> paramNameOf(entry),
                                                  Map.Entry::getValue)),
                parenLogger);
    }


    /**
     *  Encodes the map into JSON and wraps it into a JS object fragment:
     *  $app.option = { ...$app.option, ...{param_name1: param_value1,param_name2: param_value2} }
     *  Returns null for an empty map.
     */
    public static String optionsScript(final Map<String, Object> paramsMap, Logger logger) {
        ScrollLogger scrollLogger = new ScrollLogger(logger, "JSInjector");
        String totalToInject = null;
        // An empty map yields null, so callers must handle a null script.
        if (!paramsMap.isEmpty()) {
            final JSONObject jsonObject = new JSONObject();
            // Null values are skipped. A map {a=1} becomes $app.option = { ...$app.option,
            // ...{"a":1} }.
            paramsMap.forEach((name, valueToInject) -> putJsonParam(jsonObject, scrollLogger, name, valueToInject));
            totalToInject = "$app.option = { ...$app.option"
                    + ", ...{json_data} }";
            // String.replace substitutes the JSON literally, and the placeholder occurs once.
            totalToInject = totalToInject.replace("{json_data}", jsonObject.toString());
        }
        return totalToInject;
    }

    public static void putJsonParam(JSONObject jsonObject, Logger scrollLogger, String name, Object valueToInject) {
        try {
            if (valueToInject != null)
                jsonObject.put(name, valueToInject);
        } catch (JSONException e) {
            scrollLogger.err(".prepareJSInjectionForWebAppParams JSON exception occurred." + " Param name: " + name + " value: " + valueToInject, e);
        }
    }

    public static String paramNameOf(Map.Entry<DynamicWebAppParams, Object> entry1) {
        return entry1.getKey().paramName();
    }

    public static String abFeaturesScript(JSONObject abFeatureJson) {
        // For example, {"f":true} becomes $app.abFeatures.set({"f":true});.
        return "$app.abFeatures.set({json_data});".replace("{json_data}", abFeatureJson.toString());
    }




    /**
     * Both arguments are embedded as JavaScript string literals through JSONObject.quote, which
     * escapes quotes and backslashes. The page fetches the blob and, only on status 200, reads it
     * as a data URL and passes it with the file name to $blobSupport.saveBlobData. No result
     * callback is registered.
     */
    public static void injectBlobDownload(WebView mainWebView, final  String blobURL, final String fileName) {
            /*Injecting js Fucntion to download a blob */
            String injectionFunction  = "javascript: var xhr = new XMLHttpRequest();" +
                                        "xhr.open('GET', " + JSONObject.quote(blobURL) + ", true);" +
                                        "xhr.setRequestHeader('Content-type','application/pdf');" +
                                        "xhr.responseType = 'blob';" +
                                        "xhr.onload = function(e) {" +
                                        "    if (this.status == 200) {" +
                                        "        var blobPdf = this.response;" +
                                        "        var reader = new FileReader();" +
                                        "        reader.readAsDataURL(blobPdf);" +
                                        "        reader.onloadend = function() {" +
                                        "            base64data = reader.result;" +
                                        "            $blobSupport.saveBlobData(base64data, " + JSONObject.quote(fileName) + ");" +
                                        "        }" +
                                        "    }" +
                                        "};" +
                                        "xhr.send();";
        mainWebView.evaluateJavascript (injectionFunction,null);
    }

}
