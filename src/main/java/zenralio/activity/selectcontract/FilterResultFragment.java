/*
 * Builds a filter screen that lists every security type except restricted ones and offers a button
 * to clear the contract search history. The list adapter is built from a FilterResultModel over
 * those types and the user's persistent storage, and the fragment registers no subscription of its
 * own, returning BaseSubscription.EMPTY.
 */
package zenralio.activity.selectcontract;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import zenralio.activity.base.BaseFragment;
import zenralio.app.R;
import zenralio.impact.search.ContractSearchHistory;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.persistent.UserPersistentStorage;

import java.util.ArrayList;
import java.util.List;

import app.contracts2.SecurityType;

public class FilterResultFragment extends BaseFragment {

   @Override
   public void onCreateGuarded( @Nullable Bundle savedInstanceState) {}

   @Override
   public BaseSubscription createSubscription( BaseSubscription.SubscriptionKey subscriptionKey, Object... subscriptionExtras) {
      return BaseSubscription.EMPTY;
   }

   private FilterResultAdapter m_adapter;
   private RecyclerView m_list;

   @Override
   public View onCreateViewGuarded( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View returnView = inflater.inflate( R.layout.filter_result, container, false);
      m_list = (RecyclerView)returnView.findViewById( R.id.list);

      // Works on a copy so removeAll never changes the collection getAllTypes returns.
      List<SecurityType> secTypes = new ArrayList<>( SecurityType.getAllTypes());
      secTypes.removeAll( SecurityType.getRestrictedTypes());

      m_adapter = new FilterResultAdapter(
          new FilterResultModel( secTypes, UserPersistentStorage.getInstance()));
      m_list.setAdapter( m_adapter);

      View clearRecentlySearchedButton = returnView.findViewById( R.id.clear_recently_searched);
      // Clears the search history store obtained from the application context with a null second
      // argument, then confirms with a long toast; requireActivity throws IllegalStateException if
      // the fragment is detached when the click arrives.
      clearRecentlySearchedButton.setOnClickListener( view -> {
         ContractSearchHistory.Store.getInstance(
             requireActivity().getApplicationContext(), null)
             .clear();
         Toast.makeText(
             requireActivity(), R.string.CLEAR_RECENTLY_SEARCHED_TOAST,Toast.LENGTH_LONG)
             .show();
      });

      return returnView;
   }
}
