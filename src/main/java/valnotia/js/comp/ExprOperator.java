/*
 * Represents one operator in a parsed expression tree, holding up to three child expressions:
 * left, right, and a third one read only by the conditional operator. A precedence level is
 * derived from the token id when the node is built, and the two precedence tests compare these
 * levels, where a smaller number binds tighter. genCode walks the tree recursively and emits
 * p-codes into a CodeBlock through genCodeForNode, which reports a numbered error whenever a
 * required child is missing. Lvalue checks walk downward through checkForLValue, while the call
 * and index branches also inspect ancestors through getParent, so parent links must be in place
 * before code generation.
 */
package valnotia.js.comp;

import java.io.PrintStream;

import valnotia.js.base.ParserException;
import valnotia.js.ip.CodeBlock;
import valnotia.js.ip.Ip;

public class ExprOperator extends ExprNode
{
	/**
	 * Left operand: the operand of postfix ++ and --, the callee of a call, and the condition of
	 * the conditional operator.
	 */
	private ExprNode lExpr;
	/**
	 * Right operand: the only operand of prefix unary operators, and the argument list of a call,
	 * which is null when there are no arguments.
	 */
	private ExprNode rExpr;
	/**
	 * Third operand, read only for the conditional operator; genCodeForCondOperator evaluates it
	 * when the condition is true.
	 */
	private ExprNode optExpr;
	/**
	 * Tokenizer token id; it selects the branch taken in genCode and the precedence level.
	 */
	private int nOpId;
	/**
	 * Level from calculatePrecedence unless setPrecedence replaced it; the precedence tests
	 * compare it numerically.
	 */
	private int nOpPrec;
	/**
	 * Operator text, read only by show.
	 */
	private String sOpStrg;

	/**
	 * Precedence levels returned by calculatePrecedence, where a smaller value binds tighter;
	 * calls, indexing and member access share level 1.
	 */
	public static final int ARRAY_CALL_OP = 1;
	public static final int ELEM_OP = 1;
	public static final int UNARY_OP = 3;
	public static final int MULTDIV_OP = 4;
	public static final int ADDSUB_OP = 5;
	public static final int BITSHIFT_OP = 6;
	public static final int GREATERLESS_OP = 7;
	public static final int EQUAL_OP = 8;
	public static final int BIT_AND_OP = 9;
	public static final int BIT_XOR_OP = 10;
	public static final int BIT_OR_OP = 11;
	public static final int LOGICAL_AND_OP = 12;
	public static final int LOGICAL_OR_OP = 13;
	public static final int CONDITIONAL_OP = 14;
	public static final int ASSIGNMENT_OP = 15;
	public static final int COMMA_OP = 16;
	/**
	 * Indexed directly by token id, so every id stored here must be below 113; entries the static
	 * block does not set stay 0.
	 */
	private static byte[] aTIDtoPCodes = new byte[113];
	/**
	 * Marks token ids that have no single p-code; genCode handles those ids in their own branches
	 * and does not read these entries.
	 */
	private static byte INVALID = (byte) -1;

	// maps token ids to the p-codes of their operation
	static 
	{
		aTIDtoPCodes[Tokenizer.TID_DELETE] = Ip.P_DELETE;
		aTIDtoPCodes[Tokenizer.TID_NEW] = Ip.P_NEW;
		aTIDtoPCodes[Tokenizer.TID_TYPEOF] = Ip.P_TYPEOF;
		aTIDtoPCodes[Tokenizer.TID_LOG_NOT] = Ip.P_LOG_NOT;
		aTIDtoPCodes[Tokenizer.TID_NE] = Ip.P_NE;
		aTIDtoPCodes[Tokenizer.TID_MOD] = Ip.P_MOD;
		aTIDtoPCodes[Tokenizer.TID_ASS_MOD] = INVALID;
		aTIDtoPCodes[Tokenizer.TID_BIT_AND] = Ip.P_BIT_AND;
		aTIDtoPCodes[Tokenizer.TID_LOG_AND] = Ip.P_LOG_AND;
		aTIDtoPCodes[Tokenizer.TID_ASS_AND] = INVALID;
		aTIDtoPCodes[Tokenizer.TID_LPAREN] = INVALID;
		aTIDtoPCodes[Tokenizer.TID_RPAREN] = INVALID;
		aTIDtoPCodes[Tokenizer.TID_MUL] = Ip.P_MUL;
		aTIDtoPCodes[Tokenizer.TID_ASS_MUL] = INVALID;
		aTIDtoPCodes[Tokenizer.TID_PLUS] = Ip.P_PLUS;
		// genCode picks pre or post increment and decrement codes itself and never reads the
		// TID_INC and TID_DEC entries; the TID_PLUS and TID_MINUS entries are only used for the
		// binary forms.
		aTIDtoPCodes[Tokenizer.TID_INC] = Ip.P_POST_INC;
		aTIDtoPCodes[Tokenizer.TID_ASS_PLUS] = INVALID;
		aTIDtoPCodes[Tokenizer.TID_COMMA] = INVALID;
		aTIDtoPCodes[Tokenizer.TID_MINUS] = Ip.P_MINUS;
		aTIDtoPCodes[Tokenizer.TID_DEC] = Ip.P_POST_DEC;
		aTIDtoPCodes[Tokenizer.TID_ASS_MINUS] = INVALID;
		aTIDtoPCodes[Tokenizer.TID_DIV] = Ip.P_DIV;
		aTIDtoPCodes[Tokenizer.TID_ASS_DIV] = INVALID;
		aTIDtoPCodes[Tokenizer.TID_COND_SEL] = INVALID;
		aTIDtoPCodes[Tokenizer.TID_LT] = Ip.P_LT;
		aTIDtoPCodes[Tokenizer.TID_LSHIFT] = Ip.P_LSHIFT;
		aTIDtoPCodes[Tokenizer.TID_ASS_LSHIFT] = INVALID;
		aTIDtoPCodes[Tokenizer.TID_LE] = Ip.P_LE;
		aTIDtoPCodes[Tokenizer.TID_ASSIGNMENT] = INVALID;
		aTIDtoPCodes[Tokenizer.TID_EQ] = Ip.P_EQ;
		aTIDtoPCodes[Tokenizer.TID_GT] = Ip.P_GT;
		aTIDtoPCodes[Tokenizer.TID_RSHIFT] = Ip.P_RSHIFT;
		aTIDtoPCodes[Tokenizer.TID_ASS_RSHIFT] = INVALID;
		aTIDtoPCodes[Tokenizer.TID_RSHIFT_Z] = Ip.P_RSHIFT_Z;
		aTIDtoPCodes[Tokenizer.TID_ASS_RSHIFT_Z] = INVALID;
		aTIDtoPCodes[Tokenizer.TID_GE] = Ip.P_GE;
		aTIDtoPCodes[Tokenizer.TID_COND_QUEST] = INVALID;
		aTIDtoPCodes[Tokenizer.TID_BIT_XOR] = Ip.P_BIT_XOR;
		aTIDtoPCodes[Tokenizer.TID_ASS_XOR] = INVALID;
		aTIDtoPCodes[Tokenizer.TID_BIT_OR] = Ip.P_BIT_OR;
		aTIDtoPCodes[Tokenizer.TID_ASS_OR] = INVALID;
		aTIDtoPCodes[Tokenizer.TID_LOG_OR] = Ip.P_LOG_OR;
		aTIDtoPCodes[Tokenizer.TID_BIT_NOT] = Ip.P_BIT_NOT;
		aTIDtoPCodes[Tokenizer.TID_START_BLOCK] = INVALID;
		aTIDtoPCodes[Tokenizer.TID_END_BLOCK] = INVALID;
		aTIDtoPCodes[Tokenizer.TID_START_INDEX] = INVALID;
		aTIDtoPCodes[Tokenizer.TID_END_INDEX] = INVALID;
		aTIDtoPCodes[Tokenizer.TID_END_OF_STMT] = INVALID;
		aTIDtoPCodes[Tokenizer.TID_ELEM_POINT] = INVALID;
	}

	public ExprOperator(int nOpId,
						String sOpStrg,
						int nStartPos,
						int nEndPos,
						String sSrc)
	{
		super(null, nStartPos, nEndPos, sSrc);
		this.sOpStrg = sOpStrg;
		this.nOpId = nOpId;
		// The level is fixed from the token id here; setPrecedence can replace it later.
		nOpPrec = calculatePrecedence(this.nOpId);
	}

 	/**
 	 * Passes the tokenizer down to every child that is present, so the whole subtree is released.
 	 */
 	protected void releaseMem (Tokenizer aTokenizer)
	{
		if(lExpr!= null)
			lExpr.releaseMem(aTokenizer);
		if(rExpr!= null)
			rExpr.releaseMem(aTokenizer);
		if(optExpr!= null)
			optExpr.releaseMem(aTokenizer);
	}

	public final int getOpId()
	{
		return nOpId;
	}

	public final int getPrecedence()
	{
		return nOpPrec;
	}

	public final void setPrecedence(int nOpPrec)
	{
		this.nOpPrec = nOpPrec;
	}

	/**
	 * True when this operator binds strictly tighter. Two assignment operators are the one equal
	 * pair that answers true: 15 against 15 gives true here but false from
	 * hasEqualLowerPrecedenceThan, while any other equal pair, such as 4 against 4, gives false
	 * here and true there.
	 */
	public final boolean hasLowerPrecedenceThan(ExprOperator aOperator)
	{
		if(nOpPrec == ASSIGNMENT_OP && aOperator.nOpPrec == ASSIGNMENT_OP)
		{
			return true;
		}

		if(nOpPrec < aOperator.nOpPrec)
			return true;
		else
			return false;
	}

	/**
	 * True when this operator binds tighter or equally: 5 against 5 gives true, 6 against 5 gives
	 * false, and two assignment operators give false.
	 */
	public final boolean hasEqualLowerPrecedenceThan(ExprOperator aOperator)
	{
		if(nOpPrec == ASSIGNMENT_OP && aOperator.nOpPrec == ASSIGNMENT_OP)
		{
			return false;
		}

		if(nOpPrec > aOperator.nOpPrec)
			return false;
		else
			return true;
	}

	/**
	 * Missing children count as constant, so an operator with no children is constant; checking
	 * stops at the first non-constant child, and the later children are not queried.
	 */
	public boolean isConstant()
	{
		boolean bLeftIsConstant = true;
		boolean bRightIsConstant = true;
		boolean bOptIsConstant = true;

		if(lExpr != null)
			bLeftIsConstant = lExpr.isConstant();
		if(bLeftIsConstant && rExpr != null)
			bRightIsConstant = rExpr.isConstant();
		if(bLeftIsConstant && bRightIsConstant && optExpr != null)
			bOptIsConstant = optExpr.isConstant();

		return (bLeftIsConstant && bRightIsConstant && bOptIsConstant);
	}

	public boolean isLValue()
	{
		// For an operator node, checkForLValue accepts only member access with an lvalue right
		// operand, indexing, and postfix ++ or -- applied to an lvalue.
		return checkForLValue(this);
	}

	public final boolean isConditionalOperator()
	{
		if(nOpId == Tokenizer.TID_COND_QUEST ||
		   nOpId == Tokenizer.TID_COND_SEL)
		{
			return true;
		}
		else
			return false;
	}

	public final boolean isAssignmentOperator()
	{
		if(	nOpId == Tokenizer.TID_ASSIGNMENT ||
			nOpId == Tokenizer.TID_ASS_XOR ||
			nOpId == Tokenizer.TID_ASS_OR ||
			nOpId == Tokenizer.TID_ASS_AND ||
			nOpId == Tokenizer.TID_ASS_RSHIFT_Z ||
			nOpId == Tokenizer.TID_ASS_RSHIFT ||
			nOpId == Tokenizer.TID_ASS_LSHIFT ||
			nOpId == Tokenizer.TID_ASS_MINUS ||
			nOpId == Tokenizer.TID_ASS_PLUS ||
			nOpId == Tokenizer.TID_ASS_MOD ||
			nOpId == Tokenizer.TID_ASS_MUL ||
			nOpId == Tokenizer.TID_ASS_DIV)
		{
			return true;
		}
		else
			return false;
	}

	public final boolean isElemOperator()
	{
		if(nOpId == Tokenizer.TID_ELEM_POINT)
			return true;
		else
			return false;
	}

	/**
	 * True when the callee, once enclosing ExprSubExpr wrappers are removed, is neither an index
	 * nor a member access, as in f() or (f)() but not a.f() or a[0](); a null callee also gives
	 * true. The call branch of genCode uses this to choose between P_PUSH_THIS and P_PUSH_REG.
	 */
	private final boolean isSingleCall()
	{
		boolean bRet = true;
		ExprNode aLeft = lExpr;

		// brackets around the called expression keep its object
		while(aLeft instanceof ExprSubExpr)
			aLeft = ((ExprSubExpr) aLeft).getRootNode();
		if(aLeft != null && aLeft instanceof ExprOperator)
		{
			ExprOperator aCallOp = (ExprOperator) aLeft;
			if(aCallOp.isIndexOperator() ||
			   aCallOp.isElemOperator())
				bRet = false;
		}
		return bRet;
	}

	public final boolean isCallOperator()
	{
		if(nOpId == Tokenizer.TID_LPAREN)
			return true;
		else
			return false;
	}

	public final boolean isCallOrIndexOperator()
	{
		if(nOpId == Tokenizer.TID_START_INDEX ||
		   nOpId == Tokenizer.TID_LPAREN)
			return true;
		else
			return false;
	}

	public final boolean isCommaOperator()
	{
		if(nOpId == Tokenizer.TID_COMMA)
			return true;
		else
			return false;
	}

	private final boolean isNewOperator()
	{
		if(nOpId == Tokenizer.TID_NEW)
			return true;
		else
			return false;
	}

	/**
	 * True when there is no parent or every ancestor up to the root is a call or index operator,
	 * but false whenever the direct parent is a call. For a[i][j] used as a statement, the inner
	 * index has only an index ancestor and gives true; in a[i] = x the assignment parent gives
	 * false.
	 */
	private final boolean hasNoParentOtherThanCallOrIndex()
	{
		boolean bRet = true;
		ExprNode aNode = getParent();

		if(aNode != null && aNode instanceof ExprOperator && ((ExprOperator)aNode).isCallOperator())
		{
			bRet = false;
		}
		else
		{
			while(aNode != null)
			{
				if((aNode instanceof ExprOperator) &&
				   ((ExprOperator)aNode).isCallOrIndexOperator())
				{
					aNode = aNode.getParent();
				}
				else
				{
					bRet = false;
					break;
				}
			}
		}
		return bRet;
	}

	public final boolean isIndexOperator()
	{
		if(nOpId == Tokenizer.TID_START_INDEX)
			return true;
		else
			return false;
	}

	public final boolean isValidUnaryPostOperator()
	{
		if(nOpId == Tokenizer.TID_INC ||
		   nOpId == Tokenizer.TID_DEC)
			return true;
		else
			return false;
	}

	public final boolean isValidUnaryPreOperator()
	{
		if(nOpId == Tokenizer.TID_INC ||
		   nOpId == Tokenizer.TID_DEC ||
		   nOpId == Tokenizer.TID_BIT_NOT ||
		   nOpId == Tokenizer.TID_LOG_NOT ||
		   nOpId == Tokenizer.TID_PLUS ||
		   nOpId == Tokenizer.TID_MINUS ||
		   nOpId == Tokenizer.TID_TYPEOF ||
		   nOpId == Tokenizer.TID_NEW ||
		   nOpId == Tokenizer.TID_DELETE)
			return true;
		else
			return false;
	}

	/**
	 * The prefix form has its operand on the right and nothing on the left.
	 */
	public final boolean isUnaryPreOperatorWithOperand()
	{
		if(isValidUnaryPreOperator() && rExpr != null && lExpr == null)
			return true;
		else
		{
			return false;
		}
	}

	/**
	 * The postfix form has its operand on the left and nothing on the right; genCode relies on
	 * this only for ++ and --.
	 */
	public final boolean isUnaryPostOperatorWithOperand()
	{
		if(isValidUnaryPreOperator() && lExpr != null && rExpr == null)
			return true;
		else
		{
			return false;
		}
	}

	/**
	 * The conditional operator needs all three children. Any other operator with a missing child
	 * passes only as postfix with a left operand, as prefix with a right operand, or as a call or
	 * index; for example -x has only a right child and passes, and f() has no right child and
	 * passes.
	 */
	public boolean hasCorrectOperands()
	{
		boolean bRet = true;
		if(nOpId == Tokenizer.TID_COND_QUEST)
		{
			if(lExpr == null || rExpr == null || optExpr == null)
			{
				bRet = false;
			}
		}
		else if(lExpr == null || rExpr == null)
		{
			if(!(isValidUnaryPostOperator() && lExpr != null) &&
			   !(isValidUnaryPreOperator() && rExpr != null) &&
			   !isCallOrIndexOperator())
				bRet = false;
		}
		return bRet;
	}

	public ExprNode getLeftExpr()
	{
		return lExpr;
	}

	public ExprNode getRightExpr()
	{
		return rExpr;
	}

	public ExprNode getOptExpr()
	{
		return optExpr;
	}

	public void insertLeftExpr (ExprNode aExpr)
	{
		lExpr = aExpr;
	}

	public void insertRightExpr (ExprNode aExpr)
	{
		rExpr = aExpr;
	}

	public void insertOptExpr (ExprNode aExpr)
	{
		optExpr = aExpr;
	}

	/**
	 * bValueNeeded tells whether the result must stay on the stack, bArgList marks comma nodes
	 * that form a call's argument list, and bAssign is passed to nodes generated as a store
	 * target.
	 */
	public void genCode(CodeBlock aBlock,
						CodeGenParam pPar,
						boolean bAssign,
						boolean bValueNeeded,
						boolean bArgList)
	throws ParserException
	{
		// nDoOp becomes 1 once a unary form is recognised, and nIncr is 1 for the prefix form and
		// 0 for the postfix form.
		int nDoOp = 0;
		int nIncr = 0;
		if(nOpId == Tokenizer.TID_DELETE)
		{
			// delete needs an lvalue operand, which is generated without a value before P_DELETE;
			// null stands in for the result only when the caller needs one.
			if(checkLValueForPreOpNode())
			{
				genCodeForNode(aBlock, pPar, false, false, false, rExpr, 1008);
				aBlock.genNoParamCode(Ip.P_DELETE);
				if(bValueNeeded)
					aBlock.genPushNull();
			}
			else handleError(1010);
			return;
		}
		else if(nOpId == Tokenizer.TID_NEW)
		{
			// P_NEW is emitted before the operand, so a call operand sees its new parent and emits
			// P_NEW_CALL with its own argument count.
			aBlock.genNoParamCode(Ip.P_NEW);
			genCodeForNode(aBlock, pPar, false, true, false, rExpr, 1008);

			// if the node is not a call operator than create a dummy arg list
			// otherwise the arg list will be created by the call operator node
			if(!((rExpr instanceof ExprOperator && ((ExprOperator)rExpr).isCallOperator())))
				aBlock.genIntParamCode(Ip.P_NEW_CALL,0);

			if(!bValueNeeded)
				aBlock.genNoParamCode(Ip.P_POP);
			return;
		}
		if(nOpId == Tokenizer.TID_TYPEOF ||
		   nOpId == Tokenizer.TID_LOG_NOT ||
		   nOpId == Tokenizer.TID_BIT_NOT)
		{
			// These three exist only in prefix form, so any other operand layout raises error
			// 1011.
			if(isUnaryPreOperatorWithOperand())
			{
				nDoOp = 1;
				nIncr = 1;
			}
			else handleError(1011);
		}
		else if(nOpId == Tokenizer.TID_PLUS || nOpId == Tokenizer.TID_MINUS)
		{
			// without a left operand these are unary, otherwise binary
			if(isUnaryPreOperatorWithOperand())
			{
				nDoOp = 1;
				nIncr = 1;
			}
		}
		else if(nOpId == Tokenizer.TID_INC || nOpId == Tokenizer.TID_DEC)
		{
			// At most one of the two checks below can match, because the postfix form needs a null
			// right child and the prefix form needs a null left child.
			if(isUnaryPostOperatorWithOperand())
			{
				if(checkLValueForPostOpNode())
				{
					nDoOp = 1;
					nIncr = 0;
				}
				else handleError(1010);
			}
			if(isUnaryPreOperatorWithOperand())
			{
				if(checkLValueForPreOpNode())
				{
					nDoOp = 1;
					nIncr = 1;
				}
				else handleError(1010);
			}
		}
		if(nDoOp != 0)
		{
			// Operators other than ++ and -- read their operand as a value, while ++ and --
			// generate their operand without a value and pass bAssign on to it.
			if(nOpId != Tokenizer.TID_INC && nOpId != Tokenizer.TID_DEC)
				genCodeForPreOpNode(aBlock, pPar, false, true);
			else if(nIncr != 0)
				genCodeForPreOpNode(aBlock, pPar, bAssign, false);
			else
				genCodeForPostOpNode(aBlock, pPar, bAssign, false);

			byte cCode;
			if(nOpId == Tokenizer.TID_PLUS)
				cCode = Ip.P_UNARY_PLUS;
			else if(nOpId == Tokenizer.TID_MINUS)
				cCode = Ip.P_UNARY_MINUS;
			else if(nOpId == Tokenizer.TID_INC)
				cCode = nIncr != 0 ? Ip.P_PRE_INC : Ip.P_POST_INC;
			else if(nOpId == Tokenizer.TID_DEC)
				cCode = nIncr != 0 ? Ip.P_PRE_DEC : Ip.P_POST_DEC;
			else cCode = aTIDtoPCodes[nOpId];

			aBlock.genNoParamCode(cCode);
			// No P_POP follows ++ or --, and P_PUSH_REG follows them when a value is needed, so
			// the code takes their result from the register and not from the stack; assignments
			// follow the same pattern.
			if(!bValueNeeded && (nOpId != Tokenizer.TID_INC && nOpId != Tokenizer.TID_DEC))
				aBlock.genNoParamCode(Ip.P_POP);
			if(bValueNeeded && (nOpId == Tokenizer.TID_INC || nOpId == Tokenizer.TID_DEC))
				aBlock.genNoParamCode(Ip.P_PUSH_REG);

			return;
		}

		if(nOpId == Tokenizer.TID_ASSIGNMENT)
		{
			// The value is generated first, and then the left side is generated as the store
			// target and stored into.
			genCodeForNode(aBlock, pPar, false, true, false, rExpr, 1008);
			genLValueCodeForNode(aBlock, pPar, lExpr, 1010);
			if(bValueNeeded)
				aBlock.genNoParamCode(Ip.P_PUSH_REG);
		}
		else if(nOpId == Tokenizer.TID_ELEM_POINT)
		{
			// A bracketed member name, as in a.(b), raises error 1003; the object is always
			// generated as a value, and the member takes the caller's flags.
			if(rExpr instanceof ExprSubExpr)
			{
				handleError(1003);
			}

			genCodeForNode(aBlock, pPar, bAssign, true, false, lExpr, 1007);
			genCodeForNode(aBlock, pPar, bAssign, bValueNeeded, false, rExpr, 1008);
		}
		else if(nOpId == Tokenizer.TID_COMMA)
		{
			// Inside an argument list both sides are kept, so each argument stays on the stack;
			// otherwise the left value is dropped and only the right one is the result.
			if(bArgList)
				genCodeForTwoNodes(aBlock, pPar, false, true, bArgList);
			else
			{
				genCodeForNode(aBlock, pPar, false, true, bArgList, lExpr, 1007);
				aBlock.genNoParamCode(Ip.P_POP);
				genCodeForNode(aBlock, pPar, false, true, bArgList, rExpr, 1008);
				if(!bValueNeeded)
					aBlock.genNoParamCode(Ip.P_POP);
			}
		}
		else if(nOpId == Tokenizer.TID_COND_QUEST)
		{
			genCodeForCondOperator(aBlock, pPar);
			if(!bValueNeeded)
				aBlock.genNoParamCode(Ip.P_POP);
		}
		else if(nOpId == Tokenizer.TID_NE ||
				nOpId == Tokenizer.TID_MOD ||
				nOpId == Tokenizer.TID_BIT_AND ||
				nOpId == Tokenizer.TID_MUL ||
				nOpId == Tokenizer.TID_PLUS ||
				nOpId == Tokenizer.TID_MINUS ||
				nOpId == Tokenizer.TID_DIV ||
				nOpId == Tokenizer.TID_LT ||
				nOpId == Tokenizer.TID_LSHIFT ||
				nOpId == Tokenizer.TID_LE ||
				nOpId == Tokenizer.TID_EQ ||
				nOpId == Tokenizer.TID_GT ||
				nOpId == Tokenizer.TID_RSHIFT ||
				nOpId == Tokenizer.TID_RSHIFT_Z ||
				nOpId == Tokenizer.TID_GE ||
				nOpId == Tokenizer.TID_BIT_XOR ||
				nOpId == Tokenizer.TID_BIT_OR)
		{
			// The left operand is pushed before the right one, so a - b emits a, b, P_MINUS.
			genCodeForTwoNodes(aBlock, pPar, false, true, false);
			aBlock.genNoParamCode(aTIDtoPCodes[nOpId]);
			if(!bValueNeeded)
				aBlock.genNoParamCode(Ip.P_POP);
		}
		else if(nOpId == Tokenizer.TID_LOG_AND ||
				nOpId == Tokenizer.TID_LOG_OR)
		{
			// The copy made by P_DUP_TOP is what the conditional jump tests, so when the jump
			// skips the right operand one copy of the left value remains as the result; otherwise
			// both values are combined by P_LOG_AND or P_LOG_OR.
			genCodeForNode(aBlock, pPar, false, true, false, lExpr, 1007);
			aBlock.genNoParamCode(Ip.P_DUP_TOP);
			int nTarget;
			if(nOpId == Tokenizer.TID_LOG_AND)
				nTarget = aBlock.genJmpCode(Ip.P_JMP_IF_FALSE,0);
			else
				nTarget = aBlock.genJmpCode(Ip.P_JMP_IF_TRUE,0);

			genCodeForNode(aBlock, pPar, false, true, false, rExpr, 1008);
			aBlock.genNoParamCode(aTIDtoPCodes[nOpId]);
			// The jump is patched to the position right after the combining p-code.
			aBlock.setJmpTarget(nTarget,aBlock.getWritePos());
			if(!bValueNeeded)
				aBlock.genNoParamCode(Ip.P_POP);
		}
		else if(nOpId == Tokenizer.TID_ASS_MOD ||
				nOpId == Tokenizer.TID_ASS_AND ||
				nOpId == Tokenizer.TID_ASS_MUL ||
				nOpId == Tokenizer.TID_ASS_PLUS ||
				nOpId == Tokenizer.TID_ASS_MINUS ||
				nOpId == Tokenizer.TID_ASS_DIV ||
				nOpId == Tokenizer.TID_ASS_LSHIFT ||
				nOpId == Tokenizer.TID_ASS_RSHIFT ||
				nOpId == Tokenizer.TID_ASS_RSHIFT_Z ||
				nOpId == Tokenizer.TID_ASS_XOR ||
				nOpId == Tokenizer.TID_ASS_OR)
		{
			// The left side is generated twice, once as a value and once as the store target; for
			// example a += 2 emits a, 2, P_PLUS, then a as target and P_STORE_IN.
			if(lExpr == null || !lExpr.isLValue())
			{
				handleError(1010);
			}
			genCodeForNode(aBlock, pPar, false, true, false, lExpr, 1007);
			genCodeForNode(aBlock, pPar, false, true, false, rExpr, 1008);

			switch(nOpId)
			{
				case Tokenizer.TID_ASS_MOD:
					aBlock.genNoParamCode(Ip.P_MOD);
					break;
				case Tokenizer.TID_ASS_AND:
					aBlock.genNoParamCode(Ip.P_BIT_AND);
					break;
				case Tokenizer.TID_ASS_MUL:
					aBlock.genNoParamCode(Ip.P_MUL);
					break;
				case Tokenizer.TID_ASS_PLUS:
					aBlock.genNoParamCode(Ip.P_PLUS);
					break;
				case Tokenizer.TID_ASS_MINUS:
					aBlock.genNoParamCode(Ip.P_MINUS);
					break;
				case Tokenizer.TID_ASS_DIV:
					aBlock.genNoParamCode(Ip.P_DIV);
					break;
				case Tokenizer.TID_ASS_LSHIFT:
					aBlock.genNoParamCode(Ip.P_LSHIFT);
					break;
				case Tokenizer.TID_ASS_RSHIFT:
					aBlock.genNoParamCode(Ip.P_RSHIFT);
					break;
				case Tokenizer.TID_ASS_RSHIFT_Z:
					aBlock.genNoParamCode(Ip.P_RSHIFT_Z);
					break;
				case Tokenizer.TID_ASS_XOR:
					aBlock.genNoParamCode(Ip.P_BIT_XOR);
					break;
				case Tokenizer.TID_ASS_OR:
					aBlock.genNoParamCode(Ip.P_BIT_OR);
					break;
			}
			genLValueCodeForNode(aBlock, pPar, lExpr, 1010);
			if(bValueNeeded)
				aBlock.genNoParamCode(Ip.P_PUSH_REG);
		}
		else if(nOpId == Tokenizer.TID_LPAREN)
		{
			// nNeedClone set to 1 switches the final instruction from P_CALL to P_NEW_CALL.
			int nArgCount = 0;
			int nNeedClone = 0;
			// The callee is generated without P_GET_VALUE; that is emitted below, after the object
			// pushed for the call.
			genCodeForNode(aBlock, pPar, false, false, false, lExpr, 1008);

			// Under new no object is pushed, a plain call pushes this, and a call through a member
			// or index pushes the register.
			ExprNode aNode = getParent();
			if(aNode != null && (aNode instanceof ExprOperator) && ((ExprOperator)aNode).isNewOperator())
			{
				// a call directly below a new operator is generated as constructor call
				nNeedClone = 1;
			}
			else if(isSingleCall())
				aBlock.genNoParamCode(Ip.P_PUSH_THIS);			
			else 
				aBlock.genNoParamCode(Ip.P_PUSH_REG);

			aBlock.genNoParamCode(Ip.P_GET_VALUE);
			if(rExpr != null)
			{
				// Arguments are generated with bArgList set, so the comma branch keeps every
				// argument on the stack.
				genCodeForNode(aBlock, pPar, false, true, true, rExpr, 1007);
				nArgCount = getParamCount(rExpr);
			}
			// For f(a, b, c) this emits P_CALL with count 3.
			aBlock.genIntParamCode(nNeedClone != 0 ? Ip.P_NEW_CALL : Ip.P_CALL, nArgCount);
			if(!bValueNeeded)
				aBlock.genNoParamCode(Ip.P_POP);
		}
		else if(nOpId == Tokenizer.TID_START_INDEX)
		{
			// The index result gets P_GET_VALUE when a value is needed. At statement level it is
			// also read and then popped; under other parents, such as a call or an assignment, it
			// is left as produced by P_INDEX.
			genCodeForTwoNodes(aBlock, pPar, false, true, false);
			aBlock.genNoParamCode(Ip.P_INDEX);
			if(!bValueNeeded && hasNoParentOtherThanCallOrIndex())
			{
				aBlock.genNoParamCode(Ip.P_GET_VALUE);
				aBlock.genNoParamCode(Ip.P_POP);
			}
			if(bValueNeeded)
				aBlock.genNoParamCode(Ip.P_GET_VALUE);
		}
		else
		{
			// Any token id without a branch above prints a diagnostic and reports error 2007.
			System.out.println("### ExprOperator.genCode() bad id "+nOpId);
			handleError(2007);
		}
	}

	/**
	 * Follows the left spine of nested comma operators, counting one for each node visited. For
	 * the tree comma(comma(a, b), c) it visits the outer comma, the inner comma and a, which gives
	 * 3; a single argument x gives 1.
	 */
	private final int getParamCount(ExprNode aArgNode)
	{
		ExprNode aNode = aArgNode;
		int nCount = 0;

		while(aNode != null)
		{
			nCount++;
			if(aNode instanceof ExprOperator && ((ExprOperator)aNode).isCommaOperator())
				aNode = aNode.getLeftExpr();
			else break;
		}
		return nCount;
	}

	/**
	 * Ids not listed here get level 0, which binds tighter than every listed level.
	 */
	private final int calculatePrecedence(int nOpId)
	{
		switch(nOpId)
		{
			case Tokenizer.TID_DELETE:
			case Tokenizer.TID_NEW:
			case Tokenizer.TID_TYPEOF:
			case Tokenizer.TID_LOG_NOT:
			case Tokenizer.TID_INC:
			case Tokenizer.TID_DEC:
			case Tokenizer.TID_BIT_NOT:
				return UNARY_OP;
			case Tokenizer.TID_MOD:
			case Tokenizer.TID_MUL:
			case Tokenizer.TID_DIV:
				return MULTDIV_OP;
			case Tokenizer.TID_LSHIFT:
			case Tokenizer.TID_RSHIFT:
			case Tokenizer.TID_RSHIFT_Z:
				return BITSHIFT_OP;
			case Tokenizer.TID_PLUS:
			case Tokenizer.TID_MINUS:
				return ADDSUB_OP;
			case Tokenizer.TID_INSTANCEOF:
			case Tokenizer.TID_LT:
			case Tokenizer.TID_LE:
			case Tokenizer.TID_GT:
			case Tokenizer.TID_GE:
				return GREATERLESS_OP;
			case Tokenizer.TID_NE:
			case Tokenizer.TID_EQ:
				return EQUAL_OP;
			case Tokenizer.TID_BIT_AND:
				return BIT_AND_OP;
			case Tokenizer.TID_BIT_XOR:
				return BIT_XOR_OP;
			case Tokenizer.TID_BIT_OR:
				return BIT_OR_OP;
			case Tokenizer.TID_LOG_AND:
				return LOGICAL_AND_OP;
			case Tokenizer.TID_LOG_OR:
				return LOGICAL_OR_OP;
			case Tokenizer.TID_LPAREN:
			case Tokenizer.TID_START_INDEX:
				return ARRAY_CALL_OP;
			case Tokenizer.TID_ELEM_POINT:
				return ELEM_OP;
			case Tokenizer.TID_COMMA:
				return COMMA_OP;
			case Tokenizer.TID_ASS_MOD:
			case Tokenizer.TID_ASS_AND:
			case Tokenizer.TID_ASS_MUL:
			case Tokenizer.TID_ASS_PLUS:
			case Tokenizer.TID_ASS_MINUS:
			case Tokenizer.TID_ASS_DIV:
			case Tokenizer.TID_ASS_LSHIFT:
			case Tokenizer.TID_ASSIGNMENT:
			case Tokenizer.TID_ASS_RSHIFT:
			case Tokenizer.TID_ASS_RSHIFT_Z:
			case Tokenizer.TID_ASS_XOR:
			case Tokenizer.TID_ASS_OR:
				return ASSIGNMENT_OP;
			case Tokenizer.TID_COND_SEL:
			case Tokenizer.TID_COND_QUEST:
				return CONDITIONAL_OP;
		}
		return 0;
	}

	private final void genCodeForTwoNodes(CodeBlock aBlock,
										  CodeGenParam pPar,
										  boolean bAssign,
										  boolean bValueNeeded,
										  boolean bArgList)
	throws ParserException
	{
		genCodeForNode(aBlock, pPar, bAssign, bValueNeeded, bArgList, lExpr, 1007);
		genCodeForNode(aBlock, pPar, bAssign, bValueNeeded, bArgList, rExpr, 1008);
	}

	/**
	 * The condition jumps to the third operand when true and otherwise falls through to the right
	 * operand, whose end jumps past the third operand; both jump targets are patched to the write
	 * position reached at that point.
	 */
	private final void genCodeForCondOperator(CodeBlock aBlock, CodeGenParam pPar) throws ParserException
	{
		genCodeForNode(aBlock, pPar, false, true, false, lExpr, 1007);
		int nTarget1 = aBlock.genJmpCode(Ip.P_JMP_IF_TRUE,0);
		genCodeForNode(aBlock, pPar, false, true, false, rExpr, 1008);
		int nTarget2 = aBlock.genJmpCode(Ip.P_JMP,0);
		aBlock.genNoParamCode(Ip.P_POP);
		aBlock.setJmpTarget(nTarget1, aBlock.getWritePos());
		genCodeForNode(aBlock, pPar, false, true, false, optExpr, 1009);
		aBlock.setJmpTarget(nTarget2,aBlock.getWritePos());
	}

	private final void genCodeForPreOpNode(CodeBlock aBlock,
										   CodeGenParam pPar,
										   boolean bAssign,
										   boolean bValueNeeded) throws ParserException
	{
		genCodeForNode(aBlock, pPar, bAssign, bValueNeeded, false, rExpr, 1008);
	}

	private final void genCodeForPostOpNode(CodeBlock aBlock,
											CodeGenParam pPar,
											boolean bAssign,
											boolean bValueNeeded) throws ParserException
	{
		genCodeForNode(aBlock, pPar, bAssign, bValueNeeded, false, lExpr, 1007);
	}

	/**
	 * Error numbers follow the child's position: 1007 for the left child, 1008 for the right
	 * child, and 1009 for the third child.
	 */
	private final void genCodeForNode(CodeBlock aBlock,
									  CodeGenParam pPar,
									  boolean bAssign,
									  boolean bValueNeeded,
									  boolean bArgList,
									  ExprNode aNode,
									  int nOfficialErrNum) throws ParserException
	{
		if(aNode != null)
			aNode.genCode(aBlock,pPar,bAssign,bValueNeeded,bArgList);
		else
			handleError(nOfficialErrNum);
	}

	/**
	 * The node is generated as a store target, with bAssign true and no value, and then P_STORE_IN
	 * is emitted; a node that fails checkForLValue raises the given error.
	 */
	private final void genLValueCodeForNode(CodeBlock aBlock,
											CodeGenParam pPar,
											ExprNode aNode,
											int nOfficialErrNum) throws ParserException
	{
		if(checkForLValue(aNode))
		{
			aNode.genCode(aBlock, pPar, true, false, false);
			aBlock.genNoParamCode(Ip.P_STORE_IN);
		}
		else handleError(nOfficialErrNum);
	}

	private final boolean checkLValueForPreOpNode()
	{
		// check the right expr
		return checkForLValue(rExpr);
	}

	private final boolean checkLValueForPostOpNode()
	{
		// check the left expr
		return checkForLValue(lExpr);
	}

	/**
	 * Walks down the left children. Member access decides by its right child, indexing is accepted
	 * at once, and postfix ++ or -- continues with its operand. Any other operator, or an ExprTerm
	 * or ExprSubExpr that is not an lvalue, gives false, while other node types continue with
	 * their left child. A null start node, or reaching a null child, ends the walk with true; for
	 * example a.b asks b, and a[i] gives true.
	 */
	private final boolean checkForLValue(ExprNode aNode)
	{
		boolean bRet = true;
		ExprOperator aOp;
		ExprNode aIterNode = aNode;

		while(aIterNode != null)
		{
			if(aIterNode instanceof ExprOperator)
			{
				aOp = (ExprOperator) aIterNode;
				if(aOp.isElemOperator())
				{
					aIterNode = aIterNode.getRightExpr();
					if(aIterNode != null)
						bRet = aIterNode.isLValue();
					else bRet = false;
					break;
				}
				else if(aOp.isIndexOperator())
				{
					bRet = true;    // an indexed access is always accepted
					break;
				}
				else if(aOp.isValidUnaryPostOperator())
				{
					// this is a test if a++ is lvalue
					aIterNode = aIterNode.getLeftExpr();
				}
				else
				{
					bRet = false;
					break;
				}
			}
			else if((aIterNode instanceof ExprTerm) && !((ExprTerm)aIterNode).isLValue())
			{
				bRet = false;
				break;
			}
			else if((aIterNode instanceof ExprSubExpr) && !((ExprSubExpr)aIterNode).isLValue())
			{
				bRet = false;
				break;
			}
			else aIterNode = aIterNode.getLeftExpr();
		}
		return bRet;
	}

	/**
	 * Prints only the precedence level and the operator text, without the children.
	 */
	void show(PrintStream out, int nIndent)
	{
		out.println("{op("+nOpPrec+")"+":"+sOpStrg+"}");
	}
}
