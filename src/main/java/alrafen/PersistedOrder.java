/*
 * Per-symbol order preset stored as eight ';'-separated fields, with entries joined by '|' in one
 * persistent setting. loadAll parses the entries in order and stops at the first one containing
 * '=', keeping those parsed before it. saveAll writes every entry followed by '|'. The trailing
 * separator is harmless because String.split drops trailing empty strings, so a save and reload
 * give back the same list.
 */
package alrafen;

import java.util.ArrayList;
import java.util.regex.Pattern;

import orders.OrderRulesResponse;
import orders.OrderTypeToken;

import app.contracts2.SecurityType;

import codec.Encodable;

import zenralio.shared.persistent.PersistentSettings;

/**
 * A saved order is either something created by the user, or a provided
 * default. 
 */
public class PersistedOrder implements Encodable {

	public boolean active, enabled;
	
	public String symbol;
	public double quantity, offset, price;
	public double ratio;
	public String orderType;
	
	
	/**
	 * Field order is symbol, price, quantity, ratio, orderType, offset, active, enabled, e.g.
	 * "ABC;2.0;1.0;1.0;T;0.0;false;true"; fewer than eight fields or a non-numeric number field
	 * throws.
	 */
	public PersistedOrder(String se) {
		String[] sa=se.split(";");
		symbol=sa[0];price=Double.parseDouble(sa[1]);
		quantity=Double.parseDouble(sa[2]);ratio=Double.parseDouble(sa[3]);
		orderType=sa[4];offset=Double.parseDouble(sa[5]);
		active=Boolean.parseBoolean(sa[6]);enabled=Boolean.parseBoolean(sa[7]);
	}

	/**
	 * Defaults: price from the rules' order size, quantity and ratio 1, STOP type, offset 0,
	 * inactive and enabled.
	 */
	public PersistedOrder(SecurityType sl, OrderRulesResponse orb) {
		symbol=sl.getCode();
		price=orb.getOrderSize();
		quantity=1.0;
		ratio=1.0;
		orderType=OrderTypeToken.STOP.key();
		offset=0.0;
		active=false;
		enabled=true;
	}

	public static ArrayList loadAll() {
		ArrayList laob=new ArrayList();
		String sa=PersistentSettings.instance.getAlraFenOrders();
		if (sa!=null) {
			// '|' is regex alternation, so it is quoted to split on the literal character.
			String[] rsa=sa.split(Pattern.quote("|"));
			for (int i=0;i<rsa.length;i++) {
				String se=rsa[i];
				// Returns the entries parsed so far, skipping this entry and all later ones.
				if (containsEquals(se))
					return laob;
				laob.add(new PersistedOrder(se));
			}
		}
		return laob;
	}
	

	/**
	 * 
	 * containsEquals
	 * 
	 * Loading stops at the first entry that contains "=".
	 * 
	 * @param s
	 * @return boolean
	 **/


	public static boolean containsEquals(String s) {
		return (s.indexOf('=')!=-1);
	}

	/**
	 * An empty list stores an empty string; each entry ends with '|', which split drops on reload.
	 */
	public static void saveAll(ArrayList lob) {		
		StringBuilder sb=new StringBuilder();
		for (int i=0;i<lob.size();i++) {
			PersistedOrder ob=(PersistedOrder)lob.get(i);
			sb.append(ob.serialize());
			sb.append("|");
		}
		PersistentSettings.instance.setAlraFenOrders(sb.toString());
	}


	/** 
	 * El método serialize
	 * 
	 * Genera una representación como cadena de la orden
	 * 
	 * @return String
	 */
	@Override
	public String serialize() {
		// Must keep the same field order the String constructor parses, and symbol and orderType
		// must not contain ';' or '|', or the entry will not split back correctly.
		return 
			symbol+";"+
			price+";"+
			quantity+";"+
			ratio+";"+
			orderType+";"+
			offset+";"+
			active+";"+
			enabled;
	}

	public void setEnabled(boolean eo) {
		enabled=eo;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setActive(boolean ia) {
		active=ia;
	}
	public boolean isActive() { 
		return active;
	}
	
	public double getPrice() {
		return price;
	}
	public void setPrice(double rp) {
		price=rp;
	}
    public String getSymbol() {
            return symbol;
    }
	public double getOffset() {
		return offset;
	}
	public void setOffset(double off) {
		offset=off;
	}
	public double getRatio() {
		return ratio;
	}
	public void setRatio(double ro) {
		ratio=ro;
	}
	public String getOrderType() {
		return orderType;
	}
	public void setOrderType(String ot) {
		orderType=ot;
	}
	public double getQuantity() {
		return quantity;
	}	
	public void setQuantity(double rq) {
		quantity=rq;
	}

}
