package valnotia.js.comp;

import java.io.PrintStream;

import valnotia.js.base.IdentifierPool;
import valnotia.js.base.ParserException;
import valnotia.js.ip.CodeBlock;
import valnotia.js.ip.FunctionInfo;
import valnotia.js.ip.Ip;
import valnotia.js.ip.SourceFunction;
import valnotia.memory.Vector;
import valnotia.tokenizer.Token;

// ***********************************************************************************
// class FunctionNode
// *** DUMMY - Knoten!
// ***********************************************************************************
public class FunctionNode extends StatementNode
{

	/**
	 * Source text the positions refer to; it is also handed to the code block.
	 */
	protected String 				sSrc;				// wo ist der Code herausgeschnitten worden
	protected String				aFunctionName;		// Optionaler Funktionsname
	protected StatementNode			aBlockNode;			// Optionaler Block

	protected Token					aSkipTok;			// Der Token, der die Tokens ueberspringen kann
	protected Parser				aParser;			// derParser vom Knoten erzeugt wurde

	protected SourceFunction		aSrcFcn;			// Wird von CodeGen gesetzt
	protected SourceFunctionHelper  aSrcFcnHelper;		// Wird waehrend der Codegenerierung fuer die Datenbeschaffung gebraucht

	public FunctionNode( String rSrc, int nsStartPos,
							int neEndPO, String rName, Vector rPar,
							StatementNode rB)
	{
		super( nsStartPos, neEndPO);
		sSrc = rSrc;
		aFunctionName = rName;
		aBlockNode = rB;
		// Locals start in an empty vector of capacity three; parameters come from the parser's
		// vector.
		aSrcFcnHelper = new SourceFunctionHelper( new Vector( 3), rPar);
	}


	// diese Methoden werden nur bei Funktionen gebraucht
	public final int getLocalVarId( String sIdent)
		{ return aSrcFcnHelper.getLocalVarId( sIdent); }
	public final int getParamVarId( String sIdent)
		{ return aSrcFcnHelper.getParamVarId( sIdent); }
	public final String getLocalVarName( int nId)
		{ return aSrcFcnHelper.getLocalVarName( nId); }
	public final String getParamVarName( int nIndex)
		{ return aSrcFcnHelper.getParamVarName( nIndex); }
	public final int getLocalVarCount()	
		{ return aSrcFcnHelper.getLocalVarCount();}
	public final int addLocalVar( String sIdent)
		{ return (aSrcFcnHelper.addLocalVar( sIdent)); }
	public final FunctionInfo getFunctionInfo() { return aSrcFcnHelper; }

	// Das was wir mit dem CodeBlock zusammen erzeugen, muß nachher
	// zum SourceFcn, sonst geht das Target verloren und bei
	// delete wird es vom runtime erzeugt!
	public final void setSourceFunction( SourceFunction pFcn) { aSrcFcn = pFcn; } 
	public final SourceFunction getSourceFunction() { return aSrcFcn; }

	public final void setBlock( StatementNode rB) { aBlockNode = rB; }

	// Block wird erst bei der Codegenerierung aus dem Skip-Token geparst
	public final void prepareOnDemand( Token rSkipTok, Parser rParser)
	{
		aSkipTok = rSkipTok;
		aParser = rParser;
	}


	/**
	*   Am SourceFunction hat die Funktion noch leeren CodeBlock
	*/
	public void genCode( CodeBlock pCB, CodeGenParam rData) throws ParserException
	{
		// Das hat die CodeGen Dispatcher Methode
	}

	/**
	*		Wird von SourceFunction aufgerufen, er ist noch leer
	*/
	public void genFcnCode( CodeGenParam rData, IdentifierPool pI) throws ParserException
	{ 
		// The code block is built and attached before the body is generated, so the source
		// function owns its target even if parsing the deferred block fails.
		CodeBlock pCB = new CodeBlock( pI, sSrc);
		aSrcFcn.setCodeBlock( pCB);	
		pCB.genSourcePCode( rData.getSourceFromPos( 
			getSrcStartPos(), getSrcEndPos()));


		// Locals and parameters are resolved through this function's helper while its body is
		// generated; it is cleared again once the end code is written.
		rData.setFunctionInfo( aSrcFcnHelper);
		if( aBlockNode != null)
			aBlockNode.genCode( pCB, rData);
		else 
		{ 	// Es ist ID,Block in on demand Dasein ...
			//Jetzt muessen wir die Skip Tokens nur noch parsen
			String sTmp = aSkipTok.getRepresentation();
			// The tokenizer of the stored parser is pointed at the text of the skip token, so the
			// body is parsed only now, at code generation.
			aParser.getTokenizer().setData( sTmp.toCharArray(), 0, sTmp.length());
			// A deferred body needs prepareOnDemand to have run first; with neither a block nor a
			// skip token this fails on null.
			aBlockNode = aParser.parseBlockForFunction( this);

			aBlockNode.genCode( pCB, rData);

		}
		// Funktionsende ohne Rueckgabewert
		pCB.genNoParamCode( Ip.P_RETURN_EMPTY);

		// Funktionsvariablen zurueckbewegen
		rData.setFunctionInfo( null); // wir werden vermutlich nicht mehr gebraucht

		// wir haben die Anzahl der locals
		aSrcFcn.setLocalVarCount( getLocalVarCount());
	}


	/**
	 * Prints the header, the parameters and locals separated by commas, then the body, or a marker
	 * while the body is still unparsed.
	 */
	void show( PrintStream o)
	{	
		o.print( "FUNCTION ");
		if( aFunctionName != null)
			o.print( aFunctionName);
		o.print( " ( ");
		Vector aV = aSrcFcnHelper.getParamVector();
		int nC = aV.size();
		for( int i = 0; i < nC; i++ )
		{
			o.print( (String)aV.elementAt( i));
			if( i < nC-1)
				o.print( ", ");
		}
		o.println( " )");

		aV = aSrcFcnHelper.getLocalVarVector();
		nC = aV.size();
		o.println( "VAR BLOCK " + nC);
		for( int i = 0; i < nC; i++ )
		{
			o.print( (String)aV.elementAt( i));
			if( i < nC-1)
				o.print( ", ");
		}
		o.println( "\nVAR BLOCK END");

		o.println( "FCN BLOCK");
		if( aBlockNode != null)
			aBlockNode.showList( o);
		else
			o.println( "BLOCK ON DEMAND");

		o.println( "FCN END.");
	}

}
