/*
 * Runs a ListenerTask server on a free local port and talks to it through Channel clients to test
 * the encrypted exchange end to end. startServer puts the server's key and self-signed certificate
 * in a PKCS12 file, and alice's certificate as PEM in the folder the listener reads. handshake
 * sends alice's name for the server's certificate and reads back key material deciphered with
 * alice's private key. After that, ECHO answers each message, and _hmpTasks, filled by the
 * listener, shows which dialogs still run. The tests cover a normal close, refused handshakes,
 * clients that vanish and rebuilding messages from bytes.
 */
package eu.gardano.jmp.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.gardano.jmp.crypt.Encrypter;
import eu.gardano.jmp.crypt.Pki;
import eu.gardano.jmp.logger.Trace;
import eu.gardano.jmp.logger.TraceContext;
import eu.gardano.jmp.logger.TraceSeverity;
import eu.gardano.jmp.logger.VolatileLogger;
import eu.gardano.jmp.text.Translater;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.util.HashMap;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

class ChannelTest
{
	@TempDir
	File _filTmp;

	/**
	 * The caller's executor: answers each message with one of the same kind, and ends the dialog
	 * on Close.
	 */
	private static final ICommandExecutor ECHO = (ab, chn) ->
	{
		try
		{
			// The type code read from the message bytes picks the branch.
			switch (EnumExchange.getExchangeEnum(Channel.getMessageType(ab)))
			{
			case NullOrEmptyObject:
				NullOrEmpty noe = (NullOrEmpty) AbstractMessage.fromBytes(NullOrEmpty.class.getName(), ab);
				// Negating the ID turns request 7 into answer -7: the exchange ID stays 7 and
				// isCommand becomes false, as the first test checks.
				chn.write(new NullOrEmpty(-noe.getExchangeID(), noe.isNullObject()).toBytes());
				return false;
			case Close:
				AbstractMessage ams = AbstractMessage.fromBytes(CmdClose.class.getName(), ab);
				chn.write(new CmdClose(-ams.getExchangeID()).toBytes());
				// Returning true ends the dialog after this answer; false keeps it reading.
				return true;
			default:
				// Any other type gets an error acknowledgement and the dialog goes on.
				chn.write(new AckError("unsupported").toBytes());
				return false;
			}
		}
		catch (ReflectiveOperationException | java.lang.instrument.IllegalClassFormatException exc)
		{
			// Rebuild failures are rethrown as IOException, the checked exception the executor may
			// throw.
			throw new IOException(exc);
		}
	};

	private static int freePort() throws IOException
	{
		// Port 0 lets the system pick a free port, released when the socket closes, before the
		// listener binds it.
		try (ServerSocket ssk = new ServerSocket(0))
		{
			return ssk.getLocalPort();
		}
	}

	private X509Certificate _crtServer;
	private KeyPair _kprClient;
	private int _iPort;
	/**
	 * Dialog tasks by ID, added and removed by the listener and read by the tests.
	 */
	private final HashMap<Long, DialogTask> _hmpTasks = new HashMap<>();

	/** Starts a listener on a free port, kept in _iPort, with alice's certificate in its folder. */
	private ListenerTask startServer() throws Exception
	{
		KeyPair kprServer = Pki.newKeyPair();
		_crtServer = Pki.selfSigned("CN=Server", kprServer);
		File filP12 = Pki.writeKeyStore(new File(_filTmp, "server.p12"), "PKCS12", "secret", "server", kprServer.getPrivate(), _crtServer);
		_kprClient = Pki.newKeyPair();
		File filCerts = new File(_filTmp, "certs");
		filCerts.mkdir();
		// Only alice.pem is in the folder, so any other client name has no certificate there.
		Pki.writePEM(new File(filCerts, "alice.pem"), Pki.selfSigned("CN=alice", _kprClient));

		// Reads the key back from the store just written, with alias server and key password
		// secret.
		RSAPrivateKey pvkServer = (RSAPrivateKey) Encrypter.getPKCS12PrivateKey(filP12, "secret", "server", "secret");
		_iPort = freePort();
		ListenerTask ltk = new ListenerTask(Translater.getInstance(Locale.ENGLISH), new VolatileLogger(Locale.ENGLISH, false), _iPort, filCerts, pvkServer, _hmpTasks, ECHO);
		ltk.start();
		return ltk;
	}

	/** The client's side of the handshake, as alice. */
	private void handshake(Channel chn) throws IOException
	{
		chn.writeCertificateDN("alice", _crtServer);
		// Waits up to the given 10000 for the key bytes and deciphers them with alice's private
		// key.
		byte[] abKey = chn.readSecretKey(10000, (RSAPrivateKey) _kprClient.getPrivate());
		// Key and IV come from the same bytes; every later read and write on chn uses them.
		chn.setSymetricKeys(Channel.extractSecretKey(abKey), Channel.extractIV(abKey));
	}

	@Test
	@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void clientAndServerExchangeEncryptedMessages() throws Exception
	{
		ListenerTask ltk = startServer();
		try
		{
			try (Socket sck = new Socket("127.0.0.1", _iPort); Channel chn = new Channel(sck))
			{
				// The remote host is written as [address:port].
				assertEquals("[127.0.0.1:" + _iPort + "]", Channel.getRemoteHost(sck));
				handshake(chn);

				chn.write(new NullOrEmpty(7, false).toBytes());
				byte[] ab = chn.read(10000);
				assertEquals(EnumExchange.NullOrEmptyObject.getExchangeCode(), Channel.getMessageType(ab));
				NullOrEmpty noe = (NullOrEmpty) AbstractMessage.fromBytes(NullOrEmpty.class.getName(), ab);
				assertEquals(-7, noe.getMessageID());
				assertFalse(noe.isCommand());
				assertFalse(noe.isNullObject());

				// A new listener numbers dialogs from 0; the task is fetched before Close so it
				// can still be joined after it leaves the map.
				DialogTask dts = _hmpTasks.get(0L);
				chn.write(new CmdClose(8).toBytes());
				ab = chn.read(10000);
				assertEquals(EnumExchange.Close.getExchangeCode(), Channel.getMessageType(ab));
				// The Close answer carries the same exchange ID 8 as the request.
				assertEquals(8, AbstractMessage.fromBytes(CmdClose.class.getName(), ab).getExchangeID());
				// The server closes the dialog the executor ended
				assertThrows(EOFException.class, () -> chn.read(10000));
				dts.join(5000);
				// The ended dialog has left the map.
				assertTrue(_hmpTasks.isEmpty());
			}

			// A name ciphered for another certificate than the server's ends the dialog too
			try (Socket sck = new Socket("127.0.0.1", _iPort); Channel chn = new Channel(sck))
			{
				// This certificate carries alice's own public key, not the server's.
				chn.writeCertificateDN("alice", Pki.selfSigned("CN=alice", _kprClient));
				assertThrows(EOFException.class, () -> chn.readSecretKey(10000, (RSAPrivateKey) _kprClient.getPrivate()));
			}

			// A client whose certificate is not in the folder is refused: the server closes
			try (Socket sck = new Socket("127.0.0.1", _iPort); Channel chn = new Channel(sck))
			{
				chn.writeCertificateDN("mallory", _crtServer);
				// mallory has no PEM in the folder, so the handshake read fails.
				assertThrows(IOException.class, () -> chn.readSecretKey(10000, (RSAPrivateKey) _kprClient.getPrivate()));
			}
		}
		finally
		{
			// stopListening, then join, so the listener thread can end before isAlive is checked.
			ltk.stopListening();
			ltk.join(10000);
		}
		assertFalse(ltk.isAlive());
	}

	@Test
	@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void aDialogEndsWhenItsClientHasGoneWithoutClose() throws Exception
	{
		ListenerTask ltk = startServer();
		try
		{
			// The client closes, resets its connection, or sends a size below the 4 size bytes
			for (long lID = 0; lID < 3; lID++)
			{
				DialogTask dts;
				try (Socket sck = new Socket("127.0.0.1", _iPort); Channel chn = new Channel(sck))
				{
					handshake(chn);
					chn.write(new NullOrEmpty(7, true).toBytes());
					chn.read(10000);
					// Each round opens one dialog, so its ID is the round number 0, 1 or 2.
					dts = _hmpTasks.get(lID);
					if (lID == 1)
					{
						// Linger on with zero time makes close reset the connection instead of
						// ending it normally.
						sck.setSoLinger(true, 0);
						sck.close();
					}
					if (lID == 2)
						sck.getOutputStream().write(new byte[] { 0, 0, 0, 2 });
				}
				// Each way of leaving must end the server's dialog within 5000 ms and empty the
				// map.
				dts.join(5000);
				assertFalse(dts.isAlive());
				assertTrue(_hmpTasks.isEmpty());
			}
		}
		finally
		{
			ltk.stopListening();
		}
	}

	@Test
	void messagesAreRebuiltFromTheirBytes() throws Exception
	{
		AckError ake = new AckError("disk; full", "at line 3", TraceSeverity.Warning, TraceContext.Security);
		// A fixed timestamp lets the rebuilt one be compared to the millisecond.
		ake.getTrace().getTimestamp().setTimeInMillis(1234567890123L);

		Trace trcBack = ((AckError) AbstractMessage.fromBytes(AckError.class.getName(), ake.toBytes())).getTrace();
		assertEquals(TraceSeverity.Warning, trcBack.getSeverity());
		assertEquals(TraceContext.Security, trcBack.getContext());
		// The ';' in the message comes back as ','; the details are unchanged.
		assertEquals("disk, full", trcBack.getMessage());
		assertEquals("at line 3", trcBack.getDetails());
		assertEquals(1234567890123L, trcBack.getTimestamp().getTimeInMillis());

		// A negative message ID comes back as a positive exchange ID, and the null flag is kept in
		// the contents under "isnull".
		AbstractMessage ams = AbstractMessage.fromBytes(NullOrEmpty.class.getName(), new NullOrEmpty(-16777217, true).toBytes());
		assertEquals(16777217, ams.getExchangeID());
		assertTrue(((NullOrEmpty) ams).isNullObject());
		assertTrue(ams.getContents().containsKey("isnull"));
	}
}
