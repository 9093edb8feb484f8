package clarification;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import crypto.ContractClarificationOrigin;
import portfolio.PortfolioPosition;
import zenralio.app.R;

/**
 * The clarification notes of a positions list (the footer of the positions table): the texts the
 * server gave for the contracts of the positions (ClarificationCache), one a line; hidden while
 * none is to be shown.
 */
public class PositionsClarificationView {

    private final TextView m_text;
    private final int m_maxTexts;

    /**
     * @param parent   the view that holds the notes' text (R.id.positions_clarification)
     * @param maxTexts how many notes are shown at most; -1 shows them all
     */
    public PositionsClarificationView(View parent, int maxTexts) {
        m_text = parent.findViewById(R.id.positions_clarification);
        m_maxTexts = maxTexts;
    }

    /** Shows the notes of the positions' contracts for the origin. */
    public void show(List positions, ContractClarificationOrigin origin) {
        if (m_text == null) {
            return;
        }
        List<String> texts = new ArrayList<>();
        for (Object item : positions) {
            if (m_maxTexts >= 0 && texts.size() >= m_maxTexts) {
                break;
            }
            if (item instanceof PortfolioPosition) {
                String text = ClarificationCache.getInstance().clarificationText(((PortfolioPosition) item).getConidEx(), origin);
                if (text != null && !texts.contains(text)) {
                    texts.add(text);
                }
            }
        }
        m_text.setText(String.join("\n", texts));
        m_text.setVisibility(texts.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
