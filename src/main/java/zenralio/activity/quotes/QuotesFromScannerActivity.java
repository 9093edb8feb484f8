/*
 * Shows scanner results as a quotes page. createStartIntent packs each result contract as a
 * parcelable, along with the page title, scanner id and read-only flag. createFragment then gives
 * the intent extras to QuotesFromScannerFragment as its arguments. Going back reports RESULT_OK.
 */
package zenralio.activity.quotes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import zenralio.app.R;

import strings.StringUtils;

import app.contracts2.ConidEx;

import contract.ContractDetailsBuilder;

import java.util.List;

import scanresult.ScannerResult;

import app.contracts.select.ContractSelectedParcelable;

public class QuotesFromScannerActivity extends QuotesSearchActivity {

   @Override
   public BaseRegularQuotesFragment createFragment() {
      QuotesFromScannerFragment fragment = new QuotesFromScannerFragment();
      Bundle extras = getIntent().getExtras();
      fragment.setArguments(extras);
      return fragment;
   }

   public static Intent createStartIntent(Context context, ScannerResult data, boolean collapseOnDone) {
      List<ConidEx> conids =data.contracts();
      // Returns null for a null context or a missing or empty contract list, so callers must check
      // for null. data itself must not be null.
      if (context == null || conids == null || conids.size() <= 0) {
         return null;
      }
      Intent intent = new Intent(context, QuotesFromScannerActivity.class);
      int conidSize = conids.size();
      ContractSelectedParcelable[] conidExParcelables = new ContractSelectedParcelable[conidSize];
      for (int index = 0; index < conidSize; index++) {
         ConidEx cx = conids.get(index);
         conidExParcelables[index] = new ContractSelectedParcelable(new ContractDetailsBuilder(cx));
      }
      intent.putExtra("zenralio.quotes.contracts", conidExParcelables);
      // The page name is added only for a non-empty title. Otherwise the extra is left out
      // completely.
      if (StringUtils.isNotEmpty(data.title())) {
         intent.putExtra("zenralio.quotes.pageName", data.title());
      }
      intent.putExtra("zenralio.activity.QuotesFromScannerActivity.scannerId", data.scannerId());
      intent.putExtra("zenralio.activity.QuotesFromScannerActivity.scannerReadOnly", data.isReadOnly());
      intent.putExtra("zenralio.activity.transparent", true);

      if (collapseOnDone) {
         intent.putExtra("zenralio.intent.collapse.stack.on.done", true);
      }

      return intent;
   }

   @Override
   public int customTitleLayoutId() {
      return R.layout.window_title_privacy_back;
   }

   @Override
   public void onBackPressed() {
      // The result is set before super, so it is in place when the activity finishes.
      setResult(Activity.RESULT_OK);
      super.onBackPressed();
   }
}
