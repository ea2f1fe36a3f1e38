/*
 * Builds a contact with names, two phone numbers, an e-mail and a named GPS point, then checks
 * that it survives a serialize/deserialize round trip. It also checks that isIdenticalTo notices a
 * single changed field, including a public/private flag flipped on one side, whichever contact is
 * compared. Finally it checks that a null address round-trips as null and that malformed addresses
 * are rejected.
 */
package eu.gardano.jmp.telephony;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ContactTest
{
	@Test
	void contactComesBackFromXml()
	{
		Contact cnt = new Contact(42L);
		cnt.setDisplayName("Jeanne Doé");
		cnt.setPrefix("Dr");
		cnt.setFirstName("Jeanne");
		cnt.setLastName("Doé");
		cnt.addPhoneNumber(false, "+33 1 23 45 67 89");
		cnt.addPhoneNumber(true, "+33 6 00 00 00 00");
		cnt.addEmail(true, "jane.doe@example.com");
		cnt.addGps(false, "Maison", new Coordinates(44.6888, -1.1));

		Contact cntBack = Contact.deserialize(cnt.serialize());
		assertTrue(cntBack.isIdenticalTo(cnt));
		assertEquals("Maison", cntBack.getGps(0).getFavoriteName());
		cntBack.setFirstName("Jean");
		assertFalse(cntBack.isIdenticalTo(cnt));

		// A private e-mail or GPS point differs from a public one, whichever is compared
		Contact cntOther = Contact.deserialize(cnt.serialize());
		cntOther.getEmail(0).setPublic();
		assertFalse(cntOther.isIdenticalTo(cnt));
		assertFalse(cnt.isIdenticalTo(cntOther));
		cntOther = Contact.deserialize(cnt.serialize());
		cntOther.getGps(0).setPrivate();
		assertFalse(cntOther.isIdenticalTo(cnt));
		assertFalse(cnt.isIdenticalTo(cntOther));

		// An e-mail without an address comes back without one
		cntOther.getEmail(0).setEmail(null);
		assertNull(Contact.deserialize(cntOther.serialize()).getEmail(0).getEmail());

		assertThrows(IllegalArgumentException.class, () -> cnt.addEmail(false, "jane.doe"));
		assertThrows(IllegalArgumentException.class, () -> cnt.addEmail(false, "jane@"));
		// Both rejected addresses leave the list untouched, so only the e-mail added at the start
		// remains.
		assertEquals(1, cnt.emailsCount());
	}
}
