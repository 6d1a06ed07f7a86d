/*
 * Static helpers that append a line to a file, overwrite a file with one line, and read a whole
 * file back as a String. Each call opens and closes its own file, with only the newline constant
 * shared.
 */
package valnotia.tools;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;

public class SimpleFileIO
{
  private static String sNewLine = new String("\n");

  public SimpleFileIO()
  {
  }

  public static final void appendStringToFile(String aFileName, String aString)
     throws IOException 
  {
    RandomAccessFile file = new RandomAccessFile(aFileName, "rw");
    try
    {
      // Seeking to the current length makes the writes land at the end; mode "rw" creates a
      // missing file. writeBytes keeps only the low byte of each char.
      file.seek(file.length());
      file.writeBytes(aString);
      file.writeBytes(sNewLine);
    }
    finally
    {
      file.close();
    }
  }

  public static final void writeStringToFile(String aFileName, String aString)
     throws IOException 
  {
    FileOutputStream stream = new FileOutputStream(aFileName);
    PrintStream out = new PrintStream(stream);
    // println ends with the platform line separator, unlike the "\n" that appendStringToFile
    // writes.
    out.println(aString);
    out.close();
    // PrintStream keeps its IOExceptions; checkError reports them.
    if (out.checkError())
      throw new IOException("cannot write " + aFileName);
  }

  public static final String fileToString(String aFileName) 
  {
    // A missing file also reports length 0, so both missing and empty files return null, not "".
    long len = (new File(aFileName)).length();

    String out = null;

    if (len > 0) 
    {
      try 
      {
        byte[] data = new byte[(int)len];

        FileInputStream io = new FileInputStream(aFileName);

        try
        {
          // If the file shrinks after its length was read, readFully throws EOFException and null
          // is returned.
          new DataInputStream(io).readFully(data);
        }
        finally
        {
          io.close();
        }

        // Decoded with the platform charset, as writeStringToFile writes.
        out = new String(data);
      }
      catch(Exception e)
      {
        // errors are ignored; null is returned
      }
    }
    return out;
  }
}
