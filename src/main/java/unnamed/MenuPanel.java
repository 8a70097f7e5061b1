package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuPanel implements Component {
    private static Sprite upArrow;
    private static Sprite downArrow;
    private static int upArrowSize;
    private static int downArrowSize;
    public static int scrollMode;
    private int scrollOffset;
    private int scrollFraction;
    public int contentHeight;
    private int centerX;
    private int upArrowY;
    private int downArrowY;
    private int scrollPending;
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
    private int style;
    private boolean boxed;
    private boolean bordered;
    private boolean reversed;
    private boolean highlightEnabled;
    private int highlightColor;
    private boolean wrapText;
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
    private final int[] resultBuffer = new int[2];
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
    private int[] linesPerItem;
    private int[] itemTextWidth;
    private int[] itemIconWidth;
    private Image[][] itemImages;
    private Sprite[] itemSprites;
    private String[] itemTexts;
    private String[][] itemLines;
    private int selectedIndex;
    private int[] itemDisabled;
    private int[] itemMaxValue;
    private int pageItems;
    private int rowHeight;
    private int selScrollX;
    private int selScrollDir;
    private int selScrollTimer;
    private int[] labelWidth;
    private int[] valueCellWidth;
    private int[] itemValues;
    private int[] valueCounts;
    private String[][] valueLabels;
    private Image[][] valueImages;
    private Sprite[] valueSprites;
    private int tickCount;
    private boolean dirtyFlag;
    public int[] lastKeys = { -1, -1 };
    
    public static void setFonts(final TextStyle normalFont, final TextStyle selectedFont, final TextStyle defaultFont) {
        MenuPanel.normalFont = normalFont;
        MenuPanel.selectedFontStatic = selectedFont;
        MenuPanel.defaultFontStatic = defaultFont;
    }
    
    public static void setArrows(final Sprite upArrow, final Sprite downArrow) {
        MenuPanel.upArrow = upArrow;
        MenuPanel.downArrow = downArrow;
        MenuPanel.upArrowSize = 0;
        for (int i = 0; i < upArrow.getSequenceCount(); ++i) {
            upArrow.setSequence(i, -1, true);
            MenuPanel.upArrowSize = Math.max(MenuPanel.upArrowSize, upArrow.getOffsetY() + 2);
        }
        MenuPanel.downArrowSize = 0;
        for (int j = 0; j < downArrow.getSequenceCount(); ++j) {
            downArrow.setSequence(j, -1, true);
            MenuPanel.downArrowSize = Math.max(MenuPanel.downArrowSize, downArrow.getOffsetY() + 2);
        }
    }
    
    public final void init(final int layout, final int n, final int n2) {
        this.layout = layout;
        this.selectedIndex = -1;
        this.scrollOffset = 0;
        MenuPanel.scrollMode = 0;
        this.flags = n2;
        this.scrollFraction = 0;
        this.titleAlign = n2;
        this.itemKinds = new int[n];
        for (int i = 0; i < n; ++i) {
            this.itemKinds[i] = -1;
        }
        this.itemTexts = new String[n];
        this.itemLines = new String[n][];
        this.itemMaxValue = new int[n];
        this.itemDisabled = new int[n];
        this.itemImages = new Image[n][];
        this.itemSprites = new Sprite[n];
        this.itemCount = n;
        this.titleScrollDir = 1;
        this.hasTitle = false;
        this.selScrollDir = 1;
        this.keyCodes[0] = -1;
        this.keyCodes[1] = -1;
        this.applyFonts(MenuPanel.normalFont, MenuPanel.selectedFontStatic, MenuPanel.defaultFontStatic);
        this.setStyle(2);
        this.screenWidth = GameScreen.getScreenWidth();
        this.screenHeight = GameScreen.getScreenHeight();
        this.bottomMargin = GameScreen.getHeaderHeight();
    }
    
    public final void setKeyCode(final int n, final int n2) {
        this.keyCodes[n2] = n;
    }
    
    public final void setStyle(final int style) {
        switch (style) {
            case 1: {
                this.boxed = true;
                this.reversed = false;
                this.highlightEnabled = false;
                this.highlightColor = 9486550;
                this.bordered = false;
                this.wrapText = true;
                break;
            }
            case 2: {
                this.boxed = false;
                this.reversed = true;
                this.highlightEnabled = false;
                this.highlightColor = 16776960;
                this.bordered = false;
                this.wrapText = true;
                break;
            }
            case 3: {
                this.boxed = true;
                this.reversed = false;
                this.highlightEnabled = true;
                this.highlightColor = 16776960;
                this.bordered = false;
                this.wrapText = true;
                break;
            }
            case 4: {
                this.boxed = true;
                this.reversed = true;
                this.highlightEnabled = true;
                this.highlightColor = 16776960;
                this.bordered = true;
                this.wrapText = false;
                break;
            }
            case 5: {
                this.boxed = true;
                this.reversed = false;
                this.highlightEnabled = true;
                this.highlightColor = 16776960;
                this.bordered = true;
                this.wrapText = false;
                break;
            }
        }
        if (this.bordered) {
            final int n = 1;
            this.paddingX = n;
            this.paddingY = n;
        } else {
            final int n2 = 0;
            this.paddingX = n2;
            this.paddingY = n2;
        }
        this.style = style;
    }
    
    public final int getStyle() {
        return this.style;
    }
    
    public final void setTitle(final String titleText, final Image titleImage, final int titleAlign) {
        this.hasTitle = (titleText != null || titleImage != null);
        this.titleText = titleText;
        this.titleImage = titleImage;
        this.titleAlign = titleAlign;
    }
    
    public final void setTitleSprite(final String s, final Sprite titleSprite, final int titleAlign) {
        this.setTitle(s, null, titleAlign);
        this.hasTitle |= (titleSprite != null);
        this.titleSprite = titleSprite;
    }
    
    public final void setItem(final int n, final int n2, final String s, final Image[] array, final int n3) {
        if (this.itemKinds[n] != -1) {
            this.clearItem(n);
        }
        this.itemKinds[n] = n2;
        this.itemMaxValue[n] = n3;
        this.itemImages[n] = array;
        this.itemTexts[n] = s;
    }
    
    public final void setItemSprite(final int n, final int n2, final String s, final Sprite sprite, final int n3) {
        this.setItem(n, n2, s, null, n3);
        this.itemSprites[n] = sprite;
    }
    
    public final void setItemValues(final int n, final String s, final Image[] images, final String[] valueLabels, final Image[] array, final int n2) {
        this.setItem(n, 5, s, images, n2);
        if (this.itemValues == null) {
            this.itemValues = new int[this.itemCount];
            this.valueCounts = new int[this.itemCount];
        }
        final int[] itemValues = this.itemValues;
        final int n3 = n;
        final int n4 = 0;
        itemValues[n3] = n4;
        this.valueCounts[n] = n4;
        if (valueLabels != null) {
            this.valueCounts[n] = valueLabels.length;
        }
        if (this.valueLabels == null) {
            this.valueLabels = new String[this.itemCount][];
        }
        this.valueLabels[n] = valueLabels;
        this.valueCounts[n] = Math.max(this.valueCounts[n], (array != null) ? array.length : 0);
        if (this.valueImages == null) {
            this.valueImages = new Image[this.itemCount][];
        }
        this.valueImages[n] = array;
        if (this.valueSprites == null) {
            this.valueSprites = new Sprite[this.itemCount];
        }
    }
    
    public final void setItemValueSprites(final int n, final String s, final Sprite sprite, final String[] array, final Sprite sprite2, final int n2) {
        this.setItemValues(n, s, null, array, null, n2);
        this.valueCounts[n] = Math.max(this.valueCounts[n], (sprite2 != null) ? sprite2.getSequenceCount() : 0);
        this.itemSprites[n] = sprite;
        this.valueSprites[n] = sprite2;
    }
    
    public final void setItemSlider(final int n, final String s, final Image[] array, final int n2, final int n3, final int n4) {
        this.setItem(n, 4, s, array, n4);
        if (this.itemValues == null) {
            this.itemValues = new int[this.itemCount];
            this.valueCounts = new int[this.itemCount];
        }
        this.itemValues[n] = n2;
        this.valueCounts[n] = n3 + 1;
    }
    
    public final void setItemSliderSprite(final int n, final String s, final Sprite sprite, final int n2, final int n3, final int n4) {
        this.setItemSlider(n, s, null, n2, n3, n4);
        this.itemSprites[n] = sprite;
    }
    
    private void clearItem(final int n) {
        final int n2;
        if ((n2 = this.itemKinds[n]) != -1 && this.selectedIndex == n) {
            this.selectedIndex = this.nextSelectable(n);
            if (this.selectedIndex < n) {
                this.selectedIndex = this.prevSelectable(n);
            }
        }
        if (this.itemImages != null) {
            this.itemImages[n] = null;
        }
        if (this.valueImages != null) {
            this.valueImages[n] = null;
        }
        if (this.itemSprites != null && this.itemSprites[n] != null) {
            this.itemSprites[n].release();
            this.itemSprites[n] = null;
        }
        if (this.valueSprites != null && this.valueSprites[n] != null) {
            this.valueSprites[n].release();
            this.valueSprites[n] = null;
        }
        this.itemTexts[n] = null;
        this.itemLines[n] = null;
        this.itemKinds[n] = -1;
        if (this.valueLabels != null) {
            this.valueLabels[n] = null;
        }
    }
    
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
    
    public final int getPreferredWidth(final int n) {
        this.layout(n, Integer.MAX_VALUE, true);
        int max = 0;
        if (!this.reversed) {
            max = Math.max(0, this.titleTextWidth + this.titleImageWidth);
        }
        int n2 = 0;
        for (int i = 0; i < this.itemCount; ++i) {
            n2 = Math.max(n2, this.cellBounds[(i << 2) + 2]);
        }
        final int n3 = Math.max(max, this.panelWidth - (this.contentWidth - n2));
        return this.bordered ? (n3 + 8) : n3;
    }
    
    public final int getPreferredHeight(final int n, final int n2) {
        this.layout(n, n2, true);
        int n3 = Math.min(this.viewHeight, this.contentHeight);
        if (this.layout == 1) {
            final int n4 = this.selectedFontHeight + 5;
            n3 = n3 / n4 * n4;
        }
        else if (this.layout == 0) {
            final int n5 = this.rowHeight;
            n3 = n3 / n5 * n5;
        }
        final int n6 = this.panelHeight - (this.viewHeight - n3);
        return this.bordered ? (n6 + 8) : n6;
    }
    
    public final void resize(final int n, final int n2) {
        this.layout(n, n2, false);
    }
    
    private void layout(int n, int n2, final boolean b) {
        if (this.bordered) {
            n -= 8;
            n2 -= 8;
        }
        this.panelWidth = n;
        this.panelHeight = n2;
        this.contentX = this.paddingX;
        int contentWidth = n - (this.paddingX << 1);
        if (this.layout == 0 && TempleGame.mFrame != null) {
            contentWidth = TempleGame.mFrame[1].getOffsetX() - 8;
            this.contentX = n - contentWidth >> 1;
        }
        this.contentWidth = contentWidth;
        if (this.hasTitle) {
            int max = 0;
            int max2 = 0;
            if (this.titleImage != null) {
                max = this.titleImage.getWidth() + 10;
                max2 = this.titleImage.getHeight();
            }
            if (this.titleSprite != null) {
                max = this.titleSprite.getOffsetX() + 10;
                max2 = this.titleSprite.getOffsetY();
            }
            this.titleImageWidth = max;
            this.titleHeight = Math.max(this.titleFontHeight, max2) + 10;
            if (TempleGame.mTopLogo != null) {
                this.titleHeight = Math.max(this.titleHeight, TempleGame.mTopLogo.getOffsetY() + 10);
            }
            int titleTextWidth = max;
            final int n4 = this.reversed ? this.screenWidth : this.panelWidth;
            if (this.titleText != null) {
                this.titleLines = new String[] { this.titleText };
            }
            int n5 = 0;
            boolean b2 = false;
            if (this.titleLines != null) {
                for (int i = 0; i < this.titleLines.length; ++i) {
                    final String s = this.titleLines[i];
                    n5 = Math.max(n5, this.titleFont.getStringWidth(s));
                }
                b2 = true;
                if (!b) {
                    this.titleText = null;
                }
            }
            if (b2) {
                this.titleTextWidth = Math.min(n5, n4 - titleTextWidth - 10) + 10;
                titleTextWidth += this.titleTextWidth;
            }
            else {
                this.titleTextWidth = 0;
            }
            this.titleOffset = 0;
            if ((this.titleAlign & 0x1) != 0x0) {
                this.titleOffset = n4 - titleTextWidth >> 1;
            }
        }
        else {
            this.titleHeight = 0;
        }
        int n6;
        if (this.hasTitle) {
            n6 = this.titleHeight;
            if (this.reversed) {
                n6 += this.paddingY;
            }
        }
        else {
            n6 = this.paddingY;
        }
        this.contentY = n6;
        final int n7 = 0 + this.screenHeight - this.bottomMargin;
        final int n8;
        final int min = Math.min((n8 = this.anchorY + this.panelHeight) - this.contentY - this.paddingY, n7 - this.contentY);
        final int n9 = Math.min(n8 - this.paddingY - MenuPanel.downArrowSize, n7) - this.contentY - MenuPanel.upArrowSize;
        int n10 = 0;
        int maxItemHeight = 0;
        boolean b4 = false;
        if (this.layout == 0) {
            for (int j = 0; j < this.itemCount; ++j) {
                final Image[] array;
                if ((array = this.itemImages[j]) != null) {
                    for (int k = 0; k < array.length; ++k) {
                        if (array[k] != null) {
                            n10 = Math.max(n10, array[k].getWidth() + 10);
                            maxItemHeight = Math.max(maxItemHeight, array[k].getHeight() + 10);
                        }
                    }
                }
                final Sprite sprite;
                if ((sprite = this.itemSprites[j]) != null) {
                    for (int l = 0; l < sprite.getSequenceCount(); ++l) {
                        sprite.setSequence(l, -1, true);
                        n10 = Math.max(n10, sprite.getOffsetX() + 10);
                        maxItemHeight = Math.max(maxItemHeight, sprite.getOffsetY() + 10);
                    }
                }
                b4 |= (this.itemKinds[j] == 4 || this.itemKinds[j] == 5);
                if (this.itemKinds[j] == 5) {
                    final Image[] array2;
                    if ((array2 = this.valueImages[j]) != null) {
                        for (int n11 = 0; n11 < array2.length; ++n11) {
                            if (array2[n11] != null) {
                                maxItemHeight = Math.max(maxItemHeight, array2[n11].getHeight() + 10);
                            }
                        }
                    }
                    final Sprite sprite2;
                    if ((sprite2 = this.valueSprites[j]) != null) {
                        for (int n12 = 0; n12 < sprite2.getSequenceCount(); ++n12) {
                            sprite2.setSequence(n12, -1, true);
                            maxItemHeight = Math.max(maxItemHeight, sprite2.getOffsetY() + 10);
                        }
                    }
                }
            }
        }
        this.cellBounds = new int[this.itemCount << 2];
        this.itemIconWidth = new int[this.itemCount];
        this.itemTextWidth = new int[this.itemCount];
        if (this.layout == 1) {
            this.linesPerItem = new int[this.itemCount];
        }
        if (b4) {
            this.labelWidth = new int[this.itemCount];
            this.valueCellWidth = new int[this.itemCount];
        }
        if (this.layout == 0) {
            this.rowHeight = Math.max(maxItemHeight, this.itemFontHeight + 10);
        }
        for (int n15 = 0; n15 < this.itemCount; ++n15) {
            int n16 = 0;
            int n17 = 0;
            if (this.layout == 0) {
                n16 = n10;
                n17 = maxItemHeight;
            }
            else {
                if (this.itemImages[n15] != null) {
                    n16 = this.itemImages[n15][0].getWidth() + 10;
                    n17 = this.itemImages[n15][0].getHeight();
                }
                if (this.itemSprites[n15] != null) {
                    n16 = this.itemSprites[n15].getOffsetX() + 10;
                    n17 = this.itemSprites[n15].getOffsetY();
                }
            }
            if (this.layout != 0) {
                this.itemIconWidth[n15] = n16;
            }
            int n18 = 0;
            int rowHeight = n17;
            if (this.itemKinds[n15] == 5) {
                int max2 = 0;
                final Image[] images;
                if ((images = this.valueImages[n15]) != null) {
                    for (int n20 = 0; n20 < images.length; ++n20) {
                        if (images[n20] != null) {
                            max2 = Math.max(max2, images[n20].getWidth() + 10);
                        }
                    }
                }
                final Sprite sprite3;
                if ((sprite3 = this.valueSprites[n15]) != null) {
                    for (int n21 = 0; n21 < sprite3.getSequenceCount(); ++n21) {
                        sprite3.setSequence(n21, -1, true);
                        max2 = Math.max(max2, sprite3.getOffsetX() + 10);
                    }
                }
                this.valueCellWidth[n15] = max2;
                int max3 = 0;
                if (this.valueLabels[n15] != null) {
                    for (int n22 = 0; n22 < this.valueLabels[n15].length; ++n22) {
                        final String s2;
                        if ((s2 = this.valueLabels[n15][n22]) != null) {
                            max3 = Math.max(max3, this.itemFont.getStringWidth(s2));
                        }
                    }
                    max3 += 10;
                }
                this.labelWidth[n15] = max3;
                n18 = 0 + (max2 + max3);
            }
            if (this.itemKinds[n15] == 4) {
                final int n23 = 9 + (this.valueCounts[n15] - 2) * 10 + 10;
                this.valueCellWidth[n15] = n23;
                this.labelWidth[n15] = 0;
                n18 += n23;
            }
            int n24 = 0;
            int n25 = 0;
            if (this.layout == 1) {
                if (this.itemImages[n15] != null) {
                    n24 = this.itemImages[n15][0].getWidth() + 10;
                    n25 = (this.itemImages[n15][0].getHeight() - 1) / (this.selectedFontHeight + 5) + 1;
                }
                if (this.itemSprites[n15] != null) {
                    n24 = this.itemSprites[n15].getOffsetX() + 10;
                    n25 = (this.itemSprites[n15].getOffsetY() - 1) / (this.selectedFontHeight + 5) + 1;
                }
                this.linesPerItem[n15] = n25;
            }
            String[] itemLines = this.itemLines[n15];
            final String s3;
            if ((s3 = this.itemTexts[n15]) != null) {
                if (this.layout == 0) {
                    itemLines = new String[] { s3 };
                }
                else {
                    MenuPanel.measureFont = (this.layout == 0) ? this.itemFont : this.selectedFont;
                    itemLines = splitText(s3, this.contentWidth - 10 - n18, n24, n25, true);
                }
            }
            if (itemLines != null) {
                int max4 = 0;
                for (int n26 = 0; n26 < itemLines.length; ++n26) {
                    final String s4 = itemLines[n26];
                    int n27;
                    if (this.layout == 0) {
                        n27 = this.itemFont.getStringWidth(s4);
                    }
                    else {
                        n27 = this.selectedFont.getStringWidth(s4);
                    }
                    if (n26 < n25) {
                        n27 += n24;
                    }
                    max4 = Math.max(max4, n27);
                }
                this.itemTextWidth[n15] = Math.min(max4, this.contentWidth - n18 - 10) + 10;
                n18 += this.itemTextWidth[n15];
                int rowHeight3;
                if (this.layout == 0) {
                    rowHeight3 = this.itemFontHeight + 10;
                }
                else {
                    rowHeight3 = this.selectedFontHeight * itemLines.length + 5 * itemLines.length;
                }
                rowHeight = Math.max(rowHeight, rowHeight3);
                if (!b) {
                    this.itemTexts[n15] = null;
                }
                this.itemLines[n15] = itemLines;
            }
            else if (this.itemImages[n15] == null && this.itemSprites[n15] == null) {
                rowHeight = 0;
            }
            if (this.layout == 1 && itemLines == null) {
                n18 += n16;
            }
            if (!b && (this.itemKinds[n15] == 5 || this.itemKinds[n15] == 4)) {
                n18 = this.contentWidth;
            }
            if (this.layout == 0 && rowHeight > 0) {
                rowHeight = this.rowHeight;
            }
            this.cellBounds[(n15 << 2) + 2] = n18;
            this.cellBounds[(n15 << 2) + 3] = rowHeight;
        }
        for (int n28 = 0; n28 < this.itemCount; ++n28) {
            if (this.layout == 0 || (this.flags & 0x1) != 0x0) {
                this.cellBounds[n28 << 2] = this.contentWidth - this.cellBounds[(n28 << 2) + 2] >> 1;
            }
        }
        // A second pass reserves room for the scroll arrows when the items do not fit.
        boolean withArrows = false;
        do {
            if (withArrows) {
                this.contentY = n6 + MenuPanel.upArrowSize;
                this.viewHeight = n9;
                int n30 = 0;
                if (this.layout == 0) {
                    for (int n31 = 0; n31 < this.itemCount; ++n31) {
                        final int n32;
                        if (n30 + (n32 = this.cellBounds[(n31 << 2) + 3]) < this.viewHeight) {
                            n30 += n32;
                        }
                    }
                    this.contentY += this.viewHeight - n30 >> 1;
                    this.viewHeight = n30;
                }
                this.centerX = this.panelWidth >> 1;
                this.upArrowY = this.contentY - MenuPanel.upArrowSize + (MenuPanel.upArrowSize >> 1);
                this.downArrowY = this.contentY + this.viewHeight + (MenuPanel.downArrowSize >> 1);
            }
            else {
                this.viewHeight = min;
            }
            if (this.layout == 1) {
                this.contentY += 5;
                this.viewHeight -= 10;
                if (!b) {
                    final int n33 = this.selectedFontHeight + 5;
                    this.contentY += this.viewHeight % n33 >> 1;
                    this.viewHeight = this.viewHeight / n33 * n33;
                }
            }
            int n34 = 0;
            for (int n35 = 0; n35 < this.itemCount; ++n35) {
                this.cellBounds[(n35 << 2) + 1] = n34;
                n34 += this.cellBounds[(n35 << 2) + 3];
                if (this.layout == 1 && n34 != 0) {
                    n34 = ((n34 - 1) / (this.selectedFontHeight + 5) + 1) * (this.selectedFontHeight + 5);
                }
            }
            if (this.itemCount > 0) {
                this.contentHeight = this.cellBounds[(this.itemCount - 1 << 2) + 1] + this.cellBounds[(this.itemCount - 1 << 2) + 3];
            }
            if (withArrows) {
                withArrows = false;
            }
            else if (this.contentHeight > this.viewHeight) {
                withArrows = true;
            }
            else if (b) {
                withArrows = false;
            }
            else if (this.wrapText) {
                if (this.layout == 0 && n9 / this.rowHeight >= 3) {
                    withArrows = true;
                }
                else if (this.layout == 1 && n9 / (this.selectedFontHeight + 5) >= 3) {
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
        if (b) {
            return;
        }
        if (this.layout == 0) {
            this.pageItems = this.viewHeight / this.rowHeight;
        }
        if (this.selectedIndex == -1) {
            this.selectedIndex = 0;
        }
        this.selectedIndex = this.nextSelectable(this.selectedIndex);
        if (this.selectedIndex != -1) {
            this.selectedIndex = this.prevSelectable(this.selectedIndex);
        }
        this.scrollOffset = 0;
        if (this.selectedIndex != -1) {
            this.scrollToItem(this.selectedIndex);
        }
    }
    
    public final void setPosition(final int n, final int n2, int n3, int n4) {
        this.layout(n3, n4, false);
        this.anchorX = n;
        this.anchorY = n2;
    }
    
    public final void reset() {
        this.resetKeys();
        MenuPanel.scrollMode = 0;
        this.titleScrollTimer = 0;
        this.tickCount = 0;
        MenuPanel.upArrow.setSequence(0, -1, true);
        MenuPanel.downArrow.setSequence(0, -1, true);
    }
    
    public final int[] update(final int n) {
        this.tickCount += n;
        this.tickCount &= 268435455;
        if (MenuPanel.scrollMode != 0 && this.contentHeight > this.viewHeight) {
            this.scrollFraction += n;
            final int step = this.scrollFraction * (this.selectedFontHeight + 5) / 300;
            this.scrollFraction -= step * 300 / (this.selectedFontHeight + 5);
            if (MenuPanel.scrollMode == 2) {
                this.scrollOffset -= step;
            }
            else if (MenuPanel.scrollMode == 1) {
                this.scrollOffset += step;
            }
            if (this.scrollPending == 2) {
                MenuPanel.scrollMode = 0;
            }
            else {
                this.scrollPending = 1;
            }
            this.scrollOffset = Math.max(this.scrollOffset, 0);
            this.scrollOffset = Math.min(this.scrollOffset, this.contentHeight - this.viewHeight);
        }
        if (this.hasTitle) {
            if (this.titleSprite != null) {
                this.titleSprite.advance(n);
            }
            String[] titleLines = null;
            if (this.titleLines != null) {
                titleLines = this.titleLines;
            }
            if (titleLines != null) {
                this.marqueeTimer = this.titleScrollTimer;
                this.marqueeOffset = this.titleScrollX;
                this.marqueeDirection = this.titleScrollDir;
                this.updateMarquee(n, this.titleFont.getStringWidth(titleLines[0]), this.titleTextWidth - 10);
                this.titleScrollX = this.marqueeOffset;
                this.titleScrollDir = this.marqueeDirection;
                this.titleScrollTimer = this.marqueeTimer;
            }
        }
        for (int i = 0; i < this.itemCount; ++i) {
            if (this.itemSprites[i] != null && this.itemSprites[i] != null) {
                this.itemSprites[i].advance(n);
            }
            if (this.valueSprites != null && this.valueSprites[i] != null) {
                this.valueSprites[i].advance(n);
            }
            if (i == this.selectedIndex && this.itemLines[i] != null) {
                this.marqueeTimer = this.selScrollTimer;
                String[] itemLines = null;
                if ((itemLines = this.itemLines[i]) != null) {
                    this.marqueeOffset = this.selScrollX;
                    this.marqueeDirection = this.selScrollDir;
                    this.updateMarquee(n, this.itemFont.getStringWidth(itemLines[0]), this.itemTextWidth[i] - 10);
                    this.selScrollX = this.marqueeOffset;
                    this.selScrollDir = this.marqueeDirection;
                }
                this.selScrollTimer = this.marqueeTimer;
            }
        }
        MenuPanel.upArrow.advance(n);
        MenuPanel.downArrow.advance(n);
        if (this.layout == 1) {
            int n2;
            if ((n2 = ((MenuPanel.scrollMode == 2) ? 2 : 0)) != MenuPanel.upArrow.indexOfSequence()) {
                MenuPanel.upArrow.setSequence(n2, -1, true);
            }
            int n3;
            if ((n3 = ((MenuPanel.scrollMode == 1) ? 2 : 0)) != MenuPanel.downArrow.indexOfSequence()) {
                MenuPanel.downArrow.setSequence(n3, -1, true);
            }
        }
        else {
            if (MenuPanel.upArrow.isFinished()) {
                MenuPanel.upArrow.setSequence(0, -1, true);
            }
            if (MenuPanel.downArrow.isFinished()) {
                MenuPanel.downArrow.setSequence(0, -1, true);
            }
        }
        if (this.hasResult) {
            this.hasResult = false;
            return this.resultBuffer;
        }
        return null;
    }
    
    public final boolean isScrolling() {
        return this.scrollOffset != this.contentHeight - this.viewHeight;
    }
    
    public final void paint(final Graphics graphics, int n, int n2) {
        if (this.bordered) {
            n += 4;
            n2 += 4;
        }
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        int n3 = 0;
        int n4 = 0;
        int n5 = 0;
        int n6 = 0;
        int n7 = n;
        int n8 = n2;
        int n9 = this.panelWidth;
        int n10 = this.panelHeight;
        if (this.hasTitle) {
            if (this.reversed) {
                n3 = 0;
                n4 = 0;
                n5 = this.screenWidth;
            }
            else {
                n3 = n;
                n4 = n2;
                n5 = this.panelWidth;
            }
            n6 = this.titleHeight;
        }
        if (this.hasTitle && this.highlightEnabled) {
            graphics.setClip(n3, n4, n5, n6);
            n8 += n6;
            n10 -= n6;
        }
        if (this.boxed) {
            graphics.setClip(n7, n8, n9, n10);
            if (TempleGame.mBottomLogo != null && TempleGame.mCurrentState == 14) {
                n7 -= TempleGame.mBottomLogo.getOffsetX() - TempleGame.mBottomLogo.getWidth();
                n9 += TempleGame.mBottomLogo.getOffsetX() - TempleGame.mBottomLogo.getWidth();
            }
            if (TempleGame.mPanelStyles != null) {
                final int i = n8 - (TempleGame.smPanelSpriteH >> 1);
                int k = n10 + (TempleGame.smPanelSpriteH >> 1);
                final boolean b;
                if (b = (i - TempleGame.mPanelStyles[6].getHeight() > this.titleHeight)) {
                    k += TempleGame.mPanelStyles[7].getHeight();
                }
                TempleGame.drawFrame(graphics, 0, n7, i, n9, k + (TempleGame.smPanelSpriteH >> 2));
                TempleGame.drawSpriteRow(graphics, 3, TempleGame.mPanelStyles, n7 + 4, i, n9 - 8, 0);
                if (b) {
                    TempleGame.mPanelStyles[6].draw(graphics, n7 + n9, i);
                    TempleGame.mPanelStyles[7].draw(graphics, n7 + n9, i + k);
                }
            }
        }
        int titleHeight = n2;
        if (this.hasTitle) {
            final int n14 = n3 + this.titleOffset;
            graphics.setClip(n14, n4, n5, this.titleHeight);
            int n16 = n4;
            int n17 = n6;
            if (TempleGame.mTopLogo != null) {
                graphics.setClip(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
                TempleGame.mTopLogo.draw(graphics, GameScreen.getScreenWidth() >> 1, 0);
            }
            final int titleTextWidth = this.titleTextWidth;
            final int titleImageWidth = this.titleImageWidth;
            this.paintItemImage(graphics, -2, n14, n16, titleImageWidth, n17);
            if (TempleGame.mTopLogo != null) {
                n16 = 0;
                n17 = GameScene.titleFont.getTextHeight();
            }
            this.paintItemText(graphics, -2, n14 + titleImageWidth, n16, titleTextWidth, n17);
            titleHeight += this.titleHeight;
        }
        graphics.setClip(n, titleHeight, this.panelWidth, this.panelHeight - this.titleHeight);
        if ((this.flags & 0x2) != 0x0 && this.contentHeight < this.viewHeight) {
            n2 += this.viewHeight - this.contentHeight >> 1;
        }
        if (this.layout == 0) {
            graphics.translate(n, n2);
            this.paintScrollbar(graphics, false);
            this.paintScrollbar(graphics, true);
            graphics.translate(-n, -n2);
            for (int l = 0; l < this.itemCount; ++l) {
                n7 = n + this.contentX + this.cellBounds[l << 2];
                n8 = this.cellBounds[(l << 2) + 1] - this.scrollOffset;
                n9 = this.cellBounds[(l << 2) + 2];
                n10 = this.cellBounds[(l << 2) + 3];
                if (n8 >= 0 && n8 + n10 <= this.viewHeight) {
                    n8 += n2 + this.contentY;
                    if (this.itemLines[l] != null) {
                        graphics.setClip(n + this.contentX, n2 + this.contentY, this.contentWidth, this.viewHeight);
                        this.paintItem(graphics, l, n7, n8, n9, n10, n);
                    }
                }
            }
        }
        else if (this.layout == 1) {
            for (int n18 = 0; n18 < this.itemCount; ++n18) {
                n7 = this.contentX + this.cellBounds[n18 << 2];
                n8 = this.contentY + this.cellBounds[(n18 << 2) + 1] - this.scrollOffset;
                n9 = this.cellBounds[(n18 << 2) + 2];
                n10 = this.cellBounds[(n18 << 2) + 3];
                if (n8 + n10 >= this.contentY && n8 < this.contentY + this.viewHeight) {
                    graphics.setClip(n + this.contentX, n2 + this.contentY, this.contentWidth, this.viewHeight);
                    this.paintItem(graphics, n18, n + n7, n2 + n8, n9, n10, n);
                }
            }
        }
        boolean b2 = this.scrollOffset > 0;
        boolean b3 = this.scrollOffset + this.viewHeight < this.contentHeight;
        b2 |= (MenuPanel.upArrow.indexOfSequence() == 1);
        b3 |= (MenuPanel.downArrow.indexOfSequence() == 1);
        if (this.dirtyFlag && this.selectedIndex + 1 < this.itemKinds.length && this.itemKinds[this.selectedIndex + 1] == -1) {
            b3 = false;
        }
        if (b2 || TempleGame.mCurrentState == 0 || TempleGame.mCurrentState == 15 || TempleGame.mCurrentState == 16) {
            final int n19 = n + this.centerX;
            final int n20 = n2 + this.upArrowY;
            final int n21 = n19 - (MenuPanel.upArrow.getOffsetX() >> 1);
            final int n22 = n20 - (MenuPanel.upArrow.getOffsetY() >> 1);
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            MenuPanel.upArrow.draw(graphics, n21 + MenuPanel.upArrow.getWidth(), n22 + MenuPanel.upArrow.getHeight());
        }
        if (b3 || TempleGame.mCurrentState == 0 || TempleGame.mCurrentState == 15 || TempleGame.mCurrentState == 16) {
            final int n23 = n + this.centerX;
            final int n24 = n2 + this.downArrowY;
            final int n25 = n23 - (MenuPanel.downArrow.getOffsetX() >> 1);
            final int n26 = n24 - (MenuPanel.downArrow.getOffsetY() >> 1);
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            MenuPanel.downArrow.draw(graphics, n25 + MenuPanel.downArrow.getWidth(), n26 + MenuPanel.downArrow.getHeight());
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
    
    public final void paintAll(final Graphics graphics) {
        this.paint(graphics, this.anchorX, this.anchorY);
    }
    
    public final void handleKey(int key, final int n) {
        int n2 = -1;
        if (!this.hasResult) {
            switch (n) {
                case 0: {
                    final int e = GameScreen.mapKeyCode(key);
                    // Left and right change the value of a slider or choice item.
                    if (this.layout == 0 && this.selectedIndex != -1 && (this.itemKinds[this.selectedIndex] == 4 || this.itemKinds[this.selectedIndex] == 5) && this.itemDisabled[this.selectedIndex] != 1) {
                        final int n3 = this.itemValues[this.selectedIndex];
                        if (e == 52) {
                            --this.itemValues[this.selectedIndex];
                        }
                        else if (e == 54) {
                            ++this.itemValues[this.selectedIndex];
                        }
                        if (this.itemKinds[this.selectedIndex] == 4) {
                            final int[] itemValues2 = this.itemValues;
                            final int selectedIndex2 = this.selectedIndex;
                            itemValues2[selectedIndex2] = Math.max(Math.min(this.itemValues[selectedIndex2], this.valueCounts[this.selectedIndex] - 1), 0);
                        }
                        else {
                            final int[] itemValues3 = this.itemValues;
                            final int selectedIndex3 = this.selectedIndex;
                            itemValues3[selectedIndex3] = (this.itemValues[selectedIndex3] + this.valueCounts[this.selectedIndex]) % this.valueCounts[this.selectedIndex];
                        }
                        if (this.itemValues[this.selectedIndex] != n3) {
                            n2 = 1;
                        }
                    }
                    if (e == 53) {
                        if (this.layout == 0) {
                            if (this.selectedIndex != -1 && this.itemDisabled[this.selectedIndex] != 1) {
                                if (this.itemKinds[this.selectedIndex] == 0) {
                                    n2 = 1;
                                    break;
                                }
                                if (this.itemKinds[this.selectedIndex] != 5 && this.itemKinds[this.selectedIndex] != 4) {
                                    break;
                                }
                                final int[] itemValues4 = this.itemValues;
                                final int selectedIndex4 = this.selectedIndex;
                                itemValues4[selectedIndex4] = (this.itemValues[selectedIndex4] + 1) % this.valueCounts[this.selectedIndex];
                                n2 = 1;
                            }
                            break;
                        }
                        n2 = 0;
                        key = this.keyCodes[0];
                        break;
                    }
                    if (e == 50) {
                        if (this.layout == 0) {
                            final int prevSelectable;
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
                            MenuPanel.scrollMode = 2;
                            this.scrollPending = 0;
                        }
                        break;
                    }
                    if (e == 56) {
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
                    if (this.scrollPending == 1) {
                        MenuPanel.scrollMode = 0;
                        break;
                    }
                    this.scrollPending = 2;
                    break;
                }
                case 3: {
                    if (this.layout != 0) {
                        n2 = 0;
                        break;
                    }
                    if (key == this.keyCodes[1]) {
                        n2 = 0;
                    }
                    if (this.selectedIndex != -1 && this.itemDisabled[this.selectedIndex] != 1 && key == this.keyCodes[0]) {
                        if (this.itemKinds[this.selectedIndex] == 4 || this.itemKinds[this.selectedIndex] == 5) {
                            final int[] itemValues5 = this.itemValues;
                            final int selectedIndex5 = this.selectedIndex;
                            itemValues5[selectedIndex5] = (this.itemValues[selectedIndex5] + 1) % this.valueCounts[this.selectedIndex];
                        }
                        n2 = 1;
                        break;
                    }
                    break;
                }
            }
        }
        if (n2 != -1) {
            this.hasResult = true;
            this.resultBuffer[0] = n2;
            if (n2 == 1) {
                this.resultBuffer[1] = this.itemMaxValue[this.selectedIndex];
                return;
            }
            this.resultBuffer[1] = key;
        }
    }
    
    public final void scrollToItem(final int index) {
        this.selectedIndex = this.nextSelectable(index - 1);
        if (this.selectedIndex == -1) {
            return;
        }
        this.selScrollTimer = 0;
        this.selScrollX = 0;
        this.selScrollDir = 0;
        if (this.contentHeight > this.viewHeight) {
            final int n = this.scrollOffset / this.rowHeight;
            final int n2 = this.contentHeight / this.rowHeight;
            final int n3 = this.cellBounds[(index << 2) + 1] / this.rowHeight;
            this.scrollOffset = Math.min(Math.max(Math.min(Math.max(n, n3 - (this.pageItems >> 1)), n3 - (this.pageItems - 1 >> 1)), 0), n2 - this.pageItems) * this.rowHeight;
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
    
    public final void setItemValue(final int n, final int n2) {
        this.itemValues[n] = n2;
    }
    
    public final int getItemValue(final int n) {
        return this.itemValues[n];
    }
    
    // Fills a vertical gradient from color n3 to n4 in bands of n5 pixels.
    public static void fillGradient(final Graphics graphics, final int i, final int n, final int n2, final int min, final int n3, final int n4, int n5) {
        if (n3 != n4) {
            final int n6 = n3 >> 16 & 0xFF;
            final int n7 = n3 >> 8 & 0xFF;
            final int n8 = n3 & 0xFF;
            final int n9 = (n4 >> 16 & 0xFF) - n6;
            final int n10 = (n4 >> 8 & 0xFF) - n7;
            final int n11 = (n4 & 0xFF) - n8;
            int n12 = 0;
            while (n12 < min) {
                if (n12 + n5 > min) {
                    n5 = min - n12;
                }
                graphics.setColor(n6 + n12 * n9 / (min - 1), n7 + n12 * n10 / (min - 1), n8 + n12 * n11 / (min - 1));
                graphics.fillRect(i, n + n12, n2, n5);
                n12 += n5;
            }
        }
        else {
            graphics.setColor(n3);
            graphics.fillRect(i, n, n2, min);
        }
    }
    
    public static String[] wrapText(final String s, final TextStyle font, final int n) {
        MenuPanel.measureFont = font;
        return splitText(s, n, 0, 0, true);
    }
    
    private void updateMarquee(int n, int n2, final int n3) {
        final int n4;
        if ((n4 = n2 - n3) <= 0) {
            this.marqueeOffset = 0;
            return;
        }
        n2 = 25 + n4;
        this.marqueeTimer -= n;
        while (this.marqueeTimer < 0) {
            if (this.marqueeDirection == 1) {
                ++this.marqueeOffset;
            }
            else {
                --this.marqueeOffset;
            }
            if (this.marqueeOffset > n2) {
                this.marqueeDirection = 0;
                this.marqueeOffset = n2;
            }
            else if (this.marqueeOffset < -25) {
                this.marqueeDirection = 1;
                this.marqueeOffset = -25;
            }
            this.marqueeTimer += 40;
        }
    }
    
    private void paintItem(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        final int n7 = this.itemTextWidth[n];
        int n8 = this.itemIconWidth[n];
        if (this.layout == 1 && n7 > 0) {
            n8 = 0;
        }
        if (n == this.selectedIndex && this.layout == 0 && TempleGame.mPanelStyles == null) {
            graphics.setColor(this.highlightColor);
            graphics.fillRect(n6 + this.contentX, n3, this.contentWidth, n5);
        }
        if (this.layout != 0 && (n != 11 || TempleGame.mCurrentState != 16)) {
            this.paintItemImage(graphics, n, n2, n3, this.itemIconWidth[n], n5);
        }
        this.paintItemText(graphics, n, n2 + n8, n3, n7, n5);
        if (this.itemKinds[n] == 5) {
            final int n9 = this.labelWidth[n];
            final int n10 = this.valueCellWidth[n];
            final int n11 = n2 + n4 - n9 - n10;
            final int n12 = this.itemValues[n];
            final Image image;
            if (this.valueImages[n] != null && n12 < this.valueImages[n].length && (image = this.valueImages[n][n12]) != null) {
                graphics.drawImage(image, n11 + (n10 >> 1), n3 + (n5 >> 1), 3);
            }
            if (this.valueSprites[n] != null) {
                final Sprite sprite = this.valueSprites[n];
                if (n12 != sprite.indexOfSequence()) {
                    sprite.setSequence(n12, -1, true);
                }
                sprite.draw(graphics, n11 + sprite.getWidth() + (n10 - sprite.getOffsetX() >> 1), n3 + sprite.getHeight() + (n5 - sprite.getOffsetY() >> 1));
            }
            final String s;
            if (this.valueLabels[n] != null && n12 < this.valueLabels[n].length && (s = this.valueLabels[n][n12]) != null) {
                final int n13 = n11 + n10 + 5;
                TextStyle textStyle = this.itemFont;
                int n14 = this.itemFontHeight;
                if (this.layout == 0 && n != this.selectedIndex) {
                    textStyle = this.altFont;
                    n14 = this.altFontHeight;
                }
                textStyle.drawText(graphics, s, n13, n3 + (n5 - n14 >> 1), 20);
            }
        }
        if (this.itemKinds[n] == 4) {
            // Slider drawn as bars of rising height, filled up to the current value.
            final int n15 = n2 + n4 - this.labelWidth[n] - this.valueCellWidth[n];
            final int n16 = this.valueCounts[n] - 1;
            final int itemValue = this.itemValues[n];
            for (int i = 1; i <= n16; ++i) {
                final int n17 = n15 + (i - 1) * 10 + 5;
                final int n18 = n3 + (n5 + this.itemFontHeight >> 1);
                final int n19 = this.itemFontHeight * i / n16;
                if (itemValue >= i) {
                    graphics.setColor(16711680);
                }
                else {
                    graphics.setColor(0);
                }
                graphics.fillRect(n17, n18 - n19, 9, n19);
            }
        }
    }
    
    private void paintItemImage(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int n5) {
        final boolean b;
        int n6;
        if (b = (n == -2)) {
            n6 = 0;
        }
        else if (this.layout == 1) {
            n6 = 0;
        }
        else {
            if (this.itemDisabled[n] == 0) {
                n6 = ((this.selectedIndex == n) ? 1 : 0);
            }
            else {
                n6 = 2;
            }
            if ((this.itemKinds[n] == 5 || this.itemKinds[n] == 4) && this.itemValues[n] == 0) {
                n6 = 3;
            }
        }
        Image image = null;
        if (b) {
            image = this.titleImage;
        }
        else if (this.itemImages[n] != null) {
            image = this.itemImages[n][n6];
        }
        if (image != null) {
            final int n7 = n2 + (n4 - image.getWidth() >> 1);
            int n8 = n3;
            if (!b && this.layout != 0) {
                if (this.itemLines[n] != null && this.itemLines[n].length > this.linesPerItem[n]) {
                    int n9 = this.linesPerItem[n] * (this.selectedFontHeight + 5) - 5;
                    if (image.getHeight() > n9) {
                        n9 += 5;
                    }
                    n8 = n3 + (n9 - image.getHeight() >> 1);
                }
            }
            else {
                n8 = n3 + (n5 - image.getHeight() >> 1);
            }
            graphics.drawImage(image, n7, n8, 20);
        }
        Sprite sprite;
        if (b) {
            sprite = this.titleSprite;
        }
        else {
            sprite = this.itemSprites[n];
        }
        if (sprite != null) {
            if (n6 != sprite.indexOfSequence()) {
                sprite.setSequence(n6, -1, true);
            }
            final int n10 = n2 + (n4 - sprite.getOffsetX() >> 1);
            int n11 = n3;
            if (!b && this.layout != 0) {
                if (this.itemLines[n] != null && this.itemLines[n].length > this.linesPerItem[n]) {
                    int n12 = this.linesPerItem[n] * (this.selectedFontHeight + 5) - 5;
                    if (sprite.getOffsetY() > n12) {
                        n12 += 5;
                    }
                    n11 = n3 + (n12 - sprite.getOffsetY() >> 1);
                }
            }
            else {
                n11 = n3 + (n5 - sprite.getOffsetY() >> 1);
            }
            sprite.draw(graphics, n10 + sprite.getWidth(), n11 + sprite.getHeight());
        }
    }
    
    private void paintItemText(final Graphics graphics, final int n, final int n2, final int n3, final int n4, final int n5) {
        String[] array;
        if (n == -2) {
            array = this.titleLines;
        }
        else {
            array = this.itemLines[n];
            if (TempleGame.mCurrentState == 16 && TempleGame.smTempleToPlay - 1 == 0 && (n == 0 || n == 1 || n == 3 || n == 6 || n == 7)) {
                if (n == 0) {
                    array[0] = "场景 1";
                }
                if (n == 1) {
                    array[0] = "场景 2";
                }
                if (n == 3) {
                    array[0] = "场景 3";
                }
                if (n == 6) {
                    array[0] = "场景 4";
                }
                if (n == 7) {
                    array[0] = "场景 5";
                }
            }
        }
        String[] array2 = null;
        if (array != null) {
            array2 = array;
        }
        if (array2 != null) {
            int n6 = n2 + 5;
            int i;
            TextStyle textStyle;
            if (n == -2) {
                i = this.titleFontHeight;
                textStyle = this.titleFont;
            }
            else if (this.layout == 0) {
                i = this.itemFontHeight;
                textStyle = this.itemFont;
                if (this.layout == 0 && n != this.selectedIndex) {
                    i = this.altFontHeight;
                    textStyle = this.altFont;
                }
            }
            else {
                i = this.selectedFontHeight;
                textStyle = this.selectedFont;
            }
            if (n != -2 && this.layout == 1) {
                // Only the lines inside the current clip are drawn.
                final int n7 = i + 5;
                final int clipY = graphics.getClipY();
                final int clipHeight = graphics.getClipHeight();
                int n8 = 0;
                if (n3 < clipY) {
                    n8 = (clipY - n3) / n7;
                }
                final int rest = clipY + clipHeight - (n3 + n8 * n7);
                final int min = Math.min(n8 + ((rest == 0) ? 0 : ((rest - 1) / n7 + 1)), this.itemLines[n].length);
                int iconWidth = 0;
                int n9 = 0;
                if (this.layout == 1) {
                    iconWidth = this.itemIconWidth[n];
                    n9 = this.linesPerItem[n];
                }
                for (int j = n8; j < min; ++j) {
                    final String s = this.itemLines[n][j];
                    int n12 = n6;
                    final int n11 = n3 + n7 * j;
                    if (j < n9) {
                        n12 = n6 + iconWidth;
                    }
                    else if ((this.flags & 0x1) != 0x0) {
                        n12 = n6 + ((n4 - textStyle.getStringWidth(s) >> 1) - 5);
                    }
                    textStyle.drawText(graphics, s, n12, n11, 20);
                }
                return;
            }
            final int n14 = n3 + (n5 - i >> 1);
            final int textWidth = textStyle.getStringWidth(array2[0]);
            final boolean fits = textWidth <= n4 - 10;
            final int clipX = graphics.getClipX();
            final int clipY2 = graphics.getClipY();
            final int clipWidth = graphics.getClipWidth();
            final int clipHeight2 = graphics.getClipHeight();
            if (!fits) {
                final int max = Math.max(clipX, n6);
                final int max2 = Math.max(clipY2, n3);
                final int max3 = Math.max(max, Math.min(clipX + clipWidth, n6 + (n4 - 10)));
                final int max4 = Math.max(max2, Math.min(clipY2 + clipHeight2, n3 + n5));
                graphics.setClip(max, max2, max3 - max, max4 - max2);
                if (n == -2) {
                    if (this.titleScrollX >= 0) {
                        n6 -= Math.min(textWidth - (this.titleTextWidth - 10), this.titleScrollX);
                    }
                }
                else if (n == this.selectedIndex && this.selScrollX >= 0) {
                    n6 -= Math.min(textWidth - (this.itemTextWidth[n] - 10), this.selScrollX);
                }
            }
            if (n != -2) {
                if (n4 > textWidth) {
                    graphics.setClip(0, 0, GameScreen.getScreenWidth(), GameScreen.getScreenHeight());
                    textStyle.drawText(graphics, array2[0], n2 + (n4 >> 1), n14, 17);
                }
                else {
                    textStyle.drawText(graphics, array2[0], n6, n14, 20);
                }
            }
            else {
                textStyle.drawText(graphics, array2[0], n6, n14, 20);
            }
            graphics.setClip(clipX, clipY2, clipWidth, clipHeight2);
        }
    }
    
    private void resetKeys() {
        GameScreen.clearLabels();
        int n = 0;
        if (this.itemDisabled != null && this.selectedIndex < this.itemDisabled.length && this.selectedIndex != -1) {
            n = this.itemDisabled[this.selectedIndex];
        }
        if (this.keyCodes[0] != -1 && n != 1) {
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
    
    private int nextSelectable(int n) {
        if (this.itemCount == 0) {
            return -1;
        }
        for (int i = this.itemCount; i-- > 0; n %= this.itemCount) {
            ++n;
            if (this.isSelectable(n %= this.itemCount)) {
                return n;
            }
        }
        return -1;
    }
    
    private int prevSelectable(int n) {
        if (this.itemCount == 0) {
            return -1;
        }
        if (n == -1) {
            n = 0;
        }
        for (int i = this.itemCount; i-- > 0; n %= this.itemCount) {
            n += this.itemCount;
            --n;
            if (this.isSelectable(n %= this.itemCount)) {
                return n;
            }
        }
        return -1;
    }
    
    private boolean isSelectable(final int n) {
        return this.itemKinds[n] == 0 || this.itemKinds[n] == 3 || this.itemKinds[n] == 4 || this.itemKinds[n] == 5 || this.itemKinds[n] == 7;
    }
    
    // Breaks text into lines using measureFont; the first n3 lines are narrowed by n2.
    // Lines are split at spaces, then after '.' or '~', and at the two-character "\n" marker.
    private static String[] splitText(final String s, final int n, final int n2, final int n3, final boolean b) {
        final char[] array = { '.', '~' };
        final int n4 = n - MenuPanel.measureFont.getOutlineWidth();
        int n5 = 0;
        int i = 0;
        final int length = s.length();
        final Vector vector = new Vector();
        int n6 = 0;
        if (s.length() == 0) {
            vector.addElement(s);
        }
        while (i < length) {
            if ((i = s.indexOf("\\n", n5)) == -1) {
                i = length;
            }
            int j = 0;
            while (j == 0) {
                int n8 = n5;
                int n7 = 0;
                int n9 = -1;
                int limit = n4;
                if (n6 < n3) {
                    limit = n4 - n2;
                }
                while (n7 <= limit && n8 < i) {
                    final char char1 = s.charAt(n8);
                    n7 += MenuPanel.measureFont.getCharWidth(char1);
                    ++n8;
                    if (char1 == ' ') {
                        n9 = n8;
                    }
                }
                if (n8 == i && n7 <= limit) {
                    j = 1;
                }
                else if (n9 != -1) {
                    n8 = n9 - 1;
                }
                else {
                    --n8;
                    boolean b2 = false;
                    for (int k = n8; k > n5 && !b2; --k) {
                        final char char2 = s.charAt(k);
                        int l = array.length;
                        while (--l >= 0 && !b2) {
                            if (char2 == array[l]) {
                                n8 = k + 1;
                                b2 = true;
                            }
                        }
                    }
                }
                vector.addElement(s.substring(n5, n8));
                ++n6;
                if (j != 0 && n8 < length) {
                    n8 += 2;
                }
                else if (n9 != -1) {
                    ++n8;
                }
                n5 = n8;
            }
        }
        final String[] array2 = new String[vector.size()];
        for (int n10 = 0; n10 < array2.length; ++n10) {
            array2[n10] = (String)vector.elementAt(n10);
        }
        MenuPanel.measureFont = null;
        return array2;
    }
    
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
    
    private void paintScrollbar(final Graphics graphics, final boolean b) {
        if (TempleGame.mFrame == null) {
            return;
        }
        int n = 0;
        for (int i = 0; i < this.itemCount; ++i) {
            final int n2 = this.cellBounds[(i << 2) + 1] - this.scrollOffset;
            final int n3 = this.cellBounds[(i << 2) + 3];
            if (n2 >= 0 && n2 + n3 <= this.viewHeight && this.itemLines[i] != null) {
                final int n4 = n2 + this.contentY;
                if (!b && this.selectedIndex != i) {
                    TempleGame.mFrame[1 + n % 2].draw(graphics, this.contentX + (this.contentWidth >> 1), n4 + (n3 >> 1));
                }
                else if (this.selectedIndex == i) {
                    TempleGame.mFrame[0].draw(graphics, this.contentX + (this.contentWidth >> 1), n4 + (n3 >> 1));
                }
                ++n;
            }
        }
    }
    
    public final void setDirty(final boolean dirtyFlag) {
        this.dirtyFlag = dirtyFlag;
    }
}
