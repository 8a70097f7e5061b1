/*
 * Hooks keyed mostly by a state or screen id: per-state update, paint, entry, touch, commands and
 * menu labels; building and styling a MenuPanel with a title, soft keys and menu, option and
 * slider items; and loading or releasing what a screen or node needs, in counted steps.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public interface Controller {

    void refreshGameState();

    int updateState(int aState, int aDelta);

    void paintState(int aState, Graphics g);

    /**
     * Receives both the previous and the new state, together with a MenuPanel.
     */
    void enterState(int aLastState, int aState, MenuPanel aMenu);

    void handleTouch(int aState, int aKey, int aType);

    boolean evaluateBranch(int aNode);

    void paintOverlay(int aState, Graphics g, MenuPanel aMenu);

    void performCommand(int aState, int aCommand);

    String getMenuLabel(int aState, int aId, int aIndex);

    void applyMenuEffect(int aState, MenuPanel aMenu, int aPhase);

    boolean buildsPanel(int aState);

    boolean keepsGroup(int screenId, int otherScreenId);

    /**
     * getGroupLoadSteps and getNodeLoadSteps return step counts for an id, while loadMenuSprites
     * takes a phase and loadNodeStep takes a step for that same kind of id.
     */
    int getGroupLoadSteps(int screenId);

    void loadMenuSprites(int screenId, int phase);

    void releaseMenuSprites(int screenId, int nextScreenId);

    int getNodeLoadSteps(int aState);

    void setActive(boolean aActive);

    void loadNodeStep(int aState, int aStep);

    void requestSkipFrame();

    void initMenu(MenuPanel aMenu, int aLayout, int anItemCount, int flags);

    void setMenuTitleSprite(MenuPanel aMenu, String text, Sprite icon, int flags);

    void setMenuTitleImage(MenuPanel aMenu, String text, Image image, int flags);

    void setSoftKey(MenuPanel aMenu, int aSoftKey, int aSlot);

    void addMenuItem(int aState, MenuPanel aMenu, int anItem, int aKind, String label, Sprite sprite, Image[] image, int aTarget);

    void addOptionItem(int aState, MenuPanel aMenu, int anItem, String label, Sprite labelSprite, Image[] icon, String[] choices, Sprite choiceSprite, Image[] choiceImages, int aTarget);

    void addSliderItem(int aState, MenuPanel aMenu, int anItem, String label, Sprite sprite, Image[] images, int aValue, int aMaxValue, int aTarget);

    void setMenuStyle(MenuPanel aMenu, int aStyle);

    void layoutMenu(int aState, MenuPanel aMenu);

    boolean isStackable(int aState);

    void paintProgressBar(Graphics g, int aProgress);
}
