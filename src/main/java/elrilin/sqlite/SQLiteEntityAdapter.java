/*
 * Converts entities to ContentValues for writing and reads them back from cursor rows.
 */
package elrilin.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;

public interface SQLiteEntityAdapter<E> {
  @NonNull ContentValues toContentValues(@NonNull E entity);

  @NonNull E toEntity(@NonNull Cursor cursor);
}
