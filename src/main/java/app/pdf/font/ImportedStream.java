/*
 * Holds a stream's dictionary entries and raw bytes as PdfReader read them, and decodes them on
 * request. getBytes resolves /Filter and /DecodeParms, inflates FlateDecode data, then undoes a
 * PNG predictor. The two static helpers use no instance state.
 */
package app.pdf.font;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * A stream read from a file.
 */
public class ImportedStream extends PdfStream {

	public ImportedStream(PdfDictionary dictionary, byte[] rawBytes) {
		super(rawBytes);
		// Copies every entry of the parsed dictionary, so get() finds /Filter, /DecodeParms and
		// /Length here.
		map.putAll(dictionary.map);
	}

	/**
	 * A copy that takes the stream's raw bytes, or the given ones, and none of its keys.
	 */
	public ImportedStream(ImportedStream stream, byte[] rawBytes) {
		// A null argument falls back to the source stream's raw bytes.
		super(rawBytes != null ? rawBytes : stream.rawBytes);
	}

	/**
	 * The decoded bytes. FlateDecode is the only filter, with the PNG predictors (10 - 15) that
	 * cross-reference streams use.
	 */
	public byte[] getBytes() throws PdfFormatException {
		PdfObject filter = PdfReader.resolve(get(PdfName.FILTER));
		PdfObject parms = PdfReader.resolve(get(PdfName.DECODE_PARMS));
		if (filter == null)
			return rawBytes;
		// Type 5 is an array; only a one-element array is accepted, and an array of parms is then
		// cut to its first element.
		if (filter.getType() == 5) {
			ArrayList filters = ((PdfArray) filter).getElements();
			if (filters.size() != 1)
				throw new PdfFormatException("Filter nicht unterstuetzt: " + filter);
			filter = (PdfObject) filters.get(0);
			if (parms != null && parms.getType() == 5)
				parms = PdfReader.resolve((PdfObject) ((PdfArray) parms).getElements().get(0));
		}
		// PdfName compares by text, so a name parsed from the file matches the constant.
		if (!PdfName.FLATE_DECODE.equals(filter))
			throw new PdfFormatException("Filter nicht unterstuetzt: " + filter);
		byte[] data = inflate(rawBytes);
		// Parms must be a dictionary (type 6); a predictor below 10, or none, returns the inflated
		// data unchanged.
		if (parms == null || parms.getType() != 6)
			return data;
		PdfNumber predictor = (PdfNumber) PdfReader.resolve(((PdfDictionary) parms).get(PdfName.PREDICTOR));
		if (predictor == null || predictor.intValue() < 10)
			return data;
		PdfNumber columns = (PdfNumber) PdfReader.resolve(((PdfDictionary) parms).get(PdfName.COLUMNS));
		return unpredict(data, columns == null ? 1 : columns.intValue());
	}

	static byte[] inflate(byte[] in) throws PdfFormatException {
		Inflater inflater = new Inflater();
		inflater.setInput(in);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		try {
			while (!inflater.finished()) {
				int n = inflater.inflate(buffer);
				// Truncated input produces nothing while needing more, so the loop stops with what
				// was inflated.
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary()))
					break;
				out.write(buffer, 0, n);
			}
		} catch (DataFormatException e) {
			throw new PdfFormatException("Stream kann nicht entpackt werden: " + e.getMessage());
		} finally {
			// Frees the inflater's native memory on every path, including the error path.
			inflater.end();
		}
		return out.toByteArray();
	}

	/**
	 * Undoes the PNG predictors row by row; each row starts with its filter byte. One byte per
	 * pixel, as cross-reference streams have it.
	 */
	static byte[] unpredict(byte[] data, int columns) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Prior starts as zeros, so the first row sees an Up of 0.
		byte[] prior = new byte[columns];
		byte[] row = new byte[columns];
		// Each row is columns + 1 bytes; with 4 columns, rows start at 0, 5 and 10.
		for (int pos = 0; pos < data.length; pos += columns + 1) {
			int filter = data[pos] & 0xff;
			// A short last row decodes only the bytes it has.
			int length = Math.min(columns, data.length - pos - 1);
			System.arraycopy(data, pos + 1, row, 0, length);
			for (int i = 0; i < length; i++) {
				// Left reads row[i - 1], already decoded in this pass.
				int left = i > 0 ? row[i - 1] & 0xff : 0;
				int up = prior[i] & 0xff;
				int upLeft = i > 0 ? prior[i - 1] & 0xff : 0;
				int x = row[i] & 0xff;
				switch (filter) {
				case 1: x += left; break;
				case 2: x += up; break;
				// Average, rounded down: left 10 and up 5 add 7.
				case 3: x += (left + up) / 2; break;
				case 4:
					// Paeth: left 10, up 20, upLeft 15 give p 15, pa 5, pb 5, pc 0, so upLeft is
					// added.
					int p = left + up - upLeft;
					int pa = Math.abs(p - left), pb = Math.abs(p - up), pc = Math.abs(p - upLeft);
					x += (pa <= pb && pa <= pc) ? left : (pb <= pc ? up : upLeft);
					break;
				// Filter 0, or an unknown one, keeps the byte as it is.
				default: break;
				}
				// The cast wraps modulo 256: 200 + 100 stores 44.
				row[i] = (byte) x;
			}
			out.write(row, 0, length);
			// Swapping the arrays makes the decoded row the next prior without a new allocation.
			byte[] swap = prior;
			prior = row;
			row = swap;
		}
		return out.toByteArray();
	}
}
