/*
 * AST node for one declared variable with an optional initializer; it emits interpreter code that
 * stores the initial value either into a numbered local slot or into a variable found by name.
 * Whenever the variable is local, the slot index must be set with setLocalVarID before code
 * generation.
 */
package valnotia.js.comp;

import java.io.PrintStream;

import valnotia.js.base.ParserException;
import valnotia.js.ip.CodeBlock;
import valnotia.js.ip.Ip;

/** Implementation of AST-Node for Statements
*/
public class VarNode extends StatementNode
{
protected ExprNode          aExprNode;
protected String            aIdentifier;
protected boolean           bLocalVar;
protected int				iIndex;

    // < Constructor >
    public  VarNode
    (
    int				nStartPos,
    int				nEndPos,
    String          aIdentifierP,
    ExprNode        aExprNodeP,
    boolean         bLocalVarP
    )
{
    super(nStartPos, nEndPos);

    aExprNode = aExprNodeP;
    aIdentifier = aIdentifierP;
    bLocalVar = bLocalVarP;
    }

/**
 * Emits only the variable reference, as a local slot or a name lookup, without an expression or a
 * store; no source text is emitted here.
 */
final void genCodeForForIn(CodeBlock aCodeBlock, CodeGenParam aParam)
{
    if (aParam.isGenDbgInfos())
        aCodeBlock.setStmtStartInfo(this);

    if (bLocalVar)
        aCodeBlock.genIntParamCode(Ip.P_LOCAL, iIndex);
    else
	    aCodeBlock.genIdentParamCode(Ip.P_FIND,
			aIdentifier);
}

public final boolean isLocalVar()
{
	return bLocalVar;
}

public final String getIdentifier()
{
	return aIdentifier;
}

public final void setLocalVarID(int iIndexP)
{
	iIndex = iIndexP;
}

/* First the expression is compiled, then its value is assigned
   to the variable. */ 

public void genCode(CodeBlock aCodeBlock, CodeGenParam aParam)
    throws ParserException
{
    // A declaration without an initializer produces no code at all.
    if (aExprNode != null)
    {
        if (aParam.isGenDbgInfos())
            aCodeBlock.setStmtStartInfo(this);

        aCodeBlock.genSourcePCode(aParam.getSourceFromPos(getSrcStartPos(), getSrcEndPos()));

        aExprNode.genCode(aCodeBlock, aParam, false, true, false);
		// The target reference is generated after the value, and P_STORE_IN follows it.
		if (bLocalVar)
			aCodeBlock.genIntParamCode(Ip.P_LOCAL,
				iIndex);
		else
			aCodeBlock.genIdentParamCode(Ip.P_FIND,
				aIdentifier);

		aCodeBlock.genNoParamCode(Ip.P_STORE_IN);
    }
}

void show(PrintStream pOut)
{
    pOut.println("VAR");
    if (aIdentifier != null)
		pOut.println(aIdentifier);
    if (aExprNode != null)
        aExprNode.show(pOut);
}

}
