package valnotia.js.ip;

import valnotia.js.base.Identifier;

/**
 * Per-reference run state: call level, referenced object and IpRef, plus flags and data for local,
 * LifeConnect and unresolved references.
 */
class IpRunItem {
	int iCallLevel;

	Object pActualRefObject;
	IpRef pRef;

	boolean bLocalRef;
	int iLocalRef;

	boolean bLifeConnectRef;
	Object pLifeConnectField;

	boolean bUnresolvedRef;
	int iRefIndex;
	Identifier pRefIdentifier;
	boolean bTempRefIdentifier;
}
