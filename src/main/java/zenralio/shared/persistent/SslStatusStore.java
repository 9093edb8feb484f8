/*
 * Keeps one SslStatus per account in a concurrent map and converts the whole set to and from a
 * single string. Each SslStatus is a ProtoMessage with the account in field 1, the state's text in
 * field 2 and a timestamp in field 3. updateSslStatus replaces the entry for an account. decode
 * clears the map and rebuilds it from the text, keyed by each entry's decoded account.
 */
package zenralio.shared.persistent;

import zenralio.shared.app.SslSupport;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import proto.Decodable;
import proto.Encodable;
import proto.ProtoMessage;

import strings.StringSplitter;
import strings.StringUtils;

import utils.Logger;
import utils.MessageBuilder;

public class SslStatusStore implements Encodable, Decodable{
	public final Map entries =new ConcurrentHashMap();

	public static class SslStatus implements Encodable{
		public ProtoMessage message;
		/**
		 * Stores state.toString(), which getState parses back with State.fromString, so the two
		 * must stay in step; state must not be null.
		 */
		public SslStatus(long timestamp, String account, SslSupport.State state){
			message=new ProtoMessage();
			message.setString(1,account);
			message.setLong(3, timestamp);
			message.setString(2,state.toString());
		}
		public SslStatus(String encoded){
			message=new ProtoMessage();
			message.decode(encoded);
		}
		@Override
		public String encode(){
			return message.encode();
		}
		public String getKey(){
			return message.getString(1);
		}
		public SslSupport.State getState(){
			return SslSupport.State.fromString(message.getString(2));
		}
		public long getTimestamp(){
			return message.getLong(3);
		}
	}
	public static final String SEPARATOR= MessageBuilder.concat(ProtoMessage.PROTO_EOL, ProtoMessage.PROTO_EOL);

	@Override
	public String encode(){
		StringBuilder ret=new StringBuilder();
		for (Object o : entries.values()) {
			final SslStatus sp = (SslStatus) o;
			final String encoded = sp.encode();
			// Puts the separator after every entry, the last one included, unlike
			// DataAvailabilityList, which puts it only between items.
			ret.append(encoded).append(SEPARATOR);
		}
		return ret.toString();
	}

	public void clear(){
		entries.clear();
	}

	@Override
	public void decode(String str) {
		entries.clear();
		StringSplitter t=new StringSplitter(str, SEPARATOR);
		while(t.hasMoreTokens()){
			String entry=t.nextToken();
			SslStatus sstatus=new SslStatus(entry);
			entries.put(sstatus.getKey(), sstatus);
		}
	}

	/**
	 * Scans the values instead of calling get, and matches on the account stored inside each
	 * entry; for entries added by decode or updateSslStatus that is also the map key.
	 */
	public SslStatus findByKey(String key){
		for (Object o : entries.values()) {
			final SslStatus sp = (SslStatus) o;
			if(StringUtils.equals(sp.getKey(), key)){
				return sp;
			}
		}
		return null;
	}

	/**
	 * The account must not be null, because ConcurrentHashMap rejects null keys. A later call for
	 * the same account overwrites the earlier status.
	 */
	public void updateSslStatus(long timestamp, String account, SslSupport.State wpv){
		final SslStatus sp = new SslStatus(timestamp, account, wpv);
		Logger.info("Conman SSL status updated:"+sp.encode());
		entries.put(account, sp);
	}
}
