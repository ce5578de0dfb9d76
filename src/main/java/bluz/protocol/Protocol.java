/*
 * Declares the listener callbacks that deliver device data, together with the fixed-layout records
 * the device sends and receives. Parsing constructors read fields in sequence from a byte array
 * starting at a given offset, and multi-byte numbers are little-endian. Static size() methods give
 * the number of bytes one record spans, and FileInfo.computeSize works that number out from a flag
 * mask. Some types, such as StatusCode, AlarmInfo and ControlBlock, also build outgoing bytes with
 * toBytes.
 */
package bluz.protocol;

import app.firmware.ByteUtils;
import app.firmware.ByteUtils.LittleEndian;

import java.util.List;

public final class Protocol {
	

    /**
     * BluzDevice calls this on its poll thread for each frame that is not an acknowledgement;
     * payload is an empty array when the frame carries none.
     */
    public interface CommandListener {
        public void onCommand(int key, int arg1, int arg2, byte[] payload);
    }

    public interface RawDataListener {
    	public void onRawData(int kind, byte[] data);
    }
    
    public interface StatusCodeListener {
    	public void onStatusCode(StatusCode statusCode);
    }
    
    public interface PlayerStateListener {
    	public void onPlayerState(PlayerState playerState);
    }
    
    public interface AlarmListener {
    	public void onAlarms(List<AlarmInfo> alarms);
    }
    
    public interface FileInfoListener {
    	public void onFileInfos(List<FileInfo> fileInfos);
    }
    
    public interface FullStatusListener {
    	public void onFullStatus(GlobalStatus status, PlayerSettings settings, ExtendedInfo extendedInfo, SmallHeader smallHeader, PlaybackStatus playFlag, ShortHeader shortHeader);
    }
    
    public interface ItemIndexListener {
    	public void onItemIndexes(List<ItemIndex> itemIndexes);
    }

	public interface DataBlockListener {
		public void onDataBlocks(List<DataBlock> dataBlocks);
	}	
	
	public interface FolderInfoListener {
		public void onFolderInfos(List<FolderInfo2> folderInfos);
	};
	
	public interface ByteArrayListener {
		public void onBytes(byte[] data);
	}

	public interface FolderRecordListener {
		public void onFolderRecords(List<FolderRecord> records);
	}
	
	public interface FoldersStatusListener {
		public void onFoldersStatus(FoldersStatusInfo foldersStatusInfo);
	}
		
    
    public static class PlaybackStatus {
    	public byte[] reserved = new byte[3];
    	public int position;
    	public int duration;
    	public int volume;
    	public int repeat;
    	
    	/**
    	 * Reads five bytes: a two-byte position, then duration, volume and repeat as one byte
    	 * each. Single bytes are sign-extended, so 0xFF becomes -1, and reserved is not filled
    	 * here.
    	 */
    	public PlaybackStatus(byte [] rawData, int offset) {
    		position = LittleEndian.readShort(rawData, offset);
    		offset += 2;
    		duration = rawData[offset++];
    		volume = rawData[offset++];
    		repeat = rawData[offset++];
    	}
    	
    	
    }
    
    public static class GlobalStatus {
    	// One byte per field, in the order the device sends them.
    	public byte [] reserved = new byte[2];
    	public byte status;
    	public byte volume;
    	public byte mode;
    	public byte repeat;
    	public byte shuffle;
    	public byte eq;
    	public byte balance;
    	public byte bass;
    	public byte treble;
    	public byte loudness;
    	public byte surround;
    	public byte pan;
    	public byte fade;
    	public byte gain;
    	public byte mute;
    	public byte power;
    	public byte sleep;
    	public byte input;
    	public byte output;
    	public byte lock;
    	public byte flagU;
    	public byte flagV;
    	
    	public GlobalStatus() {
    		this.volume = 31;
    		this.mode = 0;
    	}
    	
    	/**
    	 * Reads 22 consecutive bytes from offset when the array holds at least 22 bytes; a shorter
    	 * array leaves every field at zero.
    	 */
    	public GlobalStatus(byte [] rawData, int offset) {
    		if (rawData.length >= 22) {        	
    			status = rawData[offset++];
    			volume = rawData[offset++];
    			mode = rawData[offset++];
    			repeat = rawData[offset++];
    			shuffle = rawData[offset++];
    			eq = rawData[offset++];
    			balance = rawData[offset++];
    			bass = rawData[offset++];
    			treble = rawData[offset++];
    			loudness  = rawData[offset++];
    			surround  = rawData[offset++];
    			pan = rawData[offset++];
    			fade = rawData[offset++];
    			gain = rawData[offset++];
    			mute = rawData[offset++];
    			power = rawData[offset++];
    			sleep = rawData[offset++];
    			input = rawData[offset++];
    			output = rawData[offset++];
    			lock = rawData[offset++];
    			flagU = rawData[offset++];
    			flagV = rawData[offset++];
    		}
    		else {
    			String msg = "GlobalStatus buffer len: " + rawData.length +" return;";
    		}
    	}
    	
    	/**
    	 * 24 is the two reserved bytes plus the 22 fields that the constructor reads.
    	 */
    	public static int size() {
    		return 24;
    	}
    	
    }
    
    public static class  ExtendedInfo {
    	public byte flagA;
    	public byte flagB;
    	public byte flagC;
    	public int value;
    	
    	public ExtendedInfo() {}
    	
    	/**
    	 * Spans eight bytes: flagA, flagB, one skipped byte, flagC, then a little-endian int.
    	 */
    	public ExtendedInfo(byte [] rawData, int offset) {
    		flagA = rawData[offset++];
    		flagB = rawData[offset++];
    		offset++;
    		flagC = rawData[offset++];
    		value = LittleEndian.readInt(rawData, offset);
    	}
    }
    
    public static class PlayerSettings {
    	public int count1;
    	public int count2;
    	public byte flagA;
    	public byte flagB;
    	public byte flagC;
    	public byte flagD;
    	public byte flagE;
    	public byte flagF;
    	public byte flagG;
    	public int total;
    	public int folderCount;

    	
    	public PlayerSettings() {
    		count1 = 0;
    		count2 = 10;
    		folderCount = 300000;
    		flagB = 2;
    		flagF = 1;
    	}
    	
    	/**
    	 * The wire order is seven flag bytes, one skipped byte, then total, folderCount, count1
    	 * and count2 as ints at offsets 8, 12, 16 and 20, which differs from the field order
    	 * above; 24 bytes in all.
    	 */
    	public PlayerSettings(byte [] rawData, int offset) {
    		flagA = rawData[offset++];
    		flagB = rawData[offset++];
    		flagC = rawData[offset++];
    		flagD = rawData[offset++];
    		flagE = rawData[offset++];
    		flagF = rawData[offset++];
    		flagG = rawData[offset++];
    		offset++;
    		total = LittleEndian.readInt(rawData, offset);
    		offset += 4;
    		folderCount = LittleEndian.readInt(rawData, offset);
    		offset += 4;
    		count1 = LittleEndian.readInt(rawData, offset);
    		offset += 4;
    		count2 = LittleEndian.readInt(rawData, offset);
    	}
    }
    
    
    public static class PlayerState {

		public byte stateFlag;

		public byte mode;
		
		public byte []  title;
		public byte separator1;
		public byte []  artist;
		public byte separator2;
		public byte []  album;
		public byte separator3;
		public byte []  genre;
		public byte separator4;
		public byte []  comment;
		
		public PlayerState() {
			this.title = new byte[32 * 2];
			this.artist = new byte[46 * 2];
			this.album = new byte[26 * 2];
			this.genre = new byte[26 * 2];
			this.comment = new byte[26 * 2];
		}
		
		/**
		 * Calls this() first so the five fixed-size arrays exist before copying into them. The
		 * record spans 318 bytes: two flag bytes, then title 64, artist 92, album 52, genre 52 and
		 * comment 52, with one separator byte after each block except the last.
		 */
		public PlayerState(byte [] rawData, int offset) {
			this();
			stateFlag = rawData[offset++];
			mode = rawData[offset++];
    		System.arraycopy(rawData, offset, title, 0, this.title.length);
    		offset += this.title.length;
    		separator1 = rawData[offset++];
    		System.arraycopy(rawData, offset, artist, 0, this.artist.length);
    		offset += this.artist.length;
    		separator2 = rawData[offset++];
    		System.arraycopy(rawData, offset, album, 0, this.album.length);
    		offset += this.album.length;
    		separator3 = rawData[offset++];
    		System.arraycopy(rawData, offset, genre, 0, this.genre.length);
    		offset += this.genre.length;
    		separator4 = rawData[offset++];
    		System.arraycopy(rawData, offset, comment, 0, this.comment.length);

		}
	}
        
	public static class CommandBuffer {
		
		/**
		 * Nine bytes; positions a constructor does not set stay zero. getData hands out this array
		 * itself, so changing the result changes the buffer.
		 */
		byte [] data = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		public CommandBuffer(int a) {
			data[0] = (byte) a;
		}
		
		public CommandBuffer(int a, byte b) {
			data[0] = (byte) a;
			data[1] = b;
		}

		public CommandBuffer(int a, int b) {
			data[0] = (byte) a;
			data[1] = (byte) b;
		}

		/**
		 * Copies c[0] to c[6] into bytes 2 to 8, so c needs at least seven entries.
		 */
		public CommandBuffer(int a, int b, int [] c) {
			data[0] = (byte) a;
			data[1] = (byte) b;
			for (int i = 2; i < data.length; i++) {
				data[i] = (byte) ((int)c[i-2]);
			}
		}	
		
		public byte [] getData() {
			return data;
		}
		
	}

    public static class ConfigBuffer {
    	
    	/**
    	 * Field initializers run before the constructor body, so the seven-byte data array
    	 * declared below already exists here. Only the first seven ints are used, each cut to its
    	 * low byte.
    	 */
    	public ConfigBuffer(int [] data) {
			for (int i = 0; i < 7; i++) {
				this.data[i] = (byte) data[i];
			}
    	}

    	
		byte [] data = new byte[7];

		public byte [] getData() {
			return data;
		}
	
	}
	
    public static class ItemIndex {
		public int index;
		
		
		public ItemIndex() {
			
		}
		
		/**
		 * Reads one little-endian int, matching size() of 4.
		 */
		public ItemIndex(byte [] rawData, int offset) {
			index = LittleEndian.readInt(rawData, offset);
		}

		public static int size() {
			return 4;
		}
	}    
    
    public static class FolderInfo2 {
    	public byte[] folderName;
    	public short beginIndex;
    	public short endIndex;
    	public byte encType;
    	
    	/**
    	 * Layout: beginIndex and endIndex as two-byte values, then encType, then 65 name bytes,
    	 * which adds up to size() of 70.
    	 */
    	public FolderInfo2(byte [] data, int offset) {
    		folderName = new byte[65];
    		String msg = "RemoteMusicFolderInfo() called with: "
    				+ " offset = [" + offset + "]";
    		beginIndex = LittleEndian.readShort(data, offset);
    		offset+=2;
    		endIndex = LittleEndian.readShort(data, offset);
    		offset+=2;
    		encType = data[offset++];
    		System.arraycopy(data, offset, folderName, 0, folderName.length);
    	}

		public static int size() {
			return 70;
		}

		@Override
		public String toString() {
			return " beginIndex :" + beginIndex + " endIndex :" + endIndex + " encType :" + encType + " folderNameBuffer :" + folderName;
		}
    }

    public static class FoldersStatusInfo {
    	public byte status;
    	public byte flag;
    	public short count;
    	public int total;
    	public String path;
    	
    	/**
    	 * arg1 is split into four bytes, low byte first: status, flag, then count from the upper
    	 * two. Example: arg1 0x00050102 gives status 2, flag 1 and count 5.
    	 */
    	public FoldersStatusInfo(int arg1, byte [] buffer) {
    		byte [] data = ByteUtils.LittleEndian.intToBytes(arg1);
    		String msg = "RemoteMusicFoldersStatusInfo() called with: "
    				+ "arg1 = [" + ByteUtils.toHexString(data, data.length) + "], "
    				+ "buffer = [" + ByteUtils.toHexString(buffer, buffer.length) + "]";
    		this.status = data[0];
    		this.flag = data[1];
    		this.count = ByteUtils.LittleEndian.readShort(data, 2);
    		// path is formatted by toMacAddress from the start of buffer, and total is the int at
    		// buffer offset 6.
    		this.path = ByteUtils.toMacAddress(buffer, 0);
    		this.total = ByteUtils.LittleEndian.readInt(buffer, 6);
    	}  	
    }
    
    public static class FileInfo {
    	public int length;
    	public byte attribute;
    	public byte tagFlagA;
    	public byte [] block1 = null;
    	public byte tagFlagB;
    	public byte [] block2 = null;
    	public byte tagFlagC;
    	public byte [] block3 = null;
    	public byte tagFlagD;
    	public byte [] block4 = null;
    	public byte tagFlagE;
    	public byte [] block5 = null;

    	
    	
    	
		// each set bit of the mask adds a flag byte and its block
		public FileInfo(byte[] buffer, int offset, int v) {
			length = LittleEndian.readInt(buffer, offset);
			offset+=4;
			attribute = buffer[offset++];					
			// Mask bits 0x1000000 to 0x10000000 select blocks A to E in that fixed order, so the
			// offset of a later block depends on which earlier bits are set.
			if ((v & 0x1000000) != 0) {					
				tagFlagA = buffer[offset++];
				block1 = new byte[64];
		        System.arraycopy(buffer, offset, block1, 0, block1.length);
		        offset += block1.length;
			}
			if ((v & 0x2000000) != 0) {
				tagFlagB = buffer[offset++];
				block2 = new byte[92];
		        System.arraycopy(buffer, offset, block2, 0, block2.length);
		        offset += block2.length;
			}
			if ((0x4000000 & v) != 0) {
				tagFlagC = buffer[offset++];
				block3 = new byte[52];
		        System.arraycopy(buffer, offset, block3, 0, block3.length);
		        offset += block3.length;
			}
			if ((0x8000000 & v) != 0) {
				tagFlagD = buffer[offset++];
				block4 = new byte[52];
		        System.arraycopy(buffer, offset, block4, 0, block4.length);
		        offset += block4.length;
			}
			if ((0x10000000 & v) != 0) {
				tagFlagE = buffer[offset++];
				block5 = new byte[52];
		        System.arraycopy(buffer, offset, block5, 0, block5.length);
				
			}
    	
		}
		
		/**
		 * Mirrors the constructor: a 4-byte length and an attribute byte, then a flag byte plus a
		 * block for each set bit. Example: v of 0x3000000 gives 5 + 65 + 93 = 163.
		 */
		public static int computeSize (int v) {
			int size = 1 + 4;
			if ((v & 0x1000000) != 0) {					
				// 65 is block A's flag byte plus its 64 bytes, written as one sum.
				size+=65;
			}
			if ((v & 0x2000000) != 0) {
				size+=1;
				size+=92;
			}
			if ((0x4000000 & v) != 0) {
				size+=1;
				size+=52;
			}
			if ((0x8000000 & v) != 0) {
				size+=1;
				size+=52;
			}
			if ((0x10000000 & v) != 0) {					
				size+=1;
				size+=52;
			}
			return size;
		}
    }
    

    public static class ShortHeader {
    	public byte [] reserved = new byte [3];
    	public byte type;
    	
    	public ShortHeader() {
    		
    	}
    	
    	public ShortHeader(byte[] rawData, int offset) {
    		// Only the type byte is read; reserved stays zero.
    		type = rawData[offset++];
    	}
    }
    
    public static class SmallHeader {
    	public byte [] reserved = new byte[3];
    	public byte type;
    	
    	public SmallHeader() {
    		
    	}
    	
    	public SmallHeader(byte[] rawData, int offset) {
    		// Reads just the type byte, leaving reserved at zero.
    		type = rawData[offset++];
    	}
    }
    
    public static class StatusCode {
    	public byte [] pad = new byte[1];
    	public byte code;
    	public byte arg;	
    	public byte extra;
    	
    	public StatusCode() {
    		
    	}
    	
    	public StatusCode(byte [] rawData, int offset) {
    		// Reads three bytes; pad is not filled.
    		code = rawData[offset++];
    		arg = rawData[offset++];
    		extra = rawData[offset++];
    	}
    	
    	public StatusCode(int code, int arg, int extra) {
    		this.code = (byte) code;
    		this.arg = (byte) arg;
    		this.extra = (byte) extra;
    	}
    	
    	public byte [] toBytes() {
    		// Four bytes: code, arg and extra, then a zero.
    		byte [] ans = new byte[4];
    		ans[0] = code;
    		ans[1] = arg;
    		ans[2] = extra;
    		return ans;
    	}
    }


	public static class AlarmInfo {
		
		public AlarmInfo() {
			// Replaces the 32-byte name with the bytes of a short fixed text; toBytes then copies
			// only that many bytes.
			name = new String("Alarm Stub").getBytes();
			enabled = 1;
			hour = 0;
			minute = 127;
			snoozeMinutes = 10;
			volume = 30;
			ringtone = 3;
			time = 0;
		}

		public byte [] name = new byte[32];
	    public byte enabled;
	    public byte sound;
	    public byte hour;
	    public byte minute;
	    public byte snoozeMinutes;
	    public byte volume;
	    public byte days;
	    public byte ringtone;
	    public int time ;
	    
	    public AlarmInfo(byte [] rawData, int offset) {
	    	// Layout: 32 name bytes, eight single-byte fields, then time as a little-endian int at
	    	// offset 40, 44 bytes in all.
	    	System.arraycopy(rawData, offset, name, 0, name.length);
	    	offset += name.length;
	    	enabled = rawData[offset++];
	    	sound = rawData[offset++];
	    	hour = rawData[offset++];
	    	minute = rawData[offset++];
	    	snoozeMinutes = rawData[offset++];
	    	volume = rawData[offset++];
	    	days = rawData[offset++];
	    	ringtone = rawData[offset++];
	    	time = LittleEndian.readInt(rawData, offset);
	    }
	    
	    public static int size() {
	    	return 44;
	    }

		public byte [] toBytes() {
			byte [] ans = new byte[44];
			System.arraycopy(name, 0, ans, 0, name.length);
			// Writes a zero right after the name. For a shorter name, as from the default
			// constructor, that zero falls inside the 32-byte name area; for a 32-byte name it
			// lands at index 32 and is overwritten next by enabled.
			ans[name.length] = 0;
			ans[32] = enabled;
			ans[33] = sound;
			ans[34] = hour;
			ans[35] = minute;
			ans[36] = snoozeMinutes;
			ans[37] = volume;
			ans[38] = days;
			ans[39] = ringtone;
			LittleEndian.writeInt(ans, 40, time);
			return ans;
		}
	}
	
	
	public static class DataBlock {
		public byte kind;
		public byte flag;
		public byte payload[] = new byte[30];

		public DataBlock(byte[] rawData, int offset) {
			// kind and flag, then 30 payload bytes, giving 32 bytes per record.
			kind = rawData[offset++];
			flag = rawData[offset++];
			System.arraycopy(rawData, offset, payload, 0, payload.length);
		}
		
		public static int size() {
			return 32;
		}
	}
	
	public static class FolderRecord {
		public byte kind;
		public byte flag;
		public byte header[] = new byte[2];
		public byte payload[] = new byte[60];

		public FolderRecord(byte[] rawData, int offset) {
			// kind is at offset; the two header bytes are skipped and not copied into header, flag
			// is at offset 3 and the payload starts at offset 4, for 64 bytes in all.
			kind = rawData[offset++];
			offset += header.length;
			flag = rawData[offset++];
			System.arraycopy(rawData, offset, payload, 0, payload.length);
		}
		
		public static int size() {
			return 64;
		}
	}
	
	
	public static class ControlBlock {
		public byte slot0;
		public byte slot1;
		public byte slot2;
		public byte slot3;
		public byte slot4;
		public byte slot5;
		public byte slot6;
		
		public byte [] toBytes() {
			// Eight bytes: the seven slots in order, then a zero.
			byte [] ans = new byte[8];
			ans[0] = slot0;
			ans[1] = slot1;
			ans[2] = slot2;
			ans[3] = slot3;
			ans[4] = slot4;
			ans[5] = slot5;
			ans[6] = slot6;
			return ans;
		}
	}
    
    
}
