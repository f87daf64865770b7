/*
 * Holds one moving object on the level board and runs it through placement, per-frame motion and
 * drawing: bottle sprites of types 12 to 15, objects drawn from the up-down, left-right and down
 * images (types 17 to 20), the legs-and-gun figure of type 16, and a launched shot of type 30.
 * reset places a board object from grid cell coordinates and sets its frame size, start position
 * and direction flags by type and mode, while launch turns a power and an angle in degrees into a
 * shot's velocity. Each frame, tick steps board objects a pixel at a time, update advances the
 * shot and ends it when it leaves the screen, and render draws whatever state those calls left.
 * Tile sizes, images and shared flags such as canShoot, aimIndex and bounceCount live on the
 * LevelScreen that the constructor copies from the canvas, so a Sprite keeps the screen that
 * existed when it was built.
 */
package mivevan;

import javax.microedition.lcdui.Graphics;

public final class Sprite {
    int  speedScale = 1;    // multiplier on elapsed time in projectile motion
    /**
     * Set true by reset; launch leaves it as it was.
     */
    boolean active;
    /**
     * Set to 6 for type 16 and copied into offsetY there.
     */
    private int spriteFrames;
    /**
     * Set by renderBurst once the bottle blast has used up its three frames; reset clears it.
     */
    boolean animDone;
    /**
     * Set by renderShotBurst once the shot burst has used up its three frames.
     */
    boolean done;
    // Ticks between movement steps.
    private int tickInterval;
    /**
     * Call counter for renderShotBurst; each run of 8 calls moves to the next burst frame.
     */
    private int animTick;
    boolean armed;
    private double pi = 3.142857; // pi approximation
    /**
     * Toggles between 0 and 1 in tick for type 16 and is added to the gun's y in render.
     */
    private int blinkFrame;
    /**
     * Selects behaviour in reset, tick and render: 12 to 20 for board objects, 30 for a launched
     * shot; any other value makes tick and render do nothing but count.
     */
    int type;
    /**
     * Board-relative pixel position for types 12 to 20; render adds world.boardLeft to x before
     * drawing.
     */
    int screenX;
    int screenY;
    /**
     * Size of one frame of the current sheet, read from the image in reset only when that image is
     * loaded.
     */
    int frameWidth;
    int frameHeight;
    /**
     * Cell coordinates from reset; launch stores the pixel start point here instead.
     */
    int gridX;
    int gridY;
    private int tickCount;
    /**
     * Flight time of a shot, raised by 0.2 on each update call and reset to 0 by launch.
     */
    float elapsed;
    /**
     * Velocity parts from launch; velY counts upward, because update subtracts it from startY.
     */
    float velX;
    float velY;
    /**
     * Shot position after the latest update, in canvas pixels; prevX/prevY hold the one before,
     * and drawing uses the midpoint of the two.
     */
    float curX;
    float curY;
    float prevX;
    float prevY;
    /**
     * Launch point that update measures every shot position from.
     */
    float startX;
    float startY;
    GameCanvas canvas;
    /**
     * Pixels type 18 can still rise before it turns: 2*tileHeight at the bottom of its path, 0 at
     * the top.
     */
    private int hopRange;
    /**
     * Distance from the top of a vertical bob path, 0 at the top and 2*tileHeight at the bottom;
     * for drops it counts pixels already fallen.
     */
    int offsetY;
    /**
     * Distance from the left end of a horizontal sweep, growing as screenX moves right.
     */
    private int offsetX;
    LevelScreen world;
    /**
     * reset and launch both set these three to -1.
     */
    int crossedColumn;
    int crossedRow;
    int crossedSide;
    int mode; // -1/-2: vertical bob, -3/-4: horizontal sweep, -7: drop
    /**
     * Direction flags for type 18; reset sets falling, and tick flips both together at each end of
     * the hop.
     */
    private boolean rising;
    private boolean falling;
    /**
     * Direction flags for the bobbing and sweeping types; tick flips each pair together when an
     * end of the path is reached.
     */
    private boolean movingUp;
    private boolean movingDown;
    private boolean movingLeft;
    private boolean movingRight;
    /**
     * Call counter for renderBurst; each run of 4 calls moves to the next blast frame. reset sets
     * it to 0.
     */
    private int burstStep;
    /**
     * When true, render draws the blast for types 12 to 15 instead of the bottle.
     */
    boolean exploding;
    /**
     * Size of one gun sheet cell, used by render for type 16.
     */
    private int cellWidth;
    private int cellHeight;
    /**
     * For type 30, true while the shot flies; once false, render shows the burst instead of the
     * bullet.
     */
    boolean alive;
    boolean collided;
    /**
     * Anchor for the type 16 gun drawing, fixed by reset at the figure's placed position.
     */
    private int baseX;
    private int baseY;
    /**
     * Set to 20 by reset and to the launch power by launch.
     */
    float speed;
    /**
     * Gates the drop of mode -7 bottles and of type 20; reset clears it, so those objects stay
     * still until it is set true.
     */
    boolean tracking;

    /**
     * Starts in mode -1 with type 0, so tick and render do nothing until reset or launch gives the
     * sprite a type.
     */
    public Sprite(GameCanvas c) {
        mode = -1;
        this.canvas = c;
        world = this.canvas.levelScreen;
    }

    /**
     * Rebuilds the sprite as board object type at cell (x, y): clears hit and animation state,
     * then sets frame size, start position and motion by type, with mode choosing the movement for
     * types 12 to 15, 17 and 19. An unknown type keeps only the common fields set before the
     * switch.
     */
    public final void reset(int type, int x, int y, int mode) {
        tickInterval = 4;
        this.type = type;
        gridX = x;
        gridY = y;
        crossedSide = -1;
        crossedColumn = -1;
        crossedRow = -1;
        animDone = false;
        // Cell to board pixels: with 16-pixel tiles, cell (3, 5) starts at (48, 80).
        int boardX = x * world.tileWidth;
        int boardY = y * world.tileHeight;
        prevX = boardX * world.tileWidth;
        prevY = boardY * world.tileHeight;
        alive = false;
        burstStep = 0;
        active = true;
        collided = false;
        tickCount = 0;
        // Gun sheet split into 12 columns and 2 rows for the type-16 gun frames.
        cellWidth = world.gunImage.getWidth() / 12;
        cellHeight = world.gunImage.getHeight() / 2;
        speed = 20F;
        // Types 12 to 15 share one setup; they differ only in the bottle column render draws and,
        // for mode -1, the starting offsetY.
        switch (this.type) {
            case 12:
                // Frame size is set only when bottleImage is loaded; otherwise values from earlier
                // use remain.
                if (world.bottleImage != null) {
                    frameWidth = world.bottleImage.getWidth();
                    frameWidth /= 4;
                    frameHeight = world.bottleImage.getHeight();
                }
                screenX = boardX;
                screenY = boardY;
                alive = true;
                this.mode = mode;
                // Mode -1 starts at the bottom of a path two tiles tall and rises first; -2 starts
                // at the top and descends; -3 starts at the left end moving right; -4 starts at
                // the right end moving left. Any other mode leaves the direction flags and offsets
                // as they were.
                switch (this.mode) {
                    case -1:
                        movingUp = true;
                        movingDown = false;
                        offsetY = 2 * world.tileHeight;
                        break;
                    case -2:
                        movingUp = false;
                        movingDown = true;
                        offsetY = 0;
                        break;
                    case -3:
                        movingLeft = false;
                        movingRight = true;
                        offsetX = 0;
                        break;
                    case -4:
                        movingLeft = true;
                        movingRight = false;
                        offsetX = 2 * world.tileWidth;
                        break;
                    // reset does not touch offsetY for mode -7, so the later drop length is
                    // measured from its current value.
                    case -7:
                        tracking = false;
                        break;
                }
                canvas.events.post(0, 45);
                break;

            // Same setup as type 12 except that mode -1 starts offsetY one tile down its path
            // instead of two.
            case 13:
                if (world.bottleImage != null) {
                    frameWidth = world.bottleImage.getWidth();
                    frameWidth /= 4;
                    frameHeight = world.bottleImage.getHeight();
                }
                screenX = boardX;
                screenY = boardY;
                this.mode = mode;
                switch (this.mode) {
                    case -1:
                        movingUp = true;
                        movingDown = false;
                        offsetY = world.tileHeight;
                        break;
                    case -2:
                        movingUp = false;
                        movingDown = true;
                        offsetY = 0;
                        break;
                    case -3:
                        movingLeft = false;
                        movingRight = true;
                        offsetX = 0;
                        break;
                    case -4:
                        movingLeft = true;
                        movingRight = false;
                        offsetX = 2 * world.tileWidth;
                        break;
                    case -7:
                        tracking = false;
                        break;
                }
                alive = true;
                canvas.events.post(0, 45);
                break;

            // Same setup as type 13.
            case 14:
                if (world.bottleImage != null) {
                    frameWidth = world.bottleImage.getWidth();
                    frameWidth /= 4;
                    frameHeight = world.bottleImage.getHeight();
                }
                screenX = boardX;
                screenY = boardY;
                alive = true;
                this.mode = mode;
                switch (this.mode) {
                    case -1:
                        movingUp = true;
                        movingDown = false;
                        offsetY = world.tileHeight;
                        break;
                    case -2:
                        movingUp = false;
                        movingDown = true;
                        offsetY = 0;
                        break;
                    case -3:
                        movingLeft = false;
                        movingRight = true;
                        offsetX = 0;
                        break;
                    case -4:
                        movingLeft = true;
                        movingRight = false;
                        offsetX = 2 * world.tileWidth;
                        break;
                    case -7:
                        tracking = false;
                        break;
                }
                canvas.events.post(0, 45);
                break;

            // Same setup as type 13.
            case 15:
                if (world.bottleImage != null) {
                    frameWidth = world.bottleImage.getWidth();
                    frameWidth /= 4;
                    frameHeight = world.bottleImage.getHeight();
                }
                screenX = boardX;
                screenY = boardY;
                this.mode = mode;
                switch (this.mode) {
                    case -1:
                        movingUp = true;
                        movingDown = false;
                        offsetY = world.tileHeight;
                        break;
                    case -2:
                        movingUp = false;
                        movingDown = true;
                        offsetY = 0;
                        break;
                    case -3:
                        movingLeft = false;
                        movingRight = true;
                        offsetX = 0;
                        break;
                    case -4:
                        movingLeft = true;
                        movingRight = false;
                        offsetX = 2 * world.tileWidth;
                        break;
                    case -7:
                        tracking = false;
                        break;
                }
                alive = true;
                canvas.events.post(0, 45);
                break;

            // tileImage is read as 18 equal frames across to size the figure; unlike the other
            // board types, no (0, 45) event is posted.
            case 16:
                if (world.tileImage != null) {
                    frameWidth = world.tileImage.getWidth();
                    frameWidth /= 18;
                    frameHeight = world.tileImage.getHeight();
                }
                // Placed one frame width left of the cell and half a tile lower. baseX/baseY keep
                // this spot as the anchor for the gun drawing.
                screenX = boardX - frameWidth;
                // With tileHeight 16 and frameWidth 10, cell (2, 4) places the figure at (22, 72).
                screenY = boardY + world.tileHeight / 2;
                // tick for type 16 drives only blinkFrame, so these direction settings do not move
                // it.
                spriteFrames = 6;
                offsetY = spriteFrames;
                movingUp = false;
                movingDown = true;
                baseX = screenX;
                baseY = screenY;
                alive = true;
                break;

            // Vertical mover drawn from the whole upDown1Image; modes -1 and -2 start as for
            // bottles, and any other mode keeps the earlier direction flags and offsetY.
            case 17:
                if (world.upDown1Image != null) {
                    frameWidth = world.upDown1Image.getWidth();
                    frameHeight = world.upDown1Image.getHeight();
                }
                screenX = boardX;
                screenY = boardY;
                this.mode = mode;
                switch (this.mode) {
                    case -1:
                        movingUp = true;
                        movingDown = false;
                        offsetY = 2 * world.tileHeight;
                        break;

                    case -2:
                        movingUp = false;
                        movingDown = true;
                        offsetY = 0;
                        break;

                    default:
                        break;
                }
                alive = true;
                canvas.events.post(0, 45);
                break;

            // Starts at the bottom of its hop with falling set, so tick's first step finds
            // hopRange at its limit and turns it to rising.
            case 18:
                if (world.upDown2Image != null) {
                    frameWidth = world.upDown2Image.getWidth();
                    frameHeight = world.upDown2Image.getHeight();
                }
                screenX = boardX;
                screenY = boardY;
                hopRange = 2 * world.tileHeight;
                rising = false;
                falling = true;
                alive = true;
                canvas.events.post(0, 45);
                break;

            // Horizontal mover; any mode other than -4 starts at the left end moving right.
            case 19:
                if (world.leftRightImage != null) {
                    frameWidth = world.leftRightImage.getWidth();
                    frameHeight = world.leftRightImage.getHeight();
                }
                screenX = boardX;
                screenY = boardY;
                this.mode = mode;
                switch (this.mode) {
                    case -4:
                        movingLeft = true;
                        movingRight = false;
                        offsetX = 2 * world.tileWidth;
                        break;

                    case -3:
                        movingLeft = false;
                        movingRight = true;
                        offsetX = 0;
                        break;

                    default:
                        movingLeft = false;
                        movingRight = true;
                        offsetX = 0;
                        break;
                }
                alive = true;
                canvas.events.post(0, 45);
                break;

            // Starts still at its cell with tracking false, so tick leaves it in place until
            // tracking is set.
            case 20:
                if (world.downImage != null) {
                    frameWidth = world.downImage.getWidth();
                    frameHeight = world.downImage.getHeight();
                }
                screenX = boardX;
                screenY = boardY;
                this.mode = mode;
                tracking = false;
                armed = true;
                alive = true;
                canvas.events.post(0, 45);
                break;
        }
        // Runs for every type, including unknown ones; every type but 16 has also posted (0, 45)
        // above.
        canvas.events.post(0, 1);
    }

    /**
     * Turns the sprite into a type 30 shot starting at pixel point (x, y), with angle in degrees
     * from the positive x axis and upward positive, so 90 aims straight up. It does not clear
     * animTick or done.
     */
    public final void launch(int id, int x, int y, float power, double angle) {
        crossedColumn = -1;
        crossedRow = -1;
        crossedSide = -1;
        type = 30;
        gridX = x;
        gridY = y;
        prevX = x;
        prevY = y;
        speed = power;
        // Replaces the 12x2 gun cell size set by reset. Type 30 drawing does not use it.
        cellWidth = world.gunImage.getWidth() / 10;
        cellHeight = world.gunImage.getHeight() / 9;
        curX = gridX;
        curY = gridY;
        startX = curX;
        startY = curY;
        elapsed = 0.0F;
        // Degrees to radians through the pi field: 90 becomes 90 * 3.142857 / 180, about 1.5714.
        // With power 20 and angle 0, velX is 20 and velY is 0.
        angle *= pi;
        angle /= 180D;
        alive = true;
        // Zero power leaves the shot not alive, so its first render goes straight to the burst at
        // the start point.
        if (power != 0.0F) {
            velX = (float) (power * Math.cos(angle));
            velY = (float) (power * Math.sin(angle));
        } else {
            alive = false;
        }
    }

    /**
     * Advances a type 30 shot by 0.2 time units, recomputing its position from the launch point
     * and total elapsed time rather than adding per-step deltas. Before that, it saves the old
     * position in prevX/prevY for drawing. With velX 20 and speedScale 1, each call moves x by 4
     * pixels, so after 5 calls elapsed is about 1.0 and curX about startX + 20.
     */
    final void update() {
        prevX = curX;
        prevY = curY;
        elapsed += 0.2F;
        // While world.bounceCount is 6 the shot does not advance and is marked not alive. The
        // off-screen test below still runs.
        if (world.bounceCount != 6) {
            // 2D projectile movement mode.
            curY = startY - velY * elapsed * speedScale + 0.0F * elapsed * speedScale * elapsed * speedScale;
            curX = startX + velX * elapsed * speedScale;
            // canShoot stays false while the shot advances and becomes true only when the test
            // below finds it off screen.
            world.canShoot = false;
        } else {
            alive = false;
        }
        // Deactivate if shot went off the top, left, or right of the visible screen.
        if (curY < 0.0F || curX > canvas.getWidth() || curX < world.boardLeft - 10) {
            alive = false;
            world.canShoot = true;
        }
    }

    /**
     * Plays the bottle blast for types 12 to 15: each call first advances burstStep, then draws
     * frame burstStep/4. Traced from burstStep 0, frame 0 shows on 3 calls and frames 1 and 2 on 4
     * each. The 12th call draws nothing, and the 13th sets animDone.
     */
    private void renderBurst(Graphics g) {
        if (burstStep / 4 < 3) {
            burstStep++;
        } else {
            animDone = true;
        }
        g.setColor(0);
        switch (burstStep / 4) {
            default:
                break;

            case 0:
            case 1:
            case 2:
                // The bottle blast sheet holds 3 equal frames across. The source x is (burstStep/4) *
                // width / 3, evaluated left to right. The frame is drawn one and a half tiles
                // above screenY.
                canvas.drawClipped(g, world.bottleBlastImage, world.bottleBlastImage.getWidth() / 3, world.bottleBlastImage.getHeight(), screenX - world.tileHeight / 2
                                                                                                                    + world.boardLeft - world.bottleBlastImage.getWidth()
                                                                                                                                        / 3 / 4, screenY
                                                                                                                                                 - world.tileHeight
                                                                                                                                                 - world.tileHeight
                                                                                                                                                 / 2, burstStep
                                                                                                                                                         / 4
                                                                                                                                                         * world.bottleBlastImage.getWidth()
                                                                                                                                                         / 3, 0);
                break;
        }
    }

    // Three-frame burst drawn where a launched shot stopped.
    private void renderShotBurst(Graphics g) {
        if (animTick / 8 < 3) {
            animTick++;
        } else {
            done = true;
        }
        switch (animTick / 8) {
            default:
                break;

            case 0:
            case 1:
            case 2:
                canvas.drawClipped(g, world.burstImage, world.burstImage.getWidth() / 3, world.burstImage.getHeight(),
                    ((int) prevX + (int) curX) / 2 - world.burstImage.getWidth() / 3 / 2,
                    ((int) prevY + (int) curY) / 2 - world.burstImage.getHeight() / 2,
                    animTick / 8 * world.burstImage.getWidth() / 3, 0);
                break;
        }
    }

    /**
     * Draws by type. Types 12 to 20 add world.boardLeft to screenX, while type 30 uses canvas
     * pixels directly. Any exception while drawing, such as from an image that is not loaded, is
     * printed, and the rest of this sprite's drawing for the frame is skipped.
     */
    public final void render(Graphics g) {
        try {
            switch (type) {
                case 12:
                    if (!exploding) {
                        // bottleImage is 4 equal frames across, and types 12, 13, 14 and 15 take
                        // columns 0, 1, 2 and 3. The bottle is drawn half a tile above screenY.
                        canvas.drawClipped(g, world.bottleImage, frameWidth, frameHeight, screenX + world.boardLeft, screenY - world.tileHeight / 2, 0, 0);
                    } else {
                        renderBurst(g);
                    }
                    break;

                case 13:
                    if (!exploding) {
                        canvas.drawClipped(g, world.bottleImage, frameWidth, frameHeight, screenX + world.boardLeft, screenY - world.tileHeight / 2, frameWidth, 0);
                    } else {
                        renderBurst(g);
                    }
                    break;

                case 14:
                    if (!exploding) {
                        canvas.drawClipped(g, world.bottleImage, frameWidth, frameHeight, screenX + world.boardLeft, screenY - world.tileHeight / 2, 2 * frameWidth, 0);
                    } else {
                        renderBurst(g);
                    }
                    break;

                case 15:
                    if (!exploding) {
                        canvas.drawClipped(g, world.bottleImage, frameWidth, frameHeight, screenX + world.boardLeft, screenY - world.tileHeight / 2, 3 * frameWidth, 0);
                    } else {
                        renderBurst(g);
                    }
                    break;

                // Types 17 to 20 draw their whole image with anchor 0, which MIDP treats as
                // top-left.
                case 20:
                    g.drawImage(world.downImage, screenX + world.boardLeft, screenY, 0);
                    break;

                case 17:
                    g.drawImage(world.upDown1Image, screenX + world.boardLeft, screenY, 0);
                    break;

                case 18:
                    g.drawImage(world.upDown2Image, screenX + world.boardLeft, screenY, 0);
                    break;

                case 19:
                    g.drawImage(world.leftRightImage, screenX + world.boardLeft, screenY, 0);
                    break;

                case 16:
                    // The legs image is drawn only while aimIndex is at most 89. The gun cell
                    // below is chosen separately from the aimIndex ranges.
                    if (world.aimIndex <= 89) {
                        // Legs are drawn one tile above screenY.
                        g.drawImage(world.legsImage, screenX + world.boardLeft, screenY - world.tileHeight, 0);
                    }
                    if (world.aimIndex < 12) {
                        // Gun sheet cell choice, using the 12x2 grid from reset. aimIndex 0-11
                        // uses row 0, columns 0-11. 12-15 uses row 1, columns 0-3. 82-89 uses row
                        // 1, columns (aimIndex-66)%12, so 82 gives 4 and 89 gives 11. aimIndex
                        // 16-81 draws no gun cell.
                        canvas.drawClipped(g, world.gunImage, cellWidth, cellHeight,
                            baseX + world.boardLeft + 3, baseY + blinkFrame + canvas.offsetY / 2 - world.pullLimit + cellHeight / 2 + world.tileHeight,
                            world.aimIndex % 12 * cellWidth, 0);
                    } else if (world.aimIndex >= 12 && world.aimIndex < 16) {
                        canvas.drawClipped(g, world.gunImage, cellWidth, cellHeight,
                            baseX + world.boardLeft + 3, baseY + blinkFrame + canvas.offsetY / 2 - world.pullLimit + cellHeight / 2 + world.tileHeight,
                            world.aimIndex % 12 * cellWidth, cellHeight);
                    } else if (world.aimIndex > 81 && world.aimIndex <= 89) {
                        canvas.drawClipped(g, world.gunImage, cellWidth, cellHeight,
                            baseX + world.boardLeft + 3, baseY + blinkFrame + canvas.offsetY / 2 - world.pullLimit + cellHeight / 2 + world.tileHeight,
                            (world.aimIndex - 66) % 12 * cellWidth, cellHeight);
                    }
                    break;

                case 30:
                    g.setColor(0);
                    // While alive the bullet image is drawn; once not alive, the shot burst plays
                    // at the same midpoint.
                    if (alive) {
                        // The bullet is centred on the midpoint between the previous and current positions.
                        g.drawImage(world.bulletImage, ((int) prevX + (int) curX) / 2, ((int) prevY + (int) curY) / 2, Graphics.HCENTER | Graphics.VCENTER);
                    } else {
                        renderShotBurst(g);
                    }
                    break;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Advances board objects by one frame. Most movers step one pixel every tickInterval ticks (4
     * after reset) and flip direction at the ends of their paths, while drops step one pixel every
     * tick. Type 30 and unknown types only count the tick.
     */
    public final void tick() {
        tickCount++;
        switch (type) {
            case 16:
                // blinkFrame alternates 0 and 1 every 10 ticks. render adds it to the gun's y,
                // giving a 1-pixel bob.
                if (tickCount % 10 == 0) {
                    blinkFrame++;
                    if (blinkFrame > 1) {
                        blinkFrame = 0;
                    }
                }
                break;

            case 18:
                // rising climbs until hopRange is 0 and falling returns until it reaches
                // 2*tileHeight; each turn uses one step with no movement. With tickInterval 4 and
                // tileHeight 16, each 32-pixel leg takes 128 ticks plus 4 more to turn.
                if (tickCount % tickInterval == 0) {
                    if (rising) {
                        if (hopRange > 0) {
                            screenY--;
                            hopRange--;
                        } else {
                            rising = false;
                            falling = true;
                        }
                    } else if (falling) {
                        if (hopRange < 2 * world.tileHeight) {
                            hopRange++;
                            screenY++;
                        } else {
                            rising = true;
                            falling = false;
                        }
                    }
                }
                break;

            case 17:
                // Same bob as bottle modes -1/-2, run whatever the mode; a mode other than -1 or
                // -2 from reset keeps the flags it had before.
                if (tickCount % tickInterval == 0) {
                    if (movingUp) {
                        if (offsetY > 0) {
                            screenY--;
                            offsetY--;
                        } else {
                            movingUp = false;
                            movingDown = true;
                        }
                    } else if (movingDown) {
                        if (offsetY < 2 * world.tileHeight) {
                            offsetY++;
                            screenY++;
                        } else {
                            movingUp = true;
                            movingDown = false;
                        }
                    }
                }
                break;

            case 19:
                // Sweep bounded by offsetX 0 and 2*tileHeight; with tileHeight 16 the span is 32
                // pixels.
                if (tickCount % tickInterval == 0) {
                    if (movingLeft) {
                        if (offsetX > 0) {
                            screenX--;
                            offsetX--;
                        } else {
                            movingLeft = false;
                            movingRight = true;
                        }
                    } else if (movingRight) {
                        if (offsetX < 2 * world.tileHeight) {
                            offsetX++;
                            screenX++;
                        } else {
                            movingLeft = true;
                            movingRight = false;
                        }
                    }
                }
                break;

            case 20:
                // The drop also pauses while the down image's bottom edge would reach the canvas
                // height. When offsetY reaches one tile, tracking ends and movingDown is set.
                if (tracking && screenY + world.downImage.getHeight() < canvas.getHeight()) {
                    // This drop is not gated by tickInterval, so it falls one pixel per tick.
                    if (offsetY < world.tileHeight) {
                        offsetY++;
                        screenY++;
                    } else {
                        movingDown = true;
                        tracking = false;
                    }
                }
                break;

            case 12:
                // Vertical bob for modes -1/-2 between offsetY 0 and 2*tileHeight, one pixel per
                // tickInterval ticks. A -1 bottle of type 13-15 starts with offsetY at one tile.
                // With tileHeight 16, its first leg rises 16 pixels and later legs travel 32.
                if (mode == -1 || mode == -2) {
                    if (tickCount % tickInterval == 0) {
                        if (movingUp) {
                            if (offsetY > 0) {
                                screenY--;
                                offsetY--;
                            } else {
                                movingUp = false;
                                movingDown = true;
                            }
                        } else if (movingDown) {
                            if (offsetY < 2 * world.tileHeight) {
                                offsetY++;
                                screenY++;
                            } else {
                                movingUp = true;
                                movingDown = false;
                            }
                        }
                    }
                } else if (mode == -3 || mode == -4) {
                    // Mode -3/-4 sweep matches type 19 and is also bounded by 2*tileHeight.
                    if (tickCount % tickInterval == 0) {
                        if (movingLeft) {
                            if (offsetX > 0) {
                                screenX--;
                                offsetX--;
                            } else {
                                movingLeft = false;
                                movingRight = true;
                            }
                        } else if (movingRight) {
                            if (offsetX < 2 * world.tileHeight) {
                                offsetX++;
                                screenX++;
                            } else {
                                movingLeft = true;
                                movingRight = false;
                            }
                        }
                    }
                } else if (mode == -7 && tracking) {
                    if (offsetY < world.tileHeight) {
                        offsetY++;
                        screenY++;
                    } else {
                        tracking = false;
                    }
                }
                break;

            case 13:
                // Same motion as type 12; only reset's starting offsetY for mode -1 differs.
                if (mode == -1 || mode == -2) {
                    if (tickCount % tickInterval == 0) {
                        if (movingUp) {
                            if (offsetY > 0) {
                                screenY--;
                                offsetY--;
                            } else {
                                movingUp = false;
                                movingDown = true;
                            }
                        } else if (movingDown) {
                            if (offsetY < 2 * world.tileHeight) {
                                offsetY++;
                                screenY++;
                            } else {
                                movingUp = true;
                                movingDown = false;
                            }
                        }
                    }
                } else if (mode == -3 || mode == -4) {
                    if (tickCount % tickInterval == 0) {
                        if (movingLeft) {
                            if (offsetX > 0) {
                                screenX--;
                                offsetX--;
                            } else {
                                movingLeft = false;
                                movingRight = true;
                            }
                        } else if (movingRight) {
                            if (offsetX < 2 * world.tileHeight) {
                                offsetX++;
                                screenX++;
                            } else {
                                movingLeft = true;
                                movingRight = false;
                            }
                        }
                    }
                } else if (mode == -7 && tracking) {
                    if (offsetY < world.tileHeight) {
                        offsetY++;
                        screenY++;
                    } else {
                        tracking = false;
                    }
                }
                break;

            case 14:
                // Same motion as type 13.
                if (mode == -1 || mode == -2) {
                    if (tickCount % tickInterval == 0) {
                        if (movingUp) {
                            if (offsetY > 0) {
                                screenY--;
                                offsetY--;
                            } else {
                                movingUp = false;
                                movingDown = true;
                            }
                        } else if (movingDown) {
                            if (offsetY < 2 * world.tileHeight) {
                                offsetY++;
                                screenY++;
                            } else {
                                movingUp = true;
                                movingDown = false;
                            }
                        }
                    }
                } else if (mode == -3 || mode == -4) {
                    if (tickCount % tickInterval == 0) {
                        if (movingLeft) {
                            if (offsetX > 0) {
                                screenX--;
                                offsetX--;
                            } else {
                                movingLeft = false;
                                movingRight = true;
                            }
                        } else if (movingRight) {
                            if (offsetX < 2 * world.tileHeight) {
                                offsetX++;
                                screenX++;
                            } else {
                                movingLeft = true;
                                movingRight = false;
                            }
                        }
                    }
                } else if (mode == -7 && tracking) {
                    if (offsetY < world.tileHeight) {
                        offsetY++;
                        screenY++;
                    } else {
                        tracking = false;
                    }
                }
                break;

            case 15:
                // Same motion as type 13.
                if (mode == -1 || mode == -2) {
                    if (tickCount % tickInterval == 0) {
                        if (movingUp) {
                            if (offsetY > 0) {
                                screenY--;
                                offsetY--;
                            } else {
                                movingUp = false;
                                movingDown = true;
                            }
                        } else if (movingDown) {
                            if (offsetY < 2 * world.tileHeight) {
                                offsetY++;
                                screenY++;
                            } else {
                                movingUp = true;
                                movingDown = false;
                            }
                        }
                    }
                } else if (mode == -3 || mode == -4) {
                    if (tickCount % tickInterval == 0) {
                        if (movingLeft) {
                            if (offsetX > 0) {
                                screenX--;
                                offsetX--;
                            } else {
                                movingLeft = false;
                                movingRight = true;
                            }
                        } else if (movingRight) {
                            if (offsetX < 2 * world.tileHeight) {
                                offsetX++;
                                screenX++;
                            } else {
                                movingLeft = true;
                                movingRight = false;
                            }
                        }
                    }
                } else if (mode == -7 && tracking) {
                    if (offsetY < world.tileHeight) {
                        offsetY++;
                        screenY++;
                    } else {
                        tracking = false;
                    }
                }
                break;
        }
    }
}
