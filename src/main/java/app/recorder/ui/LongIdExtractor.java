/*
 * Gives each File the long value that ListingFromMediaCoroutine.LastModifiedSelector returns for
 * it, as a ToLongFunction key.
 */
package app.recorder.ui;

import java.io.File;
import java.util.function.ToLongFunction;

public final class LongIdExtractor implements ToLongFunction {

   @Override
   public final long applyAsLong(Object item) {
      return ((Number) ListingFromMediaCoroutine.LastModifiedSelector.INSTANCE.invoke((File) item)).longValue();
   }
}
