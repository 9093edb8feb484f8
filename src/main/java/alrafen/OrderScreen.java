/*
 * Screen in which OrderConfirmHelper builds its price row and transmits orders.
 */
package alrafen;

import android.view.LayoutInflater;
import android.view.View;

public interface OrderScreen {
	
	void doTransmit(int mode);
	int statusBarColor();
	View contentView();
	LayoutInflater getLayoutInflater();
	
}
