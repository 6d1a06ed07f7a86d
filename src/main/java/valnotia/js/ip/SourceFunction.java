/*
 * Represents a script function as an object that stores its name, its span in the module source,
 * and its parameter and local counts. RootTaskManager.insertFunctionsImpl wires it to a manager,
 * module, class and constructor and binds it by name. The code block is compiled lazily on first
 * use through the compiler access given by setCompileInfos, and the prototype object is created on
 * its first read through getValue. Identifiers taken from the pool are released again when the
 * object is finalized.
 */
package valnotia.js.ip;

import valnotia.js.base.Identifier;
import valnotia.js.base.IdentifierPool;
import valnotia.js.base.JSException;
import valnotia.memory.UnionAccess;

public class SourceFunction extends BaseObj
						implements CtorAccess, RTLCall
{
    private String aFcnName;
    private int    iStartInModuleSource;
    private int    iEndInModuleSource;
    private Module aModule; // Verweis auf das Modul

    // Alle Funktionen eines Scriptes sind in diesem Objekt gehalten
    BaseObj aModuleBaseObj;

    private CodeBlock aCodeBlock;
    private BaseObj     pPrototype;
    private CompilerAccess aCompiler;
    private Object            aInternalFcnObj;

    private FunctionInfo aLocalVarAndParamInfoObj;

    private int iParamCount;
    private int iLocalVarCount;

	public int getStartInModuleSource()	{ return iStartInModuleSource; }

	public int getEndInModuleSource()	{ return iEndInModuleSource; }

    private boolean bFunctionObject = false;


    // Pool, aus dem die lokalen und Parameter-Identifier stammen
    IdentifierPool     pIdentPool;
    Identifier[]          pLocalIdents;
    Identifier[]          pParamIdents;

    /** release all identifiers in this function
     */
    void releaseIdentifiers()
    {
        // Does nothing without a pool; null slots in either array are skipped.
        if( pIdentPool != null )
        {
            if( pLocalIdents != null )
            {
                int count = pLocalIdents.length;
                for( int i = 0; i < count; i++ )
                {
                    if( pLocalIdents[i] != null )
                        pIdentPool.releaseIdentifier( pLocalIdents[i] );
                }
            }

            if( pParamIdents != null )
            {
                int count = pParamIdents.length;
                for( int i = 0; i < count; i++ )
                {
                    if( pParamIdents[i] != null )
                        pIdentPool.releaseIdentifier( pParamIdents[i] );
                }
            }
        }
    }


    public CodeBlock getCodeBlock() throws JSException
    {
        // On the first call without a code block, asks the compiler from setCompileInfos to
        // compile this function, then drops the compiler reference; whatever aCodeBlock then holds
        // is returned.
        if( aCodeBlock == null )
		{
            aCompiler.compileFcn( this, aInternalFcnObj );
			aCompiler = null;
        }

        return aCodeBlock;
    }

	public final void setCompileInfos( CompilerAccess aComp, Object aInternalFcn )
	{
		aCompiler = aComp;
		aInternalFcnObj = aInternalFcn;
	}

    public final void setLocalVarAndParamInfos( FunctionInfo aLocVarAndPrmInfo )
    {
        aLocalVarAndParamInfoObj = aLocVarAndPrmInfo;
    }

    public final FunctionInfo getLocalVarAndParamInfos()
        { return aLocalVarAndParamInfoObj; }



    public void setCodeBlock( CodeBlock aCodeBlk )
    {
        aCodeBlock = aCodeBlk;
    }

	public int getLocalVarCount() { return iLocalVarCount; }
	public void setLocalVarCount( int nCount ) { iLocalVarCount = nCount; }

    // the parameter count of this function
	public int getParamCount() { return iParamCount; }

	public final String getName() { return aFcnName; }

	public final String getSource() 
	{ 
		String aSource = "";
		if ( aModule != null )
		{

			String aModSource = aModule.getSource();
			// A positive end selects start to end; otherwise the text runs from start to the end
			// of the source, e.g. start 10 and end 0 gives substring(10).
			if( iEndInModuleSource > 0 )
				aSource = aModSource.substring( iStartInModuleSource, iEndInModuleSource );
			else
				aSource = aModSource.substring( iStartInModuleSource );
		}
		return aSource; 
	}

	public void setModule( Module aMod )
	{ 
		aModule = aMod;
	}

	public Module getModule(){ return aModule; }

	public void setModuleBaseObj( BaseObj aModObj ){ aModuleBaseObj = aModObj; }

	public BaseObj getModuleBaseObj(){ return aModuleBaseObj; }

    public SourceFunction( String aName, int nStart, int nEnd,
                           int iParamCnt,
                           int iLocalVarCnt
                           )
    {
        super(null);
        aFcnName = aName;
        iStartInModuleSource = nStart;
        iEndInModuleSource = nEnd;
        iParamCount = iParamCnt;
        iLocalVarCount = iLocalVarCnt;
    }

    protected void finalize()
    {
        // Returns the identifiers to the pool when the collector reclaims the function.
        releaseIdentifiers();
    }

    public boolean isCtor()
        { return true; }

    public BaseClass getRepresentedClass()
        { return getRootMgr().getBaseClass(); }

    public BaseObj getPrototypeObj()
		{ return pPrototype; }

    public boolean call( RTLFunction xFunc, BaseObj xThisBaseObj,
                         UnionAccess[] pParams, int iStartParam,
                         int iParamCount,
                         UnionAccess xReturn )
                            throws JSException
    {
        // Returns true without doing anything with the arguments.
        return true;
    }

    public void getValue( BaseObj xBase, Identifier xName, UnionAccess xValue )
        throws JSException
    {
        // Only the prototype name is answered; for any other name xValue is left untouched. The
        // prototype is created on first read and the same object is returned afterwards.
        if( xName == Ip.aPrototypeId )
        {
            if( pPrototype == null )
				pPrototype = new BaseObj( getRootMgr() );
            xValue.setObject( pPrototype );
        }
    }

    /**
     * Writes through this access are ignored.
     */
    public void setValue( BaseObj xBase, Identifier xName, UnionAccess xValue )
        throws JSException
    {
    }


    public final void setAsFcnObject(){ bFunctionObject = true; };
    public final boolean isFcnObject(){ return bFunctionObject; }
}
