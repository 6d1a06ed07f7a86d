/*
 * Builds a stream of byte codes (PCodes) in a growable byte array, with side pools for ints,
 * doubles and objects that parameterized codes index into. Each gen method appends one code.
 * Before writing, it adds the code's stack effect from Ip to a running depth, and most push and
 * parameter codes also raise the recorded peak. A code takes a short form (code plus one byte) or
 * a long form (P_LONG_INDEX prefix, code, two big-endian bytes). Jumps always use the long form so
 * setJmpTarget can patch their targets later. Statement-start records and breakpoints serve
 * debugging; a breakpoint overwrites a code byte in place and keeps the original. dump renders the
 * stream as an annotated listing.
 */
package valnotia.js.ip;

import java.awt.Point;

import valnotia.js.base.Identifier;
import valnotia.js.base.IdentifierPool;
import valnotia.memory.Vector;

public class CodeBlock {
  
  /**
   * Identifier codes register their names here. genIdentParamCode may release a duplicate
   * reference it has just taken.
   */
  IdentifierPool aIdentPool;    
  byte[]	pCodes;         
  /**
   * Constant pools: only the first iIntPos, iDoublePos and iObjectPos entries are in use.
   * Parameterized codes carry an index into one of them.
   */
  int[]		pInts;
  double[]	pDoubles;
  Object[]	pObjects;
  /**
   * Highest depth reached by the running stack count, exposed through getMaxStackIndex.
   */
  int		iMaxStackIndex;
  int		iStackIndex;	
  /**
   * Growth step for pCodes. The constructor requires at least 5, so one expansion always fits a
   * four-byte long-form code.
   */
  private int		iCodeInc;
  /**
   * Growth step shared by all three pools.
   */
  private int		iPoolInc;
  /**
   * Next free byte in pCodes, and so the length of the generated code. Bytes past it are unused
   * capacity.
   */
  private int		iCodePos;
  private int		iIntPos;
  private int		iDoublePos;
  private int		iObjectPos;
  public int getMaxStackIndex() {
    return iMaxStackIndex;
  }

  public int getStackIndex() {
    return iStackIndex;
  }
  
 

  private boolean	  bSourcePCode = false;  // soo wird S0 nicht generiert!
  /**
   * Statement-start records in the order setStmtStartInfo was called. The list stays null until
   * first use.
   */
  private Vector	  pStmtStartArr;
  /**
   * Breakpoint records, each holding its position and the code byte it replaced. Created on the
   * first setBreakPoint.
   */
  private Vector	  pBreakPointArr;
  private String      sSourceCode;
  
  public Vector getStmtStartArray() 
  {
    return pStmtStartArr; 
  }

  public final String getSourceCode() 
  {
    return sSourceCode; 
  }


  /**
   * Grows by the fixed iCodeInc rather than doubling, copying all existing bytes. Writers check
   * capacity before each code.
   */
  private final void expandCodeArray() {
    int nLen = pCodes.length;
    byte[] pNew = new byte[nLen + iCodeInc];
    System.arraycopy(pCodes, 0, pNew, 0, nLen);
    pCodes = pNew;
  }
  
  private final void expandIntArray() {
    int nLen = pInts.length;
    int[] pNew = new int[nLen + iPoolInc];
    System.arraycopy(pInts, 0, pNew, 0, nLen);
    pInts = pNew;
  }

  private final void expandDoubleArray() {
    int nLen = pDoubles.length;
    double[] pNew = new double[nLen + iPoolInc];
    System.arraycopy(pDoubles, 0, pNew, 0, nLen);
    pDoubles = pNew;
  }

  private final void expandObjectArray() {
    int nLen = pObjects.length;
    Object[] pNew = new Object[nLen + iPoolInc];
    System.arraycopy(pObjects, 0, pNew, 0, nLen);
    pObjects = pNew;
  }

  /**
   * The code is written with the next free slot as its index before o is stored there, so index
   * and slot agree. The pool grows by iPoolInc when full.
   */
  private final void genObjectArrayPCode(Object o, byte c) {
    genIndexCode(c, iObjectPos);
    if (iObjectPos >= pObjects.length)
      expandObjectArray();
    pObjects[iObjectPos++] = o;
  }

  // c: PCode
  //    falls Index >= 128, wird ein Praefix-Byte (1) und ein 2-Byte-Index geschrieben
  private final void genIndexCode(byte c, int nIndex) {
    
    // Up to four bytes follow, and checking iCodePos + 3 against a step of at least 5 guarantees
    // room. Index 127 gives code, 0x7F; index 200 gives P_LONG_INDEX, code, 0x00, 0xC8.
    if (iCodePos + 3 >= pCodes.length)
      expandCodeArray();
    
    if (nIndex >= 128) {
      pCodes[iCodePos++] = Ip.P_LONG_INDEX;
    }
    pCodes[iCodePos++] = c;
    if (nIndex >= 128) {
      genLongIndex(nIndex);
    } else {
      pCodes[iCodePos++] = (byte)nIndex;
    }
  }

  /**
   * Writes only the low 16 bits, high byte first: 300 becomes 0x01, 0x2C.
   */
  private final void genLongIndex(int nIndex) {
    byte nHi = (byte)((nIndex >> 8) & 0xff);
    byte nLo = (byte)(nIndex & 0xff);
    pCodes[iCodePos++] = nHi;
    pCodes[iCodePos++] = nLo;
  }


  /**
   * Defaults: 200 code bytes growing by 50, and 10 slots in each pool growing by 10.
   */
  public CodeBlock(IdentifierPool pPool, String sSource) {
    this(pPool, 200, 50, 10, 10, sSource);
  }

  /**
   * nObjects sizes all three pools, and nObjectInc becomes their shared step. Rejects a null pool,
   * negative sizes, a code step below 5 and a pool step below 1.
   */
  public CodeBlock(IdentifierPool pPool, int nCodes, int nCodeInc, 
		   int nObjects, int nObjectInc, String sSource) 
    throws IllegalArgumentException
  {
    if (pPool == null 
	 || nCodes < 0 || nCodeInc < 5 || nObjects < 0 || nObjectInc < 1
	)
      throw new IllegalArgumentException();

    aIdentPool = pPool;
    sSourceCode = sSource;
    iMaxStackIndex = iStackIndex = 0;

    pCodes = new byte[nCodes];
    iCodeInc = nCodeInc;
    iCodePos = 0;

    pInts = new int[nObjects];
    pDoubles = new double[nObjects];
    pObjects = new Object[nObjects];
    iPoolInc = nObjectInc;
  }
 
  /**
   * Returns the live array, whose length may exceed getWritePos. Breakpointed positions hold
   * P_BREAK_POINT.
   */
  byte[] getPCodeArray() {
    return pCodes;
  }

  /**
   * Position the next code lands at; callers record it as a jump target or statement start.
   */
  public final int getWritePos() {
    return iCodePos;
  }

  public final void genNoParamCode(byte c) {
    iStackIndex += Ip.getPCodeStackInc(c);
    if (iMaxStackIndex < iStackIndex)
      iMaxStackIndex = iStackIndex;

    if (iCodePos >= pCodes.length)
      expandCodeArray();
    pCodes[iCodePos++] = c;
  }

  public final void genIntParamCode(byte c, int i) {

    // For P_CALL with i = 3, the table increment is applied and then 3 more slots are removed.
    iStackIndex += Ip.getPCodeStackInc(c);
    // CALL consumes its i arguments, so its stack effect depends on i and the peak is not
    // raised.
    if (c == Ip.P_CALL) {
      iStackIndex -= i;		// die Stackbalance wird hier vom Code her - nach Parameteranzahl - bestimmt
    }
    else if (iMaxStackIndex < iStackIndex)
      iMaxStackIndex = iStackIndex;

    if (iCodePos + 3 >= pCodes.length)
      expandCodeArray();

    // Values -127..127 are stored inline as one signed byte. Everything else is stored in long form
    // as two bytes, which the interpreter takes as the value itself.
    if (i < 128 && i > -128) {
      pCodes[iCodePos++] = c;
      pCodes[iCodePos++] = (byte)i;
      return;
    }

    pCodes[iCodePos++] = Ip.P_LONG_INDEX;
    pCodes[iCodePos++] = c;
    genLongIndex(i);
  }

  public final void genIdentParamCode(byte c, String sIdent) {
    iStackIndex += Ip.getPCodeStackInc(c);

    if (iCodePos + 3 >= pCodes.length)
      expandCodeArray();

    // When addIdentifier reports more than one reference, the object pool is scanned for the same
    // instance. If it is found, that index is reused and releaseIdentifier undoes the reference
    // just taken, so a name holds one slot per block. A null name, or a name not found, gets a new
    // slot.
    Identifier pId = null;
    if (sIdent != null) {
      pId = aIdentPool.addIdentifier(sIdent);
      if (pId.getRefCount() > 1) {
        for (int i=0; i < iObjectPos; ++i) {
          if (pObjects[i] == pId) {
            genIndexCode(c, i);
	    aIdentPool.releaseIdentifier(pId);
            return;
          }
        }
      }
    }

    genObjectArrayPCode(pId, c);
  }

  /**
   * Stores a PCode object behind P_OBJECT_CODE; the stack depth is untouched.
   */
  public final void genObjectPCode(PCode pCode) {
    genObjectArrayPCode(pCode, Ip.P_OBJECT_CODE);
  }


  /**
   * Writes only after enableSourcePCode(true); otherwise the statement text is dropped.
   */
  public final void genSourcePCode(String sstmt)
  {
    if( bSourcePCode  )
      genObjectArrayPCode( sstmt , Ip.P_SOURCE_CODE );
  }

  public final void enableSourcePCode( boolean bVal )
  {
    bSourcePCode = bVal;
  }

  public final int genJmpCode(byte c, int nTarget) 
  {
    iStackIndex += Ip.getPCodeStackInc(c);
    if (iCodePos + 3 >= pCodes.length)
      expandCodeArray();

    // Long form even for small targets, so the two target bytes sit at the returned position + 2
    // where setJmpTarget can overwrite them. Written at 10 with target 0x123: 10 prefix, 11 code,
    // 12 0x01, 13 0x23, and 10 is returned.
    int nWritePos = iCodePos;
    pCodes[iCodePos++] = Ip.P_LONG_INDEX;
    pCodes[iCodePos++] = c;
    // iCodePos points at the target bytes here; setJmpTarget restores it, so the skip past them
    // comes after.
    setJmpTarget(nWritePos, nTarget);
    iCodePos += 2;
    return nWritePos;
  }

  /**
   * nWritePos must be a position returned by genJmpCode. Moves the write position to its target
   * bytes, writes them and restores it, so the end of code is unaffected.
   */
  public final void setJmpTarget(int nWritePos, int nTarget) 
  {
    int nStorePos = iCodePos;
    iCodePos = nWritePos + 2;
    genLongIndex(nTarget);
    iCodePos = nStorePos;
  }

  public final void genPushInt(int i) 
  {
    iStackIndex += Ip.getPCodeStackInc(Ip.P_PUSH_INT);
    if (iMaxStackIndex < iStackIndex)
      iMaxStackIndex = iStackIndex;

    if (iCodePos + 3 >= pCodes.length)
      expandCodeArray();

    // Small values use PUSH_INT_DIRECT with an inline byte; others use PUSH_INT indexing pInts. The
    // stack change of PUSH_INT is applied in both cases.
    if (i < 128 && i > -128) {
      pCodes[iCodePos++] = Ip.P_PUSH_INT_DIRECT;
      pCodes[iCodePos++] = (byte)i;
      return;
    }

    // For 1000, the value goes into the next pInts slot and the code carries that slot's index.
    // The index uses long form once 128 ints are pooled.
    genIndexCode(Ip.P_PUSH_INT, iIntPos);
    if (iIntPos >= pInts.length)
      expandIntArray();
    pInts[iIntPos++] = i;
  }

  public final void genPushDouble(double d) 
  {
    iStackIndex += Ip.getPCodeStackInc(Ip.P_PUSH_DOUBLE);
    if (iMaxStackIndex < iStackIndex)
      iMaxStackIndex = iStackIndex;

    // Each call takes a new slot, even for a repeated value.
    genIndexCode(Ip.P_PUSH_DOUBLE, iDoublePos);
    if (iDoublePos >= pDoubles.length)
      expandDoubleArray();
    pDoubles[iDoublePos++] = d;
  }

  public final void genPushString(String s) 
  {
    iStackIndex += Ip.getPCodeStackInc(Ip.P_PUSH_STRING);
    if (iMaxStackIndex < iStackIndex)
      iMaxStackIndex = iStackIndex;

    genObjectArrayPCode(s, Ip.P_PUSH_STRING);
  }

  public final void genPushBool(boolean b) 
  {
    // P_PUSH_TRUE's increment serves both values.
    iStackIndex += Ip.getPCodeStackInc(Ip.P_PUSH_TRUE);
    if (iMaxStackIndex < iStackIndex)
      iMaxStackIndex = iStackIndex;

    if (iCodePos >= pCodes.length)
      expandCodeArray();
    pCodes[iCodePos++] = b ?
			     Ip.P_PUSH_TRUE : Ip.P_PUSH_FALSE;
  }

  public final void genPushNull()
  {
    iStackIndex += Ip.getPCodeStackInc(Ip.P_PUSH_NULL);
    if (iMaxStackIndex < iStackIndex)
      iMaxStackIndex = iStackIndex;

    if (iCodePos >= pCodes.length)
      expandCodeArray();
    pCodes[iCodePos++] = Ip.P_PUSH_NULL;
  }

  public final void genPushEmpty()
  {
    iStackIndex += Ip.getPCodeStackInc(Ip.P_PUSH_EMPTY);
    if (iMaxStackIndex < iStackIndex)
      iMaxStackIndex = iStackIndex;

    if (iCodePos >= pCodes.length)
      expandCodeArray();
    pCodes[iCodePos++] = Ip.P_PUSH_EMPTY;
  }
	
  public final void genMissingCode(Object o) 
  {
    // Always long form with MISSING_CODE. The stack depth is left unchanged.
    if (iCodePos + 3 >= pCodes.length)
      expandCodeArray();


    pCodes[iCodePos++] = Ip.P_LONG_INDEX;
    pCodes[iCodePos++] = Ip.P_MISSING_CODE;
    // The index is the next object slot, filled right after, and it uses two bytes even below 128.
    genLongIndex(iObjectPos);

    if (iObjectPos >= pObjects.length)
      expandObjectArray();
    pObjects[iObjectPos++] = o;
  }


  /**
   * Marks the position the next code lands at, so call it just before generating a statement's
   * first code.
   */
  public final void setStmtStartInfo(Object o) 
  {
    if (pStmtStartArr == null)
      pStmtStartArr = new Vector(20);

    pStmtStartArr.addElement( new DbgInfo(getWritePos(), o, 0));
  }

  /**
   * Returns the record at an exact start, else the nearest start below nPos, else the first
   * record. Null only when nothing was recorded.
   */
  public final Object getStmtInfo(int nPos) 
  {
    DbgInfo aInfo = getInfoForPos(nPos);
    if (aInfo != null)
      return aInfo.pStmtInfo;
    return null;
  }


  public final boolean isStmtStart(int nPos) 
  {
    DbgInfo aInfo = getInfoForExactPos(nPos);
    return (aInfo == null) ? false : true;
  }

  private final DbgInfo getInfoForExactPos(int nPos) 
  {
    if (pStmtStartArr != null) {
      int nCount = pStmtStartArr.size();
      for (int i=0; i < nCount; i++) { 
        DbgInfo aInfo = (DbgInfo)pStmtStartArr.elementAt(i);
        if (aInfo.iStartPos == nPos)
          return aInfo;
      }
    }
    return null;
  }

  private final DbgInfo getInfoForPos(int nPos) 
  {
    if (pStmtStartArr != null) {
      int nCount = pStmtStartArr.size();
      // nHighest starts at 0 and nHighPos at the first record. With starts 0, 5, 12: nPos 9 picks
      // 5, and nPos 3 falls back to the first record (start 0).
      int nHighest = 0, nHighPos = 0;
      for (int i=0; i < nCount; i++) { 

        DbgInfo aInfo = (DbgInfo)pStmtStartArr.elementAt(i);
        if (aInfo.iStartPos == nPos)
          return aInfo;
        if (aInfo.iStartPos < nPos && aInfo.iStartPos > nHighest) {
          nHighest = aInfo.iStartPos;
          nHighPos = i;
        }
      }
      return (DbgInfo) pStmtStartArr.elementAt(nHighPos);
    }
    return null;
  }

  private final DbgInfo getBreakPoint(int nPos) 
  {
    if (pBreakPointArr != null) {
      int nCount = pBreakPointArr.size();
      for (int i=0; i < nCount; i++) { 
        DbgInfo aInfo = (DbgInfo)pBreakPointArr.elementAt(i);
        if (aInfo.iStartPos == nPos)
          return aInfo;
      }
    }
    return null;
  }

  /**
   * Ignores positions beyond the array length (not the write position) and positions already
   * holding a breakpoint, so P_BREAK_POINT is never saved as an original. nPos should be the first
   * byte of a code.
   */
  public final void setBreakPoint(int nPos) 
  {
    if (pBreakPointArr == null)
      pBreakPointArr = new Vector(5);
    if (nPos < pCodes.length && pCodes[nPos] != Ip.P_BREAK_POINT) {
      pBreakPointArr.addElement( new DbgInfo(nPos, null, pCodes[nPos]) );
      pCodes[nPos] = Ip.P_BREAK_POINT;
    }
  }

  /**
   * Restores the saved byte and drops the record; does nothing if nPos has no breakpoint.
   */
  public final void clearBreakPoint(int nPos) 
  {
    if (pBreakPointArr != null) {
      DbgInfo aInfo = getBreakPoint(nPos);
      if (aInfo != null) {
        pCodes[nPos] = (byte)aInfo.iStmtValue;
        pBreakPointArr.removeElement(aInfo);
      }
    }
  }

  public final void clearAllBreakPoints() 
  {
    if (pBreakPointArr != null) {
      // Walks backwards because clearBreakPoint removes the current record, which leaves lower
      // indices valid.
      for (int i=pBreakPointArr.size()-1; i >= 0; --i) {
        DbgInfo aInfo = (DbgInfo)pBreakPointArr.elementAt(i);
        clearBreakPoint(aInfo.iStartPos);
      }
      return;
    }
  }
  
  public final boolean isBreakPoint(int nPos) 
  {
    return (getBreakPoint(nPos) == null) ? false : true;
  }

  /**
   * Returns the byte a breakpoint replaced, or -1 when nPos has none.
   */
  public final byte getBreakPointRealCode(int nPos) 
  {
    if (pBreakPointArr != null) {
      DbgInfo aInfo = getBreakPoint(nPos);
      if (aInfo != null)
        return (byte)aInfo.iStmtValue;
    }
    return (byte)-1;
  }

  public final String dump() 
  {
    // -1 never equals a code position, so no line is marked.
    return dump(-1);
  }

  public final String dump(int nMarkPos) 
  {
    return dump(nMarkPos, null);
  }

  /**
   * First pass collects jump targets as labels. Second pass prints one line per code: hex address,
   * B for a breakpoint, > at nMarkPos, prefix and code bytes, operand bytes, label, mnemonic, then
   * the operand with its type. Breakpoints show the code they replaced. If pRet is given and a
   * line is marked, pRet[0] receives that line's offsets.
   */
  public final String dump(int nMarkPos, Point[] pRet) 
  {
    String sBlanks = "                                       ";
  
    int nLabelCount = 0;
    int[] pLabels = new int[100];
    int i;
    String sRet = "";
    int nIdx = 0;
    byte nCode, nCode2, nCodeP1, nCodeP2;
    // First pass collects the targets of the jump codes as labels. Long form skips code and two
    // index bytes; codes from FIRST_PARAM_CODE up carry a one-byte parameter.
    while (nIdx < iCodePos) {
      nCode = pCodes[nIdx++];
      if (nCode == Ip.P_BREAK_POINT)
        nCode = getBreakPointRealCode(nIdx - 1);
      if (nCode == Ip.P_LONG_INDEX) {
        nCode2 = pCodes[nIdx++];
        nCodeP1 = pCodes[nIdx++];
        nCodeP2 = pCodes[nIdx++];
        int nTarget = ((nCodeP1 & 0xff) << 8) + (nCodeP2 & 0xff);
        switch (nCode2) {
        case Ip.P_JMP:
        case Ip.P_JMP_IF_FALSE:
        case Ip.P_JMP_IF_TRUE:
          boolean bNew = true;
          // A repeated target keeps one label; the list grows by 100 when full.
          for (i=nLabelCount-1; i >= 0; --i) {
            if (pLabels[i] == nTarget) {
              bNew = false; 
              break;
            }
          }
          if (bNew) {
            if (nLabelCount >= pLabels.length) {
              int nLen = pLabels.length;
              int[] pNew = new int[nLen + 100];
              System.arraycopy(pLabels, 0, pNew, 0, nLen);
              pLabels = pNew;
	    }
            pLabels[nLabelCount++] = nTarget;
          }
          break;
        }
        continue;
      }
      if (nCode >= Ip.FIRST_PARAM_CODE)
        nIdx++;
    }
    
    // Labels sortieren
    boolean bChanged;
    // Sorting assigns letters in address order: targets 0x40 and 0x10 become A = 0x10 and B =
    // 0x40. A 27th label wraps to A.
    do {
      bChanged = false;
      for (i=1; i < nLabelCount; i++) {
        if (pLabels[i-1] > pLabels[i]) {
          int nTemp = pLabels[i];
          pLabels[i] = pLabels[i-1];
          pLabels[i-1] = nTemp;
          bChanged = true;
        }
      }
    } while (bChanged == true);

    
    // Starts at 50 chars per code byte; the buffer doubles below until a line fits.
    char pBufArr[] = new char[50*iCodePos + 1];
    int nResultLen = 0;

    int nBaseIdx = 0;
    nIdx = 0;
    while (nIdx < iCodePos) {
      nBaseIdx = nIdx;
      String sLine = getIntAsHex(nBaseIdx, 4);
      int nTarget = 0;
      if (isBreakPoint(nIdx))
        sLine += 'B';
      else
        sLine += ' ';

      boolean bIsPos = nMarkPos == nIdx;
      if (bIsPos)
        sLine += '>';
      else
        sLine += ' ';

      nCode = pCodes[nIdx++];
      if (nCode == Ip.P_BREAK_POINT)
        nCode = getBreakPointRealCode(nIdx - 1);
      boolean bLongIndexAvailable = false;
      if (nCode == Ip.P_LONG_INDEX)
      { 
        bLongIndexAvailable = true;
        int nTemp = nCode & 0xff;
        sLine += (getIntAsHex(nTemp, 2) + ' ');
        nCode = pCodes[nIdx++];		// und ist jetzt der PCode
      }
      else	// kein Praefix-Byte, muss aufgefuellt werden
        sLine += "   ";

      {
        int nTemp = nCode & 0xff;
        sLine += (getIntAsHex(nTemp, 2) + ' ');
      }
      
      // Type 0 means no operand bytes. Otherwise one byte in short form or two in long form
      // follow, decoded unsigned into nTarget: prefix with 01 2c gives 300.
      char c = Ip.getPCodeParamType(nCode);
      if (c == 0)
        sLine += sBlanks.substring(0,5);			// kein Parameter vorhanden
      else {
        int nTemp = pCodes[nIdx++] & 0xff;
        sLine += getIntAsHex(nTemp, 2);
        sLine += ' ';
        if (bLongIndexAvailable)
        {
          nTemp = pCodes[nIdx++] & 0xff;
          sLine += getIntAsHex(nTemp, 2);
          nTarget = ((pCodes[nIdx-2] & 0xff) << 8) + (pCodes[nIdx-1] & 0xff);
        }
        else
        {
          sLine += sBlanks.substring(0,2);
          nTarget = pCodes[nIdx-1] & 0xff;
        }
      }

      String s = sBlanks.substring(0,6);
      // Label suchen
      for (i=0; i < nLabelCount; i++) {
        if (pLabels[i] == nBaseIdx) {
          s = "   " + getLabelString(i) + ": ";
          break;
        }
      }
      sLine += s;
      sLine += Ip.getPCodeString(nCode);
      sLine += sBlanks.substring(0, 41 - sLine.length());  	  

      boolean bSkip = false;
      s = "";
      String  sComment = "";
      try
      {
        // For 'i', jumps print their label and hex target instead of a value. The listed tiny
        // codes show nTarget itself, and the rest index pInts. A bad pool index or wrong type
        // marks the line ERROR1 instead of ending the dump.
        switch (c)
        {
          case 'O':
            Object o = pObjects[nTarget];
            s += String.valueOf(o);
            sComment = "(Object)";
            break;
          case 'I':
            Identifier anIdent = (Identifier)pObjects[nTarget];
            if (anIdent != null)
              s += '\"' + anIdent.getString() + '\"';
            else
              s += "null";
            sComment = "(Identifier)";
            break;
          case 'i':
            boolean bIsTinyInt = false;
            switch (nCode)
            {
              case Ip.P_NEW_CALL:
              case Ip.P_CALL:
              case Ip.P_PARAM:
              case Ip.P_PARAM_W:
              case Ip.P_LOCAL:
              case Ip.P_LOCAL_W:
              case Ip.P_PUSH_INT_DIRECT:
                bIsTinyInt = true;
                break;
              case Ip.P_JMP:
              case Ip.P_JMP_IF_FALSE:
              case Ip.P_JMP_IF_TRUE:
                // nTarget ist die wirkliche Target-Adresse
                bSkip = true;
                // Label suchen
                for (i=0; i < nLabelCount; i++) {
                  if (pLabels[i] == nTarget) {
                    sLine += getLabelString(i);
                    break;
                  }
                }
                sLine += " = " + getIntAsHex(nTarget, 4);
                break;
            }
            if (!bSkip) {
              // an inline byte is signed, as the interpreter reads it
              s += String.valueOf(bIsTinyInt ? (bLongIndexAvailable ? nTarget : (byte)nTarget) : pInts[nTarget]);
              sComment = "(int)";
            }
            break;
          case 'S':
            String sa = (String)pObjects[nTarget];
            s += '\"' + sa + '\"';
            sComment  = "(String)";
            break;
          case 'd':
            double d = pDoubles[nTarget];
            s += String.valueOf(d);
            sComment = "(double)";
            break;
        }
      }
      catch(Throwable a)
      {
        sComment = "ERROR1";
      }
      if (! bSkip) {
        sLine += s;
        sLine += ' ';
        if (sLine.length() < 55)    
          sLine += sBlanks.substring(0, 55 - sLine.length());
        sLine += sComment;
      }
      sLine += '\n';

      int nNewLen = nResultLen + sLine.length();
      // x is the marked line's start offset in the result; y is its end, just past the newline.
      if (bIsPos && pRet != null)
        pRet[0] = new Point(nResultLen, nNewLen);
        
      if (nNewLen > pBufArr.length) {
        int nLen = pBufArr.length;
        while (nNewLen > nLen)
          nLen *= 2;
        char pBufTemp[] = new char[nLen];
        System.arraycopy(pBufArr, 0, pBufTemp, 0, nResultLen);
        pBufArr = pBufTemp;
      }
      System.arraycopy(sLine.toCharArray(), 0, pBufArr, nResultLen, sLine.length());
      nResultLen = nNewLen;
    }
    // An empty block yields "".
    if( nResultLen > 0 )
      sRet  =  new String( pBufArr,0,nResultLen );

    return sRet;
  }


  /**
   * Lowercase hex left-padded with zeros up to nLen, never cut: (0x1f, 4) gives "001f" and
   * (0x12345, 4) gives "12345".
   */
  static final String getIntAsHex(int nVal, int nLen)
  {
    String s = Integer.toHexString(nVal);
    int nHexLen = s.length();
    if (nLen > nHexLen) {
      String sBlanks = "0000000";
      s = sBlanks.substring(0, nLen - nHexLen) + s;
    }
    return s;
  }

  /**
   * One letter from A to Z; index 26 gives A again.
   */
  private final static String getLabelString(int nIndex) {
    char pChars[] = new char[1];
    pChars[0] = (char)('A' + nIndex%26);
    return new String(pChars);
  }
}
