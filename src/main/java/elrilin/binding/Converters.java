/*
 * Data binding converts booleans to visibility through this: true means VISIBLE, false means GONE.
 */
package elrilin.binding;

import android.databinding.BindingConversion;
import android.view.View;

public final class Converters {
  private Converters() {
    // No-op.
  }

  @BindingConversion
  public static int convertBooleanToViewVisibility(boolean value) {
    return value ? View.VISIBLE : View.GONE;
  }
}
