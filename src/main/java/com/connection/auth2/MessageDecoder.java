/*
 * Reads a whole payload into memory and decodes it with the charset from settings. It then picks
 * the message class from the first character: ChallengeMessage, ResponseMessage, or a plain
 * DecodedMessage for any other letter. A read failure or an empty text gives null, so callers must
 * check for null.
 */
package com.connection.auth2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import z8.Payload;
import z8.Settings;

/**
 * Decodes an auth payload: the first character is the kind ("C" challenge, "R" response), the rest
 * is the body.
 */
public class MessageDecoder {

    public final Settings settings;

    public MessageDecoder(Settings settings) {
        this.settings = settings;
    }

    public DecodedMessage decode(Payload payload) {
        String text;
        try (InputStream in = payload.openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[512];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            text = out.toString(settings.charset);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        } catch (IOException e) {
            return null;
        }
        if (text.isEmpty()) {
            return null;
        }
        // For example, "C+abc" becomes a ChallengeMessage with body "+abc", whose
        // asksForAuthParams is true.
        String body = text.substring(1);
        switch (text.charAt(0)) {
            case 'C':
                return new ChallengeMessage(body);
            case 'R':
                return new ResponseMessage(body);
            default:
                return new DecodedMessage(text.charAt(0), body);
        }
    }
}
