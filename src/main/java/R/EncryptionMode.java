package R;

/**
 * How a book is encrypted when it is written with a password; AUTO lets the file type choose.
 */
public enum EncryptionMode {
	/**
	 * The only constant, so every mode passed in is AUTO.
	 */
	AUTO
}
