package eu.gardano.cipher;

import eu.gardano.jmp.text.AbstractStrings;

import java.util.Locale;

//////////////////////////////////////////////////////////////////////////////////////
/// \file Strings_en.java
///////////////////////////////////////////////////////////////////////////
/// Chaines de localisation anglaises.
///////////////////////////////////////////////////////////////////////////////////////
public class Strings_en extends AbstractStrings
{

  public Strings_en()
  {
    super(Locale.ENGLISH);
    // Entries are filled in at construction, so a lookup right after creation already finds every
    // key.
    fillDictionary();
  }

  /**
   * Kept final because the constructor calls it, and an override would run before the subclass
   * finished initialising. Keys must match Strings_fr exactly, and each %s expects one format
   * argument.
   */
  public final void fillDictionary()
  {
/***********************************************************************************************************************
 * Insertion dans la Hashmap 
***********************************************************************************************************************/
    _hmp.put("CertificateRevoked",        "The certificate is revoked by CRL: %s");
    _hmp.put("CertPathBuildingError",     "Error building certification path: %s");
    _hmp.put("CertVerifError",	          "Error verifying the certificate: %s");
    _hmp.put("CertVerifFailure",          "Can not verify CRL for certificate: %s");
    _hmp.put("Copyright",                 "CipherLib library version %s, (c) Lumenfield Software 2014-2016");
    _hmp.put("CrlLoadingFailure",         "Can not download CRL from: %s");
    _hmp.put("SelfSigned",                "Self-signed certificate.");
    _hmp.put("ShortVersion",              "CipherLib version %s");
    _hmp.put("VersionDetail",             "Ciphering and certificates Java framework designed and build by Lumenfield Software.");
  }//!Fin de fillDictionary
  
}
//!Fin de Strings_en
