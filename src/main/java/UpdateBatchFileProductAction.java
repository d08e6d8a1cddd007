import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductException;
import com.installshield.wizard.WizardBuildEvent;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.io.StringWriter;

/**
 * Class UpdateBatchFileProductAction
 *
 * Replaces every occurrence of oldString with newString in a file.
 */

public class UpdateBatchFileProductAction extends ProductAction
{
	// fields used in this class
	private String fileName;
	/**
	 * Replaces every occurrence of oldString in fileName with newString, rewriting the file in
	 * place.
	 */
	public String oldString = "ChangeToDestDir";
	public String newString;
	/**
	 * This flag counts only when it equals "true", compared case-insensitively.
	 */
	private String convertBackslashes = "false";

public void build(WizardBuildEvent evt) {
	}
	/**
	 * getConvertBackslashes
	 * @return String
	 */
	public String getConvertBackslashes() {
		return convertBackslashes;
	}
	/**
	 * getFileName
	 * @return fully pathed file name
	 */
	public String getFileName() {
		return fileName;
	}
	/**
	 * getNewString
	 * @return String
	 */
	public String getNewString() {
		return newString;
	}
	/**
	 * getOldString
	 * @return String
	 */
	public String getOldString() {
		return oldString;
	}
	/**
	 * When we're installing, update the file
	 * @param productSupport com.installshield.product.ProductActionSupport
	 */
	public void install(ProductActionSupport productSupport) throws com.installshield.product.ProductException {
		updateFile();
	}
	/**
	 * setConvertBackslashes
	 * @param s 
	 */
	public void setConvertBackslashes(String s) {
		convertBackslashes = s;
	}
	/**
	 * setFileName
	 * @param s 
	 */
	public void setFileName(String s) {
		fileName = s;
	}
	/**
	 * setNewString
	 * @param s 
	 */
	public void setNewString(String s) {
		newString = s;
	}
	/**
	 * setOldString
	 * @param s 
	 */
	public void setOldString(String s) {
		oldString = s;
	}
	/**
	 * Uninstall intentionally left blank
	 */
	public void uninstall(ProductActionSupport productSupport) throws com.installshield.product.ProductException {
	}

/**
update the file with desired configure string
*/
 private void updateFile() {

      int localdebug = 0;

      String line;
      int onePosition = 0;

      if (localdebug!=0) System.out.println( "updateFile:: entering...");
      String destPath = resolveString(getNewString());
      String targetFile = resolveString(getFileName());
      String searchValue = resolveString(getOldString());
      String ConvertBacks = getConvertBackslashes();

	  if (localdebug!=0) System.out.println("ConvertBacks = <" + ConvertBacks +">");

	  // If the ConvertBacks flag is set, then convert the backslashes in this case into forward slashes
	  //
      if (ConvertBacks!=null) {
	      if (ConvertBacks.equalsIgnoreCase("true")) {
			if (destPath!=null) {
			  	if (localdebug!=0) System.out.println("replacing '\\' with '/' in string <" + destPath +">");
			  	// For example "C:\Prog\app" becomes "C:/Prog/app".
			  	destPath = destPath.replace('\\','/');
			  }
		   }
      }

       if (localdebug!=0) System.out.println( "updateFile::destPath=" + destPath + " targetFile=" + targetFile + " searchValue=" + searchValue );

       // if targetFile is not found, just return
	   File file = new File(targetFile);
       // A missing, non-regular or read-only file makes this return silently without changing
       // anything.
       if (file.isFile() && file.exists() && file.canWrite() ) {
          if (localdebug!=0) System.out.println( "updateFile:: " + targetFile + " was found");
       }
       else {
 	      if (localdebug!=0) System.out.println( "updateFile:: " + targetFile + " was NOT found");
 	      return;
 	   }

  	   try {


		  RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
		  long lPtr = randomAccessFile.getFilePointer();
		  // The whole file is read into memory, and the int cast limits this to files under 2 GB.
		  byte inputBuf[] = new byte[ (int) (randomAccessFile.length() ) ];
		  randomAccessFile.readFully(inputBuf);

		  // reset the file pointer
		  randomAccessFile.seek(lPtr);

		  // The bytes are decoded with the platform default charset, and getBytes below encodes
		  // with the same one.
		  BufferedReader br = new BufferedReader(new StringReader(new String(inputBuf)));
          StringWriter sw = new StringWriter();
          BufferedWriter bw = new BufferedWriter(sw );

		  // readLine drops line terminators and newLine writes the platform separator, so endings
		  // may change and the last line always gets one.
		  while( ( line = br.readLine() ) != null ) {

              if (localdebug!=0) System.out.println( "updateFile:: readLine=" + line );

 		  	  onePosition = 0;
 		  	  // This repeats on the same line, searching after the last replacement, until no
 		  	  // occurrence remains. oldString must be non-empty, or the loop never ends.
 		  	  while (onePosition != -1) {

 		  	       // see if the string appears on the current line
          		   onePosition = line.indexOf(searchValue, onePosition);
			  	   if (localdebug!=0) System.out.println( "updateFile:: indexOf=" + onePosition + " for line" + line );

			  	   if (onePosition != -1) {
					   String part1 = line.substring(0, onePosition);
       	  	           // For example "cd ChangeToDestDir\bin" with destPath "C:/app" becomes "cd
       	  	           // C:/app\bin".
       	  	           String part2 = line.substring( onePosition + searchValue.length());
	 	               line = part1 + destPath + part2;
	 	               onePosition = line.length() - part2.length();
			  	   };

			  	   if (localdebug!=0) System.out.println( "updateFile:: line now =" + line );

			  };

	          bw.write(line);
 	 		  bw.newLine();

		  };

          // close the streams used for manipulation
		  br.close();
	      bw.flush();
          bw.close();

          // write data into the file
          StringBuffer sb = sw.getBuffer();
          // The length is read before writing, so it is the original size.
          int fLength = (int) (randomAccessFile.length() );
          randomAccessFile.write(sb.toString().getBytes());
          int nBytes = sb.toString().getBytes().length;
          // pad writes out 0x20  'space'
          if (localdebug!=0) System.out.println( "updateFile byteswritten <" + nBytes + "> fileSize <" + fLength + ">");
          // The file is never truncated, so shorter output is padded with spaces. A 100-byte
          // original rewritten as 90 bytes gets 10 trailing spaces, while longer output grows the
          // file.
          for ( int i = nBytes ; i < fLength; i++ ) {
             randomAccessFile.writeByte(0x20);
   	      }
		  randomAccessFile.close();

 	  } catch (IOException e) {
 	    //====================================
 	    //Log exception if one exists.
 	    //====================================
			logEvent( this, "err", e );
 	 }

  }

}
