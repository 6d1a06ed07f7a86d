package valnotia.concepts;

/**
 * An object whose changes can be detected: getModifyHandle takes a snapshot, and
 * isModified tells whether the object differs from that snapshot.
 */
public interface ModifyTestable
{
	/**
	 * aModifyHandle is a value getModifyHandle returned earlier.
	 */
	boolean isModified( Object aModifyHandle );

	Object getModifyHandle();
}
