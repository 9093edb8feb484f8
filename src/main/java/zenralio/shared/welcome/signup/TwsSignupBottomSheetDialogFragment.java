package zenralio.shared.welcome.signup;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import zenralio.app.R;

/**
 * Bottom sheet on the welcome screen that invites the user to open an account. It is shown under
 * its class name as tag, so the welcome screen can find it.
 */
public class TwsSignupBottomSheetDialogFragment extends BottomSheetDialogFragment
{
	public static final String TAG = "TwsSignupBottomSheetDialogFragment";

	public static void show(FragmentManager fragmentManager)
	{
		if (fragmentManager.findFragmentByTag(TAG) == null)
		{
			new TwsSignupBottomSheetDialogFragment().show(fragmentManager, TAG);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.tws_signup_bottom_sheet, container, false);
		view.findViewById(R.id.signup_close).setOnClickListener(v -> dismiss());
		return view;
	}

	/** Activity dialogs owned by the sheet; it owns none, so the activity handles every id. */
	public Dialog onCreateDialog(int id)
	{
		return null;
	}
}
