/*
 * French localisation strings: the constructor binds the superclass to Locale.FRENCH, then fills
 * the inherited _hmp map with the same nine message keys that Strings_en uses, so a lookup by key
 * finds a text in either language.
 */
package eu.gardano.cipher;

import eu.gardano.jmp.text.AbstractStrings;

import java.util.Locale;

//////////////////////////////////////////////////////////////////////////////////////
/// \file Strings_fr.java
///////////////////////////////////////////////////////////////////////////
/// Chaines de localisation.
///////////////////////////////////////////////////////////////////////////////////////
public class Strings_fr extends AbstractStrings
{

  public Strings_fr()
  {
    super(Locale.FRENCH);
    // The dictionary is filled in the constructor, so it is complete as soon as the object is
    // built.
    fillDictionary();
  }

  /**
   * Being final, no subclass can replace this method while the constructor is still running.
   */
  public final void fillDictionary()
  {
/***********************************************************************************************************************
 * Insertion dans la Hashmap 
***********************************************************************************************************************/
    _hmp.put("CertificateRevoked",         "Le certificat est révoqué par la CRL: %s");
    // Each %s here takes exactly one format argument.
    _hmp.put("CertPathBuildingError",      "Echec de la construction de la chaîne de certification : %s");
    _hmp.put("CertVerifError",             "Erreur lors de la vérfication du certificat : %s");
    _hmp.put("CertVerifFailure",           "Impossible de vérifier le certificat: %s");
    _hmp.put("Copyright",                  "CipherLib library version %s, (c) Lumenfield Software 2014-2016");
    _hmp.put("CrlLoadingFailure",          "Echec du chargement de la CRL depuis : %s");
    // SelfSigned and VersionDetail contain no %s, so they are used without arguments.
    _hmp.put("SelfSigned",                 "Certificat auto-signé.");
    _hmp.put("ShortVersion",               "CipherLib version %s");
    _hmp.put("VersionDetail",             "Infrastructure logicielle de chiffrement et d'emploi des certificats. Librairie conçue et réalisée par Lumenfield Software.");
  }//!Fin de fillDictionary
  
}
//!Fin de Strings_fr
