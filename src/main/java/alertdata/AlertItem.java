package alertdata;

import java.io.Serializable;

import alerts.AlertTemplate;

/** One item of an alert: the template it is built from. */
public class AlertItem implements Serializable {

    private final AlertTemplate m_template;

    public AlertItem(AlertTemplate.Builder template) {
        m_template = template.build();
    }

    public AlertTemplate template() {
        return m_template;
    }
}
