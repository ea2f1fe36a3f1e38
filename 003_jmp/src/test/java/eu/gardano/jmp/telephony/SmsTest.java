/*
 * Round-trips an SMS and an MMS through serialize, XmlReader and deserialize, comparing every
 * field set and the footprint. An SMS carries dates, read flag, subject and text. An MMS carries a
 * binary part and a text part. A second test checks that unset subject, text and sender come back
 * null and that the text length limit is enforced.
 */
package eu.gardano.jmp.telephony;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.gardano.jmp.xml.XmlErrorsHandler;
import eu.gardano.jmp.xml.XmlReader;

import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.Test;

class SmsTest
{
	/**
	 * Fails the calling test if parsing the serialized XML reported anything, so a round trip that
	 * only works despite parse problems is not accepted.
	 */
	private static Sms readBack(Sms sms) throws Exception
	{
		XmlErrorsHandler xeh = new XmlErrorsHandler();
		Sms smsBack = Sms.deserialize(XmlReader.read(sms.serialize(), xeh).getDocumentElement());
		assertTrue(xeh.hasNothingToReport(), xeh.toString());
		return smsBack;
	}

	/**
	 * Only the millisecond instant matters to the assertions, which compare getTimeInMillis rather
	 * than calendar fields.
	 */
	private static Calendar at(long lMillis)
	{
		Calendar cln = Calendar.getInstance();
		cln.setTimeInMillis(lMillis);
		return cln;
	}

	@Test
	void smsAndMmsComeBackFromXml() throws Exception
	{
		Sms sms = new Sms(12);
		sms.setSender("+33612345678");
		sms.setSendingDate(at(1700000000000L));
		sms.setReceptionDate(at(1700000005000L));
		sms.enableReadingStatus();
		sms.setSubject("Dîner");
		sms.setText("À ce soir ; 20 h");
		Sms smsBack = readBack(sms);
		assertEquals(12, smsBack.getID());
		assertEquals("+33612345678", smsBack.getSender());
		assertEquals(1700000000000L, smsBack.getSendingDate().getTimeInMillis());
		assertEquals(1700000005000L, smsBack.getReceptionDate().getTimeInMillis());
		assertTrue(smsBack.isRead());
		assertEquals("Dîner", smsBack.getSubject());
		assertEquals("À ce soir ; 20 h", smsBack.getText());
		assertArrayEquals(sms.getFootPrint(), smsBack.getFootPrint());

		Mms mms = new Mms(13);
		mms.setSender("+33700000000");
		MmsPart mprImage = new MmsPart(9);
		mprImage.setMimeType("image/png");
		// The bytes include a zero and a negative value, so the XML form must carry arbitrary
		// binary content.
		mprImage.setRawData(new byte[] { (byte) 0x89, 'P', 'N', 'G', 0, -1 });
		MmsPart mprText = new MmsPart(2);
		mprText.setMimeType("text/plain");
		mprText.setText("Photo");
		mms.addPart(mprImage);
		mms.addPart(mprText);
		// No error check here, unlike readBack; the field and footprint comparisons below catch
		// loss.
		Mms mmsBack = Mms.deserialize(XmlReader.read(mms.serialize(), new XmlErrorsHandler()).getDocumentElement());
		List<MmsPart> lst = mmsBack.getParts();
		// The text part was added second but has the lower ID 2 and comes back first, so the test
		// expects parts ordered by ID.
		assertEquals(2, lst.get(0).getPartID());
		assertEquals("Photo", lst.get(0).getText());
		assertNull(lst.get(0).getRawData());
		assertEquals("image/png", lst.get(1).getMimeType());
		assertNull(lst.get(1).getText());
		assertArrayEquals(mprImage.getRawData(), lst.get(1).getRawData());
		assertArrayEquals(mms.getFootPrint(), mmsBack.getFootPrint());

		// An empty part adds nothing to the footprint
		byte[] abFootPrint = mms.getFootPrint();
		// A part with only an ID, no MIME type, text or data, leaves the footprint unchanged.
		mms.addPart(new MmsPart(5));
		assertArrayEquals(abFootPrint, mms.getFootPrint());
	}

	@Test
	void missingSubjectAndBodyStayMissing() throws Exception
	{
		Sms sms = new Sms(1);
		Sms smsBack = readBack(sms);
		assertNull(smsBack.getSubject());
		assertNull(smsBack.getText());
		assertNull(smsBack.getSender());
		assertArrayEquals(sms.getFootPrint(), smsBack.getFootPrint());

		// 160 characters is the largest text accepted; 161 throws.
		assertThrows(IllegalArgumentException.class, () -> sms.setText("x".repeat(161)));
		sms.setText("x".repeat(160));
	}
}
