package com.dorsaza.upos.sdk.action.nfc;

import com.dorsaza.upos.sdk.utils.common.ByteUtils;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.Arrays;

/**
 * TLV structure data
 */
public class BerTlvData {

	/**
	 * Parse the given data to TLV structure
	 * 
	 * @param tagDataArray the array containing the tag and length data
	 * @param tagDataOffset the start posi of tag data in the given array
	 * @param lenDataArray the array containing the value data
	 * @param lenDataOffset the start posi of value data in the given array
	 * @return the constructed TLV structure data whose form is [ Tag | Length | Value ]
	 */
	public static BerTlvData parseSplit(byte[] tagDataArray, int tagDataOffset, byte[] lenDataArray,
										int lenDataOffset) {
		// The tag and length field come from tagDataArray; the value comes from lenDataArray
		// starting at lenDataOffset.
		int nTagLen = tagLength(tagDataArray, tagDataOffset);
		// Requires the tag plus at least the first length byte before the length field size is
		// read.
		checkRange(tagDataArray, tagDataOffset, nTagLen + 1);
		int nLenSize = lengthFieldSize(tagDataArray, tagDataOffset + nTagLen);
		int nValueLen = decodeLength(tagDataArray, tagDataOffset + nTagLen, nLenSize);
		// The value must fit entirely in the second array, or IllegalArgumentException is thrown.
		checkRange(lenDataArray, lenDataOffset, nValueLen);

		BerTlvData tlvData = new BerTlvData();
		// Joins the header (tag plus length field) with the value, so tlvBytes has the same [Tag |
		// Length | Value] layout that parse produces.
		tlvData.tlvBytes = ByteUtils.merage(ByteUtils.subBytes(tagDataArray, tagDataOffset, 
				nTagLen + nLenSize), ByteUtils.subBytes(lenDataArray, lenDataOffset, nValueLen));

		// Fills the cached tag, length and value now, so later getters return stored results.
		tlvData.getTagHex();
		tlvData.getValueLength();
		tlvData.getValue();
		
		return tlvData;
	}

	/**
	 * Create a TLV structure object
	 * 
	 * @param tagHex the tag number in Hex String
	 * @param data the tag value data
	 * @return TLV structure data whose form is [ Tag | Length | Value ]
	 */
	public static BerTlvData build(String tagHex, byte[] data) {
		byte[] tagBytes = ByteUtils.hexString2ByteArray(tagHex);
		byte[] lengthBytes = encodeLength(data.length);
		BerTlvData tlvData = new BerTlvData();
		tlvData.tlvBytes = ByteUtils.merage(tagBytes, lengthBytes, data);
		tlvData.tagHex = tagHex;
		tlvData.valueLength = data.length;
		tlvData.value = data;

		return tlvData;
	}

	/**
	 * Parse the given data to TLV structure
	 * 
	 * @param fullData contains tag + len + value data
	 * @param offset the offset of tlv data in the fullData
	 * @return the constructed TLV structure data whose form is [ Tag | Length | Value ]
	 */
	public static BerTlvData parse(byte[] fullData, int offset) {

		// get the total length (tag length + length field length + data length)
		int nTotalLen = totalLength(fullData, offset);

		// construct TLV data
		BerTlvData tlvData = new BerTlvData();
		// Copies only this element; bytes after it in fullData are ignored.
		tlvData.tlvBytes = ByteUtils.subBytes(fullData, offset, nTotalLen);
		
		// set value
		tlvData.getTagHex();
		tlvData.getValueLength();
		tlvData.getValue();
		
		return tlvData;
	}

	
	private byte[] tlvBytes;
	private String tagHex;
	private int valueLength = -1;
	private byte[] value;

	private BerTlvData() {

	}

	
	/**
	 * Get the tag in HexString
	 * 
	 * <p>Tag consist of:<ul><li>5bit0 of the first tag byte.</li>
	 * <li>1st byte indicates if tag is 1-byte or 2-byte </li></ul></p>
	 * @return the tag in Hex
	 */
	public String getTagHex() {

		if (tagHex != null) {
			return tagHex;
		}

		// Only the first one or two bytes are read as the tag; see tagLength.
		int nTagLen = tagLength(tlvBytes, 0);
		tagHex = ByteUtils.byteArray2HexString(ByteUtils.subBytes(tlvBytes, 0, nTagLen));

		return tagHex;
	}

	
	/**
	 * Decode the value length
	 * @return the length in int
	 */
	public int getValueLength() {

		if (valueLength > -1) {
			return valueLength;
		}
		
		int nTagLen = tagLength(tlvBytes, 0);
		int nLenSize = lengthFieldSize(tlvBytes, nTagLen);
		int nValueLen = 0;
		
		// Short form: the single byte is the length itself, 0 to 127.
		if ( nLenSize==1) {
			nValueLen = tlvBytes[nTagLen];
			
			return nValueLen;
		}
		
		// Long form: the bytes after the first are read big-endian, e.g. 82 01 2C gives 0x012C =
		// 300.
		for (int i = 1; i < nLenSize; i++) {
			nValueLen = ((nValueLen<<8) | (tlvBytes[nTagLen+i] & 0xFF));
		}

		valueLength = nValueLen;
		
		return nValueLen;
	}

	public int getHeaderLength() {

		if (tlvBytes == null) {
			return -1;
		}

		// Tag bytes plus length field bytes, e.g. 9F 02 06 + 6 value bytes gives 3.
		return tlvBytes.length - getValue().length;
	}

	/**
	 * Get the value in HexString
	 * 
	 * @return the value in HexString
	 */
	public String getValueHex() {

		return ByteUtils.byteArray2HexString(getValue());
	}

	/**
	 * Get the first byte of value
	 * 
	 * @return the value if 1st byte
	 */
	public byte getValueFirstByte() {

		// Throws ArrayIndexOutOfBoundsException when the value is empty.
		return getValue()[0];
	}
	
	
	/**
	 * Get the value in text
	 * 
	 * @return the value in String
	 */
	public String getValueText() {

		try {
			// The value is decoded as GBK text. Null is returned only if the platform lacks that
			// charset.
			return new String(getValue(), "GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return null;
	}

	public String getValueNumberText() {
		// The hex digits are read as a decimal number of any length, e.g. 01 23 gives "0123" and
		// then "123". Non-decimal hex digits throw NumberFormatException.
		BigInteger num = new BigInteger(getValueHex());
		return String.valueOf(num);
	}

	public byte[] getValueNumberBytes() {
		try {
			return getValueNumberText().getBytes("GBK");
		} catch (UnsupportedEncodingException mE) {
			return null;
		}
	}

	/**
	 * Get value which is in hex text, each 2 chars representing one byte
	 * 
	 * @return the value as byte array
	 */
	public byte[] getValueFromHexText() {

		// For a value that holds hex characters as text, e.g. the text "1A2B" gives bytes 1A 2B.
		return ByteUtils.hexString2ByteArray(getValueText());
	}

	/**
	 * Get the constructed TLV data
	 * 
	 * @return the TLV data [Tag | Len(Value) | Value]
	 */
	public byte[] getTlvBytes() {

		return tlvBytes;
	}

	/**
	 * Get the inner data
	 * 
	 * @return the inner value data
	 */
	public byte[] getValue() {

		if (value != null) {
			return value;
		}

		int length = getValueLength();
		// The value is taken from the end of tlvBytes, which relies on tlvBytes ending exactly
		// where the value ends.
		value = ByteUtils.subBytes(tlvBytes, tlvBytes.length - length, length);

		return value;
	}
	
	/**
	 * Checking if the TLV contains data
	 * @return TRUE for contained, FALSE for no data contained
	 */
	public boolean hasData(){
		
		return (tlvBytes != null);
	}

	/**
	 * Get the tag byte length
	 * 
	 * @param data the TLV data
	 * @param offset the offset of the TLV data
	 * @return the length of tag
	 */
	private static int tagLength(byte[] data, int offset) {

		final int TAG_FIRST_BYTE_MASK = 0x1F;
		final int TAG_TWO_BYTES = 0x1F;

		// A tag is two bytes when its low five bits are all ones, e.g. 9F gives 2 and 5A gives 1.
		// Longer tags are not recognised.
		if ((data[offset] & TAG_FIRST_BYTE_MASK) == TAG_TWO_BYTES) {
			return 2;
		} else {
			return 1;
		}
	}

	/**
	 * Get the length field size
	 * 
	 * @param data the TLV data
	 * @param offset length field offset
	 * @return the field length
	 */
	private static int lengthFieldSize(byte[] data, int offset) {

		final int LENGTH_2_BYTES = 0x80;
		final int LENGTH_1_BYTE = 0x7F;

		// If the high bit is clear, the byte is the length itself. Otherwise its low seven bits
		// count the length bytes that follow, e.g. 0x82 gives 1 + 2 = 3.
		if ((data[offset] & LENGTH_2_BYTES) == 0) {
			return 1;
		} else {
			return (data[offset] & LENGTH_1_BYTE) + 1;
		}
	}

	/**
	 * Get the total length of the TLV data
	 * 
	 * @param data the TLV data
	 * @param offset the offset of TLV in data
	 * @return the length in int
	 */
	private static int totalLength(byte[] data, int offset) {

		int nTagLen = tagLength(data, offset);
		checkRange(data, offset, nTagLen + 1);
		int nLenSize = lengthFieldSize(data, offset + nTagLen);
		int nDataLen = decodeLength(data, offset + nTagLen, nLenSize);
		checkRange(data, offset + nTagLen + nLenSize, nDataLen);

		return nTagLen + nLenSize + nDataLen;
	}

	/**
	 * Check that the given range lies within the data
	 * 
	 * @param data the TLV data
	 * @param offset the start of the range
	 * @param length the length of the range
	 */
	private static void checkRange(byte[] data, int offset, int length) {

		// Comparing against data.length - length avoids the int overflow that offset + length
		// could cause.
		if (data == null || offset < 0 || length < 0 || offset > data.length - length) {
			throw new IllegalArgumentException("TLV data out of range");
		}
	}

	/**
	 * decode the length
	 * 
	 * @param data the TLV data
	 * @param offset the offset of length
	 * @param lengthSize data length
	 * @return the decoded the field data
	 */
	private static int decodeLength(byte[] data, int offset, int lengthSize) {

		checkRange(data, offset, lengthSize);

		if (lengthSize == 1) {
			// lengthSize is 1 only when the high bit is clear, so this byte is 0 to 127 and never
			// negative.
			return data[offset];
		} else {
			// At most four following bytes are accepted, so the value fits in an int.
			if (lengthSize - 1 > 4) {
				throw new IllegalArgumentException("TLV length field too long");
			}
			int length = 0;
			for (int i = 1; i < lengthSize; i++) {
				length = ((length<<8) | (data[offset+i] & 0xFF));
			}
			// A four-byte length whose top bit is set turns negative as an int and is rejected.
			if (length < 0) {
				throw new IllegalArgumentException("TLV length out of range");
			}
			return length;
		}
	}

	/**
	 * encode the length
	 * 
	 * @param length the data length
	 * @return the encoded length
	 */
	private static byte[] encodeLength(int length) {

		// Lengths up to 127 use the one-byte short form.
		if (length > 0x7F) {
			final int BYTE_MASK = 0xFF;
			
			byte[] arr = new byte[4];
			int b = -1;
			/* int (4B) to arr (4B) */
			for (int i = 0; i < arr.length; i++) {
				// Fills arr big-endian, with b set to the first non-zero byte, e.g. 300 gives 00
				// 00 01 2C and b = 2.
				arr[i] = (byte)((length >> (8 * (arr.length-1-i))) & BYTE_MASK);
				if (arr[i]!=0 && b<0) {
					b = i;
				}
			}

			byte[] tmpArr = ByteUtils.subBytes(arr, b, -1);
			final int LEN_MASK = 0x80;

			// The prefix is 0x80 ORed with the count of length bytes, e.g. 82 for two bytes.
			return ByteUtils.merage(new byte[]{ (byte) (LEN_MASK | tmpArr.length) }, tmpArr);
		} else {
			return new byte[] { (byte) length };
		}

	}

	@Override
	public boolean equals(Object o) {

		if (o == this) {
			return true;
		}

		if (!(o instanceof BerTlvData)) {
			return false;
		}
		
		// Two instances without tlvBytes are never equal unless they are the same object.
		if (tlvBytes == null) {
			return false;
		}else if( ((BerTlvData)o).tlvBytes == null){
			return false;
		}else{
			return Arrays.equals(tlvBytes,(((BerTlvData)o).tlvBytes));
		}
	}

	@Override
	public int hashCode() {
		// Matches equals: equal tlvBytes hash alike, and without tlvBytes only the object itself.
		return tlvBytes == null ? super.hashCode() : Arrays.hashCode(tlvBytes);
	}

	@Override
	public String toString() {

		if(tlvBytes==null){
			return super.toString();
		}
		
		return ByteUtils.byteArray2HexString(tlvBytes);
	}
}
