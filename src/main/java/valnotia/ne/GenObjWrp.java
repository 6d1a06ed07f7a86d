/*
 * Exposes a Java class's public methods to the script interpreter through reflection. The
 * constructor calls createProps, which walks getMethods once: methods declared by Object or
 * JSbxObject are skipped, get/set/is methods become properties and the rest become callable
 * functions whose IDs are their array position plus ID_OFFSET. At run time call, getValue and
 * setValue map those IDs or identifiers back to positions in aMethodArr, convert script values to
 * Java arguments with convPar_Js2Refl, invoke on the object from getClassData, and convert results
 * back with conv_Refl2Js.
 */
package valnotia.ne;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import valnotia.js.base.Identifier;
import valnotia.js.base.IdentifierPool;
import valnotia.js.base.JSException;
import valnotia.js.ip.BaseClass;
import valnotia.js.ip.BaseObj;
import valnotia.js.ip.CallJava;
import valnotia.js.ip.IpException;
import valnotia.js.ip.RTLFunction;
import valnotia.js.ip.RootTaskManager;
import valnotia.memory.AtomUnion;
import valnotia.memory.UnionAccess;

public class GenObjWrp extends BaseClass {

	public static final String NAME = "GenObjWrp";

	/**
	 * Function IDs below this value belong to BaseClass and go to super.call; the method at
	 * position i gets ID i + 256.
	 */
	private static final int ID_OFFSET = 256;
	/**
	 * Start of the ID range for document write and writeln; subtracting it gives the slot in
	 * aSpecialToIndexTab, 0 for write and 1 for writeln.
	 */
	private static final int ID_SPECIAL = 16777216;
	private static final int ID_DOC_WRITE = 16777216;
	private static final int ID_DOC_WRITELN = 16777217;
	private static final int SPECIAL_COUNT = 2;


	
	/**
	 * Compared by identity in call to decide whether a method returns a value.
	 */
	private static final Class aVoidClass = void.class;


	/**
	 * Field initializers run before createProps, which compares classes against these.
	 */
	private Class aDocClass      = document.class;
    private Class aWindowClass   = window.class;


	/**
	 * Result of getMethods; every other per-method array uses the same positions, including those
	 * of skipped methods.
	 */
	private Method[] aMethodArr;
	/**
	 * Maps a special ID minus ID_SPECIAL to the ordinary ID of the matching method; it is
	 * allocated only while wrapping the document class.
	 */
	private int[] aSpecialToIndexTab;
	private Object[][] aParTypeArr;
	private Object[] aRetTypeArr;
	/**
	 * Number of registered properties; aIdArr, aGetIdIdArr and aSetIdIdArr hold valid entries only
	 * below this index and are read as parallel columns.
	 */
	private int iIdCounter;
	private Identifier[] aIdArr;
	/**
	 * Method positions of each property's getter and setter, or -1 when it has none.
	 */
	private int[] aGetIdIdArr;
	private int[] aSetIdIdArr;

	public GenObjWrp(RootTaskManager aRootMgr, Class aMyClass, boolean bArray) {
		// Gives "[object AbstractLink]" for valnotia.ne.AbstractLink, or "[object Array]" when
		// bArray is set.
		super(aRootMgr, "[object " + (bArray ? "Array" : getClassLastName(aMyClass)) + "]");

		createProps(aRootMgr, aMyClass);

		try {
			// A class without a public static NetscapeHistoryList leaves pHistoryList as BaseClass
			// set it, since these reflection failures are ignored.
			pHistoryList = (String[]) (aMyClass.getField("NetscapeHistoryList")).get(null);
		} catch (NoSuchFieldException noSuchfield) {
		} catch (IllegalArgumentException illArg) {
		} catch (IllegalAccessException illAccess) {
		}

		// Counted after createProps so that it covers every property and function just registered.
		iPropCount = getIdentArrayCount();
	}

	/**
	 * "valnotia.ne.window" gives "window"; a name without a dot is returned whole.
	 */
	private static String getClassLastName(Class aMyClass) {
		String sClassName = aMyClass.getName();
		String sReturn = sClassName;

		int iIdx = sClassName.lastIndexOf('.');

		if (iIdx != -1) {
			sReturn = sClassName.substring(iIdx + 1);
		}

		return sReturn;
	}




	private final void createProps(RootTaskManager aRootMgr, Class aClass) {
		String sPropName;
		Identifier aId;
		RTLFunction aFunc;
		int iType, i;
		String sMethodName;

		aMethodArr = aClass.getMethods();

		if (aMethodArr == null)
			return;

		aParTypeArr = new Object[aMethodArr.length][];
		aRetTypeArr = new Object[aMethodArr.length];
		aIdArr = new Identifier[aMethodArr.length];
		aGetIdIdArr = new int[aMethodArr.length];
		aSetIdIdArr = new int[aMethodArr.length];

		iIdCounter = 0;

		for (i = 0; i < aMethodArr.length; i++) {
			// Types are recorded before the skip checks so that the indexes match aMethodArr for
			// every method.
			aParTypeArr[i] = aMethodArr[i].getParameterTypes();
			aRetTypeArr[i] = aMethodArr[i].getReturnType();

			if (aMethodArr[i].getDeclaringClass().getName().equals("java.lang.Object"))
				continue;

			if (aMethodArr[i].getDeclaringClass().getName().equals("valnotia.ne.JSbxObject"))
				continue;

			sMethodName = aMethodArr[i].getName();
			sPropName = getPropertyName(sMethodName);

			if (sPropName == null) { // then its a function
				aFunc = null;

				if (aClass == aDocClass) {
					if (aSpecialToIndexTab == null)
						aSpecialToIndexTab = new int[SPECIAL_COUNT];

					// For the document class, write and writeln get fixed special IDs instead of i
					// + ID_OFFSET, so that call can join several arguments into one string before
					// invoking.
					if (sMethodName.equals("write")) {
						aFunc = new RTLFunction(aRootMgr, ID_DOC_WRITE, this, sMethodName);
						aSpecialToIndexTab[ID_DOC_WRITE - ID_SPECIAL] = i + ID_OFFSET;
					} else if (sMethodName.equals("writeln")) {
						aFunc = new RTLFunction(aRootMgr, ID_DOC_WRITELN, this, sMethodName);
						aSpecialToIndexTab[ID_DOC_WRITELN - ID_SPECIAL] = i + ID_OFFSET;
					}
				}
				// The ordinary function carries one script type per Java parameter, with the exact
				// numeric widths kept.
				if (aFunc == null)
					aFunc = new RTLFunction(aRootMgr, i + ID_OFFSET,
													   this, convParTypes_Refl2Js(aParTypeArr[i]), sMethodName);

				// getValue and setValue compare identifiers with ==, so they depend on getting the
				// same Identifier object that is stored here.
				aId = IdentifierPool.aGlobalPool.addIdentifier(sMethodName);

				newRTLFunctionProperty(aId, aFunc);

				// add alias for "open" functions: "addChannel" <=> "open"
				if (aClass == aWindowClass && sMethodName.equals("open")) {
					// Both names point to one RTLFunction object, so either name invokes the same
					// open method.
					aId = IdentifierPool.aGlobalPool.addIdentifier("addChannel");
					newRTLFunctionProperty(aId, aFunc);
				}
			} else { // it is a property
				String sIdName = sPropName;

				// Lowercases only the first letter: getSelectedIndex gives "selectedIndex", while
				// getURL and getUTC keep "URL" and "UTC".
				if (!sPropName.equals("UTC") && !sPropName.equals("URL"))
					sIdName = sPropName.substring(0, 1).toLowerCase()
							+ sPropName.substring(1);

				aId = IdentifierPool.aGlobalPool.addIdentifier(sIdName);
				// determine property type
				iType = getPropertyType(sPropName, i);

				if (iType != -1) {
					// the property is registered only once, at the first of its accessor methods
					newRTLObjectProperty(aId, null, 9, iType);
					aIdArr[iIdCounter] = aId;
					aGetIdIdArr[iIdCounter] = iGetMethod;
					aSetIdIdArr[iIdCounter] = iSetMethod;
					iIdCounter++;
				}
			}
		}
	}

	/**
	 * Side outputs of getPropertyType, overwritten on each call and meaningful only right after
	 * it.
	 */
	int iGetMethod = -1;
	int iSetMethod = -1;

	/**
	 * Scans all methods for the first getX or isX and the first setX, then returns -1 when either
	 * sits before iMethod, so each property is registered only at its lowest-positioned accessor.
	 * Example: setname at 3 and getname at 5; at 3 neither is earlier, the type comes from the
	 * setter's String parameter and the getter index 5 is still recorded; at 5 the setter at 3 is
	 * earlier, so -1.
	 */
	private final int getPropertyType(String sPropName, int iMethod) {
		int i;
		String sName;
		String sSetProp = new StringBuffer("set").append(sPropName).toString();
		String sGetProp = new StringBuffer("get").append(sPropName).toString();
		String sIsProp = new StringBuffer("is").append(sPropName).toString();

		iGetMethod = -1;
		iSetMethod = -1;

		for (i = 0; i < aMethodArr.length; i++) {
			sName = aMethodArr[i].getName();

			if (sName.equals(sSetProp)) {
				if (iSetMethod != -1)
					continue;

				iSetMethod = i;
			}

			// getX and isX share one getter slot, and whichever comes first in aMethodArr is used.
			if (sName.equals(sGetProp) || sName.equals(sIsProp)) {
				if (iGetMethod != -1)
					continue;

				iGetMethod = i;
			}
		}

		if (iGetMethod != -1 && iGetMethod <= iMethod) { // valid getter
			if (iSetMethod != -1 && iSetMethod <= iMethod) { // valid setter, too
				// mismatching getter and setter types are tolerated
				if (!((Class) aRetTypeArr[iGetMethod]).getName().equals(((Class) aParTypeArr[iSetMethod][0]).getName()))
					;
			}
		}

		if (iSetMethod != -1 && iSetMethod <= iMethod) { // valid setter method
			// setters with more than one parameter are tolerated
			if (aParTypeArr[iSetMethod].length != 1)
				;
		}

		if ((iGetMethod != -1 && iGetMethod < iMethod) || (iSetMethod != -1 && iSetMethod < iMethod)) // already registered at an earlier method
			return -1;

		if (iGetMethod != -1 && iGetMethod <= iMethod) // type taken from the getter
			return convParType_Refl2Js(aRetTypeArr[iGetMethod]);

		if (iSetMethod != -1 && iSetMethod <= iMethod) // type taken from the setter
			return convParType_Refl2Js(aParTypeArr[iSetMethod][0]);

		return 0;
	}

	private final String getPropertyName(String sMethodName) {
		// setTimeout starts with "set" but stays a function.
		if (sMethodName.equals("setTimeout")) return null;

		// "getHref" gives "Href" and "isOpen" gives "Open"; the get and set prefixes are checked
		// before is.
		if ((sMethodName.indexOf("get") == 0) || (sMethodName.indexOf("set") == 0))
			return sMethodName.substring(3);
		else
			if (sMethodName.indexOf("is") == 0)
				return sMethodName.substring(2);

		return null;
	}



	/**
	 * Used for property types, where every numeric primitive maps to DOUBLE, unlike
	 * convParTypes_Refl2Js, which keeps int, long and the others apart for function parameters.
	 */
	private final int convParType_Refl2Js(Object oPar) {
		String sName = ((Class) oPar).getName();

		if (sName.equals("float")) return UnionAccess.DOUBLE; else if (sName.equals("double")) return UnionAccess.DOUBLE; else if (sName.equals("int")) return UnionAccess.DOUBLE; else if (sName.equals("long")) return UnionAccess.DOUBLE; else if (sName.equals("short")) return UnionAccess.DOUBLE; else if (sName.equals("byte")) return UnionAccess.DOUBLE; else if (sName.equals("char")) return UnionAccess.CHAR; else if (sName.equals("boolean")) return UnionAccess.BOOLEAN; else if (sName.equals("java.lang.String")) return UnionAccess.PRIVATE_STRING; else
			return UnionAccess.OBJECT;
	}

	private final int[] convParTypes_Refl2Js(Object[] oArr) {
		int[] aTypes = new int[oArr.length];
		String sName;

		for (int i = 0; i < oArr.length; i++) {
			sName = ((Class) oArr[i]).getName();
			if (sName.equals("float")) aTypes[i] = UnionAccess.FLOAT; else if (sName.equals("double")) aTypes[i] = UnionAccess.DOUBLE; else if (sName.equals("int")) aTypes[i] = UnionAccess.INT; else if (sName.equals("long")) aTypes[i] = UnionAccess.LONG; else if (sName.equals("short")) aTypes[i] = UnionAccess.SHORT; else if (sName.equals("byte")) aTypes[i] = UnionAccess.BYTE; else if (sName.equals("char")) aTypes[i] = UnionAccess.CHAR; else if (sName.equals("boolean")) aTypes[i] = UnionAccess.BOOLEAN; else if (sName.equals("java.lang.String")) aTypes[i] = UnionAccess.PRIVATE_STRING; else
				aTypes[i] = UnionAccess.OBJECT;
		}

		return aTypes;
	}

	/**
	 * Builds one Java argument per parameter of the target method from iArgC script values
	 * starting at aArgs[iOff], and drops any extra values. For a primitive parameter the value is
	 * converted by CallJava.convertTo, read back from the same union and boxed; any other
	 * parameter, String included, takes getObject() as it is.
	 */
	private final Object[] convPar_Js2Refl(UnionAccess aArgs[], int iOff, int iArgC, Object[] aParTypes) throws JSException {
		Object[] aRet = new Object[aParTypes.length];
		int iStart = 0, iEnd = 0, i;
		String sName;
		UnionAccess aAtom = null;

		// With fewer values than parameters, one AtomUnion is set to void and reused for each
		// missing position, so two parameters with one value give aArgs[iOff] and then the void
		// atom.
		if (aRet.length > iArgC) {
			// missing arguments are passed as void
			aAtom = new AtomUnion();
			iStart = iOff;
			iEnd = iStart + aRet.length;
		} else {
			iStart = iOff;
			iEnd = iStart + aRet.length;
		}

		UnionAccess aArg;

		for (i = iStart; i < iEnd; i++) {
			if ((i - iStart) < iArgC)
				aArg = aArgs[i];
			else {

				aAtom.setVoid();

				aArg = aAtom;
			}

			// The parameter index is the loop position minus iStart.
			sName = ((Class) aParTypes[i - iStart]).getName();

			// convert argument according to type of Mini-Java Callback
			if (sName.equals("boolean")) {
				CallJava.convertTo(aArg, UnionAccess.BOOLEAN, null, aArg);
				aRet[i - iStart] = new Boolean(aArg.getBoolean());
			} else if (sName.equals("byte")) {
				CallJava.convertTo(aArg, UnionAccess.BYTE, null, aArg);
				aRet[i - iStart] = new Byte(aArg.getByte());
			} else if (sName.equals("char")) {
				CallJava.convertTo(aArg, UnionAccess.CHAR, null, aArg);
				aRet[i - iStart] = new Character(aArg.getChar());
			} else if (sName.equals("double")) {
				CallJava.convertTo(aArg, UnionAccess.DOUBLE, null, aArg);
				aRet[i - iStart] = new Double(aArg.getDouble());
			} else if (sName.equals("float")) {
				CallJava.convertTo(aArg, UnionAccess.FLOAT, null, aArg);
				aRet[i - iStart] = new Float(aArg.getFloat());
			} else if (sName.equals("int")) {
				CallJava.convertTo(aArg, UnionAccess.INT, null, aArg);
				aRet[i - iStart] = new Integer(aArg.getInt());
			} else if (sName.equals("long")) {
				CallJava.convertTo(aArg, UnionAccess.LONG, null, aArg);
				aRet[i - iStart] = new Long(aArg.getLong());
			} else if (sName.equals("short")) {
				CallJava.convertTo(aArg, UnionAccess.SHORT, null, aArg);
				aRet[i - iStart] = new Short(aArg.getShort());
			} else // no Basis-Typ
				aRet[i - iStart] = aArg.getObject();

		}

		return aRet;
	}

	/**
	 * Writes a Java result into aRet: null becomes a null object, and boxed primitives set the
	 * matching typed value. Applet and JSbxObject results are replaced by getJavaApplet() and
	 * getJSNativeWrapperObj(), and any other object is stored unchanged.
	 */
	private final void conv_Refl2Js(Object oRet, UnionAccess aRet) {

		if (oRet == null)
			aRet.setObject(oRet);

		// convert return type of Mini-Java Callback
		else if (oRet instanceof Boolean) aRet.setBoolean(((Boolean) oRet).booleanValue()); else if (oRet instanceof Byte) aRet.setByte(((Byte) oRet).byteValue()); else if (oRet instanceof Character) aRet.setChar(((Character) oRet).charValue()); else if (oRet instanceof Double) aRet.setDouble(((Double) oRet).doubleValue()); else if (oRet instanceof Float) aRet.setFloat(((Float) oRet).floatValue()); else if (oRet instanceof Integer) aRet.setInt(((Integer) oRet).intValue()); else if (oRet instanceof Long) aRet.setLong(((Long) oRet).longValue()); else if (oRet instanceof Short) aRet.setShort(((Short) oRet).shortValue()); else if (oRet instanceof applet) aRet.setObject(((applet) oRet).getJavaApplet()); else if (oRet instanceof JSbxObject) aRet.setObject(((JSbxObject) oRet).getJSNativeWrapperObj()); else // no Basis-Typ
			if (oRet instanceof Object)
				aRet.setObject(oRet);

	}

	/**
	 * Returns true only when the invoked method's return type is not void, and only then writes
	 * aRet. Example: the method at position 5 has ID 261 and runs aMethodArr[5] on
	 * aObj.getClassData(). Failures, including a JSException from argument conversion inside the
	 * try, are printed and rethrown as JSException -1 to -4 according to their type.
	 */
	public boolean call(RTLFunction aFunc, BaseObj aObj,
								 UnionAccess aArgs[], int iOff, int iArgC,
								 UnionAccess aRet) throws JSException {

		int iFuncId = aFunc.getId();

		if (iFuncId < ID_OFFSET) // call base class
			return super.call(aFunc, aObj, aArgs, iOff, iArgC, aRet);

		Object[] aPar = null;
		int iRetId;

		if (iFuncId >= ID_SPECIAL) {
			if (iFuncId == ID_DOC_WRITE || iFuncId == ID_DOC_WRITELN) {
				// With several arguments, each is converted to a string in place and all are
				// joined, so write("a", "b") calls write("ab"); write() calls write("").
				if (iArgC != 1) {
					aPar = new String[1];
					String sStrg = "";

					for (int i = iOff; i < iOff + iArgC; i++) {
						CallJava.convertTo(aArgs[i], UnionAccess.PRIVATE_STRING, null, aArgs[i]);
						sStrg = new StringBuffer(sStrg).append((String) aArgs[i].getObject()).toString();
					}

					aPar[0] = sStrg;
				} else {
					// With exactly one argument the string stays in aArgs[iOff] and aPar remains
					// null, so convPar_Js2Refl builds the arguments using the method's own
					// parameter types.
					CallJava.convertTo(aArgs[iOff], UnionAccess.PRIVATE_STRING, null, aArgs[iOff]);
				}

				// Replaces the special ID with the method's ordinary ID so that the lookup below
				// works for both kinds.
				iFuncId = aSpecialToIndexTab[iFuncId - ID_SPECIAL];
			}
		}

		try {
			Object oRet = aMethodArr[iFuncId - ID_OFFSET].invoke(aObj.getClassData(),
										((aPar != null) ? aPar : convPar_Js2Refl(aArgs, iOff, iArgC, aParTypeArr[iFuncId - ID_OFFSET])));

			// 0 marks a non-void method; the result of a void method is discarded and aRet is left
			// untouched.
			iRetId = ((aRetTypeArr[iFuncId - ID_OFFSET] != aVoidClass) ? 0 : -1);

			if (iRetId == 0)
				conv_Refl2Js(oRet, aRet);

		} catch (InvocationTargetException ex) {
			System.out.println("EXCEPTION: " + ex);
			throw new JSException(-1);
		} catch (IllegalAccessException ex) {
			System.out.println("EXCEPTION: " + ex);
			throw new JSException(-2);
		} catch (IllegalArgumentException ex) {
			System.out.println("EXCEPTION: " + ex);
			throw new JSException(-3);
		} catch (Throwable ex) {
			System.out.println("EXCEPTION: " + ex);
			throw new JSException(-4);
		}

		return (iRetId == 0);
	}

	/**
	 * Finds the property by reference comparison of identifiers, and if it has a getter, calls it
	 * with no arguments on aThat's class data and converts the result. When the property has no
	 * getter or the identifier is not one of this wrapper's properties, aRet stays as it was.
	 */
	public void getValue(BaseObj aThat, Identifier aId, UnionAccess aRet) throws JSException {
		for (int i = 0; i < iIdCounter; i++) {
			if (aId == aIdArr[i]) {
				if (aGetIdIdArr[i] != -1) {
					try {
						Object oThis = aThat.getClassData();
						Object oRet;

						// Method.invoke accepts null as the argument array for a method without
						// parameters.
						oRet = aMethodArr[aGetIdIdArr[i]].invoke(oThis, null);
						conv_Refl2Js(oRet, aRet);
					} catch (InvocationTargetException ex) {
						System.out.println("EXCEPTION: " + ex);
						throw new JSException(-1);
					} catch (IllegalAccessException ex) {
						System.out.println("EXCEPTION: " + ex);
						throw new JSException(-2);
					} catch (IllegalArgumentException ex) {
						System.out.println("EXCEPTION: " + ex);
						throw new JSException(-3);
					} catch (Throwable ex) {
						System.out.println("EXCEPTION: " + ex);
						ex.printStackTrace(System.out);
						throw new JSException(-4);
					}

					return;
				}

				break;
			}
		}
	}


	/**
	 * Uses the same lookup as getValue and passes the value through convPar_Js2Refl with the
	 * setter's parameter types, so a setter with more parameters gets the void value for the rest.
	 * Writing a property without a setter throws IpException 3018 with the property name, while an
	 * unknown identifier is ignored; only the Throwable branch prints before rethrowing.
	 */
	public void setValue(BaseObj aThat, Identifier aId, UnionAccess aArg) throws JSException {
		for (int i = 0; i < iIdCounter; i++) {
			if (aId == aIdArr[i]) {
				if (aSetIdIdArr[i] != -1) {
					try {
						UnionAccess aArgs[] = new UnionAccess[1];
						aArgs[0] = aArg;

						aMethodArr[aSetIdIdArr[i]].invoke(aThat.getClassData()
												, convPar_Js2Refl(aArgs, 0, 1, aParTypeArr[aSetIdIdArr[i]]));

					} catch (InvocationTargetException ex) {
						throw new JSException(-1);
					} catch (IllegalAccessException ex) {
						throw new JSException(-2);
					} catch (IllegalArgumentException ex) {
						throw new JSException(-3);
					} catch (Throwable ex) {
						System.out.println("EXCEPTION: " + ex);
						throw new JSException(-4);
					}

					return;
				} else
					throw new IpException(3018, aId.getString(), "");
			}
		}
	}

}
