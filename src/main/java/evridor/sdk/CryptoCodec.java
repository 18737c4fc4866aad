package evridor.sdk;

/**
 * Two-way byte array encryptor/decryptor whose password is set after
 * creation.
 */
public interface CryptoCodec
{

	/**
	 * Being two-way, decryptBytes should undo encryptBytes once the same password is set.
	 */
	byte[] encryptBytes(byte[] bytes);
	
	byte[] decryptBytes(byte[] bytes);
	
	String encode(byte [] bytes);
	
	byte[] wrapBytes(byte [] bytes);

	byte[] decodeFromString(String s);
	
	byte[] unwrapBytes(byte [] bytes);	

	/**
	 * Used to set password.
	 * @param password
	 */
	void setPassword(String password);
}
