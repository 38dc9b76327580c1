/*
 * Holds a workbook's file settings: code page, encryption, file type, read-only state and the
 * password and protection data used when opening or saving. It is built fresh for a workbook or
 * copied from another instance, and testSavePassword checks a candidate against the stored
 * save-password hash.
 */
package R;

import text.collation.TextBuffer;
import text.collation.TextConverter;
import text.collation.TextConverters;

public class FileOptions implements BookElement {
	Workbook group;
	int codePage;
	short encryption;
	short fileType;
	boolean readOnly;
	String openPassword;
	boolean savePassword;
	short savePasswordKey;
	String savePasswordUser;
	String reservedText;
	String savePasswordOwner;
	EncryptionMode encryptionMode;

	FileOptions(FileOptions fileOptions, boolean isNew) {
		this.group = fileOptions.group;
		this.codePage = fileOptions.codePage;
		this.encryption = fileOptions.encryption;
		this.fileType = fileOptions.fileType;
		this.readOnly = fileOptions.readOnly;
		// A new copy keeps only the format-level settings above and drops every password and
		// protection value, so it starts unprotected.
		if (isNew) {
			this.openPassword = null;
			this.savePassword = false;
			this.savePasswordKey = 0;
			this.savePasswordUser = null;
			this.savePasswordOwner = null;
			this.reservedText = null;
			this.encryptionMode = EncryptionMode.AUTO;
		} else {
			this.openPassword = fileOptions.openPassword;
			this.savePassword = fileOptions.savePassword;
			this.savePasswordKey = fileOptions.savePasswordKey;
			this.savePasswordUser = fileOptions.savePasswordUser;
			this.reservedText = fileOptions.reservedText;
			this.savePasswordOwner = fileOptions.savePasswordOwner;
			this.encryptionMode = fileOptions.encryptionMode;
		}
	}

	FileOptions(Workbook workbook) {
		this.group = workbook;
		this.codePage = 0;
		this.encryption = 0;
		this.fileType = 18;
		this.readOnly = false;
		// openPassword, reservedText and savePasswordOwner are not assigned here and stay null.
		this.savePassword = false;
		this.savePasswordKey = 0;
		this.savePasswordUser = null;
		this.encryptionMode = EncryptionMode.AUTO;
	}

	public final int getCodePage() {
		return this.codePage;
	}

	public final short getEncryption() {
		return this.encryption;
	}

	public short getFileType() {
		return this.fileType;
	}

	public String getOpenPassword() {
		return this.openPassword;
	}

	public String getSavePasswordUser() {
		return this.savePasswordUser;
	}

	public boolean testSavePassword(String password) {
		boolean success = false;
		// Key 0 means no save password is set, so any string, even null, passes.
		if ((this.savePasswordKey == 0)) {
			success = true;
		} else {
			TextConverter textConverter = TextConverters.getTextConverter(this.group.getGroup());
			TextBuffer textBuffer = new TextBuffer(password);
			// The buffer allows two bytes per char for the converter; password must not be null
			// here or length() throws.
			byte[] passwordBytes = new byte[2 * password.length()];
			int nbrBytes = textConverter.fromUnicode(passwordBytes, textBuffer, 0, textBuffer.m_nLength);
			int hash = XorObfuscation.encryptPassword(passwordBytes, nbrBytes, true);
			success = (hash == this.savePasswordKey);
		}
		return success;
	}

}
