/*
 * Shows the selectable error messages in a RecyclerView and reports a tapped entry to a registered
 * listener. The view inflates its layout and attaches an ErrorsAdapter built from the activity.
 * Each item click then goes through forwardErrorClick to the listener. The listener is read at
 * click time, so it may be set before or after the view is created.
 */
package zenralio.activity.debug.lorvavia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import zenralio.activity.lorvavia.LorvaViaBaseFragment;
import zenralio.app.R;
import zenralio.lorvavia.LorvaViaErrorMessages;
import zenralio.shared.ui.SelectionAdapter;

import t0.ErrorsAdapter;

public class LorvaViaErrorsFragment extends LorvaViaBaseFragment {
	
	public interface LorvaViaErrorsListener {
		void onErrorSelected(LorvaViaErrorMessages error);
	}
	
	private LorvaViaErrorsListener m_listener;

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
    }
	
    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View v = inflater.inflate(R.layout.lorvavia_errors_fragment, container, false);
        // Find the RecyclerView
        RecyclerView recyclerView = v.findViewById(R.id.errorsRecyclerView);
        
        // A fixed size lets RecyclerView skip measuring itself when items change, which holds only
        // while item changes never alter the list view's own dimensions.
        recyclerView.setHasFixedSize(true);
        // Create an adapter and supply the data to be displayed
        SelectionAdapter adapter = new ErrorsAdapter(getActivity());
        // Connect the adapter with the RecyclerView
        recyclerView.setAdapter(adapter);
        // handle element clicks 
        adapter.setItemClickListener(new SelectionAdapter.OnItemClickListener() {
			
			@Override
			public void onItemClick(SelectionAdapter adapter, Object data, View sender) {
				// The cast assumes ErrorsAdapter supplies LorvaViaErrorMessages items; any other data
				// type throws ClassCastException here.
				forwardErrorClick(adapter, (LorvaViaErrorMessages)data, sender);
			}

			public void forwardErrorClick(SelectionAdapter adapter, LorvaViaErrorMessages error, View sender) {
				// A click that arrives before a listener is set, or after a restore that did not
				// register one again, is dropped.
				if (m_listener != null)
					m_listener.onErrorSelected(error);
			}
		});
   	    return v;
    }
    
    /**
     * Replaces any earlier listener; only one receives selections.
     */
    public void setOnLorvaViaErrorsFragmentListener(LorvaViaErrorsListener listener) {
    	m_listener = listener;
    }

    
 }
