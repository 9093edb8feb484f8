/*
 * Collects one or more order prompts, each identified by a symbol with its message, link and
 * required flag, and turns them into an action dialog. The constructor fills parallel lists,
 * preferring catalog text for known symbols; computeShowState derives display flags from the
 * required flags; buildDialog picks a layout and a single- or multi-prompt dialog and wires the
 * buttons through the subclass's createButtonListener. The title and link URLs are kept as given.
 */
package zenralio.shared.activity.orders;

import android.app.Activity;
import android.content.res.Configuration;

import zenralio.shared.util.BaseUIUtil;

import app.contracts2.PromptRequest;

import dialogs.BaseActionDialog;
import dialogs.ClipboardUtil;
import dialogs.MultiPromptDialog;
import dialogs.PromptCatalog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import app.resources.AndroidResources;

import orders.OrderMessage;

import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;

import strings.StringUtils;

import utils.Logger;

public abstract class OrderMessageBuilder
{
    /**
     * When symbols is non-empty, messages, links and requiredFlags each hold one entry per symbol
     * at the same index.
     */
    protected final List symbols = new ArrayList();

    protected final List messages = new ArrayList();

    protected final List links = new ArrayList();

    protected final List<String> names = new ArrayList();

    protected final ArrayList<String> extraNames;

    List<Boolean> requiredFlags = new ArrayList();

    boolean showIcon;

    String title;

    boolean cancelable;

    List linkUrls;

    public OrderMessageBuilder(PromptRequest request)
    {
        // The request's values fill the nine positional parameters in order; extraNames and links
        // start as null and allowTwsInfo is false.
        this(
            request.getOptions(),
            null,
            request.getPromptedValues(),
            request.getAlternativeOptions(),
            null,
            request.getRequestId(),
            request.hasOptions(),
            request.isAdvancedPrompt(),
            request.getRequiredFields()
        );
    }
    
    public OrderMessageBuilder(String[] names, String[] extraNames, List secTypes, List messages, List links, String title, boolean show, boolean cancelable, List linkUrls)
    {
        this(names, extraNames, secTypes, messages, links, title, show, cancelable, linkUrls, false);
    }
    
    public OrderMessageBuilder(String[] names, String[] extraNames, List secTypes, List messages, List links, String title, boolean show, boolean cancelable, List linkUrls, boolean allowTwsInfo)
    {
        this.names.addAll(Arrays.asList(names));
        this.extraNames = (extraNames != null)?
                new ArrayList(Arrays.asList(extraNames)) :
                null;
        this.requiredFlags.clear();
        this.symbols.addAll(secTypes);

        // With no symbols but some messages, the messages and links are copied as given, no icon
        // is shown and requiredFlags stays empty.
        if(Logger.isEmpty(this.symbols) &&
                !Logger.isEmpty(messages))
        {
            this.showIcon = false;
            this.messages.addAll(messages);
            if(!Logger.isEmpty(links))
                this.links.addAll(links);
        }
        else
        {
            for(int cnt = 0; cnt < this.symbols.size(); ++cnt)
            {
                String symbol = (String) this.symbols.get(cnt);
                // A catalog entry for the symbol supplies both the message and the link,
                // overriding what was passed in.
                PromptCatalog.Entry info = PromptCatalog.find(symbol);
                if(info != null)
                {
                    this.messages.add(info.message());
                    this.links.add(info.link());
                }
                else
                {
                    // Otherwise the passed message at the same index is used, or null when the
                    // list is shorter; symbols A and B, neither in the catalog, with messages [m0]
                    // give messages [m0, null].
                    this.messages.add(cnt < messages.size()? (String)messages.get(cnt) : null);
                    // A passed link is kept only when allowTwsInfo is true; otherwise the slot is
                    // null.
                    this.links.add(allowTwsInfo && cnt < links.size()? (String)links.get(cnt) : null);
                }
                this.requiredFlags.add(ClipboardUtil.isRequired(symbol));
            }
            this.showIcon = show;
        }
        this.title = title;
        this.cancelable = cancelable;
        this.linkUrls = linkUrls;
    }

    public List<Boolean> getRequiredFlags() { return requiredFlags; }

    public int computeShowState(ClipboardUtil clipboardUtil)
    {
        int showState;
        boolean isClipboard = clipboardUtil.isShowing();
        boolean includeCopyInShowList = true;

        // hideClipboard ends true only when there is at least one required flag and every flag is
        // true; flags [true, true] give true, while [true, false] or an empty list give false.
        boolean hideClipboard = true;
        if(Logger.isEmpty(getRequiredFlags()))
            hideClipboard = false;
        else
        {
            for(Boolean showAtClipboard : this.getRequiredFlags())
            {
                if(!hideClipboard || !showAtClipboard)
                    hideClipboard = false;
                else
                    hideClipboard = true;
            }
        }

        // When the clipboard helper has no copy option and not every prompt is required, the copy
        // entry is left out of the show list.
        if(!clipboardUtil.hasCopyOption() && !hideClipboard)
            includeCopyInShowList = false;

        showState = OrderMessage.computeFlags(isClipboard, includeCopyInShowList);
        return showState;
    }

    public BaseActionDialog build(Activity activity, int themeId, boolean showSubmit) {
        return buildDialog(activity, themeId, showSubmit, false);
    }
    
    public BaseActionDialog buildDialog(Activity activity, int themeId, boolean showSubmit, boolean allowTwsInfo)
    {
        BaseActionDialog dialog;

        // The default layout is replaced by msgDialogLayout when TWS info is allowed, the prompt
        // is cancelable, or the screen is in landscape.
        int i = LayoutIds.msg_loadingLayout;
        if(allowTwsInfo || this.cancelable ||
                activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            i = LayoutIds.msgDialogLayout;
        final int layoutId = i;

        // The default title is used unless some prompt carries a link
        boolean useDefaultTitle = true;
        // More than one symbol gives a multi-prompt dialog, and the default title is dropped as
        // soon as any prompt has a non-empty link.
        if(this.symbols.size() > 1)
        {
            dialog = new MultiPromptDialog(activity, themeId, this.symbols
                    , this.showIcon, showSubmit, layoutId, this.messages
                    , this.linkUrls, this.links, this.names);
            
            for(Iterator iter = this.links.iterator(); iter.hasNext();)
                if(!StringUtils.isEmpty((String) iter.next()))
                {
                    useDefaultTitle = false;
                    break;
                }
        }
        else
        {
            // With zero or one symbol a single dialog uses the first symbol or null, and its body
            // is the first message, so at least one message must be present.
            dialog = new BaseActionDialog(activity, themeId,
                    this.symbols.isEmpty()? null : (String)this.symbols.get(0)
                    , this.showIcon, showSubmit, layoutId, this.names, false);
            
            dialog.setBody(BaseUIUtil.htmlToSpanned((String)this.messages.get(0)));

            // The first entry of linkUrls, if any, becomes a formatted more-info link in the
            // footer.
            if(!Logger.isEmpty(this.linkUrls))
                dialog.setFooter(BaseUIUtil.htmlToSpanned(AndroidResources.format(StringIds.more_info_link, "<a href=\"" + (String)this.linkUrls.get(0) + "\">", "</a>")), true);
            
            String twsPermLink = null;
            // A non-empty first link becomes the dialog's info link and suppresses the default
            // title.
            if(!Logger.isEmpty(this.links) && !StringUtils.isEmpty((CharSequence)this.links.get(0)))
                twsPermLink = (String)this.links.get(0);

            if(!StringUtils.isEmpty(twsPermLink))
            {
                dialog.setInfoLink(twsPermLink);
                useDefaultTitle = false;
            }
        }
        if(useDefaultTitle)
            dialog.setTitle(AndroidResources.getString(StringIds.prompt_default_title));

        // Buttons come from names and extraNames, and their clicks go to the listener the subclass
        // builds for this dialog.
        dialog.setupButtons(names, extraNames, null, createButtonListener(dialog));
                
        return dialog;
    }
    
    public abstract BaseActionDialog.ActionCallback createButtonListener(final BaseActionDialog dialog);
    
    public String getTitle() { return this.title; }

}
