/*
 * Accepts client connections on one port and starts a DialogTask thread for each, handing every
 * dialog the same translator, logger, private key, certificate controller, command executor and
 * dialog table. Each accepted socket gets the next number from the static counter as its dialog
 * ID. stopListening sets the stop flag and closes the server socket. The blocked accept then
 * throws a SocketException, which run recognises by its message as the stop request before leaving
 * its loop.
 */
package eu.gardano.jmp.net;

import eu.gardano.jmp.Strings_en;
import eu.gardano.jmp.Strings_fr;
import eu.gardano.jmp.logger.ILogger;
import eu.gardano.jmp.logger.TraceContext;
import eu.gardano.jmp.text.Translater;
import eu.gardano.jmp.text.TranslaterBundle;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.security.interfaces.RSAPrivateKey;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class ListenerTask extends
	Thread
{
	/**
	 * Static, so it is shared by all listeners; each constructor replaces it with a new counter at
	 * 0, which restarts dialog numbering.
	 */
	public static AtomicLong DIALOG_COUNTER;
	// ---------------------------------------------------------------------------+
	private final AtomicBoolean		_ablStop;
	private final ServerSocket		_ssk;
	private final int				_iListenerPort;

	private final ILogger 			_log;
	private final Translater		_trn;
	private final RSAPrivateKey		_pvk;
	private final ICertificateController _ccn;
	/**
	 * May be null, in which case dialogs are not registered; otherwise each DialogTask adds itself
	 * under its ID and removes itself on close, locking the table each time.
	 */
	private HashMap<Long, 
					DialogTask> 	_hmpTasks;
	private ICommandExecutor		_cex;
	
	// ---------------------------------------------------------------------------+
	public ListenerTask(
		Translater 			trn,
		ILogger 			log,
		int 				iListenerPort,
		File 				filCertsPath,
		RSAPrivateKey 		pvk,
		HashMap<Long, 
				DialogTask> hmpTasks,
		ICommandExecutor 	cex) throws IOException
	{
		super();
		if ((trn == null) ||
			(log == null) ||
			(pvk == null) ||
			(filCertsPath == null) ||
			(cex == null))
			throw new NullPointerException();
		_log = log;
		_trn = trn;
		TranslaterBundle tbn = (new Strings_fr()).buildBundle();
		_trn.addBundle(tbn);
		tbn = (new Strings_en()).buildBundle();
		_trn.addBundle(tbn);
		_pvk = pvk;
		// One controller built from the directory path serves every dialog this listener starts.
		_ccn = new DefaultCertificateController(filCertsPath.toString());
		_hmpTasks = hmpTasks;
		_cex = cex;

		// Only ports 1025 to 65535 pass, so 1024 is rejected and 8080 accepted; the check runs
		// before the server socket is opened.
		if ((iListenerPort < 1025) ||
				(iListenerPort > 65535))
				throw new IllegalArgumentException();
		_iListenerPort = iListenerPort;
		DIALOG_COUNTER = new AtomicLong 	(0);
		_ablStop 			= new AtomicBoolean (false);
		// Binding happens here, so a port already in use fails the constructor with an IOException
		// instead of failing inside the thread.
		_ssk 			    = new ServerSocket(_iListenerPort);
		_log.debug(
			_trn.getString (
				"ListenerSocketCreated"),
				TraceContext.Development);
	}
	// ---------------------------------------------------------------------------+
	public ListenerTask(
		Translater 				trn,
		ILogger 				log,
		int 					iListenerPort,
		ICertificateController 	ccn,
		RSAPrivateKey 			pvk,
		HashMap<Long, 
				DialogTask> 	hmpTasks,
		ICommandExecutor 		cex) throws IOException
	{
		super();
		if ((trn == null) ||
			(log == null) ||
			(pvk == null) ||
			(ccn == null) ||
			(cex == null))
			throw new NullPointerException();
		_log = log;
		_trn = trn;
		TranslaterBundle tbn = (new Strings_fr()).buildBundle();
		_trn.addBundle(tbn);
		tbn = (new Strings_en()).buildBundle();
		_trn.addBundle(tbn);
		_pvk = pvk;
		_ccn = ccn;
		_hmpTasks = hmpTasks;
		_cex = cex;

		if ((iListenerPort < 1025) ||
			(iListenerPort > 65535))
			throw new IllegalArgumentException();
		_iListenerPort = iListenerPort;
		DIALOG_COUNTER = new AtomicLong 	(0);
		_ablStop 			= new AtomicBoolean (false);
		_ssk 			    = new ServerSocket(_iListenerPort);
		_log.debug(
			_trn.getString (
				"ListenerSocketCreated"),
		TraceContext.Development);
	}
	// ---------------------------------------------------------------------------+
	public void stopListening()	throws IOException
	{
		// Only the first call closes the socket; later calls do nothing.
		if (!_ablStop.get())
		{
			_ablStop.set(true);
			// Fermeture du socket d'écoute, afin de débloquer le thread d'écoute
			// en attente de connexion, pour forcer l'arrêt du thread.
			_ssk.close();
		}
	}
	// ---------------------------------------------------------------------------+
	@Override
	public void run()
	{
		_log.debug(
			_trn.getString (
				"ListenerStarted"),
			TraceContext.Development);
		Socket sck = null;
		while (!_ablStop.get())
		{
			try
			{														
				sck = _ssk.accept();
				_log.debug(
					String.format(
						_trn.getString("RemoteHostConnected"),
						Channel.getRemoteHost(sck)),
					TraceContext.Development);
			} catch (SocketTimeoutException |
					 SocketException ste)
			{
				// Any other SocketException or timeout is logged and ends the thread at once,
				// skipping the closing step after the loop.
				if (ste.getLocalizedMessage().
						trim().
						toLowerCase().
						equals("socket closed"))
				{
					_log.info(
						_trn.getString("RequestForStoppingReceived"),
						TraceContext.Functionnal);
					// Clearing sck makes the check below skip dialog creation; the loop then sees
					// the stop flag and ends.
					sck = null;
				}
				else
				{
					_log.error(ste, TraceContext.Technical);
					return;
				}
			} catch (IOException ioe)
			{
				_log.error(ioe,
					TraceContext.Technical);
					return;
			}
			if (sck != null)
				// Création d'un thread de dialogue avec le client, et lancement de ce 
				// thread.
				try
				{
					// IDs run 0, 1, 2 and on; DialogTask refuses an ID that is already in the
					// table.
					long lID = DIALOG_COUNTER.getAndIncrement();
					DialogTask dts = new DialogTask(
						_trn, _log, sck, lID, 
						_hmpTasks, _cex, _pvk, _ccn);
					dts.start();
				} catch (Throwable thw)
				{
					// If building or starting the dialog fails, both directions of the accepted
					// socket are shut down; a failure on input skips the output shutdown.
					if (!sck.isClosed())
					{
						try
						{
							sck.shutdownInput();
							sck.shutdownOutput();
						} catch (IOException ioeClosing)
						{
							_log.error(ioeClosing,
								TraceContext.Technical);
						}
					}
				}
		}
		// The socket is normally already closed by stopListening, and is closed here only if it is
		// still open.
		if (_ssk != null)
			if (!_ssk.isClosed())
				try
				{
					_ssk.close();
				} catch (IOException ioe)
				{
					_log.error(ioe,
						TraceContext.Technical);
				}
		_log.debug(
			_trn.getString ("ListenerCompleted"),
			TraceContext.Development);
	}
}
