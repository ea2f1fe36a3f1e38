/*
 * Checks that XmlReader parses well-formed text and throws SAXException on malformed text. It also
 * checks validation against an inline XSD, and that the shared XmlErrorsHandler tells clean, error
 * and fatal-error outcomes apart.
 */
package eu.gardano.jmp.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.xml.sax.SAXException;

class XmlReaderTest
{
	private static final String XSD = "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
			+ "<xs:element name=\"note\"><xs:complexType><xs:sequence>"
			+ "<xs:element name=\"to\" type=\"xs:string\"/><xs:element name=\"count\" type=\"xs:int\"/>"
			+ "</xs:sequence></xs:complexType></xs:element></xs:schema>";

	@Test
	void documentsAreReadAndTheirErrorsRecorded() throws Exception
	{
		XmlErrorsHandler xeh = new XmlErrorsHandler();
		assertEquals("note", XmlReader.read("<note><to>Ana</to><count>3</count></note>", xeh).getDocumentElement().getTagName());
		assertTrue(xeh.hasNothingToReport());

		assertThrows(SAXException.class, () -> XmlReader.read("<note><to>Ana</note>", xeh));
		assertTrue(xeh.hasFatalError());

		// The test expects the handler to start clean on each read, as the earlier fatal error no
		// longer shows.
		XmlReader.read("<note><to>Ana</to><count>3</count></note>", XSD, xeh);
		assertTrue(xeh.hasNothingToReport());
		// "three" is not an xs:int, so a validation error is recorded but not a fatal one, and
		// read returns without throwing.
		XmlReader.read("<note><to>Ana</to><count>three</count></note>", XSD, xeh);
		assertTrue(xeh.hasError());
		assertFalse(xeh.hasFatalError());
	}
}
