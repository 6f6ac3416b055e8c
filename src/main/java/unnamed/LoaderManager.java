/*
 * Defines an abstract loader manager API. getInstance builds a LoaderManagerImpl from an owner
 * that is both LifecycleOwner and ViewModelStoreOwner, passing it the owner's ViewModelStore.
 * Loaders are started with initLoader, and results and resets come back through LoaderCallbacks.
 */
package unnamed;

import android.os.Bundle;

import androidx.loader.content.Loader;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public abstract class LoaderManager {
   @Deprecated
   public abstract void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args);

   public abstract <D> Loader<D> initLoader(int id, Bundle args, LoaderManager.LoaderCallbacks<D> callbacks);

   public static <T extends androidx.lifecycle.LifecycleOwner & androidx.lifecycle.ViewModelStoreOwner> LoaderManager getInstance(T owner) {
      return new LoaderManagerImpl(owner, owner.getViewModelStore());
   }

   public abstract void markForRedelivery();

   public interface LoaderCallbacks<D> {
      Loader<D> onCreateLoader(int id, Bundle args);

      void onLoadFinished(Loader<D> loader, D data);

      void onLoaderReset(Loader<D> loader);
   }
}
