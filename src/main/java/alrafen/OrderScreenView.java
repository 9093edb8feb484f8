/*
 * Screen contract that also receives record updates and exposes its title view, view lookup,
 * inflater, activity, and transmit and user-change callbacks.
 */
package alrafen;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import control.RecordListener;

public interface OrderScreenView extends RecordListener {

	LayoutInflater getLayoutInflater();
	void doTransmit(int mode);
	int statusBarColor();
	TextView getTitleView();
	void changedByUser(boolean mode);
	View findViewById(int id);
	Activity getActivity();
	
}
