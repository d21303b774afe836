/*
 * Base for view models, giving empty onCreate and onDestroy hooks that a host fragment calls.
 */
package elrilin.common;

import android.os.Bundle;
import android.support.annotation.Nullable;

@SuppressWarnings({"EmptyMethod", "unused"})
public abstract class BaseViewModel {
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    // No-op.
  }

  protected void onDestroy() {
    // No-op.
  }
}
