/*
 * Combines several prompts in one action dialog. The constructor builds one body from each
 * prompt's message and link, in prompt-id order. It then takes the info link from the first link
 * url. Buttons and callbacks come from BaseActionDialog.
 */
package dialogs;

import android.app.Activity;
import android.text.SpannableStringBuilder;

import java.util.List;

import zenralio.shared.util.BaseUIUtil;

/**
 * A prompt dialog for several prompts at once: each prompt's message (and its info link) is listed
 * in the body, in the order of the prompt ids.
 */
public class MultiPromptDialog extends BaseActionDialog {

    public MultiPromptDialog(Activity owner, int dialogId, List promptIds, boolean showIcon, boolean negativeButton,
                             int layoutId, List messages, List linkUrls, List links, List names) {
        // The message key is the first prompt id, or null for a null or empty list. Pressing a
        // button therefore marks only that first id as closed.
        super(owner, dialogId, promptIds == null || promptIds.isEmpty() ? null : String.valueOf(promptIds.get(0)),
                showIcon, negativeButton, layoutId, names, false);
        SpannableStringBuilder body = new SpannableStringBuilder();
        int count = promptIds == null ? 0 : promptIds.size();
        for (int i = 0; i < count; i++) {
            // Lists shorter than promptIds give null for the missing indexes, so no index error
            // occurs.
            Object message = messages != null && i < messages.size() ? messages.get(i) : null;
            Object link = links != null && i < links.size() ? links.get(i) : null;
            StringBuilder html = new StringBuilder();
            if (message != null) {
                html.append(message);
            }
            if (link != null && !link.toString().isEmpty()) {
                html.append(" <a href=\"").append(link).append("\">").append(link).append("</a>");
            }
            if (html.length() > 0) {
                // Entries that produce no HTML are skipped. Blank lines go only between kept
                // entries, e.g. messages "A", null, "C" give "A\n\nC".
                if (body.length() > 0) {
                    body.append("\n\n");
                }
                body.append(BaseUIUtil.htmlToSpanned(html.toString()));
            }
        }
        // An empty body leaves the body view hidden.
        setBody(body);
        if (linkUrls != null && !linkUrls.isEmpty() && linkUrls.get(0) != null) {
            setInfoLink(String.valueOf(linkUrls.get(0)));
        }
    }
}
