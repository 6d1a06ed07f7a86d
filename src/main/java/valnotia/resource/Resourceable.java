package valnotia.resource;

/**
 * Eine Klasse, die eine oder mehrere Resourcen verwaltet,
 * ist "Resourcefull". Interface, die man wohl am besten
 * mit "Resourcable" &uuml;bersetzt. ;-)
 *
 */
public interface Resourceable
{
	/**
	 * @return die verwaltete Resource
	 */
	Resource	getResource();
}
