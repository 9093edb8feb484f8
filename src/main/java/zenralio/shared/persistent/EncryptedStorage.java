/*
 * Base for storages whose strings go through CryptoUtils: it supplies the encrypt and decrypt
 * methods the superclass declares and delegates both to CryptoUtils. Subclasses such as
 * TokenStorage and DemoUsersStorage override encode, decode and keyFor for their own records.
 */
package zenralio.shared.persistent;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import strings.StringUtils;

import utils.CryptoUtils;

public abstract class EncryptedStorage extends AbstractMarkerThree {


	public EncryptedStorage(String name) {
		super(name);
	}

	@Override
	public String decrypt(String val) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		return CryptoUtils.decrypt(val);
	}

	@Override
	public String encrypt(String val) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// Turns null into empty text before encrypting, so CryptoUtils never gets null, and null
		// and empty text are stored the same way.
		return CryptoUtils.encrypt(StringUtils.nullToEmpty(val));
	}

}
