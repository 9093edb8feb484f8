/*
 * Holds DataAvailabilityItem entries in a Vector and converts them to and from one string, with
 * each item's encoding joined by a separator of two protocol line ends. decode replaces the
 * current items with those split from the text. find returns the first item whose security type
 * and exchange both match, or null.
 */
package zenralio.shared.persistent;

import java.util.Collection;
import java.util.Vector;

import proto.Decodable;
import proto.Encodable;
import proto.ProtoMessage;

import strings.StringSplitter;
import strings.StringUtils;

import utils.MessageBuilder;

public class DataAvailabilityList implements Encodable, Decodable {
	public final Vector items=new Vector();

	public static final String SEPARATOR= MessageBuilder.concat(ProtoMessage.PROTO_EOL, ProtoMessage.PROTO_EOL);
	@Override
	public String encode(){
		// Stays null until the first item, so an empty list encodes to null rather than to an
		// empty string.
		String ret=null;
		for (int i = 0; i < items.size(); i++) {
			if(ret==null) {
				ret = ((DataAvailabilityItem) items.elementAt(i)).encode();
			} else {
				ret = MessageBuilder.join(ret, SEPARATOR, ((DataAvailabilityItem) items.elementAt(i)).encode());
			}
		}
		return ret;
	}

	public void add(DataAvailabilityItem pi) {
		items.addElement(pi);
	}

	@Override
	public void decode(String str) {
		items.removeAllElements();
		StringSplitter t=new StringSplitter(str, SEPARATOR);
		while(t.hasMoreTokens()){
			String data=t.nextToken();
			DataAvailabilityItem pi = new DataAvailabilityItem(data);
			items.addElement(pi);
		}
	}

	public DataAvailabilityItem find(String secType, String exchange){
		for (int i = 0; i < items.size(); i++) {
			final DataAvailabilityItem pi = (DataAvailabilityItem) items.elementAt(i);
			if(StringUtils.equals(pi.getSecType(), secType) && StringUtils.equals(pi.getExchange(), exchange)){
				return pi;
			}
		}
		return null;
	}

	public Collection getItems() {
		// Returns the live Vector, not a copy, so changes through it change this list.
		return items;
	}
}
