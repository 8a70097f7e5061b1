/*
 * Runs a menu flow driven by a byte script that loadScript reads once. The script holds event
 * targets and three ranges of nodes: menu panels, choice lists and two-way branches. Whenever
 * nextNode is set, process first releases what the old group no longer needs. It then loads
 * sprites, node data and panels for the new node over several frames, while draw shows a progress
 * bar from getProgress. After loading, process enters the node. Panel results, soft keys and
 * Controller updates all become events for dispatchEvent, which maps them through targets, keeps a
 * back-stack of nodes and reports each event to the Controller.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BranchPlayer {

    /**
     * Controller that loads, paints and reacts for each node; set in loadScript and consulted at
     * every step of a transition.
     */
    private Controller renderer;
    private byte[] data;
    /**
     * Maps an event number to a node index; an entry of -1 means the event moves nowhere.
     */
    private short[] targets;
    /**
     * Start of each node's record in data, one per node in the order panels, choice lists,
     * branches.
     */
    private short[] offsets;
    /**
     * Group of each node, -1 for none; panels sharing a group are built together and released
     * together.
     */
    private byte[] nodeIds;
    /**
     * Node being shown, -1 until the first node is entered.
     */
    public static int curNode;
    /**
     * Node to move to; any value other than -1 makes process run a transition, and loadScript
     * seeds it with the start node.
     */
    public static int nextNode;
    /**
     * Panel of curNode when curNode is a panel node, otherwise null.
     */
    private MenuPanel activeItem;
    /**
     * Choice list of curNode when it is a choice-list node; event -2 follows its first entry.
     */
    private short[] activeChoices;
    /**
     * Two targets of curNode when it is a branch node: index 0 is taken when evaluateBranch is
     * true, index 1 otherwise.
     */
    private short[] pendingChoice;
    /**
     * Built panel per panel node, null until built and again after releaseNode.
     */
    private MenuPanel[] nodeViews;
    /**
     * Per panel node, flat soft key and event pairs from the panel header; null when neither soft
     * key has an event.
     */
    private short[][] eventTable;
    /**
     * Indexed by node minus localCount.
     */
    private short[][] innerChoices;
    /**
     * Indexed by node minus outerBase.
     */
    private short[][] outerChoices;
    private int nodeCount;
    /**
     * Static copy of nodeCount, which is also the first choice-list node index.
     */
    private static int localCount;
    private int innerCount;
    /**
     * First branch node index, nodeCount plus innerCount.
     */
    private int outerBase;
    /**
     * True after a forward move, so the entered panel starts at its first item; false after going
     * back, so the panel restores its saved selection.
     */
    private boolean inBranch;
    /**
     * Whether curNode is pushed on the stack when a forward event leaves it; branch nodes never
     * are.
     */
    private boolean canPush;
    private short[] stack;
    private int stackSize;
    /**
     * True while a transition loads; process then runs steps instead of updates, and draw and
     * handleKey do nothing else.
     */
    private boolean busy;
    /**
     * Steps planned and done in the current phase; in the timed phase they count ImageCache events
     * instead.
     */
    private int stepTotal;
    private int stepDone;
    /**
     * Group sprite steps, zero when the group stays the same or the Controller keeps it.
     */
    private int leadSteps;
    private int bodySteps;
    /**
     * Share of the bar given to the timed phase; the other 25 percent cover the first phase.
     */
    private int tailPercent;
    /**
     * Second loading phase that runs the events ImageCache queued during the first.
     */
    private boolean timedPhase;
    /**
     * Panel nodes whose panels are built in the last steps of the first phase.
     */
    private short[] pendingSteps;
    /**
     * Last selected item of each panel, stored as a byte and read back as 0 to 255.
     */
    private byte[] savedState;
    public static TempleGame game;

    static {
        curNode = -1;
        nextNode = -1;
    }

    /**
     * Only parses the script; the first process call then starts the transition to the start node.
     */
    public BranchPlayer(int resourceId, Controller controller){
        loadScript(resourceId, controller);
    }

    /**
     * Called each frame. While a transition is pending it loops, so a chain of choice and branch
     * nodes resolves in one call. It returns early whenever loading must continue in a later
     * frame.
     */
    public final void process(int deltaMs) {
        int index;
        // Nothing runs while another screen has focus or play is active.
        if (GameCanvas2.instance.focusIndex > 0 || GameCanvas2.gameActive) {
            return;
        }
        if (nextNode != -1) {
            GameMidlet.skipNextTiming();

            // Each pass either plans loading, runs one slice, finishes loading, or enters
            // nextNode. Entering a node can set nextNode again, for example through a branch node.
            while (nextNode != -1) {
                if (!busy) {
                    // Group -1 stands both for no current node and for an ungrouped one.
                    byte curGroup = curNode != -1 ? nodeIds[curNode] : -1;
                    byte nextGroup = nodeIds[nextNode];
                    if (curNode != -1) {
                        if (curGroup != -1) {
                            // Leaving a group the Controller does not keep frees its sprites and
                            // every built panel of that group.
                            if (curGroup != nextGroup && !renderer.keepsGroup(curGroup, nextGroup)) {
                                renderer.releaseMenuSprites(curGroup, nextGroup);
                                for (int k = nodeIds.length; --k >= 0;)
                                    if (nodeIds[k] == curGroup && isLocal(k))
                                        releaseNode(k);

                            }
                        } else
                        if (isLocal(curNode))
                            releaseNode(curNode);
                        // Node-specific state is dropped here, so no old panel or choice list
                        // carries over into the new node.
                        activeItem = null;
                        activeChoices = null;
                        pendingChoice = null;
                        GameScreen.clearLabels();
                    }
                    leadSteps = 0;
                    // Staying in the group, or entering an ungrouped node, builds only the target
                    // panel, and only if it is a panel node not yet built.
                    if (nextGroup == -1 || nextGroup == curGroup) {
                        if (isLocal(nextNode) && nodeViews[nextNode] == null)
                            pendingSteps = (new short[] { (short) nextNode });
                        else
                            pendingSteps = new short[0];
                    }else {
                        // Entering another group loads its sprites unless the Controller keeps
                        // them from the old group. It also builds every unbuilt panel of that
                        // group.
                        if (!renderer.keepsGroup(nextGroup, curGroup))
                            leadSteps = renderer.getGroupLoadSteps(nextGroup);
                        // The first pass counts to size the array and the second fills it.
                        int count = 0;
                        for (int n = 0; n < nodeIds.length; n++)
                            if (nodeIds[n] == nextGroup && isLocal(n) && nodeViews[n] == null)
                                count++;

                        pendingSteps = new short[count];
                        int pos = 0;
                        for (int n = 0; n < nodeIds.length; n++)
                            if (nodeIds[n] == nextGroup && isLocal(n) && nodeViews[n] == null)
                                pendingSteps[pos++] = (short) n;

                    }
                    bodySteps = renderer.getNodeLoadSteps(nextNode);
                    // Example: 3 sprite steps, 2 node steps and 4 panels give 9 steps, spread over
                    // as many frames as the 50 ms slices need.
                    stepTotal = leadSteps + bodySteps + pendingSteps.length;
                    tailPercent = 75;
                    // With nothing to load, the pass falls through and enters the node at once.
                    if (stepTotal > 0) {
                        renderer.setActive(true);
                        stepDone = 0;
                        busy = true;
                        timedPhase = false;
                        GameScreen.clearLabels();
                        // Returning here lets the next draw show the progress bar before any step
                        // runs.
                        return;
                    }
                } else
                if (stepDone < stepTotal) {
                    long start = System.currentTimeMillis();
                    int elapsed;
                    // run loading steps until done or about 50 ms have passed
                    do {
                        if (timedPhase) {
                            ImageCache.runNextEvent();
                        } else
                        if ((index = stepDone) < leadSteps) {
                            byte group = nodeIds[nextNode];
                            renderer.loadMenuSprites(group, index);
                        } else
                        if ((index -= leadSteps) < bodySteps) {
                            renderer.loadNodeStep(nextNode, index);
                        } else {
                            index -= bodySteps;
                            short node = pendingSteps[index];
                            // When the Controller declines to build a panel for a node, the step
                            // still counts as done.
                            if (renderer.buildsPanel(node)) {
                                byte[] script = data;
                                // Panel record: item count, type, flags, layout, 4-byte title text
                                // id, one title resource, title alignment, then the left and right
                                // soft keys, each with an event byte.
                                int pos = offsets[node];
                                int itemCount = script[pos++];
                                if (node == 3)
                                    itemCount = 1;
                                // Soft-key events collect here and go into eventTable once the
                                // panel is built.
                                Vector keyEvents = new Vector();
                                // One-element arrays that receive the images or sprite produced by
                                // readResources.
                                Image[][] images = new Image[1][];
                                Sprite sprites[] = new Sprite[1];
                                byte panelType = script[pos++];
                                byte panelFlags = script[pos++];
                                MenuPanel panel = new MenuPanel();
                                // Effect stage 0 runs before the menu is initialised; stage 1 runs
                                // before layout, and stages 2 and 3 run around reset when the node
                                // is entered.
                                renderer.applyMenuEffect(node, panel, 0);
                                renderer.initMenu(panel, panelType, itemCount, panelFlags);
                                byte layout = script[pos++];
                                renderer.setMenuStyle(panel, layout);
                                int textId = readInt(script, pos);
                                pos += 4;
                                String text = renderer.getMenuLabel(node, textId, -1);
                                pos = readResources(script, pos, 1, images, sprites);
                                Image image = images[0] != null ? images[0][0] : null;
                                Sprite sprite = sprites[0];
                                byte titleAlign = script[pos++];
                                // A title is set when there is text, a sprite or an image; a
                                // sprite takes precedence over an image.
                                if (text != null && text.length() != 0 || sprite != null || image != null)
                                    if (sprite != null)
                                        renderer.setMenuTitleSprite(panel, text, sprite, titleAlign);
                                    else
                                        renderer.setMenuTitleImage(panel, text, image, titleAlign);
                                byte leftKey = script[pos++];
                                int leftEvent;
                                // Event byte 255 means the key has no event, but the key is still
                                // set on the panel.
                                if ((leftEvent = script[pos++] & 0xff) != 255) {
                                    keyEvents.addElement(new Integer(leftKey));
                                    keyEvents.addElement(new Integer(leftEvent));
                                }
                                renderer.setSoftKey(panel, leftKey, 0);
                                byte rightKey = script[pos++];
                                int rightEvent;
                                if ((rightEvent = script[pos++] & 0xff) != 255) {
                                    keyEvents.addElement(new Integer(rightKey));
                                    keyEvents.addElement(new Integer(rightEvent));
                                }
                                renderer.setSoftKey(panel, rightKey, 1);
                                // Each item record starts with a type byte; types 0, 1, 2 and 4
                                // add an item, and type 3 only skips its bytes.
                                for (int item = 0; item < itemCount; item++) {
                                    byte itemType;

                                    switch (itemType = script[pos++]) {
                                        // An unknown type consumes only its type byte.
                                        default:
                                            break;

                                        case 0:
                                            textId = readInt(script, pos);
                                            pos += 4;
                                            text = renderer.getMenuLabel(node, textId, item);
                                            // Node 0 gets fixed labels at items 9 and 13, and at
                                            // items 4 and 5 when hasPanel is set.
                                            if (node == 0) {
                                                if (GameCanvas2.hasPanel){
                                                    if(item == 4)
                                                        text = "QQ社区";
                                                    if(item == 5)
                                                        text = "积分榜单";
                                                }
                                                if(item == 9)
                                                    text = "精品游戏推荐";
                                                if(item == 13)
                                                    text = "QQ游戏中心";
                                            }
                                            // Three resources, then the target byte read through
                                            // toId.
                                            pos = readResources(script, pos, 3, images, sprites);
                                            Image itemImages[] = images[0];
                                            Sprite itemSprite = sprites[0];
                                            short itemTarget = toId(script[pos++]);
                                            // For node 16 with smTempleToPlay equal to 1, only
                                            // items 0, 1, 3, 6 and 7 are added when the item has
                                            // text; the other items are read but not added.
                                            if (text != null && node == 16 && TempleGame.smTempleToPlay - 1 == 0 && item != 0 && item != 1 && item != 3 && item != 6 && item != 7)
                                                break;
                                            if (node == 0) {
                                                // items 11 and 13 of the main menu swap places
                                                if (item == 11) {
                                                    renderer.addMenuItem(node, panel, 13, itemType, text, itemSprite, itemImages, itemTarget);
                                                    break;
                                                }
                                                if (item == 13){
                                                    renderer.addMenuItem(node, panel, 11, itemType, text, itemSprite, itemImages, itemTarget);
                                                    break;
                                                }
                                                renderer.addMenuItem(node, panel, item, itemType, text, itemSprite, itemImages, itemTarget);
                                                break;
                                            }
                                            renderer.addMenuItem(node, panel, item, itemType, text, itemSprite, itemImages, itemTarget);
                                            break;

                                        // Option item: label, four label resources, a choice
                                        // count, that many 4-byte text ids, one resource per
                                        // choice, then the target.
                                        case 1:
                                            textId = readInt(script, pos);
                                            pos += 4;
                                            text = renderer.getMenuLabel(node, textId, item);
                                            // choicePos continues from the end of the label
                                            // resources.
                                            int choicePos = readResources(script, pos, 4, images, sprites);
                                            Image labelImages[] = images[0];
                                            Sprite labelSprite = sprites[0];
                                            byte choiceCount;
                                            String choices[] = new String[choiceCount = script[choicePos++]];
                                            for (int c = 0; c < choiceCount;) {
                                                textId = readInt(script, choicePos);
                                                choicePos += 4;
                                                String choice = renderer.getMenuLabel(node, textId, item);
                                                choices[c] = choice;
                                                c++;
                                            }

                                            pos = readResources(script, choicePos, choiceCount, images, sprites);
                                            Image choiceImages[] = images[0];
                                            Sprite choiceSprite = sprites[0];
                                            short choiceTarget = toId(script[pos++]);
                                            // With hasPanel set, node 10 overrides the labels of
                                            // items 14 and 3, and item 3 gets two empty choices.
                                            if(GameCanvas2.hasPanel && node == 10){
                                                if(item == 14){
                                                    text = "QQ社区";
                                                }
                                                else if(item == 3){
                                                    text = "QQ社区";
                                                    choices = new String[]{"",""};
                                                }
                                            }
                                            renderer.addOptionItem(node, panel, item, text, labelSprite, labelImages, choices, choiceSprite, choiceImages, choiceTarget);
                                            break;

                                        // Slider item: label, four resources, the current value
                                        // and the maximum as unsigned bytes, then the target.
                                        case 2:
                                            textId = readInt(script, pos);
                                            pos += 4;
                                            text = renderer.getMenuLabel(node, textId, item);
                                            pos = readResources(script, pos, 4, images, sprites);
                                            Image rangeImages[] = images[0];
                                            Sprite rangeSprite = sprites[0];
                                            int rangeValue = script[pos++] & 0xff;
                                            int rangeMax = script[pos++] & 0xff;
                                            short rangeTarget = toId(script[pos++]);
                                            renderer.addSliderItem(node, panel, item, text, rangeSprite, rangeImages, rangeValue, rangeMax, rangeTarget);
                                            break;

                                        case 3:
                                            // skipped item: 9 bytes, three resources, 2 bytes
                                            pos += 9;
                                            pos = readResources(script, pos, 3, images, sprites);
                                            pos += 2;
                                            break;

                                        // Text line without a target, added as type 1 with target
                                        // -1.
                                        case 4:
                                            textId = readInt(script, pos);
                                            pos += 4;
                                            text = renderer.getMenuLabel(node, textId, item);
                                            pos = readResources(script, pos, 1, images, sprites);
                                            Image lineImages[] = images[0];
                                            Sprite lineSprite = sprites[0];
                                            if (lineSprite == null && lineImages == null && text != null && text.length() == 0) {
                                                // empty line: drop it from the item count
                                                itemCount--;
                                                // The loop then increments item back, so the next
                                                // record takes this index. Example: with three
                                                // records and the first one empty, all three records
                                                // are read but only two items are added, at indices
                                                // 0 and 1.
                                                item--;
                                            } else {
                                                renderer.addMenuItem(node, panel, item, 1, text, lineSprite, lineImages, -1);
                                            }

                                            break;
                                    }

                                }

                                // Layout runs once all items exist, and the panel starts at its
                                // first item.
                                renderer.applyMenuEffect(node, panel, 1);
                                renderer.layoutMenu(node, panel);
                                panel.scrollToItem(0);
                                // Storing the panel marks the node as built, so later plans skip
                                // it.
                                nodeViews[node] = panel;
                                if (keyEvents.size() > 0) {
                                    short events[] = new short[keyEvents.size()];
                                    for (int n = 0; n < keyEvents.size(); n++)
                                        events[n] = (short) ((Integer) keyEvents.elementAt(n)).intValue();

                                    // Read two at a time as key and event in the update branch
                                    // below.
                                    eventTable[node] = events;
                                }
                            }
                        }
                        // The do-while runs at least one step even when a single step takes more
                        // than 50 ms.
                        stepDone++;
                        elapsed = (int) (System.currentTimeMillis() - start);
                    } while (stepDone < stepTotal && elapsed < 50);
                    // Remaining steps continue on the next frame.
                    return;
                } else {
                // After the planned steps, any events queued in ImageCache become the timed phase.
                // Loading ends when there are none or when they are done.
                if (!timedPhase) {
                    stepTotal = ImageCache.eventCount();
                    if (stepTotal > 0) {
                        stepDone = 0;
                        timedPhase = true;
                        return;
                    }
                }
                    // Loading is over, so the pass falls through to enter the node.
                    renderer.setActive(false);
                    busy = false;
                }
                int prevNode = curNode;
                curNode = nextNode;
                nextNode = -1;
                // returning to a node already on the stack pops everything above it
                for (int n = stackSize; --n >= 0;)
                    if (stack[n] == curNode) {
                        // Setting stackSize to n removes the found node too; example: with stack
                        // 2, 5, 7, entering 5 leaves only 2.
                        stackSize = n;
                        break;
                    }
                // Node index ranges: below nodeCount a panel, then choice lists, then branches.
                if ((index = curNode) < nodeCount) {
                    activeItem = nodeViews[index];
                    // A forward move starts the panel at its first item; going back restores the
                    // selection saved in savedState.
                    if (inBranch)
                        activeItem.scrollToItem(0);
                    else
                        activeItem.scrollToItem(savedState[curNode] & 0xff);
                    renderer.applyMenuEffect(index, activeItem, 2);
                    activeItem.reset();
                    renderer.applyMenuEffect(index, activeItem, 3);
                    canPush = renderer.isStackable(index);
                } else if (index < nodeCount + innerCount) {
                    // A missing choice list is read on demand.
                    if (innerChoices[index - localCount] == null)
                        loadInnerChoices(index);
                    activeChoices = innerChoices[index - localCount];
                    canPush = renderer.isStackable(index);
                } else {
                    if (outerChoices[index - outerBase] == null)
                        loadOuterChoices(index);
                    pendingChoice = outerChoices[index - outerBase];
                    // Branch nodes only pass control on, so they are never pushed.
                    canPush = false;
                }
                renderer.enterState(prevNode, curNode, activeItem);
                // A branch node dispatches one of its two targets at once, which sets nextNode, so
                // the loop enters that target next.
                if (pendingChoice != null) {
                    if (renderer.evaluateBranch(curNode)) {
                        System.out
                                .println((new StringBuffer("111mCurrentBranch[0]="))
                                .append(pendingChoice[0])
                                .toString());
                        System.out
                                .println((new StringBuffer("111mCurrentBranch[1]="))
                                .append(pendingChoice[0])
                                .toString());
                        dispatchEvent(pendingChoice[0]);
                        continue;
                    }
                    System.out
                            .println((new StringBuffer("222mCurrentBranch[0]="))
                            .append(pendingChoice[0])
                            .toString());
                    System.out
                            .println((new StringBuffer("222mCurrentBranch[1]="))
                            .append(pendingChoice[0])
                            .toString());
                    dispatchEvent(pendingChoice[1]);
                }

            }

        } else {
            // With no transition, the Controller's update may yield an event, then the panel
            // updates and its selection is saved every frame.
            dispatchEvent(renderer.updateState(curNode, deltaMs));
            if (activeItem != null) {
                int result[] = activeItem.update(deltaMs);
                savedState[curNode] = (byte) activeItem.getSelectedIndex();
                if (result != null) {
                    // Result kind 1 carries an event; kind 0 carries a soft key that is looked up
                    // in eventTable.
                    if (result[0] == 1)
                        dispatchEvent(result[1]);
                    else if (result[0] == 0) {
                        boolean handled = false;
                        short events[];
                        if ((events = eventTable[curNode]) != null) {
                            int k = 0;
                            // Every pair whose key matches is dispatched, not just the first.
                            while (k < events.length)  {
                                int key = events[k++];
                                int target = events[k++];
                                if (key == result[1])   {
                                    dispatchEvent(target);
                                    handled = true;
                                }
                            }
                        }
                        // An unmatched key of rank 2 goes back through event -3.
                        if (!handled && GameScreen.getRank(result[1]) == 2)
                            dispatchEvent(-3);
                    }
                }
            }
            return;
        }
    }

    /**
     * While loading, only the progress bar is painted; otherwise the Controller paints the node
     * and, for a panel, its overlay.
     */
    public final void draw(Graphics g){
        if (busy) {
            renderer.paintProgressBar(g, getProgress());
            return;
        }
        renderer.paintState(curNode, g);
        if (activeItem != null)
            renderer.paintOverlay(curNode, g, activeItem);
    }

    /**
     * Input is dropped while loading; otherwise the panel and then the Controller both receive it.
     */
    public final void handleKey(int keyCode, int kind){
        if(busy) return;
        if(activeItem != null){
            activeItem.handleKey(keyCode, kind);
        }
        if(renderer != null)
            renderer.handleTouch(curNode, keyCode, kind);
    }

    public final void refreshGameState(){
        renderer.refreshGameState();
    }

    public final void requestSkipFrame(){
        renderer.requestSkipFrame();
    }
    
    /**
     * Header: byte 0 is the target count, byte 1 is skipped, then the targets as big-endian shorts
     * and one more skipped byte. Then come the counts of panel, choice-list and branch nodes, a
     * group byte per node, a 2-byte offset per node, and the start node. Example: counts 10, 3 and
     * 2 make nodes 0 to 9 panels, 10 to 12 choice lists and 13 to 14 branches.
     */
    private void loadScript(int resourceId, Controller controller) {
        renderer = controller;
        byte script[] = GameScreen.getResourceBytes(resourceId);
        data = script;
        int targetCount = script[0] & 0xff;
        int pos = 2;
        targets = new short[targetCount];
        for (int n = 0; n < targetCount; n++)
            targets[n] = (short) ((script[pos++] & 0xff) << 8 | script[pos++] & 0xff);

        pos++;
        
        nodeCount = script[pos++] & 0xff;
        localCount = nodeCount;
        innerCount = script[pos++] & 0xff;
        outerBase = localCount + innerCount;
        int outerCount = script[pos++] & 0xff;
        int total = nodeCount + innerCount + outerCount;
        nodeIds = new byte[total];
        for (int n = 0; n < total; n++)
            nodeIds[n] = script[pos++];

        offsets = new short[total];
        for (int n = 0; n < total; n++)
            offsets[n] = (short) ((script[pos++] & 0xff) << 8 | script[pos++] & 0xff);

        // Start node, entered on the first transition.
        nextNode = script[pos] & 0xff;
        nodeViews = new MenuPanel[nodeCount];
        eventTable = new short[nodeCount][];
        innerChoices = new short[innerCount][];
        outerChoices = new short[outerCount][];
        savedState = new byte[nodeCount];
        // Choice-list and branch records are read now; panels are built only during transitions.
        int node = nodeCount;
        for (int n = 0; n < innerCount; n++, node++)
            loadInnerChoices(node);

        for (int n = 0; n < outerCount; n++) {
            loadOuterChoices(node);
            node++;
        }

        // Entering a node removes it from the stack and only curNode is pushed, so no node appears
        // twice and this size is enough.
        stack = new short[nodeCount + outerCount + innerCount];
        stackSize = 0;
        canPush = false;
    }

    private boolean isLocal(int node) {
        return node < nodeCount;
    }


    // reads count resource entries (4-byte id, 1-byte kind); kinds 2 and 3 make a sprite
    private static int readResources(byte script[], int pos, int count, Image images[][], Sprite sprites[]) {

        // Both outputs are cleared first, so when every id is -1 the caller gets neither an image
        // nor a sprite.
        images[0] = null;
        sprites[0] = null;
        int ids[] = new int[count];
        byte kinds[] = new byte[count];
        boolean animated = false;
        boolean any = false;
        for (int k = 0; k < count; k++) {
            ids[k] = readInt(script, pos);
            pos += 4;
            // Four 0xFF bytes read as -1, the id for no resource.
            any |= ids[k] != -1;
            kinds[k] = script[pos++];
            animated |= kinds[k] == 2 || kinds[k] == 3;
        }

        // A kind 2 or 3 entry makes one sprite from all the ids. Otherwise each entry becomes an
        // image: kind 0 through GameScreen, kind 1 through ImageCache, and any other kind null.
        if (any)
            if (animated)
                sprites[0] = new Sprite(ImageCache.createSprites(ids), true);
            else {
                images[0] = new Image[count];
                for (int l = 0; l < count; l++) {
                    Image image = null;
                    if (kinds[l] == 0)
                        image = GameScreen.createImage(ids[l]);
                    else if (kinds[l] == 1)
                        image = ImageCache.loadImage(ids[l], 0, 1024);
                    images[0][l] = image;
                }

            }
        // Returns the position after all entries, whether or not anything was loaded.
        return pos;
    }

    /**
     * Record: a count byte, then that many target bytes. The offset index equals node because
     * localCount equals nodeCount.
     */
    private void loadInnerChoices(int node) {
        byte script[] = data;
        int pos = offsets[nodeCount + (node - localCount)];
        
        int count = script[pos++] & 0xff;
        short choices[] = new short[count];
        for (int n = 0; n < count; n++)
            choices[n] = toId(script[pos++]);

        innerChoices[node - localCount] = choices;
    }

    // 255 stands for "none"
    private static short toId(byte value) {
        // Example: byte -1 masks to 255 and becomes -1; byte -56 becomes 200.
        short id = (short) (value & 0xff);
        if (id == 255)
            id = -1;
        return id;
    }

    // big-endian 32-bit integer
    public static int readInt(byte bytes[], int pos) {
        // The first byte is not masked because the shift by 24 drops its sign bits. Example: bytes
        // 00 00 01 02 give 258.
        return bytes[pos++] << 24 | (bytes[pos++] & 0xff) << 16 | (bytes[pos++] & 0xff) << 8 | bytes[pos] & 0xff;
    }

    /**
     * Record: two target bytes, the first used when evaluateBranch is true.
     */
    private void loadOuterChoices(int node) {

        byte script[] = data;
        int pos = offsets[nodeCount + innerCount + (node - outerBase)];

        short choices[] = new short[2];
        choices[0] = toId(script[pos++]);
        choices[1] = toId(script[pos]);
        outerChoices[node - outerBase] = choices;
    }


    // -1: nothing, -2: first choice of the active node, -3: back to the previous stacked node
    private void dispatchEvent(int event) {
        short target = -1;
        short stackTop = -1;
        // The stack top is read before any change, for the return check at the end.
        if (stackSize > 0)
            stackTop = stack[stackSize - 1];
        if (event == -1)
            return;
        if (event == -2) {
            // Recurses with the first choice, which is then handled as a plain event.
            if (activeChoices != null && activeChoices.length > 0)
                dispatchEvent(activeChoices[0]);
            return;
        }
        // Going back clears inBranch so the previous panel restores its selection; with an empty
        // stack, -3 is ignored like the other negative events.
        if (event == -3 && stackSize > 0) {
            inBranch = false;
            nextNode = stackTop;
            stackSize--;
            return;
        }
        if (event < 0)
            return;
        // A non-negative event is mapped through targets to a node index.
        target = targets[event];
        int targetId = target;

        System.out.println((new StringBuffer("..............target ="))
                .append(target)
                .append("event= ")
                .append(event)
                .toString());
        System.out.println((new StringBuffer("Game.smTempleToPlay=")).append(TempleGame.smTempleToPlay).append("Game.smLevelToPlay")
                .append(TempleGame.smLevelToPlay)
                .toString());

        // This pair still moves normally afterwards; depending on musicOn, it may first raise a
        // prompt or upload the pending score.
        if (targetId == 61 && event == 31)
        {
        if (!GameCanvas2.musicOn) {
            if (TempleGame.smTempleToPlay == 2 && TempleGame.smLevelToPlay == 3) {
                GameCanvas2.gameActive = true;
                GameCanvas2.showPayPrompt(1);
                GameCanvas2.clearKeys();
                GameScreen.stopSound();
                System.out.println((new StringBuffer("获得计费点")));
            }
        } else {
            if (GameCanvas2.rankScreen != null) {
                if (GameScene.bonusRunning && !GameCanvas2.needRedraw
                        && RankScreen.pendingScore != 0) {
                    GameCanvas2.rankScreen.startUpload(RankScreen.pendingScore);
                    GameCanvas2.rankScreen.onCommand(GameCanvas2.instance.focusIndex);
                    GameCanvas2.clearKeys();
                    GameScreen.stopSound();
                    RankScreen.pendingScore = 0;
                }
            }
        }
        }

        // With hasPanel set, these pairs call the rank screen instead of moving: targetId -1
        // cancels the move, and event -1 goes to performCommand.
        if (GameCanvas2.hasPanel){
            if(targetId == 56 && event == 2){
                System.out.println("QQ社区");
                GameScreen.stopSound();
                GameCanvas2.rankScreen.onSoftKey(0);
                GameCanvas2.clearKeys();
                targetId = -1;
                event = -1;
            }

            if(targetId == 50 && event == 4){
                System.out.println("积分榜单");
                GameScreen.stopSound();
                GameCanvas2.rankScreen.openRank(0);
                GameCanvas2.clearKeys();
                if (GameCanvas2.rankScreen != null) {
                GameCanvas2.rankScreen.onCommand(GameCanvas2.instance.focusIndex);
                }
                targetId = -1;
                event = -1;
            }
       
            if(targetId == -1 && event == 38){
                System.out.println("暂停界面QQ社区");
                GameScreen.stopSound();
                System.out.println("QQ社区");
                GameCanvas2.rankScreen.onSoftKey(1);
                GameCanvas2.clearKeys();
                if (GameCanvas2.rankScreen != null) {
                GameCanvas2.rankScreen.onCommand(GameCanvas2.instance.focusIndex);
                }
                targetId = -1;
                event = -1;
            }
        }

        // Event 5 opens the slide screen whatever its target, and cancels both the move and the
        // command.
        if(event == 5){
                System.out.println("精彩游戏推荐");
                GameCanvas2.gameActive = true;
                GameCanvas2.menuState = 2;
                GameCanvas2.instance.loadSlideImages();
                GameCanvas2.instance.exitOnBack = true;
                GameScreen.stopSound();
                GameCanvas2.clearKeys();
                targetId = -1;
                event = -1;
        }

        // This pair also opens the slide screen but still passes event 72 to performCommand.
        if(targetId == 42 && event == 72){
                System.out.println("精彩游戏推荐");
                GameCanvas2.gameActive = true;
                GameCanvas2.menuState = 2;
                GameCanvas2.instance.loadSlideImages();
                GameCanvas2.instance.exitOnBack = false;
                GameScreen.stopSound();
                GameCanvas2.clearKeys();
                targetId = -1;
        }

        // Opens the URL from the GameCenterUrl application property and cancels the move.
        if(targetId == 38 && event == 79){
                GameScreen.stopSound();
                String url = GameMidlet.instance.getAppProperty("GameCenterUrl");
                GameCanvas2.openUrl(url, false);
                targetId = -1;
        }

        // A forward move saves the current panel's selection and, if canPush, pushes curNode. A
        // move to the node on top of the stack counts as going back and pops it instead.
        if (targetId != -1) {
            inBranch = true;
            nextNode = targetId;
            if (isLocal(curNode))
                savedState[curNode] = (byte) activeItem.getSelectedIndex();
            if (stackTop == targetId) {
                inBranch = false;
                stackSize--;
            } else if (canPush)
                stack[stackSize++] = (short) curNode;
        }
        // The Controller hears every event that gets this far, even when no move happens.
        renderer.performCommand(curNode, event);
    }
    
    /**
     * Clearing the slot makes the next transition plan rebuild the panel.
     */
    private void releaseNode(int node) {
        if (nodeViews[node] != null) {
            nodeViews[node].dispose();
            nodeViews[node] = null;
        }
    }


    /**
     * The first phase fills 0 to 25 percent and the timed phase 25 to 100; example: 4 of 10
     * first-phase steps give 4*25/10 = 10, and 4 of 8 timed steps give 25 + 4*75/8 = 62. The first
     * phase reaches 100 only when no timed phase follows. Returns -1 when idle.
     */
    public final int getProgress() {
        if (busy) {
            int percent = 100 - tailPercent;
            if (timedPhase)
                percent += (stepDone * tailPercent) / stepTotal;
            else {
                percent = (stepDone * percent) / stepTotal;
                if (stepDone == stepTotal && ImageCache.eventCount() == 0)
                    percent = 100;
            }
            return percent;
        } else
            return -1;
    }

}
