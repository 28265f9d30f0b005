/*
 * Builds a TrueType subset that holds only the requested glyphs and every component glyph they
 * use. write runs the steps in a fixed order: read the table directory, read the loca format from
 * head and the glyph offsets from loca, expand the glyph set, pack the selected glyph data, encode
 * new loca offsets, then assemble the header, directory and table data. output and outPos are
 * shared state: buildLocaTable points them at locaBytes, and writeTables replaces them with the
 * final buffer that write returns.
 */
package app.pdf.font;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

class TrueTypeSubsetter {
	/**
	 * The tables copied when no cmap is wanted; fullTableNames adds cmap. Any table absent from
	 * the font is skipped.
	 */
	static final String[] basicTableNames = { "cvt ", "fpgm", "glyf", "head",
		"hhea", "hmtx", "loca", "maxp", "prep" };
	static final String[] fullTableNames = { "cmap", "cvt ", "fpgm", "glyf",
		"head", "hhea", "hmtx", "loca", "maxp", "prep" };
	static final int[] entrySelectors = { 0, 0, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 3,
		3, 3, 3, 4, 4, 4, 4, 4 };
	static final int HEAD_LOC_FORMAT_OFFSET = 51;
	static final int ARG_1_AND_2_ARE_WORDS = 1;
	static final int WE_HAVE_A_SCALE = 8;
	static final int MORE_COMPONENTS = 32;
	static final int WE_HAVE_AN_X_AND_Y_SCALE = 64;
	static final int WE_HAVE_A_TWO_BY_TWO = 128;
	/**
	 * Maps each table tag to its checksum, offset and length as read from the directory.
	 */
	protected HashMap tables;
	protected RandomAccessInput  reader;
	protected String fontName;
	protected boolean includeCmap;
	protected boolean shortLoca;
	protected int[] locaOffsets;
	protected HashMap glyphIndexMap;
	protected ArrayList glyphIndices;
	protected int glyfOffset;
	protected int[] newLocaOffsets;
	protected byte[] locaBytes;
	protected byte[] glyfBytes;
	protected int glyfLength;
	protected int locaLength;
	protected byte[] output;
	protected int outPos;
	protected int fontOffset;

	/**
	 * glyphMap is kept, not copied, so glyphs added later also appear in the caller's map; its
	 * keys must be Integer glyph ids.
	 */
	TrueTypeSubsetter(String fontName, RandomAccessInput  reader,
			HashMap glyphMap, int fontOffset,
			boolean includeCmap) {
		this.fontName = fontName;
		this.reader = reader;
		this.glyphIndexMap = glyphMap;
		this.includeCmap = includeCmap;
		this.fontOffset = fontOffset;
		glyphIndices = new ArrayList(glyphMap.keySet());
	}

	byte[] write() throws IOException, app.pdf.core.DocumentException {
		try {
			reader.open();
			readTableDirectory();
			readHeadAndLoca();
			collectGlyphs();
			readGlyfTable();
			buildLocaTable();
			writeTables();
			return output;
		} finally {
			try {
				reader.close();
			} catch (Exception e) {
				// ignore
			}
		}
	}

	protected void writeTables() throws IOException, app.pdf.core.DocumentException {
		// Starts at 2 for glyf and loca, which the sizing loop skips. Both tables exist at this
		// point, because readHeadAndLoca and collectGlyphs throw when either is missing.
		int tableCount = 2;
		String[] tableNames;
		if (includeCmap) {
			tableNames = fullTableNames;
		} else {
			tableNames = basicTableNames;
		}
		long dataLength = 0;
		for (int k = 0; k < tableNames.length; ++k) {
			String tag = tableNames[k];
			if (tag.equals("glyf") || tag.equals("loca"))
				continue;
			int[] table = (int[]) this.tables.get(tag);
			if (table == null)
				continue;
			++tableCount;
			// Each table is padded to a multiple of 4 bytes; for example, length 13 takes 16.
			long outLen = (table[2] + 3L) & ~3L;
			dataLength += outLen;
		}
		dataLength += (long) locaBytes.length + glyfBytes.length;
		int headerSize = 12 + 16 * tableCount;
		// The total is checked as a long so an oversized font is rejected before the int array
		// size overflows.
		if (headerSize + dataLength > Integer.MAX_VALUE) {
			throw new app.pdf.core.DocumentException("Tabellen zu gross in " + fontName);
		}
		output = new byte[(int) (headerSize + dataLength)];
		outPos = 0;
		writeInt(0x00010000); // sfnt version
		writeShort(tableCount);

		int searchRange, entrySelector;
		// For example, 10 tables give selector 3, searchRange 128 and a range shift of 160 - 128 =
		// 32.
		entrySelector = entrySelectors[tableCount];
		searchRange = 16 * (1 << entrySelector);
		writeShort(searchRange);
		writeShort(entrySelector);
		writeShort(16 * tableCount - searchRange);

		int offset = headerSize;
		for (int k = 0; k < tableNames.length; ++k) {
			String tag = tableNames[k];
			int[] table = (int[]) this.tables.get(tag);
			if (table == null)
				continue;
			writeTableName(tag);
			int checkSum, length;
			// glyf and loca report their unpadded rebuilt lengths and a checksum over the rebuilt
			// bytes; every other table keeps its source checksum and length.
			if (tag.equals("glyf")) {
				checkSum = tableChecksum(glyfBytes);
				length = glyfLength;
			} else if (tag.equals("loca")) {
				checkSum = tableChecksum(locaBytes);
				length = locaLength;
			} else {
				checkSum = table[0];
				length = table[2];
			}
			writeInt(checkSum);
			writeInt(offset);
			writeInt(length);
			// Offsets advance by padded lengths, so they match the data copied in the next loop in
			// the same tag order.
			offset += (length + 3) & ~3;
		}

		for (int k = 0; k < tableNames.length; ++k) {
			String tag = tableNames[k];
			int[] table = (int[]) this.tables.get(tag);
			if (table == null)
				continue;
			if (tag.equals("glyf")) {
				System.arraycopy(glyfBytes, 0, output, this.outPos, glyfBytes.length);
				this.outPos += glyfBytes.length;
				glyfBytes = null;
			} else if (tag.equals("loca")) {
				System.arraycopy(locaBytes, 0, output, this.outPos, locaBytes.length);
				this.outPos += locaBytes.length;
				locaBytes = null;
			} else {
				reader.seek(table[1]);
				reader.readFully(output, this.outPos, table[2]);
				this.outPos += (table[2] + 3) & ~3;
			}
		}
	}


	protected void readTableDirectory() throws IOException, app.pdf.core.DocumentException {
		tables = new HashMap();
		reader.seek(fontOffset);
		int ver = reader.readInt();
		if (ver != 0x00010000) {
			throw new app.pdf.core.DocumentException(fontName + " ist keine true type Datei."
					);
		}
		int numTables = reader.readUnsignedShort();
		// Skips the source header's search fields, which are recomputed on output.
		reader.skipBytes(6);
		for (int k = 0; k < numTables; ++k) {
			String tag = readString(4);
			int[] table = { reader.readInt(), reader.readInt(), reader.readInt() };
			if (table[1] < 0 || table[2] < 0) {
				throw new app.pdf.core.DocumentException("Ungueltige Tabelle '" + tag + "' in " + fontName);
			}
			tables.put(tag, table);
		}
	}

	protected void readHeadAndLoca() throws IOException, app.pdf.core.DocumentException {
		int[] table = (int[]) tables.get("head");
		if (table == null) {
			throw new app.pdf.core.DocumentException("'head' nicht vorhanden in " + fontName);
		}
		// A zero format value selects the short loca layout, where each offset is stored halved.
		reader.seek(table[1] + HEAD_LOC_FORMAT_OFFSET);
		shortLoca = (reader.readUnsignedShort() == 0);

		table = (int[]) tables.get("loca");
		if (table == null) {
			throw new app.pdf.core.DocumentException("'loca' nicht vorhanden in " + fontName);
		}
		reader.seek(table[1]);
		int locaSize, k;
		// glyph ids are 16 bit, so at most 0x10001 loca entries are used
		if (shortLoca) {
			locaSize = Math.min(table[2] / 2, 0x10001);
			locaOffsets = new int[locaSize];
			for (k = 0; k < locaSize; ++k) {
				// Short entries are doubled back to byte offsets; for example, a stored 25 gives
				// 50.
				locaOffsets[k] = reader.readUnsignedShort() * 2;
			}
		} else {
			locaSize = Math.min(table[2] / 4, 0x10001);
			locaOffsets = new int[locaSize];
			for (k = 0; k < locaSize; ++k) {
				locaOffsets[k] = reader.readInt();
			}
		}
	}

	protected void readGlyfTable() throws IOException {
		// Must run after collectGlyphs, which sets glyfOffset and completes glyphIndices.
		newLocaOffsets = new int[locaOffsets.length];
		int[] listGlyphs = new int[glyphIndices.size()];
		int listGlyphsCount = 0;
		for (int k = 0; k < listGlyphs.length; ++k) {
			int glyph = ((Integer) glyphIndices.get(k)).intValue();
			// Glyph ids outside loca are dropped, and the rest are sorted so that one ascending
			// sweep over loca can match them.
			if (isGlyphInLoca(glyph)) {
				listGlyphs[listGlyphsCount++] = glyph;
			}
		}
		Arrays.sort(listGlyphs, 0, listGlyphsCount);

		int glyfTableLength = ((int[]) tables.get("glyf"))[2];
		long glyfSizeTotal = 0;
		for (int k = 0; k < listGlyphsCount; ++k) {
			int glyph = listGlyphs[k];
			long start = locaOffsets[glyph];
			long end = locaOffsets[glyph + 1];
			// Each range must lie inside the glyf table before any bytes are allocated.
			if (start < 0 || end < start || end > glyfTableLength) {
				throw new IOException("Ungueltige Glyphendaten in " + fontName);
			}
			glyfSizeTotal += end - start;
		}
		if (glyfSizeTotal > Integer.MAX_VALUE - 3) {
			throw new IOException("Glyphendaten zu gross in " + fontName);
		}
		int glyfSize = (int) glyfSizeTotal;
		glyfLength = glyfSize;
		glyfBytes = new byte[(glyfSize + 3) & ~3];
		int glyfPtr = 0;
		int listGlyphsPtr = 0;
		// Every loca slot gets the current write position, so unselected glyphs become empty. For
		// example, source offsets 0,10,20,20,50 with glyphs 0 and 3 give 0,10,10,10,40.
		for (int i = 0; i < newLocaOffsets.length; ++i) {
			newLocaOffsets[i] = glyfPtr;
			if (listGlyphsPtr >= listGlyphsCount
					|| listGlyphs[listGlyphsPtr] != i) {
				continue;
			}
			++listGlyphsPtr;
			newLocaOffsets[i] = glyfPtr;
			int start = locaOffsets[i];
			int len = locaOffsets[i + 1] - start;
			if (len > 0) {
				reader.seek(glyfOffset + start);
				reader.readFully(glyfBytes, glyfPtr, len);
				glyfPtr += len;
			}
		}
	}

	protected void buildLocaTable() {
		if (shortLoca) {
			locaLength = newLocaOffsets.length * 2;
		} else {
			locaLength = newLocaOffsets.length * 4;
		}
		locaBytes = new byte[(locaLength + 3) & ~3];
		// Points the shared writer at locaBytes so that writeShort and writeInt fill it;
		// writeTables later replaces output.
		output = locaBytes;
		outPos = 0;
		for (int k = 0; k < newLocaOffsets.length; ++k) {
			if (shortLoca) {
				writeShort(newLocaOffsets[k] / 2);
			} else {
				writeInt(newLocaOffsets[k]);
			}
		}
	}

	protected void collectGlyphs() throws IOException, app.pdf.core.DocumentException {
		int[] table = (int[]) tables.get("glyf");
		if (table == null) {
			throw new app.pdf.core.DocumentException("'glyf' nicht vorhanden in " + fontName);
		}
		// Glyph 0 is added when missing, so the subset always keeps it.
		Integer zero = new Integer(0);
		if (!glyphIndexMap.containsKey(zero)) {
			glyphIndexMap.put(zero, null);
			glyphIndices.add(zero);
		}
		glyfOffset = table[1];
		// size is reread on each pass, so components appended by addCompositeGlyphs are expanded
		// in turn and nested composites are followed to any depth.
		for (int k = 0; k < glyphIndices.size(); ++k) {
			int glyph = ((Integer) glyphIndices.get(k)).intValue();
			addCompositeGlyphs(glyph);
		}
	}

	private boolean isGlyphInLoca(int glyph) {
		return glyph >= 0 && glyph < locaOffsets.length - 1;
	}

	protected void addCompositeGlyphs(int glyph) throws IOException {
		if (!isGlyphInLoca(glyph)) {
			return;
		}
		int start = locaOffsets[glyph];
		// Equal offsets mean an empty glyph, which has no components.
		if (start == locaOffsets[glyph + 1]) {
			return;
		}
		reader.seek(glyfOffset + start);
		// A non-negative contour count marks a simple glyph; only negative counts are composites.
		if (reader.readShort() >= 0) {
			return;
		}
		reader.skipBytes(8); // skip the bounding box
		while (true) {
			int flags = reader.readUnsignedShort();
			glyph = reader.readUnsignedShort();
			Integer glyphInteger = new Integer(glyph);
			if (!glyphIndexMap.containsKey(glyphInteger)) {
				glyphIndexMap.put(glyphInteger, null);
				glyphIndices.add(glyphInteger);
			}
			// The component list ends at the first entry that lacks the more-components flag.
			if ((flags & MORE_COMPONENTS) == 0) {
				return;
			}
			int skip;
			// Skips the arguments and transform according to the flags: word arguments with one
			// scale skip 4 + 2 = 6 bytes, and byte arguments with a two-by-two matrix skip 2 + 8 =
			// 10.
			if ((flags & ARG_1_AND_2_ARE_WORDS) != 0) {
				skip = 4;
			} else {
				skip = 2;
			}
			if ((flags & WE_HAVE_A_SCALE) != 0) {
				skip += 2;
			} else if ((flags & WE_HAVE_AN_X_AND_Y_SCALE) != 0) {
				skip += 4;
			}
			if ((flags & WE_HAVE_A_TWO_BY_TWO) != 0) {
				skip += 8;
			}
			reader.skipBytes(skip);
		}
	}


	protected String readString(int length) throws IOException {
		byte[] buf = new byte[length];
		reader.readFully(buf);
		try {
			return new String(buf, "Cp1252");
		} catch (Exception e) {
			throw new app.pdf.core.WrappedIOException(e);
		}
	}

	protected void writeShort(int n) {
		output[outPos++] = (byte) (n >> 8);
		output[outPos++] = (byte) (n);
	}
	protected void writeInt(int n) {
		output[outPos++] = (byte) (n >> 24);
		output[outPos++] = (byte) (n >> 16);
		output[outPos++] = (byte) (n >> 8);
		output[outPos++] = (byte) (n);
	}

	protected void writeTableName(String tableName) {
		byte[] b = EncodingUtil.getBytes(tableName, "Cp1252");
		System.arraycopy(b, 0, output, outPos, b.length);
		outPos += b.length;
	}


	/**
	 * Sums complete 4-byte big-endian words with int wraparound, done per byte column and then
	 * recombined. Trailing bytes past a multiple of 4 are ignored, and the padded glyf and loca
	 * arrays never have any.
	 */
	protected int tableChecksum(byte[] b) {
		int len = b.length / 4;
		int v3 = 0, v2 = 0, v1 = 0, v0 = 0;
		int p = 0;
		for (int i = 0; i < len; ++i) {
			v0 += b[p++] & 0xff;
			v1 += b[p++] & 0xff;
			v2 += b[p++] & 0xff;
			v3 += b[p++] & 0xff;
		}
		return v3 + (v2 << 8) + (v1 << 16) + (v0 << 24);
	}
}
