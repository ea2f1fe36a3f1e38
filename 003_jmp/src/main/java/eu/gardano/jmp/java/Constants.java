package eu.gardano.jmp.java;

/**
 * Version du package java.
 */
public class Constants
{
    /**
     * Version de l'application.
     */
    public static String VERSION = "1.1.6";
}
