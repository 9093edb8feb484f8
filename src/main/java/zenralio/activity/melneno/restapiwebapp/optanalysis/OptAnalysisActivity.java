/*
 * Option-analysis screen for one contract ID. It builds its start intent, creates the fragment
 * from the intent extras, and inflates a custom title that holds an OptAnalysisHeader. As a
 * RecordListener, it forwards each Record update to that header. The header exists only between
 * onCreateGuarded and onDestroyGuarded, and updates outside that window are dropped.
 */
package zenralio.activity.melneno.restapiwebapp.optanalysis;

import analysis.OptAnalysisHeader;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import zenralio.activity.melneno.restapiwebapp.RestWebAppActivity;
import zenralio.app.R;
import zenralio.shared.util.BaseUIUtil;
import zenralio.shared.web.WebAppParams;

import control.Record;

import control.RecordListener;

public class OptAnalysisActivity extends RestWebAppActivity<OptAnalysisFragment> implements RecordListener {

    /**
     * Starts the activity from the given context, with params carrying only the conid.
     */
    public static void startOptAnalysis(Context context, int conid) {
        Intent i = new Intent(context, OptAnalysisActivity.class);
        WebAppParams params = new WebAppParams().setConid(conid);
        i.putExtra("zenralio.activity.webapp.url.data", params);
        context.startActivity(i);
    }

    @Override
    public OptAnalysisFragment createFragment() {
        return OptAnalysisFragment.getInstance(this.getIntent().getExtras());
    }

    /**
     * Non-null only between the end of onCreateGuarded and the start of onDestroyGuarded.
     */
    private OptAnalysisHeader m_toolbarHeader;

    @Override
    public int customTitleLayoutId() {
        return R.layout.window_title_option_analysis;
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        // Built after the base create step, from the title_container view of the custom title
        // layout.
        m_toolbarHeader = new OptAnalysisHeader(BaseUIUtil.findActivityViewOrThrow(this, R.id.title_container));
    }

    @Override
    public void onDestroyGuarded() {
        // Cleared before the base destroy, so records arriving later are ignored.
        m_toolbarHeader = null;
        super.onDestroyGuarded();
    }

    @Override
    public void updateFromRecord(Record record) {
        // The null check drops records that arrive before create or after destroy.
        if (m_toolbarHeader != null) {
            m_toolbarHeader.updateFromRecord(record);
        }
    }
}
