package eu.gardano.jmp.xml;

/**
 * Severity of a recorded diagnostic. None is the level of an XmlError built without arguments.
 */
public enum XmlParsingError
{
	//- Pas d'erreur après validation
	None,

	//- Avertissement.
	Warning,

	//- Erreur simple.
	Error,

	//- Erreur fatale.
	FatalError
}
