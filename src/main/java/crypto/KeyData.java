package crypto;

import text.collation.Base64Codec;

import xml.XmlReadException;
import xml.XmlReader;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * The keyData element of the encryption XML (MS-OFFCRYPTO 2.3.4.10). Only its salt is kept: it
 * makes the initialization vectors of the package blocks and of the integrity values.
 */
public class KeyData {
    public byte[] m_saltValue;

    /**
     * Only saltValue is kept. saltSize is passed over here and rebuilt from the array length in
     * Serialize.
     */
    public void Parse(XmlReader<?, EncryptionInfo.Attribute4Encrypt> reader) throws XmlReadException {
        for (EncryptionInfo.Attribute4Encrypt attr : reader.attributes()) {
            if (attr == EncryptionInfo.Attribute4Encrypt.saltValue) {
                m_saltValue = Base64Codec.FromBase64String(reader.getText());
            }
        }
    }

    public void Serialize(XMLStreamWriter writer) throws XMLStreamException {
        writer.writeStartElement("keyData");
        // saltSize is taken from the salt bytes, so it always agrees with saltValue. m_saltValue
        // must be set before this call.
        writer.writeAttribute("saltSize", String.valueOf(m_saltValue.length));
        writer.writeAttribute("saltValue", Base64Codec.base64Encode(m_saltValue));
        writer.writeEndElement();
    }
}
