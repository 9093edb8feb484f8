package zenralio.activity.combo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dialogs.ClipboardUtil;

import zenralio.app.R;
import zenralio.shared.ui.TwsBottomSheetDialogFragment;

/**
 * The disclaimer shown before the option chain: the subclass gives its layout and its dialog id.
 * Accepting it suppresses the dialog id, so the disclaimer is not shown again.
 */
public abstract class BaseOptionChainDisclaimerBottomSheet extends TwsBottomSheetDialogFragment {

    public abstract int dialogId();

    public abstract int layoutId();

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutId(), container, false);
        View accept = view.findViewById(R.id.option_chain_disclaimer_accept);
        if (accept != null) {
            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardUtil.setSuppressed(dialogId());
                    dismiss();
                }
            });
        }
        return view;
    }
}
