package eu.gardano.backthunderbird;

public class Constants
{
   public static String VERSION = "1.0.0";

   /**
    * Nom du fichier sommaire dans le répertoire d'archivage
    */
   public static String SUMMARY_NAME = ".thunderbird.csv";
}
