package eu.gardano.backthunderbird;

public class Constants
{
   public static String VERSION = "1.0.0";

   /**
    * Program also writes this name out literally when loading or rebuilding the summary; keep the
    * two identical.
    */
   public static String SUMMARY_NAME = ".thunderbird.csv";
}
