/*
 * Lists three anchor positions for placing an image.
 */
package unnamed;

public enum ImageAnchor {

  CENTER,

  TOP_LEFT,

  BOTTOM_RIGHT
}
