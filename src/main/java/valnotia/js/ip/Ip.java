/*
 * Runs compiled script code on a stack machine whose code blocks pair op code bytes with int,
 * double and object pools. Values sit in three parallel arrays, aTypes, aDbls and aObjs, topped by
 * iExpTop. Name lookups only set a pending reference in instance fields, which GET_VALUE, STORE_IN
 * or an increment op then reads or writes. runCodeBlock, runCodeBlockEvent and callMethod push a
 * this slot and a function slot. Then impCallFunction or impCallSourceFunction builds a CallItem
 * frame and runs the dispatch loop. Conversions may call script toString and valueOf back through
 * callMethod, and debugger stepping enters through bEscape, iDbgMode and doBreakCallback.
 */
package valnotia.js.ip;

import java.lang.reflect.Field;

import valnotia.js.base.Identifier;
import valnotia.js.base.IdentifierPool;
import valnotia.js.base.JSException;
import valnotia.js.base.ParserException;
import valnotia.memory.AtomUnion;
import valnotia.memory.UnionAccess;

/**
 * All run state lives in instance fields. A nested run on the same instance saves and restores the
 * pending reference fields through pRunItems. bEscape, bPopPrint and the debugger are static and
 * shared by every instance.
 */
public class Ip {
    /**
     * Each op code value is also its index into aPCodeInfoTab. A new code needs a table entry at
     * the same position, and the order of constants and entries must stay in step.
     */
    public static final byte P_BREAK_POINT = 0;
    /**
     * A prefix rather than an op of its own: the op after it takes a two-byte operand, high byte
     * first, stored in the two bytes right after that op's code. For bytes 1, 57, 0x01, 0x2C the
     * jump operand is 0x012C, that is 300.
     */
    public static final byte P_LONG_INDEX = 1;
    public static final byte P_GET_VALUE = 2;
    public static final byte P_PUSH_REG = 3;
    public static final byte P_DUP_TOP = 4;
    public static final byte P_NEW = 5;
    public static final byte P_INDEX = 6;
    public static final byte P_FOR_IN = 7;
    public static final byte P_POP_WITH = 8;
    public static final byte P_PUSH_WITH = 9;
    public static final byte P_RETURN = 10;
    public static final byte P_RETURN_EMPTY = 11;
    public static final byte P_STORE_IN = 12;
    public static final byte P_POP = 13;
    public static final byte P_PUSH_TRUE = 14;
    public static final byte P_PUSH_FALSE = 15;
    public static final byte P_PUSH_NULL = 16;
    public static final byte P_PUSH_THIS = 17;
    public static final byte P_PUSH_EMPTY = 18;
    public static final byte P_NOP = 19;
    public static final byte P_UNARY_PLUS = 20;
    public static final byte P_UNARY_MINUS = 21;
    public static final byte P_BIT_NOT = 22;
    public static final byte P_LOG_NOT = 23;
    public static final byte P_POST_INC = 24;
    public static final byte P_PRE_INC = 25;
    public static final byte P_POST_DEC = 26;
    public static final byte P_PRE_DEC = 27;
    public static final byte P_TYPEOF = 28;
    public static final byte P_DELETE = 29;
    public static final byte P_GE = 30;
    public static final byte P_LE = 31;
    public static final byte P_GT = 32;
    public static final byte P_LT = 33;
    public static final byte P_EQ = 34;
    public static final byte P_NE = 35;
    public static final byte P_LOG_AND = 36;
    public static final byte P_LOG_OR = 37;
    public static final byte P_MOD = 38;
    public static final byte P_DIV = 39;
    public static final byte P_PLUS = 40;
    public static final byte P_MUL = 41;
    public static final byte P_MINUS = 42;
    public static final byte P_RSHIFT_Z = 43;
    public static final byte P_RSHIFT = 44;
    public static final byte P_LSHIFT = 45;
    public static final byte P_BIT_AND = 46;
    public static final byte P_BIT_OR = 47;
    public static final byte P_BIT_XOR = 48;
    public static final byte P_MISSING_CODE = 49;
    public static final byte P_OBJECT_CODE = 50;
    public static final byte P_NEW_CALL = 51;
    public static final byte P_CALL = 52;
    public static final byte P_CREATE_LOCAL = 53;
    public static final byte P_CREATE_GLOBAL = 54;
    public static final byte P_ELEM = 55;
    public static final byte P_FIND = 56;
    public static final byte P_JMP = 57;
    public static final byte P_JMP_IF_FALSE = 58;
    public static final byte P_JMP_IF_TRUE = 59;
    public static final byte P_PARAM = 60;
    public static final byte P_PARAM_W = 61;
    public static final byte P_LOCAL = 62;
    public static final byte P_LOCAL_W = 63;
    public static final byte P_PUSH_INT = 64;
    public static final byte P_PUSH_INT_DIRECT = 65;
    public static final byte P_PUSH_DOUBLE = 66;
    public static final byte P_PUSH_STRING = 67;
    public static final byte P_SOURCE_CODE = 68;
    /**
     * Equals the index of the first table entry whose parameter type is not '\0'; every code from
     * here up to P_SOURCE_CODE carries an operand.
     */
    static final byte FIRST_PARAM_CODE = 49;

    /**
     * Indexed by op code. Each entry gives three things: the name the disassembler prints, the
     * operand kind, and the recorded net change of stack depth. The operand kinds are '\0' none,
     * 'i' an int that is either the value itself or an index into pInts, 'I' an identifier in
     * pObjects, 'S' a string in pObjects, 'O' an object in pObjects and 'd' an entry in pDoubles.
     * For example PLUS records -1, as it pops two values and pushes one.
     */
    static PCodeInfo[] aPCodeInfoTab = {
        new PCodeInfo("BREAK_POINT", (char) 0, 0),
        new PCodeInfo("LONG_INDEX", (char) 0, 0),
        new PCodeInfo("GET_VALUE", (char) 0, 1),
        new PCodeInfo("PUSH_REG", (char) 0, 1),
        new PCodeInfo("DUP_TOP", (char) 0, 1),
        new PCodeInfo("NEW", (char) 0, 1),
        new PCodeInfo("INDEX", (char) 0, -2),
        new PCodeInfo("FOR_IN", (char) 0, 2),
        new PCodeInfo("POP_WITH", (char) 0, 0),
        new PCodeInfo("PUSH_WITH", (char) 0, -1),
        new PCodeInfo("RETURN", (char) 0, -1),
        new PCodeInfo("RETURN_EMPTY", (char) 0, 0),
        new PCodeInfo("STORE_IN", (char) 0, -1),
        new PCodeInfo("POP", (char) 0, -1),
        new PCodeInfo("PUSH_TRUE", (char) 0, 1),
        new PCodeInfo("PUSH_FALSE", (char) 0, 1),
        new PCodeInfo("PUSH_NULL", (char) 0, 1),
        new PCodeInfo("PUSH_THIS", (char) 0, 1),
        new PCodeInfo("PUSH_EMPTY", (char) 0, 1),
        new PCodeInfo("NOP", (char) 0, 0),
        new PCodeInfo("UNARY_PLUS", (char) 0, 0),
        new PCodeInfo("UNARY_MINUS", (char) 0, 0),
        new PCodeInfo("BIT_NOT", (char) 0, 0),
        new PCodeInfo("LOG_NOT", (char) 0, 0),
        new PCodeInfo("POST_INC", (char) 0, 0),
        new PCodeInfo("PRE_INC", (char) 0, 0),
        new PCodeInfo("POST_DEC", (char) 0, 0),
        new PCodeInfo("PRE_DEC", (char) 0, 0),
        new PCodeInfo("TYPEOF", (char) 0, 0),
        new PCodeInfo("DELETE", (char) 0, 0),
        new PCodeInfo("GE", (char) 0, -1),
        new PCodeInfo("LE", (char) 0, -1),
        new PCodeInfo("GT", (char) 0, -1),
        new PCodeInfo("LT", (char) 0, -1),
        new PCodeInfo("EQ", (char) 0, -1),
        new PCodeInfo("NE", (char) 0, -1),
        new PCodeInfo("LOG_AND", (char) 0, -1),
        new PCodeInfo("LOG_OR", (char) 0, -1),
        new PCodeInfo("MOD", (char) 0, -1),
        new PCodeInfo("DIV", (char) 0, -1),
        new PCodeInfo("PLUS", (char) 0, -1),
        new PCodeInfo("MUL", (char) 0, -1),
        new PCodeInfo("MINUS", (char) 0, -1),
        new PCodeInfo("RSHIFT_Z", (char) 0, -1),
        new PCodeInfo("RSHIFT", (char) 0, -1),
        new PCodeInfo("LSHIFT", (char) 0, -1),
        new PCodeInfo("BIT_AND", (char) 0, -1),
        new PCodeInfo("BIT_OR", (char) 0, -1),
        new PCodeInfo("BIT_XOR", (char) 0, -1),
        new PCodeInfo("MISSING_CODE", 'O', 0),
        new PCodeInfo("OBJECT_CODE", 'O', 0),
        new PCodeInfo("NEW_CALL", 'i', -1),
        new PCodeInfo("CALL", 'i', -1),
        new PCodeInfo("CREATE_LOCAL", 'I', 0),
        new PCodeInfo("CREATE_GLOBAL", 'I', 0),
        new PCodeInfo("ELEM", 'I', -1),
        new PCodeInfo("FIND", 'I', 0),
        new PCodeInfo("JMP", 'i', 0),
        new PCodeInfo("JMP_IF_FALSE", 'i', -1),
        new PCodeInfo("JMP_IF_TRUE", 'i', -1),
        new PCodeInfo("PARAM", 'i', 0),
        new PCodeInfo("PARAM_W", 'i', 0),
        new PCodeInfo("LOCAL", 'i', 0),
        new PCodeInfo("LOCAL_W", 'i', 0),
        new PCodeInfo("PUSH_INT", 'i', 1),
        new PCodeInfo("PUSH_INT_DIRECT", 'i', 1),
        new PCodeInfo("PUSH_DOUBLE", 'd', 1),
        new PCodeInfo("PUSH_STRING", 'S', 1),
        new PCodeInfo("SOURCE_CODE", 'S', 0)
    };

    /**
     * A code outside 0 to 68 has no entry, and the array access throws.
     */
    static String getPCodeString(int code) {
        return aPCodeInfoTab[code].pStr;
    }
    
    /**
     * Renders the instruction at byte i as text for a listing: the op code, its one or two operand
     * bytes, the op name and the operand resolved through the code block's pools. A LONG_INDEX
     * prefix is folded into the following op, so the text describes the whole instruction.
     */
    String getExtPCodeString(CodeBlock pCodeBlock, int i)
    {
        int iParam = 0;
        byte [] pCodes = pCodeBlock.pCodes;
        byte iCode = pCodes[i];
        boolean bWide = false;
        // With the prefix, i moves on to the real op. That op's operand grows to two bytes read
        // right after its code, which matches the dispatch loop.
        if (iCode == P_LONG_INDEX) {
            bWide = true;
            i++;
            iCode = pCodes[i];
        }
        char cParamType = getPCodeParamType (iCode);
        String pRet = "" + pCodeBlock.getIntAsHex (iCode, 2) + " ";
        // Ops without an operand get blank padding, so the name column lines up with ops that show
        // operand bytes.
        if (cParamType == '\0')
            pRet = pRet + "     ";
        else {
            i++;
            // Operand bytes are masked with 0xff, so values above 127 read as unsigned. With the
            // prefix the high byte comes first: 0x01, 0x2C gives iParam 300.
            int iHigh = pCodes[i++] & 0xff;
            pRet = pRet + pCodeBlock.getIntAsHex (iHigh, 2) + " ";
            if (bWide) {
                int iLow = pCodes[i++] & 0xff;
                pRet = pRet + pCodeBlock.getIntAsHex (iLow, 2);
                iParam = (iHigh << 8) + iLow;
            } else {
                pRet = pRet + "  ";
                iParam = iHigh;
            }
        }
        pRet = pRet + " " + getPCodeString (iCode);
        String pParamString = "";
        String pInfoString = "";
        switch (cParamType) {
            case 'I' : {
                // 'I' and 'S' operands index pObjects; an empty pool entry for an identifier
                // prints as null.
                Identifier pId = (Identifier) pCodeBlock.pObjects[iParam];
                if (pId != null)
                    pParamString = "\"" + pId.getString() + "\"";
                else
                    pParamString = "null";
                pInfoString = "(Identifier)";
                break;
            }
            case 'S' : {
                String pStr = (String) pCodeBlock.pObjects[iParam];
                pParamString = "\"" + pStr + "\"";
                pInfoString = "(String)";
                break;
            }
            case 'O' : {
                pParamString = "" + pCodeBlock.pObjects[iParam];
                pInfoString = "(Object)";
                break;
            }
            case 'i' : {
                int iVal;
                boolean bDirect = false;
                boolean bJump = false;
                // Calls, parameter and local accesses and PUSH_INT_DIRECT carry their value in the
                // operand itself, so iParam is printed directly. Other 'i' ops such as PUSH_INT
                // hold an index into pInts, whose entry is printed instead.
                switch (iCode) {
                    case P_NEW_CALL:           // call a function (as constructor)
                    case P_CALL:               // call a function
                    case P_PARAM:              // push a parameter:
                    case P_PARAM_W:            // push a parameter:
                    case P_LOCAL:              // push a local variable
                    case P_LOCAL_W:            // push a local variable
                    case P_PUSH_INT_DIRECT: {
                        bDirect = true;
                        break;
                    }
                    case P_JMP:                // jump
                    case P_JMP_IF_FALSE:       // pop value
                    case P_JMP_IF_TRUE: {      // pop value
                        bJump = true;
                        break;
                    }
                    default:
                        break;
                }
                // jump targets are not shown
                if (bJump)
                    break;
                if (bDirect)
                    iVal = iParam;
                else
                    iVal = pCodeBlock.pInts[iParam];
                pParamString = " " + iVal;
                pInfoString = "(int)";
                break;
            }
            case 'd' : {
                // For 'd', iParam indexes pDoubles.
                pParamString = "" + pCodeBlock.pDoubles[iParam];
                pInfoString = "(double)";
                break;
            }
        }
        pRet = pRet + pParamString + " ";
        pRet = pRet + pInfoString;
        return pRet;
    }



    /**
     * Both lookups index aPCodeInfoTab by the code byte, so they keep the same range rule as
     * getPCodeString.
     */
    static char getPCodeParamType(byte bCode) {
        return aPCodeInfoTab[bCode].cParamType;
    }

    static int getPCodeStackInc(byte bCode) {
        return aPCodeInfoTab[bCode].iStackInc;
    }

    /**
     * Interned once in the global pool when the class loads. P_ELEM compares an operand identifier
     * with aLengthId and aArgumentsId by reference. Its shortcut for arguments.length and
     * f.arguments therefore fires only when the code block holds these very instances. The
     * toString and valueOf ids drive the conversion calls.
     */
    public static final Identifier aLengthId
        = IdentifierPool.aGlobalPool.addIdentifier ("length");
    public static final Identifier aArgumentsId
        = IdentifierPool.aGlobalPool.addIdentifier ("arguments");
    public static final Identifier aEvalId
        = IdentifierPool.aGlobalPool.addIdentifier ("eval");
    public static final Identifier aToStringId
        = IdentifierPool.aGlobalPool.addIdentifier ("toString");
    public static final Identifier aValueOfId
        = IdentifierPool.aGlobalPool.addIdentifier ("valueOf");
    /**
     * The names document, form and frame are read by runCodeBlockEvent to build the scope chain
     * for event code.
     */
    public static final Identifier aDocumentId
        = IdentifierPool.aGlobalPool.addIdentifier ("document");
    public static final Identifier aFrameId
        = IdentifierPool.aGlobalPool.addIdentifier ("frame");
    public static final Identifier aFormId
        = IdentifierPool.aGlobalPool.addIdentifier ("form");
    public static final Identifier aLocationId
        = IdentifierPool.aGlobalPool.addIdentifier ("location");
    public static final Identifier aHrefId
        = IdentifierPool.aGlobalPool.addIdentifier ("href");
    public static Identifier aPrototypeId
        = IdentifierPool.aGlobalPool.addIdentifier ("prototype");


    /**
     * Plain string twins of the identifiers, for places that compare a name computed at run time,
     * such as P_INDEX testing a string index against IDENT_LENGTH.
     */
    public static final String IDENT_THIS      = "this";
    public static final String IDENT_ARGUMENTS = "arguments";
    public static final String IDENT_LENGTH    = "length";
    public static final String IDENT_EVAL      = "eval";
    public static final String IDENT_TOSTRING  = "toString";
    public static final String IDENT_VALUEOF   = "valueOf";

    public static final String IDENT_DOCUMENT  = "document";
    public static final String IDENT_FRAME     = "frame";
    public static final String IDENT_FORM      = "form";
    public static final String IDENT_LOCATION  = "location";
    public static final String IDENT_HREF      = "href";
    public static final String IDENT_PROTOTYPE = "prototype";

    /**
     * Text produced when null and undefined are converted to strings; typeof also yields
     * STRING_UNDEFINED for a void slot.
     */
    public static final String STRING_NULL = "null";
    public static final String STRING_UNDEFINED = "undefined";
    /**
     * Used as the string form of a built-in function object when neither a script toString nor a
     * string-valued valueOf can be called on it.
     */
    private static final String STRING_NATIVE_FUNCTION
        = "function () { [native code] }";

    /**
     * Layout at a call frame's parameter base. Slot 0 holds this and, after the call, the return
     * value; slot 1 holds the function object; the arguments start at slot 2. For f(a, b) pushed
     * from slot 26, this is at 26, f at 27, a at 28 and b at 29.
     */
    public static final int PARAM_THIS = 0;
    public static final int PARAM_FUNCTION = 1;
    public static final int FIRST_FREE_PARAM = 2;

    /**
     * Layout at a frame's local base. Slot 0 holds the real argument count as a double, read for
     * arguments.length; slot 1 holds the arguments marker; declared locals start at slot 2.
     */
    public static final int LOCAL_LENGTH = 0;
    public static final int LOCAL_ARGUMENTS = 1;
    public static final int FIRST_FREE_LOCAL = 2;



    /**
     * impCallFunction recognises eval by comparing a function value with this one instance by
     * reference, so only this object takes the eval path; dbgEval calls it directly.
     */
    private static RTLFunction pEvalFunction
                = new RTLFunction(null, 0, null);

    public static RTLFunction getEvalFunction() {
        return pEvalFunction;
    }

    /**
     * Marker stored in each frame's LOCAL_ARGUMENTS slot in place of a real arguments object.
     * P_INDEX and P_ELEM test for it by reference and turn arguments[i] and arguments.length into
     * direct slot references.
     */
    private static final Object aArgumentsDummy = new Object();
    /**
     * Static, so every instance shares it. While it is set, each op fetch goes through the
     * debugger checks. setDbgMode turns it on for any non-zero mode and off for mode 0.
     */
    static boolean bEscape;



    /**
     * One stack held in three parallel arrays of equal length. aTypes[i] tags slot i with a UA_
     * value. Booleans (as 0 or 1) and numbers sit in aDbls[i]; strings, null and other objects sit
     * in aObjs[i]. A void slot uses only its tag, and stale data in the other two arrays is
     * ignored.
     */
    int[]          aTypes;
    double[]       aDbls;
    Object[]       aObjs;

    /**
     * Current length of all three stack arrays; expandStack keeps them equal.
     */
    private int         iStackSize;
    private static final int STACK_SIZE_STEP = 100;
    /**
     * Index of the next free slot. A push writes at iExpTop and then increments it, so the top
     * value is at iExpTop - 1. Several ops also leave a result at iExpTop without raising it.
     */
    private int         iExpTop;
    /**
     * Depth of nested calls on this instance, raised by impCallSourceFunction, callMethod and the
     * convert calls. When it falls back to 0 the debug mode is cleared, so stepping never outlives
     * the outermost call.
     */
    private int         iCallLevel;
    /**
     * Makes the debugger hear about an exception once, at the innermost frame, and not again in
     * every frame it unwinds through. initRun clears it for each run, and dbgEval sets it so that
     * a failing debugger expression is not reported.
     */
    private boolean     bCalledBreakCallbackForExc;
    private IdentifierPool pIdentPool;
    private CompilerAccess pCompilerAccess;

    private BaseObj     pRootObj;
    RootTaskManager xRootMgr;

    /**
     * The pending reference, set by a lookup op and consumed by the next read or write. bLocalRef
     * means stack slot iLocalRef. Otherwise pActualRefObject is the target: with bLifeConnectRef a
     * plain Java object reached through CallJava, else a BaseObj addressed through pRef.
     * bUnresolvedRef marks a name or index not found; iRefIndex is -1 for a name and the index
     * otherwise. bTempRefIdentifier says P_INDEX added pRefIdentifier to the pool and it must be
     * released.
     */
    Object        pActualRefObject;
    IpRef         pRef;
    boolean       bLocalRef;
    int           iLocalRef;
    boolean       bLifeConnectRef;
    Object        pLifeConnectField;
    boolean       bUnresolvedRef;
    int           iRefIndex;
    Identifier    pRefIdentifier;
    boolean       bTempRefIdentifier;

    /**
     * Saved pending-reference state, one entry per nested run. iRunItemCount starts at -1, so the
     * outermost runCodeBlock saves nothing and raises the count to 0. A run started while another
     * is active first saves the outer state at that index.
     */
    private IpRunItem[]   pRunItems;
    private int           iRunItemCount = -1;
    private static final int RUN_ITEMS_STEP = 10;

    /**
     * Pool of write adapters for P_STORE_IN, used like a stack, with iStoreInItemCount as the next
     * free entry. The count stays raised while an item is in use, so a store that runs script code
     * takes a fresh one. Entries stay allocated for reuse after the count drops.
     */
    private IpAccessItem[] pStoreInItems;
    private int            iStoreInItemCount;
    private static final int STORE_IN_ITEMS_STEP = 10;

    /**
     * Read adapters for impGetValue, the conversions and callMethod, kept with the same stack
     * discipline. Each user reserves entry iGetValueItemCount by incrementing the count and
     * releases it in a finally block.
     */
    private IpAccessItem[] pGetValueItems;
    private int            iGetValueItemCount;
    private static final int GET_VALUE_ITEMS_STEP = 10;

    /**
     * Adapters for native call arguments. Each call takes a contiguous window starting at
     * iParamItemCount and gives it back afterwards, so nested calls get windows above it.
     */
    private IpAccessItem[] pParamItems;
    private int            iParamItemCount;

    /**
     * Frames of source functions, indexed 0 to iCallItemCount - 1. Later calls reuse the entries,
     * and the debugger reads them through getCallStack.
     */
    private CallItem[]    pCallItems;
    private int           iCallItemCount;


    /**
     * Slot tags. callMethod matches UnionAccess.getType() results against these values alongside
     * the UnionAccess byte, char, short, int, long and float codes. In this class UA_STRING only
     * appears as a parameter mode of built-in functions.
     */
    private static final int UA_DOUBLE = 8;
    private static final int UA_OBJECT = 9;
    private static final int UA_BOOLEAN = 1;
    private static final int UA_VOID   = 0;
    private static final int UA_STRING = 10;

    /**
     * iDbgMode holds Debugger flag bits. iDbgCallLevel is the call level where the current step
     * began, or -1 once a step out has fired. bDbgEvalAllowed is true while the loop sits at a
     * statement start, the only place where dbgEval runs code.
     */
    private int         iDbgMode;
    CallItem pDbgCallItem;
    private int         iDbgCallLevel = -1;
    private boolean     bDbgEvalAllowed = false;

    /**
     * Static and shared by every interpreter instance; when it is null, doBreakCallback returns at
     * once.
     */
    private static Debugger pDebugger = null;

    public static Debugger getDebugger() {
        return pDebugger;
    }

    public static void setDebugger(Debugger pDebugger) {
        Ip.pDebugger = pDebugger;
    }
    /**
     * Starts with a 100-slot stack and one ready-made adapter each for stores and reads. The other
     * pools are created lazily when first needed.
     */
    public Ip(IdentifierPool pIdentPool) {
        super();
        this.pIdentPool = pIdentPool;
        pRef = new IpRef();
        iStackSize = STACK_SIZE_STEP;
        aTypes = new int[iStackSize];
        aDbls = new double[iStackSize];
        aObjs = new Object[iStackSize];
        pRunItems = new IpRunItem[RUN_ITEMS_STEP];
        pStoreInItems = new IpAccessItem[STORE_IN_ITEMS_STEP];
        pStoreInItems[0] = new IpAccessItem (this, false);
        iStoreInItemCount = 0;
        pGetValueItems = new IpAccessItem[GET_VALUE_ITEMS_STEP];
        pGetValueItems[0] = new IpAccessItem (this, true);
        iGetValueItemCount = 0;
    }

    /**
     * Resets the call level and the pending reference at the start of a run. runCodeBlock calls it
     * after saving any outer run's state, and restores that state in its finally block.
     */
    private void initRun() {
        iCallLevel = 0;
        bCalledBreakCallbackForExc = false;
        pActualRefObject = null;
        bLocalRef = false;
        iLocalRef = 0;
        bLifeConnectRef = false;
        pLifeConnectField = null;
        bUnresolvedRef = false;
        pRefIdentifier = null;
        bTempRefIdentifier = false;
        iRefIndex = -1;
    }

    final synchronized void setDbgMode(int iDbgMode) {
        // While bit 0x200, the stop request, is set, mode changes are ignored, so the stop cannot
        // be lost before the loop sees it. Synchronized, as the interpreter at a break reads the
        // mode under this monitor before it waits; a step set earlier would let it run on.
        if ((this.iDbgMode & Debugger.DBG_FINISH_NOW) == 0) {
            this.iDbgMode = iDbgMode;
            if (this.iDbgMode != 0)
                bEscape = true;
            else
                bEscape = false;
            // Example: a step out set at call level 3 stores 3 here. The loop then stops at the
            // first statement start where iCallLevel has fallen to 2 or lower.
            iDbgCallLevel = iCallLevel;
            // on the outermost call level a step out becomes a step over
            if ((this.iDbgMode & Debugger.DBG_STEP_OUT) != 0) {
                if (iCallLevel == 1) {
                    this.iDbgMode -= Debugger.DBG_STEP_OUT;
                    this.iDbgMode |= Debugger.DBG_STEP_OVER;
                }
            }
        }
    }

    /**
     * Source of eval compilation; while it is null, an eval call throws IpException 3005.
     */
    public final void setCompilerAccess(CompilerAccess pAccess) {
        pCompilerAccess = pAccess;
    }


    /**
     * Grows all three stack arrays together in steps of 100 until they hold iNeeded slots, copying
     * the old contents. Example: size 100 and iNeeded 250 give 300. A request within the current
     * size does nothing.
     */
    private final void expandStack(int iNeeded) {
        if (iNeeded <= iStackSize)
            return;

        int iNewSize = iStackSize + STACK_SIZE_STEP;
        while (iNewSize < iNeeded)
            iNewSize += STACK_SIZE_STEP;

        int[] aNewTypes = new int[iNewSize];
        System.arraycopy(aTypes, 0, aNewTypes, 0, iStackSize);
        aTypes = aNewTypes;

        double[] aNewDbls = new double[iNewSize];
        System.arraycopy(aDbls, 0, aNewDbls, 0, iStackSize);
        aDbls = aNewDbls;

        Object[] aNewObjs = new Object[iNewSize];
        System.arraycopy(aObjs, 0, aNewObjs, 0, iStackSize);
        aObjs = aNewObjs;

        iStackSize = iNewSize;
    }

    /**
     * Adds ten empty entries; callers create the IpAccessItem for an entry on first use.
     */
    private final void expandGetValueItems() {
        int iSize = pGetValueItems.length;
        IpAccessItem[] aNew = new IpAccessItem[iSize + GET_VALUE_ITEMS_STEP];
        System.arraycopy(pGetValueItems, 0, aNew, 0, iSize);
        pGetValueItems = aNew;
    }


    /*
     * Create javascript scopes and run code block:
     */
    public final String runCodeBlockEvent(BaseObj pThisObj,
                                          CodeBlock pCodeBlock,
                                          Module pModule,
                                          boolean bNoScopes)
            throws JSException
    {
        // Builds the scope chain for event code. this comes first, then the form property of this,
        // the document property of the root object and the frame property of this, each only if it
        // is a BaseObj other than this. FIND searches the chain in that order, after with objects
        // and the frame's local variables.
        RootTaskManager xMgr = pThisObj.getRootMgr();
        BaseObj[] aScopes = null;
        if (!bNoScopes) {

            // Event code runs without stepping when the debugger's static mode is
            // ON_STEP_BUT_EVENTS.
            if (pDebugger != null
                && Debugger.iDbgMode == Debugger.ON_STEP_BUT_EVENTS)
                setDbgMode(0);

            BaseObj pDoc = null;
            BaseObj pForm = null;
            BaseObj pFrame = null;
            int iScopesCount = 1;

            // impElem sets the pending reference and impGetValue pushes its value; the pop right
            // after takes it back off, leaving the stack top where it was. An undefined or
            // non-object property is skipped.
            impElem(pThisObj, aFormId, iExpTop);
            impGetValue();
            Object pTmp = aObjs[--iExpTop];
            if (aTypes[iExpTop] == UA_OBJECT) {
                if (pTmp != pThisObj && pTmp != null && pTmp instanceof BaseObj) {
                    pForm = (BaseObj) pTmp;
                    iScopesCount++;
                }
            }

            // document comes from the root object of the manager, not from this.
            impElem(xMgr.getRootObj(), aDocumentId, iExpTop);
            impGetValue();
            pTmp = aObjs[--iExpTop];
            if (aTypes[iExpTop] == UA_OBJECT) {
                if (pTmp != pThisObj && pTmp != null && pTmp instanceof BaseObj) {
                    pDoc = (BaseObj) pTmp;
                    iScopesCount++;
                }
            }

            impElem(pThisObj, aFrameId, iExpTop);
            impGetValue();
            pTmp = aObjs[--iExpTop];
            if (aTypes[iExpTop] == UA_OBJECT) {
                if (pTmp != pThisObj && pTmp != null && pTmp instanceof BaseObj) {
                    pFrame = (BaseObj) pTmp;
                    iScopesCount++;
                }
            }

            // Sized to exactly the hits: with a form and a document but no frame, the chain is
            // [this, form, document].
            aScopes = new BaseObj[iScopesCount];
            int i = 0;
            aScopes[i++] = pThisObj;
            if (pForm != null)
                aScopes[i++] = pForm;
            if (pDoc != null)
                aScopes[i++] = pDoc;
            if (pFrame != null)
                aScopes[i++] = pFrame;

        }
        // Runs as eval code with this as the this object. The result string is returned only when
        // bNoScopes is set or the code ran a RETURN with a value. With bNoScopes, aScopes stays
        // null and no chain is used.
        return runCodeBlock (xMgr, pCodeBlock, pModule, pThisObj, true, bNoScopes, aScopes);
    }

    /**
     * Runs a block as plain top-level code on the root object, not as eval and with no scope
     * chain. Any result is dropped, and null is always returned.
     */
    public final String runCodeBlock(RootTaskManager xMgr,
                                     CodeBlock pCodeBlock, Module pModule)
        throws JSException
    {
        runCodeBlock (xMgr, pCodeBlock, pModule, null, false, false, null);
        return null;
    }

    /**
     * Shared runner. It saves an outer run's pending reference, wraps the block in a "(main)"
     * SourceFunction, sets up a call frame with no arguments and runs it through
     * impCallSourceFunction. The root manager and object are switched to xMgr for the duration.
     * The finally block puts them back, together with the saved reference state.
     */
    private final String runCodeBlock(      RootTaskManager xMgr,
                                            CodeBlock  pCodeBlock,
                                            Module     pModule,
                                            Object     pEvalThis,
                                            boolean    bEval,
                                            boolean    bGetReturnString,
                    BaseObj[] aScopes)
        throws JSException
    {
        RootTaskManager xOldMgr = xRootMgr;
        xRootMgr = xMgr;
        pRootObj = xRootMgr.getRootObj();
        IpRunItem pRunItem = null;
        try {
            // Example: the first run finds -1, saves nothing and raises the count to 0. An eval
            // run started inside it finds 0, saves the outer state into pRunItems[0] and raises
            // the count to 1.
            if (iRunItemCount >= 0) {
                // Grows the save array by ten entries when nesting reaches its length.
                if (iRunItemCount >= pRunItems.length) {
                    int iNewLen = pRunItems.length + RUN_ITEMS_STEP;
                    IpRunItem[] aNewItems = new IpRunItem[iNewLen];
                    System.arraycopy (pRunItems, 0, aNewItems, 0, pRunItems.length);
                    pRunItems = aNewItems;
                }
                if (pRunItems[iRunItemCount] == null)
                    pRunItems[iRunItemCount] = new IpRunItem();
                pRunItem = pRunItems[iRunItemCount];
                pRunItem.iCallLevel = iCallLevel;
                pRunItem.pActualRefObject = pActualRefObject;
                pRunItem.pRef = pRef;
                pRunItem.bLocalRef = bLocalRef;
                pRunItem.iLocalRef = iLocalRef;
                pRunItem.bLifeConnectRef = bLifeConnectRef;
                pRunItem.pLifeConnectField = pLifeConnectField;
                pRunItem.bUnresolvedRef = bUnresolvedRef;
                pRunItem.iRefIndex = iRefIndex;
                pRunItem.pRefIdentifier = pRefIdentifier;
                pRunItem.bTempRefIdentifier = bTempRefIdentifier;
            }

            iRunItemCount++;


            // A wrapper function, so the block runs through the same frame code as any function
            // call.
            SourceFunction fkt = new SourceFunction ("(main)", 0, -1, 0, 0);
            fkt.setCodeBlock (pCodeBlock);
            fkt.setModule (pModule);
            // The two slots above the stack top get this and the "(main)" function, so
            // impCallSourceFunction finds a frame with 0 arguments at its base. The result comes
            // back in slot iExpTop after the -= 2.
            iExpTop += 2;
            // Makes sure the two frame slots exist; impCallSourceFunction grows the stack further
            // for locals and expressions.
            expandStack (iExpTop);
            initRun();

            // this for the block: the given eval this, or else the root object.
            aObjs[iExpTop - 2] = (pEvalThis != null) ? pEvalThis : pRootObj;
            aTypes[iExpTop - 2] = UA_OBJECT;
            aObjs[iExpTop - 1] = fkt;
            aTypes[iExpTop - 1] = UA_OBJECT;

            // The flag is true only when the block ran a RETURN with a value.
            boolean fIsString = impCallSourceFunction (fkt, 0, bEval, null, aScopes);

            iExpTop -= 2;
            String retString = null;
            // Converting may call a script toString on the result object, which can run more code
            // on this instance.
            if (bGetReturnString || fIsString) {
                convertToString (iExpTop, -1);
                retString = (String) aObjs[iExpTop];
            }
            // Clears the result slot so the stack keeps no reference to the returned object.
            aObjs[iExpTop] = null;
            return retString;
        } finally {
            // Undoes the count raised above. When an outer run is still active, its saved
            // reference state is restored, so a reference pending in the outer run survives the
            // nested run.
            iRunItemCount--;
            if (iRunItemCount >= 0) {
                iCallLevel = pRunItem.iCallLevel;
                pActualRefObject = pRunItem.pActualRefObject;
                pRef = pRunItem.pRef;
                bLocalRef = pRunItem.bLocalRef;
                iLocalRef = pRunItem.iLocalRef;
                bLifeConnectRef = pRunItem.bLifeConnectRef;
                pLifeConnectField = pRunItem.pLifeConnectField;
                bUnresolvedRef = pRunItem.bUnresolvedRef;
                iRefIndex = pRunItem.iRefIndex;
                pRefIdentifier = pRunItem.pRefIdentifier;
                bTempRefIdentifier = pRunItem.bTempRefIdentifier;
            }
            xRootMgr = xOldMgr;
            if (xRootMgr != null)
                pRootObj = xRootMgr.getRootObj();
        }
    }

    /**
     * Calls a function value with this and arguments given as UnionAccess values. It pushes this,
     * the function and each argument into a new frame at the stack top, calls impCallFunction, and
     * copies the result from the frame's first slot into aReturn. The stack top goes back to where
     * it started, even on an exception.
     */
    public final void callMethod(Object pThisObj, Object pFktObj,
                                 UnionAccess[] aParams, int from, int count,
                                 UnionAccess aReturn)
        throws JSException, IllegalArgumentException
    {
        if (pThisObj != null && pFktObj != null) {
            int paramBase = iExpTop;
            // With no array, count is forced to 0, whatever the caller passed.
            if (aParams == null)
                count = 0;
            // Room for the two frame slots, the arguments and one spare. Example: top 40 and three
            // arguments need 46 slots.
            int iNeededStackSize = iExpTop + FIRST_FREE_PARAM + count + 1;
            if (iNeededStackSize > iStackSize)
                expandStack (iNeededStackSize);
            aObjs[iExpTop] = pThisObj;
            aTypes[iExpTop] = UA_OBJECT;
            iExpTop++;
            aObjs[iExpTop] = pFktObj;
            aTypes[iExpTop] = UA_OBJECT;
            iExpTop++;

            // Reserves one read adapter for the argument copy. The count stays raised while the
            // loop runs, so conversions inside get their own adapter.
            if (iGetValueItemCount >= pGetValueItems.length)
                expandGetValueItems();

            if (pGetValueItems[iGetValueItemCount] == null) {
              pGetValueItems[iGetValueItemCount]
                  = new IpAccessItem (this, true);
            }
            IpAccessItem pGetValueItem = pGetValueItems[iGetValueItemCount];

            try {
                iGetValueItemCount++;
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        // The adapter is pointed at the next slot before each set, so every
                        // argument lands in its own slot just above the function; iExpTop moves
                        // along with it.
                        pGetValueItem.iArrayPos = iExpTop++;
                        UnionAccess x = aParams[from+i];
                        switch (x.getType()) {
                            case UA_VOID:    pGetValueItem.setVoid();             break;
                            case UA_BOOLEAN: pGetValueItem.setBoolean (x.getBoolean()); break;
                            case UnionAccess.BYTE:  pGetValueItem.setByte    (x.getByte())     ; break;
                            case UnionAccess.CHAR:  pGetValueItem.setChar    (x.getChar())     ; break;
                            case UnionAccess.SHORT: pGetValueItem.setShort   (x.getShort())    ; break;
                            case UnionAccess.INT:   pGetValueItem.setInt     (x.getInt())      ; break;
                            case UnionAccess.LONG:  pGetValueItem.setLong    (x.getLong())     ; break;
                            case UnionAccess.FLOAT: pGetValueItem.setFloat   (x.getFloat())    ; break;
                            case UA_DOUBLE:  pGetValueItem.setDouble  (x.getDouble())   ; break;
                            case UA_OBJECT:  pGetValueItem.setObject  (x.getObject())   ; break;
                        }
                    }
                }

            } finally {
                iGetValueItemCount--;
            }

            // Raised for the call, so that returning to level 0 afterwards clears the debug mode.
            iCallLevel++;
            try {
                // No caller frame and no scope chain are passed, so an eval called this way runs
                // as a separate top-level run.
                impCallFunction (pFktObj, paramBase, count, false, null, null);
            } finally {
                // The callee leaves its result in the this slot at paramBase, which the switch
                // below reads.
                iExpTop = paramBase;
                iCallLevel--;
                if (iCallLevel == 0)
                    setDbgMode (0);
            }
            // Booleans come back as true for any non-zero stored value; void and any other tag
            // become void.
            switch (aTypes[iExpTop]) {
                case UA_BOOLEAN: aReturn.setBoolean (aDbls[iExpTop] != 0); break;
                case UA_DOUBLE:  aReturn.setDouble  (aDbls[iExpTop]);      break;
                case UA_OBJECT:  aReturn.setObject  (aObjs[iExpTop]);      break;
                default:         aReturn.setVoid ();                       break;
            }
        } else {
            throw new IllegalArgumentException ("Ip.callMethod(): No this object 1");
        }
    }

    public final void callMethod(RootTaskManager xMgr, Object pThis,
                                 String pMethod,
                                 UnionAccess[] aParams, int from, int count,
                                 UnionAccess aReturn)
        throws JSException, IllegalArgumentException
    {
        if (xMgr != null && pThis != null && pMethod != null) {
            // The name is interned for the call and released in the finally block, pairing every
            // add with a release even when the call throws.
            Identifier pMethodId = pIdentPool.addIdentifier (pMethod);
            try {
                callMethod (xMgr, pThis, pMethodId, aParams, from, count, aReturn);
            } finally {
                pIdentPool.releaseIdentifier (pMethodId);
            }
        } else {
            throw new IllegalArgumentException ("Ip.callMethod(): No this object 2");
        }
    }
    private final void callMethod(RootTaskManager xMgr, Object pThis,
                                 Identifier pMethodId,
                                 UnionAccess[] aParams, int from, int count,
                                 UnionAccess aReturn)
        throws JSException, IllegalArgumentException
    {
        // Looks up the method as a property of pThis under xMgr's root object, then restores the
        // previous manager. A property that is not an object, or is null, raises JSException 3001.
        if (xMgr != null && pThis != null && pMethodId != null) {
            RootTaskManager xOldMgr = xRootMgr;
            try {
                xRootMgr = xMgr;
                pRootObj = xRootMgr.getRootObj();
                impElem (pThis, pMethodId, iExpTop);
                impGetValue();
                Object pFunc = aObjs[--iExpTop];
                if (aTypes[iExpTop] != UA_OBJECT || pFunc == null)
                    throw new JSException  (3001);
                callMethod (pThis, pFunc, aParams, from, count, aReturn);
            } finally {
                xRootMgr = xOldMgr;
                if (xRootMgr != null)
                    pRootObj = xRootMgr.getRootObj();
            }
        } else {
            throw new IllegalArgumentException ("Ip.callMethod(): No this object 3");
        }
    }




    /**
     * Calls the script toString of pThis, if it has one, with the root manager switched to pThis's
     * own; the result goes to aReturn. Returns false without calling anything when no
     * object-valued toString property exists.
     */
    public final boolean callJScriptToString(BaseObj pThis, UnionAccess aReturn)
        throws JSException, IllegalArgumentException
    {
        if (pThis != null && aReturn != null) {
            RootTaskManager xOldMgr = xRootMgr;
            try {
                xRootMgr = pThis.getRootMgr();
                pRootObj = xRootMgr.getRootObj();
                iCallLevel++;
                return impCallConvertMethod (pThis, aToStringId, aReturn);
            } finally {
                iCallLevel--;
                if (iCallLevel == 0)
                    setDbgMode (0);
                xRootMgr = xOldMgr;
                if (xRootMgr != null)
                    pRootObj = xRootMgr.getRootObj();
            }
        } else {
            throw new IllegalArgumentException ("this or Return-Object null");
        }
    }

    /**
     * Same as callJScriptToString, for valueOf.
     */
    public final boolean callJScriptValueOf(BaseObj pThis, UnionAccess aReturn)
        throws JSException, IllegalArgumentException
    {
        if (pThis != null && aReturn != null) {
            RootTaskManager xOldMgr = xRootMgr;
            try {
                xRootMgr = pThis.getRootMgr();
                pRootObj = xRootMgr.getRootObj();
                iCallLevel++;
                return impCallConvertMethod (pThis, aValueOfId, aReturn);
            } finally {
                iCallLevel--;
                if (iCallLevel == 0)
                    setDbgMode (0);
                xRootMgr = xOldMgr;
                if (xRootMgr != null)
                    pRootObj = xRootMgr.getRootObj();
            }
        } else {
            throw new IllegalArgumentException ("this or Return-Object null");
        }
    }

    /**
     * Static helpers that reach a property through a fresh IpRef and the global identifier pool,
     * without touching any interpreter's stack. A missing property reads as void.
     */
    static void getMember(BaseObj pThis, String pName, UnionAccess aReturn)
        throws JSException
    {
        Identifier pId = IdentifierPool.aGlobalPool.addIdentifier (pName);
        try {
            IpRef pRef = new IpRef();
            if (pThis.getRef (pRef, pId))
                    pThis.getValue (pRef, aReturn);
            else
                    aReturn.setVoid();
        } finally {
            IdentifierPool.aGlobalPool.releaseIdentifier (pId);
        }
    }

    /**
     * A write to an absent property creates it through newProperty.
     */
    static void setMember(BaseObj pThis, String pName, UnionAccess aValue)
        throws JSException
    {
        Identifier pId = IdentifierPool.aGlobalPool.addIdentifier (pName);
        try {
            IpRef pRef = new IpRef();
            if (pThis.getRef (pRef, pId))
                pThis.setValue (pRef, aValue);
            else
              pThis.newProperty (pId, aValue);
        } finally {
            IdentifierPool.aGlobalPool.releaseIdentifier (pId);
        }
    }

  /**
   * The member, if there is one, is left undefined.
   */
  static void removeMember(BaseObj pThis, String pName)
        throws JSException
  {
        // An absent member is left absent.
        Identifier pId = IdentifierPool.aGlobalPool.addIdentifier (pName);
        try {
            IpRef pRef = new IpRef();
            if (pThis.getRef (pRef, pId))
                pThis.setValue (pRef, new AtomUnion());
        } finally {
            IdentifierPool.aGlobalPool.releaseIdentifier (pId);
        }
  }

    /**
     * Index-based counterparts of getMember and setMember: an absent index reads as void, and a
     * write creates it.
     */
    static void getSlot(BaseObj pThis, int iIndex, UnionAccess aReturn)
        throws JSException
    {
            IpRef pRef = new IpRef();
            if (pThis.getRef (pRef, iIndex))
                    pThis.getValue (pRef, aReturn);
            else
                    aReturn.setVoid();
    }

    static void setSlot(BaseObj pThis, int iIndex, UnionAccess aValue)
        throws JSException
    {
            IpRef pRef = new IpRef();
            if (pThis.getRef (pRef, iIndex))
                pThis.setValue (pRef, aValue);
            else
              pThis.newProperty (iIndex, aValue);
    }



    /**
     * Fetches property pConvertId of pThis and, if it is a non-null object, calls it with no
     * arguments through callMethod; the result is written through aReturn. Returns false, calling
     * nothing, when the property is absent or not an object.
     */
    private final boolean impCallConvertMethod(Object pThis, Identifier pConvertId,
                                               UnionAccess aReturn)
        throws JSException
    {
        impElem (pThis, pConvertId, iExpTop);
        impGetValue();
        Object pFkt = aObjs[--iExpTop];
        if (aTypes[iExpTop] == UA_OBJECT && pFkt != null) {
            callMethod (pThis, pFkt, null, 0, 0, aReturn);
            return true;
        }
        return false;
    }

    /**
     * Turns the slot at iToPos, and the one at iPos2 unless it is -1, into a String object in
     * place. Booleans become "true" or "false", numbers go through CallJava.convertNumber, void
     * becomes "undefined", null becomes "null", and strings stay as they are. Other objects try,
     * in order: the script toString, a valueOf that returns a string, the native function text for
     * an RTLFunction, and Java's toString.
     */
    private final void convertToString(int iToPos, int iPos2)
        throws JSException
    {
        String pFirst = "";
        String pSecond = "";
        int iType = aTypes[iToPos];
        if (iType == UA_BOOLEAN) {
            pFirst = (aDbls[iToPos] != 0) ? "true" : "false";
        } else if (iType == UA_DOUBLE) {
            pFirst = CallJava.convertNumber (aDbls[iToPos]);
        } else if (iType == UA_VOID) {
            pFirst = STRING_UNDEFINED;
        } else if (iType == UA_OBJECT) {
            Object pObj = aObjs[iToPos];
            if (pObj == null) {
                pFirst = STRING_NULL;
            } else if (pObj instanceof String) {
                pFirst = (String) pObj;
            } else {
                // The adapter writes the method result straight into the slot being converted. The
                // stack top is reset afterwards, on success or failure.
                if (iGetValueItemCount >= pGetValueItems.length)
                    expandGetValueItems();
                if (pGetValueItems[iGetValueItemCount] == null) {
                    pGetValueItems[iGetValueItemCount]
                        = new IpAccessItem (this, true);
                }
                IpAccessItem aRet = pGetValueItems[iGetValueItemCount];
                aRet.iArrayPos = iToPos;
                int iOldTop = iExpTop;
                try {
                    iGetValueItemCount++;
                    if (impCallConvertMethod (pObj, aToStringId, aRet)) {
                        pFirst = (String) aObjs[iToPos];
                    } else {
                        // valueOf is tried only when no toString exists, and its result is used
                        // only when it is a string. Otherwise the fallback text below overwrites
                        // whatever valueOf left in the slot.
                        if (!(impCallConvertMethod (pObj, aValueOfId, aRet)
                                                 && aTypes[iToPos] == UA_OBJECT
                                              && aObjs[iToPos] instanceof String))
                        {
                            if (pObj instanceof RTLFunction)
                              pFirst = STRING_NATIVE_FUNCTION;
                            else
                              pFirst = pObj.toString();
                        } else {
                            pFirst = (String) aObjs[iToPos];
                        }
                    }
                } finally {
                    iExpTop = iOldTop;
                    iGetValueItemCount--;
                }
            }
        }
        // Whatever the original tag, the slot ends as an object holding a String.
        aTypes[iToPos] = UA_OBJECT;
        aObjs[iToPos] = pFirst;

        // The second operand goes through the same steps; -1 means there is none.
        if (iPos2 != -1) {
            iType = aTypes[iPos2];
            if (iType == UA_BOOLEAN) {
                pSecond = (aDbls[iPos2] != 0) ? "true" : "false";
            } else if (iType == UA_DOUBLE) {
                pSecond = CallJava.convertNumber (aDbls[iPos2]);
            } else if (iType == UA_VOID) {
                pSecond = STRING_UNDEFINED;
            } else if (iType == UA_OBJECT) {
                Object pObj = aObjs[iPos2];
                if (pObj == null) {
                    pSecond = STRING_NULL;
                } else if (pObj instanceof String) {
                    pSecond = (String) pObj;
                } else {
                    if (iGetValueItemCount >= pGetValueItems.length)
                        expandGetValueItems();
                    if (pGetValueItems[iGetValueItemCount] == null) {
                        pGetValueItems[iGetValueItemCount]
                            = new IpAccessItem (this, true);
                    }
                    IpAccessItem aRet = pGetValueItems[iGetValueItemCount];
                    aRet.iArrayPos = iPos2;
                    int iOldTop = iExpTop;
                    try {
                        iGetValueItemCount++;
                        if (impCallConvertMethod (pObj, aToStringId, aRet)) {
                            pSecond = (String) aObjs[iPos2];
                        } else {
                            if (!(impCallConvertMethod (pObj, aValueOfId, aRet)
                                                     && aTypes[iPos2] == UA_OBJECT
                                                  && aObjs[iPos2] instanceof String))
                            {
                                if (pObj instanceof RTLFunction)
                                  pSecond = STRING_NATIVE_FUNCTION;
                                else
                                  pSecond = pObj.toString();
                            } else {
                                pSecond = (String) aObjs[iPos2];
                            }
                        }
                    } finally {
                        iExpTop = iOldTop;
                        iGetValueItemCount--;
                    }
                }
            }
            aTypes[iPos2] = UA_OBJECT;
            aObjs[iPos2] = pSecond;
        }
    }

    /**
     * Turns the slot into a boolean in place, stored in aDbls. null, void, NaN, 0 and the empty
     * string give 0; other strings and numbers give 1. Example: 0.5 gives 1, "" gives 0. Other
     * objects get valueOf called: an object result counts as 1 unless null, and an object without
     * valueOf counts as 1.
     */
    private final void convertToBoolean(int iPos)
        throws JSException
    {
        if (aTypes[iPos] == UA_OBJECT && aObjs[iPos] == null) {
            aDbls[iPos] = 0;
        } else if (aTypes[iPos] == UA_OBJECT && aObjs[iPos] instanceof String) {
            String pString = (String) aObjs[iPos];
            aDbls[iPos] = (pString.length() > 0) ? 1 : 0;
        } else if (aTypes[iPos] == UA_OBJECT) {
            if (iGetValueItemCount >= pGetValueItems.length)
                expandGetValueItems();
            if (pGetValueItems[iGetValueItemCount] == null) {
                pGetValueItems[iGetValueItemCount]
                    = new IpAccessItem (this, true);
            }
            IpAccessItem aRet = pGetValueItems[iGetValueItemCount];
            aRet.iArrayPos = iPos;
            int iOldTop = iExpTop;
            try {
                iGetValueItemCount++;
                boolean bCanCallValueOf = impCallConvertMethod (aObjs[iPos],
                                                                aValueOfId, aRet);
                if (bCanCallValueOf) {
                    if (aTypes[iPos] == UA_OBJECT)
                        aDbls[iPos] = (aObjs[iPos] == null) ? 0 : 1;
                } else {
                    aDbls[iPos] = 1;
                }
            } finally {
                iExpTop = iOldTop;
                iGetValueItemCount--;
            }
        } else if (aTypes[iPos] == UA_DOUBLE) {
            if (Double.isNaN (aDbls[iPos]))
                aDbls[iPos] = 0;
            else
                aDbls[iPos] = (aDbls[iPos] != 0) ? 1 : 0;
        } else if (aTypes[iPos] == UA_VOID) {
            aDbls[iPos] = 0;
        }
        aTypes[iPos] = UA_BOOLEAN;
    }

    /**
     * Turns one or two slots into numbers in place. Strings are parsed with Java's Double syntax,
     * so "1e3" gives 1000 while "12px" throws IpException 3016; an empty string gives 0. Booleans
     * are only retagged, keeping 0 or 1, and null gives 0. Other objects go through valueOf, and a
     * void value at the end throws.
     */
    private final void convertToDouble(int iOp1, int iOp2)
        throws JSException
    {
        if (aTypes[iOp1] == UA_OBJECT && aObjs[iOp1] instanceof String) {
            String pString = (String) aObjs[iOp1];
            try {
                Double aDbl = new Double ((String) aObjs[iOp1]);
                aDbls[iOp1] = aDbl.doubleValue();
                aTypes[iOp1] = UA_DOUBLE;
            } catch (NumberFormatException ex) {
                if (pString.length() != 0)
                    throw new IpException (3016, (String) aObjs[iOp1], "");
                // empty strings count as 0
                aDbls[iOp1] = 0;
                aTypes[iOp1] = UA_DOUBLE;
            }
        }

        if (iOp2 != -1 && aTypes[iOp2] == UA_OBJECT && aObjs[iOp2] instanceof String) {
            String pString = (String) aObjs[iOp2];
            try {
                Double aDbl = new Double ((String) aObjs[iOp2]);
                aDbls[iOp2] = aDbl.doubleValue();
                aTypes[iOp2] = UA_DOUBLE;
            } catch (NumberFormatException ex) {
                if (pString.length() != 0)
                    throw new IpException (3016, (String) aObjs[iOp2], "");
                // empty strings count as 0
                aDbls[iOp2] = 0;
                aTypes[iOp2] = UA_DOUBLE;
            }
        }

        if (aTypes[iOp1] == UA_BOOLEAN)
            aTypes[iOp1] = UA_DOUBLE;
        if (iOp2 != -1 && aTypes[iOp2] == UA_BOOLEAN)
            aTypes[iOp2] = UA_DOUBLE;

        // null counts as 0; it has no valueOf to call.
        if (aTypes[iOp1] == UA_OBJECT && aObjs[iOp1] == null) {
            aTypes[iOp1] = UA_DOUBLE;
            aDbls[iOp1] = 0;
        }
        if (iOp2 != -1 && aTypes[iOp2] == UA_OBJECT && aObjs[iOp2] == null) {
            aTypes[iOp2] = UA_DOUBLE;
            aDbls[iOp2] = 0;
        }

        // An object without valueOf cannot become a number, and the exception message carries a
        // dump of the slot. An object result from valueOf counts as 1 in aDbls, or 0 when it is
        // null.
        if (aTypes[iOp1] == UA_OBJECT) {
            if (iGetValueItemCount >= pGetValueItems.length)
                expandGetValueItems();
            if (pGetValueItems[iGetValueItemCount] == null) {
                pGetValueItems[iGetValueItemCount]
                    = new IpAccessItem (this, true);
            }
            IpAccessItem aRet = pGetValueItems[iGetValueItemCount];
            aRet.iArrayPos = iOp1;
            int iOldTop = iExpTop;
            try {
                iGetValueItemCount++;
                boolean bCanCallValueOf = impCallConvertMethod (aObjs[iOp1],
                                                                aValueOfId, aRet);
                if (bCanCallValueOf) {
                    // a string or boolean from valueOf still has to become a number
                    if (aTypes[iOp1] == UA_OBJECT && !(aObjs[iOp1] instanceof String))
                        aDbls[iOp1] = (aObjs[iOp1] == null) ? 0 : 1;
                    else
                        convertToDouble (iOp1, -1);
                } else {
                    throw new IpException (3016, stackEntryToString (iOp1), "");
                }
            } finally {
                iExpTop = iOldTop;
                iGetValueItemCount--;
            }
        }
        if (iOp2 != -1 && aTypes[iOp2] == UA_OBJECT) {
            if (iGetValueItemCount >= pGetValueItems.length)
                expandGetValueItems();
            if (pGetValueItems[iGetValueItemCount] == null) {
                pGetValueItems[iGetValueItemCount]
                    = new IpAccessItem (this, true);
            }
            IpAccessItem aRet = pGetValueItems[iGetValueItemCount];
            aRet.iArrayPos = iOp2;
            int iOldTop = iExpTop;
            try {
                iGetValueItemCount++;
                boolean bCanCallValueOf = impCallConvertMethod (aObjs[iOp2],
                                                                aValueOfId, aRet);
                if (bCanCallValueOf) {
                    // a string or boolean from valueOf still has to become a number
                    if (aTypes[iOp2] == UA_OBJECT && !(aObjs[iOp2] instanceof String))
                        aDbls[iOp2] = (aObjs[iOp2] == null) ? 0 : 1;
                    else
                        convertToDouble (iOp2, -1);
                } else {
                    throw new IpException (3016, stackEntryToString (iOp2), "");
                }
            } finally {
                iExpTop = iOldTop;
                iGetValueItemCount--;
            }
        }
        // Checked last, so undefined, or a valueOf that returned undefined, makes the conversion
        // throw to the caller.
        if (aTypes[iOp1] == UA_VOID) {
            throw new IpException (3016, stackEntryToString (iOp1), "");
        }
        if (iOp2 != -1 && aTypes[iOp2] == UA_VOID) {
            throw new IpException (3016, stackEntryToString (iOp2), "");
        }
    }


    /**
     * Reports a stop to the debugger, then holds this thread while the debugger's bIpBreak stays
     * set. wait() gives up this monitor, so setDbgMode from another thread can change the mode
     * meanwhile. Each wake-up may run the debugger's IpCallback, and an ignore-break mode ends the
     * hold; an interrupt ends it silently.
     */
    private final synchronized void doBreakCallback(int iDbgInfo,
                                                    CallItem pCallItem,
                                                    int iActualPos,
                                                    Throwable aException)
        throws JSException
    {
        if (pDebugger == null)
            return;
        pDebugger.breakCallback (iDbgInfo, pRootObj, this, pCallItem, iActualPos,
                                 aException);
        // Debugger braucht die Kontrolle. Kommando-Modus
        try {
        while (pDebugger.bIpBreak)
        {
            if ((iDbgMode & Debugger.DBG_IGNORE_BREAK) != 0)
                break;
            wait();
                if (pDebugger.bDoIpCallback)
                    pDebugger.IpCallback();
        }
        } catch (InterruptedException ex) {
        }
    }





    /**
     * Runs a source function, or eval code inside a function's frame, to completion, and tells
     * whether a RETURN with a value ran. It claims a CallItem and lays out parameters, locals and
     * an expression area above the arguments already pushed. It then decodes op codes until a
     * return or an error. Eval calls reuse the bases, the with stack and the local variable object
     * of the calling frame.
     */
    private final boolean impCallSourceFunction(SourceFunction aFunc,
                                                int iParamCount,
                                                boolean bEval,
                                                CallItem pEvalCallItem,
                                                BaseObj[] aScopes)
        throws JSException
    {
        CallItem pCallItem = null;
        boolean bReturnValue = false;
        int iPC = 0;
        try {
            iCallLevel++;

            if (pCallItems == null)
                pCallItems = new CallItem[RUN_ITEMS_STEP];

            int iCallArrayLen = pCallItems.length;
            if (iCallItemCount >= iCallArrayLen) {
                CallItem[] aNewItems = new CallItem[iCallArrayLen + RUN_ITEMS_STEP];
                System.arraycopy(pCallItems, 0, aNewItems, 0, iCallArrayLen);
                pCallItems = aNewItems;
            }
            if (pCallItems[iCallItemCount] == null)
                pCallItems[iCallItemCount] = new CallItem();
            // The count is raised at once, so nested calls take later entries; the finally block
            // lowers it.
            pCallItem = pCallItems[iCallItemCount++];
            if (pEvalCallItem == null) {
                int iFktParamCount = aFunc.getParamCount();
                int iLocalCount = aFunc.getLocalVarCount();
                pCallItem.aFunction = aFunc;
                pCallItem.iRealParamCount = iParamCount;
                pCallItem.aCodeBlock = aFunc.getCodeBlock();
                pCallItem.pWithStack = null;
                pCallItem.iWithCount = 0;
                pCallItem.pLocalVarObj = null;
                // Non-eval calls put the stack top back here at the end, just above the arguments.
                pCallItem.iOldExpTop = iExpTop;
                // Example: top 20 with two arguments gives iParamBase 16, with this at 16, the
                // function at 17 and the arguments at 18 and 19.
                pCallItem.iParamBase  = iExpTop - iParamCount - FIRST_FREE_PARAM;

                // Locals start above whichever is larger, the arguments passed or the parameters
                // declared. Extra arguments stay reachable and missing ones still get slots.
                // Continuing the example with three declared parameters, iLocalBase is 16 + 3 + 2
                // = 21.
                if (iFktParamCount <= iParamCount) {
                    pCallItem.iLocalBase = pCallItem.iParamBase + iParamCount
                        + FIRST_FREE_LOCAL;
                } else {
                    pCallItem.iLocalBase = pCallItem.iParamBase + iFktParamCount
                        + FIRST_FREE_LOCAL;
                }

                // With one declared local, the expression area starts at 21 + 1 + 2 = 24. The size
                // check adds the block's deepest stack index plus two.
                pCallItem.iExpStackBase = pCallItem.iLocalBase + iLocalCount
                                                               + FIRST_FREE_LOCAL;
                iExpTop = pCallItem.iExpStackBase;
                pCallItem.iNeededStackSize = pCallItem.iExpStackBase
                    + pCallItem.aCodeBlock.iMaxStackIndex + 2;

                if (pCallItem.iNeededStackSize > iStackSize)
                    expandStack (pCallItem.iNeededStackSize);

                // The real argument count is stored as a number, not the declared count, so
                // arguments.length is 2 in the example above.
                aTypes[pCallItem.iLocalBase] = UA_DOUBLE;
                aDbls[pCallItem.iLocalBase] = iParamCount;
                aTypes[pCallItem.iLocalBase+LOCAL_ARGUMENTS] = UA_OBJECT;
                aObjs[pCallItem.iLocalBase+LOCAL_ARGUMENTS] = aArgumentsDummy;

                // Bei Funktionen mit weniger Funktionsparametern die
                // restlichen ab iParamCount mit VOID
                int iFrom = pCallItem.iParamBase +
                          FIRST_FREE_PARAM + iParamCount;
                int iTo = pCallItem.iParamBase +
                    FIRST_FREE_PARAM + iFktParamCount;
                // In the example only slot 20 is marked void; when enough arguments are passed the
                // loop runs zero times.
                for (int i = iFrom; i < iTo; i++) {
                    aTypes[i] = UA_VOID;
                }
                // The debugger shows this value as the frame's this.
                pCallItem.pDbgThis = aObjs[pCallItem.iParamBase];
                pCallItem.bDbgIsEval = false;
            } else {
                // Eval code runs in the caller's frame, with the same bases, the same local
                // variable object and the caller's with stack array at its current depth. Only the
                // code block differs, and the this shown is the eval this saved by
                // impCallFunction.
                pCallItem.aFunction = pEvalCallItem.aFunction;
                pCallItem.iRealParamCount = pEvalCallItem.iRealParamCount;
                pCallItem.aCodeBlock = pEvalCallItem.pEvalCodeBlock;
                pCallItem.pWithStack = pEvalCallItem.pWithStack;
                pCallItem.iWithCount = pEvalCallItem.iWithCount;
                pCallItem.pLocalVarObj = pEvalCallItem.pLocalVarObj;
                pCallItem.iParamBase  = pEvalCallItem.iParamBase;
                pCallItem.iLocalBase  = pEvalCallItem.iLocalBase;
                pCallItem.iExpStackBase = pEvalCallItem.iExpStackBase;
                pCallItem.pDbgThis = pEvalCallItem.pEvalThis;
                pCallItem.bDbgIsEval = true;
            }
            CodeBlock pCodeBlock = pCallItem.aCodeBlock;
            int iParamBase = pCallItem.iParamBase;
            int iLocalBase = pCallItem.iLocalBase;
            byte[] pCodes      = pCodeBlock.pCodes;
            int[] pInts        = pCodeBlock.pInts;
            double[] pDoubles  = pCodeBlock.pDoubles;
            Object[] pObjects  = pCodeBlock.pObjects;

            //
            // Local vars
            //
            int iCode;
            // iOperand holds the current op's operand; bWide and iWideOperand carry a LONG_INDEX
            // prefix over to the op after it; bNew marks a NEW_CALL for the shared call code.
            int iOperand = 0;
            boolean bWide = false;
            int iWideOperand = 0;
            boolean bNew = false;
            // Object where the last FIND found a name inside a with object or a scope-chain entry.
            // PUSH_THIS pushes it, or the root object when it is null, and each call clears it.
            Object pThisObj = null;
            // Ops that fail set iErr and pMsg and leave the loop. The error is thrown after the
            // loop, so the catch below can add the module and source position.
            int iErr = 0;
            String pMsg = "";

exec:
            while (true) {

                // iPC now points past the code, and operand bytes are read from there.
                iCode = pCodes[iPC++];

                // Taken only while the debugger is active, so normal runs pay one flag test per
                // op.
                if (bEscape) {
                    // A finish request ends this function at once, returning no value.
                    if ((iDbgMode & Debugger.DBG_FINISH_NOW) != 0) {
                        iDbgMode = 0;
                        break exec;
                    }
                    boolean bDoCallback = false;
                    int iDbgInfos = 0;
                    // Positions refer to the op code just fetched, not to iPC.
                    int iActualPos = iPC-1;

                    pCallItem.iDbgPC = iActualPos;
                    pDbgCallItem = pCallItem;
                    // Only at a statement start may dbgEval run code while the debugger holds this
                    // stop.
                    boolean bStmtStart = pCodeBlock.isStmtStart (iActualPos);
                    bDbgEvalAllowed = bStmtStart;

                    // break point: run the replaced code
                    if (iCode == P_BREAK_POINT) {
                        bDoCallback = true;
                        iDbgInfos |= Debugger.DBG_BREAK_POINT;
                        // The break point code sits where a real op was; getBreakPointRealCode
                        // supplies that op to run now.
                        iCode = pCodeBlock.getBreakPointRealCode (iActualPos);
                    }

                    // Step into stops at every statement start, at any call depth.
                    if ((iDbgMode & Debugger.DBG_STEP_INTO) != 0) {
                        if (pCodeBlock.isStmtStart (iActualPos)) {
                            bDoCallback = true;
                            iDbgInfos |= Debugger.DBG_STEP_INTO;
                        }
                    }

                    if ((iDbgMode & Debugger.DBG_STEP_OVER) != 0) {
                        // The step over mode stops at the next statement on this call level or any
                        // level above it. A deeper call does not stop it.
                        if (iDbgCallLevel >= iCallLevel && bStmtStart) {
                            bDoCallback = true;
                            iDbgInfos |= Debugger.DBG_STEP_OVER;
                        }
                    }

                    if ((iDbgMode & Debugger.DBG_STEP_OUT) != 0) {
                        // The step out mode stops only once the call level has dropped below the
                        // level where the step began. It then disarms itself by setting
                        // iDbgCallLevel to -1.
                        if (iDbgCallLevel > iCallLevel && bStmtStart) {
                            bDoCallback = true;
                            iDbgInfos |= Debugger.DBG_STEP_OUT;
                            iDbgCallLevel = -1;
                        }
                    }

                    // Op-code stepping stops before every op in any frame. The step over variant
                    // stops only in frames at the level where the step began.
                    if ((iDbgMode & Debugger.DBG_PCODE_STEP_INTO) != 0) {
                        bDoCallback = true;
                        iDbgInfos |= Debugger.DBG_PCODE_STEP_INTO;
                    }

                    if ((iDbgMode & Debugger.DBG_PCODE_STEP_OVER) != 0) {
                        if (iDbgCallLevel == iCallLevel) {
                            bDoCallback = true;
                            iDbgInfos |= Debugger.DBG_PCODE_STEP_OVER;
                        }
                    }

                    // A break request from the debugger stops at the next op, whether or not it is
                    // a statement start.
                    if (pDebugger != null && pDebugger.bIpBreak
                        && (iDbgMode & Debugger.DBG_IGNORE_BREAK) == 0) {
                         bDoCallback = true;
                         iDbgInfos |= Debugger.DBG_BREAK_NOW;
                     }

                    if (bDoCallback)
                        doBreakCallback (iDbgInfos, pCallItem, iActualPos, null);

                    // Checked again, because the debugger may request finishing during the
                    // callback.
                    if ((iDbgMode & Debugger.DBG_FINISH_NOW) != 0)
                    {
                        iDbgMode = 0;
                        break exec;
                    }
                    // With no mode left, the per-op checks are switched off again.
                    if (iDbgMode == 0)
                        bEscape = false;
                }
                switch (iCode) {

                  case P_BREAK_POINT:
                        // run this code again in debug mode
                        iPC--;
                        // Reached only while bEscape was off. Setting it makes the refetch pass
                        // through the debugger block, which then runs the real op.
                        bEscape = true;
                    break;

                  case P_LONG_INDEX:
                        // the two operand bytes follow the next op code
                        iWideOperand = ((pCodes[iPC + 1] & 0xff) << 8)
                                     + (pCodes[iPC + 2] & 0xff);
                        // The op after the prefix reads iWideOperand, skips its two operand bytes
                        // with iPC += 2, then clears bWide.
                        bWide = true;
                    break;

                  case P_GET_VALUE:
                        // A stack-slot reference is copied straight onto the top, tag and payload;
                        // for a void slot only the tag is copied.
                        if (bLocalRef) {
                            bLocalRef = false;
                            int iType = aTypes[iLocalRef];
                            aTypes[iExpTop] = iType;
                            switch (iType) {
                          case UA_BOOLEAN:
                          case UA_DOUBLE:
                                aDbls[iExpTop] = aDbls[iLocalRef];
                              break;
                          case UA_OBJECT:
                                aObjs[iExpTop] = aObjs[iLocalRef];
                              break;
                            }
                            iExpTop++;
                            break;
                        }
                        // Otherwise impGetValue pushes the value of the object, Java or unresolved
                        // reference.
                        impGetValue();
                        pActualRefObject = null;
                    break;

                  // Raises the top over the slot just above it, keeping whatever that slot holds;
                  // ops such as the increments leave their result there.
                  case P_PUSH_REG:
                        iExpTop++;
                    break;

                  case P_DUP_TOP: {
                        int iType = aTypes[iExpTop - 1];
                        aTypes[iExpTop] = iType;
                        switch (iType) {
                      case UA_BOOLEAN:
                      case UA_DOUBLE:
                            aDbls[iExpTop] = aDbls[iExpTop - 1];
                          break;
                      case UA_OBJECT:
                            aObjs[iExpTop] = aObjs[iExpTop - 1];
                          break;
                        }
                        iExpTop++;
                    }
                    break;

                  case P_NEW:
                        aTypes[iExpTop] = UA_OBJECT;
                        aObjs[iExpTop++] = null;
                    break;

                  // Pops an index and a target and turns them into the pending reference, so
                  // target[index] can then be read or written. Whole numbers give a numeric index,
                  // and other numbers a name from String.valueOf: 1.5 becomes "1.5", while 2.0
                  // becomes the index 2. Object indexes use their toString. Names starting with a
                  // digit or '-' that parse as an int become indexes: "12" gives 12, "1a" stays a
                  // name.
                  case P_INDEX: {
                        int iOp = --iExpTop;
                        boolean bId = false;
                        int iIndex = 0;
                        String pName = null;
                        if (aTypes[iOp] == UA_DOUBLE) {
                            double dIndex = aDbls[iOp];
                            iIndex = (int) dIndex;
                            if (iIndex != dIndex) {
                                bId = true;
                                pName = String.valueOf (dIndex);
                            }
                        } else {
                            Object pIndexObj;
                            // A boolean, void or null index names nothing and stops with error
                            // 3002.
                            if (aTypes[iOp] != UA_OBJECT
                                    || (pIndexObj = aObjs[iOp]) == null) {
                                iErr = 3002;
                                pMsg = stackEntryToString (iOp);
                                break exec;
                            }
                            pName = pIndexObj.toString();
                            bId = true;
                            char cFirst = pName.charAt (0);
                            if ((cFirst >= '0' && cFirst <= '9')
                                    || cFirst == '-') {
                                try {
                                    iIndex = Integer.parseInt (pName);
                                    bId = false;
                                } catch (NumberFormatException ex) {
                                }
                            }
                        }
                        iOp = --iExpTop;
                        // The target must be a non-null object; a number or string target is not
                        // wrapped here, unlike in impElem.
                        if (aTypes[iOp] != UA_OBJECT) {
                            iErr = 3002;
                            pMsg = stackEntryToString (iOp);
                            break exec;
                        }
                        Object pTarget = aObjs[iOp];
                        if (pTarget == null) {
                            iErr = 3002;
                            pMsg = stackEntryToString (iOp);
                            break exec;
                        }
                        if (bId) {
                            // On the arguments marker only "length" is mapped, to the argument
                            // count slot.
                            if (pTarget == aArgumentsDummy) {
                                if (pName.equals (IDENT_LENGTH)) {
                                    bLocalRef = true;
                                    iLocalRef = iLocalBase;
                                }
                                break;
                            }
                            // f.arguments, with f the running function, maps to that frame's
                            // arguments marker slot.
                            if (pTarget == aFunc
                                  && pName.equals (IDENT_ARGUMENTS)) {
                                bLocalRef = true;
                                iLocalRef = iLocalBase + LOCAL_ARGUMENTS;
                                break;
                            }
                            // The name is added to the pool for this access only;
                            // bTempRefIdentifier tells the store or the unresolved read to release
                            // it.
                            pRefIdentifier = pIdentPool.addIdentifier (pName);
                            bTempRefIdentifier = true;
                            pActualRefObject = pTarget;
                            if (pActualRefObject instanceof BaseObj) {
                                if (!(((BaseObj) pActualRefObject)
                                   .getRef (pRef, pRefIdentifier))) {
                                   bUnresolvedRef = true;
                                   iRefIndex = -1;
                                }
                            } else {
                                // A target that is not a BaseObj is a Java object. CallJava.getRef
                                // looks the name up, and a null result marks the reference
                                // unresolved.
                                bLifeConnectRef = true;
                                iRefIndex = -1;
                                pLifeConnectField = CallJava.getRef (pActualRefObject,
                                                                     pRefIdentifier.getString());
                                if (pLifeConnectField == null) {
                                    bUnresolvedRef = true;
                                }
                            }
                        } else {
                            // arguments[i] below the real argument count references the argument's
                            // stack slot directly. Example: in f(7, 8), arguments[1] is slot
                            // iParamBase + 3, which holds 8. A higher index is marked unresolved.
                            if (pTarget == aArgumentsDummy) {
                                if (iIndex < iParamCount) {
                                    bLocalRef = true;
                                    iLocalRef = iParamBase + FIRST_FREE_PARAM + iIndex;
                                } else {
                                    pActualRefObject = aArgumentsDummy;
                                    bUnresolvedRef = true;
                                    iRefIndex = iIndex;
                                }
                                break;
                            }
                            pActualRefObject = pTarget;
                            if (pActualRefObject instanceof BaseObj) {
                                if (!(((BaseObj) pActualRefObject)
                                   .getRef (pRef, iIndex))) {
                                    bUnresolvedRef = true;
                                    iRefIndex = iIndex;
                                }
                            } else {
                                // Java targets keep the index; impGetValue and P_STORE_IN use it
                                // only when the target is an array.
                                bLifeConnectRef = true;
                                iRefIndex = iIndex;
                            }
                        }
                    }
                    break;

                  case P_FOR_IN: {
                        // stack: object, property number
                        int iNumberPos = iExpTop - 1;
                        // The counter in the slot below the top counts properties handed out so
                        // far. Example: counter 0 on an object with properties a and b pushes "a"
                        // and true and sets the counter to 1. When none is left, false is pushed,
                        // and the stack grows by one instead of two.
                        int iPropNumber = (int) aDbls[iNumberPos];
                        int iObjPos = iExpTop - 2;
                        Object pForObject = (aTypes[iObjPos] == UA_OBJECT)
                            ? aObjs[iObjPos] : null;
                        String pForElem = null;
                        if (pForObject != null && pForObject instanceof BaseObj)
                            pForElem = ((BaseObj) pForObject)
                                .getPropWithClassInHistory (iPropNumber);
                        if (pForElem != null) {
                            aTypes[iExpTop] = UA_OBJECT;
                            aObjs[iExpTop] = pForElem;
                            aDbls[iNumberPos] += 1;
                            aDbls[iExpTop + 1] = 1;
                            aTypes[iExpTop + 1] = UA_BOOLEAN;
                            iExpTop += 2;
                        } else {
                            aDbls[iExpTop] = 0;
                            aTypes[iExpTop] = UA_BOOLEAN;
                            iExpTop++;
                        }
                    }
                    break;

                  // Drops the innermost with object; its array entry stays in place until the next
                  // PUSH_WITH overwrites it.
                  case P_POP_WITH:
                        pCallItem.iWithCount--;
                    break;

                  // Pops a non-null object and adds it as the innermost with object. The array
                  // starts at five entries and grows by five.
                  case P_PUSH_WITH: {
                        int iOp = --iExpTop;
                        if (aTypes[iOp] != UA_OBJECT) {
                            iErr = 3002;
                            pMsg = stackEntryToString (iOp);
                            break exec;
                        }
                        Object pWith = aObjs[iOp];
                        if (pWith == null) {
                            iErr = 3002;
                            pMsg = stackEntryToString (iOp);
                            break exec;
                        }
                        if (pCallItem.pWithStack == null) {
                            pCallItem.pWithStack = new Object[5];
                        } else {
                            if (pCallItem.iWithCount >= pCallItem.pWithStack.length) {
                                int iNewSize = pCallItem.pWithStack.length + 5;
                                Object[] aTmp = new Object[iNewSize];
                                System.arraycopy (pCallItem.pWithStack, 0, aTmp, 0,
                                                  pCallItem.pWithStack.length);
                                pCallItem.pWithStack = aTmp;
                            }
                        }
                        pCallItem.pWithStack[pCallItem.iWithCount++] = pWith;
                    }
                    break;

                  // The result goes to the frame's this slot at iParamBase, where callers read it.
                  // RETURN pops the value. It stops with error 3017 at the outermost level of a
                  // plain run, and inside eval code running in a function's frame. RETURN_EMPTY
                  // yields void, except in eval code.
                  case P_RETURN:
                  case P_RETURN_EMPTY: {
                        boolean bCopyValue = false;
                        bReturnValue = false;
                        int iOp1 = 0;
                        if (iCode == P_RETURN) {
                            iExpTop--;
                            iOp1 = iExpTop;
                            bReturnValue = true;
                            boolean bErr = false;
                            if (bEval) {
                                if (pEvalCallItem != null)
                                    bErr = true;
                            } else {
                                if (iCallLevel <= 1)
                                    bErr = true;
                            }
                            if (bErr) {
                                iErr = 3017;
                                break exec;
                            }
                        } else if (bEval) {
                            // Eval code in a function's frame ends here. The caller's this, saved
                            // by impCallFunction, goes back into the frame's this slot, and
                            // nothing is copied.
                            if (pEvalCallItem != null) {
                                iExpTop++;
                                aObjs[iParamBase] = pEvalCallItem.pEvalThis;
                                aTypes[iParamBase] = UA_OBJECT;
                                pEvalCallItem.pEvalThis = null;
                                break exec;
                            }
                            // Top-level eval code returns the slot just above the top, which holds
                            // the value last popped off the stack.
                            iOp1 = iExpTop;
                            bCopyValue = true;
                        } else {
                            aTypes[iParamBase] = UA_VOID;
                        }
                        if (bReturnValue || bCopyValue) {
                            int iType = aTypes[iOp1];
                            aTypes[iParamBase] = iType;
                            switch (iType) {
                          case UA_BOOLEAN:
                          case UA_DOUBLE:
                                aDbls[iParamBase] = aDbls[iOp1];
                              break;
                          case UA_OBJECT:
                                aObjs[iParamBase] = aObjs[iOp1];
                              break;
                            }
                        }
                        // A balanced function ends with the top back at its expression base. Any
                        // difference is printed as a diagnostic, and execution goes on.
                        if (iExpTop != pCallItem.iExpStackBase) {
                            System.out.println
                                ("*********************************");
                            System.out.println
                                ("*** ERROR in P_RETURN(_EMPTY):");
                            System.out.println
                                ("*** Expression-Stack-Bilanz = "
                                + (iExpTop - pCallItem.iExpStackBase));
                            System.out.println
                                ("*********************************");
                        }

                        // Clears locals and the expression area so the finished frame keeps no
                        // object references. The this slot, which now holds the result, lies below
                        // iLocalBase and survives.
                        for (int i = iLocalBase;
                             i < pCallItem.iNeededStackSize;
                             i++) {
                            aObjs[i] = null;
                            aTypes[i] = UA_VOID;
                        }
                    }
                    break exec;

                  // Pops the value and writes it through the pending reference. A stack-slot
                  // reference is a plain copy. Otherwise a store adapter is pointed at the popped
                  // slot, which still holds the value, and passed to the setter.
                  case P_STORE_IN:
                        if (bLocalRef) {
                            bLocalRef = false;
                            iExpTop--;
                            int iType = aTypes[iExpTop];
                            aTypes[iLocalRef] = iType;
                            switch (iType) {
                          case UA_BOOLEAN:
                          case UA_DOUBLE:
                                aDbls[iLocalRef] = aDbls[iExpTop];
                              break;
                          case UA_OBJECT:
                            aObjs[iLocalRef] = aObjs[iExpTop];
                              break;
                            }
                            break;
                        }
              if (iStoreInItemCount >= pStoreInItems.length) {
                  int iSize = pStoreInItems.length;
                  IpAccessItem[] aNew = new IpAccessItem[iSize + STORE_IN_ITEMS_STEP];
                  System.arraycopy(pStoreInItems, 0, aNew, 0, iSize);
                  pStoreInItems = aNew;
              }
              if (pStoreInItems[iStoreInItemCount] == null) {
                  pStoreInItems[iStoreInItemCount]
                      = new IpAccessItem (this, false);
              }
              IpAccessItem aSetVItem
                  = pStoreInItems[iStoreInItemCount];
              try {
                  iStoreInItemCount++;
                  aSetVItem.iArrayPos = --iExpTop;
            // Unresolved names on BaseObj targets are created with newProperty, by name or by
            // index. An unresolved Java field name stops with error 3014, while an unresolved Java
            // index is dropped without a write.
            if (bUnresolvedRef) {
                if (bLifeConnectRef) {
                    if (iRefIndex == -1) {
                        iErr = 3014;
                        pMsg = pRefIdentifier.getString();
                        break exec;
                    } else {
                        bLifeConnectRef = false;
                          pLifeConnectField = null;
                    }
                } else {
                    if (iRefIndex == -1) {
                      ((BaseObj) pActualRefObject)
                          .newProperty (pRefIdentifier, aSetVItem);
                      // A name interned by P_INDEX is released once the property holds it.
                      if (bTempRefIdentifier) {
                        pIdentPool.releaseIdentifier (pRefIdentifier);
                        bTempRefIdentifier = false;
                              }
                    } else {
                      if (pActualRefObject instanceof BaseObj)
                          ((BaseObj) pActualRefObject)
                              .newProperty (iRefIndex, aSetVItem);
                          // else: set ignorieren
                        }
                    }
                    bUnresolvedRef = false;
                } else {
                    // Resolved Java references write a field through CallJava.set, or an element
                    // when the target is an array. Resolved BaseObj references write through pRef.
                    if (bLifeConnectRef) {
                        if (iRefIndex == -1) {
                          CallJava.set (pActualRefObject, pLifeConnectField,
                                        aSetVItem);
                        } else {
                            if (pActualRefObject.getClass().isArray()) {
                                CallJava.set (pActualRefObject, iRefIndex,
                                              aSetVItem);
                            }
                        }
                        bLifeConnectRef = false;
                      pLifeConnectField = null;
                    } else {
                      ((BaseObj) pActualRefObject).setValue (pRef, aSetVItem);
                        }
                }
              } finally {
                  iStoreInItemCount--;
              }
                        // The target is dropped after every non-local store.
                        pActualRefObject = null;
              break;

                  case P_POP:               // pop value
                        iExpTop--;
                        // With the static bPopPrint flag set, each popped value is printed;
                        // dbgEval turns it off while it runs.
                        if (bPopPrint) {
                            System.out.print ("POP-Print: ");
                            dumpStackEntry (iExpTop);
                        }
                    break;

                  case P_PUSH_TRUE:
                        aTypes[iExpTop] = UA_BOOLEAN;
                        aDbls[iExpTop++] = 1;
                    break;

                  case P_PUSH_FALSE:
                        aTypes[iExpTop] = UA_BOOLEAN;
                        aDbls[iExpTop++] = 0;
                    break;

                  case P_PUSH_NULL:
                        aTypes[iExpTop] = UA_OBJECT;
                        aObjs[iExpTop++] = null;
                    break;

                  case P_PUSH_THIS:
                        aTypes[iExpTop] = UA_OBJECT;
                        aObjs[iExpTop++] = (pThisObj != null) ? pThisObj : pRootObj;
                    break;

                  case P_PUSH_EMPTY:
                        aTypes[iExpTop++] = UA_VOID;
                    break;

                  // Converts the top value to a number in place, and unary plus stops there.
                  // BIT_NOT truncates to int first: ~5 gives -6 and ~2.7 gives -3.
                  case P_UNARY_PLUS:
                  case P_UNARY_MINUS:
                  case P_BIT_NOT: {
                        int iOp = iExpTop - 1;
                        if (aTypes[iOp] != UA_DOUBLE)
                            convertToDouble (iOp, -1);
                        switch (iCode) {
                      case P_UNARY_MINUS:
                            aDbls[iOp] = -aDbls[iOp];
                        break;
                      case P_BIT_NOT:
                            aDbls[iOp] = ~((int) aDbls[iOp]);
                        break;
                        }
                    }
                    break;

                  // 0 becomes 1 and any other stored value becomes 0.
                  case P_LOG_NOT: {
                        int iOp = iExpTop - 1;
                        if (aTypes[iOp] != UA_BOOLEAN) {
                            convertToBoolean (iOp);
                        }
                        aDbls[iOp] = (aDbls[iOp] == 0) ? 1 : 0;
                    }
                    break;

                  // Increments and decrements work on the pending reference. They leave the
                  // expression's value in the slot at iExpTop without raising the top, so the
                  // stack depth is unchanged. An unresolved reference stops with error 3015.
                  case P_POST_INC:
                  case P_PRE_INC:
                  case P_POST_DEC:
                  case P_PRE_DEC:
                        if (bUnresolvedRef) {
                            iErr = 3015;
                            break exec;
                        }
                        // A stack-slot reference is converted to a number in place and changed
                        // there. Example: with x = 5, POST_INC leaves 5 as the result and 6 in x,
                        // while PRE_INC leaves 6 in both.
                        if (bLocalRef) {
                            bLocalRef = false;
                            if (aTypes[iLocalRef] != UA_DOUBLE)
                                convertToDouble (iLocalRef, -1);

                            aTypes[iExpTop] = UA_DOUBLE;
                            switch (iCode) {
                          case P_PRE_DEC:
                                aDbls[iExpTop] = --aDbls[iLocalRef];
                            break;
                          case P_PRE_INC:
                                aDbls[iExpTop] = ++aDbls[iLocalRef];
                            break;
                          case P_POST_DEC:
                                aDbls[iExpTop] = aDbls[iLocalRef]--;
                            break;
                          case P_POST_INC:
                                aDbls[iExpTop] = aDbls[iLocalRef]++;
                            break;
                              }
                        } else {
                              BaseObj aRefObj = null;
                              boolean bJavaRef = false;
                              Object pFieldObj = null;
                              Object pJavaObj = null;
                              if (iGetValueItemCount >= pGetValueItems.length)
                                  expandGetValueItems();
                              if (pGetValueItems[iGetValueItemCount] == null) {
                                  pGetValueItems[iGetValueItemCount]
                                      = new IpAccessItem (this, true);
                              }
                              IpAccessItem aRet = pGetValueItems[iGetValueItemCount];
                              try {
                                  iGetValueItemCount++;
                                  aRet.iArrayPos = iExpTop;
                                  // A Java reference is read with impGetValue, which pushes; the
                                  // decrement takes the value back off so it sits at iExpTop. It
                                  // must already be a number, else error 3016.
                                  if (bLifeConnectRef) {
                                      pFieldObj = pLifeConnectField;
                                      pJavaObj = pActualRefObject;
                                      impGetValue();
                                      iExpTop--;
                                      if (aTypes[iExpTop] != UA_DOUBLE) {
                                          iErr = 3016;
                                          pMsg = stackEntryToString (iExpTop);
                                          break exec;
                                      }
                                      bJavaRef = true;
                                      bLifeConnectRef = false;
                                  } else {
                                      // A BaseObj value is read into the slot at iExpTop and
                                      // converted to a number.
                                      aRefObj = (BaseObj) pActualRefObject;
                                      aRefObj.getValue (pRef, aRet);
                                      if (aTypes[iExpTop] != UA_DOUBLE)
                                          convertToDouble (iExpTop, -1);
                                      pActualRefObject = null;
                                  }

                                  // Each case changes the slot and writes it back through the same
                                  // adapter. The post forms then undo the change in the slot only,
                                  // so the stored value and the returned value differ by one.
                                  switch (iCode) {
                                case P_POST_INC:
                                      aDbls[iExpTop] += 1;
                                      if (!bJavaRef) {
                                          aRefObj.setValue (pRef, aRet);
                                      } else {
                                          if (iRefIndex == -1)
                                              CallJava.set (pJavaObj, pFieldObj,
                                                            aRet);
                                          else {
                                              if (pJavaObj.getClass().isArray())
                                                  CallJava.set (pJavaObj,
                                                                iRefIndex, aRet);
                                          }
                                      }
                                      aDbls[iExpTop] -= 1;
                                  break;
                                case P_PRE_INC:
                                      aDbls[iExpTop] += 1;
                                      if (!bJavaRef) {
                                          aRefObj.setValue (pRef, aRet);
                                      } else {
                                          if (iRefIndex == -1)
                                              CallJava.set (pJavaObj, pFieldObj,
                                                            aRet);
                                          else {
                                              if (pJavaObj.getClass().isArray())
                                                  CallJava.set (pJavaObj,
                                                                iRefIndex, aRet);
                                          }
                                      }
                                  break;
                                case P_POST_DEC:
                                      aDbls[iExpTop] -= 1;
                                      if (!bJavaRef) {
                                          aRefObj.setValue (pRef, aRet);
                                      } else {
                                          if (iRefIndex == -1)
                                              CallJava.set (pJavaObj, pFieldObj,
                                                            aRet);

                                          else {
                                              if (pJavaObj.getClass().isArray())
                                                  CallJava.set (pJavaObj,
                                                                iRefIndex, aRet);
                                          }
                                      }
                                      aDbls[iExpTop] += 1;
                                  break;
                                case P_PRE_DEC:
                                      aDbls[iExpTop] -= 1;
                                      if (!bJavaRef) {
                                          aRefObj.setValue (pRef, aRet);
                                      } else {
                                          if (iRefIndex == -1)
                                              CallJava.set (pJavaObj, pFieldObj,
                                                            aRet);
                                          else {
                                              if (pJavaObj.getClass().isArray())
                                                CallJava.set (pJavaObj,
                                                              iRefIndex, aRet);
                                          }
                                      }
                                  break;
                                    }
                                } finally {
                                    iGetValueItemCount--;
                                }
                            }
                    break;

                  // Replaces the top value by its type name; null and every non-string object give
                  // "object".
                  case P_TYPEOF: {
                        int iOp = iExpTop - 1;
                        if (aTypes[iOp] == UA_DOUBLE)
                            aObjs[iOp] = new String ("number");
                        else if (aTypes[iOp] == UA_BOOLEAN)
                            aObjs[iOp] = new String ("boolean");
                        else if (aTypes[iOp] == UA_VOID)
                            aObjs[iOp] = STRING_UNDEFINED;
                        else if ((aTypes[iOp] == UA_OBJECT) && (aObjs[iOp] instanceof String))
                            aObjs[iOp] = new String ("string");
                        else if (aTypes[iOp] == UA_OBJECT)
                            aObjs[iOp] = new String ("object");
                        aTypes[iOp] = UA_OBJECT;
                    }
                    break;

                  // Relational ops. When neither operand is a number, both are compared as strings
                  // with compareTo, by UTF-16 code units, so "10" < "9" is true. Otherwise the one
                  // non-number side is converted. If that conversion throws, the result is false
                  // rather than an error. NaN compares false in every case, by Java's double
                  // rules.
                  case P_GE:
                  case P_LE:
                  case P_GT:
                  case P_LT: {
                        int iReturn = 0;
                        int iOp2 = iExpTop - 1;
                        int iOp1 = iOp2 - 1;
                        String pStr1 = null;
                        String pStr2 = null;
                        boolean bDoOp = true;
                        boolean bDoubleOp = false;
                        if (aTypes[iOp1] != UA_DOUBLE
                            && aTypes[iOp2] != UA_DOUBLE) {
                            convertToString (iOp1, iOp2);
                            pStr1 = (String) aObjs[iOp1];
                            pStr2 = (String) aObjs[iOp2];
                        } else {
                            try {
                                if (aTypes[iOp1] != UA_DOUBLE)
                                    convertToDouble (iOp1, -1);
                                else if (aTypes[iOp2] != UA_DOUBLE)
                                    convertToDouble (iOp2, -1);
                                bDoubleOp = true;
                            } catch (JSException ex) {
                                bDoOp = false;
                            }
                        }
                        if (bDoOp) {
                            switch (iCode) {
                          case P_GE:
                                if (bDoubleOp)
                                    iReturn = (aDbls[iOp1] >= aDbls[iOp2]) ? 1 : 0;
                                else
                                    iReturn = pStr1.compareTo(pStr2) >= 0 ? 1 : 0;
                            break;
                          case P_LE:
                                if (bDoubleOp)
                                    iReturn = (aDbls[iOp1] <= aDbls[iOp2]) ? 1 : 0;
                                else
                                    iReturn = pStr1.compareTo(pStr2) <= 0 ? 1 : 0;
                            break;
                          case P_GT:
                                if (bDoubleOp)
                                    iReturn = (aDbls[iOp1] > aDbls[iOp2]) ? 1 : 0;
                                else
                                    iReturn = pStr1.compareTo(pStr2) > 0 ? 1 : 0;
                            break;
                          case P_LT:
                                if (bDoubleOp)
                                    iReturn = (aDbls[iOp1] < aDbls[iOp2]) ? 1 : 0;
                                else
                                    iReturn = pStr1.compareTo(pStr2) < 0 ? 1 : 0;
                            break;
                            }
                        }
                        iExpTop -= 2;
                        aTypes[iExpTop] = UA_BOOLEAN;
                        aDbls[iExpTop++] = (iReturn != 0) ? 1 : 0;
                    }
                    break;

                  // Equality rules. If either side is a number, void or null on the other side
                  // gives not equal; anything else is converted, and a failed conversion also
                  // gives not equal. Two objects where neither is a string, or one is null,
                  // compare by reference for null and by equals otherwise. A non-string object
                  // against void is equal only when the object is null. All other pairs compare as
                  // strings, so true == "true" holds.
                  case P_NE:
                  case P_EQ: {
                        boolean bFound = false;
                        int iOp2 = iExpTop - 1;
                        int iOp1 = iOp2 - 1;
                        int iOp1Type = aTypes[iOp1];
                        int iOp2Type = aTypes[iOp2];
                        // These string tests decide which rule applies below; a null object counts
                        // as not a string.
                        boolean bString1 = (iOp1Type == UA_OBJECT)
                                          && ((aObjs[iOp1]) instanceof String);
                        boolean bString2 = (iOp2Type == UA_OBJECT)
                                          && ((aObjs[iOp2]) instanceof String);
                        if (iOp1Type == UA_DOUBLE || iOp2Type == UA_DOUBLE) {
                            boolean bErr = false;
                            if (iOp1Type != UA_DOUBLE) {
                                if (iOp1Type == UA_VOID
                                    || (iOp1Type == UA_OBJECT
                                        && aObjs[iOp1] == null)) {
                                    bErr = true;
                                } else {
                                    try {
                                        convertToDouble (iOp1, -1);
                                    } catch (JSException ex) {
                                        bErr = true;
                                    }
                                }
                            } else if (iOp2Type != UA_DOUBLE) {
                                if (iOp2Type == UA_VOID
                                    || (iOp2Type == UA_OBJECT
                                        && aObjs[iOp2] == null)) {
                                    bErr = true;
                                } else {
                                    try {
                                        convertToDouble (iOp2, -1);
                                    } catch (JSException ex) {
                                        bErr = true;
                                    }
                                }
                            }
                            if (!bErr) {
                                bFound = (aDbls[iOp1] == aDbls[iOp2]);
                            }
                        } else if (iOp1Type == UA_OBJECT
                                   && iOp2Type == UA_OBJECT
                                   && (!(bString1 || bString2)
                                       || (aObjs[iOp1] == null)
                                       || aObjs[iOp2] == null)) {
                            Object o1 = aObjs[iOp1];
                            if (o1 == null) {
                                bFound = (aObjs[iOp2] == null);
                            } else {
                                bFound = o1.equals (aObjs[iOp2]);
                            }
                        } else if ( (iOp1Type == UA_OBJECT && !bString1
                                                    && iOp2Type == UA_VOID)
                           || (iOp2Type == UA_OBJECT && !bString2
                                                     && iOp1Type == UA_VOID)) {
                            if (aTypes[iOp2] == UA_VOID)
                                bFound = aObjs[iOp1] == null;
                            else
                                bFound = aObjs[iOp2] == null;
                        } else {
                            convertToString (iOp1, iOp2);
                            bFound = ((String) aObjs[iOp1]).compareTo(
                                     (String) aObjs[iOp2]) == 0;

                        }
                        iExpTop -= 2;
                        aTypes[iExpTop] = UA_BOOLEAN;
                        if (iCode == P_NE)
                            aDbls[iExpTop++] = !bFound ? 1 : 0;
                        else
                            aDbls[iExpTop++] = bFound ? 1 : 0;
                    }
                    break;

                  // Both operands are already evaluated, so these ops do not short-circuit. Each
                  // side is made boolean and tested against exactly 1. The result lands in iOp1's
                  // slot, whose tag is boolean by then.
                  case P_LOG_OR:
                  case P_LOG_AND: {
                            int iOp2 = iExpTop - 1;
                            int iOp1 = iOp2 - 1;
                            if (aTypes[iOp1] != UA_BOOLEAN)
                                convertToBoolean (iOp1);
                            if (aTypes[iOp2] != UA_BOOLEAN)
                                convertToBoolean (iOp2);
                            iExpTop -= 2;
                            if (iCode == P_LOG_AND) {
                                aDbls[iExpTop++] = (aDbls[iOp1] == 1 && aDbls[iOp2] == 1)
                                    ? 1 : 0;
                            } else {
                                aDbls[iExpTop++] = (aDbls[iOp1] == 1 || aDbls[iOp2] == 1)
                                    ? 1 : 0;
                            }
                        }
                    break;

                  case P_MOD: {
                            int iOp2 = iExpTop - 1;
                            int iOp1 = iOp2 - 1;
                            if (aTypes[iOp1] != UA_DOUBLE
                                    || aTypes[iOp2] != UA_DOUBLE) {
                                convertToDouble (iOp1, iOp2);
                            }
                            iExpTop -= 2;
                            // A zero divisor gives NaN. Otherwise the remainder keeps the
                            // fraction. Example: 7.5 % 2 gives 1.5. The result lands in iOp1, which
                            // is already a double slot.
                            if (aDbls[iOp2] == 0) {
                                aDbls[iExpTop++] = Double.NaN;
                            } else {
                                // Java's % keeps the dividend's sign, so -7 % 2 gives -1.
                                aDbls[iExpTop++] = aDbls[iOp1] % aDbls[iOp2];
                            }
                        }
                        break;

                    // Division by zero is handled apart: 0 / 0 gives NaN, -3 / 0 gives negative
                    // infinity and 3 / 0 positive infinity. The result stays in iOp1's slot.
                    case P_DIV: {
                            int iOp2 = iExpTop - 1;
                            int iOp1 = iOp2 - 1;
                            if (aTypes[iOp1] != UA_DOUBLE
                                    || aTypes[iOp2] != UA_DOUBLE) {
                                convertToDouble (iOp1, iOp2);
                            }
                            iExpTop -= 2;
                            if (aDbls[iOp2] == 0) {
                                if (aDbls[iOp1] == 0)
                                    aDbls[iExpTop++] = Double.NaN;
                                else if (aDbls[iOp1] < 0)
                                    aDbls[iExpTop++] = Double.NEGATIVE_INFINITY;
                                else
                                    aDbls[iExpTop++] = Double.POSITIVE_INFINITY;
                            } else {
                                aDbls[iExpTop++] = aDbls[iOp1] / aDbls[iOp2];
                            }
                        }
                    break;

                // Joins strings when either side is a string, and otherwise tries numeric
                // addition. If making numbers throws, as for void, it falls back to joining the
                // string forms. So undefined + undefined gives "undefinedundefined", and "a" +
                // null gives "anull". Two strings skip the conversion.
                case P_PLUS: {
                            int iOp2 = iExpTop - 1;
                            int iOp1 = iOp2 - 1;
                            int iOp1Type = aTypes[iOp1];
                            int iOp2Type = aTypes[iOp2];
                            boolean bString = false;
                            boolean bConvertToString = true;
                            if ((iOp1Type == UA_OBJECT)
                                                   && ((aObjs[iOp1]) instanceof String)) {
                                bString = true;
                                if ((iOp2Type == UA_OBJECT)
                                                          && ((aObjs[iOp2]) instanceof String)) {
                                    bConvertToString = false;
                                }

                            } else if ((iOp2Type == UA_OBJECT)
                                                   && ((aObjs[iOp2]) instanceof String)) {
                                bString = true;
                            }
                            if (!bString) {
                                try {
                                    if (iOp1Type != UA_DOUBLE || iOp2Type != UA_DOUBLE) {
                                        convertToDouble (iOp1, iOp2);
                                    }
                                    iExpTop -= 2;
                                    aDbls[iExpTop++] = aDbls[iOp1] + aDbls[iOp2];
                                    // Leaves the switch once the sum is stored.
                                    break;
                                } catch (JSException ex) {
                                }
                            }
                            if (bConvertToString)
                                convertToString (iOp1, iOp2);
                            String pStr1 = (String) aObjs[iOp1];
                            String pStr2 = (String) aObjs[iOp2];
                            iExpTop -= 2;
                            aTypes[iExpTop] = UA_OBJECT;
                            aObjs[iExpTop++] = pStr1 + pStr2;
                        }
                    break;

                  // Integer ops truncate both operands to Java int, which saturates: 5.9 | 0 gives
                  // 5, and 3e9 becomes 2147483647. Java masks shift counts to five bits, so 1 <<
                  // 33 gives 2. MUL and MINUS stay in double.
                  case P_BIT_OR:
                  case P_BIT_AND:
                  case P_BIT_XOR:
                  case P_RSHIFT_Z:
                  case P_RSHIFT:
                  case P_LSHIFT:
                  case P_MUL:
                  case P_MINUS: {
                            int iOp2 = iExpTop - 1;
                            int iOp1 = iOp2 - 1;
                            if (aTypes[iOp1] != UA_DOUBLE
                                    || aTypes[iOp2] != UA_DOUBLE) {
                                convertToDouble (iOp1, iOp2);
                            }
                            iExpTop -= 2;
                            switch (iCode) {
                          case P_MUL:
                            aDbls[iExpTop] = aDbls[iOp1] * aDbls[iOp2];
                            break;
                          case P_MINUS:
                            aDbls[iExpTop] = aDbls[iOp1] - aDbls[iOp2];
                            break;
                          case P_RSHIFT_Z:
                            aDbls[iExpTop] = ((int) aDbls[iOp1])
                                           >>> ((int) aDbls[iOp2]);
                            break;
                          case P_RSHIFT:
                            aDbls[iExpTop] = ((int) aDbls[iOp1])
                                           >> ((int) aDbls[iOp2]);
                            break;
                          case P_LSHIFT:
                            aDbls[iExpTop] = ((int) aDbls[iOp1])
                                           << ((int) aDbls[iOp2]);
                            break;
                          case P_BIT_AND:
                            aDbls[iExpTop] = ((int) aDbls[iOp1])
                                           & ((int) aDbls[iOp2]);
                            break;
                          case P_BIT_OR:
                            aDbls[iExpTop] = ((int) aDbls[iOp1])
                                           | ((int) aDbls[iOp2]);
                            break;
                          case P_BIT_XOR:
                            aDbls[iExpTop] = ((int) aDbls[iOp1])
                                           ^ ((int) aDbls[iOp2]);
                            break;
                            }
                            iExpTop++;

                        }
                     break;

                  case P_MISSING_CODE:
                        // always takes the long operand
                        iOperand = iWideOperand;
                        // So this op has to follow a LONG_INDEX prefix, which leaves the operand
                        // in iWideOperand; it then pushes that pObjects entry.
                        iPC += 2;
                        bWide = false;
                        aObjs[iExpTop] = pObjects[iOperand];
                        aTypes[iExpTop] = UA_OBJECT;
                        iExpTop++;
                    break;

                  case P_NEW_CALL:
                        bNew = true;
                        // fall through

                  case P_CALL: {
                        // The call's position is recorded in the frame before the callee runs.
                        pCallItem.iDbgPC = iPC;
                        int iArgCount;
                        // Call ops take the argument count as operand, one byte, or two with the
                        // prefix.
                        if (bWide) {
                            iArgCount = iWideOperand;
                            iPC += 2;
                            bWide = false;
                        } else {
                            iArgCount = pCodes[iPC++] & 0xff;
                        }

                        // The function slot sits below the arguments. Top 30 with two arguments
                        // gives iFunc 26, with this at 26 and the function at 27. A non-object
                        // there stops with error 3001.
                        int iFunc = iExpTop - iArgCount - FIRST_FREE_PARAM;
                        if (aTypes[iFunc + PARAM_FUNCTION] != UA_OBJECT) {
                            iErr = 3001;
                            pMsg = stackEntryToString (iFunc + PARAM_FUNCTION);
                            break exec;
                        }
                        Object pFktObj = aObjs[iFunc + PARAM_FUNCTION];
                        // For ordinary calls the callee's result ends up in slot iFunc as the new
                        // top item.
                        impCallFunction (pFktObj, iFunc, iArgCount,
                                         bNew, pCallItem, aScopes);

                        // pThisObj and the new flag apply to one call only and are reset after it.
                        pThisObj = null;
                        bNew = false;
                    }
                    break;

                  // Declares a name, given as an identifier operand, either in the frame's local
                  // variable object, created on first use, or in the root object. An existing
                  // property is left as it is.
                  case P_CREATE_LOCAL:
                  case P_CREATE_GLOBAL:
                    if (bWide) {
                        iOperand = iWideOperand;
                        iPC += 2;
                        bWide = false;
                    } else {
                        iOperand = pCodes[iPC++] & 0xff;
                    }
           pRefIdentifier = (Identifier) pObjects[iOperand];
           if (iCode == P_CREATE_LOCAL) {
             if (pCallItem.pLocalVarObj == null)
               pCallItem.pLocalVarObj = new BaseObj (xRootMgr);
             if (!pCallItem.pLocalVarObj.getRef (pRef, pRefIdentifier)) {
               pCallItem.pLocalVarObj.newProperty (pRefIdentifier, null);
             }
           } else {
             if (!pRootObj.getRef (pRef, pRefIdentifier)) {
               pRootObj.newProperty (pRefIdentifier, null);
             }
           }
           break;

                  // Pops the target and references its property named by the operand.
                  // arguments.length and f.arguments for the running function map to the frame's
                  // slots. Everything else goes through impElem, which also wraps booleans,
                  // numbers and strings.
                  case P_ELEM: {
                if (bWide) {
          iOperand = iWideOperand;
          iPC += 2;
          bWide = false;
                } else {
          iOperand = pCodes[iPC++] & 0xff;
                }
                pRefIdentifier = (Identifier) pObjects[iOperand];
                int iOp = --iExpTop;
                Object pActExpObj = null;

                if (aTypes[iOp] == UA_OBJECT) {
                    pActExpObj = aObjs[iOp];
                    if (pActExpObj == aArgumentsDummy) {
                        if (aLengthId == pRefIdentifier) {
                            bLocalRef = true;
                            iLocalRef = iLocalBase;
                            break;
                        }
                    }
                    else if (pActExpObj == aFunc
                             && pRefIdentifier == aArgumentsId) {
                        bLocalRef = true;
                        iLocalRef = iLocalBase + LOCAL_ARGUMENTS;
                        break;
                    }
                }

                impElem (pActExpObj, pRefIdentifier, iOp);
                }
                    break;

                  // Resolves a bare name, searching in this order: with objects from the innermost
                  // out, the frame's local variable object, the scope chain, the function's module
                  // object and its class data object, then the root object. If nothing holds the
                  // name, the reference points at the root object and is unresolved, so a store
                  // creates a global.
                  case P_FIND: {
                        if (bWide) {
                            iOperand = iWideOperand;
                            iPC += 2;
                            bWide = false;
                        } else {
                            iOperand = pCodes[iPC++] & 0xff;
                        }
                        pRefIdentifier = (Identifier) pObjects[iOperand];
                        pThisObj = null;
                        // A hit in a with object also sets pThisObj, and continue exec goes
                        // straight to the next op.
                        for (int iWith = pCallItem.iWithCount - 1; iWith >= 0; iWith--) {
                            pActualRefObject = pCallItem.pWithStack[iWith];
                            if (pActualRefObject instanceof BaseObj
                                && ((BaseObj) pActualRefObject).getRef (pRef, pRefIdentifier)) {
                                pThisObj = pActualRefObject;
                                continue exec;
                            }
                        }

                        if (pCallItem.pLocalVarObj != null
                                && pCallItem.pLocalVarObj.getRef (pRef, pRefIdentifier)) {
                            pActualRefObject = pCallItem.pLocalVarObj;
                            break;
                        }
                        if (aScopes != null) {
                            for (int i = 0; i < aScopes.length; i++) {
                                BaseObj aO = aScopes[i];
                                if (aO.getRef (pRef, pRefIdentifier)) {
                                    pActualRefObject = aO;
                                    pThisObj = pActualRefObject;
                                    continue exec;
                                }
                            }
                        }

                        BaseObj aScope = aFunc.aModuleBaseObj;
                        if (aScope != null) {
                            if (aScope.getRef (pRef, pRefIdentifier)) {
                                pActualRefObject = aScope;
                                break;
                            }

                            Object pObj;
                            if ((pObj = aScope.getClassData()) != null) {
                                BaseObj aClassObj = (BaseObj) pObj;
                                if (aClassObj.getRef (pRef, pRefIdentifier)) {
                                    pActualRefObject = aClassObj;
                                    break;
                                }
                            }
                        }

                        pActualRefObject = pRootObj;
                        if (!pRootObj.getRef (pRef, pRefIdentifier)) {
                                  bUnresolvedRef = true;
                                  iRefIndex = -1;
                              }
                    }
                    break;

                  case P_JMP_IF_TRUE:
                  case P_JMP_IF_FALSE:
                  case P_JMP: {
                        // jumps always take the long operand
                        iOperand = iWideOperand;
                        iPC += 2;
                        bWide = false;

                        if (iCode == P_JMP) {
                            // Jump targets are absolute byte offsets in the code block.
                            iPC = iOperand;
                            break;
                        }
                        // Conditional jumps pop their value and test it. Non-zero numbers and
                        // booleans, non-null objects and non-empty strings count as true; void and
                        // null count as false. JMP_IF_FALSE jumps on false, and JMP_IF_TRUE flips
                        // the test first.
                        iExpTop--;

                        int iVal;
                        if (aTypes[iExpTop] == UA_DOUBLE
                            || aTypes[iExpTop] == UA_BOOLEAN) {
                            iVal = (aDbls[iExpTop] == 0 ? 0 : 1);
                        } else if (aTypes[iExpTop] == UA_VOID) {
                            iVal = 0;
                        } else if (aTypes[iExpTop] == UA_OBJECT
                            && !(aObjs[iExpTop] instanceof String)) {
                            iVal = (aObjs[iExpTop] == null ? 0 : 1);
                        } else {
                            iVal = (((String) aObjs[iExpTop]).length() <= 0 ? 0 : 1);
                        }
                        if (iCode == P_JMP_IF_TRUE)
                            iVal = iVal == 0 ? 1 : 0;
                        if (iVal == 0)
                            iPC = iOperand;
                    }
                    break;

                  // Direct reference to a frame parameter slot, counted from iParamBase: 0 is
                  // this, 1 the function and 2 the first argument. Without the prefix the byte is
                  // read signed, so values up to 127 are reachable.
                  case P_PARAM:
                        bLocalRef = true;
                        if (bWide) {
                            iLocalRef = iWideOperand;
                            iPC += 2;
                            bWide = false;
                        } else {
                            iLocalRef = pCodes[iPC++];
                        }
                        iLocalRef += iParamBase;
                    break;

                  // Parameter access that honours with. The parameter's name is fetched once from
                  // the function's name table and cached in pParamIdents, sized for the declared
                  // parameters plus the two fixed slots. A with object holding that name wins;
                  // otherwise this is a plain slot reference like P_PARAM.
                  case P_PARAM_W: {
                        if (bWide) {
                            iOperand = iWideOperand;
                            iPC += 2;
                            bWide = false;
                        } else {
                            iOperand = pCodes[iPC++];
                        }
                        if (iOperand >= FIRST_FREE_PARAM) {
                            if (aFunc.pParamIdents == null) {
                                aFunc.pParamIdents = new Identifier[aFunc.getParamCount() + FIRST_FREE_PARAM];
                                aFunc.pIdentPool = pIdentPool;
                            }
                            Identifier[] pParamIdents = aFunc.pParamIdents;
                            if (pParamIdents[iOperand] == null) {
                                String pIdent = aFunc.getLocalVarAndParamInfos().getParamVarName (iOperand);
                                pParamIdents[iOperand] = pIdentPool.addIdentifier (pIdent);
                            }
                            pRefIdentifier = pParamIdents[iOperand];
                        }
                        // inside "with": the with objects come first
                        for (int iWith = pCallItem.iWithCount - 1;
                             iWith >= 0;
                             iWith--) {
                            pActualRefObject = pCallItem.pWithStack[iWith];
                            if (pActualRefObject instanceof BaseObj
                                && ((BaseObj) pActualRefObject)
                                          .getRef (pRef, pRefIdentifier)) {
                                continue exec;
                            }
                        }
                        bLocalRef = true;
                        iLocalRef = iOperand + iParamBase;
                    }
                    break;

                  // Direct reference to a local slot, counted from iLocalBase: 0 holds the
                  // argument count, 1 the arguments marker and 2 the first declared local.
                  case P_LOCAL:
                        bLocalRef = true;
                        if (bWide) {
                            iLocalRef = iWideOperand;
                            iPC += 2;
                            bWide = false;
                        } else {
                            iLocalRef = pCodes[iPC++];
                        }
                        iLocalRef += iLocalBase;
                    break;

                  // Local access that honours with, caching names in pLocalIdents as P_PARAM_W
                  // does for parameters.
                  case P_LOCAL_W: {
                        if (bWide) {
                            iOperand = iWideOperand;
                            iPC += 2;
                            bWide = false;
                        } else {
                            iOperand = pCodes[iPC++];
                        }
                        if (aFunc.pLocalIdents == null) {
                            aFunc.pLocalIdents = new Identifier[aFunc.getLocalVarCount() + FIRST_FREE_LOCAL];
                            aFunc.pIdentPool = pIdentPool;
                        }
                        Identifier[] pLocalIdents = aFunc.pLocalIdents;
                        if (pLocalIdents[iOperand] == null) {
                            String pIdent = aFunc.getLocalVarAndParamInfos().getLocalVarName (iOperand);
                            pLocalIdents[iOperand] = pIdentPool.addIdentifier (pIdent);
                        }
                        pRefIdentifier = pLocalIdents[iOperand];
                        // inside "with": the with objects come first
                        for (int iWith = pCallItem.iWithCount - 1;
                             iWith >= 0;
                             iWith--) {
                            pActualRefObject = pCallItem.pWithStack[iWith];
                            if (pActualRefObject instanceof BaseObj
                                && ((BaseObj) pActualRefObject)
                                    .getRef (pRef, pRefIdentifier)) {
                                continue exec;
                            }
                        }
                        bLocalRef = true;
                        iLocalRef = iOperand + iLocalBase;
                    }
                    break;

                  // The operand indexes pInts, and the int is pushed as a double.
                  case P_PUSH_INT:
                        if (bWide) {
                            iOperand = iWideOperand;
                            iPC += 2;
                            bWide = false;
                        } else {
                            iOperand = pCodes[iPC++] & 0xff;
                        }

                        aDbls[iExpTop] = pInts[iOperand];
                        aTypes[iExpTop] = UA_DOUBLE;
                        iExpTop++;
                    break;

            // The operand byte is the value itself, signed, so -128 to 127; this op takes no
            // prefix.
            case P_PUSH_INT_DIRECT: {
                byte bOp = pCodes[iPC++];
                aDbls[iExpTop] = bOp;
                aTypes[iExpTop] = UA_DOUBLE;
                iExpTop++;
                    }
          break;

                  // The operand indexes pDoubles.
                  case P_PUSH_DOUBLE:
                        if (bWide) {
                            iOperand = iWideOperand;
                            iPC += 2;
                            bWide = false;
                        } else {
                            iOperand = pCodes[iPC++] & 0xff;
                        }

                        aDbls[iExpTop] = pDoubles[iOperand];
                    aTypes[iExpTop] = UA_DOUBLE;
                    iExpTop++;
                    break;

                    // The operand indexes pObjects, and the entry is pushed as an object.
                    case P_PUSH_STRING:        // Identifier als Param
                        if (bWide) {
                            iOperand = iWideOperand;
                            iPC += 2;
                            bWide = false;
                        } else {
                            iOperand = pCodes[iPC++] & 0xff;
                        }
                        aObjs[iExpTop] = pObjects[iOperand];
                        aTypes[iExpTop] = UA_OBJECT;
                        iExpTop++;
                        break;

                  // Codes without a case, such as NOP, do nothing.
                  default:
                    break;
                }
            }
            if (iErr != 0)
                throw new IpException (iErr, pMsg, "");
            return bReturnValue;
        } catch (JSException aE) {
            pDbgCallItem = pCallItem;
            if (aE instanceof IpException) {
                IpException aProgEx = (IpException) aE;
                Module pModule = aFunc.getModule();
                if (pModule != null) {
                    aE.setModuleInfo (pModule);
                }
                Object pObj = pCallItem.aCodeBlock.getStmtInfo (iPC);
                if (pObj != null) {
                    BaseNodeAccess pNode = (BaseNodeAccess) pObj;
                    aProgEx.setStartPos (pNode.getSrcStartPos());
                    aProgEx.setEndPos (pNode.getSrcEndPos());
                }
            }


            if(!bCalledBreakCallbackForExc)
            {
                bCalledBreakCallbackForExc = true;
              doBreakCallback (Debugger.DBG_ERROR, pCallItem, iPC, aE);
            }
            throw aE;


        } catch (RuntimeException aE) {
            // Java runtime failures are reported to the debugger the same way, without source
            // positions.
            pDbgCallItem = pCallItem;
            if(!bCalledBreakCallbackForExc)
            {
                bCalledBreakCallbackForExc = true;
                doBreakCallback (Debugger.DBG_ERROR, pCallItem, iPC, aE);
            }
            throw aE;

        } finally {
            // Runs on every exit. It lowers the call level, clears the debug mode at level 0 and
            // releases the frame entry. Except for eval code, it also sets the top back to its
            // value on entry.
            iCallLevel--;
            if (iCallLevel == 0)
                setDbgMode (0);

            iCallItemCount--;
            if (pEvalCallItem == null)
                iExpTop = pCallItem.iOldExpTop;
        }
    }




    /**
     * Pushes the value of the pending reference and clears it. An unresolved reference pushes
     * void, unless pRef.pProtRefObj is set, in which case the BaseObj is still asked. Java fields
     * and array elements go through CallJava, and an index on a non-array Java object gives void.
     */
    private final void impGetValue()
        throws JSException
    {
        if (bUnresolvedRef && pRef.pProtRefObj == null) {
            aTypes[iExpTop++] = UA_VOID;
            bUnresolvedRef = false;
            bLifeConnectRef = false;
            pLifeConnectField = null;
            if (bTempRefIdentifier) {
                pIdentPool.releaseIdentifier (pRefIdentifier);
                bTempRefIdentifier = false;
                    }
            return ;
        }

        if (iGetValueItemCount >= pGetValueItems.length)
            expandGetValueItems();
        if (pGetValueItems[iGetValueItemCount] == null) {
            pGetValueItems[iGetValueItemCount]
                = new IpAccessItem (this, true);
        }
        IpAccessItem aRet = pGetValueItems[iGetValueItemCount];
        try {
            iGetValueItemCount++;
            // The adapter writes the value into the slot at the top, which the increment at the
            // end then pushes.
            aRet.iArrayPos = iExpTop;
          if (bLifeConnectRef) {
            bLifeConnectRef = false;
            if (iRefIndex == -1) {
                    // CallJava.getRef gives a Field for data members. Anything else it returns,
                    // methods or an array's length, is stored as it is (a length as a number).
                    if (pLifeConnectField instanceof Field) {
                        CallJava.get (pActualRefObject,
                                      (Field) pLifeConnectField,
                                      aRet);
                } else {
                    CallJava.toUnionAccess (pLifeConnectField, aRet);
                }
            } else {
                if (pActualRefObject.getClass().isArray()) {
                    CallJava.get (pActualRefObject, iRefIndex, aRet);
                } else {
                    aTypes[iExpTop] = UA_VOID;
                }
            }
          } else {
            ((BaseObj) pActualRefObject).getValue (pRef, aRet);
            // pProtRefObj is cleared after each BaseObj read.
            pRef.pProtRefObj = null;
            bUnresolvedRef = false;
          }
            iExpTop++;
        } finally {
            iGetValueItemCount--;
        }
    }


    /**
     * Sets the pending reference to property pId of pObj, using stack slot iPos for a value that
     * is not an object. A null pObj with a boolean tag becomes the string "true" or "false", one
     * with a number tag becomes a Number object from the manager's factory, and void throws.
     * Strings are wrapped by the string factory, and other non-BaseObj objects are looked up as
     * Java members.
     */
    private final void impElem(Object pObj, Identifier pId, int iPos)
        throws JSException
    {
        int iType = aTypes[iPos];
        if (pObj == null && iType != UA_OBJECT) {
      switch (iType) {
        case UA_BOOLEAN:
          pObj = (aDbls[iPos] != 0) ? "true" : "false";
          aObjs[iPos] = pObj;
          aTypes[iPos] = UA_OBJECT;
          break;
        case UA_DOUBLE:
          BaseObj aTempObj = new BaseObj (xRootMgr);
          NumberObjFactory aNumberFactory = xRootMgr.getNumberObjFactory();

          // Without a number factory pObj stays null, and the check below throws.
          if (aNumberFactory != null)
          {
              aNumberFactory.makeToNumberObj(aTempObj, aDbls[iPos]);
              pObj = aTempObj;
              aObjs[iPos] = aTempObj;
              aTypes[iPos] = UA_OBJECT;
          }
          break;
        default:
          throw new IpException(3002, "void", "");
      }
        }

      // Also reached when the slot holds a null object value.
      if (pObj == null)
        throw new IpException (3002, "null", "");

      if (pObj instanceof BaseObj) {
            pActualRefObject = pObj;
            if (!((BaseObj) pActualRefObject).getRef (pRef, pId)) {
              bUnresolvedRef = true;
              iRefIndex = -1;
                    return ;
      }
      } else if (pObj instanceof String) {
        // With a string factory, a temporary wrapper object replaces the string in slot iPos, so
        // later steps see the object.
        BaseObj aTempObj = new BaseObj (xRootMgr);
        StringObjFactory aStrFactory = xRootMgr.getStringObjFactory();

        if (aStrFactory != null)
        {
            aStrFactory.makeToStringObj(aTempObj, (String) pObj);
            pActualRefObject = aTempObj;
            aObjs[iPos] = aTempObj;
            if (!aTempObj.getRef (pRef, pId)) {
              bUnresolvedRef = true;
              iRefIndex = -1;
                    return ;
          }
        }
      } else {
            pActualRefObject = pObj;
            bLifeConnectRef = true;
            iRefIndex = -1;
        // An unknown Java member marks the reference unresolved, so a later store through it stops
        // with error 3014.
        pLifeConnectField = CallJava.getRef (pActualRefObject, pId.getString());
        if (pLifeConnectField == null)
        {
          bUnresolvedRef = true;
        }
      }
    }

    /**
     * Calls any callable value whose frame sits at iFktPos: this, the function and iArgCount
     * arguments. Source functions run in impCallSourceFunction, and eval compiles and runs its
     * argument. Built-in RTL functions, script methods named by a string and Java methods get
     * their arguments through adapters. For all but eval, the result ends in the this slot with
     * the top just above it.
     */
    private final void impCallFunction(Object pObj, int iFktPos,
                                       int iArgCount, boolean bNew,
                                       CallItem pCallItem,
                                       BaseObj[] aScopes)
        throws JSException
    {
        if (pObj == null)
            throw new IpException (3001, "null", "");

    boolean bConstruct = bNew;
        boolean bUnoCall = false;
        SourceFunction aFkt = null;
        RTLFunction aRtl = null;
        int iTotalParamCount = iArgCount;
        int[] aParamMode = null;
        if (pObj instanceof SourceFunction) {
            aFkt = (SourceFunction) pObj;
        } else if (pObj == pEvalFunction) {
            bNew = false;
            bConstruct = false;
        } else if (pObj instanceof RTLFunction) {
            aRtl = (RTLFunction) pObj;
            // a built-in constructor called without new still gets a fresh object: it sets the
            // class of its this, which would otherwise be the global object
            if (aRtl.isCtor())
                bConstruct = true;
            // Declared parameter types of the built-in; when present, at least that many adapters
            // are prepared.
            aParamMode = aRtl.getParamTypes();
            if (aParamMode != null)
                iTotalParamCount = aParamMode.length;
    } else if (pObj instanceof String) {
            // A string used as a function names a method of this. It is allowed only when this is
            // a BaseObj that reports isUnoObject, else error 3001.
            bUnoCall = true;
    } else {
            // new on a plain Java object does not construct and becomes a plain call.
            if (bNew)
                bConstruct = false;
        }

        int iThisPos = iFktPos;
        Object pThisObj = null;

        // A constructor call puts a fresh BaseObj in the this slot, with the function as its
        // constructor. Source functions give it the manager's base class, and built-ins the class
        // they represent.
        if (bConstruct) {
      // neues Object erzeugen
            BaseObj thisObj = new BaseObj (xRootMgr);
            pThisObj = thisObj; 
      aObjs[iThisPos] = thisObj;
        aTypes[iThisPos] = UA_OBJECT;
            if (aFkt != null) {
                thisObj.setCtor (aFkt);
                thisObj.setClass (xRootMgr.getBaseClass());
            } else if (aRtl != null) {
                thisObj.setCtor (aRtl);
                thisObj.setClass (aRtl.getRepresentedClass());
            }
        }

        if (aTypes[iThisPos] == UA_OBJECT)
            pThisObj = aObjs[iThisPos];

        // A plain call with no this gets the root object; a new call and eval keep null here.
        if (pThisObj == null && !bNew && pObj != pEvalFunction) {
            pThisObj = pRootObj;
            aObjs[iThisPos] = pThisObj;
      }

        if (bUnoCall && !(pThisObj instanceof BaseObj && ((BaseObj) pThisObj).isUnoObject()))
            throw new IpException (3001, "String", "");

        boolean bOk = false;
        if (aFkt == null) {

            // Eval needs a compiler. The first argument, converted to a string, is compiled, or an
            // empty source when there is no argument. The running function is passed to the
            // compiler only above call level 1.
            if (pObj == pEvalFunction) {
                if (pCompilerAccess == null) {
                    throw new IpException (3005);
        } else {
          // With no this, eval takes the caller's this at the caller's iParamBase, or the root
          // object at the outermost level.
          if (aTypes[iThisPos] == UA_OBJECT)
                        pThisObj = aObjs[iThisPos];
          if (pThisObj == null) {
                        int iPosOfCallersThis = pCallItem.iParamBase;
            if (iCallLevel > 1) {
                            pThisObj = aObjs[iPosOfCallersThis];
            } else {
                            pThisObj = pRootObj;
                        }
          aObjs[iThisPos] = pThisObj;
                    }
          String pSourceCode = "";
                    if (iArgCount > 0) {
                        int iPos = iFktPos + FIRST_FREE_PARAM;
            convertToString (iPos, -1);
            pSourceCode = (String) aObjs[iPos];
          }
                    Module pEvalModul;
                    try {
                        pEvalModul
                            = pCompilerAccess.genModuleForEval(pSourceCode,
                        (iCallLevel > 1 && pCallItem != null) ? pCallItem.aFunction : null);
                    } catch (ParserException ex) {
            // A parse error carries the source text it failed on.
            ex.setSourceCode(pSourceCode);
            throw ex;
          }
                    xRootMgr.insertFunctions (pEvalModul, pIdentPool);

                    // Called from running code, the eval block runs in the caller's frame. The
                    // caller's this is saved in the call item and replaced by the eval this until
                    // RETURN_EMPTY puts it back.
                    if (pCallItem != null) {
                        pCallItem.pEvalCodeBlock = pEvalModul.getMainCodeBlock();
            pCallItem.pEvalThis = aObjs[pCallItem.iParamBase];
            aObjs[pCallItem.iParamBase] = pThisObj;
            iExpTop = iFktPos;
                  impCallSourceFunction (pCallItem.aFunction,
                                                   pCallItem.iRealParamCount,
                                                   true, pCallItem, aScopes);
            return ;
          } else {
            // Without a calling frame, as from callMethod, the block runs as a nested top-level
            // run, and its result string is left in slot iFktPos.
            iExpTop = iFktPos;
            String pRet = runCodeBlock (xRootMgr,
                                                  pEvalModul.getMainCodeBlock(),
                                                  pEvalModul, pThisObj, true, true,
                                                  null);
            aObjs[iExpTop] = pRet;
            aTypes[iExpTop] = UA_OBJECT;
            return ;
          }
        }
            } else {

                // One adapter per argument, or per declared parameter if there are more, plus one
                // for the result. Example: two arguments to a built-in declaring three types take
                // four adapters, for slots iFktPos+2 to iFktPos+4, with the return adapter on the
                // this slot.
                int iLoopCount = iArgCount;
        if (iTotalParamCount > iArgCount)
                    iLoopCount = iTotalParamCount;
        // one more item for the return value
        iLoopCount++;

            if (pParamItems == null)
                pParamItems = new IpAccessItem[50];
            int iCurLen = pParamItems.length;
            // Grows in steps of 50 to cover the window. Example: length 50, count 45 and a window
            // of 10 need 55, so the new length is 50 + 50 * ((55 - 50 + 1) / 50 + 1) = 100.
            if (iParamItemCount + iLoopCount >= iCurLen) {
                IpAccessItem[] aTmp = new IpAccessItem[iCurLen + 50
                          * ( (iParamItemCount + iLoopCount - iCurLen + 1)
                         / 50
                         + 1)];
        System.arraycopy (pParamItems, 0, aTmp, 0, iCurLen);
                pParamItems = aTmp;
    }
            int iParamPosInStack = iFktPos + FIRST_FREE_PARAM;
            for (int i = 0; i < iLoopCount; i++) {
                if (pParamItems[i + iParamItemCount] == null)
                    pParamItems[i + iParamItemCount] = new IpAccessItem (this, true);
    pParamItems[i + iParamItemCount].iArrayPos = iParamPosInStack+i;
            }
            IpAccessItem pRetItem = pParamItems[iParamItemCount+iLoopCount-1];
      pRetItem.iArrayPos = iThisPos;

            int iOldParamItemCount = iParamItemCount;
            iParamItemCount += iLoopCount;
            // The arguments actually passed, up to the declared count, are converted in their
            // slots to the declared double, boolean or string type before the call. Other modes
            // leave them as they are.
            if (aRtl != null) {
        if (aParamMode != null) {
          int iLen = iTotalParamCount;
          if (iLen > iArgCount)
                        iLen = iArgCount;
                    for (int i = 0; i < iLen; i++) {
                        int iPTypePos = iParamPosInStack + i;
            int iPType = aTypes[iPTypePos];
            switch (aParamMode[i]) {
                case UA_DOUBLE:
                           if (iPType != UA_DOUBLE)
                  convertToDouble (iPTypePos, -1);
                    break;
                case UA_BOOLEAN:
                           if (iPType != UA_BOOLEAN)
                    convertToBoolean (iPTypePos);
                  break;
                case UA_STRING:
                if (iPType != UA_OBJECT || !(aObjs[iPTypePos]
                                                   instanceof String))
                  convertToString (iPTypePos, -1);
                break;
                        default:
                    break;
            }
        }
            }
                // The built-in's return flag tells whether it produced a result; string-named and
                // Java calls always count as producing one.
                bOk = aRtl.aCallObj.call (aRtl, (BaseObj) pThisObj, pParamItems,
                                          iOldParamItemCount, iArgCount, pRetItem);
            } else if (bUnoCall) {
                ((BaseObj) pThisObj).callMethod (pObj, pParamItems,
                                             iOldParamItemCount, iArgCount,
                                                 pRetItem);
          bOk = true;
        } else {
          CallJava.invoke (pThisObj, pObj, pParamItems,
                           iOldParamItemCount, iArgCount, pRetItem);
          bOk = true;
            }

            // Hands the adapter window back.
            iParamItemCount = iOldParamItemCount;
        }
    } else {
      RootTaskManager xNewMgr = aFkt.getRootMgr();
            boolean bMgrChanged = false;
            RootTaskManager xOldMgr = xRootMgr;
      // A source function of another manager runs with that manager's root object, unless
      // isFcnObject is set; the old manager is restored afterwards.
      if (xRootMgr != xNewMgr && !aFkt.isFcnObject()) {
                bMgrChanged = true;
                xRootMgr = xNewMgr;
                pRootObj = xRootMgr.getRootObj();
            }

                bOk = impCallSourceFunction (aFkt, iArgCount, false, null, null);

            if (bMgrChanged) {
                xRootMgr = xOldMgr;
                if (xRootMgr != null)
                  pRootObj = xRootMgr.getRootObj();
            }
    }

        // A constructor without a result gives the new object, and any other call without a result
        // gives void. Example: new F(), where F has no return, yields the fresh object, while F()
        // yields void.
        if (bConstruct) {
            if (bOk == false) {
                aTypes[iThisPos] = UA_OBJECT;
                aObjs[iThisPos] = pThisObj;
            }
      } else {
            if (bOk == false) {
            aTypes[iThisPos] = UA_VOID;
            }
        }

        // Drops the arguments and the function slot. A frame at 26 with two arguments and top 30
        // leaves the top at 27, with the result at 26 on top.
        iExpTop -= (iArgCount + FIRST_FREE_PARAM - 1);
    }




    /**
     * Returns the live frame array, not a copy; entries from getCallStackSize() on are leftovers
     * of finished calls.
     */
    CallItem[] getCallStack() {
        return pCallItems;
    }
    int getCallStackSize() {
        return iCallItemCount;
    }

    /**
     * Expression base of the frame where the debugger last stopped or where an error was caught.
     */
    int getExprStackBase() {
        return pDbgCallItem.iExpStackBase;
    }

    int getExprStackTop() {
        return iExpTop;
    }

    /**
     * Reads the slot at index count, mapping its tag the way callMethod maps results.
     */
    void getStackValue(int count, UnionAccess aRet) {
        switch (aTypes[count]) {
              case UA_BOOLEAN: aRet.setBoolean (aDbls[count] != 0); break;
              case UA_DOUBLE: aRet.setDouble (aDbls[count]); break;
              case UA_OBJECT: aRet.setObject (aObjs[count]); break;
              default: aRet.setVoid(); break;
        }
    }

    boolean isEvalAllowed() {
        return bDbgEvalAllowed;
    }

    public BaseObj getRootObj() {
    return pRootObj;
    }

    String dbgEval(String pCode, CallItem pCallItem, UnionAccess aRet)
        throws JSException {
        // Evaluates debugger input only at a statement start. bEscape is off during the eval, and
        // a failing eval counts as already reported, so the debugger is not reentered. Both are
        // set back afterwards, and so is the stack top.
        if (!bDbgEvalAllowed)
            return null;
        boolean bOldPopPrint = bPopPrint;
        bPopPrint = false;
        String pRet = "";
        boolean bOldExc = bCalledBreakCallbackForExc;
        bCalledBreakCallbackForExc = true;
        // The eval frame is built at the current top from the stopped frame's this, the eval
        // function and the code string as one argument. Passing pCallItem runs the code in that
        // frame, so it sees the frame's locals and with objects.
        int iFkt = iExpTop;

        try {
            bEscape = false;
            aObjs[iExpTop] = pCallItem.pDbgThis;
            aTypes[iExpTop] = UA_OBJECT;
            iExpTop++;
            aObjs[iExpTop] = pEvalFunction;
            aTypes[iExpTop] = UA_OBJECT;
            iExpTop++;
            aObjs[iExpTop] = pCode;
            aTypes[iExpTop] = UA_OBJECT;
            iExpTop++;
            impCallFunction (pEvalFunction, iFkt, 1, false, pCallItem, null);
            iExpTop = iFkt;
            // aRet receives the raw value; the string returned is produced afterwards in the same
            // slot.
            if (aRet != null) {
                switch (aTypes[iExpTop]) {
                      case UA_BOOLEAN : aRet.setBoolean (aDbls[iExpTop] != 0); break;
                      case UA_DOUBLE  : aRet.setDouble (aDbls[iExpTop]); break;
                      case UA_OBJECT  : aRet.setObject (aObjs[iExpTop]); break;
                      default         : aRet.setVoid(); break;
                }
                convertToString (iExpTop, -1);
                pRet = (String) aObjs[iExpTop];
            }
        } finally {
            iExpTop = iFkt;
            bCalledBreakCallbackForExc = bOldExc;
          if (iDbgMode != 0)
                bEscape = true;
            bPopPrint = bOldPopPrint;
        }
        return pRet;
    }

    /**
     * Static debug switch: when set, P_POP prints every popped value.
     */
    public static boolean bPopPrint = false;

    /**
     * Describes a slot for error messages and dumps: the tag, plus the payloads of the other
     * arrays, which may hold stale data. Example: a number 2 reads "DOUBLE = 2.0  (BOOLEAN = true,
     * OBJECT = ...)", followed by the old object text.
     */
    private String stackEntryToString (int i) {
        String pRet = "";
        switch (aTypes[i]) {
            // -999 is set nowhere; only this dump checks for it.
            case -999:
                pRet ="CLEARED";
            break;

            case UA_VOID:
                pRet = "VOID";
            break;

        case UA_BOOLEAN:
              pRet = "BOOLEAN = "
            + ((aDbls[i] != 0) ? "true" : "false")
                     + "  (DOUBLE = " + aDbls[i]
                   + ", OBJECT = " + aObjs[i] + ")";
            break;

        case UA_DOUBLE:
              pRet = "DOUBLE = " + aDbls[i]
                   + "  (BOOLEAN = "
                   + ((aDbls[i] != 0) ? "true" : "false")
                   + ", OBJECT = " + aObjs[i] + ")";
            break;

        case UA_OBJECT:
           pRet = "OBJECT = " + aObjs[i]
                   + "  (DOUBLE = " + aDbls[i]
                   + ", BOOLEAN = "
                   + ((aDbls[i] != 0) ? "true" : "false") + ")";
            break;
        }
        return pRet;
    }

  /**
   * Prints slots 0 to iExpTop, marking the top line REG and the given parameter and local base
   * indexes PB and LB; -1 means no mark.
   */
  private void dumpStack() {
    dumpStack (-1, -1);
  }
  private void dumpStack(int iPbIndex, int iLbIndex) {
    System.out.println ("\nSTACK:");
    for (int i = 0; i <= iExpTop; i++) {
      if (i == iExpTop)
        System.out.print ("REG =\t");
      else if (i == iPbIndex)
        System.out.print ("PB =\t");
      else if (i == iLbIndex)
        System.out.print ("LB =\t");
      else
        System.out.print ("\t");

    System.out.print ("" + i + ". ");
      dumpStackEntry (i);
        }
    System.out.println ("");
  }

  /**
   * Prints one slot's description on its own line.
   */
  private void dumpStackEntry(int i) {
    System.out.println
                  (stackEntryToString (i));
          }
    }
