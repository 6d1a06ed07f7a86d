/*
 * Implements the Function constructor. call joins its string arguments into the source of a
 * function named anonymous, hands that source to the root task manager's genAnonymousFunction, and
 * returns the resulting SourceFunction marked as a function object. That object is its own class
 * data, which getDefToString reads to give back the source. Other ids fall through to BaseClass.
 */
package valnotia.js.ne;

import valnotia.js.base.JSException;
import valnotia.js.ip.BaseClass;
import valnotia.js.ip.BaseObj;
import valnotia.js.ip.CallJava;
import valnotia.js.ip.RTLFunction;
import valnotia.js.ip.RootTaskManager;
import valnotia.js.ip.SourceFunction;
import valnotia.memory.UnionAccess;

public class FunctionClass extends BaseClass {
    public static final int ID_FUNCTION_CTOR = 0x120;

    public FunctionClass(RootTaskManager r) {
        super(r, "Function");
        iPropCount = getIdentArrayCount();
    }

    public boolean call(RTLFunction f, BaseObj o, UnionAccess[] a, int nOff,
            int nSize, UnionAccess hReturn) throws JSException {
        int nId = f.getId();
        boolean bIsMember = true;
        switch (nId) {
        case ID_FUNCTION_CTOR: {
            String[] sArgs = null;
            // Each argument is converted to a string in place; when none are passed sArgs stays
            // null, which produces an empty function.
            if (nSize > 0) {
                sArgs = new String[nSize];
                for (int i = 0; i < nSize; i++) {
                    CallJava.convertTo(a[nOff + i], 10, null, a[nOff + i]);
                    sArgs[i] = (String) a[nOff + i].getObject();
                }
            }
            SourceFunction sf = getRootMgr().genAnonymousFunction(createSource(sArgs));
            sf.setAsFcnObject();
            sf.setClass(this);
            sf.setClassData(sf);
            sf.setCtor(getRootMgr().getSourceFunctionCtor());
            hReturn.setObject(sf);
            break;
        }
        default:
            bIsMember = super.call(f, o, a, nOff, nSize, hReturn);
            break;
        }
        return bIsMember;
    }

    protected String getDefToString(BaseObj o) {
        return ((SourceFunction) o.getClassData()).getSource();
    }

    // source erzeugen
    private static final String createSource(String[] args) {
        String s = "function anonymous(";
        if (args != null) {
            for (int i = 0; i < args.length - 1; i++) {
                s += args[i];
                if (i < args.length - 2)
                    s += ",";
            }
        }
        s += ")\n{";
        if (args != null)
            s += "\n\t" + args[args.length - 1] + "\n";
        s += "}";
        return s;
    }
}
