package binders;

import android.view.View;
import android.widget.TextView;

import java.util.List;

import contract.ContractDetailsBuilder;

import crypto.ContractClarificationOrigin;

/**
 * Shows, in a row view, the contracts whose details the user still has to clarify (their symbols,
 * one after the other), in the text view with the given id (none for -1: the row view itself when
 * it is a text view).
 */
public class ContractsBinder {

    private final View m_view;
    private final int m_textId;
    private ContractClarificationOrigin m_origin;

    public ContractsBinder(View view, int textId) {
        m_view = view;
        m_textId = textId;
    }

    public void bind(List<ContractDetailsBuilder> contracts, ContractClarificationOrigin origin) {
        m_origin = origin;
        View target = m_textId != -1 ? m_view.findViewById(m_textId) : m_view;
        if (!(target instanceof TextView)) {
            return;
        }
        StringBuilder text = new StringBuilder();
        for (ContractDetailsBuilder c : contracts) {
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(c.displayName());
        }
        ((TextView) target).setText(text);
    }

    public ContractClarificationOrigin origin() {
        return m_origin;
    }
}
