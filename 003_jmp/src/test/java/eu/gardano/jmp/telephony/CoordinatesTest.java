/*
 * Checks that Coordinates wraps out-of-range values, prints degrees, minutes and seconds with
 * compass letters that follow the translator's locale, and parses such text back, rejecting a
 * latitude written with an east/west letter.
 */
package eu.gardano.jmp.telephony;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import eu.gardano.jmp.Strings_en;
import eu.gardano.jmp.Strings_fr;
import eu.gardano.jmp.text.Translater;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class CoordinatesTest
{
	@Test
	void coordinatesAreNormalisedFormattedAndParsed()
	{
		// Longitude -361.1 wraps by a full turn to -1.1; latitude -100 folds back past the pole to
		// -80, and longitude 190 becomes -170.
		Coordinates crd = new Coordinates(44.688888888, -361.1);
		assertEquals(-1.1, crd.getLongtitude(), 1e-9);
		assertEquals(-80.0, new Coordinates(-100.0, 0).getLatitude(), 1e-9);
		assertEquals(-170.0, new Coordinates(0, 190.0).getLongtitude(), 1e-9);

		Translater trn = Translater.getInstance(Locale.ENGLISH);
		trn.addBundle(new Strings_en().buildBundle());
		trn.addBundle(new Strings_fr().buildBundle());
		// 0.688888888 degrees is 41.333 minutes, so 41' and 20"; 0.1 degree is 6'.
		assertEquals("44°41'20\" N, 1°6'0\" W", crd.toString(trn));
		// The test expects this call to switch the locale of the instance trn already holds, so
		// west becomes "O".
		Translater.getInstance(Locale.FRENCH);
		assertEquals("44°41'20\" N, 1°6'0\" O", crd.toString(trn));

		assertEquals(44.688888888, Coordinates.parseToLatitude("N 44°41'20\""), 1e-6);
		assertEquals(-1.1, Coordinates.parseToLongitude("w 1°6'0\""), 1e-9);
		assertThrows(IllegalArgumentException.class, () -> Coordinates.parseToLatitude("E 44°41'20\""));
	}
}
