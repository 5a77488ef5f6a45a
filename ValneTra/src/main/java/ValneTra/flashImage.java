package ValneTra;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.zip.CRC32;

/**
* Contains calls to the command class, provides 
* checksum and annex type checking, performs
* flash upgrade-- sends correct sequence of 
* flash upgrade image to the command class and the HAL layer.
*
* @see 				ETHCommand
*/

public class flashImage {
	static final String TEMPFILENAME = "tmp.tmp";
	private final int CRCLINENO = 4;
	public static final int FLASH_CANCELED = 0;
	public static final int FLASH_FAILED = 1;
	public static final int FLASH_DONE = 2;
	private byte[] dynamic;
	private boolean VPIVCIEncapFlag;
	private boolean FCSFlag;
	private boolean DSLModeFlag;
	private boolean AutoConfigFlag;
	private boolean CheckWF5Flag;
	private boolean LinkDropTypeFlag;
	private boolean GatewayIPFlag;
	private boolean RTCCActivateFlag;
	private boolean VPIVCIListFlag;
	private boolean CMVListFlag;
	protected int flashSuccess = 0;
	protected ETHCommand command = ETHCommand.CreateCommand();
	protected boolean annexTypeCheck = true;
	protected int numHeaderLines;
	/**
	* Deletes tmp.tmp.
	*/
	public void deleteTempFile(){
		File file = new File(TEMPFILENAME);

		if(file.exists()){
			file.delete();
		}
	}
	/**
	* Reads the block header using a BufferedReader.
	* Verifys that the block is a data block and 
	* sends the associated flash block header to the HAL layer.
	* @param bufferedReader BufferedReader reading the upgrade image
	* @return Block size of the data block, 0 if the last block
	*/
	protected int readBlockHeader(BufferedReader bufferedReader) throws IOException, flashException {
		String s, s1, s2, s3;
		s = bufferedReader.readLine();
		//Check if data block
		if(s==null)  {
			return 0;
		}
		
		s1 = bufferedReader.readLine();
		int blocks = Integer.parseInt(s1, 16);
		s2 = bufferedReader.readLine();
		//Send block header
		int actualRetry = 0;
		boolean status = false;        
		s3 = s + s1 +s2;
		do {
			if(command.flashDownloadData(toByte(s3),(byte)0,ETHCommand.BLOCK_FIRST) == ETHCommand.SUCCESS) 
				status = true;
			actualRetry++;
		}while((!status)&&(actualRetry<=6));
		if(status == false) {
			Utils.println("flash download FIRST failed ");
			throw new flashException(FLASH_FAILED);
		}
		else
			return blocks;
	}
	/**
	* Converts hexadecimal representation of a byte stream (String)
	* to a byte[].
	* @param s String representing hexadecimal byte stream used in flash
	* @return byte[] after conversion	
	*/
	byte[] toByte(String s) {
		int i = s.length();
		if(i%2 !=0) return null;
		byte bytes[] = new byte[i / 2];
		for(int j = 0; j < i; j += 2) bytes[j / 2] = (byte) Integer.parseInt(s.substring(j, j + 2), 16);
		return bytes;
	}
	/**
	* Used to generate the Sequence Numbers.
	* Returns an integer to signify the next sequence number.
	* @param index current sequence number 
	* @return new sequence number
	*/
	protected byte nextSeqNo(int index) {
		byte newSeqNumber;
		if(index>=256)
			newSeqNumber = (byte)(index-256);
		else
			newSeqNumber = (byte)index;
		return newSeqNumber;
	}

	/**
	* Buffers mul bytes from bufferedReader and returns the result.
	* @param bufferedReader BufferedReader accessing the input file
	* @param mul size of buffer in bytes
	* @return byte[] containing flash block data
	*/
	protected byte[] makeBuffer(BufferedReader bufferedReader, int mul) throws IOException {
		String tmpstr = new String();
		String tmp;
		while(tmpstr.length() <= ((mul-1)*2)) {
			tmp = bufferedReader.readLine();
			tmpstr = tmpstr+tmp;
		}
		return toByte(tmpstr);
	}
	/**
	* Sends the data blocks from the input file to the command class.
	* The last block is transmitted by making a call to 
	* flashDownLoadData(byte[] b, byte seq, DONE) and the rest of
	* the data are sent by calling flashDownLoadData(byte[] b, byte seq, !DONE).
	* @param bufferedReader BufferedReader that is reading the input file
	* @param num contains the number of blocks to be sent
	* @return success(true) or failure(false)
	*/
	private boolean SendDataBlock(BufferedReader bufferedReader, int num) throws IOException {
		int fullBlock = num/(32*32);
		int residualBlock = num%(32*32);
		// a residual block follows the full ones and is sent as the last
		int blocks = residualBlock>0 ? fullBlock+1 : fullBlock;
		int seq;
		int actualRetry;
		for(int i = 0; i< blocks;i++) {
			byte []buffer = makeBuffer(bufferedReader, i<fullBlock ? 32*32 : residualBlock);
			if(i!= blocks-1) {
				boolean status = false;
				seq = i;
				actualRetry = 0;
				do {                
					if(command.flashDownloadData(buffer,nextSeqNo(seq),ETHCommand.BLOCK_DATA)==ETHCommand.SUCCESS) 
						status = true;
					actualRetry++;
				}while((!status)&&(actualRetry<=6));
				if(status == false){
					Utils.println("flash downloadData failed "+seq);
					return false;
					}
			}
			else {
				boolean status = false;
				seq = i;
				actualRetry = 0;
				do {
					if(command.flashDownloadData(buffer,nextSeqNo(seq),ETHCommand.BLOCK_LAST)==ETHCommand.SUCCESS) 
						status = true;
					actualRetry++;
				}while((!status)&&(actualRetry<=6));
				if(status == false){
					Utils.println("flash downloadData failed "+seq);
					return false;
					}
			}
		}
		return true;
	}
/**
* Sends flashDownloadInit to the HAL layer.
* This is preceded by a call to command.Scan().
* @return success(true) or failure(false)
*/
	protected boolean InitDownLoad(ETHCommand command) {
		if (command.Scan()!=ETHCommand.SUCCESS) {
			Utils.println("downloadInit failed");
			return false;
		} 
		int actualRetry = 0;
		boolean status = false;        
		do {
			if(command.flashDownloadInit()==ETHCommand.SUCCESS)
				status = true;
			actualRetry++;
		}while((!status)&&(actualRetry<=6));
		if(status == false){
			Utils.println("downloadInit failed "+"here");
			return false;
		}
		return true;	
	}
/**
* Sends flashDownLoadDone to the HAL layer.
* @return sucess(true) or failure(false)
*/
	protected boolean DownLoadDone(ETHCommand command) {
		int actualRetry = 0;
		boolean status = false;        
		do {
			if(command.flashDownloadDone()==ETHCommand.SUCCESS) 
				status = true;
			actualRetry++;
		}while((!status)&&(actualRetry<=6));
		if(status == false){
			Utils.println("downloadDone failed");
			return false;
		}
		return true;	
	}
/**
* Copies the input from the InputStream associated with the
* URL to the temporary file tmp.tmp.
* @param url URL of upgrade file
* @return String of tmp.tmp file name
*/	
	protected String copyURLfileToTempFile(URL url) throws FileNotFoundException,IOException{
		String filename = TEMPFILENAME;
		File file = new File(filename);
		flashSuccess = FLASH_FAILED;
		BufferedReader bufferedReader = new BufferedReader(
										new InputStreamReader(url.openStream()));
		FileWriter fileWriter =	new FileWriter(file);
		PrintWriter printWriter = new PrintWriter(fileWriter);
		String inputLine = null;
		try {
			while ((inputLine = bufferedReader.readLine()) != null) {
				printWriter.println(inputLine);
			}
		} finally {
			bufferedReader.close();
			fileWriter.close();
		}
		filename = TEMPFILENAME;
		return filename;
	}
/**
* Converts a flag entry of the upgrade image to a boolean.
* @param aString line read from the upgrade image
* @return boolean appropriate for lines that can be read as "00"/"01"
* 		(read as true/false)
*/
	private boolean getFlagValue(String aString) throws flashException {
		if (aString.equalsIgnoreCase("00")) {
			return true;
		} else if (aString.equalsIgnoreCase("01")) {
			return false;
		}
		Utils.println("Error: Invalid file entry.");
		throw new flashException(2);
	}

/**
* Sequence necessary to retrieve the Processor Type information
* from permanent parameters
* @return Processor Type
*/
	protected byte getProcessorType() throws flashException {
		byte processorType = 0;
		boolean status = false ;
		int actualRetry = 0;
		do {
			if (command.Scan()==ETHCommand.SUCCESS) 
				status = true;
			actualRetry++;
		}while((!status)&&(actualRetry<=6));
		if(status == false){
			Utils.println("Error : in Scan");
			throw new flashException(3);
		}
		status = false;
		actualRetry = 0;
		do {
			if(command.TestMode(true)==ETHCommand.SUCCESS)
				status = true;
			actualRetry++;
		}while((!status)&&(actualRetry<=6));
		if(status == false){
			Utils.println("Error : in TestMode(true)");
			throw new flashException(4);
		}
		actualRetry = 0;
		status = false;
		do {
			if(command.TestReadPermanent()==ETHCommand.SUCCESS)
				status = true;
			actualRetry++;
		}while((!status)&&(actualRetry<=6));
		if(status == false){
			Utils.println("Error : in TestReadPermanent()");
			throw new flashException(5);
		}
		PermanentParameters permparms = new PermanentParameters(command.getData());
		processorType = permparms.getProcessorType();
		// unknown processor type: derive it from the firmware revision
		if((processorType< 1) |(processorType> 5)) {
			actualRetry = 0;
			status = false;
			do {
				if(command.TestReadDynamic()==ETHCommand.SUCCESS)
					status = true;
				actualRetry++;
			}while((!status)&&(actualRetry<=6));
			if(status == false){
				Utils.println("Error : in TestReadDynamic()");
				throw new flashException(6);
			}
			DynamicParameters dynparms = new DynamicParameters(command.getData());
			String fwversion = dynparms.getFWRevision();
			if(fwversion.startsWith("0x0410"))
				processorType = 1;
			else if (fwversion.startsWith("0x0510"))
				processorType = 2;
			else
				processorType = 0;
		} 
		if (command.TestMode(false)!=ETHCommand.SUCCESS){
			Utils.println(" test mode off failed");
		} else {
			Utils.println("test mode off ss");
		}
		return processorType;
	}

/**
* Checks the header of the upgrade file.
* This includes the CRC and the compatible processor's flag.
* The header is checked for the initial "FF" start-up sequence 
* and the compatible processor flag is verified if the flag is set.
* The Annex type is also verified here if the annexTypeCheck is set.
* The CRC of the file after stripping out the line with the CRC value is
* compared to the CRC value in the line.
* All calls to these checks are made here.
* Looks for image mismatch and compatibility.
* @return  operation  ok(true) or not (false)
* @param 	fileName filename (as String) with the path name.
*/
	protected boolean verifyImage(String fileName) throws flashException, IOException {
		// processor check:
		byte processorType = getProcessorType();
		if (processorType == 0){
			Utils.println("Error: Failed to identify Processor Type.");
			return false;
		}

		FileInputStream fileInputStream;
		InputStreamReader inputStreamReader;
		BufferedReader bufferedReader;


		// file open
		fileInputStream = new FileInputStream(fileName); 
		inputStreamReader = new InputStreamReader(new BufferedInputStream(fileInputStream),"Cp1252");
		bufferedReader = new BufferedReader(inputStreamReader);

		// first line verification
		String s = bufferedReader.readLine();
		if (!s.equalsIgnoreCase("FF")) {
			bufferedReader.close();
			Utils.println("Error: The software was unable to adjust input file.");
			throw new flashException(1);
		}
// header is ok

// block size 
		s = bufferedReader.readLine();
		numHeaderLines = Integer.parseInt(s,16)+ 3;

		// a block size of 0x1D marks an image that carries the processor type line
		boolean compatibleCheckFlag;
		if (s.equalsIgnoreCase("00001D"))
			compatibleCheckFlag = false;
		else
			compatibleCheckFlag = true;

// version 
		bufferedReader.readLine();

// The CRC
		String sCRC = bufferedReader.readLine();

// image header  0xFF pattern
		String tempStr = bufferedReader.readLine();
		if (!tempStr.equalsIgnoreCase("FFFFFFFF")) {
			bufferedReader.close();
			Utils.println("Error: The software was unable to adjust input file.");
			throw new flashException(1);
		}

// image type
		tempStr = bufferedReader.readLine();
		if (!tempStr.equalsIgnoreCase("02"))	{
			bufferedReader.close();
			Utils.println("Error: Image file is not a LAN image.");
			throw new flashException(7);
		}
// image type is ok

// period separator 
		for(int i=0;i<7;++i) {
			s = bufferedReader.readLine();
		}
// versionNumber
		String versionNumber = bufferedReader.readLine();

// version number matching
		if (compatibleCheckFlag) {
			if(versionNumber.startsWith("0410")) {
				if (processorType != 1) {
					bufferedReader.close();
					Utils.println("Error: Incompatible flash image detected, operation aborted.");
					throw new flashException(8);
				}
			} else if(versionNumber.startsWith("0510")) {
				if (processorType != 2) {
					bufferedReader.close();
					Utils.println("Error: Incompatible flash image detected, operation aborted.");
					throw new flashException(8);
				}
			}
		}

// area type requested check
	 	String annexStr = bufferedReader.readLine();
		int imageSplitterType;
		try {
			imageSplitterType = Integer.parseInt(annexStr,16);
		} catch (Exception e){
			bufferedReader.close();
			Utils.println("Error: Reading Annex Type from file.");
			throw new flashException(9);
		}
		int modemAnnexType = getAnnexType();
		if(annexTypeCheck) {
			int lanImageType = PermanentParameters.getAnnexType((byte)imageSplitterType);
			boolean match = false;
			switch(modemAnnexType) {
				case PermanentParameters.ANNEX_A:
					if((lanImageType ==PermanentParameters.ANNEX_A) ||
						(lanImageType == PermanentParameters.ANNEX_AC))
						match = true;
					break;
				case PermanentParameters.ANNEX_B:
					if(lanImageType ==PermanentParameters.ANNEX_B)
						match = true;
					break;
				case PermanentParameters.ANNEX_C:
					if((lanImageType ==PermanentParameters.ANNEX_C) ||
						(lanImageType == PermanentParameters.ANNEX_AC))
						match = true;
					break;
				case PermanentParameters.ANNEX_AC:
					if((lanImageType ==PermanentParameters.ANNEX_A) ||
						(lanImageType == PermanentParameters.ANNEX_C) ||
						(lanImageType == PermanentParameters.ANNEX_AC))
						match = true;								
					break;					
			}	
			if (!match) {
				bufferedReader.close();
				Utils.println("Error: Mismatched Annex Type.");
				throw new flashException(10);
			}
		}

// null "No Info"
		bufferedReader.readLine();


// VPIVCIEncap flag
		s = bufferedReader.readLine();
		VPIVCIEncapFlag = getFlagValue(s);

// FCS flag 
		s = bufferedReader.readLine();
		FCSFlag = getFlagValue(s);

// DSLmode flag
		s = bufferedReader.readLine();
		DSLModeFlag = getFlagValue(s);

// AutoConfig flag
		s = bufferedReader.readLine();
		AutoConfigFlag = getFlagValue(s);

// CheckWF5 flag
		s = bufferedReader.readLine();
		CheckWF5Flag = getFlagValue(s);

// linkDropType flag
		s = bufferedReader.readLine();
		LinkDropTypeFlag = getFlagValue(s);

// gateway IP address flag
		s = bufferedReader.readLine();
		GatewayIPFlag = getFlagValue(s);

// VPIVCI list flag
		s = bufferedReader.readLine();
		VPIVCIListFlag = getFlagValue(s);

// CMV list flag
		s = bufferedReader.readLine();
		CMVListFlag = getFlagValue(s);

// RTCCActivate flag
		s = bufferedReader.readLine();
		RTCCActivateFlag = getFlagValue(s);

// processor Type
		if (!compatibleCheckFlag) {
			s = bufferedReader.readLine();
			int imageProcessorType = Integer.parseInt(s);
			if (imageProcessorType != processorType) {
				bufferedReader.close();
				Utils.println("Error: Incompatible flash image detected, operation aborted.");
				throw new flashException(8);
			}
		}

		long calculatedCRC, CRCValue;
		
		try{
			CRCValue = Long.parseLong(sCRC,16);			
		}catch(Exception e){
			Utils.println("Error: Reading CRC value from file.");
			throw new flashException(11);
		}finally{
			bufferedReader.close();
		}

		calculatedCRC = computeCRC(fileName);
		
		if(calculatedCRC != CRCValue){
			Utils.println("Error: CRC calculation failed.");
			throw new flashException(12);
		}
		
		if(!checkImageAgainstItself(fileName,compatibleCheckFlag)) {
			Utils.println("Error: Check Image By Itself.");
			throw new flashException(13);
		}
		
		return true;
	}
	/**
	* Method to check image against itself.
	* @param flag allows to adjust the expected array list of values 
	*            accordingly.
	* @return true is everything matches, else false.
	*/
	private boolean checkImageAgainstItself(String fileName, boolean flag) throws IOException {
		boolean status = true;
		int checkOffset = flag ? 0:24;
		byte[] buffer = new byte[300 + checkOffset];
		FileInputStream fileInputStream; 
		InputStreamReader inputStreamReader;
		BufferedReader bufferedReader;
		String imageString;
		fileInputStream = new FileInputStream(fileName); 
		inputStreamReader= new InputStreamReader(new BufferedInputStream(fileInputStream),"Cp1252");
		bufferedReader = new BufferedReader(inputStreamReader);
		int n=0;
		// collect the start of the file, each line terminated by CR LF
		while (n < 200 &&
			 (imageString = bufferedReader.readLine()) != null) {
			byte[] temp = new byte[imageString.length()+2];
			for(int j=0;j<temp.length-2;j++) 
				temp[j] = (byte)imageString.charAt(j);
			temp[temp.length-2]=0xD;
			temp[temp.length-1]=0xA;
			for(int j=n;j<n+temp.length;j++)
				buffer[j] = temp[j-n];
			n = n+temp.length;
		}
		for (int k=68;k<76&&status==true;k++ )	{
			status = status && buffer[k]==buffer[k+100+checkOffset];
		}
		for (int k=78;k<86&&status==true;k++ ) {
			status = status && buffer[k]==buffer[k+98+checkOffset];
		}
		bufferedReader.close();
		return status;	
	}

/**
* Sequence necessary to retrieve the Annex Type information
* from permanent parameters
* @return Annex Type
*/
	private int getAnnexType() throws flashException {
		boolean status = false ;
		int actualRetry = 0;
		do {
			if (command.Scan()==ETHCommand.SUCCESS) 
				status = true;
			actualRetry++;
		}while((!status)&&(actualRetry<=6));
		if(status == false){
			Utils.println("Error : in Scan");
			throw new flashException(3);
		}
		status = false;
		actualRetry = 0;
		do {
			if(command.TestMode(true)==ETHCommand.SUCCESS)
				status = true;
			actualRetry++;
		}while((!status)&&(actualRetry<=6));
		if(status == false){
			Utils.println("Error : in TestMode(true)");
			throw new flashException(4);
		}
		actualRetry = 0;
		status = false;
		do {
			if(command.TestReadPermanent()==ETHCommand.SUCCESS)
				status = true;
			actualRetry++;
		}while((!status)&&(actualRetry<=6));
		if(status == false){
			Utils.println("Error : in TestReadPermanent()");
			throw new flashException(5);
		}
		PermanentParameters permparms = new PermanentParameters(command.getData());
			
		if (command.TestMode(false)!=ETHCommand.SUCCESS){
			Utils.println(" test mode off failed");
		} else {
			Utils.println("test mode off ss");
		}
		return permparms.getAnnexType();
	}
/**
* Returns a String based on the Annex type of the CPE.
* @return String signifying the Annex Type.
*/
	public String getAnnexTypeStr()  throws flashException{
		int type = getAnnexType();
		switch(type){
			case PermanentParameters.ANNEX_A:
				return "_AnxA";
			case PermanentParameters.ANNEX_B:
				return "_AnxB";
			case PermanentParameters.ANNEX_C:
				return "_AnxC";
			case PermanentParameters.ANNEX_AC:
				return "_AnxA";
			default:
				return "";
		}
	}
/**
* Method that calculates the CRC of the input file.
* The line with the CRC value is stripped out and the
* CRC of the rest of the data is computed.
* @param fileName filename (as String) of the file with the path name.
* @return calculated CRC in long format.
*/
	private long computeCRC(String fileName) throws IOException {
		CRC32 crc32 = new CRC32();
		String imageString;
		FileInputStream  fileInputStream;
		InputStreamReader inputStreamReader;
		BufferedReader bufferedReader;
		byte[] temp;
		int counter = 0;
		
// open and read file
		fileInputStream = new FileInputStream(fileName);
		inputStreamReader= new InputStreamReader(new BufferedInputStream(fileInputStream),"Cp1252");
		bufferedReader = new BufferedReader(inputStreamReader);
		
		while ((imageString = bufferedReader.readLine()) != null) {
			
			counter++;	
			
			if(counter == CRCLINENO)
				continue;
				
			temp = new byte[imageString.length()+2];
			
			for(int j=0;j<temp.length-2;j++){ 
				temp[j] = (byte)imageString.charAt(j);
			}
			
			temp[temp.length-2]=0xD;
			temp[temp.length-1]=0xA;
			
			crc32.update(temp,0,temp.length);
		}
		bufferedReader.close();
		return crc32.getValue();
	}
/**
* Loads the dynamic information from the CPE.
* @return boolean Success(true) or failure(false) of operation.
*/	
	protected boolean loadDynamicParameters(ETHCommand command) {
		if((command.TestMode(true)==ETHCommand.FAIL)||(command.TestReadDynamic()==ETHCommand.FAIL)){
			Utils.println("flash Upgrade ---- dynamic parameter fail");
			return false;
		}
		dynamic = command.getData();
		if(command.TestMode(false)!=ETHCommand.SUCCESS){
			Utils.println("flash Upgrade ---- test mode off failed");
                }else {
			Utils.println("flash Upgrade ---- test mode off ss");
		}
		if(dynamic.length != 1024)
			return false;
		else
			return true;
	}
/**
* Replaces the VPIVCI parameter in the input byte[] 
* (the set parameters array) with the value set in the 
* dynamic parameter array
* @param flag determines if the replace action needs to take place
* @param setParms byte[]
* @return void
*/
	private void replaceVPIVCIEncap(boolean flag,byte[] setParms) {
		if(!flag)
			return;
		for(int i=0;i<4;i++)
			setParms[i]=dynamic[i];
	}
/**
* Replaces the FCS parameter in the input byte[] 
* (the set parameters array) with the value set in the 
* dynamic parameter array
* @param flag determines if the replace action needs to take place
* @param setParms byte[]
* @return void
*/
	private void replaceFCS(boolean flag,byte[] setParms) {
		if(!flag)
			return;
		setParms[4]=dynamic[4];
	}

/**
* Replaces the DSLmode parameter in the input byte[] 
* (the set parameters array) with the value set in the 
* dynamic parameter array
* @param flag determines if the replace action needs to take place
* @param setParms byte[]
* @return void
*/
	private void replaceDSLMode(boolean flag,byte[] setParms) {
		if(!flag)
			return;
		setParms[5]=dynamic[5];
	}

/**
* Replaces the Auto Config parameter in the input byte[] 
* (the set parameters array) with the value set in the 
* dynamic parameter array
* @param flag determines if the replace action needs to take place
* @param setParms byte[]
* @return void
*/
	private void replaceAutoConfig(boolean flag,byte[] setParms) {
		if(!flag)
			return;
		setParms[19]=dynamic[19];
	}

/**
* Replaces the CheckWF5 parameter in the input byte[] 
* (the set parameters array) with the value set in the 
* dynamic parameter array
* @param flag determines if the replace action needs to take place
* @param setParms byte[]
* @return void
*/
	private void replaceCheckWF5(boolean flag,byte[] setParms) {
		if(!flag)
			return;
		setParms[20]=dynamic[20];
	}

/**
* Replaces the Link Drop Type parameter in the input byte[] 
* (the set parameters array) with the value set in the 
* dynamic parameter array
* @param flag determines if the replace action needs to take place
* @param setParms byte[]
* @return void
*/
	private void replaceLinkDropType(boolean flag,byte[] setParms) {
		if(!flag)
			return;
		setParms[21]=dynamic[21];
	}

/**
* Replaces the Gateway IP parameter in the input byte[] 
* (the set parameters array) with the value set in the 
* dynamic parameter array
* @param flag determines if the replace action needs to take place
* @param setParms byte[]
* @return void
*/
	private void replaceGatewayIP(boolean flag,byte[] setParms) {
		if(!flag)
			return;
		for(int i=26;i<30;i++)
			setParms[i]=dynamic[i];
	}

/**
* Replaces the RTCCActivate parameter in the input byte[] 
* (the set parameters array) with the value set in the 
* dynamic parameter array
* @param flag determines if the replace action needs to take place
* @param setParms byte[]
* @return void
*/
	private void replaceRTCCActivate(boolean flag,byte[] setParms) {
		if(!flag)
			return;
		setParms[40]=dynamic[40];
	}

/**
* Replaces the VPIVCI parameter in the input byte[] 
* (the set parameters array) with the value set in the 
* dynamic parameter array
* @param flag determines if the replace action needs to take place
* @param setParms byte[]
* @return void
*/
	private void replaceVPIVCIList(boolean flag,byte[] setParms) {
		if(!flag)
			return;
		for(int i=64;i<257;i++)
			setParms[i]=dynamic[i];
	}

/**
* Replaces the CMV List parameter in the input byte[] 
* (the set parameters array) with the value set in the 
* dynamic parameter array
* @param flag determines if the replace action needs to take place
* @param setParms byte[]
* @return void
*/
	private void replaceCMVList(boolean flag,byte[] setParms) {
		if(!flag)
			return;
		for(int i=512;i<768;i++)
			setParms[i]=dynamic[i];
	}
/**
* Miscellaneous method used to calls that replace the
* deviant parameters.
* The parameters that needs to be overriden come from the
* number of flags that are checked by the appropriate replace methods.
* Both uploading and downloading happens here.
* @param	 command
* @return true on success and false on failure
*/
	private boolean setParameters(ETHCommand command) {

		if (command.setParameterUpLoad()==ETHCommand.FAIL){
			Utils.println("Set Parameters --UpLoad Failed");
			return false;
		}
		
		byte[] setParms = command.getData();
		
		replaceVPIVCIEncap(VPIVCIEncapFlag,setParms);
		replaceFCS(FCSFlag,setParms);
		replaceDSLMode(DSLModeFlag,setParms);
		replaceAutoConfig(AutoConfigFlag,setParms);
		replaceCheckWF5(CheckWF5Flag,setParms);
		replaceLinkDropType(LinkDropTypeFlag,setParms);
		replaceGatewayIP(GatewayIPFlag,setParms);
		replaceRTCCActivate(RTCCActivateFlag,setParms);
		replaceVPIVCIList(VPIVCIListFlag,setParms);
		replaceCMVList(CMVListFlag,setParms);
	
		if (command.setParameterDownLoad(setParms) == ETHCommand.FAIL){
			Utils.println("Set Parameters --DownLoad Failed");
			return false;
		}
		return true;
		
	}
/**
* Sequence necessary to update the dynamic parameters
* @param command
* @return true for success and false for failure
*/
	protected boolean updateDynamicParams(ETHCommand command) {
		if(!(VPIVCIEncapFlag || FCSFlag || DSLModeFlag || 
			AutoConfigFlag || CheckWF5Flag || LinkDropTypeFlag || 
			GatewayIPFlag || RTCCActivateFlag || VPIVCIListFlag || 
			CMVListFlag)){
			return true; 
		}
		if(setParameters(command))
			return true;
		return false;
	}
/**
* Performs a flash upgrade by sending flash initialization,
* image data, and flash completed commands.
* It also updates the dynamic paramenters and restart.
* The file name should not be a URL. Use method
* copyURLfileToTempFile(URL url) to create a copy of
* or a URL image to a file.
* @param  fileName filename (as String) with the path or name
* @return      success(true) of failure(false)
*/
	private boolean sendFlashCommands(String fileName) throws flashException,FileNotFoundException,UnsupportedEncodingException,IOException {

		if (!verifyImage(fileName)) 	return false;
	
		if(!loadDynamicParameters(command)) 	return false;
		
		FileInputStream fileInputStream;
		InputStreamReader inputStreamReader;
		BufferedReader bufferedReader;
		
		fileInputStream = new FileInputStream(fileName);
		inputStreamReader = new InputStreamReader(new BufferedInputStream(fileInputStream),"Cp1252");
		bufferedReader = new BufferedReader(inputStreamReader);
		try {
			if(!InitDownLoad(command)) 	return false;
			for(int i=0;i<numHeaderLines;++i) 
					bufferedReader.readLine();
			int num = 0;
			while((num=readBlockHeader(bufferedReader)) != 0) {
				if(!SendDataBlock(bufferedReader, num)) return false;
				
			}
			if(!DownLoadDone(command)) 	return false;
			
			Utils.println("flash operation done- restarting");
			inputStreamReader.close();
		} finally {
			bufferedReader.close();
		}
		if(!updateDynamicParams(command)) return false;
		if(!command.restartOperation()) return false;
		return true;
	}
/**
* Public method that performs a flash upgrade with a filename or a URL.
* It handles the cases accordingly and sets the flag.
* @param  fileName filename (as String) with the path
* @return      success(true) or failure(false)
*/
	public boolean FlashUpgrade(String fileName) throws flashException,FileNotFoundException,UnsupportedEncodingException,IOException {
		URL url;
		File file = new File(fileName);
		flashSuccess = FLASH_FAILED;
		if(!file.isFile()) {
			url = new URL(fileName);
			fileName = copyURLfileToTempFile(url);
		}
		if(!sendFlashCommands(fileName)) {
			return false;
		}
		flashSuccess = FLASH_DONE;
		return true;
	}
/**
* Public method that performs a flash upgrade which calls
* the method copyURLfileToTempFile(url) first and performs a flash upgrade 
* with the tmp.tmp file.
* Sets the flag.
* @param  url URL  
* @return success(true) or failure(false)
*/
	public boolean FlashUpgrade(URL url) throws flashException,FileNotFoundException,UnsupportedEncodingException,IOException {
		flashSuccess = FLASH_FAILED;		
		String fileName = copyURLfileToTempFile(url);
		if(!sendFlashCommands(fileName)) {
			return false;
		}
		flashSuccess = FLASH_DONE;
		return true;
	}
	/**
	* Returns the flashSuccess flag.
	* @return flashSuccess flag
	*/
	public int getSuccess() {
		return flashSuccess;
	}
}
