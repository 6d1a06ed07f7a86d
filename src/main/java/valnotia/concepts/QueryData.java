package valnotia.concepts;

/**
 * A consumer of data chunks: setData hands on the next chunk, queryData is called when
 * the current one runs dry, and the state tells whether more data is to come.
 */
public interface QueryData
{
	void queryData();

	void setQueryDataState( int iState );

	int getQueryDataState();

	/**
	 * The chunk is the nLength chars of pData from iOffset.
	 */
	void setData( char[] pData, int iOffset, int nLength );
}
