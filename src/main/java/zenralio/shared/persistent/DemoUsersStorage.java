/*
 * Keeps demo-login credentials in an EncryptedStorage, turning each UserCredentialsForDemoEmail
 * into a four-string list (email, password, current flag, login-type code) and back. saveEmail
 * replaces the whole item list with the one entry given, and leaves out the password unless
 * PersistentSettings says passwords are stored. Lookups scan that list by email. keyFor returns
 * the same fixed key whatever value it receives.
 */
package zenralio.shared.persistent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import login.UserCredentialsForDemoEmail;

public class DemoUsersStorage extends EncryptedStorage{
	public DemoUsersStorage() {
		super("");
	}

	@Override
	public List encode(Object item) {
		return encodeEmail((UserCredentialsForDemoEmail) item);
	}

	@Override
	public String keyFor(String val) {
		return "DemoUsersStorage";
	}

	/**
	 * Reads positions 0 to 3 only when present. For example, ["a@b", "pw"] gives email a@b,
	 * password pw, current false (a null flag counts as false) and whatever findByCode returns for
	 * a null code. The third constructor argument is always null.
	 */
	@Override
	public UserCredentialsForDemoEmail decode(List items) {
		int rememberSize=items.size();
		String current = null;
		if(rememberSize>2 ) {
			current = (String) items.get(2);
		}
		String loginType = null;
		if(rememberSize>3) {
			loginType = (String) items.get(3);
		}
		return new UserCredentialsForDemoEmail(
				rememberSize>0?(String) items.get(0):null,
				rememberSize>1?(String) items.get(1):null,
				null,
				current != null && Boolean.parseBoolean(current), UserCredentialsForDemoEmail.UserEmailLoginType.findByCode(loginType)
		);
	}

	/**
	 * Calls code() on the login type, so the credentials must carry a non-null login type. Returns
	 * a mutable ArrayList.
	 */
	public List encodeEmail(UserCredentialsForDemoEmail demoEmail) {
		final String[] array = {demoEmail.getEmail(), demoEmail.getPassword(), Boolean.toString(demoEmail.isCurrent()), demoEmail.getLoginType().code()};
		return new ArrayList(Arrays.asList(array));
	}

	public boolean saveEmail(UserCredentialsForDemoEmail creds) {
		if(creds==null){
			return false;
		}
		final List items = getItems();
		// Clearing first keeps at most one saved entry. The method returns false only for null
		// credentials.
		items.clear();

		UserCredentialsForDemoEmail itemToSave=creds;
		// Saves a copy without the password instead of creds itself, so the password never reaches
		// the list when storing is off.
		if(!PersistentSettings.instance.isStorePassword()){
			itemToSave = new UserCredentialsForDemoEmail(creds.getEmail(), null, null, creds.isCurrent(), creds.getLoginType());
		}
		items.add(itemToSave);
		return true;
	}

	/**
	 * The first entry whose email matches exactly, case included, gives the result. Returns null
	 * for a null email, for no match, and for an entry saved without its password.
	 */
	public String getPasswordForEmail(String email) {
		final List items = getItems();
		for (Object o : items) {
			UserCredentialsForDemoEmail item = (UserCredentialsForDemoEmail) o;
			if(email!=null && email.equals(item.getEmail())) {
				return item.getPassword();
			}
		}
		return null;
	}

	public List getEmails(){
		return getItems();
	}

	public void setEmails(List items) {
		setItems(items);
	}

	public List getAll() {
		return getItems();
	}

	/** Drops the entries with the given email; true when one was dropped. Only the in-memory list changes. */
	public boolean removeEmail(UserCredentialsForDemoEmail creds) {
		if (creds == null) {
			return false;
		}
		boolean removed = false;
		final List items = getItems();
		// Loops over a copy so entries can be removed from items during the walk.
		for (Object o : new ArrayList(items)) {
			UserCredentialsForDemoEmail item = (UserCredentialsForDemoEmail) o;
			if (item.getEmail() != null && item.getEmail().equals(creds.getEmail())) {
				removed |= items.remove(o);
			}
		}
		return removed;
	}

}
