package eu.gardano.jmp.net;

import eu.gardano.jmp.Strings_en;
import eu.gardano.jmp.Strings_fr;
import eu.gardano.jmp.logger.ILogger;
import eu.gardano.jmp.logger.TraceContext;
import eu.gardano.jmp.text.Converter;
import eu.gardano.jmp.text.Translater;
import eu.gardano.jmp.text.TranslaterBundle;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.net.ProtocolException;
import java.net.Socket;
import java.net.SocketException;
import java.security.cert.Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Server-side thread for one client connection. It reads the client certificate name, loads and
 * checks that certificate, and sends a session secret key. It then passes each received message to
 * the command executor until the executor asks to stop.
 */
public class DialogTask extends
	Thread
{
	private Socket _sck;
	private Channel _chn;

	private long _lID;

	private Certificate _crtClient;
	// ---------------------------------------------------------------------------+
	private final AtomicBoolean	_ablEndOfloop;
	private final ILogger 		_log;
	private final HashMap<Long,		DialogTask> _hmpDialogs;
	private final Translater _trn;
	private final RSAPrivateKey _pvkServer;
	private final ICommandExecutor _cex;
	private final ICertificateController _ccn;
	// ---------------------------------------------------------------------------+
	/**
	 * Récupération des informations nécessaires au dialogue.
	 * @param sck Socket lié au dialogue avec le client.
	 * @param lID Numéro du dialogue courant.
	 * @param hmpDialogs Table d'association Id - Thread de dialogue.
	 * @param pvkServer Clé privée du serveur.
	 * @param ccn Controlleur d'accès aux certificats clients.
	 * @param cex Gestionnaire de commandes.
	 * @param log Moteur de journalisation.
	 * @param trn Outil de traduction des messages textes.
	 * @throws IOException
	 */
	public DialogTask(
		Translater					trn,
		ILogger 					log,
		Socket 						sck,
		long 						lID,
		HashMap<Long,DialogTask>	hmpDialogs,
		ICommandExecutor			cex,
		RSAPrivateKey				pvkServer,
		ICertificateController		ccn) throws IOException
	{
		super();
		// Only the dialog table may be null; every other dependency is required.
		if ((trn == null) ||
			(sck == null) ||
			(log == null) ||
			(pvkServer == null) ||
			(cex == null) ||
			(ccn == null))
			throw new NullPointerException();
		_trn = trn;
		TranslaterBundle tbn = (new Strings_fr()).buildBundle();
		_trn.addBundle(tbn);
		tbn = (new Strings_en()).buildBundle();
		_trn.addBundle(tbn);
		_log = log;
		_cex = cex;
		_pvkServer = pvkServer;
		_hmpDialogs = hmpDialogs;
		// An id already in the table is rejected before anything is registered, so an existing
		// dialog is never overwritten.
		if ((_hmpDialogs != null) &&
			(hmpDialogs.containsKey(lID)))
			throw new IllegalArgumentException();
		_sck = sck;
		_lID = lID;
		_ccn = ccn;

		// If opening the channel throws IOException, the task is never added to the table.
		_chn = new Channel(_sck);

		// Stays true until authentication completes, so the dialog reads as ended before the
		// command loop starts.
		_ablEndOfloop = new AtomicBoolean(true);

		// Registration happens in the constructor, so the table already holds the task before
		// start() is called.
		subscribeDialog(lID);
	}
	/**
	 * Récupération des informations nécessaires au dialogue.
	 * @param sck Socket lié au dialogue avec le client.
	 * @param lID Numéro du dialogue courant.
	 * @param hmpDialogs Table d'association Id - Thread de dialogue.
	 * @param pvkServer Clé privée du serveur.
	 * @param filCertsPath Répertoire contenant les certificats des clients.
	 * @param cex Gestionnaire de commandes.
	 * @param log Moteur de journalisation.
	 * @param trn Outil de traduction des messages textes.
	 * @throws IOException
	 */
	public DialogTask(
		Translater				trn,
		ILogger 				log,
		Socket 					sck,
		long 					lID,
		HashMap<Long,DialogTask>hmpDialogs,
		ICommandExecutor 		cex,
		RSAPrivateKey 			pvkServer,
		File					filCertsPath) throws IOException
	{
		super();
		if ((trn == null) ||
			(sck == null) ||
			(log == null) ||
			(pvkServer == null) ||
			(filCertsPath == null) ||
			(cex == null))
			throw new NullPointerException();
		// The certificate directory must exist and be readable. It is handed to the default
		// controller as a path string.
		if ((!filCertsPath.isDirectory()) ||
			(!filCertsPath.canRead()))
			throw new IllegalArgumentException();
		_ccn = new DefaultCertificateController(filCertsPath.toString());
		_trn = trn;
		TranslaterBundle tbn = (new Strings_fr()).buildBundle();
		_trn.addBundle(tbn);
		tbn = (new Strings_en()).buildBundle();
		_trn.addBundle(tbn);
		_log = log;
		_cex = cex;
		_pvkServer = pvkServer;
		_hmpDialogs = hmpDialogs;
		if ((_hmpDialogs != null) &&
			(hmpDialogs.containsKey(lID)))
			throw new IllegalArgumentException();
		_sck = sck;
		_lID = lID;
		_chn = new Channel(_sck);

		_ablEndOfloop = new AtomicBoolean(true);

		subscribeDialog(lID);
	}
	// ---------------------------------------------------------------------------+
	private void subscribeDialog(long lID)
	{
		// The table is shared by the listener and every dialog: each change locks the table itself.
		if (_hmpDialogs != null)
			synchronized (_hmpDialogs)
			{
				_hmpDialogs.put(lID, this);
			}
	}
	// ---------------------------------------------------------------------------+
	private void unsubscribe()
	{
		if (_hmpDialogs != null)
			synchronized (_hmpDialogs)
			{
				_hmpDialogs.remove(Long.valueOf(_lID));
			}
	}
	// ---------------------------------------------------------------------------+
	public void 	closeDialog()
	{
		// The input shutdown, output shutdown and close are each tried separately, so a failure in
		// one is logged and does not prevent the next. A socket already closed is left as it is.
		// The dialog is removed from the table in every case.
		if (((_sck != null) &&
			(_sck.isConnected())) &&
			(!_sck.isClosed()))
		{
			try
			{
				if (!_sck.isInputShutdown())
					_sck.shutdownInput();
			} catch (IOException ioe)
			{
				_log.error(ioe,
					TraceContext.Technical);
			}
			try
			{
				if (!_sck.isOutputShutdown())
					_sck.shutdownOutput();
			} catch (IOException ioe)
			{
				_log.error(ioe,
					TraceContext.Technical);
			}
			try
			{
				_sck.close();
			} catch (IOException ioe)
			{
				_log.error(ioe,
					TraceContext.Technical);
			}
		}
		unsubscribe();
	}
	// ---------------------------------------------------------------------------+
	@Override
	public void run()
	{
		try
		{
			_log.debug(
				String.format(
					_trn.getString("DialogTaskStarted"),
					_lID),
				TraceContext.Development);

			// Lecture du nom du certificat
			String sCertName = _chn.readClientCertificateName(0, _pvkServer);
			// Chargement du certificat en mémoire vive.
			_crtClient = _ccn.loadAndControlCertificate(sCertName);
			// A null certificate means the client is refused. The connection is closed and removed
			// from the table before the name is logged, and the command loop is never entered.
			if (_crtClient == null)
			{
				closeDialog();
				_log.error(
					String.format(
						_trn.getString("ClientCertNotLoaded"),
						sCertName),
					TraceContext.Administrative);
				return;
			}
			_log.debug(
				String.format(
					_trn.getString("ClientCertLoaded"),
					_lID),
				TraceContext.Functionnal);
			// Envoi de la clé secrète pour la suite de la session.
			_chn.writeSecretKey(_crtClient);
			// Only the IV is logged, in lowercase hex; the key itself is masked.
			byte[] abIV = _chn.getIV();
			// La clé secrète n'est pas écrite dans le journal.
			_log.debug(
				String.format(
					_trn.getString("SymetricKeySent"),
					_lID,
					"********",
					Converter.toHexaLowerCase(abIV)),
				TraceContext.Functionnal);
		} catch (IOException | IllegalStateException ioe)
		{
			// Any I/O or decipher error during the handshake ends the dialog in the same way as a
			// refused certificate.
			closeDialog();
			_log.error(ioe, TraceContext.Technical);
			return;
		}
		_log.debug(
			String.format(
				_trn.getString("EndOfAuthentication"),
				_lID),
			TraceContext.Functionnal);
		// Boucle de traitement des ordres du client, jusqu'à ce que l'exécuteur
		// demande la fin du dialogue, ou que le client ferme sa connexion.
		_ablEndOfloop.set(false);
		// A true return from the executor ends the loop, and so does an EOFException or a
		// SocketException (the client has closed or reset its connection) or a ProtocolException
		// (a message size that leaves the stream unreadable). Any other Throwable from reading or
		// executing is logged, and the next message is then read. The dialog is closed once the
		// loop ends.
		while (!_ablEndOfloop.get())
		{
			try
			{
				byte[] ab = _chn.read();
				_ablEndOfloop.set(_cex.execute(ab, _chn));
			} catch (EOFException | SocketException | ProtocolException exc)
			{
				_ablEndOfloop.set(true);
			} catch (Throwable thw)
			{
				_log.error(thw, TraceContext.Technical);
			}
		}
		closeDialog();
		_log.debug(
			String.format(
				_trn.getString("DialogTaskCompleted"),
				_lID),
			TraceContext.Development);
	}
}
