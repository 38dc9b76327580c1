/*
 * Holds the password key-encryptor settings from the XML encryption description: cipher, chaining
 * and hash names, sizes, spin count, salt, and encrypted verifier and key bytes. Parse walks down
 * from keyEncryptors to keyEncryptor to p_encryptedKey through three nested methods; the innermost
 * copies each recognised attribute into a field and decodes the byte-valued ones from Base64.
 * Serialize does the reverse, writing a keyEncryptor element with a p:encryptedKey child, while
 * the caller writes the keyEncryptors wrapper around it. Numeric and string fields start from the
 * Default values; the byte arrays start null.
 */
package crypto;

import text.collation.Base64Codec;

import xml.XmlReadException;
import xml.XmlReader;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class KeyEncryptorInfo {

    /**
     * 使用aes加密数字加密方式
     */
    public String DefaultCipherAlgorithm = "AES";
    /**
     * 指定加密时使用的加密链接模式
     */
    public String DefaultCipherChaining = "ChainingModeCBC";
    /**
     * 指定密码哈希函数的默认算法名称
     */
    public String DefaultHashAlgorithm = "SHA1";
    /**
     * 默认哈希值大小
     */
    public int DefaultHashSize = 20;
    /**
     * 默认使用的密钥大小，单位为bit
     */
    public int DefaultKeyBits = 128;
    /**
     * 迭代次数
     */
    public int DefaultSpinCount = 100000;
    /**
     * 加密的数据分块时每块的大小
     */
    public int m_blockSize = 16;
    /**
     * Field initialisers run in textual order, so the Default fields are already set here;
     * changing a Default field later does not change these copies.
     */
    public String m_cipherAlgorithm = DefaultCipherAlgorithm;
    public String m_cipherChaining = DefaultCipherChaining;
    /**
     * 加密后的密钥值
     */
    public byte[] m_encryptedKeyValue;
    public String m_hashAlgorithm = DefaultHashAlgorithm;
    /**
     * 哈希值大小
     */
    public int m_hasSize = DefaultHashSize;
    /**
     * 密钥大小
     */
    public int m_keyBits = DefaultKeyBits;
    /**
     * 随机生成字节的数目
     */
    public int m_saltSize = 16;
    /**
     * 随机字节数组
     */
    public byte[] m_saltValue;

    /**
     * 迭代计算次数
     */
    public int m_spintCount = DefaultSpinCount;

    /**
     * Decoded from encryptedVerifierHashInput and encryptedVerifierHashValue and written back
     * under the same attribute names.
     */
    public byte[] m_verifierHashInput;
    public byte[] m_verifierHashValue;

    /**
     * Expects the reader at the keyEncryptors element; children other than keyEncryptor are
     * skipped.
     */
    public void Parse(XmlReader<EncryptionInfo.Element4Encrypt, EncryptionInfo.Attribute4Encrypt> xmlReader) throws XmlReadException {
        for (EncryptionInfo.Element4Encrypt elementRelationShip : xmlReader.childElements()) {
            switch (elementRelationShip) {
                case keyEncryptor:
                    ParseKeyEncryptor(xmlReader);
                    break;
            }
        }
    }

    /**
     * Every p_encryptedKey child writes into the same fields, so with several of them the last
     * one's attributes win.
     */
    public void ParseKeyEncryptor(XmlReader<EncryptionInfo.Element4Encrypt, EncryptionInfo.Attribute4Encrypt> xmlReader) throws XmlReadException {
        for (EncryptionInfo.Element4Encrypt elementRelationShip : xmlReader.childElements()) {
            switch (elementRelationShip) {
                case p_encryptedKey:
                    ParseEncryptor(xmlReader);
                    break;
            }
        }
    }

    /**
     * Attributes missing from the element leave their fields at defaults or earlier values, and
     * unrecognised attributes are ignored.
     */
    public void ParseEncryptor(XmlReader<EncryptionInfo.Element4Encrypt, EncryptionInfo.Attribute4Encrypt> xmlReader) throws XmlReadException {
        for (EncryptionInfo.Attribute4Encrypt attr : xmlReader.attributes()) {
            switch (attr) {
                case spinCount:
                    this.m_spintCount = xmlReader.getInt();
                    break;
                case saltSize:
                    this.m_saltSize = xmlReader.getInt();
                    break;
                case blockSize:
                    this.m_blockSize = xmlReader.getInt();
                    break;
                case keyBits:
                    this.m_keyBits = xmlReader.getInt();
                    break;
                case hashSize:
                    this.m_hasSize = xmlReader.getInt();
                    break;
                case cipherAlgorithm:
                    this.m_cipherAlgorithm = xmlReader.getText();
                    break;
                case cipherChaining:
                    this.m_cipherChaining = xmlReader.getText();
                    break;
                case hashAlgorithm:
                    this.m_hashAlgorithm = xmlReader.getText();
                    break;
                case saltValue:
                    // Byte-valued attributes are Base64 text in the XML and are decoded to raw
                    // bytes here; Serialize encodes them back.
                    this.m_saltValue = Base64Codec.FromBase64String(xmlReader.getText());
                    break;
                case encryptedVerifierHashInput:
                    this.m_verifierHashInput = Base64Codec.FromBase64String(xmlReader.getText());
                    break;
                case encryptedVerifierHashValue:
                    this.m_verifierHashValue = Base64Codec.FromBase64String(xmlReader.getText());
                    break;
                case encryptedKeyValue:
                    this.m_encryptedKeyValue = Base64Codec.FromBase64String(xmlReader.getText());
                    break;
            }
        }
    }

    public void Serialize(XMLStreamWriter writer) throws XMLStreamException {
        writer.writeStartElement("keyEncryptor");
        // The uri value is the same namespace the p prefix is bound to.
        writer.writeAttribute("uri", "http://schemas.microsoft.com/office/2006/keyEncryptor/password");
        // The p prefix is not declared here. The enclosing encryption element written by
        // EncryptionInfo declares it, so this output is only well formed inside that element.
        writer.writeStartElement("p", "encryptedKey",
                "http://schemas.microsoft.com/office/2006/keyEncryptor/password");
        // The attribute names match the Attribute4Encrypt names, so ParseEncryptor can read this
        // output back.
        writer.writeAttribute("spinCount", String.valueOf(m_spintCount));
        writer.writeAttribute("saltSize", String.valueOf(m_saltSize));
        writer.writeAttribute("blockSize", String.valueOf(m_blockSize));
        writer.writeAttribute("keyBits", String.valueOf(m_keyBits));
        writer.writeAttribute("hashSize", String.valueOf(m_hasSize));
        // String.valueOf turns a null string field into the text "null" rather than leaving the
        // attribute out.
        writer.writeAttribute("cipherAlgorithm", String.valueOf(m_cipherAlgorithm));
        writer.writeAttribute("cipherChaining", String.valueOf(m_cipherChaining));
        writer.writeAttribute("hashAlgorithm", String.valueOf(m_hashAlgorithm));
        // The arrays are Base64-encoded, mirroring the decoding in ParseEncryptor.
        writer.writeAttribute("saltValue", Base64Codec.base64Encode(m_saltValue));
        writer.writeAttribute("encryptedVerifierHashInput", Base64Codec.base64Encode(m_verifierHashInput));
        writer.writeAttribute("encryptedVerifierHashValue", Base64Codec.base64Encode(m_verifierHashValue));
        writer.writeAttribute("encryptedKeyValue", Base64Codec.base64Encode(m_encryptedKeyValue));
        // The first end closes p:encryptedKey and the second closes keyEncryptor.
        writer.writeEndElement();
        writer.writeEndElement();
    }
}
