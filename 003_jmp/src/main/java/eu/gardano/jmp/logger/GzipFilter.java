package eu.gardano.jmp.logger;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filtre qui permettra de lister tous les fichiers *.gz dans un répertoire.
 */
public class GzipFilter implements FilenameFilter
{
    /**
     * Retourne vrai si c'est un fichier gzippé.
     * @param filDirectory Répertoire (non utilisé).
     * @param sName Nom de fichier avec ou sans format.
     * @return Vrai si c'est un fichier gzippé, avec l'extension '.gz'.
     */
    @Override
    public boolean accept(File filDirectory, String sName)
    {
        // Récupérer l'extension s'il y a.
        int i = sName.lastIndexOf(".");
        // A name without a dot has no extension and is rejected.
        if (i == -1) {
            return false;
        }
        // The comparison ignores case and surrounding spaces, so "app.LOG.GZ" is accepted. The
        // directory argument is never read.
        String sExtension = sName.substring(i).trim().toLowerCase();
        return sExtension.equals(".gz");
    }
}
