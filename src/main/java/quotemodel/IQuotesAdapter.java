package quotemodel;

import java.util.List;

/**
 * What a quotes screen's host may ask of the adapter of the page shown: its page and rows.
 */
public interface IQuotesAdapter {

    QuotesModel model();

    List<QuoteRow> rows();
}
