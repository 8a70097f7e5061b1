package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A frame built from parts, each with its own width, span offset and color,
 * loaded from a resource.
 *
 */
public class SpriteFrame {

	private Sprite2[] parts;

	private int[] partWidths;

	private int[] partOffsets;

	public SpriteFrame() {
	}

	public SpriteFrame(int spriteId, boolean keepEventIndex) {
		boolean version;
		int i;
		int xFromRight = 0;
		int y = 0;
		int colorIndex = 0;
		if (spriteId == -1) {
			this.parts = new Sprite2[1];
			this.parts[0] = new Sprite2(true);
			this.hasVertices = new byte[1];
			this.partWidths = new int[1];
			this.partWidths[0] = 65535;
			this.partOffsets = new int[1];
			this.partColors = new int[1];
			this.partColors[0] = -8355712;
		}
		else {
			if (!keepEventIndex) {
				StringTable.resetEventIndex();
			}
			byte[] handle = GameScreen.getResourceBytes(spriteId);
			version = (handle[0] & 1) == 0;
			xFromRight = (handle[0] & 2) == 0 ? 1 : 0;
			y = handle[1] & 0xFF;
			this.partWidths = new int[y];
			this.partOffsets = new int[y];
			this.parts = new Sprite2[y];
			this.hasVertices = new byte[y];
			this.hasEvents = handle[2] == 1;
			colorIndex = 8;
			if (version) {
				this.anchorX = handle[4];
				this.anchorY = handle[5];
				this.width = (short) (handle[6] & 0xFF);
				this.height = (short) (handle[7] & 0xFF);
			}
			else {
				this.anchorX = (short) ((handle[4] << 8) | (handle[5] & 0xFF));
				this.anchorY = (short) ((handle[6] << 8) | (handle[7] & 0xFF));
				this.width = (short) ((handle[8] << 8) | (handle[9] & 0xFF));
				this.height = (short) ((handle[10] << 8) | (handle[11] & 0xFF));
				colorIndex = 12;
			}
			i = 0;
			while (i < y) {
				this.hasVertices[i] = handle[colorIndex++];
				int partType = this.hasVertices[i] & 0xFF;
				if (partType == 255) {
					this.parts[i] = new Sprite2(false);
				}
				i++;
			}
			int partX = 0;
			i = 0;
			while (i < y) {
				if (xFromRight != 0) {
					this.partWidths[i] = handle[colorIndex++] & 0xFF;
				}
				else {
					this.partWidths[i] = ((handle[colorIndex++] & 0xFF) << 8) | (handle[colorIndex++] & 0xFF);
				}
				this.partOffsets[i] = partX;
				partX += this.partWidths[i];
				i++;
			}
			this.partColors = new int[y];
			i = 0;
			while (i < y) {
				int red = handle[colorIndex++] & 0xFF;
				int green = handle[colorIndex++] & 0xFF;
				int blue = handle[colorIndex++] & 0xFF;
				int a = handle[colorIndex++] & 0xFF;
				this.partColors[i] = (red << 24) | (green << 16) | (blue << 8) | a;
				i++;
			}
			colorIndex++;
			i = 0;
			while (i < y) {
				int frameRef = this.hasVertices[i] & 0xFF;
				if (frameRef == 255) {
					colorIndex = this.parts[i].read(handle, colorIndex, version, keepEventIndex);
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

	private byte[] hasVertices;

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

	public final void paint(Graphics g, int x, int y, int spanStart) {
		int partIndex = -1;
		int i = this.partWidths.length;
		while (--i >= 0) {
			if (spanStart >= this.partOffsets[i]) {
				partIndex = i;
				break;
			}
		}
		Sprite2 part = this.parts[partIndex];
		part.draw(g, x - this.anchorX, y - this.anchorY);
	}

	public final Sprite2 getPart(int partIndex) {
		return this.parts[partIndex];
	}

	public final boolean isPartInline(int partIndex) {
		return (this.hasVertices[partIndex] & 0xFF) == 255;
	}

	public final void dispose() {
		int i = this.parts.length;
		while (--i >= 0) { 
			this.parts[i].clearCache();
		}
		StringTable.updateSpriteUse(this, -1);
	}


}
