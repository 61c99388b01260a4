/*
 * Static readers for the length, format id and DOM id of a packet starting at iOffset. Each one
 * switches the buffer to big endian for a single absolute read and then restores the caller's byte
 * order.
 */
package icecube.daq.stringproc.domhub;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Accessors for the header fields of a DOM Hub packet:
 * length +0..4, format id +4..8, domid +8..16 (all big endian).
 */

public class DomHubPacket {

    public static int getFormatID(int iOffset, ByteBuffer tBuffer){
	int iFormatID = -1;
	// Absolute gets leave the buffer position unchanged, so only the byte order needs saving and
	// restoring.
	ByteOrder tSaveOrder = tBuffer.order();
	tBuffer.order(ByteOrder.BIG_ENDIAN);
	iFormatID = tBuffer.getInt(iOffset + 4);
	tBuffer.order(tSaveOrder);
	return iFormatID;
    }


    public static int getLength(int iOffset, ByteBuffer tBuffer){
	int iLength = -1;
	ByteOrder tSaveOrder = tBuffer.order();
	tBuffer.order(ByteOrder.BIG_ENDIAN);
	iLength = tBuffer.getInt(iOffset + 0);
	tBuffer.order(tSaveOrder);
	return iLength;
    }


    public static long getDomId(int iOffset, ByteBuffer tBuffer){
	long ldomid = -1;
	ByteOrder tSaveOrder = tBuffer.order();
	tBuffer.order(ByteOrder.BIG_ENDIAN);
	ldomid = tBuffer.getLong(iOffset + 8);
	tBuffer.order(tSaveOrder);
	return ldomid;
    }
}
