/*
 * Adapts the app's own LoaderManager type to androidx.loader by forwarding every call to an
 * androidx LoaderManager. That manager is obtained for a combined owner, so loaders follow the
 * given lifecycle but are kept in the given ViewModelStore. Callbacks are wrapped so that each
 * androidx callback passes straight through to the app's callback with the same arguments.
 */
package unnamed;

import android.os.Bundle;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.loader.content.Loader;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/** The LoaderManager that getInstance hands out: runs the callbacks through androidx.loader's LoaderManager of the owner and its store. */
class LoaderManagerImpl extends LoaderManager {
   private final androidx.loader.app.LoaderManager loaders;

   /**
    * The androidx manager is obtained once here, and every later loader call goes through it and
    * its store.
    */
   LoaderManagerImpl(final LifecycleOwner owner, final ViewModelStore store) {
      this.loaders = androidx.loader.app.LoaderManager.getInstance(new StoreOwner(owner, store));
   }

   @Override
   public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
      this.loaders.dump(prefix, fd, writer, args);
   }

   @Override
   public <D> Loader<D> initLoader(int id, Bundle args, final LoaderManager.LoaderCallbacks<D> callbacks) {
      // The id and args reach the app's callbacks unchanged. Whether an existing loader with this
      // id is reused or a new one is created is left to androidx.
      return this.loaders.initLoader(id, args, new androidx.loader.app.LoaderManager.LoaderCallbacks<D>() {
         @Override
         public Loader<D> onCreateLoader(int id, Bundle args) {
            return callbacks.onCreateLoader(id, args);
         }

         @Override
         public void onLoadFinished(Loader<D> loader, D data) {
            callbacks.onLoadFinished(loader, data);
         }

         @Override
         public void onLoaderReset(Loader<D> loader) {
            callbacks.onLoaderReset(loader);
         }
      });
   }

   @Override
   public void markForRedelivery() {
      this.loaders.markForRedelivery();
   }

   /**
    * Combines the two things androidx.loader asks of an owner. The lifecycle comes from the
    * wrapped owner and the store from the separately given ViewModelStore.
    */
   private static final class StoreOwner implements LifecycleOwner, ViewModelStoreOwner {
      private final LifecycleOwner owner;
      private final ViewModelStore store;

      StoreOwner(LifecycleOwner owner, ViewModelStore store) {
         this.owner = owner;
         this.store = store;
      }

      @Override
      public androidx.lifecycle.Lifecycle getLifecycle() {
         return this.owner.getLifecycle();
      }

      @Override
      public ViewModelStore getViewModelStore() {
         return this.store;
      }
   }
}
