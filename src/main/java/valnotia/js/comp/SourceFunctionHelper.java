package valnotia.js.comp;

import valnotia.js.ip.FunctionInfo;
import valnotia.memory.Vector;

/// SourceFunctionHelper is a helper implmentation of FunctionInfo
/// which holds the local variable and parameter names
class SourceFunctionHelper implements
	FunctionInfo {

//	instance data members

    private Vector aLocalVarVector, aParamVector; /// local var and param vector

//	constructors

    public SourceFunctionHelper( Vector pLocalVarVector, Vector pParamVector ) {

	    aLocalVarVector = pLocalVarVector;
		aParamVector = pParamVector;	//	set params
    }

//	instance access methods

	/// get a vector with parameter names
	public final Vector getParamVector( ) { return aParamVector; }

	/// get a vector with local variale names
	public final Vector getLocalVarVector( ) { return aLocalVarVector; }

	/// get local variables count
	public final int getLocalVarCount( )
    { return aLocalVarVector.size(); }

	/// convert local var name to local var ID
	public int getLocalVarId( String sName )
	{
		// Ids 0 and 1 are reserved, so the first local variable gets id 2.
		int	iVarVecCount = aLocalVarVector.size();
		for( int i = 0; i < iVarVecCount; i++ )
		{
            if( ( (String)aLocalVarVector.elementAt( i ) )
                    .equals( sName ) )
				return i + 2;	//	reserved ids
		}
		// A declared local with these names is found above and takes priority.
		if( sName.equals( "arguments" ) ) //	handled identifier
			return 1;
        else if( sName.equals( "length" ) ) //	handled identifier
            return 0;
        else
            return -1;
	}

	/// convert param var name to param var ID
	public int getParamVarId( String sName )
	{
		int	iParamVecCount = aParamVector.size();
		for( int i = 0; i < iParamVecCount; i++ )
		{
            if( ( (String)aParamVector.elementAt( i ) )
                    .equals( sName ) )
				return i + 2;	//	reserved ids
		}
		// Param id 1 is left unused; parameters also start at 2.
		if( sName.equals( "this" ) )	// handled identifier
			return 0;
        else
            return -1;
	}

	/// get the Name of a local var id
	public String getLocalVarName( int iId )
	{
        if( iId == 1 ) // handled identifier
            return "arguments";
        if( iId == 0 )
            return "length";
        // For example, id 3 maps to the local at index 1.
        iId -= 2; // reserved ids
		if( iId >= 0 && iId < aLocalVarVector.size() )
			return (String)aLocalVarVector.elementAt( iId );
		return null;
	}

	/// get the Name of a param var id
	public String getParamVarName( int iId )
	{
        if( iId == 0 ) // handled identifier
            return "this";
        iId -= 2; // reserved ids
		if( iId >= 0 && iId < aParamVector.size() )
			return (String)aParamVector.elementAt( iId );
		return null;
	}

//	helper

	/// add a new local var (optimized addition for code generation usage)
	/// returns ID of this var
	public final int addLocalVar( String sVarName )
	{
		int	iVarVecCount = aLocalVarVector.size();
		for( int i = 0; i < iVarVecCount; i++ )
		{
			if( sVarName.equals( (String)aLocalVarVector.elementAt( i ) )
				) {	return ( i + 2 ); }	//	reserved ids
		}
		aLocalVarVector.addElement( sVarName );
		// The new element's index plus two reserved ids; the third variable, index 2, gets id 4.
		return aLocalVarVector.size() - 1 + 2;
	}
}
