import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimatedSprite extends Widget {
  Image sheet;

  /**
   * The total number of frames in this sprite.
   */
  int frameCount;

  /**
   * Each frame that makes up the animation has an (x, y) offset into the
   * image sprite. If the frameIndex position equals a value of 0, then this
   * frame would be displayed at sheet(frameX[0], frameY[0])
   */
  int[] frameX;
  int[] frameY;

  /**
   * The width and height of each frame of the animation. All frames are
   * assumed to be equal in size, so if a frame index is set to frame #1,
   * then that frame would be displayed as frameWidth*frameHeight area of
   * the sprite image starting at position (frameX[1], frameY[1]).
   */
  int frameWidth;
  int frameHeight;

  /**
   * The sequence of frames used by this sprite. The numbers in the sequence
   * make up indices into the frameX and frameY arrays.
   */
  int[] frameOrder;

  /**
   * When this sprite is rendered onscreen, this tells you what image to pull
   * from the sprite.
   */
  private int frameIndex;

  /**
   * Does this sprite have a defined frameOrder array?
   */
  private boolean orderFixed;

  /**
   * This tells you the anchor point this sprite is anchored on (in frame
   * coordinates).
   */
  int pivotX;
  int pivotY;

  /**
   * The (x, y) coordinate of the sprite's anchor point: the base point that
   * this sprite is positioned on.
   */
  int anchorX;
  int anchorY;

  /**
   * This is the original width and height of the Sprite. The Sprite's internal
   * width and height can change if the sprite is rotated 90. This value is
   * needed for internal computations.
   */
  int baseWidth;
  int baseHeight;

  /**
   * The orientation of the sprite.
   */
  int orientation;

  /**
   * The sheet's width and height must be whole multiples of the frame size, else
   * IllegalArgumentException. A 96x32 sheet with 32x32 frames gives three frames.
   */
  public AnimatedSprite(Image image, int frameWidth, int frameHeight) {
    super(frameWidth, frameHeight);

    // The size checks come first so the modulo never divides by zero.
    if ((frameWidth < 1) || (frameHeight < 1) ||
        (image.getWidth() % frameWidth != 0) ||
        (image.getHeight() % frameHeight != 0)) {
      throw new IllegalArgumentException();
    }

    loadFrames(image, frameWidth, frameHeight, false);
    resetAnchor();
    setOrientation(0);
  }

  /**
   * Returns the index of the current frame of this sprite.
   */
  public final int getFrameIndex() {
    return frameIndex;
  }

  /**
   * Returns the number of frames this sprite has, which is the length of
   * its frame sequence.
   */
  public final int getFrameCount() {
    // This is the length of the frame sequence, which can differ from frameCount.
    return frameOrder.length;
  }

  /**
   * Advances this sprite to the next sequence frame, wrapping around to the
   * first one after the last.
   */
  public final void nextFrame() {
    // With a four-entry sequence, index 3 wraps to 0.
    frameIndex = (frameIndex + 1) % frameOrder.length;
  }

  public final void paint(Graphics g) {
    if (g == null) {
      throw new NullPointerException();
    }

    if (visible) {
      int prevClipY = g.getClipY();
      int prevClipX = g.getClipX();
      int prevClipWidth = g.getClipWidth();
      int prevClipHeight = g.getClipHeight();

      g.setClip(posX, posY, frameWidth, frameHeight);
      // The whole sheet is drawn shifted so the chosen frame lands at (posX, posY), and the clip
      // set above hides the other frames.
      g.drawImage(sheet, posX - frameX[frameOrder[frameIndex]], posY -
                                               frameY[frameOrder[frameIndex]],
                                               Graphics.TOP | Graphics.LEFT);
      // Restores the caller's clip.
      g.setClip(prevClipX, prevClipY, prevClipWidth, prevClipHeight);
    }
  }

  /**
   * Frames are numbered row by row across the sheet. A 64x64 sheet of 32x32 frames gives frame 0
   * at (0, 0), 1 at (32, 0), 2 at (0, 32) and 3 at (32, 32). Without a fixed order the sequence is
   * simply 0, 1, 2 and so on.
   */
  private void loadFrames(Image image,
                                 int frameWidth,
                                 int frameHeight,
                                 boolean frameIdxInvalid) {
    int imgWidth = image.getWidth();
    int imgHeight = image.getHeight();

    int nGridCol = imgWidth / frameWidth;

    int nGridRow = imgHeight / frameHeight;

    sheet = image;
    this.frameWidth = frameWidth;
    this.frameHeight = frameHeight;

    frameCount = nGridCol * nGridRow;
    frameX = new int[frameCount];
    frameY = new int[frameCount];

    if (!frameIdxInvalid) {
      frameIndex = 0;
    }

    if (!orderFixed) {
      frameOrder = new int[frameCount];
    }

    int index = 0;

    for (int y = 0; y < imgHeight; y += frameHeight) {
      for (int x = 0; x < imgWidth; x += frameWidth) {
        frameX[index] = x;
        frameY[index] = y;

        if (!orderFixed) {
          frameOrder[index] = index;
        }

        ++index;
      }
    }
  }

  private void resetAnchor() {
    anchorX = 0;
    anchorY = 0;
    baseWidth = width;
    baseHeight = height;
  }

  /**
   * Keeps the pivot at the same screen spot: the pivot offset under the old orientation is added
   * back and the one under the new orientation subtracted. From the constructor both are
   * orientation 0 with pivot (0, 0), so the position does not change.
   */
  private void setOrientation(int newOrien) {
    posX += mapX(pivotX, pivotY, orientation);
    posY += mapY(pivotX, pivotY, orientation);
    posX -= mapX(pivotX, pivotY, newOrien);
    posY -= mapY(pivotX, pivotY, newOrien);

    applyOrientationSize(newOrien);
    orientation = newOrien;
  }

  /**
   * Orientations 4 to 7 swap width and height; any value outside 0 to 7 throws
   * IllegalArgumentException.
   */
  private void applyOrientationSize(int newOrien) {
    switch (newOrien) {
      case 0:
      case 1:
      case 2:
      case 3:
        width = frameWidth;
        height = frameHeight;
        break;

      case 4:
      case 5:
      case 6:
      case 7:
        width = frameHeight;
        height = frameWidth;
        break;

      default:
        throw new IllegalArgumentException();
    }
  }

  /**
   * Mirrored axes count from the far edge, so with frameWidth 32, x 0 maps to 31.
   */
  private int mapX(int x, int y, int orien) {
    int mappedX = 0;

    switch (orien) {
      case 0:
        mappedX = x;
        break;

      case 1:
        mappedX = x;
        break;

      case 2:
        mappedX = frameWidth - x - 1;
        break;

      case 3:
        mappedX = frameWidth - x - 1;
        break;

      case 4:
        mappedX = y;
        break;

      case 5:
        mappedX = frameHeight - y - 1;
        break;

      case 6:
        mappedX = y;
        break;

      case 7:
        mappedX = frameHeight - y - 1;
        break;

      default:
        throw new IllegalArgumentException();
    }

    return mappedX;
  }

  private int mapY(int x, int y, int orien) {
    int mappedY = 0;

    switch (orien) {
      case 0:
        mappedY = y;
        break;

      case 1:
        mappedY = frameHeight - y - 1;
        break;

      case 2:
        mappedY = y;
        break;

      case 3:
        mappedY = frameHeight - y - 1;
        break;

      case 4:
        mappedY = x;
        break;

      case 5:
        mappedY = x;
        break;

      case 6:
        mappedY = frameWidth - x - 1;
        break;

      case 7:
        mappedY = frameWidth - x - 1;
        break;

      default:
        throw new IllegalArgumentException();
    }

    return mappedY;
  }
}
