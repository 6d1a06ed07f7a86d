/*
 * Declares access to an item's start and end offsets in its source.
 */
package valnotia.js.ip;

public interface BaseNodeAccess
{
    public int               getSrcStartPos();
    public int               getSrcEndPos();

}
