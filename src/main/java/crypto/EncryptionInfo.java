/*
 * Models an encryption-info stream in one of two layouts, chosen by the first 32-bit value. When
 * that value is 262148, everything after the flags is an XML description holding key data, data
 * integrity and key encryptors; for any other value it is a binary header followed by a verifier.
 * The reading constructor reads version and flags, then either buffers the rest of the stream for
 * the XML parser or hands the reader to EncryptionHeader and then EncryptionVerifier. Serialize
 * writes the same two integers and takes the same branch. The XML path fills KeyData,
 * DataIntegrity and KeyEncryptorInfo; the binary path uses m_header and m_verifier.
 */
package crypto;

import storage.StorageInputStream;
import io.RandomAccessOutput;

import xml.XmlNamespaces;
import xml.XmlReadException;
import xml.XmlReader;
import xml.XmlReaderFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

//加密内容
/**
 *  加密信息：版本号、标志位，版本为 XML 格式时随后是加密描述 XML，
 *  否则是二进制的头部和校验数据。
 */
public class EncryptionInfo {
    /**
     * These three are used only by the XML layout; the no-argument constructor creates empty
     * instances, while the reading constructor sets only those whose elements appear in the XML.
     */
    public KeyData m_dataEncryption;
    public KeyEncryptorInfo m_keyInfo;
    public DataIntegrity m_dataIntegrity;

    /**
     * Element names the XML reader yields while walking child elements; only values handled in a
     * switch have any effect.
     */
    public enum Element4Encrypt {
        // encryption
        keyData,
        dataIntegrity,
        keyEncryptors,

        //keyEncryptors
        keyEncryptor,

        p_encryptedKey
    }

    /**
     * Attribute names for the XML reader; KeyEncryptorInfo.ParseEncryptor reads the key-encryptor
     * ones, and the rest are left to the other parsers.
     */
    public enum Attribute4Encrypt {
        saltSize,
        blockSize,
        keyData,
        keyBits,
        hashSize,
        cipherAlgorithm,
        cipherChaining,
        hashAlgorithm,
        saltValue,
        encryptedHmacKey,
        encryptedHmacValue,
        spinCount,
        encryptedVerifierHashInput,
        encryptedVerifierHashValue,
        encryptedKeyValue,
        dataIntegrity
    }

    public int m_iFlags;
    // 标记这是一个xml文件还是二进制结构
    public int m_iVersionInfo;
    /**
     * Created eagerly, but read and written only when the version value is not 262148.
     */
    public EncryptionHeader m_header = new EncryptionHeader();
    public EncryptionVerifier m_verifier = new EncryptionVerifier();

    public EncryptionInfo() {
        m_keyInfo = new KeyEncryptorInfo();
        m_dataIntegrity = new DataIntegrity();
        m_dataEncryption = new KeyData();
    }

    /**
     * Expects the reader at the start of the stream: version first, then flags.
     */
    public EncryptionInfo(StorageInputStream reader) throws IOException {
        byte[] buf = new byte[4];

        m_iVersionInfo = BinaryIo.ReadInt32(reader, buf);
        m_iFlags = BinaryIo.ReadInt32(reader, buf);

        if (m_iVersionInfo == 262148) {
            ByteArrayOutputStream encryptionXmlStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;

            // Copies until read returns zero or less, so the whole rest of the stream counts as
            // XML with no length prefix.
            while ((len = reader.read(buffer, 0, buffer.length)) > 0) {
                encryptionXmlStream.write(buffer, 0, len);
            }

            try {
                parseEncryptionXml(encryptionXmlStream.toByteArray());
            } catch (XmlReadException e) {
                // A parse error is printed, not thrown, so construction still succeeds, and fields
                // for elements not yet reached stay null.
                e.printStackTrace();
            }
        } else {
            // The verifier reads to the end of the stream, so it must come after the header.
            m_header.Parse(reader);
            m_verifier.Parse(reader);
        }
    }


    /**
     * Each recognised top-level child replaces its field with a fresh instance. A repeated element
     * overwrites the earlier one, and unrecognised children are skipped.
     */
    private void parseEncryptionXml(byte[] encryptionXmlBytes) throws XmlReadException {
        ByteArrayInputStream reader = new ByteArrayInputStream(encryptionXmlBytes);
        XmlReaderFactory xmlReaderFactory = new XmlReaderFactory();
        XmlNamespaces myNamespaces = new XmlNamespaces("http://schemas.microsoft.com/office/2006/encryption");
        myNamespaces.add("p", "http://schemas.microsoft.com/office/2006/keyEncryptor/password");

        XmlReader<Element4Encrypt, Attribute4Encrypt> r = xmlReaderFactory.createXMLReader(myNamespaces,
                Element4Encrypt.class, Attribute4Encrypt.class, reader);
        for (Element4Encrypt elementRelationShip : r.childElements()) {

            switch (elementRelationShip) {
                case keyData:
                    m_dataEncryption = new KeyData();
                    m_dataEncryption.Parse(r);
                    break;
                case dataIntegrity:
                    m_dataIntegrity = new DataIntegrity();
                    m_dataIntegrity.Parse(r);
                    break;
                case keyEncryptors:
                    m_keyInfo = new KeyEncryptorInfo();
                    m_keyInfo.Parse(r);
                    break;
            }
        }
    }

    public void Serialize(RandomAccessOutput writer) throws IOException {
        BinaryIo.WriteInt32(writer, m_iVersionInfo);
        BinaryIo.WriteInt32(writer, m_iFlags);

        // Must match the constant the reading constructor tests, or a round trip would switch
        // layouts.
        if (m_iVersionInfo == 262148) {
            ByteArrayOutputStream result = null;
            byte[] encryptionXml;
            try {
                result = new ByteArrayOutputStream();
                XMLOutputFactory output = XMLOutputFactory.newInstance();
                // The XML is built in memory first so it can be written in one block after the two
                // integers.
                XMLStreamWriter xmlStreamWriter = output.createXMLStreamWriter(result, "UTF-8");
                xmlStreamWriter.writeStartDocument();
                xmlStreamWriter.writeStartElement("encryption");
                xmlStreamWriter.writeDefaultNamespace("http://schemas.microsoft.com/office/2006/encryption");
                xmlStreamWriter.writeNamespace("p",
                        "http://schemas.microsoft.com/office/2006/keyEncryptor/password");
                m_dataEncryption.Serialize(xmlStreamWriter);
                // Data integrity is optional here, but m_dataEncryption and m_keyInfo are used
                // without a check; any failure, a null among them, becomes an IOException through
                // the catch below.
                if (m_dataIntegrity != null)
                    m_dataIntegrity.Serialize(xmlStreamWriter);
                // The keyEncryptors wrapper is written here because KeyEncryptorInfo.Serialize
                // writes only the inner keyEncryptor element.
                xmlStreamWriter.writeStartElement("keyEncryptors");
                m_keyInfo.Serialize(xmlStreamWriter);
                xmlStreamWriter.writeEndElement();
                // Closes the still-open encryption element as well as ending the document.
                xmlStreamWriter.writeEndDocument();
                xmlStreamWriter.flush();
                encryptionXml = result.toByteArray();
                // No length is written before the XML, matching the reader, which takes all
                // remaining bytes.
                writer.write(encryptionXml, 0, encryptionXml.length);
            } catch (Throwable e) {
                // 序列化失败时抛出异常
                throw new IOException(e);
            }
        } else {
            // Same order as the reading constructor: header first, then verifier.
            m_header.Serialize(writer);
            m_verifier.Serialize(writer);
        }
    }

}
