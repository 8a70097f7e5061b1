package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public interface Controller {

    void refreshGameState();

    int updateState(int aState, int aDelta);

    void paintState(int aState, Graphics g);

    void enterState(int aLastState, int aState, MenuPanel aMenu);

    void handleTouch(int aState, int aKey, int aType);

    boolean isCommandEnabled(int aCommand);

    void paintOverlay(int aState, Graphics g, MenuPanel aMenu);

    void performCommand(int aState, int aCommand);

    String getMenuLabel(int aState, int aId, int aIndex);

    void applyMenuEffect(int aState, MenuPanel aMenu, int aEffect);

    boolean isTouchable(int aState);

    boolean isSoftKeyAllowed(int keyCode, int aKeyCode);

    int getMenuMetric(int aMetric);

    void loadMenuSprites(int screenId, int phase);

    void releaseMenuSprites(int screenId, int phase);

    int getActionHint(int anAction);

    void setActive(boolean aActive);

    void handleConfirm(int aState, int keycode);

    void requestSkipFrame();

    void addMenuEntry(MenuPanel aMenu, int id, int spacing, int flags);

    void addMenuEntryWithIcon(MenuPanel aMenu, String text, Sprite icon, int flags);

    void addMenuEntryWithImage(MenuPanel aMenu, String text, Image image, int flags);

    void setMenuPosition(MenuPanel aMenu, int index, int textId);

    void addLevelItem(int aState, MenuPanel aMenu, int anItem, int id, String label, Sprite sprite, Image[] image, int aStyle);

    void addOptionItem(int aState, MenuPanel aMenu, int anItem, String label, Sprite isChecked, Image[] icon, String[] checked, Sprite unchecked, Image[] aName, int aValue);

    void addSliderItem(int aState, MenuPanel aMenu, int anItem, String label, Sprite aPosition, Image[] step, int icon, int checked, int aName);

    void setMenuSelection(MenuPanel aMenu, int aSelection);

    void layoutMenu(int aState, MenuPanel aMenu);

    boolean isNonBlocking(int aState);

    void paintProgressBar(Graphics g, int aProgress);
}
