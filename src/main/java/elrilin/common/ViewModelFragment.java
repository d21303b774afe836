/*
 * Passes the fragment's create and destroy callbacks on to a view model, which setViewModel must
 * supply before onCreate runs.
 */
package elrilin.common;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import elrilin.common.view.ButterKnifeFragment;

public abstract class ViewModelFragment extends ButterKnifeFragment {
  private BaseViewModel viewModel;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    viewModel.onCreate(savedInstanceState);
  }

  @Override
  public void onDestroy() {
    // The view model is destroyed before the fragment's own teardown, the reverse of the create
    // order.
    viewModel.onDestroy();
    super.onDestroy();
  }

  protected void setViewModel(@NonNull BaseViewModel viewModel) {
    this.viewModel = viewModel;
  }
}
