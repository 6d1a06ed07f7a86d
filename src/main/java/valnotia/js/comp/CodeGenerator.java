/*
 * Compiles source text into interpreter code. One tokenizer and one parser, held in fields, are
 * reset and reused for each compilation. After parsing, genProgCode emits creation of the
 * top-level variables, then the code of every collected function, then the top-level statements,
 * and finally an empty return. The resulting code block and the SourceFunction of each parsed
 * function are wrapped into a Module, or the first function is returned on its own.
 */
package valnotia.js.comp;

import valnotia.js.base.IdentifierPool;
import valnotia.js.base.JSException;
import valnotia.js.base.ParserException;
import valnotia.js.ip.CodeBlock;
import valnotia.js.ip.CompilerAccess;
import valnotia.js.ip.FunctionInfo;
import valnotia.js.ip.Ip;
import valnotia.js.ip.Module;
import valnotia.js.ip.SourceFunction;
import valnotia.memory.Vector;

public class CodeGenerator implements CompilerAccess
{
   public CodeGenerator()
      { this( IdentifierPool.aGlobalPool ); }


   public final void setDbgFlag( boolean bDbgFlag )
      { this.bDbgFlag = bDbgFlag; }

   public final void setSingleLineIDEFlag( boolean bIDEFlag )
      { this.bSingleLineIDE = bIDEFlag; }

   /**
    * Compiles a whole program with no eval context, so its top-level var declarations are created
    * as globals.
    */
   public final Module genModule( String aCodeBlock )
      throws ParserException
      { return genModuleForEval( aCodeBlock, null ); }


   /**
    * Passing the eval'd function's local variable and parameter info makes genProgCode create the
    * program's vars with P_CREATE_LOCAL instead of P_CREATE_GLOBAL. The module keeps the source,
    * the top-level code block and the SourceFunction of each function found.
    */
   public final Module genModuleForEval
   (  String         aCodeBlock,
      SourceFunction pEval
   )
      throws ParserException
      {
         FunctionInfo   pInfo   = null;

         if ( pEval != null )
            pInfo = pEval.getLocalVarAndParamInfos();

         Vector      aVec     = new Vector( 3 );
         CodeBlock   aCBlk    = new CodeBlock( aIdPool, aCodeBlock );

         compile( aCodeBlock, aCBlk, aIdPool, aVec, pInfo );

         return( new Module( aCodeBlock, aCBlk, aVec ) );
      }


   /**
    * Compiles the text and returns the SourceFunction of the first function the parser collected;
    * the top-level code goes into a CodeBlock that is not returned.
    */
   public final SourceFunction genAnonymousFunction( String aCode )
      throws ParserException
      {
         Vector         aVec     = new Vector( 1 );
         CodeBlock      aCBlk    = new CodeBlock( aIdPool, aCode );

         compile( aCode, aCBlk, aIdPool, aVec, null );

         return( (SourceFunction)aVec.elementAt( 0 ) );
      }


   private final void compile
   (  String             aCodeBlock,
      CodeBlock          aCBlk,
      IdentifierPool     aIdPool,
      Vector             aVec,
      FunctionInfo       pInfo
   )
      throws ParserException
      {
         // The tokenizer is reset and given the characters before the parser is initialised and
         // run, because the parser was built on this same tokenizer.
         aTokenizer.newSource();
         aTokenizer.setData( aCodeBlock.toCharArray(), 0, aCodeBlock.length() );
         aParser.initParsing( aCodeBlock );

         aParser.parseIt();

         Vector   aFuncVec = aParser.getFunctionVector();
         genProgCode( aParser.getFirstNode(), aCBlk, aIdPool, aParser.getGlobalVarVector(), aFuncVec, pInfo );

         // The function nodes were already generated by genProgCode, so here only their
         // SourceFunction objects are gathered, in the parser's order.
         for ( int i = 0, nSize = aFuncVec.size(); i < nSize; i++ )
            aVec.addElement( ( (FunctionNode)aFuncVec.elementAt( i ) ).getSourceFunction() );
      }

   public void compileFcn
   (  SourceFunction aFunc,
      Object             aStmntList
   )
      throws ParserException
      {
         // Each function body gets a fresh CodeGenParam, so with counts, labels and the active
         // block of the surrounding code do not carry into it.
         CodeGenParam   aParam   = new CodeGenParam( bDbgFlag, bSingleLineIDE );

         ( (FunctionNode)aStmntList ).genFcnCode( aParam, aIdPool );
      }

   /**
    * Runs the full parse and code generation on the text, then prints the parsed node tree to
    * standard output.
    */
   public void dumpParser( String aCodeBlock )
      throws ParserException
      {
         aTokenizer.newSource();
         aTokenizer.setData( aCodeBlock.toCharArray(), 0, aCodeBlock.length() );
         aParser.initParsing( aCodeBlock );

         aParser.parseIt();

         CodeBlock aCBlk = new CodeBlock( aIdPool, aCodeBlock );
         Vector   aFuncVec = aParser.getFunctionVector();
         genProgCode( aParser.getFirstNode(), aCBlk, aIdPool, aParser.getGlobalVarVector(), aFuncVec, null );

         System.out.println( "DUMP PARSER:"                  );
         System.out.println( "============"                  );
         aParser.getFirstNode().showTotalList( System.out );
      }

   /**
    * A null pool makes this generator use a new pool of its own instead of a shared one.
    */
   private CodeGenerator( IdentifierPool aGlobalIdPool )
      {
         if ( aGlobalIdPool == null )
            aIdPool = new IdentifierPool();
         else
            aIdPool = aGlobalIdPool;
      }


   /**
    * Prints the dump of each function's code block, then the dump of the top-level code block.
    */
   private static void dumpProgram( CodeBlock aMyCode, Vector aVec )
      throws JSException
      {
         FunctionNode aFunc;
         for ( int i = 0, nSize = aVec.size(); i < nSize; i++ )
         {
            aFunc =
               (FunctionNode)aVec.elementAt( i );
            System.out.println( "++++++ FUNCTION ++++++" );
            SourceFunction aSrcFunc = aFunc.getSourceFunction();
            System.out.println( aSrcFunc.getCodeBlock().dump() );
         }
         System.out.println( "@@@@@@ MAIN @@@@@@" );
         System.out.println( aMyCode.dump() );
      }

   private void genProgCode
   (  StatementNode     aFirstStatementNode,
      CodeBlock         aCBlk,
      IdentifierPool    aIdPool,
      Vector            aVarVec,
      Vector            aFuncVec,
      FunctionInfo      pEvalInfo
   )
      throws ParserException
      {
         StatementNode  aNextStmntNode =  aFirstStatementNode    ;
         CodeGenParam   aParam         =  new CodeGenParam( bDbgFlag, bSingleLineIDE    );


         aParam.setEvalInfo( pEvalInfo );


         // global variables are created with a different opcode inside eval
         for ( int i = 0, nSize = aVarVec.size(); i < nSize; i++ )
         {
            String sIdent = ( (VarNode)aVarVec.elementAt( i ) ).getIdentifier();
            if ( pEvalInfo != null )
               aCBlk.genIdentParamCode( Ip.P_CREATE_LOCAL, sIdent );
            else
               aCBlk.genIdentParamCode( Ip.P_CREATE_GLOBAL, sIdent );
         }

         // Every function body is generated with the program's CodeGenParam before any top-level
         // statement is emitted.
         for ( int i1 = 0, nSize1 = aFuncVec.size(); i1 < nSize1; i1++ )
         {
            FunctionNode aFunc =  (FunctionNode)aFuncVec.elementAt( i1 );
            aFunc.genFcnCode( aParam, aIdPool );
         }

         while ( aNextStmntNode != null )
         {
            aNextStmntNode.genCode( aCBlk, aParam );
            aNextStmntNode = aNextStmntNode.getSucc();
         }

         // The top-level code always ends with an empty return, even when the program has no
         // statements.
         aCBlk.genNoParamCode( Ip.P_RETURN_EMPTY );
      }


   private boolean            bDbgFlag = false,
                              bSingleLineIDE = false;
   private Vector             aErrorLog = new Vector( 1 );
   private Tokenizer          aTokenizer = new Tokenizer();
   /**
    * Field initializers run in declaration order, so aTokenizer and aErrorLog are already built
    * when the parser receives them.
    */
   private Parser             aParser = new Parser( aTokenizer, aErrorLog, this );
   private IdentifierPool     aIdPool;
};
