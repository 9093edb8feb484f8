/*
 * Base fragment for contract details sections that show a web app, generic in the subscription
 * type it creates. On attach it builds a SectionLogic from the fragment arguments. The resulting
 * SectionDescriptor then drives the subscription's WebAppParams, the key suffix, the optional
 * wrapper view, the margins, the layout, and the header title and link set on resume. The fragment
 * is retained across configuration changes and returns its existing view when recreated. The
 * latest record and the container are kept for subclasses and for the subscription's
 * open-in-new-container action.
 */
package zenralio.impact.contractdetails3.sections.web;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import zenralio.activity.melneno.restapiwebapp.RestWebAppFragment;
import zenralio.app.R;
import zenralio.impact.contractdetails3.config.SectionDescriptor;
import zenralio.impact.contractdetails3.sections.ContractDetailsSection;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.util.BaseUIUtil;
import zenralio.shared.web.WebAppParams;

import control.Record;

import g4.SectionContainer;

import h4.SectionLogic;

import org.json.JSONException;

import melneno.WebAppType;

import strings.StringUtils;

public class ContractDetailsWebappFragment<SubsT extends ContractDetailsWebappSubscription>
                                extends RestWebAppFragment<SubsT>
                                implements ContractDetailsSection {

    /**
     * Inflated only when the descriptor is wrapped, otherwise null. It survives recreation because
     * the instance is retained.
     */
    ViewGroup m_wrapperContainer;
    private ViewGroup m_sectionHeader;
    private TextView m_titleView;
    private TextView m_linkView;
    private SectionContainer m_container;
    /**
     * Created in onAttachGuarded. Until then sectionData returns null and createSubscription
     * throws.
     */
    private SectionLogic m_fragLogic;
    /**
     * Last record passed to updateUiFromRecord; null before the first update.
     */
    private Record m_record;

    @Override
    public String loggerName() {
        return "ContractDetailsWebappFragment";
    }

    @Override
    public SubsT newSubscriptionInstance(BaseSubscription.SubscriptionKey key, WebAppParams data) {
        // The cast is unchecked. Each shown subclass overrides this method to return its own
        // subscription type.
        return (SubsT)new ContractDetailsWebappSubscription(key, data);
    }

    @Override
    public SubsT createSubscription(BaseSubscription.SubscriptionKey key, Object... injectionDependencies) {
        // Needs onAttachGuarded to have run and the arguments to yield a descriptor; otherwise
        // subscription creation fails with IllegalStateException.
        SectionDescriptor descriptor = (m_fragLogic != null) ? m_fragLogic.descriptor() : null;
        if(descriptor == null) {
            throw new IllegalStateException("Section data was not found");
        }
        return newSubscriptionInstance(key, descriptor.webAppParams());
    }

    /**
     * Overriding in order to distinguish subscriptions that was used in fragments with a common class but placed on
     * different sections.
     */
    @Override
    public BaseSubscription.SubscriptionKey createSubscriptionKey() {
        // Built once and cached. The counter comes from the arguments first, then from the
        // activity intent, and -1 means none. Example: counter 3 with section "news" gives id
        // "<class name>_news" with counter 3 under the activity key. Without a descriptor,
        // sectionName is null and the id ends in "_null".
        if (m_subscriptionKey == null) {
            int subscriptionCounter = -1;
            Bundle args = getArguments();
            if(args != null) {
                subscriptionCounter = args.getInt("zenralio.intent.counter", -1);
            }
            Activity activity = getActivityEarly();
            if(activity == null) {
                // A missing activity is only logged. Key creation goes on with the argument
                // counter or -1.
                logger().err(new IllegalStateException("MOBILEPLAT-8158: No activity for fragment key creation. Fragment: " + this));
            }
            if(subscriptionCounter == -1 && activity != null)
                subscriptionCounter = activity.getIntent().getIntExtra("zenralio.intent.counter", -1);

            String subsKeyId = getClass().getName() + "_" + sectionName();
            BaseSubscription.SubscriptionKey parentKey = createActivitySubscriptionKey();

            m_subscriptionKey = (subscriptionCounter == -1)
                    ? new BaseSubscription.SubscriptionKey(subsKeyId, parentKey)
                    : new BaseSubscription.SubscriptionKey(subsKeyId, parentKey, subscriptionCounter);

        }
        return m_subscriptionKey;
    }

    @Override
    public void onAttachGuarded(Context context) {
        super.onAttachGuarded(context);
        m_fragLogic = new SectionLogic(getArguments());
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) throws JSONException {
        super.onCreateGuarded(savedInstanceState);
        // This fragment is retained on configuration changes;
        // m_wrapperContainer lets onCreateViewGuarded() reuse the existing web app view.
        setRetainInstance(true);
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On recreation with saved state, the view kept from before (the wrapper first, else the
        // content view) is returned as is and nothing is inflated.
        if(savedInstanceState != null && (m_wrapperContainer != null ? m_wrapperContainer : contentView()) != null)
            return (m_wrapperContainer != null) ? m_wrapperContainer : contentView();

        m_wrapperContainer = ContractDetailsSection.createSectionWrapper(sectionData(), inflater, container);
        // The web app view is placed into the wrapper's cd_section container when there is a wrapper.
        ViewGroup cdSecCont = (m_wrapperContainer != null) ? m_wrapperContainer.findViewById(R.id.cd_section) : null;
        // When a wrapper exists, the base view is created with cd_section as its parent argument
        // and then added to it here.
        View root = super.onCreateViewGuarded(inflater, (cdSecCont != null) ? cdSecCont : container, savedInstanceState);
        if(cdSecCont != null) cdSecCont.addView(root);

        // Margins go on the web_app_container child only when a descriptor exists and that child
        // is a ViewGroup.
        updateMargins(root, sectionData(), R.id.web_app_container);

        return (m_wrapperContainer != null)? m_wrapperContainer : root;
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) throws JSONException {
        super.onViewCreatedGuarded(view, savedInstanceState);
        // Looked up on the returned view, which may be the wrapper. updateHeader checks the title
        // and link views for null before using them.
        m_titleView = view.findViewById(R.id.section_title);
        m_linkView = view.findViewById(R.id.section_link);
        m_sectionHeader = view.findViewById(R.id.cd_section_header);
    }

    @Override
    public void onResumeGuarded() {
        super.onResumeGuarded();
        updateHeader();
    }

    private void updateHeader() {
        SectionDescriptor descriptor = sectionData();
        if(descriptor == null) {
            logger().err(".updateHeader section descriptor is null");
            return;
        }
        String title = descriptor.title();
        // The header shows only when showTitle is set and the title is non-empty. The link can
        // appear only inside a visible header and needs non-empty link text.
        boolean hasTitle = descriptor.showTitle() && StringUtils.isNotEmpty(title);

        if (hasTitle) {
            if (m_titleView != null) {
                m_titleView.setText(title);
                BaseUIUtil.setVisibleOrGone(m_titleView, true);
            }

            String linkText = descriptor.linkText();
            boolean hasLink = StringUtils.isNotEmpty(linkText);
            if(m_linkView != null && hasLink) {
                m_linkView.setText(linkText);
                BaseUIUtil.setVisibleOrGone(m_linkView, true);
                // The click creates the subscription if needed and opens the section's more page,
                // titled with the container's title, or with an empty title when no container is
                // set.
                m_linkView.setOnClickListener(v -> {
                    SectionContainer container = container();
                    ContractDetailsWebappSubscription sub = getOrCreateSubscription();
                    sub.openInNewContainer(container != null ? container.title() : "");
                });
            }
            BaseUIUtil.setVisibleOrGone(m_sectionHeader, true);
        } else {
            BaseUIUtil.setVisibleOrGone(m_sectionHeader, false);
        }
    }


    @Override
    public String sectionName() {
        SectionDescriptor descriptor = sectionData();
        // Null without a descriptor, and createSubscriptionKey then puts it into the key id as
        // text.
        return descriptor != null ? descriptor.name() : null;
    }

    @Override
    public Record record() {
        return m_record;
    }

    @Override
    public void updateUiFromRecord(Record record) {
        // Only stores the record. Subclasses call this through super so that record() stays
        // current.
        m_record = record;
    }

    @Override
    public boolean isWebViewVScrollVisible() {
        return false;
    }

    @Override
    public boolean isWebViewHScrollVisible() {
        return false;
    }

    @Override
    public WebAppType webappType() {
        return WebAppType.RestApi_SSO;
    }

    @Override
    public void sendMessageToWebApp(String msg) {
        sendToWebApp(msg);
    }

    @Override
    public SectionDescriptor sectionData() {
        return m_fragLogic != null ? m_fragLogic.descriptor() : null;
    }

    @Override
    public void setContainer(SectionContainer container) {
        m_container = container;
    }

    public SectionContainer container() {
        return m_container;
    }

    @Override
    public int getWebDrivenLayout() {
        SectionDescriptor desc = sectionData();
        if(desc!= null) {
            int layout = desc.layoutId();
            // Integer.MIN_VALUE marks a descriptor without its own layout, in which case the
            // default section layout is used.
            if(layout != Integer.MIN_VALUE) return layout;
        }
        return R.layout.web_driven_layout_cd_section;
    }

    public void updateMargins(View rootView, SectionDescriptor descriptor, int id) {
        if(descriptor != null) {
            View contentView = rootView.findViewById(id);
            if (contentView instanceof ViewGroup)
                ContractDetailsSection.applyMargins(contentView, descriptor);
        }
    }
}
