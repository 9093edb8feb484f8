/*
 * Builds the challenge controller from the Intent that createBundle stored in the fragment
 * arguments, turning it into RequestOptions. A VIEW intent takes the seamless URL from a deep
 * link's Base64 JSON payload; any other intent reads it from an extra. With a seamless URL, the
 * options carry it and its arrival time. Otherwise a non-empty challenge extra yields options with
 * the verifier and two flags. No challenge yields retry-only options, which the controller maps to
 * CONTACT_US_PIN when retry is true.
 */
package zenralio.activity.lorvavia.challenge;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import zenralio.activity.lorvavia.LorvaViaHostFragment;

import deeplink.DeepLinkParser;

import java.nio.charset.StandardCharsets;

import manager.IbKeyManager;

import org.json.JSONObject;

import app.request.RequestOptions;

import strings.StringUtils;

public class LorvaViaChallengeHostFragment extends LorvaViaHostFragment<LorvaViaChallengeController, IbKeyManager>
{
    private static final String ARGUMENTS = "zenralio.activity.lorvavia.challenge.Arguments";
    private static final String PAYLOAD_QUERY_PARAM = "S";

    @Override
    public LorvaViaChallengeController createController(Bundle savedInstanceState, int containerId)
    {
        // The arguments must be the bundle from createBundle; neither the bundle nor the Intent is
        // null-checked.
        Intent arguments = getArguments().getParcelable(ARGUMENTS);
        final String seamlessAuthUrl;

        if (Intent.ACTION_VIEW.equals(arguments.getAction())) {
            // Implicit intent, the seamless auth url is taken from the deep link payload
            Uri uri = arguments.getData();
            LOG.debug(getClass().getSimpleName() + ".createController(...) - Implicit intent - uri=" + uri);
            seamlessAuthUrl = getSeamlessAuthUrlFromDeepLink(uri);
        }
        else {
            // Explicit intent, the seamless auth url is taken directly from the Intent extras
            seamlessAuthUrl = arguments.getStringExtra("zenralio.auth.seamless.auth_url");
            LOG.debug(getClass().getSimpleName() + ".createController(...) - Explicit intent - seamlessAuthUrl=" + seamlessAuthUrl);
        }

        final RequestOptions options;
        if (StringUtils.isNotEmpty(seamlessAuthUrl)) {
            // When the notification-time extra is absent, the arrival time defaults to the current
            // time.
            long seamlessArrivalTime = arguments.getLongExtra("zenralio.auth.seamless.notification_time", System.currentTimeMillis());
            options = new RequestOptions(null).setQuery(seamlessAuthUrl).setTimeout(seamlessArrivalTime);
        }
        else {
            String challenge = arguments.getStringExtra("zenralio.auth.challenge");
            // For example, no challenge extra with contact.us.pin true gives setRetry(true), and
            // the controller then picks CONTACT_US_PIN. With a challenge, the verifier becomes the
            // body, ro becomes secure and multiplesecondfactor becomes cached.
            options = StringUtils.isNotEmpty(challenge) ?
                      new RequestOptions(challenge).setBody(arguments.getStringExtra("zenralio.auth.verifier"))
                                                   .setSecure(arguments.getBooleanExtra("zenralio.form.login.ro", false))
                                                   .setCached(arguments.getBooleanExtra("zenralio.auth.multiplesecondfactor", false)) :
                      new RequestOptions(null).setRetry(arguments.getBooleanExtra("zenralio.auth.contact.us.pin", false));
        }

        return new LorvaViaChallengeController(savedInstanceState, this, containerId, options);
    }

    public static Bundle createBundle(Intent arguments)
    {
        Bundle bundle = new Bundle();
        // Stored under the key createController reads back.
        bundle.putParcelable(ARGUMENTS, arguments);
        return bundle;
    }


    /**
     * Reads a URL-safe Base64 JSON payload from the S query parameter. Returns null and logs when
     * the URI, the parameter or the JSON is missing, or when the Base64 is malformed.
     */
    private String getSeamlessAuthUrlFromDeepLink(Uri uri) {
        if (uri != null) {
            String encodedPayload = uri.getQueryParameter(PAYLOAD_QUERY_PARAM);
            if (encodedPayload != null) {
                byte[] source = encodedPayload.getBytes(StandardCharsets.UTF_8);
                // Decode from Base 64
                byte[] payload;
                try {
                    // URL_SAFE expects '-' and '_' in place of '+' and '/'; malformed input throws
                    // IllegalArgumentException.
                    payload = Base64.decode(source, Base64.URL_SAFE);
                }
                catch (IllegalArgumentException e) {
                    LOG.err("Failed to extract seamlessAuthUrl from DeepLink. Uri=" + uri);
                    return null;
                }
                String payloadAsJson = new String(payload, StandardCharsets.UTF_8);
                // A null parse result falls through to the shared error log and returns null.
                JSONObject payloadJson = DeepLinkParser.parseJson(payloadAsJson);
                if (payloadJson != null) {
                    return DeepLinkParser.getAuthUrl(payloadJson);
                }
            }
        }
        LOG.err("Failed to extract seamlessAuthUrl from DeepLink. Uri=" + uri);
        return null;
    }
}
