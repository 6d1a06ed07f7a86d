package valnotia.js.ip;

/** Schnittstelle, über die ein Objekt zu einem Number-Objekt
	für das JavaScript gemacht werden kann.
*/
public interface NumberObjFactory
{
	public void makeToNumberObj( BaseObj pDst, double d);
	public void setNumberCtor( CtorAccess pCtor);
}// interface NumberObjFactory
