/*
 * Wraps one file as a positioned byte stream whose single FileChannel is swapped between a read
 * channel and a write channel on demand. The stream keeps its own offset: seek only stores it, and
 * each read or write first moves the channel there and then saves the channel's new position. A
 * read after a write closes the write channel and reopens an input channel, and a write after a
 * read does the reverse. A content-resolver descriptor, when one was opened, backs both directions
 * and is closed in close; errors inside read and write are printed and reported as -1 instead of
 * thrown.
 */
package com.dorvador.api;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.dorvador.ofdview.tools.DocumentsUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class OFDStream {
    private static final String TAG = "OFDStream";
    /**
     * Offset the next read or write starts at, kept apart from the channel because the channel is
     * replaced whenever the direction changes.
     */
    private long position;
    private String path;
    private ParcelFileDescriptor parcelFileDescriptor;
    private FileChannel fileChannel;
    /**
     * True while fileChannel comes from a FileInputStream and can only read; read and write test
     * it to decide whether to swap channels first.
     */
    private boolean isInputChannel;

    /**
     * The stream always starts in read mode; any failure while opening is printed and rethrown
     * wrapped in an IOException.
     */
    public OFDStream(Context context, String path) throws IOException {
        try {
            this.path = path;

           // When a document URI resolves, the file is opened read-write through the content
           // resolver; otherwise the plain path is used. A file that cannot be opened throws.
           Uri fileUri = DocumentsUtils.getDocumentFileUri(path, context);
            if (null != fileUri) {
                parcelFileDescriptor = context.getContentResolver().openFileDescriptor(fileUri, "rw");
            }
            FileInputStream fileInputStream;
            if (null == parcelFileDescriptor) {
                fileInputStream = new FileInputStream(path);
            } else {
                fileInputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor());
            }
            fileChannel = fileInputStream.getChannel();
            isInputChannel = true;
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e);
        }

    }
    
    public String getPath() {
        return path;
    }
    
    public long size() throws IOException {
        return fileChannel.size();
    }

    public long position() {
        return position;
    }

    /**
     * The position is stored even when out of range, and 1 is returned only for 0 <= pos <=
     * size-1. With a size of 100, seek(99) returns 1 and seek(100) returns 0 but still leaves
     * position at 100; on an empty file every seek returns 0.
     */
    public int seek(long pos) throws IOException {
        position = pos;
        return (position <= fileChannel.size()-1 && position >= 0) ? 1 : 0;
    }

    public long read(ByteBuffer buffer) throws IOException {
        
        if (false == isInputChannel) {
            try {
                FileInputStream fileInputStream;
                fileChannel.close();
                if (null == parcelFileDescriptor) {
                    fileInputStream = new FileInputStream(path);
                } else {
                    fileInputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor());
                }
                fileChannel = fileInputStream.getChannel();
                isInputChannel = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            fileChannel.position(position);
            // The buffer is reset only when it is untouched or full, so a partly filled buffer is
            // appended to: with capacity 8 and position 3, the read fills bytes 3 to 7.
            if (0 == buffer.position() || ! buffer.hasRemaining()) {
                ((Buffer) buffer).clear();
            }
            // At end of file n is -1 and the channel position does not move, so the saved position
            // stays the same.
            int n = fileChannel.read(buffer);
            position = fileChannel.position();
            return (long) n;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // -1 is also what end of file gives, so a caller cannot tell an I/O error apart from end
        // of data.
        return -1;
    }

    public long write(ByteBuffer buffer) {
        
        if (true == isInputChannel) {
            try {
                fileChannel.close();
                // The plain path is reopened without truncating, so bytes not rewritten stay.
                if (null == parcelFileDescriptor) {
                    fileChannel = new RandomAccessFile(path, "rw").getChannel();
                } else {
                    fileChannel = new FileOutputStream(parcelFileDescriptor.getFileDescriptor()).getChannel();
                }
                isInputChannel = false;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            fileChannel.position(position);
            // Writes the bytes between the buffer's position and its limit, and returns how many
            // were written.
            int n = fileChannel.write(buffer);
            position = fileChannel.position();
            return n;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }
    
	/**
	 * The descriptor is closed first and then the channel, each only if it was opened.
	 */
	public void close() throws IOException {
        if (null != parcelFileDescriptor) {
            parcelFileDescriptor.close();
        }
        if (fileChannel != null) {
            fileChannel.close();
        }
	}
}
