/*
 * Wraps a KeyListener so that key-down events are first offered to EmojiCompat.handleOnKeyDown
 * through a KeyEventHandler; every other call passes straight to the wrapped listener.
 */
package unnamed;

import android.text.Editable;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.View;

final class EmojiKeyListener
  implements KeyListener {
  private final KeyListener mKeyListener;
  private final KeyEventHandler mKeyEventHandler;
  
  EmojiKeyListener(KeyListener keyListener)
  {
    // Uses a default handler, which delegates to EmojiCompat.
    this(keyListener, new KeyEventHandler());
  }
  
  EmojiKeyListener(KeyListener keyListener, KeyEventHandler keyEventHandler)
  {
    this.mKeyListener = keyListener;
    this.mKeyEventHandler = keyEventHandler;
  }
  
  public void clearMetaKeyState(View view, Editable editable, int states)
  {
    this.mKeyListener.clearMetaKeyState(view, editable, states);
  }
  
  public int getInputType()
  {
    return this.mKeyListener.getInputType();
  }
  
  public boolean onKeyDown(View view, Editable editable, int keyCode, KeyEvent event)
  {
    // The || short-circuits: when the emoji handler consumes the key, the wrapped listener's
    // onKeyDown is not called at all.
    return (this.mKeyEventHandler.handleKeyEvent(editable, keyCode, event)) || (this.mKeyListener.onKeyDown(view, editable, keyCode, event));
  }
  
  public boolean onKeyOther(View view, Editable editable, KeyEvent event)
  {
    return this.mKeyListener.onKeyOther(view, editable, event);
  }
  
  public boolean onKeyUp(View view, Editable editable, int keyCode, KeyEvent event)
  {
    return this.mKeyListener.onKeyUp(view, editable, keyCode, event);
  }
  
  /**
   * Public and non-final, so the two-argument constructor can take a subclass that handles keys
   * differently.
   */
  public static class KeyEventHandler {
    public boolean handleKeyEvent(Editable editable, int keyCode, KeyEvent event)
    {
      return androidx.emoji2.text.EmojiCompat.handleOnKeyDown(editable, keyCode, event);
    }
  }
}
