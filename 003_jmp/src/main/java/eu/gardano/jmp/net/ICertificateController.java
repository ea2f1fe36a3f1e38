/*
 * Loads a client certificate by name; a null result ends the dialog.
 */
package eu.gardano.jmp.net;

import java.security.cert.X509Certificate;

public interface ICertificateController
{
	public X509Certificate loadAndControlCertificate(String sCertName);
}
