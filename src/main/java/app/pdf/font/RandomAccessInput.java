/*
 * Wraps a RandomAccessFile on a stored path and passes seeks and big-endian reads straight to it.
 * Each read goes through input(), which throws an IOException while the file is not open, before
 * open() or after close().
 */
package app.pdf.font;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads a file at any position, big-endian; open() before reading, close() after.
 */
public class RandomAccessInput {
	protected String path;
	protected RandomAccessFile file;

	public RandomAccessInput(String path) {
		this.path = path;
	}

	public void open() throws IOException {
		file = new RandomAccessFile(path, "r");
	}

	public void close() throws IOException {
		if (file != null)
			file.close();
		// Clearing the field makes later reads fail in input(), makes a second close() do nothing,
		// and lets open() reopen the same path.
		file = null;
	}

	public void seek(long position) throws IOException {
		input().seek(position);
	}

	public int readInt() throws IOException {
		return input().readInt();
	}

	public int readUnsignedShort() throws IOException {
		return input().readUnsignedShort();
	}

	public short readShort() throws IOException {
		return input().readShort();
	}

	public int skipBytes(int n) throws IOException {
		return input().skipBytes(n);
	}

	public void readFully(byte[] b) throws IOException {
		input().readFully(b);
	}

	public void readFully(byte[] b, int off, int len) throws IOException {
		input().readFully(b, off, len);
	}

	protected RandomAccessFile input() throws IOException {
		if (file == null)
			throw new IOException(path + " ist nicht ge\u00f6ffnet.");
		return file;
	}
}
