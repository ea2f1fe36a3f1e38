package eu.gardano.jmp.logger;

import eu.gardano.jmp.text.Translater;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.util.Calendar;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

/**
 * Enregistreur de traces base sur la bibliotheque Jmp.
 * Cet enregistreur est 'singleton' et se limite à l'écriture dans un fichier local à l'application.
 * La rotation des fichiers est automatique.
 * En plus, les traces de niveau Error sont affichées en erreur standard.
 * Le terme 'Tee' provient de la commande du même nom, ce qui permet à la fois d'écrire dans le fichier et dans la sortie standard
 * si le mode tee est actif.
 */
public class TeeFileLogger extends AbstractLogger
{
    
    /**
     * Vrai si on doit enregistrer les traces de la même manière dans le fichier, dans la sortie standard et les erreurs std.
     */
    private boolean _fTee;
    
    /**
     * Fichier où enregistrer les traces.
     */
    private final File _fil;
    
    /**
     * Vrai si on doit enregistrer les détails si / si présents, sur la console.
     */
    private boolean _fDetailedOnConsole;
    
    /**
     * Constructeur.
     * @param loc Locale à utiliser pour la traduction de certains mots-clefs.
     * @param fTee Vrai si on doit afficher les traces (lien appel système) en même temps que l'écriture dans le fichier.
     * @param fil Fichier tampon d'enregistrement des traces.
     * @param iRotate Rotation de trace. Si négatif, on détruit à l'ouverture. Si positif ou null, ajoute à la suite du fichier,
     * et effectue une rotation automatique en archivant l'ancien log gzippé si Trace plus vieux que XX jours.
     * @throws java.io.IOException Si impossible (permissions/chemin/disque?).
     */
    public TeeFileLogger(Locale loc, boolean fTee, File fil, int iRotate) throws IOException
    {
        // Console details are off unless the five-argument constructor asks for them.
        this(loc, fTee, fil, iRotate, false);
    }
    
    /**
     * Constructeur.
     * @param loc Locale à utiliser pour la traduction de certains mots-clefs.
     * @param fTee Vrai si on doit afficher les traces (lien appel système) en même temps que l'écriture dans le fichier.
     * @param fil Fichier tampon d'enregistrement des traces.
     * @param iRotate Rotation de trace. Si négatif, on détruit à l'ouverture. Si positif ou null, ajoute à la suite du fichier,
     * et effectue une rotation automatique en archivant l'ancien log gzippé si Trace plus vieux que XX jours.
     * @param fDetails Affiche les détails si / si présents, sur la console.
     * @throws java.io.IOException Si impossible (permissions/chemin/disque?).
     */
    public TeeFileLogger(Locale loc, boolean fTee, File fil, int iRotate, boolean fDetails) throws IOException
    {
        // The parent accepts a null locale, but this class requires one and throws right after the
        // parent constructor has run.
        super(loc);
        if ((loc == null) || (fil == null)) {
            throw new java.lang.NullPointerException();
        }
        
        // Traductions.
        _trn = Translater.getInstance(loc);
        // The formatter is rebuilt so it uses the translater of the locale given here, not the one
        // chosen by the parent.
        _tfr = new TraceFormatter(_trn);
        _fTee = fTee;
        
        // Ouvrir le fichier.
        _fil = fil;
        // A negative iRotate deletes the old file so logging starts empty. The result of delete()
        // is not checked.
        if (iRotate < 0) {
            if (fil.exists()) {
                fil.delete();
            }
        }
        
        // Si rotation des fichiers, vérifier que la trace n'est pas trop vieille, et si c'est le cas, l'archiver
        // sous la forme XXXXX.YYY.gz avec YYY le numero de trace archivée.
        if (iRotate > 0) {
            // Zero neither deletes nor rotates, so the file keeps growing.
            logRotate(fil, iRotate);
        }
        
        // Niveau de filtrage par défaut des traces (Warning).
        _tsvFilterLevel = TraceSeverity.Warning;
        
        // Afficher les détails sur la console ?
        _fDetailedOnConsole = fDetails;
    }
    
    /**
     * Réalise un archivage automatique des logs après XX jours.
     * @param fil Fichier à ajouter des entrées.
     * @param iRotate Rotation de trace. Si positif ou null, ajoute à la suite du fichier,
     * et effectue une rotation automatique en archivant l'ancien log gzippé si Trace plus vieux que XX jours.
     * @throws IOException Si erreur disque.
     */
    private void logRotate(File fil, int iRotate) throws IOException
    {
        // Si fichier inexistant, on ne fait rien.
        if (!fil.exists()) {
            // With no existing file there is nothing to archive. The first write creates the file.
            return;
        }
        
        // Date de création du fichier.
        BasicFileAttributes bfa = Files.readAttributes(fil.toPath(), BasicFileAttributes.class);
        // Age is measured from creation time, not last modification, so appending does not
        // postpone rotation.
        FileTime ftm = bfa.creationTime();
        // Days are converted with long arithmetic (24L) so large iRotate values cannot overflow
        // int. For example, 7 days is 7 * 86,400,000 = 604,800,000 ms.
        long lFileTime = ftm.toMillis();
        
        // Comparer avec l'heure actuelle.
        if (Calendar.getInstance().getTimeInMillis() > lFileTime + iRotate * 24L * 3600 * 1000) {
            
            // Trouver le numéro de log le plus haut dans le répertoire du fichier.
            int iCount = 0;
            // The absolute path guarantees a parent even for a bare relative name. listFiles may
            // still return null, which is skipped below.
            File filDirectory = fil.getAbsoluteFile().getParentFile();
            // Every .gz file in the directory is scanned, not only archives of this log, so
            // another log's higher number also raises the counter.
            File[] afil = (filDirectory == null) ? null : filDirectory.listFiles(new GzipFilter());
            if (afil != null) {
                for (File filList : afil) {
                    
                    // Supprimer l'extension si existe (.gz).
                    String sFile = filList.getName();
                    // Strips the three-character ".gz" that GzipFilter guarantees is present.
                    sFile = sFile.substring(0, sFile.length() - 3);
                    
                    // Récupérer le suffixe numérique par le point.
                    int i = sFile.lastIndexOf(".");
                    // For example, "app.log.4.gz" becomes "app.log.4" and then "4". A final
                    // segment that is not a number is ignored by the catch.
                    if (i != -1) {
                        String s = sFile.substring(i + 1);
                        try {
                            i = Integer.parseInt(s);
                            if (i > iCount) {
                                iCount = i;
                            }
                        } catch (NumberFormatException e) {
                            // On ignore.
                        }
                    }
                }
            }
            
            // Construire le nom de fichier GZIPé.
            iCount++;
            // If the highest number found for "logs/app.log" is 4, the archive becomes
            // "logs/app.log.5.gz".
            String sGzFile = String.format("%s.%d.gz", fil.toString(), iCount);
            
            // Ouvrir les flux.
            FileInputStream fis = new FileInputStream(fil);
            FileOutputStream fos = new FileOutputStream(sGzFile);
            GZIPOutputStream gos = new GZIPOutputStream(fos);
            byte[] ab = new byte[512];
            boolean fEnd = false;
            int i;
            // The loop ends only on -1. A read returning 0 bytes simply loops again.
            while (!fEnd) {
                i = fis.read(ab);
                if (i > 0) {
                    gos.write(ab, 0, i);
                }
                fEnd = (i == -1);
            }
            
            // Fermer les flux.
            gos.close();
            // gos.close() writes the gzip trailer and closes fos as well. Both streams must be
            // closed before the source file is deleted.
            fis.close();
            
            // Supprimer l'ancien fichier de log.
            Files.delete(fil.toPath());
        }
    }
    
    /**
     * Vrai si on doit enregistrer les détails si / si présents, sur la console.
     * @return Vrai ou faux (par défaut, faux).
     */
    public boolean isDetailedOnConsole() {
        return _fDetailedOnConsole;
    }
    
    /**
     * Définit l'affichage des détails sur la console.
     */
    public void enableDetailsOnConsole() {
        _fDetailedOnConsole = true;
    }
    
    /**
     * Désactive l'affichage des détails sur la console.
     */
    public void disableDetailsOnConsole() {
        _fDetailedOnConsole = false;
    }
    
    /**
     * Formatteur des traces pour l'écriture dans le fichier. Par défaut, même formatage que pour
     * l'affichage déporté vers la console.
     * @param tfr ITraceFormatter.
     */
    @Override
    public void setTraceFormatter(ITraceFormatter tfr)
    {
        if (tfr == null) {
            // Same rule as the parent: a null formatter is refused.
            throw new NullPointerException();
        }
        _tfr = tfr;
    }
    
    /**
     * On définit le nouveau niveau de filtrage des traces. Par défaut, WARNING.
     * @param tsv TraceSeverity, ne doit pas être NULL.
     */
    @Override
    public void setTraceFilterLevel(TraceSeverity tsv)
    {
        if (tsv == null) {
            throw new NullPointerException();
        }
        _tsvFilterLevel = tsv;
    }
    
    /**
     * Vrai si on doit faire un tee vers la console.
     * @return Boolean.
     */
    public boolean isTeeEnabled() {
        return _fTee;
    }
    
    /**
     * Redirection des traces vers la console.
     */
    public void enableTee() {
        _fTee = true;
    }
    
    /**
     * Redirection des traces vers la console annulée.
     */
    public void disableTee() {
        _fTee = false;
    }
    
    /**
     * Ecriture d'une trace.
     * @param trc Trace.
     * La trace n'est pas enregistrée si le niveau de sévérité de la trace est plus bas que le niveau de filtrage des
     * traces.
     */
    @Override
    public synchronized void writeTrace(Trace trc)
    {
        // Rien si pas de trace.
        if (trc == null) {
            // A null trace is ignored silently.
            return;
        }
        
        // Pas d'enregistrement si sévérité de trace trop basse.
        if (trc.getSeverity().getCode() > _tsvFilterLevel.getCode()) {
            // Lower codes are more severe. With the filter at Warning (1), Error 0 and Warning 1
            // pass, while Info 2 and Debug 3 are dropped.
            return;
        }
        
        // Enregistrer la trace avec mode Tee.
        String s = String.format("%s\n", _tfr.formatTrace(trc));
        Charset chs = Charset.forName("UTF8");
        // Ouvrir le fichier et atteindre la fin du fichier pour écriture.
        try (RandomAccessFile raf = new RandomAccessFile(_fil, "rw")) {
            // The file is opened and closed on every trace, write errors included. Seeking to its
            // length appends, and "rw" creates the file if it is missing.
            raf.seek(raf.length());
        
            // Convertir le texte et l'enregistrer.
            byte[] ab = s.getBytes(chs);
            // UTF-8 is written whatever the platform charset is.
            raf.write(ab);
            
            // Détails (texto uniquement).
            if (trc.getDetails() != null) {
                // Details such as a stack trace always go to the file when present, whatever
                // _fDetailedOnConsole says.
                ab = String.format("%s\n", trc.getDetails()).getBytes(chs);
                raf.write(ab);
            }
        } catch (IOException e) {
            // On ignore les erreurs d'écriture.
        }
        
        // Mode Tee.
        if (_fTee) {
            // Only Error goes to the standard error stream. Every other severity goes to standard
            // output.
            if (trc.getSeverity() == TraceSeverity.Error) {
                System.err.print(s);
                if ((_fDetailedOnConsole) && (trc.getDetails() != null) && !trc.getDetails().isEmpty()) {
                    s = trc.getDetails();
                    // Continuation lines are indented eight spaces so they line up under the
                    // eight-character "    --> " prefix.
                    s = s.replaceAll("\n", "\n        ");
                    if ((s != null) && !s.isEmpty()) {
                        System.err.println(String.format("    --> %s", s));
                    }
                }
            } else {
                System.out.print(s);
                if ((_fDetailedOnConsole) && (trc.getDetails() != null) && !trc.getDetails().isEmpty()) {
                    s = trc.getDetails();
                    s = s.replaceAll("\n", "\n        ");
                    if ((s != null) && !s.isEmpty()) {
                        System.out.println(String.format("    --> %s", s));
                    }
                }
            }
        }
        
    }
    
    /**
     * Ecriture d'un titre (utilisé au lancement de l'application).
     * On n'applique pas le filtrage des traces, et ce message apparait en mode 'Administrative'.
     * @param sTitle Titre à inscrire.
     */
    @Override
    public synchronized void stampTitle(String sTitle)
    {
        // Si pas de fichier.
        if ((_fil == null) || (sTitle == null)) {
            // The title is required, because its length sizes the box.
            throw new NullPointerException();
        }
        
        // Tout écrire même si filtre différent.
        TraceSeverity tsv = _tsvFilterLevel;
        // The filter is lifted to Debug so the Info lines below are written, then restored
        // afterwards. writeTrace locks the same monitor, so other threads cannot write in between.
        _tsvFilterLevel = TraceSeverity.Debug;
        
        // Construire l'encadré.
        String sLine = "";
        // Same box rule as elsewhere: the number of dashes is the title length plus 2.
        while (sLine.length() < sTitle.length() + 2) {
            sLine += "-";
        }
        sLine = String.format("+%s+", sLine);
        
        // Ecrire l'encadré de titre.
        info("", TraceContext.Administrative);
        // The box lines are written as Info traces in the Administrative context, each with its
        // own timestamp prefix.
        info(sLine, TraceContext.Administrative);
        info(String.format("| %s |", sTitle), TraceContext.Administrative);
        info(sLine, TraceContext.Administrative);
        info("(c) Sample Works 2016", TraceContext.Administrative);
        
        // Restaurer le niveau de filtre.
        _tsvFilterLevel = tsv;
    }
    
    /**
     * Instanciation de la classe unique de TeeFileLogger si pas déjà chargé.
     * Charge l'objet pour qu'il soit utilisé avec 'getInstance', à partir de partout.
     * @param loc Locale à utiliser pour la traduction de certains mots-clefs.
     * @param fTee Vrai si on doit afficher les traces (lien appel système) en même temps que l'écriture dans le fichier.
     * @param fil Fichier tampon d'enregistrement des traces.
     * @param iRotate Rotation de trace. Si négatif, on détruit à l'ouverture. Si positif ou null, ajoute à la suite du fichier,
     * et effectue une rotation automatique en archivant l'ancien log gzippé si Trace plus vieux que XX jours.
     * @return Instance de TeeFileLogger.
     * @throws java.io.IOException Si impossible (permissions/chemin/disque?).
     */
    public static TeeFileLogger loadInstance(Locale loc, boolean fTee, File fil, int iRotate) throws IOException
    {
        // A second load throws instead of replacing the instance. _tfl is shared with every
        // AbstractLogger subclass.
        if (_tfl != null) {
            throw new java.lang.IllegalStateException();
        }
        _tfl = new TeeFileLogger(loc, fTee, fil, iRotate);
        // The four-argument constructor is used, so console details start disabled.
        return (TeeFileLogger)_tfl;
    }
    
    /**
     * Retourne l'instance unique de la classe TeeFileLogger. Il faut auparavant l'instancier avec 'loadInstance'.
     * @return Instance de TeeFileLogger.
     */
    public static TeeFileLogger getInstance()
    {
        if (_tfl == null) {
            throw new java.lang.IllegalStateException();
        }
        // The cast throws ClassCastException if the singleton was loaded by a different
        // AbstractLogger subclass.
        return (TeeFileLogger)_tfl;
    }
    
}
