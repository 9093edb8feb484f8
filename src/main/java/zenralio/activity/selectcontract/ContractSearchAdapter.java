/*
 * Adapts a list of page adapters into pages, one RecyclerView per page: setPages replaces the page
 * adapters and titles from an insertion-ordered map, then onBindViewHolder attaches the adapter at
 * each position to that page's list. pages and pageTitles share indexes, so title i labels page i.
 */
package zenralio.activity.selectcontract;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import zenralio.app.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Pattern;

public class ContractSearchAdapter extends RecyclerView.Adapter<ContractSearchAdapter.PageViewHolder> {
   public final List<RecyclerView.Adapter<?>> pages = new ArrayList<>();
   public String[] pageTitles;
   public Pattern mPattern;

   @NonNull
   @Override
   public PageViewHolder onCreateViewHolder( @NonNull ViewGroup parent, int viewType) {
      LayoutInflater inflater = LayoutInflater.from( parent.getContext());
      View pageLayout = inflater.inflate( R.layout.contract_search_list, parent, false);
      return new PageViewHolder( pageLayout);
   }

  @Override
  public void onBindViewHolder(@NonNull PageViewHolder holder, int position) {
    bindPage(holder, position);
  }

  @Override
   public int getItemCount() {
      return pages.size();
   }

   public RecyclerView.Adapter<?> getPageAdapter( int position) {
      return pages.get(position);
   }

   public void bindPage( PageViewHolder holder, int position) {
      holder.bindAdapter( pages.get(position), position, mPattern);
   }

   /**
    * Throws if setPages has not run yet, since pageTitles starts null.
    */
   public CharSequence getPageTitle( int position) {
      return pageTitles[position];
   }

   /**
    * Map values become pages and keys become titles; LinkedHashMap iteration order keeps both in
    * the same order. notifyDataSetChanged then makes RecyclerView rebind all pages.
    */
   public void setPages( LinkedHashMap<String, RecyclerView.Adapter<?>> patternVsAdapterPairs, Pattern pattern) {
      pages.clear();
      pages.addAll( patternVsAdapterPairs.values());
      pageTitles = patternVsAdapterPairs.keySet().toArray(new String[]{});
      mPattern = pattern;
      notifyDataSetChanged();
   }

   public class PageViewHolder extends RecyclerView.ViewHolder {
      public final RecyclerView recyclerView;

      public PageViewHolder(View itemView) {
         super(itemView);
         // The inflated contract_search_list root must itself be a RecyclerView, or this cast
         // throws ClassCastException.
         recyclerView = (RecyclerView) itemView;
      }

      public void bindAdapter(RecyclerView.Adapter<?> byAdapter, int position, Pattern pattern) {
         recyclerView.setAdapter(byAdapter);
      }
   }
}
