/*
 * Holds an HMAC key and value as raw bytes. Parse fills them from base64 XML attributes, and
 * Serialize writes them back as attributes of a dataIntegrity element.
 */
package crypto;

import text.collation.Base64Codec;

import xml.XmlReader;
import xml.XmlReadException;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class DataIntegrity {


    public byte[] m_HMacKey;
    public byte[] m_HmacValue;

    /**
     * Each attribute is cast to Attribute4Encrypt, and only the two HMAC cases are stored. The
     * decoded base64 comes from reader.getText().
     */
    public void Parse(XmlReader<?, ?> reader)
            throws XmlReadException {
        for (Object item : reader.attributes()) {
            EncryptionInfo.Attribute4Encrypt attr = (EncryptionInfo.Attribute4Encrypt) item;
            switch (attr) {
                case encryptedHmacKey:
                    m_HMacKey = Base64Codec.FromBase64String(reader.getText());
                    break;
                case encryptedHmacValue:
                    m_HmacValue = Base64Codec.FromBase64String(reader.getText());
                    break;
            }
        }
    }

    public void Serialize(XMLStreamWriter writer)
            throws XMLStreamException {
        writer.writeStartElement("dataIntegrity");
        writer.writeAttribute("encryptedHmacKey", Base64Codec.base64Encode(m_HMacKey));
        writer.writeAttribute("encryptedHmacValue", Base64Codec.base64Encode(m_HmacValue));
        writer.writeEndElement();
    }
}
