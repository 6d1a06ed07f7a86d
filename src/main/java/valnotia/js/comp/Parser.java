package valnotia.js.comp;

import java.io.PrintStream;

import valnotia.js.base.NetscapeHacks;
import valnotia.js.base.ParserException;
import valnotia.js.ip.CompilerAccess;
import valnotia.js.ip.SourceFunction;
import valnotia.memory.Vector;
import valnotia.tokenizer.Token;

//	public types

/**	class <CODE>Parser</CODE> defines the parsing for JavaScript
	sources. This goes through the complete code and builds in
	memory one big tree, with all included function definitions
	and local variable definitions which can be found later.

	@see StatementNode
*/
public class Parser {

//	instance data members

	private StatementNode		pFirstNode;
	private Vector				aGlobalVarVector;		/// holds VarNode objects
	private Vector				aFunctionVector;		/// holds FunctionNode objects
	private Tokenizer			aTokenizer;
	private ExprParser			aExprParser;
	private CompilerAccess		aCompiler;
	private Vector				aErrorLog;
	private boolean				bParseOnDemand;			/// are code parts parsed when needed or immediately
	private int					iStartPos, iEndPos;
	private ParserStatus		aParseStatus;
	private String				sSrc;

//	constructors

	/**	creates a parser reading from the specified
		<code>Tokenizer</code> object.
	*/
	public Parser( Tokenizer aTokenizer )
	{
		// Passes a null error log and compiler, so handleError throws without collecting, and
		// on-demand function compilation has no compiler to hand over.
		this( aTokenizer, null, null );
	}

	/**	creates a parser reading from the specified
		<code>Tokenizer</code> object.
	*/
	public Parser( Tokenizer aTokenizer, Vector aErrorLog, CompilerAccess aCompiler )
	{
		this.aTokenizer = aTokenizer;
		this.aErrorLog = aErrorLog;
		this.aCompiler = aCompiler;
		// sSrc is still null at this point; initParsing below sets the real source on the
		// expression parser.
		aExprParser = new ExprParser( this.aTokenizer, this.aErrorLog, sSrc );
		initParsing( null );
	}

	/**
	 * Resets per-script state so one parser can be reused; the tokenizer and error log are kept
	 * across calls.
	 */
	public final void initParsing( String sSrc )
	{
		iStartPos = 0;
		iEndPos = 0;
		bParseOnDemand = false;	//	code parts are parsed immediately
		aParseStatus = new ParserStatus();
		aGlobalVarVector = new Vector( 3 );
		aFunctionVector = new Vector( 5 );
		this.sSrc = sSrc;
		aExprParser.setSource( this.sSrc );
	}

	/** This method is the starting point for <CODE>Parser</CODE>,
		it manages the parsing of an script on a global scope,
		that is all statements are accepted.
	*/
	public final void parseIt() throws ParserException
	{
		// Global scope accepts any statement and runs until end of input, so a stray '}' here
		// raises error 2018.
		pFirstNode = parseItImpl( false, false );
	}

//	instance access methods

	/** returns the first parser statement, any statement
		after this one can be reached by following the
		successor links.
	*/
	public final StatementNode getFirstNode( ) { return pFirstNode; }

	final Vector getGlobalVarVector() { return aGlobalVarVector; }

	final Vector getFunctionVector() { return aFunctionVector; }

	public void showTotalList(
		PrintStream pOutStream ) {
		if ( pFirstNode != null )
			pFirstNode.showTotalList( pOutStream ); }

	final Tokenizer getTokenizer() { return aTokenizer; }

//	helper

	private final void addGlobalVar( VarNode pVarNode )
	{
		int iVars = aGlobalVarVector.size();
		String sIdentifier = pVarNode.getIdentifier();

//	search for this var node in the global vector
		for( int i = 0; i < iVars; i++ ) {

			VarNode pTestVar = (VarNode)aGlobalVarVector.elementAt( i );
			if( sIdentifier.equals( pTestVar.getIdentifier() ) )
				return;
		}
		aGlobalVarVector.addElement( pVarNode );
	}

	private final void addFunction( FunctionNode pFcnNode ) {

		aFunctionVector.addElement( pFcnNode );
	}

//	statement parsing methods

	private final StatementNode parseVar( int iStartPos, int iEndPos,
		boolean bReadToEOS ) throws ParserException
	{
		StatementNode pFirstNode = null;
		StatementNode pActNode;
		boolean	bMoreVarDef;
		FunctionNode pCurrFcn = aParseStatus.pFcnNode;

		// Consumes the 'var' keyword the caller only peeked at.
		aTokenizer.readAndReleasePeekedToken();
		do {
			ExprNode pInitExpr = null;
			String sIdentifier = parseIdentifier();
			if( sIdentifier == null ) {
				// handleError always throws, so sIdentifier is never null past this point.
				handleError( 2008 );
			}

			Token pNextToken = peekToken_NW();
			if( ( pNextToken != null )
			&&	( pNextToken.getID() == Tokenizer.TID_ASSIGNMENT ))	//	'='
			{
				aTokenizer.readAndReleasePeekedToken();
				pInitExpr = aExprParser.parseIt( true );
				if( pInitExpr == null ) {
					handleError( 2003 ); }
				pNextToken = peekToken_NW();
			}

			bMoreVarDef = false;
			if( ( pNextToken != null )
			&&	( pNextToken.getID() == Tokenizer.TID_COMMA )) {	//	','
				aTokenizer.readAndReleasePeekedToken();
				bMoreVarDef = true;
			} else if( ( pNextToken != null )
			&&         ( pNextToken.getType() == Token.TT_OPERATOR )
			&&         !testForEOS( false, bReadToEOS )) {
				handleError( 1006 );
			}
			// Each name in "var a, b = 1" becomes its own VarNode, chained in source order.
			pActNode = new VarNode(
				iStartPos, iEndPos,
				sIdentifier, pInitExpr, ( pCurrFcn != null ) );
			// Inside a function the name becomes a local slot; addLocalVar returns the existing id
			// for a repeated name.
			if( pCurrFcn != null ) {
				int iLocalVarID = pCurrFcn.addLocalVar(
					((VarNode)pActNode).getIdentifier() );
				((VarNode)pActNode).setLocalVarID( iLocalVarID );
			}
			else {
				addGlobalVar( (VarNode)pActNode );
			}

			pFirstNode = appendNode( pActNode, pFirstNode );
		}
		while( bMoreVarDef == true );
		return pFirstNode;
	}

	private final StatementNode parseWith(
		int iStartPos, int iEndPos )
		throws ParserException {

		aTokenizer.readAndReleasePeekedToken();

		testForLParam( true );
		ExprNode pWithExpr = aExprParser.parseIt();
		if( pWithExpr == null )
			handleError( 2003 );
		testForRParam( true );

		// appendNode with a null list just returns the single statement, or null for none.
		StatementNode pStatement =
			appendNode( parseNextStatement(), null );

		return new WithNode(
				iStartPos,
				iEndPos,
				pWithExpr,
				pStatement );
	}

	private final StatementNode parseWhile(
		int iStartPos, int iEndPos )
		throws ParserException {

		aTokenizer.readAndReleasePeekedToken();
		// The counter goes back down only on a normal return; a thrown ParserException leaves it
		// raised.
		aParseStatus.iInWhile++;

		testForLParam( true );
		ExprNode pWhileExpr = aExprParser.parseIt();
		if( pWhileExpr == null )
			handleError( 2003 );

		testForRParam( true );

		StatementNode pStatement = appendNode( parseNextStatement(), null );
		// Also returns true at '}' or end of input without consuming anything.
		testForEOS( false );	//	just eat this semicolon

		aParseStatus.iInWhile--;
		return new WhileNode( iStartPos, iEndPos, pWhileExpr, pStatement );
	}

	private final StatementNode parseDoWhile(
		int iStartPos, int iEndPos )
		throws ParserException
	{
		aTokenizer.readAndReleasePeekedToken();
		// do/while takes its statement first and then requires the 'while' keyword.
		aParseStatus.iInDoWhile++;

		StatementNode pStatement = appendNode( parseNextStatement(), null );

		Token pWhileToken = peekToken_NW();
		int iWhileTokenType = pWhileToken != null ? pWhileToken.getType() : -1;
		int iWhileID = pWhileToken != null ? pWhileToken.getID() : -1;
		if (( iWhileTokenType == Token.TT_KEYWORD )
		&&  ( iWhileID == Tokenizer.TID_WHILE ))	//	keyword while
		{
			aTokenizer.readAndReleasePeekedToken();
		} else {
			handleError( 2013 ); }

		testForLParam( true );
		ExprNode pDoWhileExpr = aExprParser.parseIt();
		if( pDoWhileExpr == null )
			handleError( 2003 );

		testForRParam( true );
		testForEOS( false );	//	just eat this semicolon

		aParseStatus.iInDoWhile--;
		return new DoWhileNode( iStartPos, iEndPos, pDoWhileExpr, pStatement );
	}

	private final StatementNode parseSwitch(
		int iStartPos, int iEndPos )
		throws ParserException {

		aTokenizer.readAndReleasePeekedToken();
		aParseStatus.iInSwitch++;

		testForLParam( true );
		ExprNode pSwitchExpr = aExprParser.parseIt();
		if( pSwitchExpr == null )
			handleError( 2003 );
		testForRParam( true );

		// The switch body must be a '{' block; parseNextStatement(true, false) reports anything
		// else as error 2009.
		StatementNode pBlockStatement =
			appendNode( parseNextBlockStatement(), null );
		testForEOS( false );	//	just eat this semicolon

		aParseStatus.iInSwitch--;
		return new SwitchNode(
			iStartPos, iEndPos,
			pSwitchExpr, pBlockStatement );
	}

	private final StatementNode parseCase(
		int iStartPos, int iEndPos )
		throws ParserException {

		// case and default are plain statements inside the switch block, and only the iInSwitch
		// counter ties them to a switch.
		if( aParseStatus.isInSwitch() == false )
			handleError( 2016 );

		aTokenizer.readAndReleasePeekedToken();
		ExprNode pCaseExpr = aExprParser.parseIt();
		// Only constant case labels are accepted; isConstant decides this at parse time.
		if( pCaseExpr == null || !pCaseExpr.isConstant() )
			handleError( 2023 );

		// The ':' after the case expression is required, otherwise error 2015.
		if( !isLabelOperator( peekToken_NW() ) )
			handleError( 2015 );
		else
			aTokenizer.readAndReleasePeekedToken();

		return new CaseNode( iStartPos, iEndPos, pCaseExpr );
	}

	private final StatementNode parseDefault(
		int iStartPos, int iEndPos )
		throws ParserException {

		if( aParseStatus.isInSwitch() == false )
			handleError( 2017 );

		aTokenizer.readAndReleasePeekedToken();
		if( !isLabelOperator( peekToken_NW() ) )
			handleError( 2015 );
		else
			aTokenizer.readAndReleasePeekedToken();

		return new DefaultNode( iStartPos, iEndPos );
	}

	private final StatementNode parseFor(
		int iStartPos, int iEndPos )
		throws ParserException {
		ExprNode	pLeftExpr = null, pCompareExpr = null, pIncExpr = null;
		StatementNode	pVarNode = null;

		aTokenizer.readAndReleasePeekedToken();
		aParseStatus.iInFor++;

		testForLParam( true );
		boolean		bForIn = false;
		boolean		bLeftExpr = false;

//	start expr
		Token pStartToken = peekToken_NW();
		if( ( pStartToken != null )
		&&	( pStartToken.getID() == Tokenizer.TID_VAR )) {	//	keyword var
			// Passes false so parseVar leaves the ';' in place; the operator check below reads it.
			pVarNode = parseVar(
								pStartToken.getStartPos(),
								pStartToken.getEndPos(),
								false );
			bLeftExpr = true;
		} else {
			pLeftExpr = aExprParser.parseIt();
			// A missing left expression is reported under 'in' below.
			bLeftExpr = pLeftExpr != null;
		}

		// nextToken_NW consumes the operator, so 'in' or ';' is gone before the next expression is
		// parsed.
		Token pOperatorToken = nextToken_NW();
		if( pOperatorToken == null )
			handleError( 2002 );
		// Error 2002 has already thrown on null, so the dereference here is reached only with a
		// token.
		if( pOperatorToken.getID() == Tokenizer.TID_IN ) {	//	keyword in

			bForIn = true;
//	check also the lefty
			if( bLeftExpr == false )
				handleError( 2003 );

//	compare expr of for in
			pCompareExpr = aExprParser.parseIt();
			if( pCompareExpr == null )
				handleError( 2003 );

		} else if( pOperatorToken.getID() == Tokenizer.TID_END_OF_STMT ) {	//	';'

//	compare expr of for
			pCompareExpr = aExprParser.parseIt();
			// Requires the second ';' of the header; a missing one raises error 2004.
			testForEOS( true );

//	increase expr of for
			pIncExpr = aExprParser.parseIt();

		} else
			handleError( 2004 );

		testForRParam( true );

		StatementNode pStatement = appendNode( parseNextStatement(), null );
		aParseStatus.iInFor--;

		if( bForIn == true ) {	//	forin statement
			// Either the left expression or the var declaration is stored, never both.
			if (pLeftExpr != null)
				return new ForInNode(
					iStartPos,
					iEndPos,
					pLeftExpr,
					pCompareExpr,
					pStatement);
			else
				return new ForInNode(
					iStartPos,
					iEndPos,
					pVarNode,
					pCompareExpr,
					pStatement);
		} else {				//	normal for statement
			if (pLeftExpr != null)
				return new ForNode(
					iStartPos,
					iEndPos, pLeftExpr, pCompareExpr, pIncExpr, pStatement);
			else
				return new ForNode(
					iStartPos,
					iEndPos, pVarNode, pCompareExpr, pIncExpr, pStatement);
		}

	}

	private final StatementNode parseIf(
		int iStartPos, int iEndPos )
		throws ParserException {
		StatementNode	pIfPartStmt = null;
		StatementNode	pElsePartStmt = null;

		aTokenizer.readAndReleasePeekedToken();

		testForLParam( true );
		ExprNode pIfExpr = aExprParser.parseIt();
		if( pIfExpr == null )
			handleError( 2003 );
		testForRParam( true );

		pIfPartStmt = parseNextStatement();
		// Eats a ';' after the then-branch so that "if (a) b; else c" still finds the 'else'.
		testForEOS( false );	//	just eat this semicolon

		Token pNextToken = peekToken_NW();
		if( ( pNextToken != null )
		&&	( pNextToken.getID() == Tokenizer.TID_ELSE )) {	//	keyword else
			aTokenizer.readAndReleasePeekedToken();
			pElsePartStmt = parseNextStatement();
		}
		return new IfNode( iStartPos, iEndPos, pIfExpr, pIfPartStmt, pElsePartStmt );
	}

	private final StatementNode parseFunction(
		int iStartPos, int iEndPos )
		throws ParserException {

		Vector		aParams;

		// Nested function definitions are refused; the caller checks pFcnNode for the same rule.
		if( aParseStatus.bInFunction ) {
			handleError( 2005 ); }
		aParseStatus.bInFunction = true;

//	now extract all the details of this function
		aTokenizer.readAndReleasePeekedToken();
		String sName = parseIdentifier();
		if( sName == null ) {
			handleError( 2006 );
		}
		testForLParam( true );

//	parse parameter list
		aParams = new Vector( 3, 3 );
		// An empty list "()" ends at the first missing identifier; a trailing comma is not
		// reported here and ends the list too.
		boolean bContinue = true;
		while( bContinue == true ) {

			String sIdentifier = parseIdentifier();
			if( sIdentifier == null )
				break;
			else
				aParams.addElement( sIdentifier );

			Token pNextToken = peekToken_NW();
			if( ( pNextToken != null )
			&&	( pNextToken.getID() == Tokenizer.TID_COMMA )) {	//	','
				aTokenizer.readAndReleasePeekedToken();
				bContinue = true;
			} else {
				bContinue = false; }
		}
		testForRParam( true );

		FunctionNode pFctNode = new FunctionNode( sSrc, iStartPos, iEndPos,
			sName, aParams, null );
		aParseStatus.pFcnNode = pFctNode;

//	start and end position of the function source
		int iFunctionBodyStartPos, iFunctionBodyEndPos;
		// On demand only the brace-balanced body is skipped and kept for later compilation;
		// otherwise it is parsed now.
		if( bParseOnDemand == true ) {
			Token pBodyStartToken = aTokenizer.skipTokenIgnoreWhites( '{', '}' );
			pFctNode.prepareOnDemand( pBodyStartToken, this );
			iFunctionBodyStartPos = iStartPos;
			iFunctionBodyEndPos = pBodyStartToken.getEndPos();
		}
		else {
			// The source end is the start of the next token after the body, or -1 at end of input.
			pFctNode.setBlock( parseBlockForFunction( pFctNode ) );
			Token pRefToken = aTokenizer.peekToken();
			iFunctionBodyStartPos = iStartPos;
			iFunctionBodyEndPos = pRefToken != null ? pRefToken.getStartPos() : -1;
		}
		// Clears the function state before the SourceFunction is built, so statements after this
		// definition are global again.
		aParseStatus.pFcnNode = null;
		aParseStatus.bInFunction = false;

//	create source function after parsing the inside
		SourceFunction aSourceFunction = new SourceFunction( sName,
			iFunctionBodyStartPos, iFunctionBodyEndPos,
			aParams.size(), pFctNode.getLocalVarCount() );
		aSourceFunction.setLocalVarAndParamInfos( pFctNode.getFunctionInfo() );
		if( bParseOnDemand == true )
		{
			aSourceFunction.setCompileInfos( aCompiler, pFctNode );
		}

		pFctNode.setSourceFunction( aSourceFunction );
		addFunction( pFctNode );
		return pFctNode;
	}

	private final StatementNode parseReturn(
		int iStartPos, int iEndPos )
		throws ParserException {
		ExprNode pExprNode = null;

		aTokenizer.readAndReleasePeekedToken();
		// A return ends at ';', '}', end of input or a line end, so the value must start on the
		// same line.
		boolean bEOS = testForEOS( false );
		if( !bEOS )
			bEOS = aTokenizer.getStatusEOL();
		if( !bEOS )
			pExprNode = aExprParser.parseIt();

		return new ReturnNode( iStartPos, iEndPos, pExprNode );
	}

	private final StatementNode parseBreak(
		int iStartPos, int iEndPos )
		throws ParserException {
		String sLabel = null;

		aTokenizer.readAndReleasePeekedToken();

		boolean bEOS = testForEOS( false );
		if( !bEOS )
			bEOS = aTokenizer.getStatusEOL();

		// Labeled break exists only in JavaScript 1.2 mode; a label also lifts the must-be-in-loop
		// rule.
		if( !bEOS && NetscapeHacks.isJavaScript_1_2() )
			sLabel = parseIdentifier();

		if( !aParseStatus.isInLoop() && sLabel == null )
			handleError( 2001 );

		return new BreakNode( iStartPos, iEndPos, sLabel );
	}

	private final StatementNode parseContinue(
		int iStartPos, int iEndPos )
		throws ParserException {
		String sLabel = null;

		aTokenizer.readAndReleasePeekedToken();

		// As for break, a label must start on the same line.
		boolean bEOS = testForEOS( false );
		if( !bEOS )
			bEOS = aTokenizer.getStatusEOL();

		if( !bEOS && NetscapeHacks.isJavaScript_1_2() )
			sLabel = parseIdentifier();

		// Unlike break, a label does not lift this rule.
		if( !aParseStatus.isInLoop() )
			handleError( 2000 );

		return new ContinueNode( iStartPos, iEndPos, sLabel );
	}

	/**
	 * Consumes the token only when it is an identifier; otherwise nothing is read and null is
	 * returned.
	 */
	private final String parseIdentifier() throws ParserException {

		Token pToken = peekToken_NW();
		if( (pToken != null)
		&&  (pToken.getType() == Token.TT_IDENTIFIER) ) {

			String sIdentifier = pToken.getIdentifier();
			aTokenizer.readAndReleasePeekedToken();

			return sIdentifier;
		}
		return null;
	}

	/**	this method parses a group of statements, which could also
		be only one statement, or even an empty block.
		@param bBlock			if <code>true</code>, only a block of
								statements which are put together
								by a block begin token '{' and the
								corresponding block end token '}'
								is accepted.
		@param bAllowBlockEnd	one has to handle two different termination
								conditions for blocks of statements:
								a) end token, b) end of file. If <code>true</code>
								a block end token terminates the group.
	*/
	private final StatementNode parseItImpl(
		boolean bBlock,
		boolean bAllowBlockEnd )
		throws ParserException
	{
		StatementNode pFirstNode = null;
		StatementNode pActNode  = null;

		while( ( pActNode = parseNextStatement( bBlock, bAllowBlockEnd ) )
				!= null ) {

			pFirstNode = appendNode( pActNode, pFirstNode );
		}
		// appendNode returns the list head, so getFirst only guards the case where the head has a
		// predecessor.
		if( pFirstNode != null )
			return pFirstNode.getFirst();
		return null;
	}

	/**
	 * Public entry used by FunctionNode for on-demand parsing; it sets the same function state
	 * that parseFunction holds while parsing inline.
	 */
	final StatementNode parseBlockForFunction( FunctionNode pFcnNode ) throws ParserException {

		aParseStatus.pFcnNode = pFcnNode;
		aParseStatus.bInFunction = true;
		StatementNode pBlock = parseNextStatement( true, false );
		aParseStatus.pFcnNode = null;
		aParseStatus.bInFunction = false;
		return pBlock;
	}

	private final StatementNode parseNextBlockStatement()
		throws ParserException {
		return parseNextStatement( true, false ); }

	private final StatementNode parseNextStatement()
		throws ParserException {
		return parseNextStatement( false, false ); }

//	see member parseItImpl() for details
	private final StatementNode parseNextStatement( boolean bBlock, boolean bAllowBlockEnd )
		throws ParserException {
		StatementNode pNode = null;

//	get a clean token without whites, return null for EOF
		Token pToken = peekToken_NW();
		if( pToken == null )
			return null;

//	reset EOL information
		aTokenizer.clrStatusEOL();

		int iTokenType = pToken.getType();
		int iID = pToken.getID();
		int iStartPos = pToken.getStartPos();
		int iEndPos = pToken.getEndPos();
		if( ( iTokenType == Token.TT_OPERATOR )
		&&  ( iID == Tokenizer.TID_START_BLOCK ))	//	'{'
		{
			aTokenizer.readAndReleasePeekedToken();
			pNode = new BlockNode( iStartPos, iEndPos, parseItImpl( false, true ) );
			testForBlockEnd();
			testForEOS( false );	//	just eat this semicolon
		}
		else if( ( iTokenType == Token.TT_OPERATOR )
		&&       ( iID == Tokenizer.TID_END_BLOCK ))	//	'}'
		{
			// Leaves the '}' for testForBlockEnd in the enclosing block.
			if( bAllowBlockEnd )
				return null;
			else {
				handleError( 2018 ); }
		}
		else if( bBlock )	//	only a block is accepted here
		{
			handleError( 2009 );
		}
		else if( ( iTokenType == Token.TT_OPERATOR )
		&&       ( iID == Tokenizer.TID_END_OF_STMT ))	//	ignore the empty statement
		{
			aTokenizer.readAndReleasePeekedToken();
			return new EmptyNode( iStartPos, iEndPos );
		}
		else if( iTokenType == Token.TT_KEYWORD ) {

//	token interpretation for a statement
			switch( iID ) {
				case Tokenizer.TID_VAR :	//	var
					pNode = parseVar( iStartPos, iEndPos, true );
					break;
				case Tokenizer.TID_WITH :	//	with
					pNode = parseWith( iStartPos, iEndPos );
					break;
				case Tokenizer.TID_WHILE :	//	while
					pNode = parseWhile( iStartPos, iEndPos );
					break;
				case Tokenizer.TID_DO:	//	do
					if( !NetscapeHacks.isJavaScript_1_2() ) {
						handleError( 2014 );
					}
					pNode = parseDoWhile( iStartPos, iEndPos );
					break;
				case Tokenizer.TID_SWITCH:	//	switch
					if( !NetscapeHacks.isJavaScript_1_2() ) {
						handleError( 2014 );
					}
					pNode = parseSwitch( iStartPos, iEndPos );
					break;
				case Tokenizer.TID_CASE:		//	case
					if( !NetscapeHacks.isJavaScript_1_2() ) {
						handleError( 2014 );
					}
					pNode = parseCase( iStartPos, iEndPos );
					break;
				case Tokenizer.TID_DEFAULT:	//	default
					if( !NetscapeHacks.isJavaScript_1_2() ) {
						handleError( 2014 );
					}
					pNode = parseDefault( iStartPos, iEndPos );
					break;
				case Tokenizer.TID_FOR:	//	for
					pNode = parseFor( iStartPos, iEndPos );
					break;
				case Tokenizer.TID_IF:	//	if
					pNode = parseIf( iStartPos, iEndPos );
					break;
				case Tokenizer.TID_CONTINUE:	//	continue
					pNode = parseContinue( iStartPos, iEndPos );
					break;
				case Tokenizer.TID_BREAK:		//	break
					pNode = parseBreak( iStartPos, iEndPos );
					break;
				case Tokenizer.TID_FUNCTION:	//	function
					// Blocks functions nested inside function bodies that were parsed on demand,
					// where only pFcnNode is set.
					if( aParseStatus.pFcnNode == null )
						pNode = parseFunction( iStartPos, iEndPos );
					else
						handleError( 2005 );
					break;
				case Tokenizer.TID_RETURN:	//	return
					pNode = parseReturn( iStartPos, iEndPos );
					break;
				case Tokenizer.TID_THIS :	//	this
//	we have to handle illegal This objects that way
					aTokenizer.thisToIdentifier( pToken );
					pNode = parseExpression( pToken, iStartPos, iEndPos );
					break;
				default:
					// A statement cannot start with any other keyword.
					System.out.println( "WARNING: unexpected keyword found " + iID );
					handleError( 2003 );
					break;
			}
			testForEOS( false );	//	just eat this semicolon
		}
		else {	//	expression statement
			pNode = parseExpression( pToken, iStartPos, iEndPos );
		}

		return pNode;
	}

	private final StatementNode parseExpression(
			Token pToken, int iStartPos, int iEndPos )
			throws ParserException {
		StatementNode	pNode = null;

//	the following IF handles the difficult task beeing able to decide
//	if it is a labeled statement or only a simple expression statement.
//	Thats the problem with the ':' operator, which is also allowed in
//	the ?: expression and as well in case statements.
//	The decision is done via the information, if the first expression
//	is only an identifier and what comes after it.
		ExprNode pExpr = aExprParser.parseIt();
		// A labeled statement is "identifier :" only; a ':' after any other expression falls
		// through to the expression path.
		if( !isLabelOperator( peekToken_NW() ) || ( pExpr == null )
		||  !pExpr.isSingleIdentifier() ) {

			if( pExpr != null )
				pNode = new ExpressionNode( iStartPos,
					iEndPos, pExpr );
			else
				handleError( 1000 );
		} else {
			if( !NetscapeHacks.isJavaScript_1_2() ) {
				handleError( 2014 );
			}

			aTokenizer.readAndReleasePeekedToken();
			String	sLabel = ((ExprTerm)pExpr).getIdentifier();
			// the labeled statement ends itself; no ';' follows it
			return new LabelStmtNode( iStartPos,
				iEndPos, sLabel, parseNextStatement() );
		}
		// Demands a ';' only when no line end was seen inside the expression, so a newline works
		// as a terminator.
		testForEOS( !aTokenizer.getStatusEOL() );	//	just eat this semicolon
		return pNode;
	}

	private final boolean isLabelOperator( Token pToken ) {

		if( ( pToken != null )
		&&  ( pToken.getType() == Token.TT_OPERATOR )
		&&  ( pToken.getID() == Tokenizer.TID_COND_SEL ))	//	':'
			return true;
		return false;
	}

//	token testing methods

	private final boolean testForLParam( boolean bError )
		throws ParserException {

		Token pToken = peekToken_NW();
		if( ( pToken != null )
		&&	( pToken.getID() == Tokenizer.TID_LPAREN )) {	//	'('
			aTokenizer.readAndReleasePeekedToken();
			return true;
		} else if( bError ) {
			handleError( 2011 );
		}

		return false;
	}

	private final boolean testForRParam( boolean bError )
		throws ParserException {

		Token pToken = peekToken_NW();
		if( ( pToken != null )
		&&	( pToken.getID() == Tokenizer.TID_RPAREN )) {	//	')'
			aTokenizer.readAndReleasePeekedToken();
			return true;
		} else if( bError ) {
			handleError( 2010 );
		}

		return false;
	}

	private final boolean testForEOS( boolean bError )
		throws ParserException { return testForEOS( bError, true ); }

	private final boolean testForEOS( boolean bError, boolean bReleaseToken )
		throws ParserException {

		Token pToken = peekToken_NW();
//	EOF is also an EOS, different from JavaScript!
		if( pToken == null )
			return true;

		if( ( pToken != null )
		&&	( pToken.getID() == Tokenizer.TID_END_OF_STMT )) {	//	';'
			if( bReleaseToken )
				aTokenizer.readAndReleasePeekedToken();
			return true;
		} else if( ( pToken != null )
		       &&         ( pToken.getID() == Tokenizer.TID_END_BLOCK )) {	//	'}'
			return true;
		} else if( bError ) {
			handleError( 2004 );
			return false;
		} else {
			return false;
		}
	}

	private final void testForBlockEnd() throws ParserException {

		Token pToken = peekToken_NW();
		if( ( pToken != null )
		&&	( pToken.getID() == Tokenizer.TID_END_BLOCK )) {	//	'}'
			aTokenizer.readAndReleasePeekedToken();
		} else {
			handleError( 2012 );
		}
	}

//	token handling functions

	private final Token peekToken_NW()
	{
		Token pToken;
		while( ( pToken = aTokenizer.peekToken() ) != null
		&&	   ( ( pToken.getType() == Token.TT_WHITESPACE )
		||		    ( pToken.getType() == Token.TT_EOL )
		||			 ( pToken.getType() == Token.TT_COMMENT ) ) ) {
			aTokenizer.readAndReleasePeekedToken();
		}
		if( pToken != null ) {
			iStartPos = pToken.getStartPos();
			iEndPos = pToken.getEndPos();
		}
		return pToken;
	}

	private final Token nextToken_NW()
	{
		Token pToken;
		// Skips only type 2, unlike peekToken_NW.
		while( ( pToken = aTokenizer.nextToken() ) != null
		&&	   ( pToken.getType() == Token.TT_WHITESPACE ) )
			{ }
		if( pToken != null ) {
			iStartPos = pToken.getStartPos();
			iEndPos = pToken.getEndPos();
		}
		return pToken;
	}

//	static helper

	private final static StatementNode appendNode(
		StatementNode pActNode, StatementNode pFirstNode ) {

		if( pActNode == null ) {
			return pFirstNode; }
		if( pFirstNode == null ) {
			pFirstNode = pActNode;
		} else {
			StatementNode pEndNode = pFirstNode.getLast();
			pEndNode.setSucc( pActNode );
			pActNode.setPred( pEndNode );
		}

		return pFirstNode;
	}

	private final void handleError( int iErrorID ) throws ParserException {

		handleError( iErrorID, iStartPos, iEndPos, sSrc, aErrorLog );
	}

	static final void handleError( int iErrorID, int iStartPos, int iEndPos,
		String sSrc, Vector aCollector  ) throws ParserException {

		// The error text is the source from its start up to the end of the failing token.
		String sErrorText = sSrc != null ? sSrc.substring( 0, iEndPos ) : null;
		ParserException	pException = new ParserException( iErrorID, iStartPos, iEndPos, sErrorText );
		// The exception is logged when a collector exists and is always thrown, so parsing stops
		// at the first error.
		if( aCollector != null ) {
			aCollector.addElement( pException );
			throw pException;
		} else
			throw pException;
	}
}
