/*
 * Declares string storage addressed by key, mostly within a namespace; all four operations are
 * annotated as callable from any thread.
 */
package app.settings;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface KeyValueStore {

  @AnyThread
  @Nullable String lookup(@NonNull String namespace, @NonNull String key);

  @AnyThread
  void store(@NonNull String namespace, @NonNull String key, @NonNull String value);

  /**
   * Unlike lookup, no namespace is passed, so implementations decide where the key is read from.
   */
  @AnyThread
  @Nullable String fetch(@NonNull String key);

  @AnyThread
  void remove(@NonNull String namespace, @NonNull String key);
}
