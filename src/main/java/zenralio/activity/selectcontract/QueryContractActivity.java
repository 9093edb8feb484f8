package zenralio.activity.selectcontract;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import zenralio.app.R;

import contract.BriteZa;
import contract.Contract;
import contract.ContractDetailsBuilder;
import contract.ContractMessage.SearchBy;
import contract.ContractMessage.SearchType;

import app.contracts2.ContractBase;
import app.contracts2.ContractSection;
import app.contracts2.SecurityType;
import app.contracts2.SymbolSearchResult;
import app.contracts.select.ContractSelectedParcelable;

import typeahead.QueryContractAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The classic contract search screen: the text typed searches as you type (type-ahead) and on the
 * search key (full search); a tapped section or contract goes to the subscription's selector.
 */
public class QueryContractActivity extends BaseQueryContractActivity {
    private EditText m_editor;
    private View m_progress;
    private TextView m_emptyView;
    private QueryContractAdapter m_adapter;
    private View m_list;
    private View m_recents;

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        setContentView(R.layout.query_contract_activity);
        m_editor = findViewById(R.id.query_contract_editor);
        m_progress = findViewById(R.id.query_contract_progress);
        m_emptyView = findViewById(R.id.query_contract_empty);
        RecyclerView list = findViewById(R.id.query_contract_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        m_adapter = new QueryContractAdapter(this, this::checkEmptyList, null, true, null);
        list.setAdapter(m_adapter);
        m_list = list;
        m_recents = findViewById(R.id.query_contract_recents);
        // the search filter: the types to limit results to, and clearing the search history
        findViewById(R.id.query_contract_filter).setOnClickListener(v -> startActivity(new android.content.Intent(this, FilterResultActivity.class)));
        if (savedInstanceState == null) {
            // The recent searches (history) show under the editor until a symbol is typed.
            QuoteListContainerFragment recents = new QuoteListContainerFragment();
            recents.setArguments(getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle());
            getSupportFragmentManager().beginTransaction().replace(R.id.query_contract_recents, recents).commitNow();
        }
        super.onCreateGuarded(savedInstanceState);
    }

    @Override
    public EditText editor() {
        return m_editor;
    }

    @Override
    public void executeSearch() {
        String text = m_editor.getText().toString();
        if (acceptSymbol(text)) {
            query(text, SearchBy.NAME, null, SearchType.TRADITIONAL);
        }
    }

    @Override
    public void checkEmptyList() {
        m_emptyView.setVisibility(m_adapter.empty && screenState() != QueryContractSubscription.ScreenState.RECENT_SEARCH
                ? View.VISIBLE : View.GONE);
    }

    @Override
    public String requiredDerivativeString() {
        return getIntent().getStringExtra("zenralio.selectcontract.required_derivative_sec_type");
    }

    @Override
    public SecurityType requiredDerivativeSecType() {
        return SecurityType.fromCode(requiredDerivativeString());
    }

    @Override
    public void setScreenStateInt(QueryContractSubscription.ScreenState state) {
        boolean recent = state == QueryContractSubscription.ScreenState.RECENT_SEARCH;
        m_recents.setVisibility(recent ? View.VISIBLE : View.GONE);
        m_list.setVisibility(recent ? View.GONE : View.VISIBLE);
        if (recent) {
            m_adapter.setResultItems(new ArrayList());
            m_emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void toggleVisibilities(Editable editable) {
        checkEmptyList();
    }

    @Override
    public void typeAheadFailed(SearchType searchType) {
        m_adapter.setFilter(new ArrayList<>(), null, false, null, false, true);
        checkEmptyList();
    }

    @Override
    public void typeAheadLoaded(List<ContractBase> result, List<SymbolSearchResult.SearchEntry> searchEntries,
                                Map<String, List<ContractBase>> typeAheadSecTypes) {
        m_adapter.setFilter(sections(result), createPattern(m_editor.getText().toString()), true, null, false, true);
        checkEmptyList();
    }

    @Override
    public void queryLoaded(List<ContractSection> result, String searchText, int sequenceId) {
        // the full search lists what it found, as the type-ahead does (the intent's secTypeFilter, types to
        // drop, would drop all the book trader's types: STK, OPT, FUT, FOP, WAR, BOND)
        m_adapter.setFilter(result, createPattern(searchText), true, null, true, true);
        checkEmptyList();
    }

    /** The sections among the results (a type-ahead list holds sections and combos). */
    private static List<ContractSection> sections(List results) {
        if (results == null) {
            return null;
        }
        List<ContractSection> sections = new ArrayList<>();
        for (Object item : results) {
            if (item instanceof ContractSection) {
                sections.add((ContractSection) item);
            }
        }
        return sections;
    }

    @Override
    public void setTypeAheadLoading(boolean isLoading) {
        m_progress.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void makeSnackbar(String reason) {
        showMessage(reason);
    }

    @Override
    public void quickAddToWatchlist(List<ContractDetailsBuilder> contractDetails, BriteZa.QuickAddToWatchlist quickAddToList) {
        Toast.makeText(this, getString(R.string.quotes2_added_to_watchlist, contractDetails.size()), Toast.LENGTH_SHORT).show();
    }

    /** A section (or a section-level contract) was tapped: the selector picks it. */
    public void sectionSelected(ContractSection section, Contract contract, BriteZa.QuickAddToWatchlist quickAddToWatchlist) {
        getSubscription().getSelectorHolder().selectContract(section, contract, quickAddToWatchlist);
    }

    /** A local (recent) search row by conidEx was tapped: the screen exits with that contract. */
    public void exitActivityForLocalSearchByConidEx(String conidEx) {
        exitActivity(ContractSelectedParcelable.fromQuote(new app.contracts2.ConidEx(conidEx), true), null);
    }

    /** A recent search (history) row was tapped: the screen exits with that contract. */
    public void searchForContract(control.Record record) {
        // with the record's symbol and type, as a result row's contract carries them
        exitActivity(new ContractSelectedParcelable(new ContractDetailsBuilder.ContractDetailsRequest(record.conidEx())
                .symbol(record.getSymbol()).secType(record.activeSecType()).conidExchange(true)), null);
    }

    /** A local search row was tapped: its text is searched. */
    public void exitActivityForLocalSearch(String searchKey) {
        m_editor.setText(searchKey);
        executeSearch();
    }
}
