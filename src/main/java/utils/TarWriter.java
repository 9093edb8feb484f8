/*
 * Writes a tar archive to an output stream. For each entry, a 512-byte header is built with octal
 * size, time and checksum fields, and then the entry's data follows in 512-byte blocks, with the
 * last block padded with zeros. finish appends two zero blocks and closes the stream. Entries must
 * be written one after another, and none may follow finish.
 */
package utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TarWriter
{	
	public TarWriter(OutputStream out)
	{
		this.out = out;
	}
	
	/**
	 * Writes the entry with a modification time of 0.
	 */
	public void writeEntry(InputStream in, long length, String fileName) throws IOException
	{
		writeEntry(in, length, fileName, 0);
	}
	
	public void writeData(byte[] data, String name) throws IOException
	{
		writeEntry(new ByteArrayInputStream(data), data.length, name, 0L);
	}
	
	/**
	 * The length goes only into the header; the bytes copied are whatever the stream yields. The
	 * input is closed even when copying fails.
	 */
	public final void writeEntry(InputStream in, long length, String fileName, long lastModified) throws IOException
	{
		byte[] header = buildHeader(fileName, length, lastModified);
		out.write(header);
		out.flush();
		
		try
		{
			copyStream(in);
		}
		finally
		{
			in.close();
		}
	}
	
	/**
	 * Fills the buffer across several reads before writing, so each write is a full 512-byte
	 * block. For example, 700 input bytes give one full block, then 188 bytes plus 324 zeros: 1024
	 * bytes in all.
	 */
	public final void copyStream(InputStream in) throws IOException
	{
		byte[] buf = new byte[512];
		
		int pos = 0;
		int n;
		
		while ((n = in.read(buf, pos, buf.length - pos)) != -1)
		{
			pos += n;
			if (pos < buf.length)
			{
				continue;
			}
			out.write(buf);
			out.flush();
			// Zeroing after each block means a partial last block carries zeros, not bytes from
			// the previous block.
			fillBytes(buf, (byte)0);
			pos = 0;
		}
		
		if (pos > 0)
		{
			out.write(buf);
			out.flush();
		}
	}
	
	/**
	 * Two zero blocks mark the end of the archive; the output stream is closed as well.
	 */
	public void finish() throws IOException
	{
		byte[] buf = new byte[512];
		out.write(buf);
		out.write(buf);
		out.flush();
		out.close();
	}
	
	/**
	 * Field offsets follow the tar header layout: name at 0, mode at 100, uid at 108, gid at 116,
	 * size at 124, mtime at 136, checksum at 148 and type at 156.
	 */
	public static byte[] buildHeader(String fileName, long length, long lastModified)
	{
		byte[] buf = new byte[512];
		byte[] filenameBuf = new byte[100];
		byte[] uidBuf = new byte[] { ' ', ' ', ' ', ' ', ' ', '0', ' ', 0 };
		byte[] gidBuf = new byte[] { ' ', ' ', ' ', ' ', ' ', '0', ' ', 0 };
		byte[] lengthBuf = new byte[12];
		byte[] lastModifiedBuf = new byte[12];
		byte[] checksumBuf = new byte[8];
		
		// A name longer than 100 bytes is cut to 100 bytes, because copyBytes stops at the end of
		// the buffer.
		copyBytes(filenameBuf, fileName.getBytes(), 0);
		copyBytes(buf, filenameBuf, 0);
		// Mode 777 in octal, padded with spaces and ending in NUL.
		copyBytes(buf, new byte[] { ' ', ' ', ' ', '7', '7', '7', ' ', 0 }, 100);
		copyBytes(buf, uidBuf, 108);
		copyBytes(buf, gidBuf, 116);
		
		String lengthOct = toRadixString(length, 3);
		fillBytes(lengthBuf, (byte)' ');
		// The octal digits end at index 10 and index 11 stays a space; for example, length 700 is
		// "1274", placed at indexes 7 to 10.
		copyBytes(lengthBuf, lengthOct.getBytes(), 11 - lengthOct.length());
		copyBytes(buf, lengthBuf, 124);
		
		String lastModifiedOct = toRadixString(lastModified, 3);
		fillBytes(lastModifiedBuf, (byte)' ');
		copyBytes(lastModifiedBuf, lastModifiedOct.getBytes(), 11 - lastModifiedOct.length());
		copyBytes(buf, lastModifiedBuf, 136);
		
		buf[156] = 0x30; // Type flag: File (not directory)
		
		// The checksum is computed with its own field filled with spaces
		fillBytes(checksumBuf, (byte)' ');
		// The checksum field has to hold eight spaces while the sum is taken, as the tar checksum
		// rule requires.
		copyBytes(buf, checksumBuf, 148);
		writeChecksum(buf, checksumBuf);
		copyBytes(buf, checksumBuf, 148);
		
		return buf;
	}
	
	/**
	 * Adds every header byte as unsigned and writes the sum in octal so that it ends at index 5;
	 * index 6 keeps its space and index 7 becomes NUL.
	 */
	public static void writeChecksum(byte[] buf, byte[] checksumBuf)
	{
		int checksum = 0;
		
		for(int i=0; i<buf.length; i++)
		{
			// Masking with 0xff stops bytes above 127 from counting as negative.
			checksum += buf[i] & 0xff;
		}
		
		String checksumOct = Integer.toOctalString(checksum);
		copyBytes(checksumBuf, checksumOct.getBytes(), 6 - checksumOct.length());
		checksumBuf[checksumBuf.length - 1] = 0;
	}
	
	// Copy Bytes helper: Copy each byte in src into dst at offset
	public static void copyBytes(byte[] dst, byte[] src, int offset)
	{
		// Bytes that would fall past the end of dst are dropped, so long input is truncated
		// without an error.
		int len = src.length;
		
		for (int i = 0; i < len; i++)
		{
			if ((offset + i) < dst.length)
			{
				dst[offset + i] = src[i];
			}
			else
			{
				break;
			}
		}
	}
	
	// fillBytes helper: Fill all bytes with value b
	public static void fillBytes(byte[] buf, byte b)
	{
		int len = buf.length;
		
		for(int i = 0; i < len; i++)
		{
			buf[i] = b;
		}
	}
	
	// toRadixString helper: Output Unsigned integer
	public static String toRadixString(long i, int shift)
	{
		// Writes digits from the right end of a 64-char buffer. With shift 3 the mask is 7, giving
		// octal: 700 becomes "1274". The do-while makes 0 give "0", and the unsigned shift means
		// negative values print as 22 octal digits.
		int pos = 64; // enough for any long written in binary
		char[] buf = new char[pos];
		long mask = (1 << shift) - 1;
		
		do
		{
			buf[--pos] = DIGITS[(int) (i & mask)];
			i >>>= shift;
		}
		while (i != 0);
		
		return new String(buf, pos, 64 - pos);
	}
	
	// ########## Variables #####################################################
	public OutputStream out;
	/**
	 * Digit characters for bases up to 36, indexed by the masked value.
	 */
	public static final char[] DIGITS = {
		'0', '1', '2', '3', '4', '5', '6', '7',
		'8', '9', 'a', 'b', 'c', 'd', 'e', 'f',
		'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n',
		'o', 'p', 'q', 'r', 's', 't', 'u', 'v',
		'w', 'x', 'y', 'z' };
}
