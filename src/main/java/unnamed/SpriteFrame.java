/*
 * Builds a frame from a resource byte layout: a header with flags, a part count, an anchor and a
 * size, then a reference byte for each part, part widths, ARGB colors, and finally the inline part
 * data, which SpritePart reads. Part widths are laid end to end into one span, so paint can pick
 * the part that covers a given span position. A reference byte of 255 marks a part stored inline,
 * and any other value reuses the part at that index. dispose clears the cache of every part slot
 * and calls ImageCache.updateSpriteUse with -1 for this frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A frame built from parts, each with its own width, span offset and color,
 * loaded from a resource.
 *
 */
public class SpriteFrame {

	private SpritePart[] parts;

	/**
	 * Width of each part along the span.
	 */
	private int[] partWidths;

	/**
	 * Start of each part along the span, the running sum of the earlier widths.
	 */
	private int[] partOffsets;

	public SpriteFrame() {
	}

	public SpriteFrame(int spriteId, boolean keepEventIndex) {
		boolean compact;
		int i;
		int byteWidths = 0;
		int partCount = 0;
		int offset = 0;
		// An id of -1 builds a placeholder with one opaque gray part spanning 65535 units, without
		// reading any resource.
		if (spriteId == -1) {
			this.parts = new SpritePart[1];
			this.parts[0] = new SpritePart(true);
			this.partRefs = new byte[1];
			this.partWidths = new int[1];
			this.partWidths[0] = 65535;
			this.partOffsets = new int[1];
			this.partColors = new int[1];
			this.partColors[0] = 0xFF808080;
		}
		else {
			// Unless the caller keeps it, the ImageCache event index is reset before this frame's
			// parts are read.
			if (!keepEventIndex) {
				ImageCache.resetEventIndex();
			}
			byte[] data = GameScreen.getResourceBytes(spriteId);
			// Bit 0 clear selects one-byte anchor and size fields, and bit 1 clear selects
			// one-byte widths; otherwise both are two-byte big-endian values.
			compact = (data[0] & 1) == 0;
			byteWidths = (data[0] & 2) == 0 ? 1 : 0;
			partCount = data[1] & 0xFF;
			this.partWidths = new int[partCount];
			this.partOffsets = new int[partCount];
			this.parts = new SpritePart[partCount];
			this.partRefs = new byte[partCount];
			// A third header byte of 1 marks the frame as having events, which isAnimated reports.
			this.hasEvents = data[2] == 1;
			offset = 8;
			if (compact) {
				this.anchorX = data[4];
				this.anchorY = data[5];
				this.width = data[6] & 0xFF;
				this.height = data[7] & 0xFF;
			}
			else {
				// The cast to short keeps the sign of each big-endian pair, so anchors and sizes
				// can be negative.
				this.anchorX = (short) ((data[4] << 8) | (data[5] & 0xFF));
				this.anchorY = (short) ((data[6] << 8) | (data[7] & 0xFF));
				this.width = (short) ((data[8] << 8) | (data[9] & 0xFF));
				this.height = (short) ((data[10] << 8) | (data[11] & 0xFF));
				offset = 12;
			}
			i = 0;
			while (i < partCount) {
				this.partRefs[i] = data[offset++];
				int partType = this.partRefs[i] & 0xFF;
				if (partType == 255) {
					this.parts[i] = new SpritePart(false);
				}
				i++;
			}
			int partX = 0;
			i = 0;
			while (i < partCount) {
				if (byteWidths != 0) {
					this.partWidths[i] = data[offset++] & 0xFF;
				}
				else {
					this.partWidths[i] = ((data[offset++] & 0xFF) << 8) | (data[offset++] & 0xFF);
				}
				// With widths 10, 20 and 5, the offsets become 0, 10 and 30.
				this.partOffsets[i] = partX;
				partX += this.partWidths[i];
				i++;
			}
			this.partColors = new int[partCount];
			i = 0;
			while (i < partCount) {
				int alpha = data[offset++] & 0xFF;
				int red = data[offset++] & 0xFF;
				int green = data[offset++] & 0xFF;
				int blue = data[offset++] & 0xFF;
				// Four bytes per part are packed in alpha, red, green and blue order into one int.
				this.partColors[i] = (alpha << 24) | (red << 16) | (green << 8) | blue;
				i++;
			}
			// One byte between the colors and the part data is skipped unread.
			offset++;
			i = 0;
			while (i < partCount) {
				int frameRef = this.partRefs[i] & 0xFF;
				if (frameRef == 255) {
					// read returns the offset just past the part's data, so inline parts must be
					// read in order.
					offset = this.parts[i].read(data, offset, compact, keepEventIndex);
				}
				else {
					// shares an already loaded part
					this.parts[i] = this.parts[frameRef];
				}
				i++;
			}
		}
	}

	// frame colors
	private int[] partColors;

	/**
	 * One byte per part: 255 for an inline part, or else the index of the part whose data it
	 * shares.
	 */
	private byte[] partRefs;

	// offset subtracted from the draw position
	private int anchorX;

	private int anchorY;

	private int width;

	private int height;

	private boolean hasEvents;

	public final int getAnchorX() {
		return this.anchorX;
	}

	public final int getAnchorY() {
		return this.anchorY;
	}

	public final int getWidth() {
		return this.width;
	}

	public final int getHeight() {
		return this.height;
	}

	public final int getOffsetX() {
		return this.anchorX;
	}

	public final int getOffsetY() {
		return this.anchorY;
	}

	public final int getSpanWidth() {
		return this.width;
	}

	public final int getSpanHeight() {
		return this.height;
	}

	public final int getPartCount() {
		return this.parts.length;
	}

	public final boolean isAnimated() {
		return this.hasEvents;
	}

	public final int getPartColor(int partIndex) {
		return this.partColors[partIndex];
	}

	/**
	 * Offset plus width of the last part; with widths 10, 20 and 5 this is 30 + 5 = 35.
	 */
	public final int getTotalSpan() {
		int last = this.partWidths.length - 1;
		return this.partOffsets[last] + this.partWidths[last];
	}

	public final int getPartOffset(int partIndex) {
		return this.partOffsets[partIndex];
	}

	public final int getPartWidth(int partIndex) {
		return this.partWidths[partIndex];
	}

	/**
	 * Scans the parts from the last one down and draws the first whose offset is at or below
	 * spanStart, so with offsets 0, 10 and 30 a spanStart of 15 draws part 1. The part is drawn
	 * shifted up and left by the anchor.
	 */
	public final void paint(Graphics g, int x, int y, int spanStart) {
		int partIndex = -1;
		int i = this.partWidths.length;
		while (--i >= 0) {
			if (spanStart >= this.partOffsets[i]) {
				partIndex = i;
				break;
			}
		}
		SpritePart part = this.parts[partIndex];
		part.draw(g, x - this.anchorX, y - this.anchorY);
	}

	public final SpritePart getPart(int partIndex) {
		return this.parts[partIndex];
	}

	public final boolean isPartInline(int partIndex) {
		return (this.partRefs[partIndex] & 0xFF) == 255;
	}

	public final void dispose() {
		int i = this.parts.length;
		while (--i >= 0) { 
			this.parts[i].clearCache();
		}
		ImageCache.updateSpriteUse(this, -1);
	}


}
