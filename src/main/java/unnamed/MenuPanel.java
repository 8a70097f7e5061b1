/*
 * Drives a scrollable menu panel that can show a title, plain entries, sliders and multi-value
 * choice entries, in either a row layout (0) with one text line per fixed-height row or a
 * paragraph layout (1) where text is wrapped and scrolled line by line. A caller runs init, fills
 * slots with the setItem family, then calls setPosition or resize so that layout can measure text,
 * build cellBounds, size the view and decide whether to reserve room for the scroll arrows. Each
 * frame, update advances animations and smooth scrolling and hands back at most one pending
 * result, which handleKey stores in resultBuffer; paint draws using the geometry that layout left
 * behind. The fonts and arrow sprites are static and shared by every panel, so setFonts must run
 * before init and setArrows before reset, update or paint.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuPanel implements Component {
    private static Sprite upArrow;
    private static Sprite downArrow;
    private static int upArrowSize;
    private static int downArrowSize;
    /**
     * Shared by every panel: 0 means no continuous scroll, 2 scrolls up (scrollOffset decreases)
     * and 1 scrolls down; only layout 1 sets it from keys, and update moves the offset while it is
     * nonzero.
     */
    public static int scrollMode;
    private int scrollOffset;
    /**
     * Time carried between update calls that has not yet added up to a whole pixel of continuous
     * scrolling.
     */
    private int scrollFraction;
    public int contentHeight;
    private int centerX;
    private int upArrowY;
    private int downArrowY;
    /**
     * Handshake between a scroll key press and its release: the press sets 0, update sets 1 once
     * it has scrolled, and a release seen before that sets 2 so that update stops after one step,
     * which makes a short tap still scroll.
     */
    private int scrollPending;
    /**
     * These three fields are scratch registers for updateMarquee; callers load them from the title
     * or selected-item marquee state and copy the results back afterwards.
     */
    private int marqueeOffset;
    private int marqueeDirection;
    private int marqueeTimer;
    private static TextStyle normalFont;
    private static TextStyle selectedFontStatic;
    private static TextStyle defaultFontStatic;
    private TextStyle titleFont;
    private int titleFontHeight;
    private TextStyle selectedFont;
    private int selectedFontHeight;
    private TextStyle itemFont;
    private int itemFontHeight;
    private TextStyle altFont;
    private int altFontHeight;
    private static TextStyle measureFont;
    /**
     * Last value passed to setStyle, returned unchanged by getStyle even when it matched none of
     * the cases.
     */
    private int style;
    private boolean boxed;
    private boolean bordered;
    private boolean screenWideTitle;
    private boolean titleOutsideBox;
    private int highlightColor;
    private boolean reserveArrows;
    private int paddingX;
    private int paddingY;
    private int screenWidth;
    private int screenHeight;
    private int bottomMargin;
    private int layout;
    private int anchorX;
    private int anchorY;
    private int panelWidth;
    private int panelHeight;
    private int itemCount;
    private boolean hasResult;
    /**
     * Pending result: slot 0 holds the action (1 activates an item, 0 passes a key on) and slot 1
     * holds the item's target or the key code; update returns this same array instance once.
     */
    private final int[] resultBuffer = new int[2];
    /**
     * Two key codes set by setKeyCode: for key kind 3 in layout 0, slot 0 activates the selected
     * item and slot 1 reports action 0; both also get on-screen labels in resetKeys.
     */
    private final int[] keyCodes = new int[2];
    private boolean hasTitle;
    private int titleAlign;
    private int titleScrollX;
    private int titleScrollDir;
    private int titleScrollTimer;
    private String titleText;
    private String[] titleLines;
    private Image titleImage;
    private Sprite titleSprite;
    private int titleOffset;
    private int titleHeight;
    private int titleTextWidth;
    private int titleImageWidth;
    private int contentX;
    private int contentY;
    private int contentWidth;
    public int viewHeight;
    private int flags;
    private int[] itemKinds;
    // Four entries per item: x, y, width, height.
    private int[] cellBounds;
    /**
     * Layout 1 only: how many wrapped text lines sit beside each item's icon and are therefore
     * shifted right by the icon width.
     */
    private int[] iconLines;
    private int[] itemTextWidth;
    private int[] itemIconWidth;
    private Image[][] itemImages;
    private Sprite[] itemSprites;
    private String[] itemTexts;
    private String[][] itemLines;
    private int selectedIndex;
    /**
     * A value of 1 blocks activating and changing the item and hides the slot 0 label;
     * paintItemImage draws any nonzero value with image state 2.
     */
    private int[] itemDisabled;
    /**
     * Per-item value reported in resultBuffer[1] when the item is activated.
     */
    private int[] itemTargets;
    private int pageItems;
    private int rowHeight;
    private int selScrollX;
    private int selScrollDir;
    private int selScrollTimer;
    private int[] labelWidth;
    private int[] valueCellWidth;
    /**
     * Current value of each slider (kind 4) or choice (kind 5) item, kept in the range 0 to
     * valueCounts-1 by handleKey.
     */
    private int[] itemValues;
    /**
     * Number of values each slider or choice item can take; for a slider this is maxValue + 1, so
     * value 0 means empty.
     */
    private int[] valueCounts;
    private String[][] valueLabels;
    private Image[][] valueImages;
    private Sprite[] valueSprites;
    private int tickCount;
    /**
     * When set, paint hides the down arrow if the slot right after the selection is empty.
     */
    private boolean dirtyFlag;
    public int[] lastKeys = { -1, -1 };
    
    /**
     * Stores the three fonts that init passes to applyFonts; they become the title, selected and
     * item fonts of every panel initialised afterwards.
     */
    public static void setFonts(final TextStyle normalFont, final TextStyle selectedFont, final TextStyle defaultFont) {
        MenuPanel.normalFont = normalFont;
        MenuPanel.selectedFontStatic = selectedFont;
        MenuPanel.defaultFontStatic = defaultFont;
    }
    
    /**
     * The arrows must be non-null; each is left on its last sequence afterwards, and reset puts
     * both back on sequence 0.
     */
    public static void setArrows(final Sprite upArrow, final Sprite downArrow) {
        MenuPanel.upArrow = upArrow;
        MenuPanel.downArrow = downArrow;
        MenuPanel.upArrowSize = 0;
        // Every sequence is selected in turn so that the reserved arrow band (height plus 2
        // pixels) fits the tallest frame of any animation.
        for (int i = 0; i < upArrow.getSequenceCount(); ++i) {
            upArrow.setSequence(i, -1, true);
            MenuPanel.upArrowSize = Math.max(MenuPanel.upArrowSize, upArrow.getHeight() + 2);
        }
        MenuPanel.downArrowSize = 0;
        for (int j = 0; j < downArrow.getSequenceCount(); ++j) {
            downArrow.setSequence(j, -1, true);
            MenuPanel.downArrowSize = Math.max(MenuPanel.downArrowSize, downArrow.getHeight() + 2);
        }
    }
    
    /**
     * Must run before any item is set: it reallocates the per-item arrays at itemCount length, so
     * slot indexes passed later must lie below that count.
     */
    public final void init(final int layout, final int itemCount, final int flags) {
        this.layout = layout;
        this.selectedIndex = -1;
        this.scrollOffset = 0;
        // scrollMode is static, so initialising one panel also stops a continuous scroll started
        // on another.
        MenuPanel.scrollMode = 0;
        this.flags = flags;
        this.scrollFraction = 0;
        // The flags value doubles as the starting title alignment until setTitle or setTitleSprite
        // replaces it; bit 0 centres the title in layout.
        this.titleAlign = flags;
        this.itemKinds = new int[itemCount];
        for (int i = 0; i < itemCount; ++i) {
            // -1 marks an empty slot: it is never selectable, and setItem uses it to tell whether
            // the slot must be cleared first.
            this.itemKinds[i] = -1;
        }
        this.itemTexts = new String[itemCount];
        this.itemLines = new String[itemCount][];
        this.itemTargets = new int[itemCount];
        this.itemDisabled = new int[itemCount];
        this.itemImages = new Image[itemCount][];
        this.itemSprites = new Sprite[itemCount];
        this.itemCount = itemCount;
        this.titleScrollDir = 1;
        this.hasTitle = false;
        this.selScrollDir = 1;
        this.keyCodes[0] = -1;
        this.keyCodes[1] = -1;
        this.applyFonts(MenuPanel.normalFont, MenuPanel.selectedFontStatic, MenuPanel.defaultFontStatic);
        // Style 2 is the default: no box, a title spanning the screen, no border and arrow space
        // reserved.
        this.setStyle(2);
        this.screenWidth = GameScreen.getScreenWidth();
        this.screenHeight = GameScreen.getScreenHeight();
        // The header height is kept as a bottom margin, and layout never lets the view extend past
        // the screen height minus this value.
        this.bottomMargin = GameScreen.getHeaderHeight();
    }
    
    /**
     * slot must be 0 or 1; the code is not remapped, and handleKey compares raw key values against
     * it.
     */
    public final void setKeyCode(final int keyCode, final int slot) {
        this.keyCodes[slot] = keyCode;
    }
    
    /**
     * Values other than 1 to 5 keep the previous flags but still recompute padding and record the
     * style.
     */
    public final void setStyle(final int style) {
        switch (style) {
            case 1: {
                this.boxed = true;
                this.screenWideTitle = false;
                this.titleOutsideBox = false;
                this.highlightColor = 9486550;
                this.bordered = false;
                this.reserveArrows = true;
                break;
            }
            case 2: {
                this.boxed = false;
                this.screenWideTitle = true;
                this.titleOutsideBox = false;
                this.highlightColor = 16776960;
                this.bordered = false;
                this.reserveArrows = true;
                break;
            }
            case 3: {
                this.boxed = true;
                this.screenWideTitle = false;
                this.titleOutsideBox = true;
                this.highlightColor = 16776960;
                this.bordered = false;
                this.reserveArrows = true;
                break;
            }
            case 4: {
                this.boxed = true;
                this.screenWideTitle = true;
                this.titleOutsideBox = true;
                this.highlightColor = 16776960;
                this.bordered = true;
                this.reserveArrows = false;
                break;
            }
            case 5: {
                this.boxed = true;
                this.screenWideTitle = false;
                this.titleOutsideBox = true;
                this.highlightColor = 16776960;
                this.bordered = true;
                this.reserveArrows = false;
                break;
            }
        }
        // A bordered panel also loses 8 pixels of width and height in layout and is drawn 4 pixels
        // in from its position, so one pixel of padding is added on top of that frame.
        if (this.bordered) {
            this.paddingX = 1;
            this.paddingY = 1;
        } else {
            this.paddingX = 0;
            this.paddingY = 0;
        }
        this.style = style;
    }
    
    public final int getStyle() {
        return this.style;
    }
    
    /**
     * A title exists when either text or image is given; the text is turned into titleLines by the
     * next layout call.
     */
    public final void setTitle(final String titleText, final Image titleImage, final int titleAlign) {
        this.hasTitle = (titleText != null || titleImage != null);
        this.titleText = titleText;
        this.titleImage = titleImage;
        this.titleAlign = titleAlign;
    }
    
    public final void setTitleSprite(final String titleText, final Sprite titleSprite, final int titleAlign) {
        // The image is cleared here, so a sprite title never also draws an image; a non-null
        // sprite alone still makes hasTitle true.
        this.setTitle(titleText, null, titleAlign);
        this.hasTitle |= (titleSprite != null);
        this.titleSprite = titleSprite;
    }
    
    /**
     * Replacing an occupied slot first runs clearItem, which releases its sprites and may move the
     * selection away from it before the new content is stored.
     */
    public final void setItem(final int index, final int kind, final String text, final Image[] images, final int target) {
        if (this.itemKinds[index] != -1) {
            this.clearItem(index);
        }
        this.itemKinds[index] = kind;
        this.itemTargets[index] = target;
        this.itemImages[index] = images;
        this.itemTexts[index] = text;
    }
    
    public final void setItemSprite(final int index, final int kind, final String text, final Sprite sprite, final int target) {
        this.setItem(index, kind, text, null, target);
        this.itemSprites[index] = sprite;
    }
    
    /**
     * Builds a choice item (kind 5) whose value count is the larger of the label and image counts;
     * for example 3 labels and 4 images give 4 values. The value restarts at 0, and the shared
     * arrays are allocated on first use.
     */
    public final void setItemValues(final int index, final String text, final Image[] images, final String[] valueLabels, final Image[] valueImages, final int target) {
        this.setItem(index, 5, text, images, target);
        if (this.itemValues == null) {
            this.itemValues = new int[this.itemCount];
            this.valueCounts = new int[this.itemCount];
        }
        this.itemValues[index] = 0;
        this.valueCounts[index] = 0;
        if (valueLabels != null) {
            this.valueCounts[index] = valueLabels.length;
        }
        if (this.valueLabels == null) {
            this.valueLabels = new String[this.itemCount][];
        }
        this.valueLabels[index] = valueLabels;
        this.valueCounts[index] = Math.max(this.valueCounts[index], (valueImages != null) ? valueImages.length : 0);
        if (this.valueImages == null) {
            this.valueImages = new Image[this.itemCount][];
        }
        this.valueImages[index] = valueImages;
        if (this.valueSprites == null) {
            this.valueSprites = new Sprite[this.itemCount];
        }
    }
    
    public final void setItemValueSprites(final int index, final String text, final Sprite sprite, final String[] valueLabels, final Sprite valueSprite, final int target) {
        this.setItemValues(index, text, null, valueLabels, null, target);
        // A value sprite can raise the count to its number of sequences, since paintItem uses the
        // value as the sequence index: 2 labels and a 3-sequence sprite give 3 values.
        this.valueCounts[index] = Math.max(this.valueCounts[index], (valueSprite != null) ? valueSprite.getSequenceCount() : 0);
        this.itemSprites[index] = sprite;
        this.valueSprites[index] = valueSprite;
    }
    
    /**
     * Builds a slider item (kind 4) with values 0 to maxValue; maxValue 5 stores a count of 6 and
     * paints 5 bars.
     */
    public final void setItemSlider(final int index, final String text, final Image[] images, final int value, final int maxValue, final int target) {
        this.setItem(index, 4, text, images, target);
        if (this.itemValues == null) {
            this.itemValues = new int[this.itemCount];
            this.valueCounts = new int[this.itemCount];
        }
        this.itemValues[index] = value;
        this.valueCounts[index] = maxValue + 1;
    }
    
    public final void setItemSliderSprite(final int index, final String text, final Sprite sprite, final int value, final int maxValue, final int target) {
        this.setItemSlider(index, text, null, value, maxValue, target);
        this.itemSprites[index] = sprite;
    }
    
    /**
     * Clearing the selected slot moves the selection to the next selectable item; if that search
     * wrapped to a lower index, the nearest selectable item before the slot is taken instead.
     */
    private void clearItem(final int index) {
        if (this.itemKinds[index] != -1 && this.selectedIndex == index) {
            this.selectedIndex = this.nextSelectable(index);
            if (this.selectedIndex < index) {
                this.selectedIndex = this.prevSelectable(index);
            }
        }
        if (this.itemImages != null) {
            this.itemImages[index] = null;
        }
        if (this.valueImages != null) {
            this.valueImages[index] = null;
        }
        if (this.itemSprites != null && this.itemSprites[index] != null) {
            // Sprites are released here but images are only dropped, so sprites passed to the
            // setItem methods belong to the panel from then on.
            this.itemSprites[index].release();
            this.itemSprites[index] = null;
        }
        if (this.valueSprites != null && this.valueSprites[index] != null) {
            this.valueSprites[index].release();
            this.valueSprites[index] = null;
        }
        this.itemTexts[index] = null;
        this.itemLines[index] = null;
        this.itemKinds[index] = -1;
        if (this.valueLabels != null) {
            this.valueLabels[index] = null;
        }
    }
    
    /**
     * A null argument keeps the font that is already set. altFont takes the third font; when the
     * second and third arguments differ, itemFont is then replaced by the title font. Row layout
     * draws the selected row with itemFont and every other row with altFont.
     */
    public final void applyFonts(final TextStyle titleFont, final TextStyle selectedFont, final TextStyle itemFont) {
        if (titleFont != null) {
            this.titleFont = titleFont;
            this.titleFontHeight = titleFont.getTextHeight();
        }
        if (selectedFont != null) {
            this.selectedFont = selectedFont;
            this.selectedFontHeight = selectedFont.getTextHeight();
        }
        if (itemFont != null) {
            this.itemFont = itemFont;
            this.itemFontHeight = this.itemFont.getTextHeight();
        }
        this.altFont = this.itemFont;
        this.altFontHeight = this.itemFontHeight;
        if (selectedFont != itemFont) {
            this.itemFont = this.titleFont;
            this.itemFontHeight = this.titleFontHeight;
        }
    }
    
    /**
     * Runs a measuring layout with unlimited height, then shrinks the panel by the slack between
     * the content width and the widest cell: panel 200, content 200, widest cell 150 gives 150.
     * The title width counts only when the title lies within the panel.
     */
    public final int getPreferredWidth(final int maxWidth) {
        this.layout(maxWidth, Integer.MAX_VALUE, true);
        int titleWidth = 0;
        if (!this.screenWideTitle) {
            titleWidth = Math.max(0, this.titleTextWidth + this.titleImageWidth);
        }
        int maxCellWidth = 0;
        for (int i = 0; i < this.itemCount; ++i) {
            maxCellWidth = Math.max(maxCellWidth, this.cellBounds[(i << 2) + 2]);
        }
        final int preferredWidth = Math.max(titleWidth, this.panelWidth - (this.contentWidth - maxCellWidth));
        // The 8 pixels add back the border that layout subtracts.
        return this.bordered ? (preferredWidth + 8) : preferredWidth;
    }
    
    /**
     * Measures with the given limits, then rounds the visible content down to whole rows or lines
     * and removes the unused view height from the panel height.
     */
    public final int getPreferredHeight(final int width, final int maxHeight) {
        this.layout(width, maxHeight, true);
        int height = Math.min(this.viewHeight, this.contentHeight);
        if (this.layout == 1) {
            final int lineHeight = this.selectedFontHeight + 5;
            // With rows of 30, a view of 200 and content of 170, height becomes 150, so the result
            // is panelHeight minus 50.
            height = height / lineHeight * lineHeight;
        }
        else if (this.layout == 0) {
            height = height / this.rowHeight * this.rowHeight;
        }
        final int preferredHeight = this.panelHeight - (this.viewHeight - height);
        return this.bordered ? (preferredHeight + 8) : preferredHeight;
    }
    
    public final void resize(final int width, final int height) {
        this.layout(width, height, false);
    }
    
    /**
     * Recomputes all geometry. With measureOnly set it only measures: item and title texts are
     * kept, value items keep their natural width, arrow space is reserved only on overflow, and
     * the selection and scroll position are left alone.
     */
    private void layout(int width, int height, final boolean measureOnly) {
        if (this.bordered) {
            width -= 8;
            height -= 8;
        }
        this.panelWidth = width;
        this.panelHeight = height;
        this.contentX = this.paddingX;
        int contentWidth = width - (this.paddingX << 1);
        if (this.layout == 0 && TempleGame.mFrame != null) {
            // When row frame sprites exist, row layout takes its content width from the second
            // frame sprite (minus 8) and centres that column in the panel.
            contentWidth = TempleGame.mFrame[1].getWidth() - 8;
            this.contentX = width - contentWidth >> 1;
        }
        this.contentWidth = contentWidth;
        if (this.hasTitle) {
            int imageWidth = 0;
            int imageHeight = 0;
            if (this.titleImage != null) {
                imageWidth = this.titleImage.getWidth() + 10;
                imageHeight = this.titleImage.getHeight();
            }
            if (this.titleSprite != null) {
                imageWidth = this.titleSprite.getWidth() + 10;
                imageHeight = this.titleSprite.getHeight();
            }
            this.titleImageWidth = imageWidth;
            // The title band is 10 pixels taller than the taller of its font and image, and at
            // least 10 pixels taller than the top logo when one exists.
            this.titleHeight = Math.max(this.titleFontHeight, imageHeight) + 10;
            if (TempleGame.mTopLogo != null) {
                this.titleHeight = Math.max(this.titleHeight, TempleGame.mTopLogo.getHeight() + 10);
            }
            int titleWidth = imageWidth;
            final int titleAreaWidth = this.screenWideTitle ? this.screenWidth : this.panelWidth;
            if (this.titleText != null) {
                // Title text becomes a single line; after a real layout titleText is nulled, so
                // later layout calls measure the stored titleLines instead.
                this.titleLines = new String[] { this.titleText };
            }
            int textWidth = 0;
            boolean hasTitleText = false;
            if (this.titleLines != null) {
                for (int i = 0; i < this.titleLines.length; ++i) {
                    final String line = this.titleLines[i];
                    textWidth = Math.max(textWidth, this.titleFont.getStringWidth(line));
                }
                hasTitleText = true;
                if (!measureOnly) {
                    this.titleText = null;
                }
            }
            if (hasTitleText) {
                // Text width is capped to the space left beside the image inside the title area
                // and then padded by 10: an area of 240, an image 40 wide and text 300 wide give
                // min(300, 190) + 10 = 200.
                this.titleTextWidth = Math.min(textWidth, titleAreaWidth - titleWidth - 10) + 10;
                titleWidth += this.titleTextWidth;
            }
            else {
                this.titleTextWidth = 0;
            }
            this.titleOffset = 0;
            if ((this.titleAlign & 0x1) != 0x0) {
                // Bit 0 of titleAlign centres the image and text together in the title area.
                this.titleOffset = titleAreaWidth - titleWidth >> 1;
            }
        }
        else {
            this.titleHeight = 0;
        }
        int contentTop;
        if (this.hasTitle) {
            contentTop = this.titleHeight;
            if (this.screenWideTitle) {
                // Extra padding goes under the title only when the title spans the screen; a title
                // inside the panel already counts as the panel's top.
                contentTop += this.paddingY;
            }
        }
        else {
            contentTop = this.paddingY;
        }
        this.contentY = contentTop;
        final int screenBottom = this.screenHeight - this.bottomMargin;
        final int panelBottom;
        // Plain view height stops at whichever comes first, the panel's bottom padding or the
        // screen bottom above the margin; the panel bottom uses anchorY as last stored by
        // setPosition.
        final int plainViewHeight = Math.min((panelBottom = this.anchorY + this.panelHeight) - this.contentY - this.paddingY, screenBottom - this.contentY);
        // The arrow view height also gives up both arrow bands, the down band above the lower
        // limit and the up band below the content top.
        final int arrowViewHeight = Math.min(panelBottom - this.paddingY - MenuPanel.downArrowSize, screenBottom) - this.contentY - MenuPanel.upArrowSize;
        int maxIconWidth = 0;
        int maxItemHeight = 0;
        boolean hasValues = false;
        // Row layout first scans every item so that all rows share one icon column width and one
        // row height covering every image, sprite frame and value graphic, each padded by 10.
        if (this.layout == 0) {
            for (int j = 0; j < this.itemCount; ++j) {
                final Image[] images;
                if ((images = this.itemImages[j]) != null) {
                    for (int k = 0; k < images.length; ++k) {
                        if (images[k] != null) {
                            maxIconWidth = Math.max(maxIconWidth, images[k].getWidth() + 10);
                            maxItemHeight = Math.max(maxItemHeight, images[k].getHeight() + 10);
                        }
                    }
                }
                final Sprite sprite;
                if ((sprite = this.itemSprites[j]) != null) {
                    for (int l = 0; l < sprite.getSequenceCount(); ++l) {
                        // Each sprite sequence is selected in turn because getWidth and getHeight
                        // report the current sequence's frame.
                        sprite.setSequence(l, -1, true);
                        maxIconWidth = Math.max(maxIconWidth, sprite.getWidth() + 10);
                        maxItemHeight = Math.max(maxItemHeight, sprite.getHeight() + 10);
                    }
                }
                hasValues |= (this.itemKinds[j] == 4 || this.itemKinds[j] == 5);
                if (this.itemKinds[j] == 5) {
                    final Image[] valueImages;
                    if ((valueImages = this.valueImages[j]) != null) {
                        for (int k = 0; k < valueImages.length; ++k) {
                            if (valueImages[k] != null) {
                                maxItemHeight = Math.max(maxItemHeight, valueImages[k].getHeight() + 10);
                            }
                        }
                    }
                    final Sprite valueSprite;
                    if ((valueSprite = this.valueSprites[j]) != null) {
                        for (int k = 0; k < valueSprite.getSequenceCount(); ++k) {
                            valueSprite.setSequence(k, -1, true);
                            maxItemHeight = Math.max(maxItemHeight, valueSprite.getHeight() + 10);
                        }
                    }
                }
            }
        }
        // Geometry arrays are rebuilt on every call, so cellBounds always matches the current item
        // count.
        this.cellBounds = new int[this.itemCount << 2];
        this.itemIconWidth = new int[this.itemCount];
        this.itemTextWidth = new int[this.itemCount];
        if (this.layout == 1) {
            this.iconLines = new int[this.itemCount];
        }
        // The label and value width arrays exist only if a slider or choice item was seen, which
        // only the row-layout scan checks.
        if (hasValues) {
            this.labelWidth = new int[this.itemCount];
            this.valueCellWidth = new int[this.itemCount];
        }
        if (this.layout == 0) {
            this.rowHeight = Math.max(maxItemHeight, this.itemFontHeight + 10);
        }
        for (int i = 0; i < this.itemCount; ++i) {
            int iconWidth = 0;
            int iconHeight = 0;
            // Row layout gives every item the shared icon size; paragraph layout uses each item's
            // own first image, with a sprite taking precedence.
            if (this.layout == 0) {
                iconWidth = maxIconWidth;
                iconHeight = maxItemHeight;
            }
            else {
                if (this.itemImages[i] != null) {
                    iconWidth = this.itemImages[i][0].getWidth() + 10;
                    iconHeight = this.itemImages[i][0].getHeight();
                }
                if (this.itemSprites[i] != null) {
                    iconWidth = this.itemSprites[i].getWidth() + 10;
                    iconHeight = this.itemSprites[i].getHeight();
                }
            }
            // In row layout itemIconWidth stays 0, so paintItem starts the text at the cell's left
            // edge and no icon is drawn.
            if (this.layout != 0) {
                this.itemIconWidth[i] = iconWidth;
            }
            int cellWidth = 0;
            int cellHeight = iconHeight;
            // A choice cell reserves the widest value graphic plus the widest label (padded by 10)
            // so that every value fits without the row changing width.
            if (this.itemKinds[i] == 5) {
                int valueWidth = 0;
                final Image[] images;
                if ((images = this.valueImages[i]) != null) {
                    for (int k = 0; k < images.length; ++k) {
                        if (images[k] != null) {
                            valueWidth = Math.max(valueWidth, images[k].getWidth() + 10);
                        }
                    }
                }
                final Sprite valueSprite;
                if ((valueSprite = this.valueSprites[i]) != null) {
                    for (int k = 0; k < valueSprite.getSequenceCount(); ++k) {
                        valueSprite.setSequence(k, -1, true);
                        valueWidth = Math.max(valueWidth, valueSprite.getWidth() + 10);
                    }
                }
                this.valueCellWidth[i] = valueWidth;
                int labelWidth = 0;
                if (this.valueLabels[i] != null) {
                    for (int k = 0; k < this.valueLabels[i].length; ++k) {
                        final String label;
                        if ((label = this.valueLabels[i][k]) != null) {
                            labelWidth = Math.max(labelWidth, this.itemFont.getStringWidth(label));
                        }
                    }
                    labelWidth += 10;
                }
                this.labelWidth[i] = labelWidth;
                cellWidth = valueWidth + labelWidth;
            }
            if (this.itemKinds[i] == 4) {
                // A slider reserves one 10-pixel slot per bar plus end margins: a count of 6 gives
                // 9 + 4*10 + 10 = 59 pixels.
                final int sliderWidth = 9 + (this.valueCounts[i] - 2) * 10 + 10;
                this.valueCellWidth[i] = sliderWidth;
                this.labelWidth[i] = 0;
                cellWidth += sliderWidth;
            }
            int indentWidth = 0;
            int indentLines = 0;
            if (this.layout == 1) {
                if (this.itemImages[i] != null) {
                    indentWidth = this.itemImages[i][0].getWidth() + 10;
                    // The number of lines an icon covers is its height divided by the line height,
                    // rounded up: an icon 30 high with a selected font of 16 (lines of 21) spans
                    // (29/21)+1 = 2 lines.
                    indentLines = (this.itemImages[i][0].getHeight() - 1) / (this.selectedFontHeight + 5) + 1;
                }
                if (this.itemSprites[i] != null) {
                    indentWidth = this.itemSprites[i].getWidth() + 10;
                    indentLines = (this.itemSprites[i].getHeight() - 1) / (this.selectedFontHeight + 5) + 1;
                }
                this.iconLines[i] = indentLines;
            }
            String[] itemLines = this.itemLines[i];
            final String text;
            if ((text = this.itemTexts[i]) != null) {
                if (this.layout == 0) {
                    itemLines = new String[] { text };
                }
                else {
                    // splitText reads the static measureFont and resets it to null, so it has to
                    // be set right before each call.
                    MenuPanel.measureFont = (this.layout == 0) ? this.itemFont : this.selectedFont;
                    // Wrapping leaves room for the value cell and a 10-pixel margin, and narrows
                    // the first indentLines lines by the icon width.
                    itemLines = splitText(text, this.contentWidth - 10 - cellWidth, indentWidth, indentLines, true);
                }
            }
            if (itemLines != null) {
                int textWidth = 0;
                for (int k = 0; k < itemLines.length; ++k) {
                    final String line = itemLines[k];
                    int lineWidth;
                    if (this.layout == 0) {
                        lineWidth = this.itemFont.getStringWidth(line);
                    }
                    else {
                        lineWidth = this.selectedFont.getStringWidth(line);
                    }
                    // Lines beside the icon count the icon width as well, because paintItemText
                    // shifts them right by that amount.
                    if (k < indentLines) {
                        lineWidth += indentWidth;
                    }
                    textWidth = Math.max(textWidth, lineWidth);
                }
                // Text width is the widest line capped to the room beside the value cell, plus 10
                // pixels of padding.
                this.itemTextWidth[i] = Math.min(textWidth, this.contentWidth - cellWidth - 10) + 10;
                cellWidth += this.itemTextWidth[i];
                int textHeight;
                if (this.layout == 0) {
                    textHeight = this.itemFontHeight + 10;
                }
                else {
                    // Each wrapped line takes the selected font height plus 5 pixels of spacing.
                    textHeight = this.selectedFontHeight * itemLines.length + 5 * itemLines.length;
                }
                cellHeight = Math.max(cellHeight, textHeight);
                if (!measureOnly) {
                    // After a real layout the raw text is dropped and the split lines are kept, so
                    // later layouts reuse those lines without wrapping them again.
                    this.itemTexts[i] = null;
                }
                this.itemLines[i] = itemLines;
            }
            else if (this.itemImages[i] == null && this.itemSprites[i] == null) {
                // A slot with neither text nor icon takes no vertical space.
                cellHeight = 0;
            }
            if (this.layout == 1 && itemLines == null) {
                cellWidth += iconWidth;
            }
            if (!measureOnly && (this.itemKinds[i] == 5 || this.itemKinds[i] == 4)) {
                // In a real layout value and slider rows take the full content width, so their
                // values line up at the right edge.
                cellWidth = this.contentWidth;
            }
            if (this.layout == 0 && cellHeight > 0) {
                cellHeight = this.rowHeight;
            }
            this.cellBounds[(i << 2) + 2] = cellWidth;
            this.cellBounds[(i << 2) + 3] = cellHeight;
        }
        for (int i = 0; i < this.itemCount; ++i) {
            if (this.layout == 0 || (this.flags & 0x1) != 0x0) {
                // Row layout, and paragraph layout when flags bit 0 is set, centres each cell
                // horizontally; otherwise x stays 0 from the fresh array.
                this.cellBounds[i << 2] = this.contentWidth - this.cellBounds[(i << 2) + 2] >> 1;
            }
        }
        // A second pass reserves room for the scroll arrows when the items do not fit.
        boolean withArrows = false;
        do {
            if (withArrows) {
                // The arrow pass moves content below the up-arrow band and then recomputes the
                // view height and item positions.
                this.contentY = contentTop + MenuPanel.upArrowSize;
                this.viewHeight = arrowViewHeight;
                int fitHeight = 0;
                if (this.layout == 0) {
                    for (int i = 0; i < this.itemCount; ++i) {
                        final int cellHeight;
                        // Only cells that leave the running total strictly below the view height
                        // are counted: rows of 30 in 170 pixels fit 5 rows (150), and the 20
                        // pixels left over centre them by moving contentY down 10.
                        if (fitHeight + (cellHeight = this.cellBounds[(i << 2) + 3]) < this.viewHeight) {
                            fitHeight += cellHeight;
                        }
                    }
                    this.contentY += this.viewHeight - fitHeight >> 1;
                    this.viewHeight = fitHeight;
                }
                this.centerX = this.panelWidth >> 1;
                // Each arrow's centre sits in the middle of its own band, just above or just below
                // the view.
                this.upArrowY = this.contentY - MenuPanel.upArrowSize + (MenuPanel.upArrowSize >> 1);
                this.downArrowY = this.contentY + this.viewHeight + (MenuPanel.downArrowSize >> 1);
            }
            else {
                this.viewHeight = plainViewHeight;
            }
            if (this.layout == 1) {
                // Paragraph layout keeps a 5-pixel margin above and below; a real layout then
                // trims the view to whole lines and splits the remainder, so 190 pixels with lines
                // of 21 becomes 189 with no shift.
                this.contentY += 5;
                this.viewHeight -= 10;
                if (!measureOnly) {
                    final int lineHeight = this.selectedFontHeight + 5;
                    this.contentY += this.viewHeight % lineHeight >> 1;
                    this.viewHeight = this.viewHeight / lineHeight * lineHeight;
                }
            }
            int y = 0;
            for (int i = 0; i < this.itemCount; ++i) {
                this.cellBounds[(i << 2) + 1] = y;
                y += this.cellBounds[(i << 2) + 3];
                if (this.layout == 1 && y != 0) {
                    // In paragraph layout each item starts on the line grid: with lines of 21 an
                    // item 30 high pushes the next item to 42, not 30.
                    y = ((y - 1) / (this.selectedFontHeight + 5) + 1) * (this.selectedFontHeight + 5);
                }
            }
            if (this.itemCount > 0) {
                // With no items contentHeight keeps whatever value it had before.
                this.contentHeight = this.cellBounds[(this.itemCount - 1 << 2) + 1] + this.cellBounds[(this.itemCount - 1 << 2) + 3];
            }
            // The arrow pass always ends the loop, so it runs at most twice.
            if (withArrows) {
                withArrows = false;
            }
            else if (this.contentHeight > this.viewHeight) {
                withArrows = true;
            }
            else if (measureOnly) {
                withArrows = false;
            }
            else if (this.reserveArrows) {
                // When everything fits, a panel that reserves arrows still takes the arrow pass if
                // at least three rows or lines would fit in the smaller view, which keeps arrow
                // space consistent between menus.
                if (this.layout == 0 && arrowViewHeight / this.rowHeight >= 3) {
                    withArrows = true;
                }
                else if (this.layout == 1 && arrowViewHeight / (this.selectedFontHeight + 5) >= 3) {
                    withArrows = true;
                }
                else {
                    withArrows = false;
                }
            }
            else {
                withArrows = false;
            }
        } while (withArrows);
        if (measureOnly) {
            return;
        }
        if (this.layout == 0) {
            // pageItems is the number of whole rows visible, which scrollToItem uses to centre the
            // selection.
            this.pageItems = this.viewHeight / this.rowHeight;
        }
        if (this.selectedIndex == -1) {
            this.selectedIndex = 0;
        }
        // Going forward and then back leaves a selectable index unchanged; for an unselectable one
        // the result is the nearest selectable item before it, wrapping around, and -1 if no item
        // is selectable.
        this.selectedIndex = this.nextSelectable(this.selectedIndex);
        if (this.selectedIndex != -1) {
            this.selectedIndex = this.prevSelectable(this.selectedIndex);
        }
        this.scrollOffset = 0;
        if (this.selectedIndex != -1) {
            this.scrollToItem(this.selectedIndex);
        }
    }
    
    /**
     * layout runs before the anchor is stored, so view height limits use the anchor from the
     * previous call.
     */
    public final void setPosition(final int x, final int y, int width, int height) {
        this.layout(width, height, false);
        this.anchorX = x;
        this.anchorY = y;
    }
    
    /**
     * Clears any continuous scroll and title marquee delay, rewinds both shared arrows to sequence
     * 0, and redraws the key labels for the current selection.
     */
    public final void reset() {
        this.resetKeys();
        MenuPanel.scrollMode = 0;
        this.titleScrollTimer = 0;
        this.tickCount = 0;
        MenuPanel.upArrow.setSequence(0, -1, true);
        MenuPanel.downArrow.setSequence(0, -1, true);
    }
    
    /**
     * delta is the elapsed time. The same units feed smooth scrolling (one line height per 300
     * units) and the marquees (one pixel per 40 units).
     */
    public final int[] update(final int delta) {
        this.tickCount += delta;
        // The mask keeps the tick counter within 28 bits so that it cannot overflow.
        this.tickCount &= 268435455;
        if (MenuPanel.scrollMode != 0 && this.contentHeight > this.viewHeight) {
            this.scrollFraction += delta;
            // With lines of 21 and a delta of 50, step = 50*21/300 = 3 pixels, the time used is
            // 3*300/21 = 42, and 8 units carry over to the next update.
            final int step = this.scrollFraction * (this.selectedFontHeight + 5) / 300;
            this.scrollFraction -= step * 300 / (this.selectedFontHeight + 5);
            if (MenuPanel.scrollMode == 2) {
                this.scrollOffset -= step;
            }
            else if (MenuPanel.scrollMode == 1) {
                this.scrollOffset += step;
            }
            // A release already seen (2) stops scrolling after this step; otherwise 1 records that
            // the press has scrolled at least once.
            if (this.scrollPending == 2) {
                MenuPanel.scrollMode = 0;
            }
            else {
                this.scrollPending = 1;
            }
            this.scrollOffset = Math.max(this.scrollOffset, 0);
            // The offset is clamped to the range 0 to contentHeight-viewHeight; this block only
            // runs when content overflows, so that range is not empty.
            this.scrollOffset = Math.min(this.scrollOffset, this.contentHeight - this.viewHeight);
        }
        if (this.hasTitle) {
            if (this.titleSprite != null) {
                this.titleSprite.advance(delta);
            }
            if (this.titleLines != null) {
                // The title marquee goes through the shared scratch fields; its visible width is
                // the title text width minus its 10-pixel padding.
                this.marqueeTimer = this.titleScrollTimer;
                this.marqueeOffset = this.titleScrollX;
                this.marqueeDirection = this.titleScrollDir;
                this.updateMarquee(delta, this.titleFont.getStringWidth(this.titleLines[0]), this.titleTextWidth - 10);
                this.titleScrollX = this.marqueeOffset;
                this.titleScrollDir = this.marqueeDirection;
                this.titleScrollTimer = this.marqueeTimer;
            }
        }
        for (int i = 0; i < this.itemCount; ++i) {
            if (this.itemSprites[i] != null && this.itemSprites[i] != null) {
                this.itemSprites[i].advance(delta);
            }
            if (this.valueSprites != null && this.valueSprites[i] != null) {
                this.valueSprites[i].advance(delta);
            }
            // Only the selected item's first line scrolls as a marquee, measured with itemFont
            // against its text width minus padding.
            if (i == this.selectedIndex && this.itemLines[i] != null) {
                this.marqueeTimer = this.selScrollTimer;
                String[] itemLines = null;
                if ((itemLines = this.itemLines[i]) != null) {
                    this.marqueeOffset = this.selScrollX;
                    this.marqueeDirection = this.selScrollDir;
                    this.updateMarquee(delta, this.itemFont.getStringWidth(itemLines[0]), this.itemTextWidth[i] - 10);
                    this.selScrollX = this.marqueeOffset;
                    this.selScrollDir = this.marqueeDirection;
                }
                this.selScrollTimer = this.marqueeTimer;
            }
        }
        MenuPanel.upArrow.advance(delta);
        MenuPanel.downArrow.advance(delta);
        if (this.layout == 1) {
            int upSequence;
            // In paragraph layout each arrow shows sequence 2 while scrolling in its direction and
            // sequence 0 otherwise, switched only on change so that the animation is not restarted
            // each frame.
            if ((upSequence = ((MenuPanel.scrollMode == 2) ? 2 : 0)) != MenuPanel.upArrow.indexOfSequence()) {
                MenuPanel.upArrow.setSequence(upSequence, -1, true);
            }
            int downSequence;
            if ((downSequence = ((MenuPanel.scrollMode == 1) ? 2 : 0)) != MenuPanel.downArrow.indexOfSequence()) {
                MenuPanel.downArrow.setSequence(downSequence, -1, true);
            }
        }
        else {
            // In row layout a key press plays sequence 1 once, and the arrow goes back to its idle
            // sequence once that finishes.
            if (MenuPanel.upArrow.isFinished()) {
                MenuPanel.upArrow.setSequence(0, -1, true);
            }
            if (MenuPanel.downArrow.isFinished()) {
                MenuPanel.downArrow.setSequence(0, -1, true);
            }
        }
        // A result is returned only once; the array is the panel's own buffer and is overwritten
        // by the next action.
        if (this.hasResult) {
            this.hasResult = false;
            return this.resultBuffer;
        }
        return null;
    }
    
    /**
     * Returns true until the offset reaches the bottom-most position, contentHeight minus
     * viewHeight.
     */
    public final boolean isScrolling() {
        return this.scrollOffset != this.contentHeight - this.viewHeight;
    }
    
    /**
     * Draws relative to x and y and puts back the caller's clip rectangle at the end. Drawing
     * order is title area, box frame, title, items, then arrows.
     */
    public final void paint(final Graphics graphics, int x, int y) {
        if (this.bordered) {
            x += 4;
            y += 4;
        }
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        int titleX = 0;
        int titleY = 0;
        int titleWidth = 0;
        int titleHeight = 0;
        int areaX = x;
        int areaY = y;
        int areaWidth = this.panelWidth;
        int areaHeight = this.panelHeight;
        if (this.hasTitle) {
            if (this.screenWideTitle) {
                titleX = 0;
                titleY = 0;
                titleWidth = this.screenWidth;
            }
            else {
                titleX = x;
                titleY = y;
                titleWidth = this.panelWidth;
            }
            titleHeight = this.titleHeight;
        }
        // A title outside the box moves the box down by the title height, so the frame covers only
        // the item area.
        if (this.hasTitle && this.titleOutsideBox) {
            graphics.setClip(titleX, titleY, titleWidth, titleHeight);
            areaY += titleHeight;
            areaHeight -= titleHeight;
        }
        if (this.boxed) {
            graphics.setClip(areaX, areaY, areaWidth, areaHeight);
            // In game state 14 the box is widened to the left so that it reaches under the bottom
            // logo.
            if (TempleGame.mBottomLogo != null && TempleGame.mCurrentState == 14) {
                areaX -= TempleGame.mBottomLogo.getWidth() - TempleGame.mBottomLogo.getOffsetX();
                areaWidth += TempleGame.mBottomLogo.getWidth() - TempleGame.mBottomLogo.getOffsetX();
            }
            if (TempleGame.mPanelStyles != null) {
                final int frameY = areaY - (TempleGame.smPanelSpriteH >> 1);
                int frameHeight = areaHeight + (TempleGame.smPanelSpriteH >> 1);
                final boolean withDecor;
                // The decoration sprites are drawn, and the frame lengthened for them, only when
                // the frame's top is low enough to clear the title band.
                if (withDecor = (frameY - TempleGame.mPanelStyles[6].getOffsetY() > this.titleHeight)) {
                    frameHeight += TempleGame.mPanelStyles[7].getOffsetY();
                }
                TempleGame.drawFrame(graphics, 0, areaX, frameY, areaWidth, frameHeight + (TempleGame.smPanelSpriteH >> 2));
                TempleGame.drawSpriteRow(graphics, 3, TempleGame.mPanelStyles, areaX + 4, frameY, areaWidth - 8, 0);
                if (withDecor) {
                    TempleGame.mPanelStyles[6].draw(graphics, areaX + areaWidth, frameY);
                    TempleGame.mPanelStyles[7].draw(graphics, areaX + areaWidth, frameY + frameHeight);
                }
            }
        }
        int contentTop = y;
        if (this.hasTitle) {
            final int titleLeft = titleX + this.titleOffset;
            graphics.setClip(titleLeft, titleY, titleWidth, this.titleHeight);
            int titleTextY = titleY;
            int titleTextHeight = titleHeight;
            if (TempleGame.mTopLogo != null) {
                // The top logo is drawn centred at the top of the screen with the clip opened to
                // the full screen, before the title image and text.
                graphics.setClip(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
                TempleGame.mTopLogo.draw(graphics, GameScreen.getScreenWidth() >> 1, 0);
            }
            this.paintItemImage(graphics, -2, titleLeft, titleTextY, this.titleImageWidth, titleTextHeight);
            if (TempleGame.mTopLogo != null) {
                // With a top logo the title text is placed at the top of the screen and centred in
                // a band the height of the scene title font, not in the title band.
                titleTextY = 0;
                titleTextHeight = GameScene.titleFont.getTextHeight();
            }
            this.paintItemText(graphics, -2, titleLeft + this.titleImageWidth, titleTextY, this.titleTextWidth, titleTextHeight);
            contentTop += this.titleHeight;
        }
        graphics.setClip(x, contentTop, this.panelWidth, this.panelHeight - this.titleHeight);
        // Flags bit 1 centres content shorter than the view vertically.
        if ((this.flags & 0x2) != 0x0 && this.contentHeight < this.viewHeight) {
            y += this.viewHeight - this.contentHeight >> 1;
        }
        if (this.layout == 0) {
            // Row frames are drawn in translated coordinates because paintRowFrames positions them
            // from content-relative values.
            graphics.translate(x, y);
            this.paintRowFrames(graphics, false);
            this.paintRowFrames(graphics, true);
            graphics.translate(-x, -y);
            for (int i = 0; i < this.itemCount; ++i) {
                areaX = x + this.contentX + this.cellBounds[i << 2];
                areaY = this.cellBounds[(i << 2) + 1] - this.scrollOffset;
                areaWidth = this.cellBounds[(i << 2) + 2];
                areaHeight = this.cellBounds[(i << 2) + 3];
                // Row layout draws only rows fully inside the view; empty slots with no lines are
                // skipped.
                if (areaY >= 0 && areaY + areaHeight <= this.viewHeight) {
                    areaY += y + this.contentY;
                    if (this.itemLines[i] != null) {
                        graphics.setClip(x + this.contentX, y + this.contentY, this.contentWidth, this.viewHeight);
                        this.paintItem(graphics, i, areaX, areaY, areaWidth, areaHeight, x);
                    }
                }
            }
        }
        else if (this.layout == 1) {
            for (int i = 0; i < this.itemCount; ++i) {
                areaX = this.contentX + this.cellBounds[i << 2];
                areaY = this.contentY + this.cellBounds[(i << 2) + 1] - this.scrollOffset;
                areaWidth = this.cellBounds[(i << 2) + 2];
                areaHeight = this.cellBounds[(i << 2) + 3];
                // Paragraph layout draws every item that overlaps the view even partly, clipped to
                // the view so that cut lines stay inside.
                if (areaY + areaHeight >= this.contentY && areaY < this.contentY + this.viewHeight) {
                    graphics.setClip(x + this.contentX, y + this.contentY, this.contentWidth, this.viewHeight);
                    this.paintItem(graphics, i, x + areaX, y + areaY, areaWidth, areaHeight, x);
                }
            }
        }
        boolean showUp = this.scrollOffset > 0;
        boolean showDown = this.scrollOffset + this.viewHeight < this.contentHeight;
        // Sequence 1 is the press animation started by handleKey, so an arrow stays visible while
        // it plays even when nothing more lies in that direction.
        showUp |= (MenuPanel.upArrow.indexOfSequence() == 1);
        showDown |= (MenuPanel.downArrow.indexOfSequence() == 1);
        if (this.dirtyFlag && this.selectedIndex + 1 < this.itemKinds.length && this.itemKinds[this.selectedIndex + 1] == -1) {
            showDown = false;
        }
        // In game states 0, 15 and 16 both arrows are drawn whatever the scroll position.
        if (showUp || TempleGame.mCurrentState == 0 || TempleGame.mCurrentState == 15 || TempleGame.mCurrentState == 16) {
            final int arrowX = x + this.centerX;
            final int arrowY = y + this.upArrowY;
            final int arrowLeft = arrowX - (MenuPanel.upArrow.getWidth() >> 1);
            final int arrowTop = arrowY - (MenuPanel.upArrow.getHeight() >> 1);
            // Arrows are drawn under the caller's original clip because they sit outside the
            // content clip.
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            MenuPanel.upArrow.draw(graphics, arrowLeft + MenuPanel.upArrow.getOffsetX(), arrowTop + MenuPanel.upArrow.getOffsetY());
        }
        if (showDown || TempleGame.mCurrentState == 0 || TempleGame.mCurrentState == 15 || TempleGame.mCurrentState == 16) {
            final int arrowX = x + this.centerX;
            final int arrowY = y + this.downArrowY;
            final int arrowLeft = arrowX - (MenuPanel.downArrow.getWidth() >> 1);
            final int arrowTop = arrowY - (MenuPanel.downArrow.getHeight() >> 1);
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            MenuPanel.downArrow.draw(graphics, arrowLeft + MenuPanel.downArrow.getOffsetX(), arrowTop + MenuPanel.downArrow.getOffsetY());
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
    
    /**
     * Draws at the anchor stored by setPosition.
     */
    public final void paintAll(final Graphics graphics) {
        this.paint(graphics, this.anchorX, this.anchorY);
    }
    
    /**
     * kind 0 is a key press, 1 a release and 3 a direct key event matched against keyCodes. While
     * a result is pending every key is ignored until update hands it over.
     */
    public final void handleKey(int key, final int kind) {
        int action = -1;
        if (!this.hasResult) {
            switch (kind) {
                case 0: {
                    final int gameKey = GameScreen.mapKeyCode(key);
                    // Left and right change the value of a slider or choice item.
                    if (this.layout == 0 && this.selectedIndex != -1 && (this.itemKinds[this.selectedIndex] == 4 || this.itemKinds[this.selectedIndex] == 5) && this.itemDisabled[this.selectedIndex] != 1) {
                        final int oldValue = this.itemValues[this.selectedIndex];
                        if (gameKey == Canvas.KEY_NUM4) {
                            --this.itemValues[this.selectedIndex];
                        }
                        else if (gameKey == Canvas.KEY_NUM6) {
                            ++this.itemValues[this.selectedIndex];
                        }
                        if (this.itemKinds[this.selectedIndex] == 4) {
                            // A slider clamps to 0 through count-1; a choice wraps, so pressing
                            // left at value 0 of 3 values gives (-1+3)%3 = 2.
                            this.itemValues[this.selectedIndex] = Math.max(Math.min(this.itemValues[this.selectedIndex], this.valueCounts[this.selectedIndex] - 1), 0);
                        }
                        else {
                            this.itemValues[this.selectedIndex] = (this.itemValues[this.selectedIndex] + this.valueCounts[this.selectedIndex]) % this.valueCounts[this.selectedIndex];
                        }
                        if (this.itemValues[this.selectedIndex] != oldValue) {
                            action = 1;
                        }
                    }
                    if (gameKey == Canvas.KEY_NUM5) {
                        if (this.layout == 0) {
                            if (this.selectedIndex != -1 && this.itemDisabled[this.selectedIndex] != 1) {
                                // In row layout select activates a plain item (kind 0) and cycles
                                // a slider or choice forward one value with wraparound, so a
                                // slider at its top goes back to 0; other kinds do nothing.
                                if (this.itemKinds[this.selectedIndex] == 0) {
                                    action = 1;
                                    break;
                                }
                                if (this.itemKinds[this.selectedIndex] != 5 && this.itemKinds[this.selectedIndex] != 4) {
                                    break;
                                }
                                this.itemValues[this.selectedIndex] = (this.itemValues[this.selectedIndex] + 1) % this.valueCounts[this.selectedIndex];
                                action = 1;
                            }
                            break;
                        }
                        // In paragraph layout select passes on the slot 0 key code as action 0.
                        action = 0;
                        key = this.keyCodes[0];
                        break;
                    }
                    if (gameKey == Canvas.KEY_NUM2) {
                        if (this.layout == 0) {
                            final int prevSelectable;
                            // Row layout moves the selection up with wraparound and plays the up
                            // arrow's press animation when content remains above.
                            if ((prevSelectable = this.prevSelectable(this.selectedIndex)) != -1) {
                                this.scrollToItem(prevSelectable);
                                if (this.scrollOffset > 0) {
                                    MenuPanel.upArrow.setSequence(1, 1, true);
                                }
                                this.resetKeys();
                            }
                            break;
                        }
                        if (this.layout == 1) {
                            // Paragraph layout starts continuous scrolling instead; update moves
                            // the view and the release handler below stops it.
                            MenuPanel.scrollMode = 2;
                            this.scrollPending = 0;
                        }
                        break;
                    }
                    if (gameKey == Canvas.KEY_NUM8) {
                        if (this.layout == 0) {
                            final int nextSelectable;
                            if ((nextSelectable = this.nextSelectable(this.selectedIndex)) != -1) {
                                this.scrollToItem(nextSelectable);
                                if (this.scrollOffset + this.viewHeight < this.contentHeight) {
                                    MenuPanel.downArrow.setSequence(1, 1, true);
                                }
                                this.resetKeys();
                            }
                            break;
                        }
                        if (this.layout == 1) {
                            MenuPanel.scrollMode = 1;
                            this.scrollPending = 0;
                        }
                    }
                    break;
                }
                case 1: {
                    // A release after update has scrolled stops at once; an earlier release lets
                    // update do one step before stopping.
                    if (this.scrollPending == 1) {
                        MenuPanel.scrollMode = 0;
                        break;
                    }
                    this.scrollPending = 2;
                    break;
                }
                case 3: {
                    // Outside row layout any key event of this kind is passed on unchanged as
                    // action 0.
                    if (this.layout != 0) {
                        action = 0;
                        break;
                    }
                    if (key == this.keyCodes[1]) {
                        action = 0;
                    }
                    // The slot 0 key activates an enabled selection and, for sliders and choices,
                    // first cycles the value; it overrides action 0 when both slots hold the same
                    // key.
                    if (this.selectedIndex != -1 && this.itemDisabled[this.selectedIndex] != 1 && key == this.keyCodes[0]) {
                        if (this.itemKinds[this.selectedIndex] == 4 || this.itemKinds[this.selectedIndex] == 5) {
                            this.itemValues[this.selectedIndex] = (this.itemValues[this.selectedIndex] + 1) % this.valueCounts[this.selectedIndex];
                        }
                        action = 1;
                        break;
                    }
                    break;
                }
            }
        }
        if (action != -1) {
            this.hasResult = true;
            this.resultBuffer[0] = action;
            if (action == 1) {
                // Activation reports the selected item's target rather than the key.
                this.resultBuffer[1] = this.itemTargets[this.selectedIndex];
                return;
            }
            this.resultBuffer[1] = key;
        }
    }
    
    /**
     * Selects index if it is selectable, otherwise the next selectable item after it, and scrolls
     * by whole rows of rowHeight using pageItems, both set by row layout.
     */
    public final void scrollToItem(final int index) {
        this.selectedIndex = this.nextSelectable(index - 1);
        if (this.selectedIndex == -1) {
            return;
        }
        this.selScrollTimer = 0;
        this.selScrollX = 0;
        this.selScrollDir = 0;
        if (this.contentHeight > this.viewHeight) {
            final int firstRow = this.scrollOffset / this.rowHeight;
            final int rowCount = this.contentHeight / this.rowHeight;
            final int itemRow = this.cellBounds[(index << 2) + 1] / this.rowHeight;
            // The top row is kept near the middle of the page and then clamped to the valid range:
            // with 5 rows per page, 10 rows in all and the item on row 6, the top row becomes 4;
            // for row 9 it is clamped to 5.
            this.scrollOffset = Math.min(Math.max(Math.min(Math.max(firstRow, itemRow - (this.pageItems >> 1)), itemRow - (this.pageItems - 1 >> 1)), 0), rowCount - this.pageItems) * this.rowHeight;
        }
        else {
            this.scrollOffset = 0;
        }
        this.selScrollDir = 0;
        this.selScrollX = 0;
    }
    
    public final int getSelectedIndex() {
        return this.selectedIndex;
    }
    
    public final void setItemValue(final int index, final int value) {
        this.itemValues[index] = value;
    }
    
    public final int getItemValue(final int index) {
        return this.itemValues[index];
    }
    
    // Fills a vertical gradient from topColor to bottomColor in bands of bandHeight pixels.
    public static void fillGradient(final Graphics graphics, final int x, final int y, final int width, final int height, final int topColor, final int bottomColor, int bandHeight) {
        // Each channel is interpolated linearly from top to bottom over height-1 steps, so the
        // last pixel row would carry the bottom colour.
        if (topColor != bottomColor) {
            final int red = topColor >> 16 & 0xFF;
            final int green = topColor >> 8 & 0xFF;
            final int blue = topColor & 0xFF;
            final int redRange = (bottomColor >> 16 & 0xFF) - red;
            final int greenRange = (bottomColor >> 8 & 0xFF) - green;
            final int blueRange = (bottomColor & 0xFF) - blue;
            int offset = 0;
            while (offset < height) {
                // Only the last band is shortened: height 10 with bands of 4 draws bands at 0, 4
                // and 8, the last one 2 pixels high.
                if (offset + bandHeight > height) {
                    bandHeight = height - offset;
                }
                graphics.setColor(red + offset * redRange / (height - 1), green + offset * greenRange / (height - 1), blue + offset * blueRange / (height - 1));
                graphics.fillRect(x, y + offset, width, bandHeight);
                offset += bandHeight;
            }
        }
        else {
            graphics.setColor(topColor);
            graphics.fillRect(x, y, width, height);
        }
    }
    
    /**
     * Public wrapper around splitText with no icon indent; the result has at least one line, even
     * for empty text.
     */
    public static String[] wrapText(final String text, final TextStyle font, final int maxWidth) {
        MenuPanel.measureFont = font;
        return splitText(text, maxWidth, 0, 0, true);
    }
    
    /**
     * Moves marqueeOffset one pixel per 40 time units, bouncing between -25 and overflow+25.
     * paintItemText clamps the shift to 0 through overflow, so the 25-pixel ends act as pauses:
     * text 120 wide in 100 pixels swings between -25 and 45.
     */
    private void updateMarquee(int delta, int textWidth, final int visibleWidth) {
        final int overflow;
        // Text that fits does not scroll and its offset is held at 0.
        if ((overflow = textWidth - visibleWidth) <= 0) {
            this.marqueeOffset = 0;
            return;
        }
        final int maxOffset = 25 + overflow;
        this.marqueeTimer -= delta;
        while (this.marqueeTimer < 0) {
            if (this.marqueeDirection == 1) {
                ++this.marqueeOffset;
            }
            else {
                --this.marqueeOffset;
            }
            if (this.marqueeOffset > maxOffset) {
                this.marqueeDirection = 0;
                this.marqueeOffset = maxOffset;
            }
            else if (this.marqueeOffset < -25) {
                this.marqueeDirection = 1;
                this.marqueeOffset = -25;
            }
            this.marqueeTimer += 40;
        }
    }
    
    /**
     * panelX is the panel's left edge, used for the highlight bar, which spans the whole content
     * column rather than just the cell.
     */
    private void paintItem(final Graphics graphics, final int index, final int x, final int y, final int width, final int height, final int panelX) {
        final int textWidth = this.itemTextWidth[index];
        int textOffset = this.itemIconWidth[index];
        // Paragraph items with text start the text at the cell's left edge because their icon
        // width is applied to the indented lines instead.
        if (this.layout == 1 && textWidth > 0) {
            textOffset = 0;
        }
        if (index == this.selectedIndex && this.layout == 0 && TempleGame.mPanelStyles == null) {
            graphics.setColor(this.highlightColor);
            graphics.fillRect(panelX + this.contentX, y, this.contentWidth, height);
        }
        // Icons are drawn only outside row layout, and item 11 skips its icon in game state 16.
        if (this.layout != 0 && (index != 11 || TempleGame.mCurrentState != 16)) {
            this.paintItemImage(graphics, index, x, y, this.itemIconWidth[index], height);
        }
        this.paintItemText(graphics, index, x + textOffset, y, textWidth, height);
        if (this.itemKinds[index] == 5) {
            final int labelWidth = this.labelWidth[index];
            final int valueWidth = this.valueCellWidth[index];
            // The value graphic and label sit against the cell's right edge: graphic first, then
            // the label 5 pixels after it.
            final int valueX = x + width - labelWidth - valueWidth;
            final int value = this.itemValues[index];
            final Image image;
            if (this.valueImages[index] != null && value < this.valueImages[index].length && (image = this.valueImages[index][value]) != null) {
                // Anchor 3 is Graphics.HCENTER|VCENTER, centring the value image in its cell.
                graphics.drawImage(image, valueX + (valueWidth >> 1), y + (height >> 1), 3);
            }
            if (this.valueSprites[index] != null) {
                final Sprite sprite = this.valueSprites[index];
                if (value != sprite.indexOfSequence()) {
                    // The current value doubles as the sequence index, switched only on change so
                    // that the animation is not restarted every frame.
                    sprite.setSequence(value, -1, true);
                }
                sprite.draw(graphics, valueX + sprite.getOffsetX() + (valueWidth - sprite.getWidth() >> 1), y + sprite.getOffsetY() + (height - sprite.getHeight() >> 1));
            }
            final String label;
            if (this.valueLabels[index] != null && value < this.valueLabels[index].length && (label = this.valueLabels[index][value]) != null) {
                final int labelX = valueX + valueWidth + 5;
                TextStyle textStyle = this.itemFont;
                int fontHeight = this.itemFontHeight;
                // The label uses the same font choice as the row text: altFont for unselected rows
                // in row layout.
                if (this.layout == 0 && index != this.selectedIndex) {
                    textStyle = this.altFont;
                    fontHeight = this.altFontHeight;
                }
                textStyle.drawText(graphics, label, labelX, y + (height - fontHeight >> 1), 20);
            }
        }
        if (this.itemKinds[index] == 4) {
            // Slider drawn as bars of rising height, filled up to the current value.
            final int sliderX = x + width - this.labelWidth[index] - this.valueCellWidth[index];
            final int barCount = this.valueCounts[index] - 1;
            final int itemValue = this.itemValues[index];
            for (int i = 1; i <= barCount; ++i) {
                final int barX = sliderX + (i - 1) * 10 + 5;
                final int baseY = y + (height + this.itemFontHeight >> 1);
                // Bar heights rise linearly to the full font height: with 5 bars and a font 15
                // high they are 3, 6, 9, 12 and 15, all sharing the same bottom edge.
                final int barHeight = this.itemFontHeight * i / barCount;
                // Bars up to the current value get one fill colour and the rest another.
                if (itemValue >= i) {
                    graphics.setColor(16711680);
                }
                else {
                    graphics.setColor(0);
                }
                graphics.fillRect(barX, baseY - barHeight, 9, barHeight);
            }
        }
    }
    
    /**
     * index -2 means the title. The state picks both the image from the item's array and the
     * sprite sequence: 0 normal, 1 selected, 2 disabled, and 3 for a slider or choice at value 0,
     * which overrides the others.
     */
    private void paintItemImage(final Graphics graphics, final int index, final int x, final int y, final int width, final int height) {
        final boolean isTitle;
        int state;
        if (isTitle = (index == -2)) {
            state = 0;
        }
        else if (this.layout == 1) {
            state = 0;
        }
        else {
            if (this.itemDisabled[index] == 0) {
                state = ((this.selectedIndex == index) ? 1 : 0);
            }
            else {
                state = 2;
            }
            if ((this.itemKinds[index] == 5 || this.itemKinds[index] == 4) && this.itemValues[index] == 0) {
                state = 3;
            }
        }
        Image image = null;
        if (isTitle) {
            image = this.titleImage;
        }
        else if (this.itemImages[index] != null) {
            image = this.itemImages[index][state];
        }
        if (image != null) {
            final int imageX = x + (width - image.getWidth() >> 1);
            int imageY = y;
            if (!isTitle && this.layout != 0) {
                // For a paragraph item whose text runs past the icon lines, the icon is centred on
                // the band of indented lines (one spacing wider when the icon is taller); if all
                // lines sit beside it, the icon stays at the cell's top.
                if (this.itemLines[index] != null && this.itemLines[index].length > this.iconLines[index]) {
                    int linesHeight = this.iconLines[index] * (this.selectedFontHeight + 5) - 5;
                    if (image.getHeight() > linesHeight) {
                        linesHeight += 5;
                    }
                    imageY = y + (linesHeight - image.getHeight() >> 1);
                }
            }
            else {
                // The title and row-layout icons are centred vertically in the given height.
                imageY = y + (height - image.getHeight() >> 1);
            }
            graphics.drawImage(image, imageX, imageY, 20);
        }
        Sprite sprite;
        if (isTitle) {
            sprite = this.titleSprite;
        }
        else {
            sprite = this.itemSprites[index];
        }
        if (sprite != null) {
            if (state != sprite.indexOfSequence()) {
                sprite.setSequence(state, -1, true);
            }
            final int spriteX = x + (width - sprite.getWidth() >> 1);
            int spriteY = y;
            if (!isTitle && this.layout != 0) {
                if (this.itemLines[index] != null && this.itemLines[index].length > this.iconLines[index]) {
                    int linesHeight = this.iconLines[index] * (this.selectedFontHeight + 5) - 5;
                    if (sprite.getHeight() > linesHeight) {
                        linesHeight += 5;
                    }
                    spriteY = y + (linesHeight - sprite.getHeight() >> 1);
                }
            }
            else {
                spriteY = y + (height - sprite.getHeight() >> 1);
            }
            sprite.draw(graphics, spriteX + sprite.getOffsetX(), spriteY + sprite.getOffsetY());
        }
    }
    
    private void paintItemText(final Graphics graphics, final int index, final int x, final int y, final int width, final int height) {
        String[] lines;
        if (index == -2) {
            lines = this.titleLines;
        }
        else {
            lines = this.itemLines[index];
            // In game state 16 with the first temple chosen, items 0, 1, 3, 6 and 7 have their
            // first stored line replaced by fixed labels before drawing.
            if (TempleGame.mCurrentState == 16 && TempleGame.smTempleToPlay - 1 == 0 && (index == 0 || index == 1 || index == 3 || index == 6 || index == 7)) {
                if (index == 0) {
                    lines[0] = "场景 1";
                }
                if (index == 1) {
                    lines[0] = "场景 2";
                }
                if (index == 3) {
                    lines[0] = "场景 3";
                }
                if (index == 6) {
                    lines[0] = "场景 4";
                }
                if (index == 7) {
                    lines[0] = "场景 5";
                }
            }
        }
        if (lines != null) {
            int textX = x + 5;
            int fontHeight;
            TextStyle textStyle;
            if (index == -2) {
                fontHeight = this.titleFontHeight;
                textStyle = this.titleFont;
            }
            else if (this.layout == 0) {
                fontHeight = this.itemFontHeight;
                textStyle = this.itemFont;
                if (this.layout == 0 && index != this.selectedIndex) {
                    fontHeight = this.altFontHeight;
                    textStyle = this.altFont;
                }
            }
            else {
                fontHeight = this.selectedFontHeight;
                textStyle = this.selectedFont;
            }
            // Paragraph items draw their wrapped lines on the line grid; only the lines that meet
            // the clip are drawn.
            if (index != -2 && this.layout == 1) {
                // Only the lines inside the current clip are drawn.
                final int lineHeight = fontHeight + 5;
                final int clipY = graphics.getClipY();
                final int clipHeight = graphics.getClipHeight();
                int firstLine = 0;
                if (y < clipY) {
                    firstLine = (clipY - y) / lineHeight;
                }
                final int rest = clipY + clipHeight - (y + firstLine * lineHeight);
                final int endLine = Math.min(firstLine + ((rest == 0) ? 0 : ((rest - 1) / lineHeight + 1)), this.itemLines[index].length);
                int iconWidth = 0;
                int indentLines = 0;
                if (this.layout == 1) {
                    iconWidth = this.itemIconWidth[index];
                    indentLines = this.iconLines[index];
                }
                for (int j = firstLine; j < endLine; ++j) {
                    final String line = this.itemLines[index][j];
                    int lineX = textX;
                    final int lineY = y + lineHeight * j;
                    if (j < indentLines) {
                        lineX = textX + iconWidth;
                    }
                    else if ((this.flags & 0x1) != 0x0) {
                        // With flags bit 0, lines below the icon are centred in the text width,
                        // minus the 5-pixel left inset already added to textX.
                        lineX = textX + ((width - textStyle.getStringWidth(line) >> 1) - 5);
                    }
                    textStyle.drawText(graphics, line, lineX, lineY, 20);
                }
                return;
            }
            // Single-line text (title and row layout) is centred vertically and draws only the
            // first line.
            final int textY = y + (height - fontHeight >> 1);
            final int textWidth = textStyle.getStringWidth(lines[0]);
            final boolean fits = textWidth <= width - 10;
            final int clipX = graphics.getClipX();
            final int clipY = graphics.getClipY();
            final int clipWidth = graphics.getClipWidth();
            final int clipHeight = graphics.getClipHeight();
            // Text wider than its box is clipped to the box, inside the current clip, and shifted
            // left by the marquee offset, limited to the overflow; only the title and the selected
            // item shift.
            if (!fits) {
                final int clipLeft = Math.max(clipX, textX);
                final int clipTop = Math.max(clipY, y);
                final int clipRight = Math.max(clipLeft, Math.min(clipX + clipWidth, textX + (width - 10)));
                final int clipBottom = Math.max(clipTop, Math.min(clipY + clipHeight, y + height));
                graphics.setClip(clipLeft, clipTop, clipRight - clipLeft, clipBottom - clipTop);
                if (index == -2) {
                    if (this.titleScrollX >= 0) {
                        textX -= Math.min(textWidth - (this.titleTextWidth - 10), this.titleScrollX);
                    }
                }
                else if (index == this.selectedIndex && this.selScrollX >= 0) {
                    textX -= Math.min(textWidth - (this.itemTextWidth[index] - 10), this.selScrollX);
                }
            }
            if (index != -2) {
                // Item text narrower than its box is drawn centred on the box (anchor TOP|HCENTER)
                // with the clip opened to the whole screen; otherwise it is drawn from the left
                // inset.
                if (width > textWidth) {
                    graphics.setClip(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
                    textStyle.drawText(graphics, lines[0], x + (width >> 1), textY, 17);
                }
                else {
                    textStyle.drawText(graphics, lines[0], textX, textY, 20);
                }
            }
            else {
                textStyle.drawText(graphics, lines[0], textX, textY, 20);
            }
            // The caller's clip is put back whatever path was taken.
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }
    
    /**
     * Redraws the soft-key labels for the current selection: the slot 0 label is hidden when the
     * selected item is disabled. Paragraph layout also jumps back to the top.
     */
    private void resetKeys() {
        GameScreen.clearLabels();
        int disabledState = 0;
        if (this.itemDisabled != null && this.selectedIndex < this.itemDisabled.length && this.selectedIndex != -1) {
            disabledState = this.itemDisabled[this.selectedIndex];
        }
        if (this.keyCodes[0] != -1 && disabledState != 1) {
            GameScreen.showLabel(this.keyCodes[0], 0);
        }
        if (this.keyCodes[1] != -1) {
            GameScreen.showLabel(this.keyCodes[1], 0);
        }
        if (this.layout == 1) {
            this.scrollOffset = 0;
        }
        this.selScrollTimer = 0;
    }
    
    /**
     * Checks index+1, index+2 and so on, wrapping, for itemCount tries, so index itself is checked
     * last and -1 means none is selectable; index -1 starts at 0. With 4 items and index 3 the
     * order is 0, 1, 2, 3.
     */
    private int nextSelectable(int index) {
        if (this.itemCount == 0) {
            return -1;
        }
        for (int i = this.itemCount; i-- > 0; index %= this.itemCount) {
            ++index;
            if (this.isSelectable(index %= this.itemCount)) {
                return index;
            }
        }
        return -1;
    }
    
    private int prevSelectable(int index) {
        if (this.itemCount == 0) {
            return -1;
        }
        // -1 is treated as 0, so the search starts at the last item.
        if (index == -1) {
            index = 0;
        }
        for (int i = this.itemCount; i-- > 0; index %= this.itemCount) {
            // itemCount is added before decrementing because Java's % keeps the sign of the
            // dividend; index 0 with 4 items checks 3, 2, 1 and then 0.
            index += this.itemCount;
            --index;
            if (this.isSelectable(index %= this.itemCount)) {
                return index;
            }
        }
        return -1;
    }
    
    /**
     * Kinds 0, 3, 4, 5 and 7 can take the selection; empty slots (-1) and all other kinds are
     * skipped.
     */
    private boolean isSelectable(final int index) {
        return this.itemKinds[index] == 0 || this.itemKinds[index] == 3 || this.itemKinds[index] == 4 || this.itemKinds[index] == 5 || this.itemKinds[index] == 7;
    }
    
    // Breaks text into lines using measureFont; the first indentLines lines are narrowed by indent.
    // Lines are split at spaces, then after '.' or '~', and at the two-character "\n" marker.
    private static String[] splitText(final String text, final int maxWidth, final int indent, final int indentLines, final boolean b) {
        final char[] breakChars = { '.', '~' };
        // The usable width leaves room for the font's outline.
        final int width = maxWidth - MenuPanel.measureFont.getOutlineWidth();
        int lineStart = 0;
        int segmentEnd = 0;
        final int length = text.length();
        final Vector lines = new Vector();
        int lineCount = 0;
        // Empty text yields one empty line; the segment loop does not run because the length is 0.
        if (text.length() == 0) {
            lines.addElement(text);
        }
        while (segmentEnd < length) {
            // Segments end at a literal backslash followed by 'n', two characters in the text, and
            // each segment starts a new line.
            if ((segmentEnd = text.indexOf("\\n", lineStart)) == -1) {
                segmentEnd = length;
            }
            int segmentDone = 0;
            while (segmentDone == 0) {
                int pos = lineStart;
                int lineWidth = 0;
                int lastSpace = -1;
                int limit = width;
                if (lineCount < indentLines) {
                    limit = width - indent;
                }
                // Characters are added until the width passes the limit, so pos stops one past the
                // first character that does not fit.
                while (lineWidth <= limit && pos < segmentEnd) {
                    final char c = text.charAt(pos);
                    lineWidth += MenuPanel.measureFont.getCharWidth(c);
                    ++pos;
                    if (c == ' ') {
                        lastSpace = pos;
                    }
                }
                if (pos == segmentEnd && lineWidth <= limit) {
                    segmentDone = 1;
                }
                else if (lastSpace != -1) {
                    // Breaking at the last space leaves the space out of this line, and the
                    // increment further down skips it for the next line. With characters 10 wide,
                    // a limit of 35 and "ab cd", the lines are "ab" and "cd".
                    pos = lastSpace - 1;
                }
                else {
                    // With no space, the character that overflowed is dropped and the line is cut
                    // just after the last '.' or '~' in it; if there is none, the line is cut hard
                    // at that point.
                    --pos;
                    boolean found = false;
                    for (int k = pos; k > lineStart && !found; --k) {
                        final char c = text.charAt(k);
                        int l = breakChars.length;
                        while (--l >= 0 && !found) {
                            if (c == breakChars[l]) {
                                pos = k + 1;
                                found = true;
                            }
                        }
                    }
                }
                lines.addElement(text.substring(lineStart, pos));
                ++lineCount;
                if (segmentDone != 0 && pos < length) {
                    // After a segment that fits, the two-character line-break marker is skipped.
                    pos += 2;
                }
                else if (lastSpace != -1) {
                    ++pos;
                }
                lineStart = pos;
            }
        }
        final String[] result = new String[lines.size()];
        for (int i = 0; i < result.length; ++i) {
            result[i] = (String)lines.elementAt(i);
        }
        MenuPanel.measureFont = null;
        return result;
    }
    
    /**
     * Clears every slot, which releases the item and value sprites, then releases the title
     * sprite.
     */
    public final void dispose() {
        if (this.itemKinds != null) {
            for (int i = 0; i < this.itemCount; ++i) {
                this.clearItem(i);
            }
        }
        if (this.titleSprite != null) {
            this.titleSprite.release();
        }
    }
    
    /**
     * The first pass draws every fully visible row, alternating the second and third frame sprites
     * by visible position and using the first sprite for the selection; the second pass draws only
     * the selected row's frame again.
     */
    private void paintRowFrames(final Graphics graphics, final boolean selectedOnly) {
        if (TempleGame.mFrame == null) {
            return;
        }
        int row = 0;
        for (int i = 0; i < this.itemCount; ++i) {
            final int rowY = this.cellBounds[(i << 2) + 1] - this.scrollOffset;
            final int cellHeight = this.cellBounds[(i << 2) + 3];
            if (rowY >= 0 && rowY + cellHeight <= this.viewHeight && this.itemLines[i] != null) {
                final int frameY = rowY + this.contentY;
                if (!selectedOnly && this.selectedIndex != i) {
                    TempleGame.mFrame[1 + row % 2].draw(graphics, this.contentX + (this.contentWidth >> 1), frameY + (cellHeight >> 1));
                }
                else if (this.selectedIndex == i) {
                    TempleGame.mFrame[0].draw(graphics, this.contentX + (this.contentWidth >> 1), frameY + (cellHeight >> 1));
                }
                // The row counter counts visible rows only, so the alternation starts from the top
                // of the view.
                ++row;
            }
        }
    }
    
    /**
     * Read by paint to hide the down arrow when the slot after the selection is empty.
     */
    public final void setDirty(final boolean dirtyFlag) {
        this.dirtyFlag = dirtyFlag;
    }
}
