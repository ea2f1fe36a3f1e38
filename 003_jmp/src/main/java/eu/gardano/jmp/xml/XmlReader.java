/*
 * Builds a DOM Document from an XML file or string, optionally validating it against a W3C XML
 * Schema passed as text. Each read first clears the caller's XmlErrorsHandler and registers it on
 * the DocumentBuilder, so afterwards it holds only that call's problems. Because the handler
 * records rather than throws, a returned Document may still have failed validation, and callers
 * must check the handler.
 */
package eu.gardano.jmp.xml;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlReader
{
	/**
	 * Lit un fichier XML en le validant selon le schema fourni.
	 */
	public static Document read(File filXml, String sXmlSchemaContent, XmlErrorsHandler xeh) throws IOException, SAXException, ParserConfigurationException
	{
		// Set to null once closed so the finally block closes it only on an early exit, e.g. when
		// newSchema or parse throws.
		StringReader srdSchema = null;

		try
		{
			xeh.clear();

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// This turns off DTD validation only; the schema set below still validates the
			// document.
			dbf.setValidating(false);
			// XSD validation resolves element names by namespace, so the parser must be namespace
			// aware.
			dbf.setNamespaceAware(true);
			disableExternalEntities(dbf);

			final javax.xml.validation.SchemaFactory sfc =
					javax.xml.validation.SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);

			srdSchema = new StringReader(sXmlSchemaContent);
			final javax.xml.transform.stream.StreamSource ssrSchema =
					new javax.xml.transform.stream.StreamSource(srdSchema);

			// Compiles the schema text; a malformed schema throws SAXException here, before the
			// XML is read.
			final javax.xml.validation.Schema sch = sfc.newSchema(ssrSchema);

			dbf.setSchema(sch);

			final DocumentBuilder dbl = dbf.newDocumentBuilder();

			dbl.setErrorHandler(xeh);

			// Validation problems reach xeh as they occur during this parse.
			final Document dom = dbl.parse(filXml);

			srdSchema.close();
			srdSchema = null;

			return dom;
		}
		finally
		{
			if (srdSchema != null)
			{
				srdSchema.close();
			}
		}
	}

	/**
	 * Lit un contenu XML en le validant selon le schema fourni.
	 */
	public static Document read(String sXmlContent, String sXmlSchemaContent, XmlErrorsHandler xeh)
																	throws IOException, SAXException, ParserConfigurationException
	{
		StringReader srdSchema = null;
		StringReader srdXml = null;

		try
		{
			xeh.clear();

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setValidating(false);
			dbf.setNamespaceAware(true);
			disableExternalEntities(dbf);

			final javax.xml.validation.SchemaFactory sfc =
					javax.xml.validation.SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);

			srdSchema = new StringReader(sXmlSchemaContent);
			final javax.xml.transform.stream.StreamSource ssrSchema =
					new javax.xml.transform.stream.StreamSource(srdSchema);

			final javax.xml.validation.Schema sch = sfc.newSchema(ssrSchema);

			dbf.setSchema(sch);

			final DocumentBuilder dbl = dbf.newDocumentBuilder();

			dbl.setErrorHandler(xeh);

			// Unlike the file overload, the XML is wrapped in an InputSource over an in-memory
			// reader.
			srdXml = new StringReader(sXmlContent);
			final InputSource isr = new InputSource(srdXml);
			final Document dom = dbl.parse(isr);

			srdSchema.close();
			srdSchema = null;

			srdXml.close();
			srdXml = null;

			return dom;
		}
		finally
		{
			if (srdSchema != null)
			{
				srdSchema.close();
			}

			if (srdXml != null)
			{
				srdXml.close();
			}
		}
	}

	/**
	 * Lis un document XML sans valider selon un document de schema.
	 */
	public static Document read(String sXmlContent, XmlErrorsHandler xeh) throws IOException, SAXException, ParserConfigurationException
	{
		StringReader srdXml = null;

		try
		{
			xeh.clear();

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// No schema is set and the factory keeps its defaults, so the handler sees parse
			// problems without any schema check.
			disableExternalEntities(dbf);

			final DocumentBuilder dbl = dbf.newDocumentBuilder();

			dbl.setErrorHandler(xeh);

			srdXml = new StringReader(sXmlContent);
			final InputSource isr = new InputSource(srdXml);
			final Document dom = dbl.parse(isr);

			srdXml.close();
			srdXml = null;

			return dom;
		}
		finally
		{
			if (srdXml != null)
			{
				srdXml.close();
			}
		}
	}

	//- Désactive les entités et DTD externes (les fonctions non supportées sont ignorées).
	private static void disableExternalEntities(DocumentBuilderFactory dbf)
	{
		// Switches off external general entities, external parameter entities and loading of
		// external DTDs.
		final String[] asFeatures = {
				"http://xml.org/sax/features/external-general-entities",
				"http://xml.org/sax/features/external-parameter-entities",
				"http://apache.org/xml/features/nonvalidating/load-external-dtd"
		};

		for (String sFeature : asFeatures)
		{
			// setFeature throws ParserConfigurationException when the implementation does not know
			// a feature; it is skipped so the remaining features are still tried.
			try
			{
				dbf.setFeature(sFeature, false);
			}
			catch (ParserConfigurationException pce)
			{
				//- Fonction non supportée par l'implémentation.
			}
		}
	}
}
